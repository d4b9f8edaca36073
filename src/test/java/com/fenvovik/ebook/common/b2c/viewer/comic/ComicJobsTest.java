/*
 * Robolectric tests that drive the comic viewer at four levels: the page list and
 * bookmark/read-status files (ComicSession, AnnotationStore), the engine view fed directly
 * (ComicContent with ComicPageTurnView), ComicControl, and the full ViewerComicMainActivity with
 * its setting, bookmark-list and thumbnail screens. Each book is a folder in the test's
 * TemporaryFolder, unpacked by FileUtil.extractZIP from a ZIP that pageZip builds out of small
 * white PNGs. Anonymous listeners append page reports, region taps and errors to lists, and most
 * assertions read the last entry. Activity tests go through openComic, which must fill the
 * ViewerBridge/BookInfo2 singletons before the activity is built; they then reach the view through
 * the static ViewerComicMainActivity.comicControl. Settings and state held in ViewerSettings2,
 * PageSettings and ViewerState are shared, so tests that change them set or reset them explicitly.
 */
package com.fenvovik.ebook.common.b2c.viewer.comic;

import com.garrevio.viewer.framework.comic.annotation.AnnotationStore;
import com.garrevio.viewer.framework.comic.annotation.ComicBookmarkInfo;
import com.garrevio.viewer.framework.comic.page.ComicSession;
import com.garrevio.viewer.framework.comic.page.PageItem;
import com.garrevio.viewer.framework.data.ComicErrorListener;
import com.garrevio.viewer.framework.data.ComicErrorType;
import com.garrevio.viewer.framework.data.ComicServiceFormatType;
import com.garrevio.viewer.framework.data.PageReadDirectionType;

import android.content.Intent;
import android.widget.SeekBar;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import org.robolectric.Robolectric;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fenvovik.ebook.common.b2c.common.FileUtil;
import com.garrevio.viewer.control.comic.ComicControl;
import com.garrevio.viewer.control.comic.data.ComicControlSetting;
import com.garrevio.viewer.control.comic.util.ViewerUtils;
import com.garrevio.viewer.control.comic.view.ComicPageTurnView;
import com.garrevio.viewer.framework.data.ComicAudioData;
import com.garrevio.viewer.framework.data.ComicDataSource;
import com.garrevio.viewer.framework.data.InputRegionType;
import com.garrevio.viewer.framework.data.PageDisplaySettingType;
import com.garrevio.viewer.framework.data.PageTurnLayoutType;
import com.garrevio.viewer.framework.data.PageTurnStartType;

import comic.viewer.engine.content.data.model.ComicContent;
import comicviewer.engine.core.api.listener.BookmarkRegionListener;
import comicviewer.engine.core.api.listener.PageEventListener;
import comicviewer.engine.core.api.listener.PageTouchListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Comic engine rules the comic viewer rests on: the page order of a comic folder (numbers in
 * the file names decide, non-images are skipped, an empty folder is refused with the engine's
 * error) and the bookmark / read-status store of a comic.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicJobsTest {

	/**
	 * Gives each test its own temporary root, so every test may use the folder name "book" once; a
	 * second newFolder or newFile with the same name inside one test would throw.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes three bytes that are not an image, so the page count asserted later shows that
	 * session.open picks pages by file name and extension without decoding them.
	 */
	private static void touch(File dir, String name) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		out.write(new byte[] { 1, 2, 3 });
		out.close();
	}

	@Test
	public void openComic_pagesInNumberOrder_emptyFolderRefused() throws Exception {
		// Three numbered images, one with an upper-case extension, one image name with no number,
		// and one text file that must not become a page.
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

		// The three JSON names are passed as given; the error listener is shared with the second
		// session below, so its list also tells which open reported an error.
		ComicSession session = new ComicSession(book.getAbsolutePath(), "annotation.json", "bookmark.json",
				"position.json", PageReadDirectionType.LTR, ComicServiceFormatType.PAGE, listener);
		assertTrue(session.open());
		ArrayList<PageItem> pages = session.getPages();
		// Four pages, not five: info.txt is dropped while the upper-case .PNG still counts.
		assertEquals(4, session.getPageCount());
		// a name without a number counts as 0 and comes first; page_10 after page_2
		assertEquals("cover.jpeg", new File(pages.get(0).getPath()).getName());
		assertEquals("page_1.PNG", new File(pages.get(1).getPath()).getName());
		assertEquals("page_2.jpg", new File(pages.get(2).getPath()).getName());
		assertEquals("page_10.jpg", new File(pages.get(3).getPath()).getName());
		// A successful open reports nothing to the error listener.
		assertTrue(errors.isEmpty());

		// The folder holds a file but no image, which counts as empty.
		File empty = tmp.newFolder("empty");
		touch(empty, "readme.txt");
		ComicSession none = new ComicSession(empty.getAbsolutePath(), "a.json", "b.json", "p.json",
				PageReadDirectionType.LTR, ComicServiceFormatType.PAGE, listener);
		assertFalse(none.open());
		// Exactly one error in the shared list proves the first, successful open reported none and
		// the refused open reported once.
		assertEquals(1, errors.size());
		assertEquals(ComicErrorType.ContentInvalidate, errors.get(0));
	}

	/**
	 * Builds a bookmark with a fractional percentLocation; the engine tests below read the same
	 * field as a page number (2, 3), so the store has to keep whatever value it is given.
	 */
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
		// A fresh store with no file on disk returns an empty list rather than failing.
		AnnotationStore store = new AnnotationStore();
		assertTrue("no file, no bookmarks", store.loadBookmarks(bookmarkPath, null).isEmpty());

		ArrayList<ComicBookmarkInfo> marks = new ArrayList<ComicBookmarkInfo>();
		marks.add(mark(2, "page_2.jpg", 0.5));
		marks.add(mark(1, "page_1.jpg", 0.25));
		// Saved in id order 2, 1; the read-back below expects file order page_1, page_2.
		store.saveBookmarks(bookmarkPath, marks);

		// A new AnnotationStore is used so that the values can only come from the file, not from
		// memory.
		ArrayList<ComicBookmarkInfo> loaded = new AnnotationStore().loadBookmarks(bookmarkPath, null);
		assertEquals(2, loaded.size());
		assertEquals("page_1.jpg", loaded.get(0).getFilePath());
		assertEquals(1, loaded.get(0).getUniqueId());
		assertEquals(0.25, loaded.get(0).getPercentLocation(), 0.0001);
		// The sync type was never set on the saved bookmarks, so this value is filled in by the
		// store.
		assertEquals("FLK_DATA_TYPE_BOOKMARK_COMIC", loaded.get(1).getDataSyncType());

		// deleting one bookmark: the saved list replaces the old one
		loaded.remove(0);
		// Saving the shortened list must overwrite the file; reading back one entry shows the old
		// list is not merged in.
		store.saveBookmarks(bookmarkPath, loaded);
		assertEquals(1, new AnnotationStore().loadBookmarks(bookmarkPath, null).size());

		String statusPath = new File(book, "status.json").getAbsolutePath();
		// Loading binds the status path first; the file is then read right after markUnread with
		// no save call, so each mark call must write the file itself.
		store.loadReadStatus(statusPath);
		store.markRead(7);
		store.markUnread(8);
		String saved = com.garrevio.viewer.control.comic.util.ViewUtils.readTextFile(statusPath);
		org.json.JSONObject status = new org.json.JSONObject(saved);
		// Read status is stored as strings keyed by the id: "1" for read and "0" for unread.
		assertEquals("1", status.getString("7"));
		assertEquals("0", status.getString("8"));
	}

	/** A ZIP of real PNG page images, named as given. */
	private File pageZip(String... names) throws Exception {
		// Uses a fixed file name, so pageZip can run once per test unless book.zip is deleted
		// first.
		File zip = tmp.newFile("book.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (String name : names) {
			out.putNextEntry(new ZipEntry(name));
			// Every entry gets the same 60x80 white PNG whatever its name says, so .jpg, .txt and
			// thumbs.db entries all hold PNG bytes; only the name decides whether the viewer
			// treats an entry as a page.
			Bitmap page = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
			page.eraseColor(Color.WHITE);
			// The PNG is compressed straight into the open ZIP entry, so no temporary image file
			// is needed.
			page.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.closeEntry();
		}
		out.close();
		return zip;
	}

	/**
	 * Taps at absolute pixels. Java picks this overload for arguments typed ComicPageTurnView;
	 * other views go to the fraction-based overload further down.
	 */
	private static void tap(ComicPageTurnView view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart read as a tap rather than a drag or fling.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Comic through the engine: a downloaded ZIP unpacked by the app opens at page 1 (its image read
	 * through the data source), taps turn pages, the ends are reported, a bookmark is stored on
	 * disk and read back when the book is opened again, which opens at the page read last.
	 */
	@Test
	public void comicFromZip_opensAtPageOne_turnsPages_bookmarkKept() throws Exception {
		File book = tmp.newFolder("book");
		// Entries are zipped out of order and include a non-image name, so opening at 001.png
		// proves that pages are sorted by name and filtered.
		FileUtil.extractZIP(pageZip("003.png", "001.png", "002.png", "thumbs.db"), book);

		final List<String> loaded = new ArrayList<String>();
		final List<String> events = new ArrayList<String>();
		// Records the file name of every image the view requests, which is how the test sees which
		// page was actually drawn.
		ComicDataSource source = new ComicDataSource() {
			@Override
			public byte[] loadBytes(String imagePath) {
				loaded.add(new File(imagePath).getName());
				return ViewerUtils.readFileBytes(imagePath);
			}
		};
		// Page reports are written as "current/total:percent". The percent is truncated: page 1 of
		// 3 gives 33, page 2 gives 66 (not 67), and page 3 gives 100.
		PageEventListener pages = new PageEventListener() {
			public void onFirstPage() { events.add("first"); }
			public void onLastPage() { events.add("last"); }
			public void onPageChanged(int current, int total, int percent) { events.add(current + "/" + total + ":" + percent); }
			public void onHideMenu() { }
		};
		PageTouchListener touches = new PageTouchListener() {
			public void onThumbnailRequest() { }
			public void onRegionTap(InputRegionType region) { events.add(region.name()); }
			public void onPageTurnStart() { }
		};
		BookmarkRegionListener marks = new BookmarkRegionListener() {
			public void onBookmarkShow(InputRegionType region) { events.add("mark on"); }
			public void onBookmarkHide(InputRegionType region) { }
		};
		final List<ComicErrorType> errors = new ArrayList<ComicErrorType>();
		// Only onError is overridden; this object serves as the error sink for both the content
		// and the view.
		ComicAudioData errorSink = new ComicAudioData() {
			public void onError(ComicErrorType error) { errors.add(error); }
		};
		// Single page-turn layout with no blank lead page, so each turn moves exactly one page.
		ComicControlSetting setting = new ComicControlSetting();
		setting.setPageDisplaySettingType(PageDisplaySettingType.PAGETURN);
		setting.setPageTurnLayoutType(PageTurnLayoutType.ONEPAGE);
		setting.setPageTurnStartType(PageTurnStartType.NONE_BLANK);

		// The three file names are empty strings, yet the reopen check below finds the bookmark
		// again on disk.
		ComicContent content = new ComicContent(book.getAbsolutePath(), "", "", "", PageReadDirectionType.LTR,
				ComicServiceFormatType.PAGE, errorSink);
		// load must succeed before the view is built on this content; the count of 3 excludes
		// thumbs.db.
		assertTrue(content.load());
		assertEquals(3, content.getPageCount());
		ComicPageTurnView view = new ComicPageTurnView(RuntimeEnvironment.getApplication(), content, source, pages, setting);
		view.setListeners(touches, marks, errorSink);
		// The view needs a size before it is reloaded, because tap regions are worked out from it:
		// x = 850 of 900 lies on the right edge.
		view.layout(0, 0, 900, 1600);
		view.reloadComic();
		assertEquals("001.png", loaded.get(0));
		// Reloading alone reports page 1 with 1*100/3 = 33.
		assertEquals("1/3:33", events.get(events.size() - 1));

		tap(view, 850, 800);  // right side: next page
		// The region tap is reported as RIGHT first, and the page change after it is the last
		// event.
		assertTrue(events.contains("RIGHT"));
		assertEquals("2/3:66", events.get(events.size() - 1));
		assertEquals("002.png", loaded.get(loaded.size() - 1));
		// Marks page 2, the page now shown.
		view.toggleBookmarkAt(InputRegionType.RIGHT_BOOKMARK);
		assertEquals("mark on", events.get(events.size() - 1));
		// Going back twice from page 2 ends at page 1, and the final report is the "first" edge
		// event.
		view.previousPage();
		view.previousPage();
		assertEquals("first", events.get(events.size() - 1));
		view.jumpToPage(3);
		// nextPage on the last page reports "last" after the jump to page 3.
		view.nextPage();
		assertEquals("last", events.get(events.size() - 1));
		assertTrue(errors.isEmpty());

		// opened again: the bookmark of page 2 comes back from disk
		ComicContent again = new ComicContent(book.getAbsolutePath(), "", "", "", PageReadDirectionType.LTR,
				ComicServiceFormatType.PAGE, errorSink);
		assertTrue(again.load());
		ArrayList<ComicBookmarkInfo> kept = again.getBookmarkData().getBookmarkList();
		assertEquals(1, kept.size());
		// percentLocation holds the page number (2), cast to int.
		assertEquals(2, (int) kept.get(0).getPercentLocation());
		assertEquals("002.png", new File(kept.get(0).getFilePath()).getName());
		// and it opens at the page shown last (page 3), kept as the read position
		ComicPageTurnView reopened = new ComicPageTurnView(RuntimeEnvironment.getApplication(), again, source, pages, setting);
		reopened.reloadComic();
		assertEquals("3/3:100", events.get(events.size() - 1));
	}

	/**
	 * Two-page layout with a blank start, read right to left: page 1 stands alone, the next spread
	 * holds pages 2 and 3 with page 2 on the right, a tap on the left side turns forward, and the
	 * left bookmark region marks the left page (3).
	 */
	@Test
	public void twoPageRtl_spreadsAndLeftBookmarkFollowReadingOrder() throws Exception {
		File book = tmp.newFolder("book");
		// Four pages named .jpg; the bytes inside are PNG.
		FileUtil.extractZIP(pageZip("001.jpg", "002.jpg", "003.jpg", "004.jpg"), book);
		final List<String> events = new ArrayList<String>();
		PageEventListener pages = new PageEventListener() {
			public void onFirstPage() { events.add("first"); }
			public void onLastPage() { events.add("last"); }
			public void onPageChanged(int current, int total, int percent) { events.add("page " + current); }
			public void onHideMenu() { }
		};
		ComicDataSource source = new ComicDataSource() {
			public byte[] loadBytes(String imagePath) { return ViewerUtils.readFileBytes(imagePath); }
		};
		// The display type is left at its default; only the two-page layout and the blank start
		// are set.
		ComicControlSetting setting = new ComicControlSetting();
		setting.setPageTurnLayoutType(PageTurnLayoutType.TWOPAGE);
		setting.setPageTurnStartType(PageTurnStartType.BLANK);
		// The error sink is null here, so this path must work without one.
		ComicContent content = new ComicContent(book.getAbsolutePath(), "", "", "", PageReadDirectionType.RTL,
				ComicServiceFormatType.PAGE, null);
		assertTrue(content.load());
		ComicPageTurnView view = new ComicPageTurnView(RuntimeEnvironment.getApplication(), content, source, pages, setting);
		// Landscape size 1600x900, so the left region covers x = 100.
		view.layout(0, 0, 1600, 900);
		view.reloadComic();
		// With a blank start, page 1 stands alone in the first spread.
		assertEquals("page 1", events.get(events.size() - 1));

		// In right-to-left reading the left side turns forward; the spread 2|3 is reported by its
		// first page, 2.
		tap(view, 100, 450);  // left side: forward when reading right to left
		assertEquals("page 2", events.get(events.size() - 1));
		view.toggleBookmarkAt(InputRegionType.LEFT_BOOKMARK);
		// In a right-to-left spread the left page is the later one, so LEFT_BOOKMARK stores page
		// 3.
		assertEquals(3, (int) content.getBookmarkData().getBookmarkList().get(0).getPercentLocation());

		view.nextPage();
		// Spreads for four pages are 1 | 2,3 | 4, so one turn from 2|3 reaches 4, and the next
		// turn reports the end.
		assertEquals("page 4", events.get(events.size() - 1));
		view.nextPage();
		assertEquals("last", events.get(events.size() - 1));
	}

	/**
	 * Scroll mode through ComicControl: a folder without a 001 page is refused, a comic opens
	 * at page 1, a jump reports the last page and the bookmark of the shown page is kept.
	 */
	@Test
	public void comicControl_scrollMode_opensJumpsAndBookmarks() throws Exception {
		File bad = tmp.newFolder("bad");
		// The only page is 002.png; the load is refused even though the folder holds an image.
		FileUtil.extractZIP(pageZip("002.png"), bad);
		final List<ComicErrorType> errors = new ArrayList<ComicErrorType>();
		final List<String> events = new ArrayList<String>();
		ComicAudioData errorSink = new ComicAudioData() {
			public void onError(ComicErrorType error) { errors.add(error); }
		};
		// ComicControl is created on a fully set-up Activity.
		ComicControl control = new ComicControl(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get());
		assertFalse(control.loadComic(bad.getAbsolutePath(), "", "", "", ComicServiceFormatType.PAGE, PageReadDirectionType.LTR, errorSink));
		// The refusal reaches the sink as ContentInvalidate, and loadComic returns false.
		assertEquals(ComicErrorType.ContentInvalidate, errors.get(0));

		File book = tmp.newFolder("book");
		// pageZip already created book.zip above; it is deleted so that newFile can make it again.
		new File(tmp.getRoot(), "book.zip").delete();
		FileUtil.extractZIP(pageZip("001.png", "002.png", "003.png"), book);
		// The same control is reused after the failed load and then loads the good book.
		assertTrue(control.loadComic(book.getAbsolutePath(), "", "", "", ComicServiceFormatType.PAGE, PageReadDirectionType.LTR, errorSink));
		ComicDataSource source = new ComicDataSource() {
			public byte[] loadBytes(String imagePath) { return ViewerUtils.readFileBytes(imagePath); }
		};
		PageEventListener pages = new PageEventListener() {
			public void onFirstPage() { events.add("first"); }
			public void onLastPage() { events.add("last"); }
			public void onPageChanged(int current, int total, int percent) { events.add(current + "/" + total + ":" + percent); }
			public void onHideMenu() { }
		};
		PageTouchListener touches = new PageTouchListener() {
			public void onThumbnailRequest() { }
			public void onRegionTap(InputRegionType region) { }
			public void onPageTurnStart() { }
		};
		BookmarkRegionListener marks = new BookmarkRegionListener() {
			public void onBookmarkShow(InputRegionType region) { events.add("mark on"); }
			public void onBookmarkHide(InputRegionType region) { events.add("mark off"); }
		};
		ComicControlSetting setting = new ComicControlSetting();
		setting.setPageDisplaySettingType(PageDisplaySettingType.SCROLL);
		// setUpViewer reports page 1 at once (33%), so no other call is needed before the
		// assertions.
		assertTrue(control.setUpViewer(source, pages, touches, marks, errorSink, setting));
		assertEquals(3, control.getTotalPage());
		assertEquals("1/3:33", events.get(events.size() - 1));
		control.goToPage(3);
		assertEquals("3/3:100", events.get(events.size() - 1));
		control.toggleBookmark(InputRegionType.RIGHT_BOOKMARK);
		assertEquals("mark on", events.get(events.size() - 1));
		assertEquals(1, control.getBookmarkInfo().size());
		// The bookmark stores page 3, the page shown after the jump.
		assertEquals(3, (int) control.getBookmarkInfo().get(0).getPercentLocation());
	}

	/** A 3-page comic set up in a ComicControl in the given mode; page reports and image reads are recorded. */
	private ComicControl controlOf(PageDisplaySettingType mode, final List<String> events, final List<String> loaded) throws Exception {
		File book = tmp.newFolder("book");
		FileUtil.extractZIP(pageZip("001.png", "002.png", "003.png"), book);
		ComicControl control = new ComicControl(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get());
		assertTrue(control.loadComic(book.getAbsolutePath(), "", "", "", ComicServiceFormatType.PAGE, PageReadDirectionType.LTR, null));
		ComicDataSource source = new ComicDataSource() {
			public byte[] loadBytes(String imagePath) { loaded.add(new File(imagePath).getName()); return ViewerUtils.readFileBytes(imagePath); }
		};
		PageEventListener pages = new PageEventListener() {
			public void onFirstPage() { events.add("first"); }
			public void onLastPage() { events.add("last"); }
			public void onPageChanged(int current, int total, int percent) { events.add(current + "/" + total + ":" + percent); }
			public void onHideMenu() { }
		};
		BookmarkRegionListener marks = new BookmarkRegionListener() {
			public void onBookmarkShow(InputRegionType region) { }
			public void onBookmarkHide(InputRegionType region) { }
		};
		ComicControlSetting setting = new ComicControlSetting();
		setting.setPageDisplaySettingType(mode);
		assertTrue(control.setUpViewer(source, pages, null, marks, null, setting));
		return control;
	}

	/** Page turn through ComicControl: backward shows the page before, forward the page after. */
	@Test
	public void comicControl_turnPageBackwardAndForward_goThatWay() throws Exception {
		List<String> events = new ArrayList<String>();
		ComicControl control = controlOf(PageDisplaySettingType.PAGETURN, events, new ArrayList<String>());
		// Starts from page 2 so that both directions have a page to go to: back gives 1 (33%) and
		// forward gives 2 (66%).
		control.goToPage(2);
		control.turnPageBackward();
		assertEquals("1/3:33", events.get(events.size() - 1));
		control.turnPageForward();
		assertEquals("2/3:66", events.get(events.size() - 1));
	}

	/** The viewer's keys still turn the right way: right arrow to the next page, left arrow back. */
	@Test
	public void viewerComicMainActivity_arrowKeysTurnNextAndBack() throws Exception {
		// Generic arrays need a raw type; the one-slot array lets openComic hand back the
		// controller along with the activity.
		@SuppressWarnings("unchecked")
		org.robolectric.android.controller.ActivityController<ViewerComicMainActivity>[] viewer = new org.robolectric.android.controller.ActivityController[1];
		ViewerComicMainActivity activity = openComic(viewer);
		// The seek bar progress equals the 1-based page number shown.
		SeekBar pages = activity.findViewById(R.id.sb_viewer_bottom_pageseekbar);
		// Only key-up events are sent, so the turn must be made on key up.
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(2, pages.getProgress());
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(1, pages.getProgress());
	}

	/** Resumed in scroll mode, the scroll view reads its pages again and shows the page read last. */
	@Test
	public void comicControl_resumeInScrollMode_restoresPagesAtReadPage() throws Exception {
		List<String> events = new ArrayList<String>();
		List<String> loaded = new ArrayList<String>();
		ComicControl control = controlOf(PageDisplaySettingType.SCROLL, events, loaded);
		control.goToPage(2);
		// The report count is taken after the jump, and the read log is cleared, so everything
		// recorded afterward comes from resume alone.
		int reports = events.size();
		loaded.clear();
		control.resume();
		assertTrue(loaded.contains("002.png"));
		// Resume adds exactly one page report, for the restored page 2.
		assertEquals(reports + 1, events.size());
		assertEquals("2/3:66", events.get(events.size() - 1));
	}

	/**
	 * A setting built with another display type than the one set up is applied to the view shown
	 * (here its two-page layout), not to the view never made.
	 */
	@Test
	public void comicControl_settingOfOtherDisplayType_appliedToViewShown() throws Exception {
		List<String> events = new ArrayList<String>();
		// The control is in one-page page-turn mode at page 1, where a forward turn would give
		// 2/3:66.
		ComicControl control = controlOf(PageDisplaySettingType.PAGETURN, events, new ArrayList<String>());
		ComicControlSetting other = new ComicControlSetting();
		other.setPageDisplaySettingType(PageDisplaySettingType.SCROLL);
		other.setPageTurnLayoutType(PageTurnLayoutType.TWOPAGE);
		other.setPageTurnStartType(PageTurnStartType.NONE_BLANK);
		// The new setting names SCROLL, while the view shown is the page-turn view.
		control.setComicControlSetting(other);
		control.turnPageForward();
		// With no blank start, two-page spreads are 1,2 | 3, so one forward turn from page 1 lands
		// on 3 (100%). That proves the two-page layout reached the view shown.
		assertEquals("3/3:100", events.get(events.size() - 1));
	}

	/**
	 * Comic from the app's hand-over: ViewerBridge.setBookInfo fills the shared BookInfo2 that it
	 * sends as VIEWER_BOOKINFOVO; ViewerComicMainActivity opens the unpacked ZIP at page 1 and a tap
	 * on the right side of the page turns to page 2.
	 */
	@Test
	public void viewerComicMainActivity_opensZipFromBridgeExtras_turnsPage() throws Exception {
		File book = tmp.newFolder("book");
		FileUtil.extractZIP(pageZip("001.png", "002.png", "003.png"), book);
		BookInfo info = new BookInfo();
		// The id, bar code, title and file type are the values openComic also uses; fileType is
		// passed as the string "8" unchanged.
		info.bookID = 7;
		info.barCode = "C0001";
		info.title = "comic";
		info.fileType = "8";
		info.rootPath = book.getAbsolutePath();
		info.service_type = 3;  // a book of the user's own: no server sync or recommendations
		// Must come before the intent is built, because the extra is the BookInfo2 singleton that
		// this call fills.
		ViewerBridge.getInstance().setBookInfo(info);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerComicMainActivity.class);
		intent.putExtra("VIEWER_BOOKINFOVO", BookInfo2.getInstance());

		// setup runs create, start and resume; idling the main looper then runs the work they
		// posted so that the comic is loaded.
		ViewerComicMainActivity activity = Robolectric.buildActivity(ViewerComicMainActivity.class, intent).setup().get();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		SeekBar pages = activity.findViewById(R.id.sb_viewer_bottom_pageseekbar);
		// The activity exposes its ComicControl as a static field, which the following tests also
		// read.
		assertEquals(3, ViewerComicMainActivity.comicControl.getTotalPage());
		assertEquals(1, pages.getProgress());

		// page 1 is drawn from its image in the ZIP
		ComicControl control = ViewerComicMainActivity.comicControl;
		android.widget.ImageView firstSlot = findPageImage(control);
		// Image loading is started by the pre-draw pass. The loop then waits up to 100 * 20 ms = 2
		// s, idling the looper each round so that results posted back to the main thread are
		// applied.
		firstSlot.getViewTreeObserver().dispatchOnPreDraw();
		for (int i = 0; i < 100 && firstSlot.getDrawable() == null; i++) {
			Thread.sleep(20);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
		}
		assertTrue(firstSlot.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

		// a tap on the right third turns to page 2, which is kept as the read position
		float x = control.getWidth() * 0.9f;
		float y = control.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		control.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		control.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(2, pages.getProgress());
		// the page info setting's default ("2", page number and percent) shows the page number
		assertEquals("66%(2/3)", ((android.widget.TextView) activity.findViewById(R.id.tv_viewer_bottom_page_info)).getText().toString());
		// The page turn writes the read position right away, to readposition.json in the book
		// folder, naming the page file.
		assertTrue(com.garrevio.viewer.control.comic.util.ViewUtils.readTextFile(
				new File(book, "readposition.json").getAbsolutePath()).contains("002.png"));
	}

	/**
	 * A ZIP without page images: the viewer opens no book but the code's notice, and its
	 * confirm button closes the viewer.
	 */
	@Test
	public void viewerComicMainActivity_zipWithoutPageImages_showsNoticeAndCloses() throws Exception {
		File book = tmp.newFolder("book");
		// The only entry holds PNG bytes but has a .txt name, so the book has no page and is
		// refused.
		FileUtil.extractZIP(pageZip("readme.txt"), book);
		BookInfo info = new BookInfo();
		info.rootPath = book.getAbsolutePath();
		info.service_type = 3;
		ViewerBridge.getInstance().setBookInfo(info);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerComicMainActivity.class);
		intent.putExtra("VIEWER_BOOKINFOVO", BookInfo2.getInstance());

		ViewerComicMainActivity activity = Robolectric.buildActivity(ViewerComicMainActivity.class, intent).setup().get();
		android.app.Dialog notice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// A confirm dialog opens instead of the book; its text must be the invalid-content string
		// resource.
		assertTrue(notice.isShowing());
		assertEquals(activity.getString(R.string.comic_noti_invalidate_content),
				((android.widget.TextView) notice.findViewById(R.id.confirm_content)).getText().toString());
		notice.findViewById(R.id.confirm_btn_confirm).performClick();
		// Only the confirm click is needed to close the viewer.
		assertTrue(activity.isFinishing());
	}

	/** Opened without the book's info, the viewer says so and closes (no crash on the way out). */
	@Test
	public void viewerComicMainActivity_withoutBookInfo_showsNoticeAndCloses() throws Exception {
		// There is no VIEWER_BOOKINFOVO extra, only a book id.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerComicMainActivity.class).putExtra("bookID", 7L);
		// Only create() runs: the viewer must already be finishing by then, with no start or
		// resume.
		org.robolectric.android.controller.ActivityController<ViewerComicMainActivity> viewer = Robolectric.buildActivity(ViewerComicMainActivity.class, intent).create();
		assertTrue(viewer.get().isFinishing());
		assertEquals("도서의 필수 정보가 없습니다.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// destroy is called after an early finish to check that teardown without a loaded book
		// does not throw.
		viewer.destroy();
	}

	/** Opens the unpacked 3-page ZIP as ViewerBridge hands a comic over (see the test above). */
	private ViewerComicMainActivity openComic(org.robolectric.android.controller.ActivityController<ViewerComicMainActivity>[] out) throws Exception {
		File book = tmp.newFolder("book");
		FileUtil.extractZIP(pageZip("001.png", "002.png", "003.png"), book);
		// Delegates to the overload below, which tests with extra entries such as a thumb/ folder
		// call directly.
		return openComic(out, book);
	}

	private ViewerComicMainActivity openComic(org.robolectric.android.controller.ActivityController<ViewerComicMainActivity>[] out, File book) throws Exception {
		BookInfo info = new BookInfo();
		info.bookID = 7;
		info.barCode = "C0001";
		info.title = "comic";
		info.fileType = "8";
		info.rootPath = book.getAbsolutePath();
		info.service_type = 3;
		// This must come before the intent is built, because the extra is the BookInfo2 singleton
		// that the bridge fills.
		ViewerBridge.getInstance().setBookInfo(info);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerComicMainActivity.class);
		intent.putExtra("VIEWER_BOOKINFOVO", BookInfo2.getInstance());
		// The controller goes into out[0] so callers can later pause, stop or destroy the
		// activity; each call replaces what the slot held.
		out[0] = Robolectric.buildActivity(ViewerComicMainActivity.class, intent).setup();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		return out[0].get();
	}

	/**
	 * Takes fractions of the view's current size (0.9f, 0.5f on 1080 wide gives x = 972). It idles
	 * the looper afterward so the turn and its page report are finished when it returns.
	 */
	private static void tap(android.view.View view, float fx, float fy) {
		float x = view.getWidth() * fx;
		float y = view.getHeight() * fy;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	/**
	 * Settings: the viewer's setting button opens ComicSettingActivity; a page colour and the
	 * page-turn effect picked there are saved, and the viewer reads them back on return (the
	 * colour from the stored two-digit code, the effect from the returned bundle).
	 */
	@Test
	public void comicSettingActivity_pickedSettingsSaved_viewerReadsThemBack() throws Exception {
		@SuppressWarnings("unchecked")
		org.robolectric.android.controller.ActivityController<ViewerComicMainActivity>[] viewer = new org.robolectric.android.controller.ActivityController[1];
		ViewerComicMainActivity activity = openComic(viewer);
		// The setting button must start its screen for a result, which is read back through the
		// shadow.
		activity.findViewById(R.id.ibtn_viewer_bottom_setting).performClick();
		Intent request = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ComicSettingActivity.class.getName(), request.getComponent().getClassName());

		// The setting screen is built from the same intent the viewer sent.
		ComicSettingActivity setting = Robolectric.buildActivity(ComicSettingActivity.class, request).setup().get();
		android.widget.ToggleButton effect = setting.findViewById(R.id.viewer_effect_setting_set_page_value);
		// Expects the layout click to flip the effect toggle: if it was off before the click, the
		// effect must become SLIDE.
		boolean slide = !effect.isChecked();
		setting.findViewById(R.id.viewer_effect_setting_set_page_layout).performClick();
		setting.findViewById(R.id.viewer_effect_setting_preview_color9).performClick();  // pink
		// Back must end the screen with RESULT_OK, after the chosen colour has already been stored
		// as the two-digit code.
		setting.onBackPressed();
		org.robolectric.shadows.ShadowActivity result = org.robolectric.Shadows.shadowOf(setting);
		assertEquals(android.app.Activity.RESULT_OK, result.getResultCode());
		assertEquals("09", com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2.getInstance().getBackgroundColor(activity));

		// The result is delivered by hand, and the pause/resume that follows is when the viewer
		// reads the stored settings again.
		org.robolectric.Shadows.shadowOf(activity).receiveResult(request, result.getResultCode(), result.getResultIntent());
		viewer[0].pause().resume();
		assertEquals("PINK", text.PageSettings.getPageColorType(activity));
		// The container background must take the colour value that belongs to the PINK type.
		assertEquals(0xfff4e6e9, ((android.graphics.drawable.ColorDrawable) activity.findViewById(R.id.viewerContainer).getBackground()).getColor());
		assertEquals(slide ? "SLIDE" : "NONE", text.PageSettings.getPageTurnEffectType(activity));
	}

	/**
	 * Bookmarks: bookmarks added in the viewer (top-right corner tap on pages 1 and 2) are listed by
	 * ComicBookmarkListActivity, opened from the viewer's bookmark button, newest first; its sort
	 * button sorts them by page; tapping one returns its page and the viewer jumps there.
	 */
	@Test
	public void comicBookmarkListActivity_listsViewerBookmark_openingItJumpsToItsPage() throws Exception {
		@SuppressWarnings("unchecked")
		org.robolectric.android.controller.ActivityController<ViewerComicMainActivity>[] viewer = new org.robolectric.android.controller.ActivityController[1];
		ViewerComicMainActivity activity = openComic(viewer);
		ComicControl control = ViewerComicMainActivity.comicControl;
		SeekBar pages = activity.findViewById(R.id.sb_viewer_bottom_pageseekbar);
		// The top-right corner of page 1 is the right bookmark region. The clock is then moved 3 s
		// ahead so the two bookmarks get distinct times and "newest first" has one clear order.
		tap(control, 0.95f, 0.03f);  // a bookmark on page 1 first, a few seconds before the one on page 2
		org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(3));
		tap(control, 0.9f, 0.5f);
		assertEquals(2, pages.getProgress());
		tap(control, 0.95f, 0.03f);  // right bookmark region
		assertEquals(2, control.getBookmarkInfo().size());
		// Back to page 1 so that opening the page-2 bookmark later shows up as a change of
		// progress.
		tap(control, 0.1f, 0.5f);
		assertEquals(1, pages.getProgress());

		activity.findViewById(R.id.ibtn_viewer_bottom_bookmark).performClick();
		Intent request = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		ComicBookmarkListActivity list = Robolectric.buildActivity(ComicBookmarkListActivity.class, request).setup().get();
		// The list's RecyclerView is nested inside the swipe layout; it must be measured and laid
		// out before it has child rows to click.
		androidx.recyclerview.widget.RecyclerView grid = findGrid(list.findViewById(R.id.swipe_layout));
		grid.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 1920);
		assertEquals(2, grid.getAdapter().getItemCount());
		// the sort button shows the saved order, newest first ("등록순"); a click sorts by page ("목차순")
		android.widget.Button sort = list.findViewById(R.id.optionBtnSubSort);
		assertEquals("등록순", sort.getText().toString());
		// In saved order the newest bookmark, the one on page 2, comes first.
		assertTrue(((android.widget.TextView) grid.getChildAt(0).findViewById(R.id.tv_bookmark_location)).getText().toString().contains("(2/3P)"));
		sort.performClick();
		// After sorting, the grid is laid out again so its children show the new order.
		layOut(grid);
		assertEquals("목차순", sort.getText().toString());
		assertTrue(((android.widget.TextView) grid.getChildAt(0).findViewById(R.id.tv_bookmark_location)).getText().toString().contains("(1/3P)"));
		// In page order the second row is page 2; clicking its thumbnail must end the list with a
		// result.
		grid.getChildAt(1).findViewById(R.id.iv_thumbnail).performClick();
		assertTrue(list.isFinishing());

		org.robolectric.shadows.ShadowActivity result = org.robolectric.Shadows.shadowOf(list);
		org.robolectric.Shadows.shadowOf(activity).receiveResult(request, result.getResultCode(), result.getResultIntent());
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// The viewer jumps from page 1 to page 2 after receiving the result.
		assertEquals(2, pages.getProgress());
	}

	/**
	 * Lays the view out at an exact 1080x1920 so a RecyclerView binds its visible rows.
	 */
	private static void layOut(android.view.View view) {
		view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 1920);
	}

	/**
	 * Thumbnails: a long press on the page opens the thumbnail strip of the book's thumb/
	 * folder; tapping the third thumbnail opens page 3.
	 */
	@Test
	public void comicThumbnailList_longPressOpensIt_pickedThumbnailOpensItsPage() throws Exception {
		File book = tmp.newFolder("book");
		// Thumbnail images sit in a thumb/ subfolder; they must feed the thumbnail list without
		// being counted as pages.
		FileUtil.extractZIP(pageZip("001.png", "002.png", "003.png",
				"thumb/thumb_001.png", "thumb/thumb_002.png", "thumb/thumb_003.png"), book);
		@SuppressWarnings("unchecked")
		org.robolectric.android.controller.ActivityController<ViewerComicMainActivity>[] viewer = new org.robolectric.android.controller.ActivityController[1];
		ViewerComicMainActivity activity = openComic(viewer, book);
		ComicControl control = ViewerComicMainActivity.comicControl;
		assertEquals(3, control.getThumbnailList().size());
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent; running the looper one second ahead lets the long-press
		// timeout fire.
		control.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, control.getWidth() / 2f, control.getHeight() / 2f, 0));
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// The thumbnail strip is a PopupWindow, found as the latest one shown in the application.
		android.widget.PopupWindow strip = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(strip.isShowing());
		androidx.recyclerview.widget.RecyclerView list = strip.getContentView().findViewById(R.id.rv_thumbnail);
		layOut(list);
		assertEquals(3, list.getAdapter().getItemCount());
		// Adapter position 2 is the third thumbnail; the view holder exists only because of the
		// layout pass just before.
		list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_thumbnail).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertFalse(strip.isShowing());
		// Picking a thumbnail closes the strip and moves the viewer to that page.
		assertEquals(3, ((SeekBar) activity.findViewById(R.id.sb_viewer_bottom_pageseekbar)).getProgress());
	}

	/**
	 * Display modes: scroll mode kept in the settings opens the scroll view; the display-mode
	 * button turns it back to page turn and keeps that.
	 */
	@Test
	public void comicDisplayMode_scrollFromSettings_buttonSwitchesAndKeepsIt() throws Exception {
		// Stored before the viewer opens, so the first view it builds comes from the setting.
		text.PageSettings.setPageDisplaySettingType(RuntimeEnvironment.getApplication(),
				com.garrevio.viewer.framework.data.PageDisplaySettingType.SCROLL);
		@SuppressWarnings("unchecked")
		org.robolectric.android.controller.ActivityController<ViewerComicMainActivity>[] viewer = new org.robolectric.android.controller.ActivityController[1];
		ViewerComicMainActivity activity = openComic(viewer);
		ComicControl control = ViewerComicMainActivity.comicControl;
		// In scroll mode the control's first child is a ComicPageView.
		assertTrue(control.getChildAt(0) instanceof com.garrevio.viewer.control.comic.view.ComicPageView);

		activity.findViewById(R.id.ibtn_viewer_bottom_display_mode).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(control.getChildAt(0) instanceof ComicPageTurnView);
		// The mode button both swaps the child view and stores the new mode.
		assertEquals("PAGETURN", text.PageSettings.getPageDisplaySettingType(activity));
	}

	/**
	 * Double page: in landscape with the two-page setting on, page 1 stands alone (blank
	 * start) and a tap turns a whole spread (2|3 → 4).
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "land")
	public void comicTwoPageSetting_landscapeTurnsBySpread() throws Exception {
		File book = tmp.newFolder("book");
		FileUtil.extractZIP(pageZip("001.png", "002.png", "003.png", "004.png"), book);
		// The two-page flag is a string setting; the finally block sets it back to "false" so it
		// cannot carry over, whichever way the test ends.
		com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2.getInstance()
				.setPdfLandTwopage(RuntimeEnvironment.getApplication(), "true");
		try {
			@SuppressWarnings("unchecked")
			org.robolectric.android.controller.ActivityController<ViewerComicMainActivity>[] viewer = new org.robolectric.android.controller.ActivityController[1];
			ViewerComicMainActivity activity = openComic(viewer, book);
			ComicControl control = ViewerComicMainActivity.comicControl;
			SeekBar pages = activity.findViewById(R.id.sb_viewer_bottom_pageseekbar);
			assertEquals(1, pages.getProgress());
			tap(control, 0.9f, 0.5f);
			// With the blank start page 1 stands alone, so the first tap shows the spread 2|3,
			// reported as 2.
			assertEquals(2, pages.getProgress());
			tap(control, 0.9f, 0.5f);
			// A second tap turns the whole spread, from 2|3 to 4.
			assertEquals(4, pages.getProgress());
		} finally {
			com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2.getInstance()
					.setPdfLandTwopage(RuntimeEnvironment.getApplication(), "false");
		}
	}

	/**
	 * Bookmark delete: the delete button of a listed bookmark asks first; confirmed, the
	 * bookmark leaves the list, the viewer and the bookmark file.
	 */
	@Test
	public void comicBookmarkListActivity_deleteConfirmed_removesBookmarkEverywhere() throws Exception {
		File book = tmp.newFolder("book");
		FileUtil.extractZIP(pageZip("001.png", "002.png", "003.png"), book);
		@SuppressWarnings("unchecked")
		org.robolectric.android.controller.ActivityController<ViewerComicMainActivity>[] viewer = new org.robolectric.android.controller.ActivityController[1];
		ViewerComicMainActivity activity = openComic(viewer, book);
		ComicControl control = ViewerComicMainActivity.comicControl;
		tap(control, 0.95f, 0.03f);  // right bookmark region of page 1
		assertEquals(1, control.getBookmarkInfo().size());

		activity.findViewById(R.id.ibtn_viewer_bottom_bookmark).performClick();
		Intent request = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		ComicBookmarkListActivity list = Robolectric.buildActivity(ComicBookmarkListActivity.class, request).setup().get();
		androidx.recyclerview.widget.RecyclerView grid = findGrid(list.findViewById(R.id.swipe_layout));
		layOut(grid);
		// The delete button only asks first; nothing is removed until the confirm click that
		// follows.
		grid.getChildAt(0).findViewById(R.id.ibtn_bookmark_delete).performClick();
		android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.confirm_cancel_btn_confirm).performClick();

		// A confirmed delete must reach all three places: the list adapter, the control and the
		// bookmark.json file in the book folder.
		assertEquals(0, grid.getAdapter().getItemCount());
		assertTrue(control.getBookmarkInfo().isEmpty());
		assertTrue(new AnnotationStore().loadBookmarks(new File(book, "bookmark.json").getAbsolutePath(), null).isEmpty());
	}

	/** Thumbnail strip: its smooth scroll to a thumbnail takes time, it does not jump. */
	@Test
	public void thumbnailStrip_smoothScrollTakesTime() throws Exception {
		// A one-slot array, because the anonymous subclass below can only write into a final
		// local.
		androidx.recyclerview.widget.RecyclerView.SmoothScroller[] started = new androidx.recyclerview.widget.RecyclerView.SmoothScroller[1];
		// Overrides startSmoothScroll to capture the scroller instead of running it, so its timing
		// can be read without any animation.
		com.fenvovik.ebook.common.b2c.viewer.comic.view.ThumbnailLinearLayoutManager manager = new com.fenvovik.ebook.common.b2c.viewer.comic.view.ThumbnailLinearLayoutManager() {
			@Override
			public void startSmoothScroll(androidx.recyclerview.widget.RecyclerView.SmoothScroller scroller) {
				started[0] = scroller;
			}
		};
		// A bare RecyclerView with a null state is enough to make the manager build and hand over
		// its scroller for position 5.
		manager.smoothScrollToPosition(new androidx.recyclerview.widget.RecyclerView(RuntimeEnvironment.getApplication()), null, 5);
		// calculateTimeForScrolling is protected, so it is reached through reflection; a time
		// above zero for 1000 px shows the scroll is animated rather than a jump.
		java.lang.reflect.Method time = androidx.recyclerview.widget.LinearSmoothScroller.class.getDeclaredMethod("calculateTimeForScrolling", int.class);
		time.setAccessible(true);
		assertTrue((Integer) time.invoke(started[0], 1000) > 0);
	}

	/** Reading position: the viewer closed at page 2 opens the same book at page 2 again. */
	@Test
	public void viewerComicMainActivity_closedAtPageTwo_reopensThere() throws Exception {
		File book = tmp.newFolder("book");
		FileUtil.extractZIP(pageZip("001.png", "002.png", "003.png"), book);
		@SuppressWarnings("unchecked")
		org.robolectric.android.controller.ActivityController<ViewerComicMainActivity>[] viewer = new org.robolectric.android.controller.ActivityController[1];
		openComic(viewer, book);
		tap(ViewerComicMainActivity.comicControl, 0.9f, 0.5f);
		// A full teardown, so anything saved on the way out is in place before the same book is
		// opened again with the same controller slot.
		viewer[0].pause().stop().destroy();

		ViewerComicMainActivity again = openComic(viewer, book);
		assertEquals(2, ((SeekBar) again.findViewById(R.id.sb_viewer_bottom_pageseekbar)).getProgress());
	}

	/** Brightness: a level picked on the comic's bar is shown again when the viewer reopens. */
	@Test
	public void viewerComicMainActivity_brightnessPickedOnTheBar_staysOnReopen() throws Exception {
		File book = tmp.newFolder("book");
		FileUtil.extractZIP(pageZip("001.png", "002.png", "003.png"), book);
		@SuppressWarnings("unchecked")
		org.robolectric.android.controller.ActivityController<ViewerComicMainActivity>[] viewer = new org.robolectric.android.controller.ActivityController[1];
		ViewerComicMainActivity activity = openComic(viewer, book);
		SeekBar bar = (SeekBar) activity.findViewById(R.id.reader_setup_brightness_seekbar);
		// Calls the bar's listener directly with fromUser true, which is how a drag on the bar
		// would report progress 150.
		org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 150, true);
		viewer[0].pause().stop().destroy();

		ViewerComicMainActivity again = openComic(viewer, book);
		assertEquals(150, ((SeekBar) again.findViewById(R.id.reader_setup_brightness_seekbar)).getProgress());
	}

	/**
	 * Read complete: a turn past the last page of a book of the user's own shows the last-page
	 * popup; closing the viewer from it marks the book read to its end.
	 */
	@Test
	public void viewerComicMainActivity_pastLastPage_closeMarksReadComplete() throws Exception {
		// Resets the read-complete state first, so that any value seen at the end was set during
		// this test.
		com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerState.setReadCompleteDate(null);
		@SuppressWarnings("unchecked")
		org.robolectric.android.controller.ActivityController<ViewerComicMainActivity>[] viewer = new org.robolectric.android.controller.ActivityController[1];
		ViewerComicMainActivity activity = openComic(viewer);
		ComicControl control = ViewerComicMainActivity.comicControl;
		tap(control, 0.9f, 0.5f);
		tap(control, 0.9f, 0.5f);
		// The first two taps reach page 3; the third asks for a page past the end.
		tap(control, 0.9f, 0.5f);  // past page 3 of 3

		android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The close button in the last-page popup must both finish the viewer and record the
		// completion.
		popup.getContentView().findViewById(R.id.viewer_lastpopup_close_viewer_btn).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerState.getLastUpdated() != null);
	}

	/**
	 * Depth-first search that returns the first RecyclerView in child order, or null if the tree
	 * has none.
	 */
	private static androidx.recyclerview.widget.RecyclerView findGrid(android.view.View view) {
		if (view instanceof androidx.recyclerview.widget.RecyclerView) {
			return (androidx.recyclerview.widget.RecyclerView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				androidx.recyclerview.widget.RecyclerView found = findGrid(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Same depth-first search, for the first ComicPageImageView in the tree, which is the slot of
	 * the page shown.
	 */
	private static android.widget.ImageView findPageImage(android.view.View view) {
		if (view instanceof com.garrevio.viewer.control.comic.view.ComicPageImageView) {
			return (android.widget.ImageView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				android.widget.ImageView found = findPageImage(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
