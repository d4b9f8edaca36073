/*
 * Static helpers for Android views. They defer work until after layout or onto a view's message
 * queue, apply alpha or vertical offset with a zero-length animation fallback on platforms older
 * than Honeycomb, recycle an ImageView's bitmap, flash a background color, and replay a touch
 * event onto whichever view lies under it.
 */
package udk.android.util;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class ViewUtil {
    /**
     * The listener removes itself before it runs the action, so the action runs once, after the
     * next global layout only. The removal method is picked by SDK level because the newer name
     * exists only from Jelly Bean.
     */
    public static void executeAfterGlobalLayout(final View view, final Runnable action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            public final void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                action.run();
            }
        });
    }

    public static void recycleBitmap(ImageView view) {
        Drawable bmpDraw = view.getDrawable();
        if (bmpDraw != null) {
            // Only a BitmapDrawable owns a bitmap to recycle. The callback is cleared for any
            // drawable so that it no longer points back at the view.
            if (bmpDraw instanceof BitmapDrawable) {
                ((BitmapDrawable) bmpDraw).getBitmap().recycle();
            }
            bmpDraw.setCallback(null);
        }
    }

    @SuppressLint("NewApi")
    public static void setAlpha(final View view, final float alpha) {
        ThreadUtil.checkAndRunOnUiThread(new Runnable() {
            public final void run() {
                // Before Honeycomb there is no View.setAlpha. A zero-duration AlphaAnimation with
                // fillAfter keeps its end value, so the view stays drawn at the given alpha.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    view.setAlpha(alpha);
                    return;
                }
                AlphaAnimation animation = new AlphaAnimation(0.0f, alpha);
                animation.setDuration(0);
                animation.setFillAfter(true);
                view.startAnimation(animation);
            }
        });
    }

    @SuppressLint("NewApi")
    public static void setTranslationY(final View view, final float translationY) {
        // This uses the same zero-duration, fillAfter fallback as setAlpha, with equal start and
        // end Y so the view is simply shifted. Unlike setAlpha, it is not routed through
        // ThreadUtil.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, translationY, translationY);
            animation.setFillAfter(true);
            animation.setDuration(0);
            view.startAnimation(animation);
            return;
        }
        view.setTranslationY(translationY);
    }

    public static void toggleViewBackgroundFor(final View view, final int color, int delay) {
        // The current background is captured before it is replaced, so the runnable can restore it
        // after delay milliseconds.
        final Drawable background = view.getBackground();
        view.setBackgroundColor(color);
        view.postDelayed(new Runnable() {
            public final void run() {
                view.setBackgroundDrawable(background);
            }
        }, (long) delay);
    }

    public static void uiSimulateMotionEvent(final View targetView, final MotionEvent event) {
        // Posting queues the dispatch on the view's message queue instead of running it inside the
        // caller's frame.
        targetView.post(new Runnable() {
            public final void run() {
                dispatchTouchToView(targetView, event);
            }
        });
    }

    // Offers the event to the children first (topmost first), then to the view itself if the
    // event lies within its on-screen bounds.
    private static boolean dispatchTouchToView(View view, MotionEvent e) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            // The loop walks from the last child to the first. Later children are drawn over
            // earlier ones, so the first match is the one visible on top.
            for (int idx = vg.getChildCount() - 1; idx > -1; idx--) {
                if (dispatchTouchToView(vg.getChildAt(idx), e)) {
                    return true;
                }
            }
        }
        int[] pos = new int[2];
        view.getLocationOnScreen(pos);
        // The event's X and Y are compared against screen coordinates. For a view at screen (100,
        // 200) that is 50 by 40, a point at (120, 210) is inside and is shifted to the local point
        // (20, 10).
        if (new RectF((float) pos[0], (float) pos[1], ((float) pos[0]) + ((float) view.getWidth()), ((float) pos[1]) + ((float) view.getHeight())).contains(e.getX(), e.getY())) {
            // A copy is offset and dispatched so that the caller's event keeps its screen
            // coordinates for the other views tried. The copy is recycled afterwards.
            MotionEvent motionEvent = MotionEvent.obtain(e);
            motionEvent.offsetLocation((float) -pos[0], (float) -pos[1]);
            boolean handled = view.dispatchTouchEvent(motionEvent);
            motionEvent.recycle();
            return handled;
        }
        return false;
    }
}
