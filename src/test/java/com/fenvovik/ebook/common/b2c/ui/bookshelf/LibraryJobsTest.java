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
 * Jobs of the library (issue 5): bookshelf lists, shelves, per-book lock; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

	@Before
	public void emptyLibrary() {
		// The database outlives one test, so each starts with no books and no shelves.
		BookDao.getInstance().delete(BookInfo.class, null);
		BookDao.getInstance().delete(BookshelfNewInfo.class, null);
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

	// J9: a book locked from the shelf keeps its PIN; a wrong PIN is refused, the right one opens it.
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

	// J9: a new shelf is offered by the move screen; the chosen shelf then lists the moved book.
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

	// J10 (library search as the search screen asks it): a title word finds its books, a word no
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

	// J12: an EPUB picked in the explorer is unpacked into its own book folder and appears among the user's own books.
	@Test
	public void importedEpubAppearsOnShelf() throws Exception {
		android.app.Application app = ApplicationProvider.getApplicationContext();
		String sd = com.fenvovik.ebook.common.b2c.EBookCaseApplication.getInstance().getSdCardPath();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(sd, 100000, 100000, 100000);
		org.robolectric.shadows.ShadowStatFs.registerStats(new java.io.File(sd), 100000, 100000, 100000);
		java.io.File epub = new java.io.File(app.getCacheDir(), "mybook.epub");
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(epub))) {
			zip.putNextEntry(new java.util.zip.ZipEntry("mimetype"));
			zip.write("application/epub+zip".getBytes("UTF-8"));
			zip.putNextEntry(new java.util.zip.ZipEntry("OEBPS/cover.jpg"));
			zip.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
		}

		com.fenvovik.ebook.common.b2c.ui.menu.explorer.ExplorerActivity explorer = Robolectric.buildActivity(
				com.fenvovik.ebook.common.b2c.ui.menu.explorer.ExplorerActivity.class,
				new Intent(app, com.fenvovik.ebook.common.b2c.ui.menu.explorer.ExplorerActivity.class).putExtra("MYBOOK", true)).setup().get();
		explorer.onUrisSelected(new ArrayList<>(java.util.Collections.singletonList(android.net.Uri.fromFile(epub))));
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
}
