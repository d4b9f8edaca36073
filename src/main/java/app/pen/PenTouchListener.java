/*
 * Routes each touch on a view to the host PenPanel's touch handler according to the event's motion
 * kind. It turns the primary-button state into down and up notifications by comparing it with the
 * state saved from the previous event.
 */
package app.pen;

import android.view.MotionEvent;
import android.view.View;

import touch.MotionState;
import touch.MotionStateFactory;

final class PenTouchListener implements View.OnTouchListener {
    public boolean wasPressed;
    final PenPanel host;

    PenTouchListener(PenPanel penPanel) {
        this.host = penPanel;
        this.wasPressed = false;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Without a handler the event is left unconsumed and wasPressed is not updated.
        if (this.host.touchHandler == null) {
            return false;
        }
        MotionState motionState = MotionStateFactory.create(motionEvent);
        boolean pressed = false;
        // Plain, mouse and eraser are tested in that order; an event matching none is reported as
        // not handled, though the primary-button tracking below still runs.
        boolean handled = motionState.isPlain() ? this.host.touchHandler.onPlainTouch(view, motionEvent) : motionState.isMouse() ? this.host.touchHandler.onMouseTouch(view, motionEvent) : motionState.isEraser() ? this.host.touchHandler.onEraserTouch(view, motionEvent) : false;
        boolean isPrimaryPressed = motionState.isPrimaryPressed();
        if (!this.wasPressed && isPrimaryPressed) {
            this.host.touchHandler.onPrimaryDown(view, motionEvent);
        } else if (this.wasPressed && !isPrimaryPressed) {
            this.host.touchHandler.onPrimaryUp(view, motionEvent);
        }
        if (isPrimaryPressed) {
            pressed = true;
        }
        this.wasPressed = pressed;
        return handled;
    }
}
