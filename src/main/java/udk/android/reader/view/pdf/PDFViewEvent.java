package udk.android.reader.view.pdf;

import udk.android.reader.pdf.Link;

/**
 * Event of a PDFView: the page it is about, the zoom and, for a tapped link, the link.
 */
public class PDFViewEvent {
	public int page;
	public float zoom;
	public Link link;
}
