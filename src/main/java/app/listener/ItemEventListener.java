/*
 * Callback for list changes, each reporting the affected item position.
 */
package app.listener;

public interface ItemEventListener {

    void onItemAdded(int position);

    void onItemRemoved(int position);

    void onItemChanged(int position);
}
