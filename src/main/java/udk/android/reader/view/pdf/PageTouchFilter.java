/*
 * Filters page touches. It first lets the PDF view choose the active page in double-page view from
 * the touch x, then offers the event to the interaction service with k and the view's left and
 * top.
 */
package udk.android.reader.view.pdf;

import android.view.MotionEvent;

final class PageTouchFilter implements InteractionFilter {

	PageTouchFilter(final MediaControlService mediaControlService, final int k, final PDFView pdfView) {
		this.mediaControlService = mediaControlService;
		this.k = k;
		this.pdfView = pdfView;
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent me) {
		this.mediaControlService.pdfView.checkAndActivateCurrentPageInDoublePageView(me.getX());

		// A true result consumes the event and skips the deselect below.
		if (this.mediaControlService.pdfView.getInteractionService().handleTouchEvent(me, this.k, this.pdfView.getLeft(), this.pdfView.getTop()))
			return true;

		// An unhandled touch clears any selected annotation, and false reports that the event was
		// not consumed.
		if (this.mediaControlService.pdfView.getAnnotationService().isSelected())
			this.mediaControlService.pdfView.getAnnotationService().deselect();

		return false;
	}

	private final MediaControlService mediaControlService;
	private final int k;
	private final PDFView pdfView;
}
