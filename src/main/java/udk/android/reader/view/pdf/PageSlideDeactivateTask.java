/*
 * Deactivates page sliding using the PDF view's Context, then runs the supplied callback. The
 * callback runs only after uiDeactivate returns, and a null callback would throw at that point.
 */
package udk.android.reader.view.pdf;

final class PageSlideDeactivateTask implements Runnable {

	PageSlideDeactivateTask(final PageSlideService pageSlideService, final PDFView pdfView, final Runnable callback) {
		this.pageSlideService = pageSlideService;
		this.pdfView = pdfView;
		this.callback = callback;
	}

	@Override
	public final void run() {
		this.pageSlideService.uiDeactivate(this.pdfView.getContext());
		callback.run();
	}

	private final PageSlideService pageSlideService;
	private final PDFView pdfView;
	private final Runnable callback;
}
