package db;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import eb.ContentsItem2;

/**
 * Finds the keyword (ignoring case) in the text of a page and hands on one item a hit, in the
 * order of the text, each with up to CONTEXT characters of text on either side.
 */
public class PageSearchTask {

	static final int CONTEXT = 20;

	private final SearchResultListener listener;

	public PageSearchTask(SearchResultListener listener) {
		this.listener = listener;
	}

	public void search(String keyword, int page, String pageText) {
		List<ContentsItem2> results = new ArrayList<ContentsItem2>();
		if (keyword != null && keyword.length() > 0 && pageText != null) {
			String flat = pageText.replace('\n', ' ');
			String lower = flat.toLowerCase(Locale.ROOT);
			String key = keyword.toLowerCase(Locale.ROOT);
			int at = lower.indexOf(key);
			while (at >= 0) {
				int from = Math.max(0, at - CONTEXT);
				int to = Math.min(flat.length(), at + key.length() + CONTEXT);
				results.add(new ContentsItem2(page, flat.substring(from, to).trim()));
				at = lower.indexOf(key, at + key.length());
			}
		}
		listener.onSearchResult(results);
	}
}
