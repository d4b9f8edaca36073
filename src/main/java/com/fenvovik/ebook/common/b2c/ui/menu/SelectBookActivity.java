/*
 * Shows every book in the library in a multi-select grid so the user can pick books for a
 * bookshelf, then returns those picks to the calling screen. onCreate sets up the views, adapter
 * and click handlers before loading the list, because loadBookList hands the books to the adapter
 * that initViews creates. Each tap on a grid item flips that book's isChecked flag and updates the
 * selected count in the subtitle. The complete button collects the checked books and returns them
 * under "selected_items" with RESULT_OK, while the back area returns RESULT_CANCELED.
 */
package com.fenvovik.ebook.common.b2c.ui.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookInfoList;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfoList;
import com.fenvovik.ebook.common.b2c.model.CategoryVO;
import com.fenvovik.ebook.common.b2c.ui.bookshelf.SeriesBookListAdapter;
import com.fenvovik.ebook.common.b2c.ui.bookshelf.BookCaseView;
import com.fenvovik.ebook.common.b2c.ui.bookshelf.BookshelfGridItem;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseActivity;
import com.fenvovik.ebook.common.b2c.util.StringUtil2;

import java.util.ArrayList;
import java.util.Vector;

import app.db.BookDao;
import app.prefs.AppPreferences;
import logging.AppLog;

/**
 * 책장 추가화면
 */
public class SelectBookActivity extends BaseActivity implements View.OnClickListener {

	private BookCaseView gridView;
	private SeriesBookListAdapter adapter;
	/**
	 * Refers to the shared BookInfoList.bookList after loading; books is a new list holding the
	 * same BookInfo objects, so isChecked changes are made on those objects.
	 */
	private Vector allBooks = null;
	private ArrayList<BookInfo> books = null;
	private ArrayList<BookInfo> selectedBooks = null;
	private ArrayList<BookshelfNewInfo> bookshelves = null;
	private TextView completeBtn;

	/**
	 * Passed to the adapter with the book list; it is fixed at true here.
	 */
	private final boolean multiSelect = true;
	private TextView subTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_book);

		setTitle(getString(R.string.select_book_title));
		// Must run before loadBookList, which uses adapter and gridView created here.
		initViews();

		loadBookList();
	}

	/**
	 * 전체 도서 목록을 불러와 그리드에 표시
	 */
	private void loadBookList() {
		try {
			// Shelves are loaded first because the first shelf is passed to loadSortedBooks.
			loadBookshelfList();
			// Category "000" with the "all" label requests every book rather than one category.
			CategoryVO catvo = new CategoryVO("000", activityContext.getString(R.string.field_all_str), "", "0",
					false);
			BookDao bookDao = BookDao.getInstance();
			bookDao.loadSortedBooks(catvo, AppPreferences.Companion.getInstance().getSortBy(), "all_book", bookshelves.get(0));
		} catch (Exception e) {
		}
		// Reads the shared list whether or not the load above threw, since exceptions there are
		// ignored.
		allBooks = BookInfoList.bookList;
		books = new ArrayList<BookInfo>();
		for (int i = 0; i < allBooks.size(); i++) {
			books.add((BookInfo) allBooks.get(i));
		}

		// With no books, the grid gets no adapter and stays empty.
		if (books != null && books.size() > 0) {
			adapter.setBookList(books, multiSelect);
			gridView.setAdapter(adapter);
		}
	}

	/**
	 * 선택된 도서 갯수 구함
	 *
	 * @return 선택된 도서 갯수
	 */
	private int countSelectedBooks() {
		// Rebuilds selectedBooks on every call; onClick relies on this side effect to fill the
		// result extra.
		selectedBooks = new ArrayList<BookInfo>();
		for (int i = 0; i < books.size(); i++) {
			if (books.get(i).isChecked) {
				selectedBooks.add(books.get(i));
			}
		}

		AppLog.logError("SelectBookActivity", "selectedBookItems size : " + selectedBooks.size());

		return selectedBooks.size();
	}

	private void initViews() {
		BookshelfNewInfo bookshelf = null;
		// The shelf passed by the caller is optional and only affects the subtitle text.
		if (getIntent().hasExtra("created_bookshelf")) {
			bookshelf = (BookshelfNewInfo) getIntent().getSerializableExtra("created_bookshelf");
		}
		completeBtn = (TextView) findViewById(R.id.title_btn_complete);
		completeBtn.setVisibility(View.VISIBLE);
		completeBtn.setOnClickListener(this);

		adapter = new SeriesBookListAdapter(this.activityContext);

		subTitle = (TextView) findViewById(R.id.txtSubTitle);

		gridView = (BookCaseView) this.findViewById(R.id.select_book_grid_view);
		gridView.setOnItemClickListener(itemClickListener);

		// A non-empty shelf name is shown in colour ahead of the prompt, through HTML font tags.
		if (bookshelf != null && bookshelf.getBookshelfName() != null && bookshelf.getBookshelfName().length() > 0) {
			subTitle.setText(StringUtil2.fromHtml(
					"<font color='#4f61aa'>" + bookshelf.getBookshelfName() + "</font><font color='#4c4c4c'> " + getString(R.string.select_book_to_add_to_bookshelf) + "</font>"));
		} else {
			subTitle.setText(getString(R.string.select_book_to_add_to_bookshelf));
		}

		View.OnClickListener backListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		};

		View backView = (View) findViewById(R.id.sub_title_menu_btn_layout);
		backView.setOnClickListener(backListener);
	}

	/**
	 * Copies the shared shelf vector into bookshelves; if that vector is null or empty,
	 * bookshelves is left as it was, which is null on the first call.
	 */
	public void loadBookshelfList() {
		try {
			BookDao bookDao = BookDao.getInstance();
			bookDao.loadBookshelves();

			Vector<BookshelfNewInfo> bookshelfList = BookshelfNewInfoList.bookshelfNewInfoList;
			if (bookshelfList != null && bookshelfList.size() > 0) {
				bookshelves = new ArrayList<BookshelfNewInfo>();
				for (int i = 0; i < bookshelfList.size(); i++) {
					bookshelves.add(bookshelfList.get(i));
				}
			}
		} catch (Exception e) {
			AppLog.logError("SelectBookActivity", "selectBookshelfList : " + e);
		}
	}

	/**
	 * 도서 선택
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Uses the position stored in the tapped grid item instead of the position the adapter
			// view reports.
			position = ((BookshelfGridItem) v).getPosition();

			books.get(position).isChecked = !books.get(position).isChecked;

			// Recounts on every tap; for example, with three books checked the subtitle shows the
			// selected_book_count text with 3.
			int selectedSize = 0;
			for (int i = 0; i < books.size(); i++) {
				if (books.get(i).isChecked) {
					selectedSize++;
				}
			}

			if (selectedSize > 0) {
				subTitle.setText(String.format(activityContext.getString(R.string.selected_book_count), selectedSize));
			} else {
				subTitle.setText(getString(R.string.select_book_to_add_to_bookshelf));
			}

			// Redraws the grid so check marks follow the flipped flag.
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onClick(View v) {
		if (v == completeBtn) {
			// 완료
			Intent returnIntent;
			// With nothing checked, the result is still RESULT_OK but carries no "selected_items"
			// extra.
			if (countSelectedBooks() > 0) {
				returnIntent = new Intent();
				returnIntent.putExtra("selected_items", selectedBooks);
			} else {
				returnIntent = new Intent();
			}
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		}
	}
}
