package com.fenvovik.ebook.common.b2c.viewer.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.fenvovik.ebook.common.b2c.R;
import com.norronex.epub.parser.TestEpub;
import com.norronex.epub.parser.ocf.EpubFileSystemException;
import com.norronex.epub.viewer.BookHelper;
import com.norronex.epub.viewer.Bookmark;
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
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/**
 * J15 EPUB reading on the viewer's page view (ViewerContainer) with a book the test writes: three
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
}
