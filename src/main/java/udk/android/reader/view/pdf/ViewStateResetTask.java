/*
 * Resets the PDF view's primary and secondary panels, passing true to each, and dismisses the
 * overlay manager's menus, popups and dialogs. Any of the three that is null is skipped.
 */
package udk.android.reader.view.pdf;

final class ViewStateResetTask implements Runnable {

	ViewStateResetTask(final PDFView pdfView) {
		this.pdfView = pdfView;
	}

	@Override
	public final void run() {
		if (this.pdfView.primaryPanel != null)
			this.pdfView.primaryPanel.reset(true);

		if (this.pdfView.secondaryPanel != null)
			this.pdfView.secondaryPanel.reset(true);

		if (this.pdfView.overlayManager != null) {
			this.pdfView.overlayManager.dismissMenus();
			this.pdfView.overlayManager.dismissPopups();
			this.pdfView.overlayManager.dismissDialogs();
		}
	}

	private final PDFView pdfView;
}
