/*
 * Reports each size change of the web view to at most one listener, set or replaced through
 * setOnSizeChangeListener.
 */
package com.fenvovik.ebook.common.b2c.reader.epub;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * EPubViewer 의 본문 WebView: 크기가 바뀌면 OnSizeChangeListener 에 알린다.
 */
public class CustomWebView extends WebView {

	public interface OnSizeChangeListener {
		public boolean onWebViewSizeChanged(int w, int h);
	}

	private OnSizeChangeListener mOnSizeChangeListener;

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangeListener(OnSizeChangeListener listener) {
		mOnSizeChangeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		// The superclass runs first so the view has taken the new size before the listener reacts;
		// the old size is not passed on.
		super.onSizeChanged(w, h, ow, oh);
		if (mOnSizeChangeListener != null) {
			mOnSizeChangeListener.onWebViewSizeChanged(w, h);
		}
	}
}
