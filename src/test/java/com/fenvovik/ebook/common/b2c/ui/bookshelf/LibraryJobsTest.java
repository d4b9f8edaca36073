package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.CacheHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

import app.db.BookDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of the library: bookshelf lists, shelves, per-book lock; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

	@Before
	public void emptyLibrary() {
		com.fenvovik.ebook.common.b2c.AppStart.device();
		// The database outlives one test, so each starts with no books and no shelves.
		BookDao.getInstance().delete(BookInfo.class, null);
		BookDao.getInstance().delete(BookshelfNewInfo.class, null);
	}

	@org.junit.After
	public void leaveNoBooks() {
		// later test classes find the library as it was
		emptyLibrary();
	}

	/** Gives the book a folder of its own in the app's content folder and stores it. */
	private static java.io.File storeWithFolder(BookInfo book) {
		java.io.File folder = new java.io.File(ApplicationProvider.getApplicationContext().getFilesDir(), "content/" + book.barCode + "_0");
		assertTrue(new java.io.File(folder, "OEBPS").mkdirs());
		book.rootPath = folder.getPath();
		BookDao.getInstance().saveBook(book);
		return folder;
	}

	private static BookInfo book(String barcode, String title, String author, int seq) {
		BookInfo b = new BookInfo();
		b.barCode = barcode;
		b.subBarcode = "0";
		b.fileType = "epub";
		b.title = title;
		b.author = author;
		b.bookSeq = seq;
		b.bookshelfOid = 1;
		b.importDate = new Date(1000L * seq);
		b.accessDate = new Date(1000L * seq);
		BookDao.getInstance().insertBookInfo(b);
		return b;
	}

	private static ArrayList<String> shelfTitles(String sortBy, String filterBy, BookshelfNewInfo shelf) {
		BookDao.getInstance().loadSortedBooks(null, sortBy, filterBy, shelf);
		ArrayList<String> titles = new ArrayList<>();
		for (Object o : CacheHolder.entries) {
			titles.add(((BookInfo) o).title);
		}
		return titles;
	}

	private static BookshelfNewInfo defaultShelf() {
		return BookDao.getInstance().selectBookshelfNewInfoByOid(1).get(0);
	}

	private static void type(Activity activity, String pin) {
		EditText edit = activity.findViewById(R.id.password_input_et);
		edit.setText("");
		for (int i = 0; i < pin.length(); i++) {
			edit.append(pin.substring(i, i + 1));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Book lock: a book locked from the shelf keeps its PIN; a wrong PIN is refused, the right one opens it.
	@Test
	public void bookLockRefusesWrongPin() {
		BookInfo b = book("B1", "잠긴 책", "저자", 1);
		Intent set = new Intent(ApplicationProvider.getApplicationContext(), ActivityBookLock.class)
				.putExtra("mode", 80).putExtra("selected_item", b);
		Activity lockSet = Robolectric.buildActivity(ActivityBookLock.class, set).setup().get();
		type(lockSet, "1234");
		assertTrue(lockSet.isFinishing());
		BookInfo stored = BookDao.getInstance().selectBookInfoById(b.bookID);
		assertEquals("1234", stored.lockpw);

		Intent open = new Intent(ApplicationProvider.getApplicationContext(), ActivityBookLock.class)
				.putExtra("mode", 83).putExtra("selected_item", stored);
		Activity lock = Robolectric.buildActivity(ActivityBookLock.class, open).setup().get();
		type(lock, "9999");
		assertFalse(lock.isFinishing());
		assertEquals(View.VISIBLE, lock.findViewById(R.id.app_lock_input_password_msg_wrong).getVisibility());
		type(lock, "1234");
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
	}

	// A new shelf is offered by the move screen; the chosen shelf then lists the moved book.
	@Test
	public void moveBookToNewShelf() {
		BookInfo b = book("B2", "옮길 책", "저자", 1);
		BookshelfNewInfo shelf = new BookshelfNewInfo("", "여행", "N", "");
		BookDao.getInstance().insertBookshelfNew(shelf);

		Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ActivitySelectBookshelf.class)
				.putExtra("bookshelfOid", b.bookshelfOid);
		Activity select = Robolectric.buildActivity(ActivitySelectBookshelf.class, intent).setup().get();
		ListView list = select.findViewById(R.id.select_bookshelf_list_view);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		select.findViewById(R.id.title_btn_complete).performClick();
		BookshelfNewInfo chosen = (BookshelfNewInfo) shadowOf(select).getResultIntent().getSerializableExtra("selected_bookshelf");
		assertEquals("여행", chosen.bookshelfName);

		BookDao.getInstance().updateBookShelfOid(b, chosen.oid);
		assertEquals(1, shelfTitles("title", "all_book", chosen).size());
		// the default shelf still lists every book
		assertEquals(1, shelfTitles("title", "all_book", defaultShelf()).size());
	}

	// Rule: the shelf sort orders (title both ways, author, newest read first, volume order).
	@Test
	public void shelfSortOrders() {
		book("C1", "나무", "다", 2);
		book("C2", "가지", "나", 3);
		book("C3", "다리", "가", 1);
		BookshelfNewInfo shelf = defaultShelf();
		assertEquals("[가지, 나무, 다리]", shelfTitles("title", "all_book", shelf).toString());
		assertEquals("[다리, 나무, 가지]", shelfTitles("title_inverse", "all_book", shelf).toString());
		assertEquals("[다리, 가지, 나무]", shelfTitles("author", "all_book", shelf).toString());
		assertEquals("[가지, 나무, 다리]", shelfTitles("access_date", "all_book", shelf).toString());
		assertEquals("[다리, 나무, 가지]", shelfTitles("first_episode", "all_book", shelf).toString());
	}

	// Rule: volumes of a series show as one shelf row that counts them; the series list holds them all.
	@Test
	public void seriesVolumesGroupIntoOneRow() {
		for (int i = 1; i <= 3; i++) {
			BookInfo v = new BookInfo();
			v.barCode = "S" + i;
			v.subBarcode = "0";
			v.title = "시리즈 " + i;
			v.sd = "S";
			v.rep_barcode = "R1";
			v.bookSeq = i;
			v.bookshelfOid = 1;
			BookDao.getInstance().insertBookInfo(v);
		}
		book("M1", "단행본", "저자", 9);
		BookDao.getInstance().loadSortedBooks(null, "first_episode", "all_book", defaultShelf());
		assertEquals(2, CacheHolder.entries.size());
		BookInfo head = (BookInfo) CacheHolder.entries.get(0);
		assertEquals("시리즈 1", head.title);
		assertEquals(3, head.seriesCnt);

		BookDao.getInstance().getSeriesBookAllDown("end_episode", "all_book", "R1");
		assertEquals(3, com.fenvovik.ebook.common.b2c.model.SharedList.items.size());
		assertEquals("시리즈 3", ((BookInfo) com.fenvovik.ebook.common.b2c.model.SharedList.items.get(0)).title);
	}

	// Rule: the shelf filter keeps only the books of its kind.
	@Test
	public void shelfFilterKeepsItsKind() {
		BookInfo audio = book("A1", "듣는 책", "저자", 1);
		audio.audioYn = "Y";
		BookDao.getInstance().saveBook(audio);
		book("E1", "읽는 책", "저자", 2);
		assertEquals("[듣는 책]", shelfTitles("title", "audio_book", defaultShelf()).toString());
		assertEquals(2, shelfTitles("title", "all_book", defaultShelf()).size());
	}

	// Library search as the search screen asks it: a title word finds its books, a word no
	// title holds finds none.
	@Test
	public void searchFindsTitleWord() {
		book("F1", "어린 왕자", "생텍쥐페리", 1);
		book("F2", "왕자와 거지", "트웨인", 2);
		book("F3", "노인과 바다", "헤밍웨이", 3);
		BookDao.getInstance().searchAndSortBooks("왕자", "title_inverse");
		assertEquals(2, CacheHolder.entries.size());
		assertEquals("왕자와 거지", ((BookInfo) CacheHolder.entries.get(0)).title);
		BookDao.getInstance().searchAndSortBooks("우주", "title_inverse");
		assertEquals(0, CacheHolder.entries.size());
	}

	// Import: an EPUB picked in the explorer is unpacked into its own book folder and appears among the user's own books;
	// a picked .epub that is no zip is refused and adds no book.
	@Test
	public void importedEpubAppearsOnShelf() throws Exception {
		android.app.Application app = ApplicationProvider.getApplicationContext();
		java.io.File epub = new java.io.File(app.getCacheDir(), "mybook.epub");
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(epub))) {
			zip.putNextEntry(new java.util.zip.ZipEntry("mimetype"));
			zip.write("application/epub+zip".getBytes("UTF-8"));
			zip.putNextEntry(new java.util.zip.ZipEntry("OEBPS/cover.jpg"));
			zip.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
		}
		java.io.File broken = new java.io.File(app.getCacheDir(), "broken.epub");
		java.nio.file.Files.write(broken.toPath(), "ID3 not a zip".getBytes("UTF-8"));

		com.fenvovik.ebook.common.b2c.ui.menu.explorer.ExplorerActivity explorer = Robolectric.buildActivity(
				com.fenvovik.ebook.common.b2c.ui.menu.explorer.ExplorerActivity.class,
				new Intent(app, com.fenvovik.ebook.common.b2c.ui.menu.explorer.ExplorerActivity.class).putExtra("MYBOOK", true)).setup().get();
		explorer.onUrisSelected(new ArrayList<>(java.util.Arrays.asList(android.net.Uri.fromFile(epub), android.net.Uri.fromFile(broken))));
		long end = System.currentTimeMillis() + 10000;
		while (!explorer.isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		assertTrue(explorer.isFinishing());
		ArrayList<BookInfo> mine = BookDao.getInstance().selectMyBookList();
		assertEquals(1, mine.size());
		assertEquals("mybook", mine.get(0).category);
		assertTrue(new java.io.File(mine.get(0).rootPath, "OEBPS/cover.jpg").exists());
	}

	// Explorer turned (recreated) inside a folder: the folder stays shown under its path, its parent row still leads
	// up, and back from the top folder returns to the storage choice.
	@Test
	public void explorerKeepsItsFoldersWhenTurned() {
		android.app.Application app = ApplicationProvider.getApplicationContext();
		java.io.File top = android.os.Environment.getExternalStorageDirectory();
		java.io.File books = new java.io.File(top, "Books");
		books.mkdirs();
		org.robolectric.android.controller.ActivityController<com.fenvovik.ebook.common.b2c.ui.menu.explorer.ExplorerActivity> screen = Robolectric.buildActivity(
				com.fenvovik.ebook.common.b2c.ui.menu.explorer.ExplorerActivity.class,
				new Intent(app, com.fenvovik.ebook.common.b2c.ui.menu.explorer.ExplorerActivity.class).putExtra("MYBOOK", true)).setup();
		screen.get().findViewById(R.id.layoutInternal).performClick();
		com.fenvovik.ebook.common.b2c.ui.menu.explorer.FileItem folder = new com.fenvovik.ebook.common.b2c.ui.menu.explorer.FileItem();
		folder.setDirectory(true);
		folder.setPath(books.getPath());
		screen.get().onFileSelected(folder);
		shadowOf(Looper.getMainLooper()).idle();

		Activity turned = screen.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(books.getPath(), ((android.widget.TextView) turned.findViewById(R.id.txtPath)).getText().toString());
		assertEquals(View.VISIBLE, turned.findViewById(R.id.layout_fragment).getVisibility());
		shadowOf((ListView) turned.findViewById(R.id.listView)).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(top.getPath(), ((android.widget.TextView) turned.findViewById(R.id.txtPath)).getText().toString());
		turned.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, turned.findViewById(R.id.layout_root).getVisibility());
		assertFalse(turned.isFinishing());
	}

	// 전체 다운로드: the shelf's bottom bar, once confirmed, queues the synced books not yet on the device and starts
	// DownloadService as a single download does.
	@Test
	public void allDownloadQueuesTheShelfBooks() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			Activity main = loggedInShelf(stub);
			main.findViewById(R.id.bookshelf_main).findViewById(R.id.btn_bookshelf_main_all_down).performClick();
			org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.all_download_notice_btn_confirm).performClick();
			ArrayList<BookInfo> queue = com.fenvovik.ebook.common.b2c.manager.DownloadManager.getInstance().getDownloadQueue();
			assertEquals(5, queue.size());
			awaitDownloadCheck(stub, queue.get(0).barCode);
		} finally {
			close(stub);
		}
	}

	// Search: a title word typed in the search screen lists the matching shelf books; "move to shelf" from a result's menu
	// opens the shelf choice (ActivitySelectBookshelf) and the book then stands on the chosen shelf.
	@Test
	public void searchResultMovesToChosenShelf() throws Exception {
		apistub.ApiStubServer stub = startStub();
		BookInfo found = book("S1", "우주 여행기", "저자", 1);
		book("S2", "바다 이야기", "저자", 2);
		BookDao.getInstance().insertBookshelfNew(new BookshelfNewInfo("", "여행", "N", ""));

		Activity search = Robolectric.buildActivity(com.fenvovik.ebook.common.b2c.ui.search.ActivitySearch.class).setup().get();
		((EditText) search.findViewById(R.id.search_input_et)).setText("우주");
		search.findViewById(R.id.search_btn).performClick();
		android.view.ViewGroup results = search.findViewById(R.id.search_bookshelf_list_layout);
		assertEquals(1, results.getChildCount());

		results.getChildAt(0).findViewById(R.id.bookshelf_main_list_item_layout).performLongClick();
		tapMenu(search.getString(R.string.move_bookshelf));
		Intent pick = shadowOf(search).getNextStartedActivityForResult().intent;
		Activity select = Robolectric.buildActivity(ActivitySelectBookshelf.class, pick).setup().get();
		shadowOf((ListView) select.findViewById(R.id.select_bookshelf_list_view)).performItemClick(0);
		select.findViewById(R.id.title_btn_complete).performClick();
		Intent chosen = shadowOf(select).getResultIntent();
		shadowOf(search).receiveResult(pick, Activity.RESULT_OK, chosen);

		BookshelfNewInfo shelf = (BookshelfNewInfo) chosen.getSerializableExtra("selected_bookshelf");
		assertEquals("여행", shelf.bookshelfName);
		assertEquals(shelf.oid, BookDao.getInstance().selectBookInfoById(found.bookID).bookshelfOid);
		// the move is sent to the server, and its answer ends in the "moved" notice
		waitUntil(() -> org.robolectric.shadows.ShadowToast.showedToast(String.format(search.getString(R.string.move_complete_selected_books_msg), 1)));
		close(stub);
	}

	// "Detail" in a shelf book's long-press menu shows the book detail (DialogBookDetail) of that book.
	@Test
	public void shelfBookMenuShowsItsDetail() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			book("D1", "상세 보기 책", "김작가", 1);
			Activity main = mainScreenShelf();
			longPressShelfBook(main, "상세 보기 책");
			tapMenu(main.getString(R.string.detail_info));
			idle(300);
			android.app.Dialog detail = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			assertTrue(detail.isShowing());
			assertEquals("상세 보기 책", ((android.widget.TextView) detail.findViewById(R.id.book_detail_title_tv)).getText().toString());
			assertEquals("김작가", ((android.widget.TextView) detail.findViewById(R.id.book_detail_author_tv)).getText().toString());
			// no file on the device yet: the detail offers the download
			assertEquals(main.getString(R.string.download), ((android.widget.TextView) detail.findViewById(R.id.book_detail_download_read_btn)).getText().toString());
		} finally {
			close(stub);
		}
	}

	// "Format change" in the detail of a downloaded book held in two formats switches the shelf to the other format.
	@Test
	public void detailFormatChangeSwitchesToTheOtherFormat() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			java.io.File folder = new java.io.File(ApplicationProvider.getApplicationContext().getFilesDir(), "content/FC1_0");
			for (String entry : new String[]{"OEBPS", "META-INF", "book.dat"}) {
				assertTrue(new java.io.File(folder, entry).mkdirs());
			}
			BookInfo epub = null;
			for (String fileType : new String[]{"9", "7"}) {
				BookInfo b = new BookInfo();
				b.barCode = "FC1";
				b.subBarcode = "0";
				b.fileType = fileType;
				b.showType = "9";
				b.title = fileType.equals("9") ? "두 형식 책" : "두 형식 책 PDF";
				b.userId = com.fenvovik.ebook.common.b2c.util.AppPreferences.getDecryptedDieffect();
				b.fileSize = "1048576";
				b.fileDownStatus = 7;
				b.progress = 101;
				b.rootPath = folder.getPath();
				b.bookshelfOid = 1;
				b.importDate = b.accessDate = new Date(1000L);
				BookDao.getInstance().insertBookInfo(b);
				epub = epub == null ? b : epub;
			}
			Activity main = mainScreenShelf();
			longPressShelfBook(main, "두 형식 책");
			tapMenu(main.getString(R.string.detail_info));
			idle(300);
			org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.book_detail_file_format_change_layout).performClick();
			idle(300);
			assertEquals("7", BookDao.getInstance().selectBookInfoById(epub.bookID).showType);
		} finally {
			close(stub);
		}
	}

	// "Delete" in a shelf book's menu, confirmed in the delete dialog, removes the book's folder and its row.
	@Test
	public void deletedShelfBookLosesFileAndRow() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			BookInfo mine = book("M9", "지울 책", "저자", 1);
			mine.category = "mybook";
			java.io.File folder = storeWithFolder(mine);
			Activity main = mainScreenShelf();
			longPressShelfBook(main, "지울 책");
			tapMenu(main.getString(R.string.delete));
			idle(300);
			org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_cancel_btn_confirm).performClick();
			awaitGone(folder);
			waitUntil(() -> BookDao.getInstance().selectBookInfoById(mine.bookID) == null && !folder.exists());
		} finally {
			close(stub);
		}
	}

	// The shelf menu's "list" choice shows the shelf as a list (and keeps that choice); "cover" brings the grid back.
	@Test
	public void shelfSwitchesBetweenGridAndList() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			book("L1", "목록으로 볼 책", "저자", 1);
			Activity main = mainScreenShelf();
			ViewBookshelfMain shelf = main.findViewById(R.id.bookshelf_main);
			chooseShelfMenu(main, main.getString(R.string.list_view));
			assertEquals("align.view.type.list", com.fenvovik.ebook.common.b2c.util.AppPreferences.getAlignViewType());
			BookshelfMainListView list = (BookshelfMainListView) shelf.getBookshelfPagter().getChildAt(0);
			assertEquals("목록으로 볼 책", list.getBookInfoList().get(0).title);

			chooseShelfMenu(main, main.getString(R.string.cover_view));
			assertTrue(shelf.getBookshelfPagter().getChildAt(0) instanceof BookshelfGridView);
		} finally {
			com.fenvovik.ebook.common.b2c.util.AppPreferences.setAlignViewType("aligh.view.type.thumbnail");
			close(stub);
		}
	}

	// A shelf of exactly one full page (120 books) scrolled to its end asks once for the next page, in the grid and in
	// the list; the page that brings nothing ends the loads (no further read while the shelf stays at its end).
	@Test
	public void shelfEndWithNoMoreBooksLoadsOnce() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			for (int i = 1; i <= 120; i++) {
				book(String.format("P%03d", i), "쪽 넘김 책 " + i, "저자", i);
			}
			Activity main = mainScreenShelf();
			assertOneLoadAtTheEnd(main.findViewById(R.id.bookshelf_main_grid_view), com.fenvovik.ebook.common.b2c.model.BookInfoList.bookList);
			chooseShelfMenu(main, main.getString(R.string.list_view));
			assertOneLoadAtTheEnd(main.findViewById(R.id.bookshelf_main_list_view), CacheHolder.entries);
		} finally {
			com.fenvovik.ebook.common.b2c.util.AppPreferences.setAlignViewType("aligh.view.type.thumbnail");
			com.fenvovik.ebook.common.b2c.model.BookInfoList.bookList.clear();
			close(stub);
		}
	}

	/** Scrolls the shelf view to its last book; the next page (read into pageRows) comes back empty, and no other read follows. */
	private static void assertOneLoadAtTheEnd(android.widget.AbsListView shelf, java.util.Vector<Object> pageRows) throws InterruptedException {
		assertEquals(120, shelf.getAdapter().getCount());
		shelf.setSelection(119);
		idle(1000);
		assertTrue(pageRows.isEmpty());
		// a read of a next page fills this list anew
		pageRows.add(new BookInfo());
		idle(1000);
		assertEquals(1, pageRows.size());
		assertEquals(120, shelf.getAdapter().getCount());
	}

	// The main screen's shelf menu (drawer) adds a shelf, renames it in edit mode and deletes it by a long tap; the
	// books of a deleted shelf go back to the default shelf.
	@Test
	public void drawerCreatesRenamesAndDeletesShelf() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			BookInfo b = book("K1", "여행 책", "저자", 1);
			Activity main = mainScreenShelf();
			com.fenvovik.ebook.common.b2c.ui.menu.BookshelfMenuFragment menu = (com.fenvovik.ebook.common.b2c.ui.menu.BookshelfMenuFragment)
					((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.nav_view);
			menu.getView().findViewById(R.id.menu_bookshelf_add_btn).performClick();
			enterShelfName("여행");
			BookshelfNewInfo created = shelfNamed("여행");
			BookDao.getInstance().updateBookShelfOid(b, created.oid);

			menu.getView().findViewById(R.id.menu_bookshelf_edit_btn).performClick();
			idle(300);
			ListView shelves = menu.getView().findViewById(R.id.menu_bookshelf_list);
			shadowOf(shelves).performItemClick(menu.getBookshelves().indexOf(menuShelf(menu, "여행")));
			enterShelfName("출장");
			assertEquals(null, shelfNamed("여행"));
			assertEquals(created.oid, shelfNamed("출장").oid);

			int at = menu.getBookshelves().indexOf(menuShelf(menu, "출장"));
			shelves.getOnItemLongClickListener().onItemLongClick(shelves, null, at, at);
			assertEquals(null, shelfNamed("출장"));
			assertEquals(1, BookDao.getInstance().selectBookInfoById(b.bookID).bookshelfOid);
		} finally {
			close(stub);
		}
	}

	// Search: an expired book among the search results offers "delete from list": the book's files go, its row is hidden
	// (status 2), the server is asked to hide it, and the search no longer lists it.
	@Test
	public void expiredSearchResultIsDeletedAndHidden() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			BookInfo old = book("X1", "기한 지난 소설", "저자", 1);
			old.stp = "006";
			old.expireDate = "20200101000000";
			java.io.File folder = storeWithFolder(old);

			screen = Robolectric.buildActivity(com.fenvovik.ebook.common.b2c.ui.search.ActivitySearch.class).setup();
			Activity search = screen.get();
			((EditText) search.findViewById(R.id.search_input_et)).setText("기한");
			search.findViewById(R.id.search_btn).performClick();
			android.view.ViewGroup results = search.findViewById(R.id.search_bookshelf_list_layout);
			assertEquals(1, results.getChildCount());
			results.getChildAt(0).findViewById(R.id.bookshelf_main_list_item_layout).performClick();
			android.app.Dialog notice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			assertEquals(search.getString(R.string.expire_noti_msg), ((android.widget.TextView) notice.findViewById(R.id.confirm_cancel_content)).getText().toString());
			notice.findViewById(R.id.confirm_cancel_btn_confirm).performClick();

			waitUntil(() -> stub.requests("v1/library/myroom/hidden").size() > 0);
			assertTrue(stub.requests("v1/library/myroom/hidden").get(0).body.contains("X1"));
			assertEquals("2", BookDao.getInstance().selectBookInfoById(old.bookID).status);
			assertFalse(folder.exists());
			assertEquals(0, results.getChildCount());
		} finally {
			close(stub);
		}
	}

	// Rule: a locked book's menu reads, deletes, unlocks and moves it, and offers neither its detail nor a second lock.
	@Test
	public void lockedShelfBookMenuHasNoDetail() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			BookInfo locked = book("P1", "잠긴 책", "저자", 1);
			locked.lockpw = "1234";
			BookDao.getInstance().saveBook(locked);
			Activity main = mainScreenShelf();
			longPressShelfBook(main, "잠긴 책");
			ListView menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lv_data);
			ArrayList<String> labels = new ArrayList<>();
			for (int i = 0; i < menu.getAdapter().getCount(); i++) {
				labels.add(((android.widget.TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.bookshelf_main_context_text)).getText().toString());
			}
			assertEquals(java.util.Arrays.asList(main.getString(R.string.read), main.getString(R.string.delete), main.getString(R.string.unlock),
					main.getString(R.string.move_bookshelf)), labels);
		} finally {
			close(stub);
		}
	}

	// Rule: deleting a store book's file keeps it listed for a new download; deleting it from the list takes only that book
	// off the shelf (status 2) and asks the server to hide it.
	@Test
	public void fileDeleteKeepsStoreBookListDeleteHidesIt() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			BookInfo bought = book("O1", "산 책", "저자", 2);
			bought.orderNo = "1001";
			bought.orderSeq = "1";
			bought.fileDownStatus = 7;
			bought.progress = 101;
			java.io.File folder = storeWithFolder(bought);
			book("O2", "남을 책", "저자", 1);
			Activity main = mainScreenShelf();

			longPressShelfBook(main, "산 책");
			tapMenu(main.getString(R.string.delete));
			idle(300);
			org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_cancel_btn_confirm).performClick();
			awaitGone(folder);
			waitUntil(() -> !folder.exists() && BookDao.getInstance().selectBookInfoById(bought.bookID).fileDownStatus == 0);
			assertEquals("[남을 책, 산 책]", shelfTitles("title", "all_book", defaultShelf()).toString());

			idle(2100);
			longPressShelfBook(main, "산 책");
			tapMenu(main.getString(R.string.delete));
			idle(300);
			android.app.Dialog choice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			choice.findViewById(R.id.delete_mode_list).performClick();
			choice.findViewById(R.id.confirm_cancel_btn_confirm).performClick();
			waitUntil(() -> stub.requests("v1/library/myroom/hidden").size() > 0);
			assertEquals("2", BookDao.getInstance().selectBookInfoById(bought.bookID).status);
			assertEquals("[남을 책]", shelfTitles("title", "all_book", defaultShelf()).toString());
		} finally {
			close(stub);
		}
	}

	// Rule: a shelf name must be new and free of the forbidden characters; a refused name leaves the dialog open with its error.
	@Test
	public void shelfNameMustBeNewAndPlain() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			BookDao.getInstance().insertBookshelfNew(new BookshelfNewInfo("", "여행", "N", ""));
			Activity main = mainScreenShelf();
			com.fenvovik.ebook.common.b2c.ui.menu.BookshelfMenuFragment menu = (com.fenvovik.ebook.common.b2c.ui.menu.BookshelfMenuFragment)
					((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.nav_view);
			menu.getView().findViewById(R.id.menu_bookshelf_add_btn).performClick();
			enterShelfName("여행");
			android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(main.getString(R.string.bookshelf_name_input_duplicate_error),
					((android.widget.TextView) dialog.findViewById(R.id.bookshelf_name_error_desc)).getText().toString());
			enterShelfName("여행/출장");
			assertTrue(dialog.isShowing());
			assertEquals(null, shelfNamed("여행/출장"));
			assertEquals(2, BookDao.getInstance().loadBookshelves().size());
		} finally {
			close(stub);
		}
	}

	// Free event: the free tab lists the event books the API stub sends; tapping one stores the reader's copy and starts its download,
	// which asks the server's download check for that book.
	@Test
	public void freeEventListsStubBooksAndDownloadsOne() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			Activity main = mainScreenFreeTab();
			java.util.Map<String, View> slots = freeBookSlots(main);
			drainStarted();
			assertTrue(slots.keySet().toString(), slots.keySet().containsAll(java.util.Arrays.asList("무료 단편선", "무료 만화 맛보기", "무료 PDF 안내서")));

			slots.get("무료 단편선").performClick();
			Intent service = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedService();
			assertEquals(com.fenvovik.ebook.common.b2c.service.DownloadService.class.getName(), service.getComponent().getClassName());
			assertEquals(1, service.getIntExtra("ACTION_ID", 0));
			assertEquals("4809990000001", com.fenvovik.ebook.common.b2c.manager.DownloadManager.getInstance().getDownloadQueue().get(0).barCode);
			// the reader's own copy stands next to the event row
			assertEquals(1, BookDao.getInstance().selectBooksByOrder("4809990000001", "4809990000001", "", "").size());

			download = Robolectric.buildService(com.fenvovik.ebook.common.b2c.service.DownloadService.class, service).create().startCommand(0, 1);
			waitUntil(() -> stub.requests("v1/library/download/check").size() > 0);
			assertTrue(stub.requests("v1/library/download/check").get(0).query.contains("barcode=4809990000001"));
			// the check's answer is read under hidden key names (blank in the source), so the app cannot take the file
			// address from it and ends the batch: wait for that before the screen closes
			waitUntil(() -> com.fenvovik.ebook.common.b2c.manager.DownloadManager.getInstance().getDownloadQueue().isEmpty());
		} finally {
			close(stub);
		}
	}

	// A free-list book as the server sends it, files included, goes through Java serialization whole.
	@Test
	public void freeBookWithItsFilesIsSerializable() throws Exception {
		com.fenvovik.ebook.common.b2c.model.FreeBookInfo free = new com.google.gson.Gson().fromJson("{\"barcode\":\"4809990000001\",\"title\":\"무료 단편선\","
				+ "\"fileInfo\":[{\"fileType\":\"9\",\"fileSize\":\"1024\",\"dwldUrl\":\"https://127.0.0.1/free.epub\"}]}",
				com.fenvovik.ebook.common.b2c.model.FreeBookInfo.class);
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
			out.writeObject(free);
		}
		try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
			com.fenvovik.ebook.common.b2c.model.FreeBookInfo read = (com.fenvovik.ebook.common.b2c.model.FreeBookInfo) in.readObject();
			assertEquals("https://127.0.0.1/free.epub", read.getFileInfo().get(0).getDwldUrl());
		}
	}

	// A free book the reader has taken and downloaded is still listed when the free list loads again.
	@Test
	public void downloadedFreeBookStaysListedWhenTheFreeListLoadsAgain() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			Activity main = mainScreenFreeTab();
			drainStarted();
			freeBookSlots(main).get("무료 단편선").performClick();
			Intent service = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedService();
			download = Robolectric.buildService(com.fenvovik.ebook.common.b2c.service.DownloadService.class, service).create().startCommand(0, 1);
			waitUntil(() -> com.fenvovik.ebook.common.b2c.manager.DownloadManager.getInstance().getDownloadQueue().isEmpty());
			idle(1000);
			// the stub's download check can't hand over the file (see above): the reader's copy is marked as a finished download does
			BookInfo own = BookDao.getInstance().selectBooksByOrder("4809990000001", "4809990000001", "", "").get(0);
			BookDao.getInstance().updateDownloadComplete(own.rep_barcode, own.barCode, own.bookID);
			screen.pause().stop().destroy();

			assertTrue(freeBookSlots(mainScreenFreeTab()).containsKey("무료 단편선"));
		} finally {
			close(stub);
		}
	}

	// A free list holding only top-row books (category 5), fewer than a row, shows them instead of the empty page.
	@Test
	public void freeListOfOneTopRowBookIsShown() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			stub.data().free().remove(2);
			stub.data().free().remove(1);
			stub.data().free().get(0).getAsJsonObject().addProperty("freeCategoryCd", "5");
			assertTrue(freeBookSlots(mainScreenFreeTab()).containsKey("무료 단편선"));
		} finally {
			close(stub);
		}
	}

	// Download: a download the server refuses (the rental has expired) ends the batch with the error notice; its error button
	// opens DownloadErrorActivity listing the book with the server's message.
	@Test
	public void refusedDownloadIsListedInDownloadErrors() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			stub.data().free().get(0).getAsJsonObject().addProperty("expyDttm", "202001010000");
			Activity main = mainScreenFreeTab();
			drainStarted();
			freeBookSlots(main).get("무료 단편선").performClick();
			android.app.Application app = ApplicationProvider.getApplicationContext();
			download = Robolectric.buildService(com.fenvovik.ebook.common.b2c.service.DownloadService.class, shadowOf(app).getNextStartedService())
					.create().startCommand(0, 1);
			waitUntil(() -> errorNotice(main) != null);

			errorNotice(main).findViewById(R.id.confirm_cancel_btn_confirm).performClick();
			Intent errors = shadowOf(app).getNextStartedActivity();
			assertEquals(com.fenvovik.ebook.common.b2c.ui.download.DownloadErrorActivity.class.getName(), errors.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(com.fenvovik.ebook.common.b2c.ui.download.DownloadErrorActivity.class, errors).setup().get();
			ListView list = screen.findViewById(R.id.listView);
			assertEquals(1, list.getAdapter().getCount());
			BookInfo failed = (BookInfo) ((ArrayList<?>) errors.getSerializableExtra("ERROR_LIST")).get(0);
			assertEquals("4809990000001", failed.barCode);
			assertEquals("대여 기간이 만료된 도서입니다.", failed.fileDownError);
		} finally {
			close(stub);
		}
	}

	// The expiry check runs before a shelf book opens: an expired rental (14-digit date) shows the expiry notice and
	// starts no viewer; the "never expires" date passes the check.
	@Test
	public void expiredRentalIsNotOpened() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			screen = Robolectric.buildActivity(com.fenvovik.ebook.common.b2c.ui.main.MainActivity.class).setup();
			Activity main = screen.get();
			idle(500);
			ViewBookshelfMain shelf = main.findViewById(R.id.bookshelf_main);
			drainStarted();
			BookInfo rental = book("R1", "대여한 책", "저자", 1);
			rental.stp = "006";
			rental.expireDate = "20200101000000";
			shelf.openBookAfterViewerReady(rental);
			android.app.Dialog notice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			assertTrue(notice != null && notice.isShowing());
			assertEquals(main.getString(R.string.expire_noti_msg),
					((android.widget.TextView) notice.findViewById(R.id.confirm_cancel_content)).getText().toString());
			assertEquals(null, shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity());

			notice.dismiss();
			idle(2100); // past the open's double-tap guard (MainActivity.throttleTime, 2 s)
			rental.expireDate = "29991231235959";
			shelf.openBookAfterViewerReady(rental);
			assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		} finally {
			close(stub);
		}
	}

	// Rule: the remaining days of a book read 12- and 14-digit and "yyyy.MM.dd HH:mm" dates; any other form counts as expired (-1).
	@Test
	public void remainDaysReadTheThreeDateForms() {
		BookInfo b = new BookInfo();
		String in30 = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis() + 30L * 86400000 + 60000);
		b.expireDate = in30;
		assertEquals(30, (int) com.fenvovik.ebook.common.b2c.util.TimeUtil.getBookRemainDays(b));
		b.expireDate = in30.substring(0, 12);
		assertEquals(30, (int) com.fenvovik.ebook.common.b2c.util.TimeUtil.getBookRemainDays(b));
		b.expireDate = "2020.01.01 00:00";
		assertTrue(com.fenvovik.ebook.common.b2c.util.TimeUtil.getBookRemainDays(b) < -300);
		b.expireDate = "20200101";
		assertEquals(-1.0, com.fenvovik.ebook.common.b2c.util.TimeUtil.getBookRemainDays(b), 0.0);
	}

	// A tap on a series tile of the main shelf opens the series list with all its volumes.
	@Test
	public void seriesTileOpensItsVolumeList() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			for (int i = 1; i <= 2; i++) {
				BookInfo volume = book("V" + i, "별빛 항해 " + i + "권", "저자", i);
				volume.sd = "S";
				volume.rep_barcode = "R9";
				volume.recentDate = "2026010" + i + "000000";
				BookDao.getInstance().saveBook(volume);
			}
			Activity main = mainScreenShelf();
			tapShelfBook(main, "별빛 항해 2권");
			idle(300);
			ListView volumes = main.findViewById(R.id.bookshelf_main_series_list_layout).findViewById(R.id.bookshelf_main_series_list_view);
			assertEquals(View.VISIBLE, volumes.getVisibility());
			assertEquals(2, volumes.getAdapter().getCount());
		} finally {
			close(stub);
		}
	}

	// 편집 on the shelf titles the screen 편집 and slides the bottom tabs away; tapped again, the tabs come back.
	@Test
	public void shelfEditModeTitlesTheScreenAndHidesTabs() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			book("E9", "편집할 책", "저자", 1);
			Activity main = mainScreenShelf();
			main.findViewById(R.id.bookshelf_main).findViewById(R.id.btn_bookshelf_main_edit).performClick();
			idle(500);
			assertEquals(main.getString(R.string.edit_str), ((android.widget.TextView) main.findViewById(R.id.toolbar).findViewById(R.id.title_txt_name)).getText().toString());
			assertEquals(View.GONE, main.findViewById(R.id.tabs_layout).getVisibility());
			main.findViewById(R.id.bookshelf_main).findViewById(R.id.btn_bookshelf_main_edit).performClick();
			idle(500);
			assertEquals(View.VISIBLE, main.findViewById(R.id.tabs_layout).getVisibility());
		} finally {
			close(stub);
		}
	}

	// Free event from the shelf: with no one logged in, the empty shelf's "무료 eBook 보러 가기" shows the free tab.
	@Test
	public void emptyShelfFreeButtonShowsFreeTab() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			Activity main = mainScreenShelf();
			main.findViewById(R.id.bookshelf_main_empty_logout_free_ebook_view_btn).performClick();
			assertEquals(View.VISIBLE, main.findViewById(R.id.free_event_main).getVisibility());
		} finally {
			close(stub);
		}
	}

	// Shelf with the stub's library synced for reader01: 대여 도서 lists the rental (service type 010) only, 소장 도서 the
	// bought books, and 구매일순 orders them by purchase date, newest first.
	@Test
	public void syncedShelfFiltersRentalsAndSortsByPurchase() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			long from = System.currentTimeMillis() - 1000;
			Activity main = loggedInShelf(stub);
			// the drawer's sync ends with the sync-complete notice, stamped with the time it ended
			boolean synced = false;
			for (long t = from; t <= System.currentTimeMillis(); t += 1000) {
				synced |= org.robolectric.shadows.ShadowToast.showedToast(String.format(main.getString(R.string.sync_complete_msg),
						new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t)));
			}
			assertTrue(synced);
			chooseShelfMenu(main, main.getString(R.string.filter_rent));
			assertEquals("[지난 여름의 기록 (대여)]", shelfGridTitles(main).toString());
			chooseShelfMenu(main, main.getString(R.string.filter_own));
			chooseShelfMenu(main, main.getString(R.string.sort_buy_date));
			assertEquals("[봄날의 산책 (오디오북), 고양이 탐정 1권, 데이터 과학 입문, 어린 왕자]", shelfGridTitles(main).toString());
		} finally {
			close(stub);
		}
	}

	// Expiry check with the synced rental and its files as a finished download leaves them: expired, a tap shows the expiry
	// notice and opens nothing; with a current end date the tap goes on to the viewer.
	@Test
	public void syncedRentalOpensOnlyWhileCurrent() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			Activity main = loggedInShelf(stub);
			BookInfo rental = BookDao.getInstance().selectBooksByOrder("4801234567894", "4801234567894", "O20250701001", "reader01").get(0);
			java.io.File root = new java.io.File(rental.rootPath);
			assertTrue(new java.io.File(root, "OEBPS").mkdirs() && new java.io.File(root, "META-INF").mkdirs());
			for (String name : new String[]{"mimetype", "META-INF/container.xml", "cover"}) {
				java.nio.file.Files.write(new java.io.File(root, name).toPath(), new byte[]{1});
			}
			rental.fileDownStatus = 7;
			rental.progress = 101;
			BookDao.getInstance().saveBook(rental);
			chooseShelfMenu(main, main.getString(R.string.filter_rent));
			drainStarted();

			tapShelfBook(main, "지난 여름의 기록 (대여)");
			android.app.Dialog notice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			assertTrue(notice != null && notice.isShowing());
			assertEquals(main.getString(R.string.expire_noti_msg),
					((android.widget.TextView) notice.findViewById(R.id.confirm_cancel_content)).getText().toString());
			assertEquals(null, shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity());

			notice.dismiss();
			rental.expireDate = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis() + 30L * 86400000);
			BookDao.getInstance().saveBook(rental);
			chooseShelfMenu(main, main.getString(R.string.filter_rent));
			idle(2100); // past the open's double-tap guard (MainActivity.throttleTime, 2 s)
			drainStarted();
			tapShelfBook(main, "지난 여름의 기록 (대여)");
			// the bridge first asks the server for the reading position, then starts the viewer
			Intent[] viewer = new Intent[1];
			waitUntil(() -> (viewer[0] = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity()) != null);
			assertEquals(com.fenvovik.ebook.common.b2c.viewer.epub.ViewerEpubMainActivity.class.getName(), viewer[0].getComponent().getClassName());
		} finally {
			close(stub);
		}
	}

	// Link -> download: a download link for reader01's own book, with reader01 logged in, goes link -> intro -> main screen and
	// queues the book as a shelf download does: DownloadService starts and asks the server's download check.
	@Test
	public void downloadLinkQueuesTheLinkedBook() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			followLinkLoggedIn(com.fenvovik.ebook.common.b2c.common.AppConfig.schemeName + "://download/barcode=4801234567890&sub_barcode=4801234567890"
					+ "&order_no=O20260301001&order_seq=1&user_id=reader01&stp=A&file_type=9");
			awaitDownloadCheck(stub, "4801234567890");
		} finally {
			close(stub);
		}
	}

	// Link -> free event: a free-download link for a book not yet on the device adds it from the link and queues it the same way.
	@Test
	public void freeDownloadLinkAddsAndQueuesTheBook() throws Exception {
		apistub.ApiStubServer stub = startStub();
		try {
			followLinkLoggedIn(com.fenvovik.ebook.common.b2c.common.AppConfig.schemeName + "://freeDownload/barcode=4809990000001&sub_barcode=4809990000001&user_id=reader01&stp=A&file_type=9");
			awaitDownloadCheck(stub, "4809990000001");
		} finally {
			close(stub);
		}
	}

	/** reader01 logged in; the link goes SchemeReceiver -> intro -> the main screen (kept in screen). */
	private static void followLinkLoggedIn(String uri) throws Exception {
		android.app.Application application = ApplicationProvider.getApplicationContext();
		app.prefs.AppPreferences.Companion.getInstance().setTutorialShowYn(false);
		app.prefs.AppPreferences.Companion.getInstance().setPermissionShowYn(false);
		app.prefs.AppPreferences.Companion.getInstance().setContentMigrationYn(true);
		// READ_PHONE_STATE lets the app make its device id (from the ANDROID_ID), which the login rests on
		shadowOf(application).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.POST_NOTIFICATIONS);
		logIn();
		com.fenvovik.ebook.common.b2c.ui.main.MainActivity.instance = null;
		Activity receiver = Robolectric.buildActivity(com.fenvovik.ebook.common.b2c.receiver.SchemeReceiver.class,
				new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri))).create().get();
		Robolectric.buildActivity(com.fenvovik.ebook.common.b2c.ui.intro.IntroActivity.class, shadowOf(receiver).getNextStartedActivity()).setup();
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(application).getNextStartedActivity()) != null);
		assertEquals(com.fenvovik.ebook.common.b2c.ui.main.MainActivity.class.getName(), next[0].getComponent().getClassName());
		screen = Robolectric.buildActivity(com.fenvovik.ebook.common.b2c.ui.main.MainActivity.class, next[0]).setup();
	}

	/** The book is queued, DownloadService starts and asks the download check for it, which ends the batch (README). */
	private static void awaitDownloadCheck(apistub.ApiStubServer stub, String barcode) throws Exception {
		waitUntil(() -> !com.fenvovik.ebook.common.b2c.manager.DownloadManager.getInstance().getDownloadQueue().isEmpty());
		Intent service = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedService();
		assertEquals(com.fenvovik.ebook.common.b2c.service.DownloadService.class.getName(), service.getComponent().getClassName());
		download = Robolectric.buildService(com.fenvovik.ebook.common.b2c.service.DownloadService.class, service).create().startCommand(0, 1);
		waitUntil(() -> stub.requests("v1/library/download/check").size() > 0);
		assertTrue(stub.requests("v1/library/download/check").get(0).query.contains("barcode=" + barcode));
		waitUntil(() -> com.fenvovik.ebook.common.b2c.manager.DownloadManager.getInstance().getDownloadQueue().isEmpty());
	}

	/** The API stub as the app's own server setting (custom server), the reader's network on Wi-Fi, room on the SD card. */
	private static apistub.ApiStubServer startStub() throws Exception {
		android.app.Application application = ApplicationProvider.getApplicationContext();
		BookDao.getInstance().delete(com.fenvovik.ebook.common.b2c.model.SettingInfo.class, null);
		com.fenvovik.ebook.common.b2c.manager.DownloadManager.getInstance().getDownloadQueue().clear();
		com.fenvovik.ebook.common.b2c.manager.DownloadManager.getInstance().getCancelledBooks().clear();
		com.fenvovik.ebook.common.b2c.manager.DownloadManager.getInstance().getCompletedBooks().clear();
		com.fenvovik.ebook.common.b2c.manager.DownloadManager.getInstance().setEnabled(false);
		org.robolectric.shadows.ShadowDialog.reset();
		// main screens other test classes left open stay registered with the (JVM-wide) local broadcasts and would
		// take this test's download results: start from a new LocalBroadcastManager
		java.lang.reflect.Field broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		// an app thread's uncaught exception is printed, not handed to Crashlytics (which ends the JVM)
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace(System.out));
		apistub.ApiStubServer stub = com.fenvovik.ebook.common.b2c.AppStart.startApiStub();
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) application.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		return stub;
	}

	private static org.robolectric.android.controller.ActivityController<?> screen;
	private static org.robolectric.android.controller.ServiceController<?> download;

	/** Closes what a test opened: the download service, the main screen, the API stub. */
	private static void close(apistub.ApiStubServer stub) throws InterruptedException {
		// let the answers still on their way reach the open screen (an answer handled after it closed ends in an
		// uncaught exception on the app's dispatch thread)
		idle(1000);
		if (download != null) {
			download.destroy();
		}
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		download = null;
		screen = null;
		// a series list left open stays open for the next main screen (the flag is static)
		ViewBookshelfMain.bypassSeriesCheck = false;
		stub.stop();
	}

	/** The main screen with its shelf tab shown. */
	private static Activity mainScreenShelf() throws Exception {
		screen = Robolectric.buildActivity(com.fenvovik.ebook.common.b2c.ui.main.MainActivity.class).setup();
		Activity main = screen.get();
		main.findViewById(R.id.tab_bookshelf).performClick();
		idle(1000);
		drainStarted();
		return main;
	}

	/** reader01 logged in through the login screen, then the main screen's shelf synced by the drawer's sync button. */
	private static Activity loggedInShelf(apistub.ApiStubServer stub) throws Exception {
		logIn();
		Activity main = mainScreenShelf();
		com.fenvovik.ebook.common.b2c.ui.menu.BookshelfMenuFragment menu = (com.fenvovik.ebook.common.b2c.ui.menu.BookshelfMenuFragment)
				((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.nav_view);
		menu.getView().findViewById(R.id.menu_sync_btn).performClick();
		waitUntil(() -> stub.requests("v1/library/bookshelf/ebooks/all").size() > 0);
		idle(1000);
		return main;
	}

	/** The stub's user reader01 logs in on the login screen. */
	private static void logIn() throws Exception {
		Activity login = Robolectric.buildActivity(com.fenvovik.ebook.common.b2c.ui.member.LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edtId)).setText("reader01");
		((EditText) login.findViewById(R.id.edtPw)).setText("book1234");
		login.findViewById(R.id.btnLogin).performClick();
		waitUntil(login::isFinishing);
		drainStarted();
	}

	/** Taps the shelf grid's book of that title (its tile as the grid's adapter now draws it). */
	private static void tapShelfBook(Activity main, String title) {
		android.widget.AdapterView<?> grid = main.findViewById(R.id.bookshelf_main_grid_view);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			if (((BookshelfGridItem) item).getBookInfo().title.equals(title)) {
				grid.performItemClick(item, i, i);
				return;
			}
		}
		throw new AssertionError("no book " + title + " on the shelf");
	}

	/** Titles of the books the shelf grid's adapter draws, in order. */
	private static ArrayList<String> shelfGridTitles(Activity main) {
		android.widget.AdapterView<?> grid = main.findViewById(R.id.bookshelf_main_grid_view);
		ArrayList<String> titles = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			titles.add(((BookshelfGridItem) grid.getAdapter().getView(i, null, grid)).getBookInfo().title);
		}
		return titles;
	}

	/** Long-presses the shelf grid's book of that title (its context menu opens). */
	private static void longPressShelfBook(Activity main, String title) {
		android.widget.AdapterView<?> grid = main.findViewById(R.id.bookshelf_main_grid_view);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View item = grid.getChildAt(i);
			if (((BookshelfGridItem) item).getBookInfo().title.equals(title)) {
				grid.getOnItemLongClickListener().onItemLongClick(grid, item, i, i);
			}
		}
	}

	/** Taps the entry of that label in the shown book context menu. */
	private static void tapMenu(String label) {
		ListView menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lv_data);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			android.widget.TextView text = menu.getAdapter().getView(i, null, menu).findViewById(R.id.bookshelf_main_context_text);
			if (text.getText().toString().equals(label)) {
				shadowOf(menu).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no menu entry " + label);
	}

	/** Opens the shelf's menu (ActivityBookshelfMainMenuDialog) and answers it with that choice. */
	private static void chooseShelfMenu(Activity main, String choice) throws InterruptedException {
		main.findViewById(R.id.bookshelf_main).findViewById(R.id.btn_bookshelf_main_filter).performClick();
		Intent menu = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ActivityBookshelfMainMenuDialog.class.getName(), menu.getComponent().getClassName());
		shadowOf(main).receiveResult(menu, Activity.RESULT_OK, new Intent().putExtra("selectedItem", choice));
		idle(500);
	}

	/** Types the name into the shown shelf-name dialog (BookshelfNameDialog) and confirms it. */
	private static void enterShelfName(String name) throws InterruptedException {
		idle(300);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.bookshelf_name_input_box)).setText(name);
		dialog.findViewById(R.id.bookshelf_name_btn_confirm).performClick();
		idle(300);
	}

	private static BookshelfNewInfo shelfNamed(String name) {
		for (BookshelfNewInfo shelf : BookDao.getInstance().loadBookshelves()) {
			if (name.equals(shelf.bookshelfName)) {
				return shelf;
			}
		}
		return null;
	}

	private static BookshelfNewInfo menuShelf(com.fenvovik.ebook.common.b2c.ui.menu.BookshelfMenuFragment menu, String name) {
		for (BookshelfNewInfo shelf : menu.getBookshelves()) {
			if (name.equals(shelf.bookshelfName)) {
				return shelf;
			}
		}
		throw new AssertionError("no shelf " + name + " in the menu");
	}

	/** The main screen with its free tab shown, once the list from the server stands. */
	private static Activity mainScreenFreeTab() throws Exception {
		screen = Robolectric.buildActivity(com.fenvovik.ebook.common.b2c.ui.main.MainActivity.class).setup();
		Activity main = screen.get();
		main.findViewById(R.id.tab_free_event).performClick();
		waitUntil(() -> {
			ListView list = main.findViewById(R.id.free_fragment_item_list_view);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
		});
		return main;
	}

	/** Title -> the book slot (the view a tap goes to) of every book the free list's rows show. */
	private static java.util.Map<String, View> freeBookSlots(Activity main) {
		ListView list = main.findViewById(R.id.free_fragment_item_list_view);
		java.util.Map<String, View> slots = new java.util.HashMap<>();
		int[] titles = {R.id.search_store_title_tv_1, R.id.search_store_title_tv_2, R.id.search_store_title_tv_3, R.id.search_store_title_tv_4};
		int[] books = {R.id.search_store_book_layout_1, R.id.search_store_book_layout_2, R.id.search_store_book_layout_3, R.id.search_store_book_layout_4};
		for (int row = 1; row < list.getAdapter().getCount(); row++) {
			View v = list.getAdapter().getView(row, null, list);
			for (int i = 0; i < titles.length; i++) {
				android.widget.TextView title = v.findViewById(titles[i]);
				if (title != null && title.getText().length() > 0) {
					slots.put(title.getText().toString(), v.findViewById(books[i]));
				}
			}
		}
		return slots;
	}

	/** The shown "some downloads failed" notice (PopupDialogs' confirm/cancel popup), or null. */
	private static android.app.Dialog errorNotice(Activity main) {
		android.app.Dialog notice = null;
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			android.content.Context owner = d.getContext();
			while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
				owner = ((android.content.ContextWrapper) owner).getBaseContext();
			}
			// this test's main screen only: a main screen an earlier test left open hears the same local broadcasts
			android.widget.TextView content = d.isShowing() && owner == main ? d.findViewById(R.id.confirm_cancel_content) : null;
			if (content != null && content.getText().toString().equals(main.getString(R.string.alert_download_error_msg))) {
				notice = d;
			}
		}
		return notice;
	}

	/** Forgets the activities and services the main screen started on its own. */
	private static void drainStarted() {
		org.robolectric.shadows.ShadowApplication shadowApp = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext());
		while (shadowApp.getNextStartedActivity() != null || shadowApp.getNextStartedService() != null) {
			// drop
		}
	}

	private static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	// The delete task removes the folder on a background thread; the main looper stays still meanwhile so that the shelf
	// does not draw a half-deleted folder.
	private static void awaitGone(java.io.File folder) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (folder.exists() && System.currentTimeMillis() < end) Thread.sleep(20);
	}

	private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(100);
		}
	}
}
