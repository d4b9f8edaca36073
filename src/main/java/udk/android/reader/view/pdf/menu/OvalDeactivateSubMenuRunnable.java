/*
 * Runnable form of the PDF view's toolbar service deactivateSubMenu call, holding the view until
 * it runs.
 */
package udk.android.reader.view.pdf.menu;

import udk.android.reader.view.pdf.PDFView;

final class OvalDeactivateSubMenuRunnable implements Runnable {
    final PDFView pdfView;

    OvalDeactivateSubMenuRunnable(final PDFView pdfView) {
        this.pdfView = pdfView;
    }

    @Override
    public final void run() {
        pdfView.getToolbarService().deactivateSubMenu();
    }
}
