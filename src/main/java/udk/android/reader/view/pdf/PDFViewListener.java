/*
 * PDFView calls onOpenCompleted, onPageChanged, onSingleTapUp, onDoubleTapUp and onLongPress, each
 * with a PDFViewEvent carrying the page and zoom.
 */
package udk.android.reader.view.pdf;

public interface PDFViewListener {

	void onOpenCompleted(PDFViewEvent event);

	void onPageChanged(PDFViewEvent event);

	void onZoomChanged(PDFViewEvent event);

	void onViewUpdated(PDFViewEvent event);

	void onSavedAs(PDFViewEvent event);

	void onSingleTapUp(PDFViewEvent event);

	void onDoubleTapUp(PDFViewEvent event);

	void onLongPress(PDFViewEvent event);

	void onLinkTapped(PDFViewEvent event);
}
