/*
 * Slides a snapshot of one screen aside to reveal the next, across two activities. The static
 * prepare call draws the given view into a shared bitmap and stores the width to leave visible. An
 * instance in the next screen then calls activate, which loads that bitmap into the cover and
 * builds both 300 ms animations. Only after that may open and close run. The end of the opening
 * slide calls the listener, and the end of the closing slide finishes the activity.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.fenvovik.ebook.common.b2c.R;

/**
 * 책장 목록 밀어내기 (BookShelf → BookShelfCategory): prepare 가 내 서재 화면을 그림으로 떠 두고,
 * BookShelfCategory 는 그 그림(slideout_cover)을 오른쪽으로 밀어 width 만큼만 보이게 연다(open).
 * close 는 그림을 되돌린 뒤 화면을 닫는다. 열기가 끝나면 SlideOpenComplateListener 에 알린다.
 */
public class BookShelfSlideoutHelper {

	public interface SlideOpenComplateListener {
		void slideOpenComplate();
	}

	/**
	 * Static so the snapshot taken in one activity outlives it and reaches the next one.
	 */
	private static Bitmap sCoverBitmap = null;
	private static int sWidth = -1;

	public static void prepare(Activity activity, int id, int width) {
		View view = activity.findViewById(id);
		// An unmeasured view has zero size, and a zero-sized bitmap cannot be created, so no
		// snapshot is taken then.
		if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
			sCoverBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(sCoverBitmap));
		} else {
			// Cleared so a picture from an earlier prepare is never shown; activate then leaves
			// the cover's own image.
			sCoverBitmap = null;
		}
		sWidth = width;
	}

	private final Activity mActivity;
	public ImageView mCover;
	private SlideOpenComplateListener mListener;
	private Animation mStartAnimation;
	private Animation mStopAnimation;

	public BookShelfSlideoutHelper(Activity activity) {
		mActivity = activity;
	}

	public void setSlideOpenCompleteListener(SlideOpenComplateListener listener) {
		mListener = listener;
	}

	public void activate() {
		mCover = (ImageView) mActivity.findViewById(R.id.slideout_cover);
		if (sCoverBitmap != null) {
			mCover.setImageBitmap(sCoverBitmap);
		}
		// With a 1080 px screen and a width of 200, the cover moves 880 px right and 200 px stay
		// visible. If prepare never ran, -1 moves it fully off screen.
		int shift = mActivity.getResources().getDisplayMetrics().widthPixels - sWidth;
		mStartAnimation = new TranslateAnimation(0, shift, 0, 0);
		mStartAnimation.setDuration(300);
		// Without fill-after the cover would jump back to its start once the animation ends.
		mStartAnimation.setFillAfter(true);
		mStartAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (mListener != null) {
					mListener.slideOpenComplate();
				}
			}
		});
		mStopAnimation = new TranslateAnimation(shift, 0, 0, 0);
		mStopAnimation.setDuration(300);
		mStopAnimation.setFillAfter(true);
		mStopAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Finishing with a zero transition keeps the cover, now back in place, from being
				// replaced by a second animation.
				mActivity.finish();
				mActivity.overridePendingTransition(0, 0);
			}
		});
	}

	/**
	 * Needs activate first, which creates the cover and both animations.
	 */
	public void open() {
		mCover.startAnimation(mStartAnimation);
	}

	public void close() {
		mCover.startAnimation(mStopAnimation);
	}
}
