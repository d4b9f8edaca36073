/*
 * Slides a viewer's top and bottom bars out of and into view through one shared instance, using
 * visibility as the state. slideOut acts only on VISIBLE bars and leaves them GONE, slideIn acts
 * only on GONE bars and leaves them VISIBLE, and bind sets both GONE. Null views are skipped.
 */
package viewer;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class SlideAnimator {
    private static final class InstanceHolder {
        private static final SlideAnimator INSTANCE = new SlideAnimator();
    }

    private SlideAnimator() {

    }

    public static SlideAnimator getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void slideOut(View top, View bottom) {
        if (top != null && top.getVisibility() == View.VISIBLE) {
            // The view is set GONE before the 300 ms upward slide by its height starts; fillAfter
            // false leaves no translation once it ends.
            TranslateAnimation topHiddenAction = new TranslateAnimation(0f, 0f, 0f, -top.getHeight());
            topHiddenAction.setDuration(300);
            topHiddenAction.setFillAfter(false);
            top.setVisibility(View.GONE);
            top.startAnimation(topHiddenAction);
        }
        if (bottom != null && bottom.getVisibility() == View.VISIBLE) {
            // The bottom bar moves downward by its own height instead.
            TranslateAnimation bottomHiddenAction = new TranslateAnimation(0f, 0f, 0f, bottom.getHeight());
            bottomHiddenAction.setDuration(300);
            bottomHiddenAction.setFillAfter(false);
            bottom.setVisibility(View.GONE);
            bottom.startAnimation(bottomHiddenAction);
        }
    }

    public void slideIn(View top, View bottom) {
        if (top != null && top.getVisibility() == View.GONE) {
            top.setVisibility(View.VISIBLE);
            // VISIBLE is set first, then the bar slides from one height above back to its place;
            // offsets come from getHeight() at call time.
            TranslateAnimation topShowAction = new TranslateAnimation(0f, 0f, -top.getHeight(), 0f);
            topShowAction.setDuration(300);
            topShowAction.setFillAfter(true);
            top.startAnimation(topShowAction);
        }
        if (bottom != null && bottom.getVisibility() == View.GONE) {
            bottom.setVisibility(View.VISIBLE);
            TranslateAnimation bottomShowAction = new TranslateAnimation(0f, 0f, bottom.getHeight(), 0f);
            bottomShowAction.setDuration(300);
            bottomShowAction.setFillAfter(true);
            bottom.startAnimation(bottomShowAction);
        }
    }

    /**
     * Takes charge of a viewer's two bars: they start hidden, so the first slideIn brings them in.
     */
    public void bind(View top, View bottom) {
        if (top != null) {
            top.setVisibility(View.GONE);
        }
        if (bottom != null) {
            bottom.setVisibility(View.GONE);
        }
    }

}
