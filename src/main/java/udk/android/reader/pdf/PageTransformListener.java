/*
 * Callbacks for pages added, removed or transformed and for invalidated page contents, each given
 * a PageTransformEvent.
 */
package udk.android.reader.pdf;

public interface PageTransformListener {
    public void onPageAdded(PageTransformEvent event);

    public void onPageContentsInvalidated(PageTransformEvent event);

    public void onPageRemoved(PageTransformEvent event);

    public void onPageTransformed(PageTransformEvent event);

}
