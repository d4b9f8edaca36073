/*
 * Declares one touch-event hook whose boolean result each implementation decides.
 */
package udk.android.reader.view.pdf;

import android.view.MotionEvent;

public interface InteractionFilter {

	boolean onTouchEvent(MotionEvent ev);

}
