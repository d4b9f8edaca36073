/*
 * Closes the toolbar submenu through the PDF view's toolbar service; the highlight menu runs it on
 * the UI thread after a highlight is made.
 */
package udk.android.reader.view.pdf.menu;

import udk.android.reader.view.pdf.PDFView;

final class HighlightDeactivateSubMenuRunnable implements Runnable {
    final PDFView pdfView;

    HighlightDeactivateSubMenuRunnable(final PDFView pdfView) {
        this.pdfView = pdfView;
    }

    @Override
    public final void run() {
        pdfView.getToolbarService().deactivateSubMenu();
    }
}
