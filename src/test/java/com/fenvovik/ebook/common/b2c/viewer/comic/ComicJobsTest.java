package com.fenvovik.ebook.common.b2c.viewer.comic;

import com.garrevio.viewer.framework.comic.annotation.AnnotationStore;
import com.garrevio.viewer.framework.comic.annotation.ComicBookmarkInfo;
import com.garrevio.viewer.framework.comic.page.ComicSession;
import com.garrevio.viewer.framework.comic.page.PageItem;
import com.garrevio.viewer.framework.data.ComicErrorListener;
import com.garrevio.viewer.framework.data.ComicErrorType;
import com.garrevio.viewer.framework.data.ComicServiceFormatType;
import com.garrevio.viewer.framework.data.PageReadDirectionType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * P7 comic engine rules the comic viewer rests on: the page order of a comic folder (numbers in
 * the file names decide, non-images are skipped, an empty folder is refused with the engine's
 * error) and the bookmark / read-status store of a comic.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void touch(File dir, String name) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		out.write(new byte[] { 1, 2, 3 });
		out.close();
	}

	@Test
	public void openComic_pagesInNumberOrder_emptyFolderRefused() throws Exception {
		File book = tmp.newFolder("comic");
		touch(book, "page_10.jpg");
		touch(book, "page_2.jpg");
		touch(book, "page_1.PNG");
		touch(book, "cover.jpeg");
		touch(book, "info.txt");
		final List<ComicErrorType> errors = new ArrayList<ComicErrorType>();
		ComicErrorListener listener = new ComicErrorListener() {
			@Override
			public void onError(ComicErrorType errorType) {
				errors.add(errorType);
			}
		};

		ComicSession session = new ComicSession(book.getAbsolutePath(), "annotation.json", "bookmark.json",
				"position.json", PageReadDirectionType.LTR, ComicServiceFormatType.PAGE, listener);
		assertTrue(session.open());
		ArrayList<PageItem> pages = session.getPages();
		assertEquals(4, session.getPageCount());
		// a name without a number counts as 0 and comes first; page_10 after page_2
		assertEquals("cover.jpeg", new File(pages.get(0).getPath()).getName());
		assertEquals("page_1.PNG", new File(pages.get(1).getPath()).getName());
		assertEquals("page_2.jpg", new File(pages.get(2).getPath()).getName());
		assertEquals("page_10.jpg", new File(pages.get(3).getPath()).getName());
		assertTrue(errors.isEmpty());

		File empty = tmp.newFolder("empty");
		touch(empty, "readme.txt");
		ComicSession none = new ComicSession(empty.getAbsolutePath(), "a.json", "b.json", "p.json",
				PageReadDirectionType.LTR, ComicServiceFormatType.PAGE, listener);
		assertFalse(none.open());
		assertEquals(1, errors.size());
		assertEquals(ComicErrorType.ContentInvalidate, errors.get(0));
	}

	private static ComicBookmarkInfo mark(long id, String file, double percent) {
		ComicBookmarkInfo mark = new ComicBookmarkInfo();
		mark.setUniqueId(id);
		mark.setFilePath(file);
		mark.setPercentLocation(percent);
		mark.setDateTime("2026-12-16 09:00:00");
		return mark;
	}

	@Test
	public void bookmarkStore_savedListReadBackSortedByFile_readStatusKept() throws Exception {
		File book = tmp.newFolder("comic");
		String bookmarkPath = new File(book, "bookmark.json").getAbsolutePath();
		AnnotationStore store = new AnnotationStore();
		assertTrue("no file, no bookmarks", store.loadBookmarks(bookmarkPath, null).isEmpty());

		ArrayList<ComicBookmarkInfo> marks = new ArrayList<ComicBookmarkInfo>();
		marks.add(mark(2, "page_2.jpg", 0.5));
		marks.add(mark(1, "page_1.jpg", 0.25));
		store.saveBookmarks(bookmarkPath, marks);

		ArrayList<ComicBookmarkInfo> loaded = new AnnotationStore().loadBookmarks(bookmarkPath, null);
		assertEquals(2, loaded.size());
		assertEquals("page_1.jpg", loaded.get(0).getFilePath());
		assertEquals(1, loaded.get(0).getUniqueId());
		assertEquals(0.25, loaded.get(0).getPercentLocation(), 0.0001);
		assertEquals("FLK_DATA_TYPE_BOOKMARK_COMIC", loaded.get(1).getDataSyncType());

		// deleting one bookmark: the saved list replaces the old one
		loaded.remove(0);
		store.saveBookmarks(bookmarkPath, loaded);
		assertEquals(1, new AnnotationStore().loadBookmarks(bookmarkPath, null).size());

		String statusPath = new File(book, "status.json").getAbsolutePath();
		store.loadReadStatus(statusPath);
		store.markRead(7);
		store.markUnread(8);
		String saved = com.garrevio.viewer.control.comic.util.ViewUtils.readTextFile(statusPath);
		org.json.JSONObject status = new org.json.JSONObject(saved);
		assertEquals("1", status.getString("7"));
		assertEquals("0", status.getString("8"));
	}
}
