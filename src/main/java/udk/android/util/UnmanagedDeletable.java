/*
 * Mutable public holder for a single target of type Deletable.
 */
package udk.android.util;

public class UnmanagedDeletable <Deletable> {
    public Deletable target;
}
