/*
 * Lays out free books as rows for a fixed column count. Row 0 is always a banner, and each later
 * row binds books from the list starting at (row - 1) times columns. When
 * AppConfig.isBiometricsAvailable() is true, row 1 uses a search-store view and later rows use
 * event book views; otherwise every book row is a search-store view. Book clicks in any row are
 * forwarded to the listener registered through setOnFreeBookClickListener.
 */
package com.fenvovik.ebook.common.b2c.ui.FreeEvent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.util.ThemeUtil;

import logging.AppLog;

import java.util.ArrayList;

public class FreeBooksAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		AppConfig.isBiometricsAvailable();

		// Example: 7 books in 3 columns give 7 / 3 + 1 = 3 rows, namely the banner plus rows
		// binding indexes 0–2 and 3–5.
		return (books.size() / columns) + 1;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		FreeEventBaseView v;

		// The banner is built fresh on every call and is never taken from a recycled view.
		if (i == 0) {
			FreeBannerView banner = new FreeBannerView(context);
			banner.setOnBannerClickListener(bannerClickListener);

			return banner;
		}

		// A recycled banner, or a recycled row of the wrong view type for this position, is
		// replaced; otherwise the convertView is reused.
		if (view == null || view instanceof FreeBannerView)
		{
			v = (!AppConfig.isBiometricsAvailable() || i == 1) ? new SearchStoreFreeView(context) : new FreeEventBookView(context);
		}
		else {
			if (AppConfig.isBiometricsAvailable() && i != 1 && view instanceof SearchStoreFreeView) {
				v = new FreeEventBookView(context);
			} else if (AppConfig.isBiometricsAvailable() && i == 1 && view instanceof FreeEventBookView) {
				v = new SearchStoreFreeView(context);
			} else {
				v = (FreeEventBaseView) view;
			}
		}

		bindRow(i, v);

		int position = 0;

		// The search-store row and every row without biometrics bind at most three books even with
		// four columns; only event rows with four columns bind four.
		if(AppConfig.isBiometricsAvailable()){
			if(i != 1) {
				position = (i - 1) * columns;

				if (columns == 1) {
					v.bindBooks(books.get(position), null, null, null);
				} else if (columns == 2) {
					v.bindBooks(books.get(position), books.get(position + 1), null, null);
				} else if (columns == 3) {
					v.bindBooks(books.get(position), books.get(position + 1), books.get(position + 2), null);
				} else if (columns == 4) {
					v.bindBooks(books.get(position), books.get(position + 1), books.get(position + 2), books.get(position + 3));
				}

			}else{
				position = (i - 1) * columns;

				if (columns == 1) {
					v.bindBooks(books.get(position), null, null, null);
				} else if (columns == 2) {
					v.bindBooks(books.get(position), books.get(position + 1), null, null);
				} else if (columns == 3 || columns == 4) {
					v.bindBooks(books.get(position), books.get(position + 1), books.get(position + 2), null);
				}
			}
		}else{
			position = (i - 1) * columns;

			if (columns == 1) {
				v.bindBooks(books.get(position), null, null, null);
			} else if (columns == 2) {
				v.bindBooks(books.get(position), books.get(position + 1), null, null);
			} else if (columns == 3 || columns == 4) {
				v.bindBooks(books.get(position), books.get(position + 1), books.get(position + 2), null);
			}

		}

		AppLog.logError("AdapterFreeBooks", "pos : "+i+", itemPos : "+position);

		// A new wrapper is set on each bind and reads the adapter's listener at click time, so the
		// listener may be registered after the rows exist.
		v.setOnFreeBooksItemClickListener(new FreeEventBaseView.FreeBookClickListener() {
			@Override
			public void onBookClick(BookInfo bookInfo) {
				if (listener != null) {
					listener.onBookClick(bookInfo);
				}
			}
		});
		return v;
	}

	public void setOnFreeBookClickListener(OnFreeBookClickListener listener) {
		this.listener = listener;
	}

	public interface OnFreeBookClickListener {
		void onBookClick(BookInfo info);
	}

	private final Context context;
	private final LayoutInflater inflater;
	private final int columns;
	private ArrayList<BookInfo> books = new ArrayList<>();
	private OnFreeBookClickListener listener;
	private FreeBannerView.BannerClickListener bannerClickListener;

	public FreeBooksAdapter(Context context, ArrayList<BookInfo> books, int columns) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.books = books;
		this.columns = columns;
	}

	/**
	 * Row 1 gets one themed background and all other rows another.
	 */
	private void bindRow(int position, LinearLayout row){
		row.setBackgroundResource(((position == 1) ? ThemeUtil.getFenvovikColor8(context) : ThemeUtil.getFenvovikColor23(context)).resourceId);
	}

}
