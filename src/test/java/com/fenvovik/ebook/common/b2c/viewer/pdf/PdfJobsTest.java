/*
 * Builds a small five-page PDF with PDFBox and checks the reading engine and the viewer screen
 * against it under Robolectric. Most tests either open the file straight into a PDFView through
 * open, or go through openThroughBridge, where ViewerBridge starts the viewer from a bare shelf
 * activity and ViewerPdfMainActivity is then built from the intent it sent. Expected page numbers,
 * hit counts, outline titles and spoken paragraphs all follow from the text and outline makePdf
 * writes, so changing makePdf means changing those asserts. Work posted to the main looper is run
 * by idle calls, and work on the viewer's worker threads is waited for by idleUntil polling.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.ComponentName;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.support.v4.media.session.MediaSessionCompat;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2;

import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.PenType;
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.WriteColor;
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.WriteViewModel;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.BCPdfView;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.write.WriteOptionPopup;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.write.WritePanelLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import annotation.AnnotationManager;
import com.fenvovik.ebook.common.b2c.viewer.pdf.annotation.AnnotationBookmark;
import com.norronex.epub.viewer.BookHelper;
import db.BookmarkAdder;
import db.HeadlineListener;
import db.HeadlineParseResult;
import db.OutlineListener;
import db.OutlineManager;
import db.OutlineParseResult;
import db.PageSearchTask;
import db.SearchResultListener;
import eb.ContentsItem2;
import eb.OutlineEntry;
import udk.android.reader.pdf.PDFException;
import udk.android.reader.pdf.TextParagraph;
import udk.android.reader.pdf.TextSearchEvent;
import udk.android.reader.pdf.TextSearchListener;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.InkAnnotation;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.PDFViewEvent;
import udk.android.reader.view.pdf.PDFViewListenerEx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * PDF reading: a PDF of five pages with text and an outline is made here with PDFBox and read
 * through the viewer's engine (PDFView, its search and annotation services) and the viewer's
 * helpers (outline, search results, bookmark headline and store), with the app's Application;
 * then through the viewer screen as ViewerBridge.openBook starts it: pages, search list, read
 * aloud, outline, write panel, saved lines and the last page.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfJobsTest {

	/**
	 * Page count written by makePdf and compared by many asserts; pages are numbered from 1, so it
	 * is also the number of the last page.
	 */
	static final int PAGES = 5;

	/**
	 * JUnit gives each test a fresh root folder and deletes it afterwards, so the PDF, the book
	 * folders, the bookmark files and the saved writing never carry over from one test to the
	 * next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set in setUp and passed to every PDFView and settings call made directly by the tests.
	 */
	private Context context;
	/**
	 * A fresh copy is written before each test, so a test may close, reopen or read it without
	 * affecting the others.
	 */
	private File pdfFile;

	/**
	 * Page n starts with "Chapter n"; "apple" stands once on page 2 and twice on page 4. Outline:
	 * Part A (page 1), Part B (page 3) with its kid B.1 (page 4).
	 */
	public static void makePdf(File file) throws Exception {
		// The document stays open until the save at the end of this block; try-with-resources then
		// closes it even when a page or outline step throws.
		try (PDDocument doc = new PDDocument()) {
			for (int n = 1; n <= PAGES; n++) {
				// PDFBox's A5 is about 420 by 595 points, close to the 420 by 600 layout that open
				// gives the engine view.
				PDPage page = new PDPage(PDRectangle.A5);
				doc.addPage(page);
				// Each page's content stream is closed before the next page is made, so its
				// drawing is complete when the document is saved.
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.beginText();
					cs.setFont(PDType1Font.HELVETICA_BOLD, 24);
					// PDF coordinates count up from the bottom-left corner, so a y of 520 on a
					// page about 595 high puts the heading near the top.
					cs.newLineAtOffset(40, 520);
					cs.showText("Chapter " + n);
					cs.setFont(PDType1Font.HELVETICA, 12);
					// The offset is relative to the start of the heading line, so the body starts
					// 40 points lower; that gap is wider than the 16 points between the two body
					// lines, which is what lets the paragraph test expect the heading alone and
					// the two body lines joined.
					cs.newLineAtOffset(0, -40);
					// Only pages 2 and 4 get a body line containing the search word, which is why
					// the search tests expect hits on those two pages and three items in all.
					cs.showText(n == 2 ? "An apple a day." : n == 4 ? "apple pie and apple juice" : "Plain text on this page.");
					cs.newLineAtOffset(0, -16);
					// The closing line carries the page number, so spoken or listed paragraphs
					// from different pages can be told apart.
					cs.showText("The end of page " + n + ".");
					cs.endText();
				}
			}
			// The outline is attached to the catalog first and filled afterwards; the items added
			// below become its top level.
			PDDocumentOutline outline = new PDDocumentOutline();
			doc.getDocumentCatalog().setDocumentOutline(outline);
			// Page indexes are 0-based here, so 0, 2 and 3 are pages 1, 3 and 4, matching the
			// expected Part A@1, Part B@3 and B.1@4.
			PDOutlineItem a = item(doc, "Part A", 0);
			PDOutlineItem b = item(doc, "Part B", 2);
			outline.addLast(a);
			outline.addLast(b);
			// Added under b rather than under the outline itself, so B.1 is a child and is
			// expected at depth 2.
			b.addLast(item(doc, "B.1", 3));
			// Writes to whichever file the caller passes: the shared pdfFile in setUp or a book
			// folder's book.dat for the viewer tests.
			doc.save(file);
		}
	}

	/**
	 * The page at pageIndex must already be in the document, since doc.getPage looks it up by
	 * index; the destination fits that whole page into view.
	 */
	private static PDOutlineItem item(PDDocument doc, String title, int pageIndex) {
		PDPageFitDestination dest = new PDPageFitDestination();
		dest.setPage(doc.getPage(pageIndex));
		PDOutlineItem item = new PDOutlineItem();
		item.setTitle(title);
		item.setDestination(dest);
		return item;
	}

	@Before
	public void setUp() throws Exception {
		// The same context serves the engine views and the ViewerSettings2 calls in later tests.
		context = com.fenvovik.ebook.common.b2c.AppStart.device();
		// Under Robolectric Firebase's background threads fail some seconds after an activity starts; the app's
		// CrashHandler hands that to Crashlytics, which ends the test JVM. Such an error is printed instead.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			// The error is only printed here, so the test goes on and is judged by its own
			// asserts.
			System.out.println("uncaught in " + thread.getName());
			e.printStackTrace(System.out);
		});
		// tmp.newFile throws if the name already exists, which cannot happen in a folder that is
		// fresh for each test.
		pdfFile = tmp.newFile("book.dat");
		makePdf(pdfFile);
	}

	/**
	 * Lays the view out before opening so the engine has a size to render and map touches against;
	 * the start page is 1-based.
	 */
	private PDFView open(int page) throws Exception {
		PDFView view = new PDFView(context);
		view.layout(0, 0, 420, 600);
		try (FileInputStream in = new FileInputStream(pdfFile)) {
			// The input stream is closed as soon as openPDF returns.
			view.openPDF(in, page);
		}
		return view;
	}

	@Test
	public void pdfOpensAtItsPageWithPageImageAndOutline() throws Exception {
		// Opening at page 1 of the five-page file, which is the first valid page.
		PDFView view = open(1);
		assertEquals(1, view.getPage());
		assertEquals(PAGES, view.getPageCount());

		// Renders page 1 as a bitmap 210 wide.
		Bitmap bitmap = view.thumbnail(1, 210, true, false);
		// Samples every second row and column, a quarter of the pixels; a pixel counts as dark
		// when its red channel is below 128, so a blank white render gives 0 and more than 10
		// means text was drawn.
		int dark = 0;
		for (int y = 0; y < bitmap.getHeight(); y += 2) {
			for (int x = 0; x < bitmap.getWidth(); x += 2) {
				if (Color.red(bitmap.getPixel(x, y)) < 128) {
					dark++;
				}
			}
		}
		assertTrue("the page image shows the text", dark > 10);

		// The parse result is collected through the listener; got.get(0) further down only works
		// if the listener has run by the time parse returns.
		final List<OutlineParseResult> got = new ArrayList<>();
		new OutlineManager(new OutlineListener() {
			@Override
			public void onOutlineParsed(boolean succeeded, OutlineParseResult result) {
				got.add(result);
			}
		}).parse(view.getOutline(), view.getPageCount());
		OutlineParseResult outline = got.get(0);
		List<String> titles = new ArrayList<>();
		// Each entry becomes title@page/depth, with the 1-based page and top-level entries at
		// depth 1.
		for (OutlineEntry e : outline.getOutlineEntries()) {
			titles.add(e.getTitle() + "@" + e.getPageNumber() + "/" + e.getDepth());
		}
		assertEquals("[Part A@1/1, Part B@3/1, B.1@4/2]", titles.toString());
		// each page lies in the last entry that starts on or before it
		assertEquals("Part A", outline.getPageEntries().get(1).getTitle());
		// For page 4, Part A (1), Part B (3) and B.1 (4) all start on or before it; B.1 comes
		// last, so the page belongs to the child rather than its parent.
		assertEquals("B.1", outline.getPageEntries().get(4).getTitle());
	}

	@Test
	public void readAloudTakesThePageParagraphByParagraph() throws Exception {
		PDFView view = open(2);
		// Paragraphs of page 2, the unit the read-aloud feature speaks one at a time.
		List<TextParagraph> paragraphs = view.getTextParagraphList(2);
		List<String> texts = new ArrayList<>();
		for (TextParagraph p : paragraphs) {
			texts.add(p.getText());
		}
		// the heading stands apart; the two body lines follow closely and are read as one
		assertEquals("[Chapter 2, An apple a day. The end of page 2.]", texts.toString());
		// getBounds takes a scale; the same paragraph measured at 2f comes out taller than at 1f,
		// so bounds follow the zoom passed in.
		assertTrue(paragraphs.get(1).getBounds(2f).height() > paragraphs.get(1).getBounds(1f).height());
	}

	@Test
	public void pageNavigationStaysInsideTheDocument() throws Exception {
		// 99 is past the five pages; the engine falls back to page 1 instead of failing.
		PDFView view = open(99);
		assertEquals("a start page outside the document opens page 1", 1, view.getPage());
		final List<Integer> tried = new ArrayList<>();
		// Records the page of every attempted page change; the two column-fit callbacks are left
		// empty because only attempts matter here.
		view.setPDFViewListenerEx(new PDFViewListenerEx() {
			@Override
			public void onPageChangeTried(PDFViewEvent event) {
				tried.add(event.page);
			}

			@Override
			public void onColumnFitActivated(PDFViewEvent event) {
			}

			@Override
			public void onColumnFitDeactivated(PDFViewEvent event) {
			}
		});
		// Going back from page 1 leaves the view on page 1.
		view.prevPage();
		assertEquals(1, view.getPage());
		view.nextPage();
		// Jumps straight to page 5 so the following nextPage tries to go past the end.
		view.page(PAGES);
		view.nextPage();
		assertEquals("no page after the last", PAGES, view.getPage());
		assertEquals("the page past the end is still reported as tried", Integer.valueOf(PAGES + 1), tried.get(tried.size() - 1));
		view.prevPage();
		assertEquals(PAGES - 1, view.getPage());

		// With a cover the pages pair as 1, (2,3), (4,5); from page 2 the next pair starts at 4,
		// and going back from the pair (2,3) lands on the cover alone.
		view.setDoublePageCoverExists(true);
		view.setDoublePageViewing(true);
		view.page(2);
		view.nextPage();
		assertEquals("double pages turn two at a time from the left page", 4, view.getPage());
		view.page(2);
		view.prevPage();
		assertEquals("from the pair (2,3) back to the cover", 1, view.getPage());
	}

	@Test
	public void aSelectionEndsWithItsDocument() throws Exception {
		PDFView view = open(2);
		// Selects characters 0 to 5 of page 2, only so that a selection exists before closing.
		view.selectText(2, 0, 5);
		// The same view object is closed and then reopened on the same file.
		view.closePDF();
		try (FileInputStream in = new FileInputStream(pdfFile)) {
			view.openPDF(in, 2);
		}
		assertEquals("no text is selected in the document opened again", "", view.getSelectedText());
	}

	@Test
	public void searchListsHitsInPageAndTextOrder() throws Exception {
		final PDFView view = open(1);
		// Synchronized lists and a one-element array because the listener may be called from the
		// search worker while this thread polls; the array also lets the anonymous class set the
		// flag.
		final List<Integer> pages = Collections.synchronizedList(new ArrayList<Integer>());
		final List<ContentsItem2> items = Collections.synchronizedList(new ArrayList<ContentsItem2>());
		final boolean[] finished = {false};
		view.getTextSearchService().addListener(new TextSearchListener() {
			@Override
			public void onTextSearchStarted(TextSearchEvent event) {
			}

			@Override
			public void onTextSearchedInPage(TextSearchEvent event) {
				pages.add(event.page);
				// For each page with hits, PageSearchTask builds list items from that page's
				// styled text; it is given APPLE in capitals while the page only holds the
				// lowercase word, and three items are still expected, so its match ignores case.
				new PageSearchTask(new SearchResultListener() {
					@Override
					public void onSearchResult(List<ContentsItem2> results) {
						items.addAll(results);
					}
				}).search("APPLE", event.page, view.getPageStyledText(event.page));
			}

			@Override
			public void onTextSearchProcess(int page, int maximum) {
			}

			@Override
			public void onTextSearchFinished(TextSearchEvent event) {
				finished[0] = true;
			}

			@Override
			public void onTextSearchDisposed(TextSearchEvent event) {
			}
		});
		// Starts from position 0; the search runs until isSearchingNow turns false.
		view.getTextSearchService().startSearch("apple", false, false, 0);
		long end = SystemClock.uptimeMillis() + 20000;
		// Polls every 20 ms until the service reports the search has stopped.
		while (view.getTextSearchService().isSearchingNow()) {
			Thread.sleep(20);
			if (SystemClock.uptimeMillis() > end) {
				fail("search did not end");
			}
		}
		assertTrue(finished[0]);
		// Only pages with hits are reported, in page order.
		assertEquals("[2, 4]", pages.toString());
		assertEquals(3, items.size());
		// An item's key is the page number as a string.
		assertEquals("2", items.get(0).getKey());
		assertTrue(items.get(1).getText().toString().contains("pie"));
		assertTrue(items.get(2).getText().toString().contains("juice"));
		// One rectangle per hit: page 4 holds the word twice.
		assertEquals(2, view.getTextSearchService().getHitBounds(4).size());

		// A word no page contains, searched on the same service after the first search has
		// finished.
		view.getTextSearchService().startSearch("banana", false, false, 0);
		while (view.getTextSearchService().isSearchingNow()) {
			Thread.sleep(20);
		}
		// The count reflects the latest search only, so the earlier hits on two pages are gone.
		assertEquals("no hit: no page", 0, view.getTextSearchService().getSearchedPageCount());
	}

	/**
	 * Sends a single event straight to the view's onTouchEvent at view coordinates, with down time
	 * and event time both set to now and no meta keys, then returns the event to the pool.
	 */
	private static void touch(PDFView view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		view.onTouchEvent(e);
		e.recycle();
	}

	@Test
	public void annotationsAreSavedAndShownAgain() throws Exception {
		PDFView view = open(2);
		// the second line of page 2 ("An apple a day.")
		String text = view.getPageStyledText(2);
		// The styled text contains newlines that the selection offsets do not count, so the
		// newlines before the line are removed and the remaining length is the offset; for
		// example, a prefix of Chapter 2 followed by a newline gives index 10 in the text but
		// offset 9.
		int start = text.indexOf("An apple");
		int lineStart = text.substring(0, start).replace("\n", "").length();
		view.selectText(2, lineStart, lineStart + "An apple a day.".length());
		assertEquals("An apple a day.", view.getSelectedText());
		view.setHighlightAnnotationDrawingColor(Color.parseColor("#95E4BE"));
		// Turns the current selection into a highlight in the colour set just above, and clears
		// the selection.
		view.addAnnotationHighlightForSelectedText();
		assertEquals("", view.getSelectedText());

		view.setFreehandAnnotationDrawingColor(Color.BLUE);
		view.setFreehandAnnotationDrawingStrokeWidth(3f);
		// Puts the view into freehand mode, so the touches that follow draw ink instead of
		// scrolling or selecting.
		view.addAnnotationFreehandStart(true);
		// Down, move, up gives one stroke of three points, the counts checked after reopening.
		touch(view, MotionEvent.ACTION_DOWN, 100, 300);
		touch(view, MotionEvent.ACTION_MOVE, 150, 320);
		touch(view, MotionEvent.ACTION_UP, 200, 340);
		assertTrue(view.addAnnotationFreehandCanUndo());
		// Confirming ends freehand mode and keeps the stroke as an ink annotation, so page 2 then
		// holds the highlight first and the ink second, the order the indexes below rely on.
		view.addAnnotationFreehandEndConfirm();
		assertFalse(view.isNowCreatingAnnotationFreehand());

		List<Annotation> before = view.getAnnotationService().getAnnotations(2);
		assertEquals(2, before.size());
		String highlightId = before.get(0).getId();
		assertEquals("Highlight", view.getAnnotationSubject(2, highlightId));

		// The XFDF text is written out byte for byte under the same file name the viewer saves
		// writing under in the pen test.
		StringWriter xfdf = new StringWriter();
		view.exportXFDF(xfdf);
		File saved = tmp.newFile("annotationwriting.xfdf.gz");
		try (FileOutputStream out = new FileOutputStream(saved)) {
			out.write(xfdf.toString().getBytes("UTF-8"));
		}
		view.closePDF();

		// A new view; page 2 has no annotations before the import, so anything found afterwards
		// came only from the file.
		PDFView reopened = open(1);
		assertTrue(reopened.getAnnotationService().getAnnotations(2).isEmpty());
		try (FileInputStream in = new FileInputStream(saved)) {
			reopened.importXFDF(in);
		}
		List<Annotation> after = reopened.getAnnotationService().getAnnotations(2);
		assertEquals(2, after.size());
		// Annotation ids survive the export and import, so deleteAnnotation below can still use
		// the old id.
		assertEquals(highlightId, after.get(0).getId());
		assertEquals("Highlight", reopened.getAnnotationSubject(2, highlightId));
		assertEquals(Color.parseColor("#95E4BE"), reopened.getAnnotationColor(2, highlightId));
		// Areas are compared at scale 1 with a 0.05 tolerance for rounding in the exported
		// coordinates.
		RectF a = before.get(0).area(1f);
		RectF b = after.get(0).area(1f);
		assertEquals(a.left, b.left, 0.05f);
		assertEquals(a.bottom, b.bottom, 0.05f);
		InkAnnotation ink = (InkAnnotation) after.get(1);
		assertEquals(1, ink.getStrokes().size());
		// The three touch events became one stroke of three points.
		assertEquals(3, ink.getStrokes().get(0).size());
		PointF p0 = ((InkAnnotation) before.get(1)).getStrokes().get(0).get(0);
		assertEquals(p0.y, ink.getStrokes().get(0).get(0).y, 0.05f);
		assertEquals(Color.BLUE, reopened.getAnnotationColor(2, ink.getId()));

		// Deleting the highlight by id leaves only the ink.
		reopened.deleteAnnotation(2, highlightId);
		assertEquals(1, reopened.getAnnotationService().getAnnotations(2).size());
	}

	/**
	 * Points an AnnotationManager at the folder with the file names BookHelper defines, then
	 * initializes it; calling it twice on the same folder, as the bookmark test does, is expected
	 * to see what save wrote the first time.
	 */
	private static AnnotationManager bookmarkStore(File dir) {
		AnnotationManager store = new AnnotationManager();
		store.setContentsPath(dir.getAbsolutePath());
		store.setBookmarkFileName(BookHelper.BOOKMARK_FILE);
		store.setBookmarkHistoryFileName(BookHelper.BOOKMARK_HISTORY_FILE);
		store.setReadPositionFileName(BookHelper.READ_POSITION_FILE);
		store.initialize();
		return store;
	}

	@Test
	public void bookmarksAreAddedKeptAndDeleted() throws Exception {
		PDFView view = open(4);
		final List<String> headlines = new ArrayList<>();
		// BookmarkAdder takes a bookmark's headline from the page text; the listener collects it.
		new BookmarkAdder(new HeadlineListener() {
			@Override
			public void onHeadlineParsed(HeadlineParseResult result) {
				headlines.add(result.getHeadline());
			}
		}).parse(view.getPageStyledText(4));
		assertEquals("the first line of the page names the bookmark", "Chapter 4", headlines.get(0));

		File dir = tmp.newFolder("book");
		AnnotationManager store = bookmarkStore(dir);
		// toggleBookmark returns true when it adds; the long value is the key that removeBookmark
		// takes later.
		assertTrue(store.toggleBookmark(new AnnotationBookmark("4", "B.1", headlines.get(0), 1000L)));
		assertTrue(store.toggleBookmark(new AnnotationBookmark("2", "Part A", "Chapter 2", 2000L)));
		// The third call is on page 2 again, so it removes the bookmark there and returns false,
		// leaving only the page 4 bookmark.
		assertFalse("a second bookmark on a page removes the first", store.toggleBookmark(new AnnotationBookmark("2", "Part A", "again", 3000L)));
		assertTrue(store.hasBookmarkAtPage("4"));
		assertFalse(store.hasBookmarkAtPage("2"));
		// Records page 4 as the last page read; save then writes both the bookmarks and that page.
		store.setPageNumber("4");
		store.save();

		AnnotationManager reopened = bookmarkStore(dir);
		assertEquals(1, reopened.getBookmarkCount());
		assertEquals("Chapter 4", reopened.getBookmarks().get(0).mText);
		assertEquals("the last page is kept", "4", reopened.getPageNumber());
		// Removing by the key 1000L given to the page 4 bookmark empties the list.
		reopened.removeBookmark(1000L);
		assertEquals(0, reopened.getBookmarkCount());
	}

	@Test
	public void damagedPdfIsRefusedWithTheEngineError() {
		// No layout is needed, since opening fails before any page is drawn.
		PDFView view = new PDFView(context);
		try {
			// The bytes begin like a PDF header but hold nothing after it, so the engine must
			// reject the file with a PDFException.
			view.openPDF(new ByteArrayInputStream("%PDF-1.4 broken".getBytes()), 1);
			fail("a damaged PDF opened");
		} catch (PDFException expected) {
			assertNotNull(expected.getMessage());
		}
		// A failed open leaves the view in the not-opened state.
		assertFalse(view.isOpened());
	}

	/** Opens a PDF book from a shelf screen through ViewerBridge.openBook and starts the viewer with the intent it sends. */
	private ViewerPdfMainActivity openThroughBridge(String barcode) throws Exception {
		// the book folder as the library keeps it (book.dat)
		File bookDir = tmp.newFolder(barcode);
		// The folder is named by the barcode; the pen test later finds the viewer's saved writing
		// in this same folder.
		makePdf(new File(bookDir, "book.dat"));
		return openThroughBridge(bookDir);
	}

	private ViewerPdfMainActivity openThroughBridge(File bookDir) throws Exception {
		// the reader's own file: no sync, no DRM
		String barcode = bookDir.getName();
		// The folder path goes into the BookInfo so the viewer finds book.dat there.
		BookInfo book = new BookInfo(barcode, "PDF book", "Writer", bookDir.getAbsolutePath());
		book.subBarcode = "";
		book.stp = "001";
		book.fileType = "7";
		book.drmType = 0;
		book.service_type = 3;
		// A bare Activity is the caller openBook starts the viewer from; its shadow records the
		// intent.
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		ViewerBridge.getInstance().openBook(shelf, book);
		// Runs whatever openBook posted to the main looper before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ViewerPdfMainActivity.class.getName(), started.getComponent().getClassName());
		// Building the viewer from the captured intent gives it the same extras openBook put in;
		// setup runs it through create, start and resume, and idle then runs what it posted.
		ViewerPdfMainActivity activity = Robolectric.buildActivity(ViewerPdfMainActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void pdfBookOpensInTheViewerAtItsFirstPageAndTurnsPages() throws Exception {
		// Each test uses its own barcode, so tmp.newFolder never meets an existing folder.
		ViewerPdfMainActivity activity = openThroughBridge("9791100000017");

		BCPdfView view = activity.getPdfView();
		assertTrue(view.isOpened());
		assertEquals(PAGES, view.getPageCount());
		assertEquals(1, view.getCurrentPage());
		// Captured from the viewer's current page and checked with the same dark-pixel count as
		// the engine test.
		Bitmap page = view.captureThumbnail();
		int dark = 0;
		for (int y = 0; y < page.getHeight(); y += 2) {
			for (int x = 0; x < page.getWidth(); x += 2) {
				if (Color.red(page.getPixel(x, y)) < 128) {
					dark++;
				}
			}
		}
		assertTrue("the first page is drawn from the file", dark > 10);

		// The page change is followed by an idle so posted work runs before the current page is
		// read.
		view.goToNextPage();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, view.getCurrentPage());
	}

	/** Runs the main looper while the viewer works on its worker threads (search, saving, loading), until the condition holds. */
	private static void idleUntil(BooleanSupplier shown) throws Exception {
		// Up to 500 rounds of 20 ms, about ten seconds, each running the main looper so results
		// posted from workers are delivered; the condition is checked before every round and once
		// more in the assert.
		for (int i = 0; i < 500 && !shown.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("not done in time", shown.getAsBoolean());
	}

	@Test
	public void searchOnTheViewerScreenListsHitsAndGoesToTheTappedPage() throws Exception {
		ViewerPdfMainActivity activity = openThroughBridge("9791100000024");
		// Opens the search popup whose edit field, list and empty view are looked up next.
		activity.findViewById(R.id.menu_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		EditText edit = (EditText) activity.findViewById(R.id.viewer_searchlist_search_edit);
		ListView list = (ListView) activity.findViewById(R.id.viewer_searchlist_popup_list);
		TextView empty = (TextView) activity.findViewById(R.id.empty);

		edit.setText("banana");
		activity.findViewById(R.id.viewer_searchlist_search_btn).performClick();
		// A search with no hits is finished once the empty view shows the no-data string.
		idleUntil(() -> activity.getString(R.string.viewer_alert_txt_noSearchData).equals(empty.getText().toString()));
		assertEquals(0, list.getAdapter().getCount());

		edit.setText("apple");
		activity.findViewById(R.id.viewer_searchlist_search_btn).performClick();
		TextView count = (TextView) activity.findViewById(R.id.viewer_search_result_count_text);
		// The result count text is filled only when the search is done, so it marks when the list
		// can be read.
		idleUntil(() -> count.getText().length() > 0);
		assertEquals(3, list.getAdapter().getCount());
		// Items follow page order: item 0 is from page 2, items 1 and 2 from page 4.
		assertEquals("2", ((ContentsItem2) list.getAdapter().getItem(0)).getKey());
		assertEquals("4", ((ContentsItem2) list.getAdapter().getItem(2)).getKey());
		assertTrue(count.getText().toString().contains("3"));

		// Position 2 is the third hit, on page 4.
		list.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, activity.getPdfView().getCurrentPage());
		// Once the popup is dismissed its list is no longer in the activity's views, so the lookup
		// returns null.
		assertEquals("the popup closes", null, activity.findViewById(R.id.viewer_searchlist_popup_list));
	}

	/** Read aloud: the hearing button binds the AudioService, whose Android TTS engine speaks the page's text paragraph by paragraph. */
	@Test
	public void readAloudSpeaksThePageTextThroughTheAudioService() throws Exception {
		// Android's own engine, as picked on the TTS settings screen
		ViewerSettings2.getInstance().setTtsChange(context, "2");
		ViewerPdfMainActivity activity = openThroughBridge("9791100000031");
		// The same intent is used to create the service and to produce the binder handed to
		// bindService.
		Intent bind = new Intent(context, AudioService.class).putExtra("audioType", AudioService.AudioType.TTS_TYPE);
		// Created directly so the test holds the very instance whose binder the viewer will
		// receive.
		AudioService service = Robolectric.buildService(AudioService.class, bind).create().get();
		// Robolectric's MediaController does not read back what the session sets; the notification reads the title from it.
		Field session = AudioService.class.getDeclaredField("mediaSession");
		session.setAccessible(true);
		shadowOf((MediaController) ((MediaSessionCompat) session.get(service)).getController().getMediaController())
				.setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "PDF book").build());
		// Makes any bindService for AudioService connect to the binder of the service created
		// above.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context, AudioService.class), service.onBind(bind));

		// The hearing button binds the service and starts reading the current page.
		activity.findViewById(R.id.navi_icon_hear).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Init success is delivered by hand through the listener the shadow stored.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(Looper.getMainLooper()).idle();
		// text without Korean letters is not spoken by it but handed to the English engine (TextToSpeechManager)
		assertTrue(shadowOf(tts).getSpokenTextList().isEmpty());
		// After the first engine passes the text on, a second TextToSpeech exists and is now the
		// last instance made.
		TextToSpeech english = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(english).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(Looper.getMainLooper()).idle();

		List<String> spoken = shadowOf(english).getSpokenTextList();
		// Page 1 is spoken as its heading alone, then its two body lines joined with a space, the
		// same split the engine's paragraph list gives.
		assertEquals("[Chapter 1, Plain text on this page. The end of page 1.]", spoken.subList(0, 2).toString());
		// each finished paragraph takes the next one, on over the page turns to the last page
		assertTrue(spoken.contains("apple pie and apple juice The end of page 4."));
		// Reading went on page by page until page 5, the last.
		assertEquals(PAGES, activity.getPdfView().getCurrentPage());
	}

	/** The engine's page view inside the viewer screen. */
	private static PDFView engineView(View view) {
		// Depth-first search through the view tree; returns the first PDFView found, or null when
		// there is none.
		if (view instanceof PDFView) {
			return (PDFView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				PDFView found = engineView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * One stroke of three points: down at the start, a move at the midpoint, up at the end; for
	 * (60,100) to (120,130) the midpoint is (90,115).
	 */
	private static void stroke(PDFView view, float x0, float y0, float x1, float y1) {
		touch(view, MotionEvent.ACTION_DOWN, x0, y0);
		touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		touch(view, MotionEvent.ACTION_UP, x1, y1);
	}

	/** Pen options: the write panel's tools set the view model's pen; after a finished line the eraser tool wipes ink off the page. */
	@Test
	public void writePanelToolsChangeWhatTheNextTouchDoes() throws Exception {
		ViewerPdfMainActivity activity = openThroughBridge("9791100000048");
		// The engine view sits inside the viewer's layout, so it is found by walking the window's
		// decor view.
		PDFView page = engineView(activity.getWindow().getDecorView());
		WritePanelLayout panel = (WritePanelLayout) activity.findViewById(R.id.write_panel_layout);
		// The pen settings the panel's buttons change live in this view model.
		WriteViewModel pens = panel.getWriteViewModel();

		// Choosing the marker switches the pen type and gives it the marker's yellow.
		panel.getBinding().btnMarker.performClick();
		assertEquals(PenType.marker, pens.getPenInfo().getValue().getPenType());
		assertEquals(WriteColor.marker_yellow, pens.getPenInfo().getValue().getColor());
		// Back to the pen before drawing, so the first line is ordinary ink.
		panel.getBinding().btnPen.performClick();
		activity.getPdfView().startFreehandAnnotation();
		stroke(page, 60, 100, 120, 130);
		// The stroke ends with its up event and is then kept as one ink annotation on page 1.
		assertEquals("a finished line is kept as ink", 1, page.getAnnotationService().getAnnotations(1).size());

		panel.getBinding().btnErase.performClick();
		assertEquals(PenType.eraser, pens.getPenInfo().getValue().getPenType());
		// the line drawn now is the last one of the pen; after it the eraser takes over
		stroke(page, 60, 250, 120, 260);
		// The second line is still kept as ink, giving two annotations on page 1.
		assertEquals(2, page.getAnnotationService().getAnnotations(1).size());
		// A tap at (90,115), the midpoint of the first stroke as stroke() drew it, so it lands on
		// that line.
		touch(page, MotionEvent.ACTION_DOWN, 90, 115);
		touch(page, MotionEvent.ACTION_UP, 90, 115);
		assertEquals("the eraser removed the first line", 1, page.getAnnotationService().getAnnotations(1).size());
		assertFalse(page.isNowCreatingAnnotationFreehand());
	}

	/**
	 * Pen: the pen button shows the write panel, the chosen pen tapped again opens its options; the colour and width
	 * picked there draw the next line, which comes back with them when the book opens again.
	 */
	@Test
	public void penDrawsInTheChosenColourAndWidthKeptOnReopening() throws Exception {
		// the writing guide was seen on an earlier visit
		app.prefs.AppPreferences.Companion.getInstance().setViewerCoachMarkInfo3Seen();
		ViewerPdfMainActivity activity = openThroughBridge("9791100000116");
		PDFView page = engineView(activity.getWindow().getDecorView());
		WritePanelLayout panel = (WritePanelLayout) activity.findViewById(R.id.write_panel_layout);
		// The write icon shows the panel.
		activity.findViewById(R.id.navi_icon_write).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, panel.getVisibility());

		panel.getBinding().btnPen.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Finds the options popup among the activity's fragments; get() throws if no popup was
		// shown.
		View options = activity.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof WriteOptionPopup).findFirst().get().requireView();
		// The fourth colour; the reopened ink is expected in pen_blue.
		options.findViewById(R.id.color_radio4).performClick();
		((com.google.android.material.slider.Slider) options.findViewById(R.id.slider_line_thickness)).setValue(8f);
		options.findViewById(R.id.btn_done).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Done detaches the options view from the window.
		assertFalse("the options close", options.isAttachedToWindow());

		stroke(page, 60, 100, 120, 130);
		// Done on the panel ends writing; the file is written off the main thread, so the wait is
		// on its length inside the book's folder.
		panel.getBinding().btnDone.performClick();
		File saved = new File(tmp.getRoot(), "9791100000116/annotationwriting.xfdf.gz");
		idleUntil(() -> saved.length() > 0);
		activity.finish();
		shadowOf(Looper.getMainLooper()).idle();

		// A copy of the first intent opens the same book again in a new screen.
		ViewerPdfMainActivity again = Robolectric.buildActivity(ViewerPdfMainActivity.class, new Intent(activity.getIntent())).setup().get();
		PDFView reopened = engineView(again.getWindow().getDecorView());
		// The saved writing is loaded in the background, so the wait is for one annotation on page
		// 1.
		idleUntil(() -> reopened.getAnnotationService().getAnnotations(1).size() == 1);
		InkAnnotation ink = (InkAnnotation) reopened.getAnnotationService().getAnnotations(1).get(0);
		// Compared as hex strings so a mismatch shows both colours readably.
		assertEquals(Integer.toHexString(WriteColor.pen_blue.getPenColorInfo().getColor()), Integer.toHexString(ink.getArgb()));
		// The width set on the slider comes back as the ink's border width.
		assertEquals(8f, ink.getBorderWidth(), 0.01f);
	}

	/**
	 * Marker options: a colour picked there is shown at its own opacity; the options stay open, once and with the
	 * marker's settings, when the viewer screen is rebuilt (a restore, or a change the viewer does not take itself),
	 * and Done still closes them.
	 */
	@Test
	public void markerOptionsShowTheirColourAndOutliveARebuiltScreen() throws Exception {
		app.prefs.AppPreferences.Companion.getInstance().setViewerCoachMarkInfo3Seen();
		// The screen used below is a second one, built from a copy of this first one's intent.
		ViewerPdfMainActivity first = openThroughBridge("9791100000154");
		first.finish();
		shadowOf(Looper.getMainLooper()).idle();
		org.robolectric.android.controller.ActivityController<ViewerPdfMainActivity> screen =
				Robolectric.buildActivity(ViewerPdfMainActivity.class, new Intent(first.getIntent())).setup();
		shadowOf(Looper.getMainLooper()).idle();
		screen.get().findViewById(R.id.navi_icon_write).performClick();
		WritePanelLayout panel = (WritePanelLayout) screen.get().findViewById(R.id.write_panel_layout);
		// The first tap chooses the marker; the second tap on the chosen tool opens its options.
		panel.getBinding().btnMarker.performClick();
		panel.getBinding().btnMarker.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View options = optionPopups(screen.get()).get(0).requireView();
		// The first colour is marker_red; the opacity slider's thumb takes that colour.
		options.findViewById(R.id.color_radio1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		com.google.android.material.slider.Slider opacity = options.findViewById(R.id.slider_opacity);
		assertEquals(Integer.toHexString(WriteColor.marker_red.getPenColorInfo().getColor()),
				Integer.toHexString(opacity.getThumbTintList().getDefaultColor()));

		// Destroys and rebuilds the activity; the fragment manager restores the open options
		// popup.
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		List<WriteOptionPopup> shown = optionPopups(screen.get());
		// Exactly one popup after the rebuild, not one restored and another shown anew.
		assertEquals(1, shown.size());
		// The rebuilt popup shows the marker's opacity as 100%.
		assertEquals("100%", ((TextView) shown.get(0).requireView().findViewById(R.id.text_opacity)).getText().toString());
		shown.get(0).requireView().findViewById(R.id.btn_done).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Done still closes the restored popup, leaving no options fragment.
		assertEquals(0, optionPopups(screen.get()).size());
	}

	/**
	 * Collects every WriteOptionPopup among the activity's fragments; the list is empty when none
	 * is shown.
	 */
	private static List<WriteOptionPopup> optionPopups(ViewerPdfMainActivity activity) {
		List<WriteOptionPopup> found = new ArrayList<>();
		activity.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof WriteOptionPopup).forEach(f -> found.add((WriteOptionPopup) f));
		return found;
	}

	/** The outline button lists the table of contents; tapping an entry goes to its page. */
	@Test
	public void outlineEntryTappedInTheViewerGoesToItsPage() throws Exception {
		ViewerPdfMainActivity activity = openThroughBridge("9791100000062");
		// The outline button opens the contents list with all three entries, the child included.
		activity.findViewById(R.id.navi_icon_outline).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView contents = (ListView) activity.findViewById(R.id.contentsList);
		// Part A, Part B and B.1 give three rows.
		assertEquals(3, contents.getAdapter().getCount());

		// Position 2 is the third row, B.1.
		contents.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("B.1 starts on page 4", 4, activity.getPdfView().getCurrentPage());
		assertEquals("the contents close", null, activity.findViewById(R.id.contentsList));
	}

	/** Closing the viewer keeps the page; the book opens there next time. */
	@Test
	public void closingTheViewerKeepsTheLastPage() throws Exception {
		ViewerPdfMainActivity activity = openThroughBridge("9791100000079");
		// Two page turns from page 1 reach page 3.
		activity.getPdfView().goToNextPage();
		activity.getPdfView().goToNextPage();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, activity.getPdfView().getCurrentPage());
		// The library button closes the viewer; the wait is until the activity is finishing.
		activity.findViewById(R.id.menu_library).performClick();
		idleUntil(activity::isFinishing);

		// Reopened from a copy of the same intent, the viewer starts at the page where it was
		// closed.
		ViewerPdfMainActivity again = Robolectric.buildActivity(ViewerPdfMainActivity.class, new Intent(activity.getIntent())).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, again.getPdfView().getCurrentPage());
	}

	/** A damaged book file: the viewer does not crash; it closes again. */
	@Test
	public void damagedPdfBookClosesTheViewerWithoutACrash() throws Exception {
		// The book folder holds a book.dat that begins like a PDF but is not one.
		File bookDir = tmp.newFolder("9791100000086");
		try (FileOutputStream out = new FileOutputStream(new File(bookDir, "book.dat"))) {
			out.write("%PDF-1.4 broken".getBytes("UTF-8"));
		}
		ViewerPdfMainActivity activity = openThroughBridge(bookDir);
		// The engine view stays closed after the failed open.
		assertFalse(activity.getPdfView().isOpened());
		// The viewer then finishes itself instead of staying on an empty screen.
		idleUntil(activity::isFinishing);
	}

	/** Bookmarks: the bookmark button keeps the page under its first line; the bookmark list goes there and deletes it. */
	@Test
	public void bookmarkAddedInTheViewerIsListedAndDeleted() throws Exception {
		ViewerPdfMainActivity activity = openThroughBridge("9791100000093");
		BCPdfView view = activity.getPdfView();
		// Page 2 is bookmarked, then the view moves to page 3 so the later jump back from the list
		// can be seen.
		view.goToNextPage();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.menu_bookmark).performClick();
		view.goToNextPage();
		shadowOf(Looper.getMainLooper()).idle();

		activity.findViewById(R.id.navi_icon_annotations).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.commentList);
		// Only the one bookmark made on page 2.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The bookmark's name is the first line of page 2.
		assertEquals("Chapter 2", ((TextView) row.findViewById(R.id.commentName)).getText().toString());
		// the page info setting's default ("2", page number and percent) shows the page number
		assertEquals("40% (2/5p)", ((TextView) row.findViewById(R.id.commentPage)).getText().toString());
		// Tapping the row goes from page 3 back to the bookmarked page 2.
		list.performItemClick(row, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, view.getCurrentPage());

		activity.findViewById(R.id.navi_icon_annotations).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) activity.findViewById(R.id.commentList);
		// The row's delete button opens a confirm dialog; its confirm button removes the bookmark.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnCommentDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_cancel_btn_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The adapter of the list already on screen now reports no rows, and the view's own count
		// is 0 as well.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, view.getBookmarkCount());
	}

	/** Navigator: the menu key shows the bars; the page bar jumps to the page let go on, and the previous button goes back there. */
	@Test
	public void navigatorPageBarJumpsAndPreviousGoesBack() throws Exception {
		ViewerPdfMainActivity activity = openThroughBridge("9791100000109");
		// The menu key's up event shows the navigation bars.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		SeekBar pages = (SeekBar) activity.findViewById(R.id.viewer_bottom_pageseekbar);
		// The bar is 0-based, so five pages give a maximum of 4.
		assertEquals(PAGES - 1, pages.getMax());

		// Progress 4 is page 5; the jump is made when the listener hears the touch released, so
		// that call is made by hand.
		pages.setProgress(4);
		shadowOf(pages).getOnSeekBarChangeListener().onStopTrackingTouch(pages);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, activity.getPdfView().getCurrentPage());
		// The previous button returns to page 1, where the jump started.
		activity.findViewById(R.id.viewer_bottom_previouspage).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("back to the page before the jump", 1, activity.getPdfView().getCurrentPage());
	}

	/** A keyboard's Ctrl+A turns one page on, with page turning by key on in the settings. */
	@Test
	public void ctrlATurnsOnePage() throws Exception {
		// Turning pages by key is switched on before the viewer opens, which reads the setting.
		ViewerSettings2.getInstance().setVolumekeyEffect(context, "true");
		ViewerPdfMainActivity activity = openThroughBridge("9791100000130");
		// A key down for A with the Ctrl meta state, built as a hardware keyboard would send it.
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, KeyEvent.META_CTRL_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, activity.getPdfView().getCurrentPage());
	}

	/** Brightness: the level dragged on the bar is on the bar when the book opens again, and a swipe goes on from it. */
	@Test
	public void brightnessPickedOnTheBarStaysAndASwipeGoesOnFromIt() throws Exception {
		ViewerSettings2.getInstance().setGestureBright(context, "true");
		ViewerPdfMainActivity activity = openThroughBridge("9791100000147");
		// Unchecking system brightness lets the viewer set its own level from the bar.
		activity.findViewById(R.id.check_brightness_system).performClick();  // off: the viewer's own brightness
		SeekBar bar = (SeekBar) activity.findViewById(R.id.reader_setup_brightness_seekbar);
		// Progress 150 reported as a change by the user, as a drag on the bar would.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 150, true);
		activity.finish();
		shadowOf(Looper.getMainLooper()).idle();

		ViewerPdfMainActivity again = Robolectric.buildActivity(ViewerPdfMainActivity.class, new Intent(activity.getIntent())).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The reopened viewer puts the saved 150 back on the bar.
		assertEquals(150, ((SeekBar) again.findViewById(R.id.reader_setup_brightness_seekbar)).getProgress());
		// an upward swipe: one step of 10 up from the bar's level (progress + 2 is what the window gets)
		for (int[] at : new int[][]{{MotionEvent.ACTION_DOWN, 100, 500}, {MotionEvent.ACTION_MOVE, 200, 400}}) {
			// Both events are sent through the activity's dispatchTouchEvent, moving 100 pixels up
			// and to the right from (100,500) to (200,400).
			MotionEvent e = MotionEvent.obtain(0, 0, at[0], at[1], at[2], 0);
			again.dispatchTouchEvent(e);
			e.recycle();
		}
		// 150 plus one step of 10 is 160 on the bar, and 160 + 2 = 162 gives the window 162 out of
		// 255.
		assertEquals(162 / 255f, again.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	/** Share: a line of a free store book selected (as a long press does); its share entry and the image button open the image share screen with that line. */
	@Test
	public void selectedLineSharedAsImageOpensTheImageShareScreenWithIt() throws Exception {
		app.prefs.AppPreferences.Companion.getInstance().setViewerCoachMarkInfo4Seen();  // the selection guide was seen before
		File bookDir = tmp.newFolder("9791100000123");
		makePdf(new File(bookDir, "book.dat"));
		// Built as openThroughBridge builds it, but with the store and free fields below changed.
		BookInfo book = new BookInfo(bookDir.getName(), "PDF book", "Writer", bookDir.getAbsolutePath());
		book.subBarcode = "";
		book.stp = "001";
		book.fileType = "7";
		book.service_type = 1;  // from the store, so the share entry is offered
		book.freeCategoryCd = "01";  // a free book: no sync before it opens
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		ViewerBridge.getInstance().openBook(shelf, book);
		shadowOf(Looper.getMainLooper()).idle();
		// The viewer is built from the intent openBook started from the shelf.
		ViewerPdfMainActivity activity = Robolectric.buildActivity(ViewerPdfMainActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PDFView page = engineView(activity.getWindow().getDecorView());
		String text = page.getPageStyledText(1);
		// Same newline-free offset as in the annotation test, here for the line starting with
		// Plain on page 1.
		int start = text.substring(0, text.indexOf("Plain")).replace("\n", "").length();
		page.selectText(1, start, start + "Plain text on this page.".length());  // what a long press on the line does
		shadowOf(Looper.getMainLooper()).idle();

		// The selection brings up a popup menu; the latest popup window is that menu.
		android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.viewer_comment_textShare).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The share entry opens share options; the image button starts the image share screen.
		activity.findViewById(R.id.btn_share_img).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(com.fenvovik.ebook.common.b2c.viewer.common.ImageShareActivity.class.getName(), share.getComponent().getClassName());
		com.fenvovik.ebook.common.b2c.viewer.common.ImageShareActivity screen = Robolectric.buildActivity(
				com.fenvovik.ebook.common.b2c.viewer.common.ImageShareActivity.class, share).setup().get();
		// The share screen stays open when given the intent.
		assertFalse(screen.isFinishing());
		// The selected line travels to the share screen in the selectedText extra.
		assertEquals("Plain text on this page.", share.getStringExtra("selectedText"));
	}

	/** PDF workflow in background mode with both handlers: the success section stands apart from the error one. */
	@Test
	public void workflowHeaderKeepsSuccessHandlerAfterErrorHandler() {
		// Background mode gives SYNC=0; the expected header puts the error section before the
		// success one, percent-encodes the space in failed job as %20 and ends with a space.
		com.draledex.commonlib.ezpdf.ezpdfworkflow.WorkflowObj job = new com.draledex.commonlib.ezpdf.ezpdfworkflow.WorkflowObj();
		job.SetBackgroundMode(true);
		job.SetErrorHandler("EQ", "failed job");
		job.SetSuccessHandler("SQ", "done");
		assertEquals("JOB SYNC=0 /ONERROR Q=EQ PARAM=failed%20job /ONSUCCESS Q=SQ PARAM=done ", job.GetJobRequestHeader());
	}

	/** Reading a file that is gone after one that was read: the caller is told, not left with the old bytes. */
	@Test
	public void fileReadOfMissingFileThrows() throws Exception {
		// After a read, getFile holds the bytes read, as many as the file's length.
		com.draledex.commonlib.util.FileEx file = new com.draledex.commonlib.util.FileEx();
		file.read(pdfFile);
		assertEquals(pdfFile.length(), file.getFile().length);
		try {
			// A missing file on the same object must throw FileNotFoundException rather than keep
			// the bytes from the earlier read.
			file.read(new File(tmp.getRoot(), "gone.dat"));
			fail("a missing file was read without an error");
		} catch (java.io.FileNotFoundException expected) {
		}
	}

	/** A web PDF served without a length (chunked) and without byte ranges: the engine's opener reports a failure, not a one-byte file. */
	@Test
	public void webPdfWithoutALengthIsNotTakenForOneByte() throws Exception {
		// Port 0 lets the system pick a free port on the loopback address; the chosen port is read
		// back from getAddress.
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/book.pdf", exchange -> {
			// Serves the whole PDF in every response, ignoring any byte range the opener asks for.
			byte[] body = java.nio.file.Files.readAllBytes(pdfFile.toPath());
			exchange.sendResponseHeaders(200, 0);  // 0: chunked, no Content-Length
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The engine's opener for web PDFs, pointed at the local server.
		udk.android.reader.lib.ByteServingProcessorImpl web = new udk.android.reader.lib.ByteServingProcessorImpl(context);
		try {
			// A return of 0 is the failure this test requires for a response without a length.
			assertEquals(0, web.open("http://127.0.0.1:" + server.getAddress().getPort() + "/book.pdf"));
		} finally {
			// Closing the opener and stopping the server with no delay happen even when the assert
			// fails.
			web.close();
			server.stop(0);
		}
	}
}
