/*
 * Base for free-book panels with up to four book slots, each with cover, title, HD and multi
 * badges and a download overlay. Subclasses look up the slot views in initViews and fill them from
 * BookInfo values in bindBooks, and their slot click handlers pass the slot's book to the
 * registered FreeBookClickListener.
 */
package com.fenvovik.ebook.common.b2c.ui.FreeEvent;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.widget.CircleProgress;

public abstract class FreeEventBaseView extends LinearLayout {

	protected View rootView;

	protected Context context;

	protected LinearLayout bookLayout1;
	protected LinearLayout bookLayout2;
	protected LinearLayout bookLayout3;
	protected LinearLayout bookLayout4;
	protected FrameLayout coverLayout1;
	protected FrameLayout coverLayout2;
	protected FrameLayout coverLayout3;
	protected FrameLayout coverLayout4;
	protected ImageView coverImage1;
	protected ImageView coverImage2;
	protected ImageView coverImage3;
	protected ImageView coverImage4;
	protected TextView titleText1;
	protected TextView titleText2;
	protected TextView titleText3;
	protected TextView titleText4;
	protected View hdIcon1;
	protected View hdIcon2;
	protected View hdIcon3;
	protected View hdIcon4;

	protected View multiIcon1;
	protected View multiIcon2;
	protected View multiIcon3;
	protected View multiIcon4;

	/**
	 * Hold the books most recently bound, one per slot, for the click handlers to read.
	 */
	protected BookInfo bookInfo1;
	protected BookInfo bookInfo2;
	protected BookInfo bookInfo3;
	protected BookInfo bookInfo4;

	protected FrameLayout downloadLayout1;
	protected FrameLayout downloadLayout2;
	protected FrameLayout downloadLayout3;
	protected FrameLayout downloadLayout4;

	protected CircleProgress downloadProgress1;
	protected CircleProgress downloadProgress2;
	protected CircleProgress downloadProgress3;
	protected CircleProgress downloadProgress4;

	protected ImageView downloadStopIcon1;
	protected ImageView downloadStopIcon2;
	protected ImageView downloadStopIcon3;
	protected ImageView downloadStopIcon4;

	protected FreeBookClickListener itemClickListener;

	/**
	 * initViews runs inside this constructor, before any subclass field initializers, so an
	 * override must set every field it needs itself and must not rely on the subclass's own
	 * fields.
	 */
	public FreeEventBaseView(Context context) {
		super(context);
		initViews(context);
	}

	abstract void initViews(Context context);

	abstract void bindBooks(BookInfo bookInfo1, BookInfo bookInfo2, BookInfo bookInfo3, BookInfo bookInfo4);
	
	/**
	 * The listener is read when a slot is tapped, so it may be set before or after bindBooks.
	 */
	public void setOnFreeBooksItemClickListener(FreeBookClickListener listener) {
		itemClickListener = listener;
	}

	public interface FreeBookClickListener {
		public void onBookClick(BookInfo bookInfo);
	}
}
