/*
 * Builds and drives the footer row of a paged list. The constructor inflates more_item once and
 * keeps its spinner, caption and arrow. Callers then switch the row between a loading state
 * (showMore) and a scroll-up state (showScrollUp). getView hands out the same inflated view each
 * time, so the list and this object share one row.
 */
package com.fenvovik.ebook.common.b2c.buylist;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.DebugSet;

public class BuyListMoreItem {

	private ProgressBar mProgress;
	private TextView mCaption;
	private ImageView mArrow;

	private Context context;
	private View moreView;

	/**
	 * Items per page assumed by the count that showMore writes into the caption.
	 */
	private final int pageSize = 25;

	public BuyListMoreItem(Context context) {
		this.context = context;

		// The cast means the context passed in must be an Activity, or construction throws
		// ClassCastException.
		this.moreView = ((Activity)context).getLayoutInflater().inflate(
				R.layout.more_item, null, false);

		this.mProgress = (ProgressBar) moreView
				.findViewById(R.id.buylist_more_progress);

		this.mCaption = (TextView) moreView
				.findViewById(R.id.buylist_more_item_txt);

		this.mArrow = (ImageView) moreView.findViewById(R.id.bylist_more_arrow);

	}

	void showMore(int curPage, int curCount, int totalCount) {
		DebugSet.Debug("test", "showMore");
		String captionTxt = this.context
				.getString(R.string.buylist_txt_more_plus);

		// #A works out to (curPage - 1) * pageSize + curCount; for example, curPage 3 with 10
		// items on it gives 75 - 15 = 60. #B becomes totalCount.
		captionTxt = captionTxt.replace("#A", String.valueOf(curPage * pageSize
				- (pageSize - curCount))).replace("#B",
				String.valueOf(totalCount));

		mProgress.setVisibility(View.VISIBLE);
		mCaption.setText(captionTxt);
		mArrow.setVisibility(View.GONE);
	}

	void showScrollUp() {
		DebugSet.Debug("test", "showScrollUp");
		String captionTxt = context.getString(R.string.buylist_txt_more_rollup);

		mProgress.setVisibility(View.GONE);
		mCaption.setText(captionTxt);
		mArrow.setVisibility(View.VISIBLE);
	}

	View getView() {
		DebugSet.Debug("test", "getView");
		return this.moreView;
	}
	void setVisibility(int visibility) {
	    moreView.setVisibility(visibility);
	}
    /**
     * The root of more_item must be a LinearLayout; the listener goes on its first child, not on
     * the root.
     */
    void setOnTouchListener(View.OnTouchListener onTouchListener) {
        ((LinearLayout) moreView).getChildAt(0).setOnTouchListener(onTouchListener);
    }
}
