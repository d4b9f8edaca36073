/*
 * Plain mutable offset and length pair with no range checks.
 */
package udk.android.util;

public class TinyRange {
    public int offset;
    public int length;
}
