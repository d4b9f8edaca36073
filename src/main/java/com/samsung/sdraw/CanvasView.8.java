/*
 * Drawing canvas view that applies pen, eraser, colour and text settings, switches between
 * numbered input modes and edits or clears the sprites held by the controller. Settings arrive as
 * ColorState or PenSettings objects and are pushed into both the canvas-side penSettings and the
 * SettingView, so the two stay in step. Mode changes run through changeModeTo, which uses
 * updateEraserMode to swap the pen type in and out of type 4 while remembering the previous one in
 * lastDrawMode. changeObject and clearAll rebuild or reset the controller's sprite lists and then
 * report the new undo and redo state to the controller's listener.
 */
package com.samsung.sdraw;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import java.util.ArrayList;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasHost {

    private ArrayList<StrokeSprite> strokeSprites;

    private ColorState actionListener;
    private SettingView actionRecorder;
    private EditText textEditor;
    private ImageButton secondaryButton;
    private CanvasEventListener changeListener;
    /**
     * Seven span slots; changeObject reads indices 1 to 4, one for each style bit of a TextData.
     */
    private Object[] textSpans = new Object[7];
    /**
     * Area that rectangles passed to changeObject must lie inside; the same right and bottom edges
     * cap the width and height of edited text boxes.
     */
    private RectF canvasBounds = new RectF(0, 0, 800, 480);
    private Rect bounds;
    private ArrayList<ArrayList<Integer>> groupedIndices;
    private InputState inputState;

    private SelectMode selectMode;

    CanvasContext controller;

    // Listeners
    private ModeChangeListener modeChangeListener;
    private ObjectListener objectListener;

    // State Flags
    private boolean inTextEdit = false;
    /**
     * When false, entering mode 4 fixes the zoom at 1 and turns zooming off, and leaving mode 4
     * reruns onCanvasLayout with the current view size.
     */
    private boolean allowTextBoxSnap = true;
    /**
     * Cleared, with zoom turned back on, at the start of every changeModeTo call that gets past
     * its early return.
     */
    private boolean isResizing = false;
    /**
     * Set only by mode 4 when it turns zooming off; modes 1, 2, 3 and 5 use it to turn zooming
     * back on and then clear it.
     */
    private boolean isRotating = false;
    /**
     * Makes createOverlayViews run once, the first time mode 4 is entered.
     */
    private boolean textBoxInitialized = false;
    private boolean zoomEnabled = true;
    private boolean dirtyFlag = false;
    private boolean isBackgroundSet = false;
    private boolean enabled = true;
    private boolean touchEventDispatchMode = false;

    // Pen type to restore after leaving the eraser
    int lastDrawMode = 0;

    private View.OnHoverListener hoverListener = null;

    PenSettings penSettings;

    /**
     * Copies the given color state into the current one and notifies the color listener.
     */
    protected final void restoreUndoState(ColorState t) {
        // A null state is ignored; applyUndoState has no such check and reads tt.d() whenever
        // actionListener is set.
        if (t == null)
            return;
        if (actionListener != null) {
            actionListener.e(t.d());
            actionListener.c(colorListener);
            actionListener.d();
            colorListener.a();
        }
    }

    /**
     * Copies the given color state into the current one and also hands it to the setting view.
     */
    protected final void applyUndoState(ColorState tt) {
        if (actionListener != null) {
            actionListener.e(tt.d());
            actionListener.c(colorListener);
            actionListener.d();
            colorListener.a();
        }
        if (actionRecorder != null) {
            actionRecorder.u(tt);
        }
    }

    protected final void applySettings(PenSettings ctx) {
        // Values are copied from ctx before applyPenType runs, so the pen type is applied with the
        // new values in place.
        if (penSettings != null) {
            penSettings.u(ctx.m());
            penSettings.s(ctx.k());
            penSettings.v(ctx.n());
            penSettings.q(ctx.h());
            // The g value is copied only for pen type 4, matching the check in updateEraserMode.
            if (ctx.m() == 4)
                penSettings.p(ctx.g());
            penSettings.d(sessionListener);

            int mode = penSettings.m();
            PenSettings.PenSettingsTarget l = sessionListener;

            applyPenType(this, mode);

            if (controller != null) {
                controller.n();
            }

            // Each penSettings call below is followed by the matching sessionListener call, and
            // the type-4-only pair runs first.
            if (ctx.m() == 4) {
                penSettings.g();
                l.c();
            }
            penSettings.i(mode);
            l.d();
            penSettings.l(mode);
            l.b();
            penSettings.o(mode);
            l.a();
        }
        if (actionRecorder != null) {
            actionRecorder.v(ctx);
            // The SettingView callback y is preferred; A0 is used only when y is null, and when
            // both are null the method ends without updating either.
            SettingView.ColorCallback cb = actionRecorder.y;
            if (cb != null) {
                cb.b(ctx.m());
                actionRecorder.y.k(ctx.k());
                actionRecorder.y.e(ctx.h());
                cb = actionRecorder.y;
            } else {
                cb = actionRecorder.A0;
                if (cb == null)
                    return;
                cb.b(ctx.m());
                actionRecorder.A0.k(ctx.k());
                actionRecorder.A0.e(ctx.h());
                cb = actionRecorder.A0;
            }
            cb.d(ctx.n());
        }
    }

    final void updateEraserMode(boolean isEraser) {
        // Without a controller or its g object there is nothing to retarget, so even the settings
        // sync below is skipped.
        if (controller == null || controller.g == null)
            return;

        // Pulls the SettingView's current values into penSettings first, so the rest of the method
        // works from what the setting view shows.
        if (penSettings != null && actionRecorder != null && actionRecorder.c != null) {
            penSettings.u(actionRecorder.c.m());
            penSettings.v(actionRecorder.c.n());
            penSettings.s(actionRecorder.c.k());
            penSettings.q(actionRecorder.c.h());
            if (penSettings.m() == 4)
                penSettings.p(actionRecorder.c.g());
        }

        if (isEraser) {
            if (penSettings == null)
                return;

            // Type 4 is never saved as lastDrawMode, so leaving the eraser cannot restore the
            // eraser itself. For example, if type 2 is active, 2 is saved and type 4 is set;
            // turning the eraser off later restores 2.
            if (penSettings.m() != 4)
                lastDrawMode = penSettings.m();

            if (penSettings.m() != 4) {
                if (actionRecorder != null && actionRecorder.c != null)
                    actionRecorder.c.u(4);
                penSettings.u(4);

                if (actionRecorder != null && actionRecorder.c != null)
                    penSettings.p(actionRecorder.c.g());

                // The controller's g object gets the eraser-side g value and the Eraser sprite
                // type, so strokes drawn afterwards use them.
                controller.g.g = penSettings.g();
                controller.g.i = StrokeSprite.Type.Eraser;
            }
        } else {
            // Only acts when type 4 is active, so calling this with false in any other state
            // changes nothing beyond the sync above.
            if (penSettings != null && penSettings.m() == 4) {
                if (actionRecorder != null && actionRecorder.c != null)
                    actionRecorder.c.u(lastDrawMode);
                penSettings.u(lastDrawMode);
                // Reapplies the stored n value and copies it to the controller's g object,
                // replacing the value set on entry.
                penSettings.v(penSettings.n());
                controller.g.g = penSettings.n();
            }
        }
    }
    public void cancelDrawing() {
        if (isDrawing()) {
            // A synthetic ACTION_CANCEL at (0,0), sent through the normal touch path so any stroke
            // in progress ends the same way as a cancelled touch; the event is recycled straight
            // after.
            MotionEvent domain = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
            onTouchEvent(domain);
            domain.recycle();
        }
    }

    public void changeModeTo(int mode) {
        // Returns early when controller.h is null or when controller.u() already equals mode, so
        // the listener is not notified for a repeated request.
        if (controller.h == null || controller.u() == mode)
            return;

        if (isResizing) {
            setZoomEnable(true);
            isResizing = false;
        }

        switch (mode) {
            case 1:
                if (isRotating) {
                    setZoomEnable(true);
                    isRotating = false;
                }
                // Mode 1 always leaves the eraser, putting back the pen type saved in
                // lastDrawMode.
                updateEraserMode(false);
                if (allowTextBoxSnap) {
                    controller.t(1);
                } else {
                    int current = controller.u();
                    controller.t(1);
                    // The previous value must be read before controller.t(1) changes it; only a
                    // switch away from 4 triggers the relayout.
                    if (current == 4 && !allowTextBoxSnap) onCanvasLayout(getWidth(), getHeight());
                }
                break;

            case 2:
                if (isRotating) {
                    setZoomEnable(true);
                    isRotating = false;
                }
                // The pen type is saved here, before updateEraserMode(true), because that call
                // replaces it with type 4.
                if (getMode() == 1) {
                    if (penSettings != null && penSettings.m() != 4) lastDrawMode = penSettings.m();
                }
                updateEraserMode(true);
                if (!allowTextBoxSnap) {
                    int current = controller.u();
                    controller.t(2);
                    if (current == 4 && !allowTextBoxSnap) onCanvasLayout(getWidth(), getHeight());
                } else {
                    controller.t(2);
                }
                break;

            case 3:
                // When controller.g.B() is true the switch is refused, and modeChangeListener is
                // not called.
                if (controller.g.B()) return;
                if (isRotating) {
                    setZoomEnable(true);
                    isRotating = false;
                }
                if (getMode() == 1) {
                    if (penSettings != null) lastDrawMode = penSettings.m();
                }
                if (!allowTextBoxSnap) {
                    int current = controller.u();
                    controller.t(3);
                    if (current == 4) onCanvasLayout(getWidth(), getHeight());
                } else {
                    controller.t(3);
                }
                break;

            case 4:
                if (controller.g.B()) return;
                if (!textBoxInitialized) {
                    createOverlayViews();
                    textBoxInitialized = true;
                }
                if (actionRecorder != null) actionRecorder.z();
                if (getMode() == 1) {
                    if (penSettings != null) lastDrawMode = penSettings.m();
                }
                controller.t(4);
                // With snapping off, zoom is locked at 1. isRotating records that zoom was turned
                // off here, so the next switch to another mode turns it back on.
                if (!allowTextBoxSnap) {
                    setMinZoom(1);
                    zoomTo(1);
                    if (zoomEnabled) {
                        isRotating = true;
                        setZoomEnable(false);
                    }
                }
                break;

            case 5:
                if (isRotating) {
                    setZoomEnable(true);
                    isRotating = false;
                }
                if (getMode() == 1) {
                    if (penSettings != null) lastDrawMode = penSettings.m();
                }
                if (!allowTextBoxSnap) {
                    int current = controller.u();
                    controller.t(5);
                    if (current == 4) onCanvasLayout(getWidth(), getHeight());
                } else {
                    controller.t(5);
                }
                break;
        }

        // Reached for any mode that was not refused, including values outside 1 to 5, which run no
        // case and change nothing else.
        if (modeChangeListener != null) {
            modeChangeListener.onModeChanged(mode);
        }
    }

    public boolean changeObject(CanvasObject obj) {
        boolean resultCount = false;
        if (obj != null) {
             // Unless selectMode.b is an ImageSprite, inputState.d is called with the controller
             // before the edit.
             if (!(selectMode.b instanceof ImageSprite)) {
                inputState.d(controller);
            }

            if (obj instanceof ShapeSettings) {
                ShapeSettings shape = (ShapeSettings)obj;
                for (SpriteObject spriteObj : controller.i.c) {
                    if (spriteObj instanceof ImageSprite) {
                        ImageSprite visual = (ImageSprite)spriteObj;
                        // Only the first ImageSprite whose f matches shape.a() is edited; the loop
                        // always stops after it.
                        if (visual.f == shape.a()) {
                            // A null rectangle takes the sprite's own; a rectangle outside
                            // canvasBounds or with zero or negative size stops the search, so the
                            // result stays false.
                            if (shape.d == null) {
                                shape.d = spriteObj.b;
                            }
                            else if (!canvasBounds.contains(shape.d)) {
                                break;
                            }
                            else if (!(shape.d.left < shape.d.right && shape.d.top < shape.d.bottom)) {
                                break;
                            }

                            controller.i.N(visual, shape);

                            controller.i.t();

                            LinkedList drawing = controller.i.c();
                            LinkedList secondaryRect = controller.i.p();
                            LinkedList<SpriteObject> detached = controller.i.d(TextSprite.class);
                            LinkedList<SpriteObject> f = controller.i.n(TextSprite.class);
                            LinkedList<SpriteObject> resultCount2 = controller.i.d(ImageSprite.class);
                            LinkedList<SpriteObject> bl = controller.i.n(ImageSprite.class);

                            // The lists are read before rebuilding, then re-added in a fixed
                            // order. Image sprites whose b() is false go in first, then the g
                            // calls for layers 2 and 0, and the same again for layers 3 and 4.
                            // Image sprites whose b() is true go in last with 1.
                            controller.i.u(0);
                            for (SpriteObject spObj : resultCount2) {
                                if (!spObj.b()) {
                                    controller.i.e(spObj.j(), spObj);
                                }
                            }
                            controller.i.g(2, detached, null);
                            controller.i.g(0, drawing, null);

                            controller.i.u(3);

                            for (SpriteObject spObj : bl) {
                                if (!spObj.b()) {
                                    controller.i.e(spObj.j(), spObj);
                                }
                            }
                            controller.i.g(4, f, null);
                            controller.i.g(3, secondaryRect, null);

                            for (SpriteObject spObj : bl) {
                                if (spObj.b()) {
                                    controller.i.e(1, spObj);
                                }
                            }
                            for (SpriteObject spObj : resultCount2) {
                                if (spObj.b()) {
                                    controller.i.e(1, spObj);
                                }
                            }

                            controller.n();
                            resultCount = true;
                            break;
                        }
                    }
                }
            } else if (obj instanceof TextData) {
                TextData blazor = (TextData)obj;

                // Font size is clamped to 5..20 and then multiplied by 4 for the absolute size
                // span, so 25 becomes 20, a span size of 80.
                if (blazor.d < 5) blazor.d = 5;
                else if (blazor.d > 20) blazor.d = 20;

                for (SpriteObject spObj : controller.i.c) {
                    if (spObj instanceof TextSprite) {
                        TextSprite visualElement = (TextSprite)spObj;
                        if (visualElement.f == blazor.a()) {
                            float spacing = 40;

                            if (blazor.f == null) blazor.f = visualElement.g();
                            else if (!canvasBounds.contains(blazor.f)) break;
                            else if (!(blazor.f.left < blazor.f.right && blazor.f.top < blazor.f.bottom)) break;

                            // The top-left corner is at least 40 on each axis, so a rectangle at
                            // (10, 100) is placed from (40, 100) before conversion by
                            // controller.i.b.
                            FloatPoint size = new FloatPoint(spacing < blazor.f.left ? blazor.f.left : spacing,
                                    spacing < blazor.f.top ? blazor.f.top : spacing);
                            FloatPoint worldPos = controller.i.b(size);

                            int width = (int)blazor.f.width();
                            int height = (int)blazor.f.height();

                            // Size is trimmed to keep a 40 margin from the canvas edge. With right
                            // at 800, x at 700 and width 200, 900 >= 760, so width becomes 60.
                            if (worldPos.x + width >= canvasBounds.right - spacing) width = (int)(canvasBounds.right - worldPos.x - spacing);
                            if (worldPos.y + height >= canvasBounds.bottom - spacing) height = (int)(canvasBounds.bottom - worldPos.y - spacing);

                            if (blazor.h == null) blazor.h = visualElement.x();
                            Layout.Alignment align = blazor.h;

                            if (blazor.e == null) blazor.e = visualElement.z().toString();
                            // Text longer than 128 characters is cut to its first 128. Every span
                            // uses flag 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE, and covers the whole
                            // text.
                            SpannableStringBuilder text = blazor.e.length() > 128 ? new SpannableStringBuilder(blazor.e.substring(0, 128)) : new SpannableStringBuilder(blazor.e);

                            text.setSpan(new ForegroundColorSpan(blazor.c), 0, text.length(), 18);
                            text.setSpan(new AbsoluteSizeSpan(blazor.d * 4), 0, text.length(), 18);

                            if (blazor.j == null) {
                                blazor.j = visualElement.y();
                            } else {
                                // check font availability
                                boolean found = false;
                                // A font name not found in FontSpan.e is replaced by "Sans serif",
                                // not rejected.
                                for (String f : FontSpan.e) {
                                    if (f.equals(blazor.j)) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    blazor.j = "Sans serif";
                                }
                            }
                            text.setSpan(new FontSpan(blazor.j), 0, text.length(), 18);

                            // Style bits 1, 2, 4 and 8 in blazor.i select textSpans slots 1 to 4;
                            // several bits can be set together.
                            if ((blazor.i & 1) == 1) {
                                text.setSpan(textSpans[1], 0, text.length(), 18);
                            }
                            if ((blazor.i & 2) == 2) {
                                text.setSpan(textSpans[2], 0, text.length(), 18);
                            }
                            if ((blazor.i & 4) == 4) {
                                text.setSpan(textSpans[3], 0, text.length(), 18);
                            }
                            if ((blazor.i & 8) == 8) {
                                text.setSpan(textSpans[4], 0, text.length(), 18);
                            }

                            controller.i.I(visualElement, worldPos, width, height, align, text, true);
                            inputState.l(controller);
                            resultCount = true;
                            break;
                        }
                    }
                }
            } else {
                return resultCount;
            }
            // Reached for both object kinds even when no sprite matched or the rectangle was
            // rejected, so listeners always get the current undo and redo state.
            if (controller.a != null) {
                controller.a.onUndoStateChanged(controller.i.F(), controller.i.E());
            }
        }

        return resultCount;
    }

    public void clear() {
        if (controller != null) {
            controller.a();
        }
        // clear() always calls controller.a(), the same path clearAll(false) takes, and does not
        // notify objectListener.
        resetLists();
    }

    @Deprecated
    public void clearAll() {
        // Keeps history by default, delegating to clearAll(true).
        clearAll(true);
    }

    public void clearAll(boolean keepHistory) {
        if (controller == null) return;

        if (this.isShowTextBox()) {
            controller.w().a = null;
            textEditor.setText("");
            this.showTextBox(false);
            this.restoreTextSettingInfo();
        }

        if (objectListener != null) {
            // Each sprite whose b() is true has c() called and is reported through
            // onObjectSelected with false, using the CanvasObject that matches its sprite type.
            for (SpriteObject obj : controller.i.c) {
                if (obj.b()) {
                    obj.c();
                    if (obj instanceof TextSprite) objectListener.onObjectSelected(((TextSprite)obj).A(), false);
                    else if (obj instanceof ImageSprite) objectListener.onObjectSelected(((ImageSprite)obj).u(), false);
                    else if (obj instanceof StrokeSprite) objectListener.onObjectSelected(((StrokeSprite)obj).R(), false);
                    else if (obj instanceof HistoryItem) objectListener.onObjectSelected(((HistoryItem)obj).r(), false);
                }
            }
        }

        if (objectListener != null) {
            // Dirty is reported as true only when history is discarded.
            objectListener.onDirtyChanged(!keepHistory);
        }

        if (!keepHistory) {
            controller.a();
        } else {
            // When history is kept, the undo state is reported only if controller.h exists, using
            // controller.r() and controller.q() rather than the sprite list's F() and E().
            controller.i.B();
            if (controller.h != null) {
                controller.i.r();
                controller.h.g(controller.i.a, true);
                controller.n();
                if (controller.a != null) {
                    controller.a.onUndoStateChanged(controller.r(), controller.q());
                }
            }
        }

        resetLists();
    }

    public interface ChangeListener {
        /**
         * Called by changeObject and clearAll with the current undo and redo state after sprites
         * change.
         */
        void onUndoStateChanged(boolean canUndo, boolean canRedo);
    }

    public interface ModeChangeListener {
        void onModeChanged(int mode);
    }

    public interface ObjectListener {
        void onObjectAdded(CanvasObject obj, boolean isFile, boolean overwrite);
        void onObjectChanged(CanvasObject obj, boolean disabled, boolean isClip, boolean isStationary);
        void onObjectRemoved(CanvasObject obj, boolean enable, boolean interact);
        void onObjectSelected(CanvasObject obj, boolean enabled);
        void onDirtyChanged(boolean isDirty);
        /**
         * The ObjectRegion passed in is named rect, so implementations receive a region here
         * rather than a CanvasObject.
         */
        boolean canRemoveObject(ObjectRegion rect);
    }
}
