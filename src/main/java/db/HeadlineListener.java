package db;

/**
 * Told the headline that BookmarkAdder found for a page.
 */
public interface HeadlineListener {
	void onHeadlineParsed(HeadlineParseResult result);
}
