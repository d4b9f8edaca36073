/*
 * Routes touches and keys for a ReflowableWebView. Every touch first goes to a GestureDetector
 * whose handler turns flings, taps, double taps and long presses into reader callbacks; onTouch
 * then handles down, move, up and cancel itself. The static flags ignoreTap and longPressed are
 * reset on each down, and lastEvent is kept for other code. The reader's touchLocked, blockKeys,
 * selectionMode and flingDisabled flags gate what is passed on.
 */
package app.reader;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.norronex.epub.reflowable.ReflowableWebView;
import com.norronex.epub.viewer.BookHelper;

public class PageTouchListener implements View.OnTouchListener, View.OnKeyListener {

	private static final int SWIPE_MAX_OFF_PATH = 250;

	private static final int SWIPE_THRESHOLD_VELOCITY = 100;

	private static final int SWIPE_MIN_DISTANCE = 120;

	public ReflowableWebView reader;

	public static MotionEvent lastEvent;

	public static boolean ignoreTap = false;

	public static boolean longPressed = false;

	private GestureDetector gestureDetector;

	private float startX;

	private float startY;
	
	public int moveThreshold = 150;

	public float downY = 0;

	public boolean scrolling = false;

	public PageTouchListener(Context c, ReflowableWebView reader) {
		gestureDetector = new GestureDetector(c,new GestureHandler());
		this.reader = reader;
	}

	private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if(reader.flingDisabled||reader.selectionMode)
				return false;
			
			float y1 = e1.getY();
			float y2 = e2.getY();

			// Flings drifting more than 250 px vertically are ignored. A horizontal travel over
			// 120 px faster than 100 px/s picks direction 2 for right-to-left and 1 for
			// left-to-right, and every path returns false.
			if (Math.abs(y1 - y2) > SWIPE_MAX_OFF_PATH)
				return false;
			float deltaX = e1.getX() - e2.getX();
			float deltaY = e1.getY() - e2.getY();
			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				reader.onFling(e1,deltaX,deltaY,2);
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				reader.onFling(e1,deltaX,deltaY,1);
			} else {
				return false;
			}
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			reader.onDoubleTap((int) e.getX(), (int) e.getY());
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Fires only once the detector rules out a double tap, and is skipped while ignoreTap
			// is true.
			if (ignoreTap)
				return false;

			lastEvent = e;
			reader.onSingleTap((int) e.getX(), (int) e.getY());
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if(reader!=null){
				reader.onLongPress((int) e.getX(), (int) e.getY());
				longPressed = true;
			}
			super.onLongPress(e);
		}

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		if (reader.blockKeys) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(reader.touchLocked)
			return true;
		
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		// The detector sees every event, including moves consumed below, before the switch runs.
		gestureDetector.onTouchEvent(event);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			ignoreTap = false;
			longPressed = false;
			startX = event.getX();
			startY = event.getY();
			reader.onTouchDown((int) startX,(int) startY);
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			
			if (reader.selectionMode) {
				// In selection mode, deltas are measured from the down point, and after a long
				// press the move goes to onLongPressMove instead of onTouchMove.
				float deltaX = event.getX() - startX;
				float deltaY = event.getY() - startY;

				if (longPressed)
					reader.onLongPressMove((int) event.getX(),(int)event.getY(), deltaX, deltaY);
				else
					reader.onTouchMove((int) event.getX(),(int)event.getY(), deltaX, deltaY);

				return true;
			} else if (BookHelper.verticalScroll) {
				float scrollDeltaY = 0;
				float tempY = downY;
				float scrollDeltaX = 0;

				float currentX = event.getX();
				float currentY = event.getY();

				scrollDeltaX = startX - currentX;
				scrollDeltaY = startY - currentY;

				// atan2 of the delta from the last step point gives the drag direction; taking the
				// absolute value folds it into 0 to 180 degrees, so up and down drags both read
				// near 90. With scrollAngle 30, angles between 60 and 120 scroll.
				double angle = Math.toDegrees(Math.atan2(scrollDeltaY,
						scrollDeltaX));
				angle = Math.abs(angle);

				if (angle < 0) {
					angle = 360.0 + angle;
				}

				// Scrolling starts after more than moveThreshold (150 px) of vertical travel from
				// the down point and stays on until ACTION_UP or ACTION_CANCEL.
				if (Math.abs(tempY - currentY) > moveThreshold
						&& !scrolling) {
					scrolling = true;
				}

				if (scrolling) {
					if (90 - BookHelper.scrollAngle < angle
							&& angle < 90 + BookHelper.scrollAngle) {

						// A finger moving down (negative delta) scrolls by -1 and a finger moving
						// up scrolls by 1. Resetting the start point measures the next step from
						// here, so each move event yields at most one step.
						if (scrollDeltaY < 0)
							reader.scrollPage(-1);
						else
							reader.scrollPage(1);

						startY = currentY;
						startX = currentX;

						return true;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			lastEvent = event;
			scrolling = false;
			reader.onTouchUp((int) event.getX(),(int) event.getY());
			break;
		case MotionEvent.ACTION_CANCEL:
			scrolling = false;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// Returning true keeps a second finger from reaching the view during selection.
			if (reader.selectionMode) {
				return true;
			}
			break;
		}

		return false;
	}
}
