package eb;

/**
 * One search hit: the page (as key) and the text around the keyword, with its highlighted form.
 */
public class ContentsItem2 {

	private final String key;
	private final CharSequence text;
	private CharSequence highlightedText;

	public ContentsItem2(int page, CharSequence text) {
		this.key = String.valueOf(page);
		this.text = text;
	}

	public String getKey() {
		return key;
	}

	public int getPage() {
		return Integer.parseInt(key);
	}

	public CharSequence getText() {
		return text;
	}

	public CharSequence getHighlightedText() {
		return highlightedText;
	}

	public void setHighlightedText(CharSequence highlightedText) {
		this.highlightedText = highlightedText;
	}
}
