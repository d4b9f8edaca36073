/*
 * Adds an edit mode to ListView that turns touches into per-row callbacks; outside edit mode every
 * touch goes to ListView. On press, the list records the row and the innermost visible view under
 * the finger, then reports focus. On release, it reports a click if the finger is still on that
 * row or on no row. Lifting over another row reports a drop from the pressed row to that row. The
 * pressed row, item and control are shared between the press and the release that follows.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 책장 목록 (BookShelfCategory): 편집 모드에서 줄을 끌어 다른 줄에 놓으면 DropListener.drop(from, to),
 * 줄 안의 뷰를 누르면 FocusListener.focus, 그 자리에서 떼면 ClickListener.click 을 부른다
 * (itemview = 줄, ctrlview = 줄 안에서 눌린 가장 안쪽의 보이는 뷰).
 */
public class TouchListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface ClickListener {
		void click(int position, View itemview, View ctrlview);
	}

	public interface FocusListener {
		void focus(int position, View itemview, View ctrlview);
	}

	private DropListener mDropListener;
	private ClickListener mClickListener;
	private FocusListener mFocusListener;
	private boolean mEditMode = false;
	private int mEditPosition = -1;
	/**
	 * INVALID_POSITION means no press is in progress; it is reset after every release.
	 */
	private int mDownPosition = INVALID_POSITION;
	private View mDownItem;
	private View mDownCtrl;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setClickListener(ClickListener l) {
		mClickListener = l;
	}

	public void setFocusListener(FocusListener l) {
		mFocusListener = l;
	}

	public void setEditMode(boolean editMode) {
		mEditMode = editMode;
	}

	public void setEditPosition(int position) {
		mEditPosition = position;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mEditMode) {
			return super.onTouchEvent(ev);
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownPosition = pointToPosition(x, y);
			if (mDownPosition != INVALID_POSITION) {
				// Children cover only the visible rows, so row 12 with row 10 first on screen is
				// child 2.
				mDownItem = getChildAt(mDownPosition - getFirstVisiblePosition());
				// findCtrl works in the row's coordinates; only the row's top is subtracted, and x
				// is used as is.
				mDownCtrl = findCtrl(mDownItem, x, y - mDownItem.getTop());
				mEditPosition = mDownPosition;
				if (mFocusListener != null) {
					mFocusListener.focus(mDownPosition, mDownItem, mDownCtrl);
				}
			}
			// Consuming the press keeps the rest of the gesture coming to this view.
			return true;
		case MotionEvent.ACTION_UP:
			int upPosition = pointToPosition(x, y);
			if (mDownPosition != INVALID_POSITION) {
				// Lifting outside every row still counts as a click, never a drop.
				if (upPosition == mDownPosition || upPosition == INVALID_POSITION) {
					if (mClickListener != null) {
						mClickListener.click(mDownPosition, mDownItem, mDownCtrl);
					}
				} else if (mDropListener != null) {
					mDropListener.drop(mDownPosition, upPosition);
				}
			}
			mDownPosition = INVALID_POSITION;
			return true;
		// Moves and other actions are consumed without reaching ListView, so the list neither
		// scrolls nor selects while editing.
		default:
			return true;
		}
	}

	/**
	 * Searches children from last to first, and descends into the first visible child whose hit
	 * rectangle holds the point. The point is shifted into that child's frame, so (50,30) over a
	 * child at left 40, top 10 becomes (10,20). Returns the deepest match, or the view itself when
	 * no child matches.
	 */
	private View findCtrl(View view, int x, int y) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			Rect r = new Rect();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				child.getHitRect(r);
				if (child.getVisibility() == VISIBLE && r.contains(x, y)) {
					return findCtrl(child, x - child.getLeft(), y - child.getTop());
				}
			}
		}
		return view;
	}
}
