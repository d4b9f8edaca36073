/*
 * An Activity that lists the bookshelves and moves the books whose IDs arrive in the "moveItems"
 * extra to the shelf the user taps. The list is a snapshot of BookshelfInfoList.bookShelfList
 * taken when the adapter is built. Tapping a row updates each book's shelf in the database,
 * records the shelf in TabMenu.selectedBookShelfOid and finishes. Both that path and the back
 * button return RESULT_OK with the received intent plus a "resultType" extra.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.BookshelfInfo;
import com.fenvovik.ebook.common.b2c.common.BookshelfInfoList;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

import java.util.ArrayList;
import java.util.Vector;

public class BookShelfRegisterBook extends Activity {
	private ArrayList<String> mMoveArrayList = null;
	private BookShelfListAdapter mBookShelfListAdapter = null;
	private ListView mBookShelfListView = null;
	/**
	 * Shelf whose row shows the start bullet. It starts at 1 and changes when a row is tapped.
	 */
	private int selectBookShelfID = 1; // default

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bookshelf_register_book);

		Intent recvIntent = getIntent();
		TextView bookshefText = (TextView) findViewById(R.id.bookshelf_text);
		bookshefText.setText("이동할 책장을 선택하세요.");

		mMoveArrayList = recvIntent.getStringArrayListExtra("moveItems");

		// With no "moveItems" extra the prompt changes, but the list is still shown and tapping a
		// shelf moves nothing.
		if (mMoveArrayList == null) {
			bookshefText.setText("카테고리>책장에서 새책장을 만들어주세요.");
		}

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = getIntent();
				intent.putExtra("resultType", "COMPLATE");
				// getIntent returns the intent that started this Activity, so the result carries
				// its original extras plus resultType.
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		mBookShelfListView = (ListView) findViewById(R.id.bookshelf_list);
		// Runs before the adapter is built, because the adapter copies
		// BookshelfInfoList.bookShelfList only once, in its constructor.
		SQLiteBooksDatabase.getInstance().selectBookShelfList();

		mBookShelfListAdapter = new BookShelfListAdapter(this, R.layout.bookshelf_register_book_item, mMoveArrayList);
		mBookShelfListView.setAdapter(mBookShelfListAdapter);
	}

	private class BookShelfListAdapter extends BaseAdapter {
		private Vector<BookshelfInfo> bookShelf_Items = new Vector<BookshelfInfo>();
		private Context m_Context = null;
		private LayoutInflater mInflater = null;
		private ArrayList<String> bookList = new ArrayList<String>();

		private BookShelfListAdapter(Context _context, int _textViewResourceId, ArrayList<String> _bookList) {
			m_Context = _context;
			bookList = _bookList;
			bookShelf_Items.addAll(BookshelfInfoList.bookShelfList);
			mInflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Returns the position itself rather than the BookshelfInfo at that position.
		 */
		public Object getItem(int _position) {
			return _position;
		}

		public long getItemId(int _position) {
			return _position;
		}

		public int getCount() {
			return bookShelf_Items.size();
		}

		@Override
		public View getView(final int _position, View _convertView, ViewGroup _parent) {
			// A new row is inflated on every call, and the recycled convertView is not reused.
			final View curView = mInflater.inflate(R.layout.bookshelf_register_book_item, null);
			final BookshelfInfo item = bookShelf_Items.get(_position);

			TextView library_name = (TextView) curView.findViewById(R.id.bookshelf_name);
			if (item != null) {
				library_name.setText(item.name);
			}

			final ImageView start_bullet = (ImageView) curView.findViewById(R.id.start_bullet);
			// Only rows whose shelf ID equals selectBookShelfID show the bullet, so with the
			// default of 1 the shelf with ID 1 is marked at first.
			if (item.bookshelfID == selectBookShelfID) {
				start_bullet.setVisibility(View.VISIBLE);
			} else {
				start_bullet.setVisibility(View.GONE);
			}

			curView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					start_bullet.setVisibility(View.VISIBLE);
					selectBookShelfID = item.bookshelfID;
					// Redrawing the rows moves the bullet so that only the tapped shelf keeps it.
					notifyDataSetChanged();
					// Move every selected book to the chosen bookshelf
					if (mMoveArrayList != null) {
						for (int i = 0; i < mMoveArrayList.size(); i++) {
							// Each ID string must parse as an int; otherwise parseInt throws
							// NumberFormatException, and books after it are not moved.
							int selectBookID = Integer.parseInt(mMoveArrayList.get(i));
							SQLiteBooksDatabase.getInstance().updateBookInfoByBookShelfOid(selectBookShelfID, selectBookID);
						}
					}

					// Set even when no books were moved, so the chosen shelf is recorded either
					// way.
					TabMenu.selectedBookShelfOid = String.valueOf(selectBookShelfID);

					Intent intent = getIntent();
					intent.putExtra("resultType", "COMPLATE");
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			return curView;
		}
	}
}
