/*
 * Background thread that runs one automatic page slide through PageSlideService.runSlide with an
 * explicitly supplied State. PageSlideThread differs by using the service's own slideState. The
 * callback is passed on unchanged.
 */
package udk.android.reader.view.pdf;

import udk.android.util.State;

/**
 * 자동넘기기 중간 처리용 Thread
 */
final class PageSlideStateThread extends Thread
{
	final PageSlideService pageSlideService;
	final State state;
	final int page;
	final PDFView pdfView;
	final Runnable callback;

	PageSlideStateThread(PageSlideService pageSlideService, State state, int page, PDFView pdfView, Runnable callback)
	{
		super();
		this.pageSlideService = pageSlideService;
		this.state = state;
		this.page = page;
		this.pdfView = pdfView;
		this.callback = callback;
	}

	public final void run()
	{
		PageSlideService.runSlide(this.pageSlideService, this.state, this.page, this.pdfView, this.callback);
	}
}
