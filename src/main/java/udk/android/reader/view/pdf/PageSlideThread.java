/*
 * Background thread that runs one automatic page slide via PageSlideService.runSlide. It reads the
 * service's slideState when run rather than at construction and passes the page, view and callback
 * through.
 */
package udk.android.reader.view.pdf;

/**
 * 자동넘기기 중간 처리용 Thread
 */
final class PageSlideThread extends Thread
{
	final PageSlideService pageSlideService;
	final int page;
	final PDFView pdfView;
	final Runnable callback;

	PageSlideThread(PageSlideService pageSlideService, int page, PDFView pdfView, Runnable callback)
	{
		super();
		this.pageSlideService = pageSlideService;
		this.page = page;
		this.pdfView = pdfView;
		this.callback = callback;
	}

	public final void run()
	{
		PageSlideService.runSlide(this.pageSlideService, this.pageSlideService.slideState, this.page, this.pdfView, this.callback);
	}
}
