package udk.android.reader.pdf;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import udk.android.util.LogUtil;

/**
 * Searches the text of the document page by page on a worker thread. Listeners hear the start,
 * each page that holds the keyword (in page order), the progress, the end, and a disposal.
 */
public class TextSearchService {

	private final PDF pdf;
	private final List<TextSearchListener> listeners = Collections.synchronizedList(new ArrayList<TextSearchListener>());
	private final Map<Integer, List<RectF>> searched = new LinkedHashMap<Integer, List<RectF>>();
	private volatile Thread worker;
	private volatile boolean disposed;
	private String keyword;

	public TextSearchService(PDF pdf) {
		this.pdf = pdf;
	}

	public void addListener(TextSearchListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(TextSearchListener listener) {
		listeners.remove(listener);
	}

	public boolean isSearchingNow() {
		return worker != null && worker.isAlive();
	}

	/**
	 * Number of pages found to hold the keyword so far.
	 */
	public synchronized int getSearchedPageCount() {
		return searched.size();
	}

	/**
	 * Page of the n-th (0-based) page with a hit.
	 */
	public synchronized int getSearchedForPosition(int position) {
		return new ArrayList<Integer>(searched.keySet()).get(position);
	}

	/**
	 * Bounds (zoom 1) of the hits on a page; empty when the page has none.
	 */
	public synchronized List<RectF> getHitBounds(int page) {
		List<RectF> list = searched.get(page);
		return list == null ? new ArrayList<RectF>() : list;
	}

	public String getKeyword() {
		return keyword;
	}

	/**
	 * Starts a new search from startPage (pages before 1 count as 1) to the last page; a running
	 * search is disposed first.
	 */
	public void startSearch(final String keyword, final boolean caseSensitive, final boolean wholeWord, final int startPage) {
		disposeSearch();
		synchronized (this) {
			searched.clear();
		}
		this.keyword = keyword;
		disposed = false;
		final int from = Math.max(1, startPage);
		Thread t = new Thread("TextSearchService") {
			@Override
			public void run() {
				TextSearchEvent start = new TextSearchEvent();
				start.keyword = keyword;
				start.page = from;
				for (TextSearchListener l : new ArrayList<TextSearchListener>(listeners)) {
					l.onTextSearchStarted(start);
				}
				int count = pdf.getPageCount();
				for (int page = from; page <= count && !disposed && worker == this; page++) {
					try {
						List<RectF> hits = find(page, keyword, caseSensitive, wholeWord);
						if (!hits.isEmpty() && !disposed && worker == this) {
							synchronized (TextSearchService.this) {
								searched.put(page, hits);
							}
							TextSearchEvent e = new TextSearchEvent();
							e.keyword = keyword;
							e.page = page;
							for (TextSearchListener l : new ArrayList<TextSearchListener>(listeners)) {
								l.onTextSearchedInPage(e);
							}
						}
					} catch (Exception e) {
						LogUtil.e(e);
					}
					if (worker != this) {
						break;
					}
					for (TextSearchListener l : new ArrayList<TextSearchListener>(listeners)) {
						l.onTextSearchProcess(page, count);
					}
				}
				if (!disposed && worker == this) {
					TextSearchEvent end = new TextSearchEvent();
					end.keyword = keyword;
					for (TextSearchListener l : new ArrayList<TextSearchListener>(listeners)) {
						l.onTextSearchFinished(end);
					}
				}
			}
		};
		worker = t;
		t.start();
	}

	/**
	 * Hit bounds on a page, in the order the text reads.
	 */
	List<RectF> find(int page, String keyword, boolean caseSensitive, boolean wholeWord) {
		List<RectF> hits = new ArrayList<RectF>();
		if (keyword == null || keyword.length() == 0) {
			return hits;
		}
		List<PDF.TextChar> chars = pdf.getPageChars(page);
		StringBuilder sb = new StringBuilder();
		List<Integer> owner = new ArrayList<Integer>();
		for (int i = 0; i < chars.size(); i++) {
			String s = chars.get(i).text;
			if (chars.get(i).lineStart && sb.length() > 0) {
				sb.append(' ');
				owner.add(-1);
			}
			for (int k = 0; k < s.length(); k++) {
				sb.append(s.charAt(k));
				owner.add(i);
			}
		}
		String text = caseSensitive ? sb.toString() : sb.toString().toLowerCase(Locale.ROOT);
		String key = caseSensitive ? keyword : keyword.toLowerCase(Locale.ROOT);
		int at = text.indexOf(key);
		while (at >= 0) {
			int end = at + key.length();
			boolean ok = !wholeWord || ((at == 0 || !Character.isLetterOrDigit(text.charAt(at - 1)))
					&& (end >= text.length() || !Character.isLetterOrDigit(text.charAt(end))));
			if (ok) {
				RectF r = null;
				for (int k = at; k < end; k++) {
					int o = owner.get(k);
					if (o < 0) {
						continue;
					}
					if (r == null) {
						r = new RectF(chars.get(o).bounds);
					} else {
						r.union(chars.get(o).bounds);
					}
				}
				if (r != null) {
					hits.add(r);
				}
			}
			at = text.indexOf(key, at + 1);
		}
		return hits;
	}

	/**
	 * Stops a running search and forgets the results; listeners hear onTextSearchDisposed.
	 */
	public void disposeSearch() {
		disposed = true;
		Thread t = worker;
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				LogUtil.e(e);
			}
		}
		worker = null;
		synchronized (this) {
			searched.clear();
		}
		TextSearchEvent e = new TextSearchEvent();
		e.keyword = keyword;
		for (TextSearchListener l : new ArrayList<TextSearchListener>(listeners)) {
			l.onTextSearchDisposed(e);
		}
	}
}
