package udk.android.reader.pdf.action;

/**
 * A sound or movie of the document that can be played, with its page.
 */
public class PlayableMediaInfo {
	public int page;
	public String uri;
}
