/*
 * Holds the headline that BookmarkAdder found, fixed when built.
 */
package db;

public class HeadlineParseResult {

	private final String headline;

	public HeadlineParseResult(String headline) {
		this.headline = headline;
	}

	public String getHeadline() {
		return headline;
	}
}
