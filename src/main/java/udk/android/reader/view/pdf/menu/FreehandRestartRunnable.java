/*
 * Runnable that clears any selected annotation and then starts a new freehand drawing; the
 * freehand color item runs it after confirming the current ink.
 */
package udk.android.reader.view.pdf.menu;

import udk.android.reader.view.pdf.PDFView;

final class FreehandRestartRunnable implements Runnable {
    final PDFView pdfView;

    FreehandRestartRunnable(final PDFView pdfView) {
        this.pdfView = pdfView;
    }

    @Override
    public final void run() {
        if (pdfView.isAnnotationSelected()) {
            pdfView.deselectAnnotation();
        }

        pdfView.addAnnotationFreehandStart(true);
    }
}
