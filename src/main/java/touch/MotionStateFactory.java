/*
 * Public entry point for creating MotionState objects, whose constructor is package-private and
 * reads from the event. A null event is rejected here.
 */
package touch;

import android.view.MotionEvent;

public class MotionStateFactory {

public static MotionState create(MotionEvent event) {
  if (event == null) {
    throw new IllegalArgumentException("Event can't be null.");
  }
  return new MotionState(event);
}
}
