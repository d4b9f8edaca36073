/*
 * Same steps as FreehandRestartRunnable: it deselects any selected annotation, then starts a fresh
 * freehand drawing. The freehand menu runs it after a pen width change confirms the current ink.
 */
package udk.android.reader.view.pdf.menu;

import udk.android.reader.view.pdf.PDFView;

final class FreehandStrokeRestartRunnable implements Runnable {
    final PDFView pdfView;

    FreehandStrokeRestartRunnable(final PDFView pdfView) {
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
