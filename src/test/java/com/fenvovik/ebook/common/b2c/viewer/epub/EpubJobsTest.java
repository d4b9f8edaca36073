package com.fenvovik.ebook.common.b2c.viewer.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.viewer.common.ImageShareActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.norronex.epub.parser.TestEpub;
import com.norronex.epub.parser.ocf.EpubFileSystemException;
import com.norronex.epub.viewer.BookHelper;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2;
import app.prefs.AppPreferences;
import com.norronex.epub.viewer.Bookmark;
import com.norronex.epub.viewer.Highlight;
import com.norronex.epub.viewer.SearchResult;
import com.norronex.epub.viewer.ViewerContainer;
import com.norronex.epub.viewer.data.ChapterInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ebook.viewer.media.AudioPosition;

/**
 * EPUB reading on the viewer's page view (ViewerContainer) with a book the test writes: three
 * chapters, a nav and an NCX, an image. Under Robolectric the page script does not run, so every
 * chapter counts as one page and a page turn goes to the next chapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EpubJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void resetStyle() {
		BookHelper.resetDefaults();
		if (mainScreen != null) {
			mainScreen.pause().stop().destroy();
			mainScreen = null;
		}
	}

	private ViewerContainer open(File book) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// the page view as the EPUB viewer's layout holds it
		host.setContentView(R.layout.viewer_epub_main);
		ViewerContainer viewer = (ViewerContainer) host.findViewById(R.id.ePubViewer1);
		assertTrue(viewer.openBook(book.getPath()));
		viewer.loadBook();
		return viewer;
	}

	private static String shown(ViewerContainer viewer) {
		return shadowOf((WebView) viewer.getChildAt(0)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void readingPagesChaptersAndContents() throws Exception {
		ViewerContainer viewer = open(TestEpub.write(tmp.newFolder("book"), "3.0"));
		assertTrue(shown(viewer).contains("The first chapter"));
		assertTrue(shown(viewer).contains("template/feelingk.js"));

		viewer.goNextPage();
		assertTrue(shown(viewer).contains("The second chapter"));
		viewer.goPrevPage();
		assertTrue(shown(viewer).contains("The first chapter"));
		viewer.moveToNextChapter();
		viewer.moveToNextChapter();
		assertTrue(shown(viewer).contains("The third chapter"));

		// the table of contents has the nav titles, nested, and jumps to a chapter
		ArrayList<ChapterInfo> chapters = viewer.getChapters();
		assertEquals(TestEpub.NAV_TITLE_1, chapters.get(0).getName());
		assertEquals(1, chapters.get(1).getDepth());
		viewer.moveToChapter(chapters.get(2));
		assertTrue(shown(viewer).contains("The second chapter"));
		assertEquals("text/chapter2.xhtml", viewer.getCurrentChapterInfo().getChapterFile());

		// the image of chapter two is in the image list the image viewer pages through
		assertTrue(viewer.getImageList().get(0).endsWith("OEBPS/images/pic.png"));
	}

	@Test
	public void settingsChangeWhatIsLoaded() throws Exception {
		ViewerContainer viewer = open(TestEpub.write(tmp.newFolder("book"), "3.0"));
		String before = shown(viewer);
		viewer.changeFontSize("150%");
		viewer.changeLineSpace("180%");
		viewer.changeFont("나눔고딕", "NanumGothic", "/fonts/NanumGothic.ttf");
		viewer.setViewerBackground(0x222222, true);
		String after = shown(viewer);
		assertNotEquals(before, after);
		assertTrue(after.contains("font-size:150%"));
		assertTrue(after.contains("line-height:180%"));
		assertTrue(after.contains("font-family:'NanumGothic'"));
		assertTrue(after.contains("background-color:#222222"));
		assertTrue(after.contains("The first chapter"));
	}

	@Test
	public void bookmarksAndReadPositionOutliveClosing() throws Exception {
		File dir = TestEpub.write(tmp.newFolder("book"), "3.0");
		ViewerContainer viewer = open(dir);
		viewer.goNextPage();
		viewer.toggleBookmark();
		assertEquals(1, viewer.getBookMarks().size());
		Bookmark mark = viewer.getBookMarks().get(0);
		assertEquals("text/chapter2.xhtml", mark.chapterFile);
		viewer.moveToNextChapter();
		viewer.close();

		ViewerContainer reopened = open(dir);
		assertTrue(shown(reopened).contains("The third chapter"));
		assertEquals(1, reopened.getBookMarks().size());
		reopened.moveToBookmark(reopened.getBookMarks().get(0));
		assertTrue(shown(reopened).contains("The second chapter"));
		// toggling on a bookmarked page removes its bookmark
		reopened.toggleBookmark();
		assertTrue(reopened.getBookMarks().isEmpty());
	}

	@Test
	public void searchListsHitsInBookOrderAndJumps() throws Exception {
		ViewerContainer viewer = open(TestEpub.write(tmp.newFolder("book"), "3.0"));
		final ArrayList<SearchResult> hits = new ArrayList<SearchResult>();
		final boolean[] ended = new boolean[1];
		viewer.setOnSearchResult(new ViewerContainer.OnSearchResultListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(SearchResult result) {
				hits.add(result);
			}

			@Override
			public void onEnd() {
				ended[0] = true;
			}
		});
		viewer.startSearch("lighthouse");
		awaitSearch(ended);
		assertEquals(2, hits.size());
		assertEquals(0, hits.get(0).spineIndex);
		assertEquals(2, hits.get(1).spineIndex);
		assertEquals("lighthouse", hits.get(1).text.substring(hits.get(1).currentKeywordIndex, hits.get(1).currentKeywordIndex + 10));
		viewer.moveToSearchResult(hits.get(1));
		assertTrue(shown(viewer).contains("The third chapter"));

		hits.clear();
		ended[0] = false;
		viewer.startSearch("submarine");
		awaitSearch(ended);
		assertTrue(hits.isEmpty());
	}

	private static void awaitSearch(boolean[] ended) throws InterruptedException {
		for (int i = 0; i < 100 && !ended[0]; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("search did not end", ended[0]);
	}

	@Test
	public void brokenEpubReportsTheParserError() throws Exception {
		File dir = TestEpub.write(tmp.newFolder("broken"), "3.0");
		assertTrue(new File(dir, "META-INF/container.xml").delete());
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ViewerContainer viewer = new ViewerContainer(host);
		final int[] reported = new int[1];
		viewer.setOnReportError(new ViewerContainer.OnReportErrorListener() {
			@Override
			public void onReportError(int errorCode) {
				reported[0] = errorCode;
			}
		});
		assertTrue(viewer.openBook(dir.getPath()));
		try {
			viewer.loadBook();
			fail("a book without container.xml opened");
		} catch (EpubFileSystemException e) {
			assertEquals(65537, e.getErrorCode());
		}
		assertEquals(65537, reported[0]);
		assertFalse(viewer.loadBook(dir.getPath()));
	}

	/** A book opened on a worker thread whose chapter the DRM decoder can't decode stays shut without crashing. */
	@Test
	public void undecodableChapterOpenedOnAWorkerThreadDoesNotCrash() throws Exception {
		File dir = TestEpub.write(tmp.newFolder("drm"), "3.0");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final ViewerContainer viewer = new ViewerContainer(host);
		viewer.setIgnoreDrm(false);
		viewer.setOnDecodeContent(new ViewerContainer.OnDecodeContentListener() {
			@Override
			public String decode(String key, String file) {
				try {
					return file.contains("chapter") ? null : new String(java.nio.file.Files.readAllBytes(new File(file).toPath()), "UTF-8");
				} catch (java.io.IOException e) {
					return null;
				}
			}
		});
		final boolean[] opened = new boolean[1];
		Thread worker = new Thread(() -> opened[0] = viewer.loadBook(dir.getPath()));
		worker.start();
		worker.join();
		assertTrue(opened[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(viewer.loadBook(dir.getPath()));
	}

	@Test
	public void savedPositionOutsideTheSpineFallsBackToTheFirstChapter() throws Exception {
		File dir = TestEpub.write(tmp.newFolder("book"), "3.0");
		TestEpub.put(dir, BookHelper.readPositionFile, "{\"FLK_READPOSITION_FILE\":\"text/removed.xhtml\",\"FLK_READPOSITION_PAGE\":3}");
		TestEpub.put(dir, BookHelper.bookmarkFile, "not json");
		ViewerContainer viewer = open(dir);
		assertTrue(shown(viewer).contains("The first chapter"));
		assertEquals(0, viewer.getCurrentPage());
		assertTrue(viewer.getBookMarks().isEmpty());
	}

	@Test
	public void audioElementsOfAChapterAreListedWithTheirFiles() throws Exception {
		File dir = TestEpub.write(tmp.newFolder("book"), "3.0");
		TestEpub.put(dir, "OEBPS/text/chapter2.xhtml", "<?xml version=\"1.0\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Two</title></head><body>"
				+ "<p>Songs.</p><audio id=\"a1\" src=\"../audio/song.mp3\" autoplay=\"autoplay\" loop=\"loop\"></audio>"
				+ "<audio id=\"a2\" controls=\"controls\"><source src=\"../audio/two%20words.mp3\" type=\"audio/mpeg\"/></audio>"
				+ "<audio src=\"../audio/no-id.mp3\"></audio></body></html>");
		ViewerContainer viewer = open(dir);
		final ArrayList<HashMap<String, AudioPosition>> lists = new ArrayList<HashMap<String, AudioPosition>>();
		viewer.setOnAudioListener(new ViewerContainer.OnAudioListener() {
			public void existAudioContentsOnCurrentPage(ArrayList<String> audioKeys) {
			}

			public void didFinishAudio(String key) {
			}

			public void didFinishAudioItem(String key) {
			}

			public void finishAudioList(HashMap<String, AudioPosition> audioList) {
				lists.add(audioList);
			}

			public void updateCurrentPlayingPosition(String key, double position) {
			}

			public void didPlayAudio(String key, double position) {
			}

			public void didPauseAudio(String key, double position) {
			}
		});
		viewer.goNextPage();
		// the activity asks for the chapter state once the chapter changed
		viewer.updateChapterState();
		HashMap<String, AudioPosition> audio = lists.get(lists.size() - 1);
		assertEquals(2, audio.size());
		AudioPosition song = audio.get("a1");
		assertEquals(new File(dir, "OEBPS/audio/song.mp3").getCanonicalPath(), new File(song.src).getCanonicalPath());
		assertTrue(song.isAutoPlay());
		assertTrue(song.isRepeatLocked());
		// the book's own loop can't be turned off
		viewer.setAudioRepeat(song, false);
		assertTrue(song.isLoop());
		AudioPosition second = audio.get("a2");
		assertTrue(second.src.endsWith("audio/two words.mp3"));
		assertFalse(second.isAutoPlay());
		assertFalse(second.isLoop());
	}

	@Test
	public void bookScriptsRunOnlyInTheEpub3ViewerAndPercentMovesReturn() throws Exception {
		File dir = TestEpub.write(tmp.newFolder("book"), "3.0");
		TestEpub.put(dir, "OEBPS/text/chapter 1.xhtml", "<?xml version=\"1.0\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>One</title></head><body>"
				+ "<p>The first chapter.</p><script type=\"text/javascript\">var bookScript = 1;</script></body></html>");
		ViewerContainer viewer = open(dir);
		assertFalse(shown(viewer).contains("bookScript"));
		viewer.setUseEPUB3Viewer(true);
		viewer.refresh();
		assertTrue(shown(viewer).contains("bookScript"));

		// a move to 99% of the book shows the last chapter; back returns to where the move started
		viewer.prepareMove();
		viewer.setZoom(99);
		assertTrue(shown(viewer).contains("The third chapter"));
		viewer.returnToLastPosition();
		assertTrue(shown(viewer).contains("The first chapter"));
	}

	/** The book as the shelf opens it: ViewerBridge.openBook's intent starts the EPUB viewer, which loads the book. */
	private ViewerEpubMainActivity openThroughTheBridge() throws Exception {
		return openThroughTheBridge(TestEpub.write(tmp.newFolder("book"), "3.0"));
	}

	private ActivityController<ViewerEpubMainActivity> viewerController;

	private ViewerEpubMainActivity openThroughTheBridge(File dir) throws Exception {
		return openThroughTheBridge(dir, true);
	}

	private ViewerEpubMainActivity openThroughTheBridge(File dir, boolean expectLoaded) throws Exception {
		BookInfo book = new BookInfo();
		book.barCode = "4700000000001";
		book.subBarcode = "";
		book.title = "Test Book";
		book.rootPath = dir.getPath() + "/";
		book.stp = "001";
		book.fileType = "5";
		// the reader's own DRM-free book: opened without sync, DRM ignored
		book.service_type = 3;
		book.newBook = "N";
		book.lockpw = "";
		// the device's start (AppStart): among others the WebView's user agent, whose Chrome version the viewer reads
		com.fenvovik.ebook.common.b2c.AppStart.device();

		// a fresh start of the app: no viewer open yet
		ViewerBridge.getInstance().initialize();
		// Firebase's background jobs fail without Play services here; their crash handler would end the test JVM
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		// a black page picked on the settings screen (stored code "03") before the book opens
		AppPreferences.Companion.getInstance().markEpubBackgroundColorSeen();
		ViewerSettings2.getInstance().setBackgroundColor(shelf, "03");
		ViewerBridge.getInstance().openBook(shelf, book);
		Intent started = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ViewerEpubMainActivity.class.getName(), started.getComponent().getClassName());

		BookHelper.bookLoaded = false;
		viewerController = Robolectric.buildActivity(ViewerEpubMainActivity.class, started).setup();
		ViewerEpubMainActivity viewer = viewerController.get();
		// the viewer opens the book again on its worker thread and then lays out its screen (message 103)
		for (int i = 0; i < 100 && !BookHelper.bookLoaded && !viewer.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(expectLoaded == BookHelper.bookLoaded);
		return viewer;
	}

	/** Shows what the page script would report: the reader's selection, or a tap on an image. */
	private static void fromPageScript(String method, String arg) throws Exception {
		Object bridge = shadowOf((WebView) ViewerEpubMainActivity.viewerContainer.getChildAt(0)).getJavascriptInterface("feelingk");
		java.lang.reflect.Method m = bridge.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		m.invoke(bridge, arg);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void key(Activity viewer, int keyCode) {
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows of the first tab (bookmarks and annotations together) of the viewer's annotation list. */
	private static ListView annotationRows(CommentsListActivity list) {
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) list.findViewById(R.id.commentList);
	}

	/**
	 * EPUB from the shelf's side: ViewerBridge.openBook starts the EPUB viewer with the book's intent; the viewer shows chapter
	 * one and its page turn (arrow key) shows chapter two.
	 */
	@Test
	@Config(application = EBookCaseApplication.class)
	public void bookOpenedThroughTheBridgeShowsChapterOneAndTurnsToChapterTwo() throws Exception {
		ViewerEpubMainActivity viewer = openThroughTheBridge();
		assertTrue(shown(ViewerEpubMainActivity.viewerContainer).contains("The first chapter"));
		assertEquals(1, BookHelper.nightMode);

		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(ViewerEpubMainActivity.viewerContainer).contains("The second chapter"));

		// the table of contents (opened from the viewer's outline button) jumps to chapter three
		viewer.findViewById(R.id.navi_icon_outline).performClick();
		Intent contentsIntent = shadowOf(viewer).getNextStartedActivity();
		ContentsListActivity contents = Robolectric.buildActivity(ContentsListActivity.class, contentsIntent).setup().get();
		ListView list = (ListView) contents.findViewById(R.id.contentsList);
		list.performItemClick(null, 3, 3);
		shadowOf(viewer).receiveResult(contentsIntent, Activity.RESULT_OK, shadowOf(contents).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(ViewerEpubMainActivity.viewerContainer).contains("The third chapter"));
	}

	/** Bookmarks: added from the viewer's top bar, listed in the annotation list, a tap jumps to it, its delete button removes it. */
	@Test
	@Config(application = EBookCaseApplication.class)
	public void bookmarkAddedInTheViewerIsListedJumpedToAndDeleted() throws Exception {
		ViewerEpubMainActivity viewer = openThroughTheBridge();
		key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
		viewer.findViewById(R.id.viewer_top_bookmark).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ViewerEpubMainActivity.viewerContainer.getBookMarks().size());
		key(viewer, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(shown(ViewerEpubMainActivity.viewerContainer).contains("The first chapter"));

		viewer.findViewById(R.id.navi_icon_annotations).performClick();
		Intent listIntent = shadowOf(viewer).getNextStartedActivity();
		CommentsListActivity list = Robolectric.buildActivity(CommentsListActivity.class, listIntent).setup().get();
		ListView rows = annotationRows(list);
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		shadowOf(viewer).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(ViewerEpubMainActivity.viewerContainer).contains("The second chapter"));

		viewer.findViewById(R.id.navi_icon_annotations).performClick();
		list = Robolectric.buildActivity(CommentsListActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
		rows = annotationRows(list);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.viewerCommentsDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_cancel_btn_confirm).performClick();
		assertTrue(ViewerEpubMainActivity.viewerContainer.getBookMarks().isEmpty());
	}

	/** Bookmarks: the first tab's "all" filter, tapped again, lists each bookmark once. */
	@Test
	@Config(application = EBookCaseApplication.class)
	public void annotationListAllFilterTappedAgainListsEachBookmarkOnce() throws Exception {
		ViewerEpubMainActivity viewer = openThroughTheBridge();
		viewer.findViewById(R.id.viewer_top_bookmark).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		viewer.findViewById(R.id.navi_icon_annotations).performClick();
		CommentsListActivity list = Robolectric.buildActivity(CommentsListActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
		annotationRows(list);
		list.findViewById(R.id.comment_all).performClick();
		assertEquals(1, annotationRows(list).getAdapter().getCount());
	}

	/**
	 * Manual sync of a bought book from the annotation list: pulled to refresh offline, or refused by the server
	 * (code 2, "serverSyncNo"), it leaves the viewer's annotations shown.
	 */
	@Test
	@Config(application = EBookCaseApplication.class)
	public void annotationListSyncOfflineOrRefusedLeavesTheAnnotationsShown() throws Exception {
		ViewerEpubMainActivity viewer = openThroughTheBridge();
		viewer.findViewById(R.id.navi_icon_annotations).performClick();
		Intent listIntent = shadowOf(viewer).getNextStartedActivity();
		com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2 bought = listIntent.getParcelableExtra("VIEWER_BOOKINFOVO");
		bought.setLastReadTime(1);
		listIntent.putExtra("VIEWER_BOOKINFOVO", bought);
		CommentsListActivity list = Robolectric.buildActivity(CommentsListActivity.class, listIntent).setup().get();
		View annotations = viewer.findViewById(R.id.memoContainer);

		shadowOf((android.net.ConnectivityManager) viewer.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		java.lang.reflect.Field pull = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
		pull.setAccessible(true);
		((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) pull.get(list.findViewById(R.id.swipe_refresh_layout))).onRefresh();
		assertEquals(View.VISIBLE, annotations.getVisibility());

		viewer.setAnnotationVisibility(false);  // as a started sync leaves them
		list.synchronize(list, 2, "serverSyncNo", "serverSyncNo", null, false);
		assertEquals(View.VISIBLE, annotations.getVisibility());
	}

	/** Memos: a selection's menu opens the memo screen; an empty memo is refused, a written one is saved and listed. */
	@Test
	@Config(application = EBookCaseApplication.class)
	public void memoOnASelectionIsSavedAndListedAndAnEmptyOneRefused() throws Exception {
		ViewerEpubMainActivity viewer = openThroughTheBridge();
		fromPageScript("onSelection", "a lighthouse");
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.viewer_comment_memo).performClick();
		Intent memoIntent = shadowOf(viewer).getNextStartedActivity();
		ViewerMemoActivity memo = Robolectric.buildActivity(ViewerMemoActivity.class, memoIntent).setup().get();
		memo.findViewById(R.id.viewer_write_memo_save).performClick();
		assertFalse(memo.isFinishing());
		assertTrue(ViewerEpubMainActivity.viewerContainer.getHighlights().isEmpty());

		((EditText) memo.findViewById(R.id.viewer_comment_memo_text)).setText("Where the story ends");
		memo.findViewById(R.id.viewer_write_memo_save).performClick();
		assertTrue(memo.isFinishing());
		shadowOf(viewer).receiveResult(memoIntent, Activity.RESULT_OK, shadowOf(memo).getResultIntent());
		Highlight saved = ViewerEpubMainActivity.viewerContainer.getHighlights().get(0);
		assertEquals("a lighthouse", saved.text);
		assertEquals("Where the story ends", saved.memo);

		viewer.findViewById(R.id.navi_icon_annotations).performClick();
		CommentsListActivity list = Robolectric.buildActivity(CommentsListActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
		ListView rows = annotationRows(list);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(saved, rows.getAdapter().getItem(0));
	}

	/** Search: the viewer's search screen lists the hits of a word; a tap on one shows its chapter. */
	@Test
	@Config(application = EBookCaseApplication.class)
	public void searchScreenFindsAWordAndJumpsToIt() throws Exception {
		ViewerEpubMainActivity viewer = openThroughTheBridge();
		viewer.findViewById(R.id.viewer_top_search).performClick();
		Intent searchIntent = shadowOf(viewer).getNextStartedActivity();
		SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class, searchIntent).setup().get();
		((EditText) search.findViewById(R.id.viewer_searchlist_search_edit)).setText("lighthouse");
		search.findViewById(R.id.viewer_searchlist_search_btn).performClick();
		ListView hits = (ListView) search.findViewById(R.id.viewer_searchlist_popup_list);
		for (int i = 0; i < 100 && hits.getAdapter().getCount() < 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, hits.getAdapter().getCount());

		View second = hits.getAdapter().getView(1, null, hits);
		second.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(search.isFinishing());
		shadowOf(viewer).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(ViewerEpubMainActivity.viewerContainer).contains("The third chapter"));
	}

	/** Image viewer: a tap on a chapter's image opens ImageViewer showing that image. */
	@Test
	@Config(application = EBookCaseApplication.class)
	public void tappedImageOpensInTheImageViewer() throws Exception {
		ViewerEpubMainActivity viewer = openThroughTheBridge();
		key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
		String image = ViewerEpubMainActivity.viewerContainer.getImageList().get(0);
		fromPageScript("onImageClick", "file://" + image);
		Intent started = shadowOf(viewer).getNextStartedActivity();
		assertEquals(ImageViewer.class.getName(), started.getComponent().getClassName());

		ImageViewer images = Robolectric.buildActivity(ImageViewer.class, started).setup().get();
		assertFalse(images.isFinishing());
		assertNotNull(((ImageView) images.findViewById(R.id.imageView)).getDrawable());
	}

	/** Settings: the viewer's settings popup (font size up) reloads the page with the larger font; its system-brightness box works. */
	@Test
	@Config(application = EBookCaseApplication.class)
	public void settingsPopupFontSizeReloadsThePage() throws Exception {
		ViewerEpubMainActivity viewer = openThroughTheBridge();
		String before = shown(ViewerEpubMainActivity.viewerContainer);
		viewer.findViewById(R.id.navi_icon_screenlock).performClick();
		PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		settings.getContentView().findViewById(R.id.viewer_viewing_font_size_value_up).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String page = shown(ViewerEpubMainActivity.viewerContainer);
		assertNotEquals(before, page);
		assertTrue(page.contains("font-size:" + BookHelper.fontSize + "%"));
		assertTrue(page.contains("The first chapter"));

		// the system-brightness box (ticked by default): unticked the viewer's own level applies, ticked again the window follows the system
		android.widget.CheckBox system = settings.getContentView().findViewById(R.id.check_brightness_system);
		system.performClick();
		assertNotEquals(-1f, viewer.getWindow().getAttributes().screenBrightness, 0f);
		system.performClick();
		assertTrue(AppPreferences.Companion.getInstance().getSystemBrightnessCheck());
		assertEquals(-1f, viewer.getWindow().getAttributes().screenBrightness, 0f);
	}

	/** Position: closing the viewer keeps the page read; the book opened again from the shelf shows it. */
	@Test
	@Config(application = EBookCaseApplication.class)
	public void closingTheViewerKeepsThePlaceAndReopeningRestoresIt() throws Exception {
		File dir = TestEpub.write(tmp.newFolder("book"), "3.0");
		ViewerEpubMainActivity viewer = openThroughTheBridge(dir);
		key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(shown(ViewerEpubMainActivity.viewerContainer).contains("The third chapter"));
		viewerController.pause().stop().destroy();

		openThroughTheBridge(dir);
		assertTrue(shown(ViewerEpubMainActivity.viewerContainer).contains("The third chapter"));
	}

	/** Quote to image: the selection menu's share, then the image share button, hands the selected text to ImageShareActivity. */
	@Test
	@Config(application = EBookCaseApplication.class)
	public void selectedQuoteGoesToTheImageShareScreen() throws Exception {
		ViewerEpubMainActivity viewer = openThroughTheBridge();
		fromPageScript("onSelection", "a lighthouse");
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.viewer_comment_textShare).performClick();
		viewer.findViewById(R.id.btn_share_img).performClick();
		Intent started = shadowOf(viewer).getNextStartedActivity();
		assertEquals(ImageShareActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("a lighthouse", started.getStringExtra("selectedText"));
	}

	/** Fixed layout: a pre-paginated book opens as a fixed-layout book, and the annotation list is told so. */
	@Test
	@Config(application = EBookCaseApplication.class)
	public void prePaginatedBookOpensAsFixedLayout() throws Exception {
		File dir = TestEpub.write(tmp.newFolder("fixed"), "3.0");
		String opf = new String(java.nio.file.Files.readAllBytes(new File(dir, "OEBPS/content.opf").toPath()), "UTF-8");
		TestEpub.put(dir, "OEBPS/content.opf", opf.replace("</metadata>", "<meta property=\"rendition:layout\">pre-paginated</meta></metadata>"));
		ViewerEpubMainActivity viewer = openThroughTheBridge(dir);
		viewer.findViewById(R.id.navi_icon_annotations).performClick();
		assertTrue(shadowOf(viewer).getNextStartedActivity().getBooleanExtra("fixedLayout", false));
	}

	/** Settings screen: the bottom bar's book-style button opens the viewer's settings screen. */
	@Test
	@Config(application = EBookCaseApplication.class)
	public void bookStyleButtonOpensTheSettingsScreen() throws Exception {
		ViewerEpubMainActivity viewer = openThroughTheBridge();
		viewer.findViewById(R.id.navi_icon_book_style).performClick();
		Intent started = shadowOf(viewer).getNextStartedActivity();
		assertEquals(com.fenvovik.ebook.common.b2c.viewer.common.setting.ViewerSettingActivity.class.getName(), started.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(com.fenvovik.ebook.common.b2c.viewer.common.setting.ViewerSettingActivity.class, started).setup().get().isFinishing());
	}

	/** Broken book: an EPUB without container.xml closes the viewer with the load error instead of crashing. */
	@Test
	@Config(application = EBookCaseApplication.class)
	public void brokenBookClosesTheViewerInsteadOfCrashing() throws Exception {
		File dir = TestEpub.write(tmp.newFolder("broken"), "3.0");
		assertTrue(new File(dir, "META-INF/container.xml").delete());
		ViewerEpubMainActivity viewer = openThroughTheBridge(dir, false);
		assertTrue(viewer.isFinishing());
	}
	/** A protected (FED) file as the store's DRM packs a book file. */
	private static void fed(File file) throws Exception {
		byte[] text = "Type=2\nContentId=CID-0001\nDomainCode=0000000000010461\nContentName=book.epub\nETC1=4700000000002\n".getBytes("UTF-8");
		byte[] header = new byte[8 + text.length];
		System.arraycopy("FED5".getBytes("US-ASCII"), 0, header, 0, 4);
		header[6] = (byte) (header.length >>> 8);
		header[7] = (byte) header.length;
		System.arraycopy(text, 0, header, 8, text.length);
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		out.write(header);
		out.write(new byte[2048]);
		out.close();
	}

	/** DRM in the EPUB viewer: a store book the licence server refuses shows the DRM error, is reported to the shop and stays shut. */
	@Test
	@Config(application = EBookCaseApplication.class)
	public void storeBookTheLicenceServerRefusesShowsTheDrmErrorAndStaysShut() throws Exception {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		com.fenvovik.ebook.common.b2c.AppStart.device();
		drmstub.DrmLicenseServerStub licence = new drmstub.DrmLicenseServerStub().start();
		apistub.ApiStubServer api = new apistub.ApiStubServer(0).start();
		try {
			app.drm.DrmResetHelper.initialize(ctx);
			ctx.getSharedPreferences("dalrinexMobileDRMPref", android.content.Context.MODE_PRIVATE).edit()
					.putString("domain.0000000000010461.url", licence.url()).commit();
			api.trustThisServer();
			api.pointAppAt(ctx);
			shadowOf((android.net.ConnectivityManager) ctx.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
					org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
			BookInfo book = storeBook("4700000000002");
			fed(new File(book.rootPath, "OEBPS/nav.xhtml"));
			ViewerBridge.getInstance().initialize();
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
			Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
			ViewerBridge.getInstance().openBook(shelf, book);
			Intent started = null;
			for (int i = 0; i < 200 && started == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				started = shadowOf(shelf).getNextStartedActivity();
				Thread.sleep(20);
			}
			assertEquals(ViewerEpubMainActivity.class.getName(), started.getComponent().getClassName());
			BookHelper.bookLoaded = false;
			ViewerEpubMainActivity viewer = Robolectric.buildActivity(ViewerEpubMainActivity.class, started).setup().get();
			for (int i = 0; i < 100 && api.requests("v1/etc/hidden/drm").isEmpty(); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertFalse(licence.requests().isEmpty());
			assertTrue(viewer.isFinishing());
			assertFalse(BookHelper.bookLoaded);
			assertEquals(1, api.requests("v1/etc/hidden/drm").size());
			assertTrue(api.requests("v1/etc/hidden/drm").get(0).body.contains("16395"));
			// the first open-error dialog is the DRM one (the viewer's own load failure follows it); "오류보기" shows the code's DRM message
			android.app.Dialog dialog = null;
			for (android.app.Dialog d : ShadowDialog.getShownDialogs())
				if (dialog == null && d.findViewById(R.id.confirm_cancel_content) != null) dialog = d;
			assertTrue(dialog.isShowing());
			assertTrue(((android.widget.TextView) dialog.findViewById(R.id.confirm_cancel_content)).getText().toString()
					.contains(ctx.getString(R.string.alert_viewer_open_error_msg)));
			dialog.findViewById(R.id.confirm_cancel_btn_confirm).performClick();
			assertEquals(app.drm.DrmUtil.errorMessage(16395), ((BookInfo) shadowOf(shelf).getNextStartedActivity().getExtras().get("ERROR_INFO")).fileDownError);
		} finally {
			ViewerBridge.getInstance().initialize();
			api.stop();
			licence.stop();
		}
	}

	/** reader01 signed in through the login screen on Wi-Fi, with the API stub as the app's server: sync is on. */
	private static apistub.ApiStubServer signedInOnWifi() throws Exception {
		android.app.Application app = com.fenvovik.ebook.common.b2c.AppStart.device();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
		apistub.ApiStubServer api = new apistub.ApiStubServer(0).start();
		api.trustThisServer();
		api.pointAppAt(app);
		shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		Activity login = Robolectric.buildActivity(com.fenvovik.ebook.common.b2c.ui.member.LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edtId)).setText("reader01");
		((EditText) login.findViewById(R.id.edtPw)).setText("book1234");
		login.findViewById(R.id.btnLogin).performClick();
		for (int i = 0; i < 300 && !login.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(login.isFinishing());
		return api;
	}

	/** A bought book of reader01 in the store's own layout, on the shelf (sync on: service type 1). */
	private BookInfo storeBook(String barcode) throws Exception {
		BookInfo book = new BookInfo();
		book.barCode = barcode;
		book.subBarcode = "01";
		book.userId = "reader01";
		book.title = "Synced Book";
		File dir = TestEpub.write(tmp.newFolder(), "3.0");
		// the store's package names no key of the app's own cipher: its files go through the DRM layer
		TestEpub.put(dir, "OEBPS/content.opf", new String(java.nio.file.Files.readAllBytes(new File(dir, "OEBPS/content.opf").toPath()), "UTF-8").replace("urn:test:1", ""));
		book.rootPath = dir.getPath() + "/";
		book.stp = "001";
		book.fileType = "5";
		book.service_type = 1;
		book.drmType = 2;
		book.orderNo = "O1";
		book.newBook = "N";
		book.lockpw = "";
		book.bookshelfOid = 1;
		// its download finished
		book.fileDownStatus = 7;
		book.progress = 101;
		app.db.BookDao.getInstance().insertBookInfo(book);
		return book;
	}

	private ActivityController<com.fenvovik.ebook.common.b2c.ui.main.MainActivity> mainScreen;

	/** The shelf on the main screen opens the book; the viewer starts once the open sync answered. */
	private ViewerEpubMainActivity openFromTheShelf(BookInfo book, boolean takeServerPosition) throws Exception {
		com.fenvovik.ebook.common.b2c.AppStart.device();
		ViewerBridge.getInstance().initialize();
		android.app.Application app = RuntimeEnvironment.getApplication();
		mainScreen = Robolectric.buildActivity(com.fenvovik.ebook.common.b2c.ui.main.MainActivity.class).setup();
		Activity main = mainScreen.get();
		shadowOf(Looper.getMainLooper()).idle();
		while (shadowOf(app).getNextStartedActivity() != null) {
			// what the main screen started on its own
		}
		Thread.sleep(2100); // past the shelf's double-tap guard
		((com.fenvovik.ebook.common.b2c.ui.bookshelf.ViewBookshelfMain) main.findViewById(R.id.bookshelf_main)).openBookAfterViewerReady(book);
		Intent started = null;
		for (int i = 0; i < 300 && started == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(ViewerEpubMainActivity.class.getName(), started.getComponent().getClassName());
		BookHelper.bookLoaded = false;
		viewerController = Robolectric.buildActivity(ViewerEpubMainActivity.class, started).setup();
		ViewerEpubMainActivity viewer = viewerController.get();
		if (takeServerPosition) {
			// the viewer asks whether to go to the place read on the other device: yes
			shadowOf(Looper.getMainLooper()).idle();
			((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		}
		for (int i = 0; i < 100 && !BookHelper.bookLoaded; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(BookHelper.bookLoaded);
		return viewer;
	}

	/** Closes the viewer as the back key does; its sync service runs; returns the decoded comments of the upload. */
	private String closeAndUpload(apistub.ApiStubServer api) throws Exception {
		viewerController.pause().stop().destroy();
		Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(com.fenvovik.ebook.common.b2c.service.SyncService.class.getName(), sync.getComponent().getClassName());
		Robolectric.buildService(com.fenvovik.ebook.common.b2c.service.SyncService.class, sync).create().startCommand(0, 1);
		java.util.List<apistub.ApiStubServer.Received> posts = new ArrayList<>();
		for (int i = 0; i < 300 && posts.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			for (apistub.ApiStubServer.Received r : api.requests("v1/viewer/annotation"))
				if (r.toString().startsWith("POST")) posts.add(r);
		}
		assertEquals(1, posts.size());
		StringBuilder all = new StringBuilder();
		for (com.google.gson.JsonElement c : com.google.gson.JsonParser.parseString(posts.get(0).body).getAsJsonObject().getAsJsonArray("commentList"))
			all.append(c.getAsJsonObject().get("commentType").getAsString()).append(':')
					.append(new String(android.util.Base64.decode(c.getAsJsonObject().get("commentData").getAsString(), android.util.Base64.NO_WRAP), "UTF-8")).append('\n');
		return all.toString();
	}

	/** Sync in the EPUB viewer: closing a synced book sends its place, bookmark and highlight; opened again elsewhere it goes to that place. */
	@Test
	@Config(application = EBookCaseApplication.class)
	public void closingASyncedBookSendsItsNotesAndOpeningTakesTheServerPlace() throws Exception {
		apistub.ApiStubServer api = signedInOnWifi();
		try {
			ViewerEpubMainActivity viewer = openFromTheShelf(storeBook("4700000000011"), false);
			key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
			viewer.findViewById(R.id.viewer_top_bookmark).performClick();
			fromPageScript("onSelection", "a picture");
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.viewer_comment_highlight).performClick();
			key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
			String sent = closeAndUpload(api);
			assertTrue(sent, sent.contains("P:") && sent.contains("chapter3.xhtml"));
			assertTrue(sent, sent.contains("B:") && sent.contains("chapter2.xhtml"));
			assertTrue(sent, sent.contains("M:") && sent.contains("a picture"));

			// another copy of the book, still at chapter one: opening it takes the place the shop holds
			openFromTheShelf(storeBook("4700000000011"), true);
			assertTrue(shown(ViewerEpubMainActivity.viewerContainer).contains("The third chapter"));
		} finally {
			ViewerBridge.getInstance().initialize();
			api.stop();
		}
	}

	/** Sync: a synced book without highlights (no annotation file) still sends its place on closing. */
	@Test
	@Config(application = EBookCaseApplication.class)
	public void closingASyncedBookWithoutHighlightsStillSendsItsPlace() throws Exception {
		apistub.ApiStubServer api = signedInOnWifi();
		try {
			key(openFromTheShelf(storeBook("4700000000012"), false), KeyEvent.KEYCODE_DPAD_RIGHT);
			String sent = closeAndUpload(api);
			assertTrue(sent, sent.contains("P:") && sent.contains("chapter2.xhtml"));
			assertFalse(sent, sent.contains("M:"));
		} finally {
			ViewerBridge.getInstance().initialize();
			api.stop();
		}
	}
}
