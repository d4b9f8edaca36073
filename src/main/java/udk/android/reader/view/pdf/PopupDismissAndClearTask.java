/*
 * Dismisses the PDF view's active popup and clears the reference; activePopup must be non-null
 * when this runs.
 */
package udk.android.reader.view.pdf;

final class PopupDismissAndClearTask implements Runnable {

	@Override
	public final void run() {
		this.pdfView.activePopup.dismiss();
		this.pdfView.activePopup = null;
	}

	PopupDismissAndClearTask(final PDFView pdfView) {
		this.pdfView = pdfView;
	}

	private final PDFView pdfView;
}
