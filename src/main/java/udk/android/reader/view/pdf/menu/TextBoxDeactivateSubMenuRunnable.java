/*
 * Holds a PDF view and, when run, deactivates the submenu through that view's toolbar service.
 */
package udk.android.reader.view.pdf.menu;

import udk.android.reader.view.pdf.PDFView;

final class TextBoxDeactivateSubMenuRunnable implements Runnable {
    final PDFView pdfView;

    TextBoxDeactivateSubMenuRunnable(final PDFView pdfView) {
        this.pdfView = pdfView;
    }

    @Override
    public final void run() {
        pdfView.getToolbarService().deactivateSubMenu();
    }
}
