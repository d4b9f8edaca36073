package udk.android.reader.view.pdf;

/**
 * Further PDFView events: a page change that was tried (its page may lie beyond the document)
 * and column fitting.
 */
public interface PDFViewListenerEx {

	void onPageChangeTried(PDFViewEvent event);

	void onColumnFitActivated(PDFViewEvent event);

	void onColumnFitDeactivated(PDFViewEvent event);
}
