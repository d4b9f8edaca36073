package db;

/**
 * Finds the headline of a page for a new bookmark: the first line of the page text that is not
 * blank, at most MAX_LENGTH characters ("" for a page without text), and hands it on.
 */
public class BookmarkAdder {

	static final int MAX_LENGTH = 50;

	private final HeadlineListener listener;

	public BookmarkAdder(HeadlineListener listener) {
		this.listener = listener;
	}

	public void parse(String pageText) {
		String headline = "";
		if (pageText != null) {
			for (String line : pageText.split("\n")) {
				if (line.trim().length() > 0) {
					headline = line.trim();
					break;
				}
			}
		}
		if (headline.length() > MAX_LENGTH) {
			headline = headline.substring(0, MAX_LENGTH);
		}
		listener.onHeadlineParsed(new HeadlineParseResult(headline));
	}
}
