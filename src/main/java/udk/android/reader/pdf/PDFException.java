package udk.android.reader.pdf;

/**
 * Exception for failure on PDF native process
 *
 */
public class PDFException extends Exception {
    /**
     * A fixed serialVersionUID keeps the serialized form stable when the class changes.
     */
    private static final long serialVersionUID = -6616345097858926242L;

    /* (non-Javadoc)
     * @see java.lang.Exception
     */
    public PDFException(String errorMessage) {
        super(errorMessage);
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable(java.lang.Throwable)
     */
    public PDFException(Throwable cause) {
        // With no message given, Throwable uses the cause's toString as the message.
        super(cause);
    }


}
