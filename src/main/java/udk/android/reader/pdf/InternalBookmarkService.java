/*
 * Bookmark service backed by the bookmarks stored in the PDF itself. Each method that reads or
 * changes bookmarks first throws PDFError.NOT_OPENED if the document is not open; getBookmarks
 * gets the same check through getBookmarkCount. Changes are saved to the PDF, and listeners
 * notified with null, only when the change succeeds. Bookmarks are looked up by page number
 * through findBookmarkByPage.
 */
package udk.android.reader.pdf;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class InternalBookmarkService extends BookmarkService {

	private PDF pdf;

	InternalBookmarkService(PDF input) {
		super(input);
		pdf = input;
	}

	@Override
	public void addBookmarks(Context context, Bookmark bookmark) {
		if (!pdf.isOpened()) {
			throw PDFError.NOT_OPENED();
		}
		// Removing the page's existing bookmark first makes an add replace it rather than add a
		// second one; that removal saves and notifies on its own, so a replacement saves twice.
		if (isBookmarked(bookmark.getPage())) {
			removeBookmarks(context, bookmark);
		}
		boolean result = pdf.addBookmark(bookmark.getPage(), bookmark.getDesc(),
				0xFFFF0000);
		if (result) {
			pdf.save();
			fireBookmarkUpdated(null);
		}
	}

	@Override
	public boolean exportBookmark(Context context, String path) {
		if (!pdf.isOpened()) {
			throw PDFError.NOT_OPENED();
		}
		return pdf.exportBookmark(path);
	}

	@Override
	public Bookmark getBookmark(Context context, int index) {
		if (!pdf.isOpened()) {
			throw PDFError.NOT_OPENED();
		}
		Bookmark mark = new Bookmark();
		mark.setPage(pdf.getBookmarkPageNo(index));
		mark.setDesc(pdf.getBookmarkTitle(index));
		return mark;
	}

	@Override
	public int getBookmarkCount(Context context) {
		if (!pdf.isOpened()) {
			throw PDFError.NOT_OPENED();
		}
		return pdf.getBookmarkCount();
	}

	@Override
	public Bookmark getBookmarkOfPage(Context context, int page) {
		if (!pdf.isOpened()) {
			throw PDFError.NOT_OPENED();
		}
		int index = pdf.findBookmarkByPage(page);
		// A negative index means the page has no bookmark, so null is returned.
		return index < 0 ? null : getBookmark(context, index);
	}

	@Override
	public List<Bookmark> getBookmarks(Context context) {
		ArrayList<Bookmark> list = new ArrayList<Bookmark>();
		// Indexes run from 0 to count - 1, and each entry is built as a new Bookmark on every
		// call.
		int count = getBookmarkCount(context);
		for (int i = 0; i < count; i++) {
			list.add(getBookmark(context, i));
		}
		return list;
	}

	@Override
	public void importBookmark(Context context, String path) {
		if (!pdf.isOpened()) {
			throw PDFError.NOT_OPENED();
		}
		boolean result = pdf.importBookmark(path);
		if (result) {
			pdf.save();
			fireBookmarkUpdated(null);
		}
	}

	@Override
	public boolean isBookmarked(int page) {
		if (!pdf.isOpened()) {
			throw PDFError.NOT_OPENED();
		}
		return pdf.findBookmarkByPage(page) > -1;
	}

	@Override
	public void removeAllBookmark(Context context) {
		if (!pdf.isOpened()) {
			throw PDFError.NOT_OPENED();
		}
		boolean result = pdf.removeAllBookmark();
		if (result) {
			pdf.save();
			fireBookmarkUpdated(null);
		}
	}

	@Override
	public void removeBookmarks(Context context, Bookmark bookmark) {
		if (!pdf.isOpened()) {
			throw PDFError.NOT_OPENED();
		}
		int index = pdf.findBookmarkByPage(bookmark.getPage());
		// Nothing is saved or fired when the page has no bookmark.
		if (index > -1) {
			pdf.removeBookmark(index);
			pdf.save();
			fireBookmarkUpdated(null);
		}
	}

	@Override
	public void reorderBookmarkForAdd(Context context, int pageIndex) {
	}

	@Override
	public void reorderBookmarkForRemove(Context context, int pageIndex) {
	}
}
