/*
 * Callback for an attached file list view that asks to be closed.
 */
package udk.android.reader.view.pdf;

public interface AttachedFileListViewListener {
    public void onCloseRequest();
}
