/*
 * Wraps an existing window callback and passes every call through unchanged, while counting finger
 * lifts to trigger a periodic screen refresh. Each ACTION_UP increments a static counter shared by
 * all wrapped windows. When the counter reaches RefreshSettingActivity.refreshInterval, it resets
 * and a viewer refresh is posted 300 ms later. The delegate still receives every touch event after
 * counting, so the handling and return value of the wrapped callback are unchanged.
 */
package com.fenvovik.ebook.common.b2c.common.lifecycle;

import android.os.Handler;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.ui.settings.RefreshSettingActivity;
import com.fenvovik.ebook.module.util.AppLog;

public class TouchCountingWindowCallback implements Window.Callback {

    /**
     * Static and public, so one count runs across every wrapped window and other code can read or
     * reset it.
     */
    public static int touchCount = 0;

	/**
	 * Every Window.Callback method forwards here, and the return values come from this delegate.
	 */
	Window.Callback delegate;

	public TouchCountingWindowCallback(Window.Callback delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return delegate.dispatchGenericMotionEvent(event);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return delegate.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		return delegate.dispatchKeyShortcutEvent(event);
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return delegate.dispatchPopulateAccessibilityEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Only the final lift of a gesture is counted, so a tap or a swipe adds one; a secondary
		// finger lifting reports a different action and is skipped.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touchCount++;

			AppLog.info2("", "touch count= "+touchCount);
			
			// Read on every lift, so a changed setting takes effect on the next touch without
			// rewrapping.
			int refreshInterval = RefreshSettingActivity.refreshInterval;
			// With an interval of 5, the fifth lift makes the count 5, resets it to 0 and
			// schedules a refresh; an interval of 0 turns counting-triggered refresh off, though
			// the counter still grows.
			if(refreshInterval != 0 && touchCount >= refreshInterval) {
				touchCount = 0;
				
		        // The no-argument Handler binds to the looper of the current thread, so the
		        // refresh runs on the thread that dispatched the touch, 300 ms after the lift.
		        new Handler().postDelayed(new Runnable() {
		        	@Override
		        	public void run() {
		        		EBookCaseApplication.getInstance().getViewerHelper().refreshScreen();
		        	}
		        }, 300);
			}
		}
		// Reached for every action, counted or not, so the wrapped window sees the full event
		// stream.
		return delegate.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		return delegate.dispatchTrackballEvent(event);
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		delegate.onActionModeFinished(mode);

	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		delegate.onActionModeStarted(mode);
	}

	@Override
	public void onAttachedToWindow() {
		delegate.onAttachedToWindow();

	}

	@Override
	public void onContentChanged() {
		delegate.onContentChanged();

	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return delegate.onCreatePanelMenu(featureId, menu);
	}

	@Override
	public View onCreatePanelView(int featureId) {
		return delegate.onCreatePanelView(featureId);
	}

	@Override
	public void onDetachedFromWindow() {
		delegate.onDetachedFromWindow();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return delegate.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return delegate.onMenuOpened(featureId, menu);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		delegate.onPanelClosed(featureId, menu);
	}

	@Override
	public boolean onPreparePanel(int featureId, View v, Menu menu) {
		return delegate.onPreparePanel(featureId, v, menu);
	}

	@Override
	public boolean onSearchRequested() {
		return delegate.onSearchRequested();
	}

	/**
	 * Both search overloads and both action-mode overloads forward separately so each platform
	 * entry point reaches the delegate.
	 */
	@Override
	public boolean onSearchRequested(SearchEvent searchEvent) {
		return delegate.onSearchRequested(searchEvent);
	}


	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
		delegate.onWindowAttributesChanged(attrs);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		delegate.onWindowFocusChanged(hasFocus);
	}

	@Override
	public android.view.ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		return delegate.onWindowStartingActionMode(callback);
	}

	@Override
	public android.view.ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
		return delegate.onWindowStartingActionMode(callback, type);
	}

}
