/*
 * Callback interface: two loading signals with no arguments, and fold start and end notifications
 * that carry a PageCurlingEvent.
 */
package udk.android.reader.view.pdf.pagecurl;

public interface PageCurlingListener {

    void onNeedLoadingEnd();

    void onNeedLoadingStart();

    void onPageFoldingStarted(PageCurlingEvent event);

    void onPageFoldingEnded(PageCurlingEvent event);

}
