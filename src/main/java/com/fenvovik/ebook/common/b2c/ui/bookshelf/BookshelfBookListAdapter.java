/*
 * Feeds bookshelf rows to an Android adapter view from a list of BookInfo, drawing each one with a
 * BookshelfListItemView and passing that view's download-button and long-click events on to the
 * listeners set on the adapter. setBookList swaps in the caller's list, stores the list/edit flags
 * and works out the sort key handed to every detailed row. setBookList does not redraw, so the
 * caller has to notify afterwards. updateBookInfo, updateBookInfoById, updateCheckState and
 * setEditable change rows in place and then redraw.
 */
package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;

import java.util.ArrayList;
import java.util.Set;

/**
 * @class public class BookshelfBookListAdapter extends BaseAdapter
 * @breif 내서재 책 리스트 어댑터
 */
public class BookshelfBookListAdapter extends BaseAdapter {
	private Context	context;
	/**
	 * Starts empty and is replaced by the caller's list object, not a copy, so the update methods
	 * write into that same list.
	 */
	private ArrayList<BookInfo> bookList;
	private boolean listMode = false;
	private boolean editable = false;
	private boolean simpleMode = false;
	private BookshelfLongClickListener longClickListener;
	private BookshelfDownloadListener downloadListener;
	
	public static interface BookshelfDownloadListener
	{
		public void onDownload(BookInfo item);
	}
	
	public static interface BookshelfLongClickListener
	{
		public void onLongClick(BookInfo item);
	}
	
	/**
	 * Handed to every detailed row through bindBookDetailed; it is set only in setBookList and
	 * stays null before that.
	 */
	private String sortKey;
	
	public BookshelfBookListAdapter( Context context) {
		this.context = context;
		bookList = new ArrayList<BookInfo>();
	}
	
	/**
	 * Finds the row that matches on barcode, sub-barcode, order number and order sequence,
	 * replaces only the first such row and redraws; with an empty list or no match nothing changes
	 * and no redraw happens.
	 */
	public void updateBookInfo(BookInfo item) {
    	if (bookList != null && bookList.size() > 0) {
    		for (int i = 0; i < bookList.size(); i++) {
    			if(bookList.get(i).barCode.equals(item.barCode) && 
    			   bookList.get(i).subBarcode.equals(item.subBarcode) && 
    			   bookList.get(i).orderNo.equals(item.orderNo) && 
    			   bookList.get(i).orderSeq.equals(item.orderSeq)) {
    				bookList.set(i, item);
    				notifyDataSetChanged();
    				return;
    			}
    		}
    	}
    }
    
    public void setDownloadListener(BookshelfDownloadListener l) {
    	downloadListener = l;
    }
    
    public void setLongClickListener(BookshelfLongClickListener l) {
    	longClickListener = l;
    }

	public void setBookList(ArrayList<BookInfo> books, boolean listMode, boolean editable) {
			this.listMode = listMode;
			this.editable = editable;
			
			// A non-empty user B2e id gives the encrypted id as the sort key; an empty one falls
			// back to the value from getDecryptedDieffect.
			if (!"".equals(AppPreferences.getUserB2eId())) {
				sortKey = EBookCaseApplication.getEncryptor().encrypt(AppPreferences.getUserB2eId());
			} else
				sortKey = AppPreferences.getDecryptedDieffect();
			
			// No notifyDataSetChanged follows, so the new list appears only once the caller or
			// another method triggers a redraw.
			bookList = books;
	}
	
	/**
	 * @brief 외부에서 어댑터아이템 설정을 바꿀 수 있다.
	 * @param editMode
	 */
	public void setEditable(boolean editMode) {
		this.editable = editMode;
		notifyDataSetChanged();
	}
	
	/**
	 * Sets the check state of every row with bf's bookID from the checked id set, then redraws.
	 */
	public void updateCheckState(BookInfo bf, Set<Long> checkedBookList) {
		for (int i = 0; i < bookList.size(); i++) {
			if (bookList.get(i).bookID == bf.bookID) {
				bookList.get(i).isChecked = checkedBookList.contains(bookList.get(i).bookID);
			}
		}
		// Redraws even when no row carries bf's bookID.
		notifyDataSetChanged();
	}

	/**
	 * Like updateBookInfo, but matches on barcode, sub-barcode and bookID, ignoring order number
	 * and sequence, so it finds a row whatever order it came from.
	 */
	public void updateBookInfoById(BookInfo item) {
		if (bookList != null && bookList.size() > 0) {
			for (int i = 0; i < bookList.size(); i++) {
				if(bookList.get(i).barCode.equals(item.barCode) && 
				   bookList.get(i).subBarcode.equals(item.subBarcode) && 
				   bookList.get(i).bookID == item.bookID) {
					bookList.set(i, item);
					notifyDataSetChanged();
					return;
				}
			}
		}	
	}
	
	@Override
	public int getCount() {
			return bookList.size();
	}

	@Override
	public Object getItem(int position) {
			return bookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookshelfListItemView item;
		
		
		// A recycled view is cast straight to BookshelfListItemView, which assumes it was created
		// by this adapter.
		if (convertView == null)
			item = new BookshelfListItemView(context);
		else
			item = (BookshelfListItemView) convertView;
		
		
		final BookInfo bookInfo  = bookList.get(position); 
		
		if (!simpleMode) {
			item.bindBookDetailed(bookInfo, position, listMode, editable, sortKey);
			
			// Both listeners are set again on every bind because a recycled view may now show
			// another book; the null checks run at click time, so adapter listeners set after rows
			// are drawn still receive events.
			item.setOnDownloadBtnClickListener(new BookshelfListItemView.OnDownloadBtnClickListener() {
				@Override
				public void onDownloadClick(BookInfo item) {
					if (downloadListener != null) {
						downloadListener.onDownload(item);
					}
				}
			});
			
			item.setOnListItemLongClickListener(new BookshelfListItemView.OnListItemLongClickListener() {
				@Override
				public void onListItemLongClick(BookInfo item) {
					if (longClickListener != null) {
						longClickListener.onLongClick(item);
					}
				}
			});
			
		} else {
			item.bindBook(bookInfo, position, editable);
		}
		
		return item;
	}
}
