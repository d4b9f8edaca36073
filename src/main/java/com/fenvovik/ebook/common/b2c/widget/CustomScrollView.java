/*
 * Extends ScrollView so that one listener gets each scroll offset change, together with the
 * furthest vertical offset the view can reach, which is computed from its first child's height.
 */
package com.fenvovik.ebook.common.b2c.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll change, with the furthest it can scroll, to one listener.
 */
public class CustomScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScroll(int l, int t, int oldl, int oldt, int maxScroll);
	}

	private OnScrollListener onScrollListener;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// A 2000 px child in an 800 px view gives 1200. A shorter child gives 0 through the
			// max, and so does having no child.
			int maxScroll = getChildCount() > 0 ? Math.max(0, getChildAt(0).getHeight() - getHeight()) : 0;
			onScrollListener.onScroll(l, t, oldl, oldt, maxScroll);
		}
	}
}
