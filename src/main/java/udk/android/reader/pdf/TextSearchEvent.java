package udk.android.reader.pdf;

/**
 * Event of a text search: the keyword and the page the event is about.
 */
public class TextSearchEvent {
	public String keyword;
	public int page;
}
