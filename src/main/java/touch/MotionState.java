/*
 * Reduces a MotionEvent to a code held in metaState. On releases starting with "4.", it maps the
 * last pointer's tool type to 0, 512 or 1024. On other releases, it copies the event's own meta
 * state. The query methods compare against these codes.
 */
package touch;

import android.os.Build;
import android.view.MotionEvent;

public class MotionState {

  private final MotionEvent event;
  private int metaState;
  private String release = Build.VERSION.RELEASE;

	MotionState(MotionEvent event) {
		this.event = event;
		
		// If the release string is null, metaState keeps its default 0, so isPlain returns true.
		if(release != null) {
			if(release.startsWith("4.")) {
				// Only the last pointer is examined; for example, with two pointers, index 1 is
				// used, and other tool types leave 0.
				int toolType = event.getToolType((event.getPointerCount() - 1));
				
				if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
					metaState = 0;
				} else if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
					metaState = 512;
				} else if (toolType == MotionEvent.TOOL_TYPE_ERASER) {
					metaState = 1024;
				}
			} else {
				// Return the meta state in all other situations.
				metaState = event.getMetaState();
			}
		}
	}

	public boolean isEraser() {
		return metaState == 1024;
	}

	public boolean isPlain() {
		return metaState == 0;
	}

	public boolean isMouse() {
		return metaState == 512 || metaState == 2560;
	}

	public boolean isPrimaryPressed() {
		if(release != null) {
			if(release.startsWith("4.")) {
				// This requires an exact match, so the primary button pressed together with
				// another button yields false.
				return event.getButtonState() == MotionEvent.BUTTON_PRIMARY;
			} else {
				return metaState == 2560;
			}
		}
		return false;
	}
}
