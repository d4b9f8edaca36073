/*
 * Callback that receives a single tool object to work on.
 */
package udk.android.util;

public interface Workable<Tool> {
    void work(Tool tool);
}
