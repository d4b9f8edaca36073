package udk.android.reader.pdf;

/**
 * Event container for PDF status
 */
public class PDFEvent {
    /**
     * Plain mutable holder. Fields hold whatever the sender set.
     */
    public int page;
    public int numPages;
    public boolean pageEvented;
    public int prevPage;
    public boolean zoomEvented;
}
