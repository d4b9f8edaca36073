/*
 * Shows a mixed list of Bookmark and Highlight objects as rows in the EPUB viewer's annotation
 * list, and lets the user delete a row after a confirm popup. getView recycles rows through a
 * ViewHolder kept in the view's tag, then picks bindBookmark or bindHighlight by the item's
 * runtime type. Any item that is not a Bookmark is cast to Highlight. A delete goes from
 * confirmDelete to removeItem, which asks the static ViewerEpubMainActivity.viewerContainer to
 * delete the annotation and refresh, then drops the item from the list and redraws.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub.adapter;

import viewer.NumberUtil;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norronex.epub.viewer.BookHelper;
import com.norronex.epub.viewer.Bookmark;
import com.norronex.epub.viewer.Highlight;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerState;
import com.fenvovik.ebook.common.b2c.viewer.common.util.FormatUtil;
import com.fenvovik.ebook.common.b2c.viewer.epub.ViewerEpubMainActivity;
import com.fenvovik.ebook.module.util.AppLog;

import java.util.ArrayList;

public class CommentsAdapter extends ArrayAdapter<Object> {

	private static final String TAG = "a";

	private Context context = null;
	private int layoutResId = -1;
	private ArrayList<Object> items = new ArrayList<Object>();
	private LayoutInflater inflater = null;
	/**
	 * Holds the latest confirm popup so its click listeners can dismiss it; opening a new popup
	 * replaces this reference.
	 */
	private Dialog dialog = null;
	/**
	 * Read only by bindBookmark, to turn a page-based position into a percentage.
	 */
	private int totalPages;
	private boolean usePageNumbers;
	/**
	 * Starts true, so the five-argument constructor leaves delete buttons enabled from the start.
	 */
	private boolean viewerLoaded = true;

	/** As below; until notifyViewerLoaded the rows can't be deleted (the viewer holds the annotations). */
	public CommentsAdapter(Context context, int layoutResId, ArrayList<Object> items, int totalPages, boolean usePageNumbers, boolean viewerLoaded) {
		// Chains to the main constructor first, then overrides the default of true.
		this(context, layoutResId, items, totalPages, usePageNumbers);
		this.viewerLoaded = viewerLoaded;
	}

	/**
	 * Redraws the list so getView re-runs setEnabled on every visible delete button.
	 */
	public void notifyViewerLoaded() {
		viewerLoaded = true;
		notifyDataSetChanged();
	}

	public CommentsAdapter(Context context, int layoutResId, ArrayList<Object> items, int totalPages, boolean usePageNumbers) {
		super(context, layoutResId, items);
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResId;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.totalPages = totalPages;
		this.usePageNumbers = usePageNumbers;
	}

	/**
	 * Does nothing on an empty list. The first listener only dismisses the popup; the second
	 * removes the row at the position captured when the button was bound, then dismisses.
	 */
	private void confirmDelete(final int position) {
		if (items != null && items.size() > 0) {
			dialog = PopupDialogs.showConfirmCancelPopup(
					context,
					true,
					context.getString(R.string.noti_str),
					context.getString(R.string.annotation_delete),
					context.getString(R.string.cancel_str),
					context.getString(R.string.confirm_str),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeItem(position);
							dialog.dismiss();
						}
					}, null);
		}
	}



	/**
	 * The color swatch is set INVISIBLE rather than GONE, so it keeps its space in the row and
	 * bookmark rows line up with highlight rows.
	 */
	private void bindBookmark(ViewHolder holder, Bookmark bookmark) {
		long time = NumberUtil.toMillis(bookmark.uniqueID);
		holder.bodyView.setVisibility(View.GONE);
		holder.titleView.setText(bookmark.text);
		holder.colorView.setVisibility(View.INVISIBLE);
		holder.iconView.setBackgroundResource(R.drawable.icon_list_bookmark);

		double progressAll = bookmark.percentInBook;
		// With page numbers on, percentInBook is treated as a page count: 50 out of totalPages 200
		// gives (50/200)*100 = 25.0%.
		if(usePageNumbers){
			progressAll = (bookmark.percentInBook/(double)totalPages) * 100;
		}
		String useCnt = ViewerSettings.getInstance().getPageNumberDisplay(context);
		boolean purchasedForm = useCnt.equals("true");
		// Gets the raw percentInBook, not progressAll. The bookmark's page is passed only when
		// page numbers are on; otherwise 0 is passed.
		String pageStr = FormatUtil.getPageLabel(bookmark.percentInBook, ViewerState.getTotalPageCount(),
				usePageNumbers ? bookmark.page : 0, purchasedForm);
		holder.pageView.setText(NumberUtil.roundToTwoDecimals(progressAll) + "%" + pageStr);

		holder.timeView.setText(BookHelper.formatDate(time, "yyyy.MM.dd HH:mm"));
		AppLog.d(TAG, "comment : " + bookmark.percentInBook + ", " + NumberUtil.roundToTwoDecimals(progressAll));

		AppLog.d(TAG, "#boomarkItem.page : " + bookmark.page);
		AppLog.d(TAG, "# boomarkItem.creationTime : " + bookmark.creationTime);
		AppLog.d(TAG, "# chapter file : " + bookmark.chapterFile);
		AppLog.d(TAG, "# boomarkItem.path : " + bookmark.path);
		AppLog.d(TAG, "# boomarkItem.text : " + bookmark.text);
		AppLog.d(TAG, "# boomarkItem.uniqueID : " +bookmark.uniqueID);
		AppLog.d(TAG, "# boomarkItem.uniqueID Date : " + BookHelper.formatDate(bookmark.uniqueID * 1000L, "yyyy.MM.dd"));
		AppLog.d(TAG, "# boomarkItem.uniqueID Time : " + BookHelper.formatDate(bookmark.uniqueID * 1000L, "HH:mm:ss"));
	}

	/**
	 * An empty or null memo hides the body and shows the highlighter icon. Otherwise the memo is
	 * shown in the body with the memo icon.
	 */
	private void bindHighlight(ViewHolder holder, Highlight highlight) {
		long time = NumberUtil.toMillis(highlight.uniqueID);
		int iconID = R.drawable.icon_highlighter;
		if(highlight.memo == null || highlight.memo.equals("")){//메모 텍스트가 없으면
			iconID = R.drawable.icon_highlighter;
			holder.bodyView.setVisibility(View.GONE);
		} else {
			iconID = R.drawable.icon_list_memo;
			holder.bodyView.setText(highlight.memo);
			holder.bodyView.setVisibility(View.VISIBLE);
		}
		holder.colorView.setVisibility(View.VISIBLE);
		holder.colorView.setBackgroundResource(getHighlighterDrawable(highlight.colorIndex));

		// Long highlights are cut to their first 999 characters: a 1500-character highlight shows
		// characters 0 to 998.
		int maxTextLength = 999;
		String highlightText = highlight.text;
		if(highlight.text.length() > maxTextLength){
			highlightText = highlight.text.substring(0, maxTextLength);
		}

		holder.titleView.setText(highlightText);
		holder.iconView.setBackgroundResource(iconID);

		// Unlike bookmarks, the highlight percentage is used as-is, whatever usePageNumbers is.
		double progressAll = highlight.percentInBook;

		String useCnt = ViewerSettings.getInstance().getPageNumberDisplay(context);
		boolean purchasedForm = useCnt.equals("true");
		String pageStr = FormatUtil.getPageLabel(progressAll, ViewerState.getTotalPageCount(),
				usePageNumbers ? highlight.page : 0, purchasedForm);
		holder.pageView.setText(NumberUtil.roundToTwoDecimals(progressAll) + "%" + pageStr);

		holder.timeView.setText(BookHelper.formatDate(time, "yyyy.MM.dd HH:mm"));
		AppLog.d(TAG, "highlightMemo : " + highlight.percentInBook + ", " + NumberUtil.roundToTwoDecimals(progressAll));

		AppLog.d(TAG, "# highlightItem.page : " + highlight.page);
		AppLog.d(TAG, "# highlightItem.creationTime : " + highlight.creationTime);
		AppLog.d(TAG, "# chapter file : " + highlight.chapterFile);
		AppLog.d(TAG, "# boomarkItem.text : " + highlight.text);
		AppLog.d(TAG, "# highlightItem.uniqueID : " +highlight.uniqueID);
		AppLog.d(TAG, "# highlightItem.uniqueID Date : " + BookHelper.formatDate(highlight.uniqueID * 1000L, "yyyy.MM.dd"));
		AppLog.d(TAG, "# highlightItem.uniqueID Time : " + BookHelper.formatDate(highlight.uniqueID * 1000L, "HH:mm:ss"));
	}

	private void setItems(ArrayList<Object> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Bookmarks refresh both the bookmark state and the page; highlights refresh only the page.
	 * Removal is by object, so if the list holds equal duplicates, the first one is the one
	 * removed.
	 */
	private void removeItem(int position) {
		Object comment = items.get(position);
		if(comment instanceof Bookmark){
			AppLog.d(TAG, "" + ((Bookmark) comment).chapterId);
			AppLog.d(TAG, "" + ((Bookmark) comment).chapterFile);
			AppLog.d(TAG, "" + ((Bookmark) comment).text);
			ViewerEpubMainActivity.viewerContainer.deleteBookmark((Bookmark) comment);
			ViewerEpubMainActivity.viewerContainer.refreshBookmark();
			ViewerEpubMainActivity.viewerContainer.refreshPage();
		} else {
			ViewerEpubMainActivity.viewerContainer.deleteHighlight((Highlight) comment);
			ViewerEpubMainActivity.viewerContainer.refreshPage();
		}

		items.remove(comment);

		// Redraws the list; since the list is the same object, this mainly triggers
		// notifyDataSetChanged.
		setItems(items);
	}

	/**
	 * Indexes 1 to 4 map to their own drawables; 0 and any other value fall back to highlighter_o.
	 */
	private int getHighlighterDrawable(int index){
		int drawableId = R.drawable.highlighter_o;
		switch(index){
			case 1 : drawableId = R.drawable.highlighter_p; break;
			case 2 : drawableId = R.drawable.highlighter_y; break;
			case 3 : drawableId = R.drawable.highlighter_g; break;
			case 4 : drawableId = R.drawable.highlighter_v; break;
		}
		return drawableId;
	}


	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;

		// A view is inflated and its children looked up only when no recycled row is given. A
		// recycled row reuses the holder stored in its tag.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(layoutResId, null);

			holder.commentsLayout = (RelativeLayout)view.findViewById(R.id.viewerCommentsLayout);
			holder.colorView = view.findViewById(R.id.viewerCommentsColor);
			holder.deleteButton = (ImageButton)view.findViewById(R.id.viewerCommentsDelete);
			holder.titleView = (TextView)view.findViewById(R.id.viewerCommentsTitle);
			holder.bodyView = (TextView)view.findViewById(R.id.viewerCommentsBody);
			holder.iconView = (ImageView)view.findViewById(R.id.viewerCommentsIcon);
			holder.pageView = (TextView)view.findViewById(R.id.viewerCommentsPage);
			holder.timeView = (TextView)view.findViewById(R.id.viewerCommentsTime);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Object item = items.get(position);
		// A null item leaves the row unbound, so a recycled row keeps whatever it showed before.
		if (item != null) {
			if(item instanceof Bookmark)
				bindBookmark(holder, (Bookmark) item);
			else
				bindHighlight(holder, (Highlight) item);

			holder.deleteButton.setEnabled(viewerLoaded);
			// The listener is set again on every bind because a recycled row would otherwise still
			// hold the position it had before.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete(position);
				}
			});
		}

		return view;
	}

	/**
	 * Caches a row's child views so each bind avoids repeated findViewById lookups.
	 */
	private static class ViewHolder {
		public RelativeLayout commentsLayout;
		public View colorView;
		public ImageButton deleteButton;
		public TextView titleView;
		public TextView bodyView;
		public ImageView iconView;
		public TextView pageView;
		public TextView timeView;
	}

}
