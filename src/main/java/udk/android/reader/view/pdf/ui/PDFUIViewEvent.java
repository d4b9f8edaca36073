/*
 * Event object for PDFUIViewListener callbacks; it holds no fields or data.
 */
package udk.android.reader.view.pdf.ui;

public class PDFUIViewEvent {

    public PDFUIViewEvent() {
    }

}
