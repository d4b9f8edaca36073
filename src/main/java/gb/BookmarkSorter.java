package gb;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import eb.BookmarkItem;

/**
 * Orders bookmark rows: order 1 by the time they were added (their id), any other order by page
 * and then by time.
 */
public class BookmarkSorter {

	public static void sort(List<BookmarkItem> items, final int order) {
		Collections.sort(items, new Comparator<BookmarkItem>() {
			@Override
			public int compare(BookmarkItem a, BookmarkItem b) {
				if (order != 1) {
					int c = Integer.compare(page(a), page(b));
					if (c != 0) {
						return c;
					}
				}
				return Long.compare(a.getItemId(), b.getItemId());
			}
		});
	}

	private static int page(BookmarkItem item) {
		try {
			return Integer.parseInt(item.getPage());
		} catch (Exception e) {
			return 0;
		}
	}
}
