/*
 * A drawing canvas view that turns a delayed long-press message into one of three actions. The
 * press can start a drag, open a text sprite for editing, or switch to image handling. The view
 * also runs undo through the canvas controller and passes zoom requests to a zoom controller. The
 * long-press handler and the public methods share state: the controller, the zoom and snap flags,
 * and previousMode, which holds the mode to return to once text editing ends. Nested listener
 * interfaces and small helper types round out the view's public surface.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import java.util.ArrayList;

/**
 * View for canvas
 */
public class CanvasView extends View implements Callback {

    /**
     * Handles only message code 2, the long press, and reads the press position from the bundle
     * keys "pos_x" and "pos_y". Any other code throws.
     */
    private final class TouchHandler extends Handler {
        private static final int LONG_PRESS = 2;

        private TouchHandler() {
        }

        /**
         * The int argument is unused and only reaches the private no-argument constructor.
         */
        TouchHandler(int ignored) {
            this();
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case LONG_PRESS:
                    // While editing is set, the press is dropped before any event is obtained, so
                    // nothing needs recycling.
                    if (CanvasView.this.editing) {
                        return;
                    }
                    MotionEvent event;
                    Bundle b = msg.getData();
                    int action = MotionEvent.ACTION_DOWN;
                    // Builds a synthetic ACTION_DOWN at the stored position, with zero times and a
                    // meta state equal to the action value (0).
                    event = MotionEvent.obtain(0, 0, action, b.getFloat("pos_x"), b.getFloat("pos_y"), action);
                    // For tool types other than 1 and 2, the press can only start a drag. Types 1
                    // and 2 first hit-test the sprite layer.
                    if (CanvasView.this.controller.getToolType() != 1
                            && CanvasView.this.controller.getToolType() != 2) {
                        // A drag starts only when a listener is set and hasSprites is true. An
                        // open text box first loses its input method.
                        if (CanvasView.this.dragListener != null && CanvasView.this.hasSprites) {
                            if (CanvasView.this.isShowTextBox()) {
                                CanvasView.this.hideImm();
                            }
                            CanvasView.this.dragListener.onStart();
                            CanvasView.this.dragListener.onMove(event.getX(), event.getY());
                            CanvasView.notifyLongPress(CanvasView.this);
                        }
                    } else {
                        // Saved here so that resetTextMode can later return from mode 3 to this
                        // mode.
                        previousMode = CanvasView.this.getMode();
                        SpriteObject sprite = CanvasView.this.controller.spriteLayer.findSpriteAt(new FloatPoint(event.getX(), event.getY()));
                        if (sprite != null) {
                            // Drops the stroke in progress before the tool changes, so the down
                            // that began the press leaves no mark.
                            CanvasView.this.controller.cancelCurrentStroke();
                            if (sprite instanceof TextSprite) {
                                TextSprite textSprite = (TextSprite) sprite;
                                textSprite.beginEdit();
                                CanvasView.this.controller.setToolType(4);
                                // The tool stays locked only while the synthetic down is handled
                                // by tool type 4, then unlocks.
                                CanvasView.this.controller.getCurrentTool().setLocked(true);
                                CanvasView.this.controller.handleTouchEvent(event);
                                CanvasView.this.controller.getCurrentTool().setLocked(false);
                                // The zoom reset must come before setZoomEnable(false) below,
                                // because zoomTo does nothing while zoom is disabled.
                                if (!CanvasView.this.allowTextBoxSnap) {
                                    CanvasView.this.setMinZoom(1.0f);
                                    CanvasView.this.zoomTo(1.0f);
                                }
                                // The sprite is hidden while its text, size, colour, font, style,
                                // alignment and line spacing are copied into a text box placed
                                // over its screen bounds.
                                sprite.visible = false;
                                final TextData data = new TextData(textSprite.getSize(), textSprite.getColor(), textSprite.getText().toString(), textSprite.getFont(), textSprite.getStyle(), textSprite.getAlignment(), textSprite.getLineSpacing());
                                CanvasView.this.createTextBox(CanvasView.this.controller.spriteLayer.toScreenRect(textSprite.bounds), textSprite.getText(), data);
                                CanvasView.this.controller.getCurrentTool().bind(CanvasView.this.controller);
                                if (zoomEnabled) {
                                    CanvasView.updateTextBoxZoom(CanvasView.this);
                                }
                                if (!CanvasView.this.allowTextBoxSnap) {
                                    setZoomEnable(false);
                                }
                                CanvasView.notifyLongPress(CanvasView.this);
                                if (CanvasView.this.modeChangeListener != null) {
                                    CanvasView.this.modeChangeListener.onModeChanged(4);
                                }
                            } else if (sprite instanceof ImageSprite) {
                                // For an image sprite, eraser mode is turned off and the down goes
                                // to tool type 3. Listeners receive mode 3 instead of 4.
                                CanvasView.this.updateEraserMode(false);
                                CanvasView.this.controller.setToolType(3);
                                CanvasView.this.controller.handleTouchEvent(event);
                                if (CanvasView.this.modeChangeListener != null) {
                                    CanvasView.this.modeChangeListener.onModeChanged(3);
                                }
                            }
                        } else {
                            // No sprite was hit, so the press may start a drag. Unless
                            // removeLongPressStroke is cleared, the stroke begun by the press is
                            // also cancelled.
                            if (CanvasView.this.dragListener != null) {
                                if (hasSprites) {
                                    CanvasView.this.dragListener.onStart();
                                    CanvasView.this.dragListener.onMove(event.getX(), event.getY());
                                    CanvasView.notifyLongPress(CanvasView.this);
                                }
                            }
                            if (removeLongPressStroke) {
                                CanvasView.this.controller.cancelCurrentStroke();
                            }
                            CanvasView.this.controller.refresh();
                        }
                    }
                    // Reached by every branch, so the obtained event is always recycled.
                    event.recycle();
                    super.handleMessage(msg);
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    private ModeChangeListener modeChangeListener;
    private HandlePosition touchedHandle;
    CanvasContext controller;
    private ArrayList<StrokeSprite> strokes;
    private Rect bounds;
    private ArrayList<StrokeSprite> cachedStrokes;
    CanvasLayer currentLayer;
    private CanvasItem primaryItem;
    private SettingInfo settingInfo;
    private CanvasItem secondaryItem;
    private float scaleFactor;
    private int cachedOffset;
    private DrawingTool drawingTool;
    private ZoomController zoomController;
    private ImageButton secondaryButton;
    private int viewWidth;
    private DragListener dragListener;
    private int lastX;
    private int lastY;
    private int selectedColor;
    /**
     * -1 means no pointer is being tracked.
     */
    private int touchPointId = -1;
    /**
     * Mode restored by resetTextMode. It starts at 1 until a long press records the current mode.
     */
    private int previousMode = 1;
    private boolean editing = false;
    private boolean inTextEdit = false;
    /**
     * When false, opening a text box forces minimum zoom and zoom to 1.0 and then disables zoom.
     */
    private boolean allowTextBoxSnap = true;
    Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;
    private boolean zoomEnabled = true;
    private boolean hasSprites = true;
    private boolean removeLongPressStroke = true;
    private Context context;

    /**
     * Returns false with no change when there is no controller, when brush parameters exist but
     * are not ready, or when the controller cannot undo. Otherwise it returns true, even if
     * undoState is null and nothing is applied.
     */
    public boolean undo() {
        BaseCanvasController model = this.controller;
        if (model == null) {
            return false;
        }
        BrushParams brushParams = model.brushParams;
        if (brushParams != null && !brushParams.ready) {
            return false;
        }
        if (!model.canUndo()) {
            return false;
        }
        BaseCanvasController target = this.controller;
        CanvasState undoState = target.undoState;
        if (undoState != null) {
            // The undo state becomes active and is applied, and every sprite is invalidated so the
            // layer redraws.
            target.activeState = undoState;
            undoState.apply(target);
            target.spriteLayer.invalidateAll();
            CanvasState active = target.activeState;
            // Applying the state can change the pair. If undoState no longer equals the active
            // state, the two are exchanged, with setStateActive(false) called before the exchange
            // and setStateActive(true) after it.
            if (!target.undoState.equals(active)) {
                target.activeState = target.undoState;
                target.setStateActive(false);
                target.undoState = active;
                target.setStateActive(true);
            }
            target.refresh();
            HistoryChangeListener listener = target.historyListener;
            if (listener != null) {
                // Listeners receive the undo and redo availability as it stands after the swap.
                listener.onHistoryChanged(target.canUndo(), target.canRedo());
            }
        }
        // An open text box is closed and the text settings are restored, so the restored canvas is
        // not edited with stale text input.
        if (isShowTextBox()) {
            showTextBox(false);
            restoreTextSettingInfo();
        }
        return true;
    }

    /**
     * Leaves text mode (3) for the mode saved at the last long press. The input method is hidden
     * in every mode.
     */
    protected final void resetTextMode() {
        if (getMode() == 3) {
            changeModeTo(previousMode);
        }
        hideImm();
    }

    /**
     * Does nothing while zoom is disabled or no zoom controller is set.
     */
    public void zoomTo(float scale) {
        if (zoomEnabled) {
            ZoomController zoomController = this.zoomController;
            if (zoomController != null) {
                zoomController.setZoom(scale);
            }
        }
    }

    /**
     * Same guards as zoomTo(float), but the scale is applied around the point (x, y).
     */
    public void zoomTo(float x, float y, float scale) {
        if (zoomEnabled) {
            ZoomController zoomController = this.zoomController;
            if (zoomController != null) {
                zoomController.zoomAt(x, y, scale);
            }
        }
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable propagates unchanged. The RuntimeException
        // return type lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }

    // Drag handle positions of a selection frame.
    private enum HandlePosition {
        NONE,
        LEFT,
        TOP,
        RIGHT,
        BOTTOM,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        CENTER
    }

    // Forwards hover events to a listener that may be replaced later.
    static final class HoverListenerHolder {
        /**
         * May be replaced or left null at any time. The forwarder reads it on each hover event.
         */
        public View.OnHoverListener listener;
        /**
         * Reports the event as not consumed when no listener is set.
         */
        public View.OnHoverListener forwarder = new View.OnHoverListener() {
            @Override
            public final boolean onHover(View view, MotionEvent event) {
                View.OnHoverListener target = HoverListenerHolder.this.listener;
                if (target != null) {
                    return target.onHover(view, event);
                }
                return false;
            }
        };
    }

    public interface ActionListener {
        void onAction();
    }

    public enum ObjectType {
        None,
        Stroke,
        Image,
        Text
    }

    public interface MatrixListener {
        void onMatrixChanged(Matrix matrix);

        void onMatrixReset();
    }

    public interface ValueListener {
        void onValueChanged(int value);
    }

    /**
     * Called by undo with the current canUndo and canRedo results.
     */
    public interface HistoryChangeListener {
        void onHistoryChanged(boolean undoable, boolean redoable);
    }

    public interface UpdateListener {
        void onUpdate();
    }

    /**
     * A long press calls onStart, then onMove once with the press position.
     */
    public interface DragListener {
        void onStart();

        void onMove(float x, float y);
    }

    /**
     * The long-press handler sends 4 when text editing begins and 3 when an image is taken.
     */
    public interface ModeChangeListener {
        void onModeChanged(int mode);
    }

    public interface ObjectListener {
        void onObjectAdded(CanvasObject object, boolean record, boolean notify);

        void onObjectChanged(CanvasObject object, boolean record, boolean notify, boolean select);

        boolean onObjectRequested(ObjectRequest request);

        void onObjectRemoved(CanvasObject object, boolean record, boolean notify);

        void onObjectsCleared(boolean notify);

        void onObjectSelected(CanvasObject object, boolean notify);
    }

    public interface Marker {}

    public interface StateListener {
        void onEnabledChanged(boolean enabled);

        void onSelectedChanged(boolean selected);

        void onVisibilityChanged(boolean visible);

        void onPressedChanged(boolean pressed);
    }

    public interface ReadyListener {
        void onReady();
    }
}
