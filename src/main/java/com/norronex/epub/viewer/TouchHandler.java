package com.norronex.epub.viewer;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Key and touch handling the viewer activity attaches to the page view: arrow and page keys turn
 * the page (in the book's reading direction); touches are left to the page view itself.
 */
public class TouchHandler implements View.OnTouchListener, View.OnKeyListener {

	private final Activity activity;
	private final ViewerContainer container;

	public TouchHandler(Activity activity, ViewerContainer container) {
		this.activity = activity;
		this.container = container;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN || activity.isFinishing()) {
			return false;
		}
		boolean rtl = container.getViewerPageDirection() == ViewerContainer.PageDirection.RTL;
		switch (keyCode) {
			case KeyEvent.KEYCODE_PAGE_DOWN:
				container.goNextPage();
				return true;
			case KeyEvent.KEYCODE_PAGE_UP:
				container.goPrevPage();
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (rtl) {
					container.goPrevPage();
				} else {
					container.goNextPage();
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (rtl) {
					container.goNextPage();
				} else {
					container.goPrevPage();
				}
				return true;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}
}
