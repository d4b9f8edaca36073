/*
 * Unchecked Error carrying a message; NOT_OPENED builds a new instance with a fixed message on
 * each call.
 */
package udk.android.reader.pdf;

/**
 * Error occurred in PDF
 *
 */
public class PDFError extends Error {
    private static final long serialVersionUID = 1L;

    public PDFError(String message) {
        super(message);
    }

    public static PDFError NOT_OPENED() {
        return new PDFError("Not Opened");
    }
}
