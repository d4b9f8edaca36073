/*
 * Two callbacks, each handed a PDFUIViewEvent, which carries no data.
 */
package udk.android.reader.view.pdf.ui;

public interface PDFUIViewListener {

    void onExitToList(PDFUIViewEvent event);

    void onClosePDF(PDFUIViewEvent event);

}
