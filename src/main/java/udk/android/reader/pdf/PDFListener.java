package udk.android.reader.pdf;

/**
 * Listener for receiving state change events
 *
 */
public interface PDFListener {
    /**
     * Every callback receives a PDFEvent.
     */
    void onOpen(PDFEvent event);

    void onPDFReady(PDFEvent event);

    /**
     * Follows onStatusChanging for the same change.
     */
    void onStatusChanged(PDFEvent event);

    /**
     * Dispatched before the current status has been changed
     */
    void onStatusChanging(PDFEvent event);

    void onClose(PDFEvent event);

    void onMemoryLack(PDFEvent event);
}
