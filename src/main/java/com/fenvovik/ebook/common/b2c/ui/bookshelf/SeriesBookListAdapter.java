/*
 * Feeds the books of a series to an Android adapter view using BookshelfGridItem views.
 * setBookList stores a non-empty list with its edit flag, works out the sort key from preferences
 * and redraws. updateBookInfo and updateBookInfoById replace a matching entry in place and redraw.
 * Rows are bound in full with the sort key unless simpleMode is true.
 */
package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;

import java.util.ArrayList;

/**
 * @class public class SeriesBookListAdapter extends BaseAdapter
 * @breif 시리즈 list adapter
 */
public class SeriesBookListAdapter extends BaseAdapter {
	private Context	context;
	private LayoutInflater inflater;
	/**
	 * Null until setBookList receives a non-empty list; getCount and getItem return 0 and null
	 * until then.
	 */
	private ArrayList<BookInfo> bookList;
	private boolean editable = false;
	private boolean simpleMode = false;
	private SeriesDownloadListener listener;
	
	/**
	 * Worked out in setBookList and passed to bindFull for each row.
	 */
	private String sortKey;
	
    public static interface SeriesDownloadListener {
    }
    
    public SeriesBookListAdapter(Context context) {
    	this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
    
    /**
     * Replaces the first row that matches on barcode, sub-barcode, order number and order
     * sequence, then redraws; with no match nothing changes.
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
    
    /**
     * Appends to the caller's list without redrawing, so the caller has to call
     * notifyDataSetChanged.
     */
    public void addBook(BookInfo item) {
    	bookList.add(item);
    }

    public void setDownloadListener(SeriesDownloadListener l) {
    	listener = l;
    }

	public void setBookList(ArrayList<BookInfo> books, boolean editable) {
		// A null or empty list is ignored entirely, which keeps the earlier list, edit flag and
		// sort key, with no redraw.
		if (books != null && books.size() > 0) {
			this.editable = editable;
			this.bookList = books;
			
			// A non-empty user B2e id gives the encrypted id as the sort key; an empty one falls
			// back to getDecryptedDieffect.
			if (!"".equals(AppPreferences.getUserB2eId())) {
				sortKey = EBookCaseApplication.getEncryptor().encrypt(AppPreferences.getUserB2eId());
			} else
				sortKey = AppPreferences.getDecryptedDieffect();
			
			notifyDataSetChanged();
		}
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
	 * Matches on barcode, sub-barcode and bookID instead of order number and sequence, replacing
	 * only the first match.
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
		if (bookList != null && bookList.size() > 0)
			return bookList.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		if (bookList != null && bookList.size() > 0)
			return bookList.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookshelfGridItem item;

		// Recycled views are assumed to be BookshelfGridItem instances from this adapter.
		if (convertView == null)
			item = new BookshelfGridItem(context);
		else
			item = (BookshelfGridItem) convertView;

		if (!simpleMode) {
			// A full bind passes the sort key, while the simple bind below does without it.
			item.bindFull(bookList.get(position), position, editable, this.sortKey);
			
			item.setOnDownloadBtnClickListener(new BookshelfGridItem.DownloadBtnClickListener() {
			});
		} else {
			item.bind(bookList.get(position), position, editable);
		}
		
		return item;
	}
}
