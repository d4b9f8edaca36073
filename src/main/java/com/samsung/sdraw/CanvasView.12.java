/*
 * A drawing canvas view that paints the controller's current tool through a zoom matrix, overlays
 * fading scroll bars, and routes touches between a zoom and pan controller, a text editor resize
 * grab and the controller's stroke handling. onSizeChanged fixes the content bounds, onLayout
 * passes them to the zoom controller and canvas settings, and onDraw lazily creates the zoom
 * controller and draws from them. Touch handling sets flags that onDraw reads: isStrikethrough
 * starts the scroll bar fade-in, scrollBarFadeOut drives the fade-out, and alpha carries the
 * current step. Contents are saved to disk on detach and reloaded on the next attach, but only
 * when enough storage was free.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.StatFs;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.RelativeLayout;
import java.io.File;
import java.util.ArrayList;

public class CanvasView extends View implements CanvasCallbacks {
    /**
     * Together with TAP_TIMEOUT, sets when handler message 2 is due after a down event: down time
     * plus tap timeout plus long-press timeout.
     */
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private HoverListenerHolder hoverDelegate;
    private ResizeHandle resizeHandle;
    private EditText textEditor;
    private Callback eventListener;
    CanvasContext controller;
    private ArrayList<StrokeSprite> strokeSprites;
    /**
     * Set once in onSizeChanged from the padded size, then used as the content size for scroll bar
     * maths and handed to the canvas settings on layout.
     */
    private Rect bounds;
    PenSettings penSettings;
    private CanvasState canvasState;
    private CanvasSupport canvasSupport;
    /**
     * If any of these bits is set on a touch with pen tool 1, the view switches to mode 2 until
     * the finger lifts.
     */
    private int firstButtonState;
    private LayoutDoneListener layoutDoneListener;
    /**
     * Holds the pen size saved before the temporary switch to mode 2, so it can be written back on
     * the up event.
     */
    private float scaleFactor;
    /**
     * Input counts as Tablet only when every bit of this mask is present; a partial match counts
     * as Hand.
     */
    private int tabletToolMask;
    private boolean sizeInitialized;
    private boolean isTextChanged;
    private ToolState actionRecorder;
    private CanvasHandler handler;
    /**
     * Down position, used as the origin of the 15-pixel move threshold that sets editing.
     */
    private int lastTouchX;
    private int lastTouchY;
    private ZoomPanController zoomController;
    private int viewFlags;
    private int activePointer = MotionEvent.INVALID_POINTER_ID;
    /**
     * Mode restored when tool 3 finds no selected image sprite of kind 4.
     */
    private int previousMode = 1;
    private boolean editing = false;
    private Rect tempRect = new Rect();
    private Rect clipRect = new Rect();
    private boolean inTextEdit = false;
    private boolean allowTextBoxSnap = true;
    private boolean hasLaidOut = false;
    /**
     * Set after a detach that saved to disk, and read on the next attach to trigger the reload.
     */
    boolean isItalic = false;
    private boolean isUnderlined = false;
    /**
     * Thickness in pixels of both scroll bars; it is also taken off the track length.
     */
    private int maxTextSize = 10;
    /**
     * Set when a multi-touch zoom starts; onDraw then fades the scroll bars in, and the up event
     * calls the matrix listener's onReset.
     */
    private boolean isStrikethrough = false;
    private boolean scrollBarFadeOut = false;
    /**
     * Scroll bar opacity, kept between 0 and 255 by the fade steps in onDraw.
     */
    private int alpha = 0;
    private boolean baseScaleNeeded = true;
    private boolean textBoxInitialized = false;
    private boolean zoomEnabled = true;
    MatrixListener matrixChangeListener = null;
    private boolean scrollBarVisible = true;
    /**
     * When set, the next layout while hasLaidOut is false uses pendingWidth and pendingHeight
     * instead of the frame size.
     */
    private boolean hasPendingSize = false;
    private int pendingWidth = 0;
    private int pendingHeight = 0;
    /**
     * While set, multi-touch events are not sent to the zoom controller; up and cancel clear it.
     */
    private boolean isDirty = false;
    private boolean waitingLayout = false;
    private boolean dropperMode = false;
    private boolean panningMode = false;
    private boolean sizeAllowed = true;
    private View.OnHoverListener hoverListener = null;
    private boolean touchEventDispatchMode = false;
    private boolean zoomable = true;
    /**
     * Scroll bar style in onDraw: 0 uses the animated alpha, 1 draws at full opacity, 2 hides the
     * bars.
     */
    private int currentPage = 0;
    private Context context;

    /**
     * Touch handling only ever picks NONE, RIGHT, BOTTOM or BOTTOM_RIGHT.
     */
    private enum ResizeHandle {
        NONE, LEFT, TOP, RIGHT, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CENTER
    }

    /**
     * The default listener forwards to whatever hoverListener is installed, so the target can be
     * swapped after registration; onLayout installs the view's listener.
     */
    static final class HoverListenerHolder {
        public View.OnHoverListener hoverListener;

        public View.OnHoverListener defaultHoverListener = new View.OnHoverListener() {
            @Override
            public final boolean onHover(View v, MotionEvent event) {
                if (HoverListenerHolder.this.hoverListener != null)
                    return HoverListenerHolder.this.hoverListener.onHover(v, event);
                else
                    return false;
            }
        };
    }

    public interface Callback {
        void onAction();
    }

    public interface MatrixListener {
        void onMatrixChanged(Matrix matrix);
        void onReset();
    }

    public interface ChangeListener {
        void onUndoStateChanged(boolean isUndoMode, boolean isUndoEndMode);
    }

    public interface LayoutDoneListener {
        void onLayoutDone();
    }

    protected final boolean isSizeAllowed() {
        return sizeAllowed;
    }

    /**
     * Returns null when there is no recorder; otherwise the recorder's own pen settings win, and
     * the view's settings are the fallback.
     */
    protected final PenSettings getDisplaySettings() {
        BaseToolState recorder = actionRecorder;
        if (recorder == null) {
            return null;
        }
        PenSettings settings = recorder.penSettings;
        return settings == null ? penSettings : settings;
    }

    protected final boolean isZoomEnabled() {
        return zoomable;
    }

    protected final void ensurePenInfo() {
        // Fails fast when the object manager is missing.
        controller.objects.getClass();
    }

    @Override
    protected final void onAttachedToWindow() {
        // The reload only runs after a detach that saved to disk. It restores layout and contents, then
        // reports the undo and redo availability of the reloaded objects.
        if (this.isItalic) {
            this.resetLayout();
            this.updateLayout();
            this.controller.loadFromDisk(false);
            CanvasController controller = this.controller;
            ChangeListener listener = controller.changeListener;
            if (listener != null) {
                listener.onUndoStateChanged(controller.objects.primaryEnabled(), this.controller.objects.secondaryEnabled());
            }

            // Clearing the flag stops a later attach without a fresh save from reloading again.
            this.isItalic = false;
            this.textBoxInitialized = false;
        }
        super.onAttachedToWindow();
    }

    @Override
    protected final void onDetachedFromWindow() {
        CanvasSettings settings = this.controller.settings;
        // A failed delete leaves the whole labelled block, so the directory itself is not removed.
        deleteTemp:
        {
            if (settings.tempPath != null) {
                File dir = new File(settings.tempPath);
                String[] names = dir.list();
                if (names != null)
                    for (String name : names) {
                        // The path is tempPath plus the name with no separator added, so tempPath
                        // must end with a separator to point inside the directory.
                        File file = new File(settings.tempPath + name);
                        if (file.exists() && !file.delete()) {
                            break deleteTemp;
                        }
                    }

                dir.delete();
            }
        }

        StatFs sf = new StatFs("/mnt/sdcard");
        // Free space in MiB. The long cast comes before the multiply so it cannot overflow int:
        // 20000 blocks of 4096 bytes is 81,920,000 bytes, or 78 MiB, which is above 30, so the
        // canvas is saved.
        long availa = (long) sf.getAvailableBlocks() * sf.getBlockSize() / 1048576L;
        if (availa > 30L)
            this.controller.saveToDisk(false);
        this.releaseBuffers();
        this.textEditor = null;
        // The reload flag follows the same free-space test as the save, so attach only reloads
        // what was written.
        if (availa > 30L)
            this.isItalic = true;

        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        CanvasController controller = this.controller;
        if (controller != null && controller.isDrawEnabled()) {
            canvas.save();
            // Drawing is clipped to the padded area and shifted to its corner, so tools draw in
            // content coordinates.
            canvas.clipRect(new Rect(this.getPaddingLeft(), this.getPaddingTop(), this.getWidth() - this.getPaddingRight(),
                    this.getHeight() - this.getPaddingBottom()));
            canvas.translate((float) this.getPaddingLeft(), (float) this.getPaddingTop());
            // The zoom controller is created on first draw if touch handling has not created it
            // already; it is seeded with the content bounds.
            if (this.zoomController == null)
                this.zoomController = new ZoomPanController(this.getContext(), this.bounds, new Rect());

            CanvasController current = this.controller;
            if (current == null) {
                canvas.restore();
                throw null;
            }
            if (current.currentTool == null)
                current.currentTool = new PenMode();

            // The tool receives the current zoom matrix on every frame before it draws.
            this.controller.currentTool.setMatrix(this.zoomController.getMatrix());
            CanvasController drawing = this.controller;
            if (drawing.currentTool != null) {
                // Only a non-identity controller matrix is concatenated; otherwise the tool draws
                // directly, with no extra save and restore.
                if (!drawing.matrix.equals(CanvasController.IDENTITY_MATRIX)) {
                    canvas.save();
                    canvas.concat(drawing.matrix);
                    drawing.currentTool.draw(drawing, canvas);
                    canvas.restore();
                } else {
                    drawing.currentTool.draw(drawing, canvas);
                }
            }

            canvas.restore();

            // Scroll bars are drawn after the restore, so they sit in view coordinates and ignore
            // zoom and padding.
            if (this.currentPage != 2 && this.baseScaleNeeded && this.scrollBarVisible) {
                canvas.save();
                boolean fadingIn = this.isStrikethrough;
                int barAlpha = 255;
                // Scroll bars fade in and out in steps of 20.
                if (fadingIn && !this.scrollBarFadeOut) {
                    if ((this.alpha += 20) >= 255) {
                        this.alpha = 255;
                    }
                    invalidate();
                }
                boolean fadingOut = this.scrollBarFadeOut;
                int noOffset = 0;
                // Fade-out clears the fade-in flag, takes 20 off per frame, and stops requesting
                // frames once alpha reaches 0.
                if (fadingOut) {
                    this.isStrikethrough = false;
                    if ((this.alpha -= 20) <= 0) {
                        this.alpha = 0;
                        this.scrollBarFadeOut = false;
                    }
                    invalidate();
                }

                Paint paint = new Paint();
                paint.setColor(-12303292);
                int page = this.currentPage;
                if (page == 0) {
                    barAlpha = this.alpha;
                    paint.setAlpha(barAlpha);
                } else if (page == 1) {
                    paint.setAlpha(barAlpha);
                }

                float zoom = 1.0F;
                ZoomPanController zoomPan = this.zoomController;
                if (zoomPan != null)
                    zoom = zoomPan.getZoom();

                int barWidth;
                // A zoom of zero gives zero-length bars and avoids dividing by zero.
                if (zoom != 0.0F) {
                    int trackWidth = this.getWidth() - this.maxTextSize;
                    // Bar length is view width times track width over scaled content width. With a
                    // width of 800, bounds of 800 and zoom 2, this is 800 * 790 / 1600 = 395
                    // pixels.
                    barWidth = (int) (this.getWidth() * trackWidth / (this.bounds.width() * zoom));
                } else {
                    barWidth = 0;
                }

                RectF horizontalBar = new RectF(0.0F, this.getHeight() - this.maxTextSize, barWidth, this.getHeight());
                // The bar moves by the negated zoom offset, scaled to the track. With offsetX -400
                // at zoom 2 and width 800, this is -(790 * -400 / 1600), so the bar moves 197
                // pixels right.
                horizontalBar.offset(-(this.zoomController != null
                        ? (int) ((this.getWidth() - this.maxTextSize) * this.zoomController.getOffsetX() / (this.bounds.width() * zoom))
                        : 0), 0.0F);
                canvas.drawRoundRect(horizontalBar, 5.0F, 5.0F, paint);

                int barHeight;
                if (zoom != 0.0F) {
                    int trackHeight = this.getHeight() - this.maxTextSize;
                    barHeight = (int) (this.getHeight() * trackHeight / (this.bounds.height() * zoom));
                } else {
                    barHeight = 0;
                }

                RectF verticalBar = new RectF(this.getWidth() - this.maxTextSize, 0.0F, this.getWidth(), barHeight);
                verticalBar.offset(0.0F, -(this.zoomController != null
                        ? (int) ((this.getHeight() - this.maxTextSize) * this.zoomController.getOffsetY() / (this.bounds.height() * zoom))
                        : noOffset));
                canvas.drawRoundRect(verticalBar, 5.0F, 5.0F, paint);
                canvas.restore();
            }
        }
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // All of this runs only when the frame actually changed.
        if (changed) {
            ZoomPanController zoomPan = this.zoomController;
            if (zoomPan != null) {
                // The zoom controller gets the frame in parent coordinates, inset by padding.
                zoomPan.setViewBounds(left + this.getPaddingLeft(), top + this.getPaddingTop(),
                        right - this.getPaddingRight(), bottom - this.getPaddingBottom());
            }

            if (this.controller != null) {
                // The settings receive a copy of the content bounds, and the tool is told to
                // resize; this only happens when a tool exists.
                Rect rect = new Rect(this.bounds);
                CanvasController controller = this.controller;
                if (controller.currentTool != null) {
                    Rect localRect = new Rect(rect);
                    localRect.offset(-localRect.left, -localRect.top);
                    controller.settings.setBounds(rect);
                    controller.settings.setClipBounds(rect);
                    controller.currentTool.onViewResized(controller);
                }
            }

            // While hasLaidOut is false, the canvas is sized, zoom is reset to 1, orientation is
            // recorded, and then the action, hover and layout-done callbacks run in that order.
            if (!this.hasLaidOut) {
                int width;
                int height;
                if (this.hasPendingSize) {
                    this.hasPendingSize = false;
                    width = this.pendingWidth;
                    height = this.pendingHeight;
                } else {
                    width = right - left;
                    height = bottom - top;
                }

                this.setCanvasSize(width, height);
                // The assignment stores the orientation in inTextEdit; a portrait frame is kept in
                // tempRect, and any other frame in clipRect.
                if (this.inTextEdit = this.isPortrait()) {
                    this.tempRect = new Rect(0, 0, right - left, bottom - top);
                } else {
                    this.clipRect = new Rect(0, 0, right - left, bottom - top);
                }

                this.setMinZoom(1.0F);
                this.zoomTo(1.0F);
                this.isTextChanged = this.isPortrait();
                this.initSpans();
                if (this.eventListener != null)
                    this.eventListener.onAction();

                if (this.hoverDelegate != null && this.hoverListener != null)
                    this.hoverDelegate.hoverListener = this.hoverListener;

                if (this.layoutDoneListener != null)
                    this.layoutDoneListener.onLayoutDone();
            } else if (this.controller != null) {
                // The layout is redone only when orientation differs from the value recorded at
                // setup. Tool 4 hides the input method first and redoes the layout only if
                // allowTextBoxSnap is set.
                if (this.isTextChanged != this.isPortrait()) {
                    if (this.controller.getToolType() == 4) {
                        this.hideImm();
                        if (this.allowTextBoxSnap)
                            this.onCanvasLayout(right - left, bottom - top);
                    } else {
                        this.onCanvasLayout(right - left, bottom - top);
                    }
                }

                this.controller.invalidateView();
            }

            BaseToolState recorder = this.actionRecorder;
            if (recorder != null) {
                // The pen view is updated for the current orientation on every changed layout.
                recorder.updatePenView(this.isPortrait(), true);
            }
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Bounds are set only once, on the first real size change. They are in view coordinates,
        // so right is w - paddingRight.
        if (!this.sizeInitialized && (w != oldw || h != oldh)) {
            if (this.bounds == null) {
                this.bounds = new Rect(this.getPaddingLeft(), this.getPaddingTop(), w - this.getPaddingRight(),
                        h - this.getPaddingBottom());
            }

            this.sizeInitialized = true;
            this.updateLayout();
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CanvasController controller = this.controller;
        // With no controller or settings, events are consumed and ignored.
        if (controller == null) {
            return true;
        }
        if (controller.settings == null) {
            return true;
        }
        // Single-pointer events other than ACTION_UP pick a colour, and only if they fall inside
        // the view.
        if (this.dropperMode && this.zoomEnabled) {
            if (event.getPointerCount() <= 1 && event.getAction() != 1) {
                if (new RectF(0.0F, 0.0F, (float) this.getWidth(), (float) this.getHeight()).contains(event.getX(), event.getY())) {
                    this.getDropperColor(event.getX(), event.getY());
                }
                return true;
            }

            int action = event.getAction();
            ZoomPanController zoomPan;
            if (this.panningMode) {
                // In panning mode, single-pointer events are not drawn; ACTION_UP (1) is still
                // passed on so the zoom controller can finish, and the scroll bars start fading
                // out.
                if (this.zoomController == null || event.getPointerCount() <= 1 || this.controller.getToolType() == 3) {
                    zoomPan = this.zoomController;
                    if (zoomPan != null && action == 1) {
                        this.scrollBarFadeOut = true;
                        zoomPan.onTouch(this, event);
                        return true;
                    }
                    return true;
                }
                this.editing = true;
                this.isStrikethrough = true;
                // action & 255 is the masked action, and 5 is ACTION_POINTER_DOWN; other
                // multi-touch events go straight to the zoom controller.
                if ((action & 255) != 5) {
                    this.zoomController.onTouch(this, event);
                    return true;
                }
            } else {
                if (this.zoomController == null || event.getPointerCount() <= 1 || this.controller.getToolType() == 3 || this.isDirty) {
                    zoomPan = this.zoomController;
                    if (zoomPan != null && action == 1) {
                        this.scrollBarFadeOut = true;
                        zoomPan.onTouch(this, event);
                        return true;
                    }
                    return true;
                }
                // The pending message 2 is dropped so a zoom gesture does not fire the delayed
                // action.
                this.handler.removeMessages(2);
                this.editing = true;
                this.isStrikethrough = true;
                if ((action & 255) != 5) {
                    this.zoomController.onTouch(this, event);
                    return true;
                }
            }

            // A second finger cancels the stroke in progress before zooming.
            MotionEvent cancelEvent = MotionEvent.obtain(event);
            cancelEvent.setAction(3);
            this.controller.handleTouch(cancelEvent);
            cancelEvent.recycle();
            this.zoomController.onTouch(this, event);
            return true;
        }

        int action = event.getAction();
        if (this.panningMode) {
            if (this.zoomController != null && event.getPointerCount() > 1 && this.controller.getToolType() != 3) {
                this.editing = true;
                this.isStrikethrough = true;
                if ((action & 255) == 5) {
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(3);
                    this.controller.handleTouch(cancelEvent);
                    cancelEvent.recycle();
                }
                this.zoomController.onTouch(this, event);
                return true;
            }

            ZoomPanController zoomPan = this.zoomController;
            if (zoomPan != null && action == 1) {
                this.scrollBarFadeOut = true;
                zoomPan.onTouch(this, event);
            }
            return true;
        }

        // On ACTION_DOWN, the parent is told not to intercept and gets a synthetic ACTION_CANCEL,
        // so it drops any gesture it had started.
        if (action == 0) {
            ViewParent parent = this.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                parent.requestDisallowInterceptTouchEvent(true);
                MotionEvent cancelEvent = MotionEvent.obtain(0L, 0L, 3, 0.0F, 0.0F, 0);
                ((ViewGroup) parent).onTouchEvent(cancelEvent);
                cancelEvent.recycle();
            }

            this.handler.removeMessages(2);
            // With a 100 ms tap timeout, message 2 is due 400 ms after the down unless a later
            // event removes it.
            this.handler.sendEmptyMessageAtTime(2, event.getDownTime() + TAP_TIMEOUT + 300L);
        } else if (action == 1) {
            // ACTION_UP clears isDirty and lets the parent intercept again; ACTION_CANCEL only
            // clears isDirty.
            this.isDirty = false;
            ViewParent parent = this.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        } else if (action == 3) {
            this.isDirty = false;
        }

        if (this.zoomController != null && event.getPointerCount() > 1 && this.controller.getToolType() != 3 && !this.isDirty) {
            this.handler.removeMessages(2);
            this.editing = true;
            this.isStrikethrough = true;
            if ((action & 255) == 5) {
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(3);
                // The cancel reaches the controller only when getDrawable() is true; zooming
                // proceeds either way.
                if (this.getDrawable()) {
                    this.controller.handleTouch(cancelEvent);
                }
                cancelEvent.recycle();
            }
            this.zoomController.onTouch(this, event);
            return true;
        }

        ZoomPanController zoomPan = this.zoomController;
        // Lifting the finger ends the zoom gesture; if a zoom was active, the matrix listener is
        // told to reset.
        if (zoomPan != null && action == 1) {
            this.scrollBarFadeOut = true;
            zoomPan.onTouch(this, event);
            if (this.isStrikethrough) {
                MatrixListener listener = this.matrixChangeListener;
                if (listener != null) {
                    listener.onReset();
                }
            }
        }

        // With zoomEnabled false, events stop here and never reach the controller or the text box.
        if (!this.zoomEnabled) {
            return true;
        }

        if (event.getAction() == 0) {
            this.editing = false;
        }

        if (this.controller.getToolType() == 4 && this.isShowTextBox()) {
            // The minus one makes the edges the last pixel inside the editor; the grab band
            // reaches 30 pixels on either side.
            int editorRight = this.textEditor.getRight() - 1;
            int editorBottom = this.textEditor.getBottom() - 1;
            if (action != 0) {
                if (action != 1) {
                    if (action == 2 && this.resizeHandle != ResizeHandle.NONE) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.textEditor.getLayoutParams();
                        // The rect holds the margins in left and top, and the width and height in
                        // right and bottom; dragging sets width to x minus the editor's left, so
                        // left 100 and x 350 give 250.
                        Rect lpRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.width, layoutParams.height);
                        if (this.resizeHandle == ResizeHandle.RIGHT || this.resizeHandle == ResizeHandle.BOTTOM_RIGHT) {
                            lpRect.right = (int) event.getX() - this.textEditor.getLeft();
                        }

                        if (this.resizeHandle == ResizeHandle.BOTTOM || this.resizeHandle == ResizeHandle.BOTTOM_RIGHT) {
                            lpRect.bottom = (int) event.getY() - this.textEditor.getTop();
                        }

                        // applyResize decides whether the new size is taken; the layout params are
                        // set again either way.
                        if (this.applyResize(lpRect, false)) {
                            layoutParams.width = lpRect.right;
                            layoutParams.height = lpRect.bottom;
                        }

                        this.textEditor.setLayoutParams(layoutParams);
                        return true;
                    }
                } else {
                    // Lifting the finger ends the resize and restores long-click, which was
                    // cancelled when the grab began.
                    this.resizeHandle = ResizeHandle.NONE;
                    this.textEditor.setLongClickable(true);
                }
            } else {
                int onRight;
                // With editor right at 500, the edge is 499, so x between 469 and 529, both
                // exclusive, selects the right handle.
                if (event.getX() > editorRight - 30) {
                    editorRight += 30;
                    if (event.getX() < editorRight) {
                        onRight = 1;
                    } else {
                        onRight = 0;
                    }
                } else {
                    onRight = 0;
                }

                int onBottom;
                if (event.getY() > editorBottom - 30) {
                    editorBottom += 30;
                    if (event.getY() < editorBottom) {
                        onBottom = 1;
                    } else {
                        onBottom = 0;
                    }
                } else {
                    onBottom = 0;
                }

                this.resizeHandle = onRight != 0 && onBottom != 0 ? ResizeHandle.BOTTOM_RIGHT
                        : onRight != 0 ? ResizeHandle.RIGHT
                        : onBottom != 0 ? ResizeHandle.BOTTOM
                        : ResizeHandle.NONE;
                if (this.resizeHandle != ResizeHandle.NONE) {
                    // Cancelling the pending long press keeps a grab on the handle from also
                    // starting the editor's long press.
                    this.textEditor.cancelLongPress();
                    return true;
                }
            }
        }

        int toolType = this.controller.getToolType();
        SpriteObject selectedSprite = null;
        // Tool 3 needs a selected ImageSprite of kind 4, found by a scan that stops at the first
        // match; without one, the view goes back to previousMode and the event is dropped.
        if (toolType == 3) {
            ObjectManager objects = this.controller.objects;
            int size = objects.objects.size();
            SpriteObject found = null;
            for (int index = 0; index < size; index++) {
                SpriteObject sprite = objects.objects.get(index);
                if (sprite instanceof ImageSprite && sprite.getKind() == 4 && sprite.isSelected()) {
                    found = sprite;
                    break;
                }
            }
            if (found == null) {
                this.changeModeTo(this.previousMode);
                this.handler.removeMessages(2);
                return true;
            }
        }

        // A move of more than 15 pixels on either axis from the down point sets editing: a down at
        // (100,100) then a move to (110,120) has dy 20.
        if (event.getAction() == 2 && this.controller.getToolType() != 3
                && (Math.abs((int) event.getX() - this.lastTouchX) > 15 || Math.abs((int) event.getY() - this.lastTouchY) > 15)) {
            this.editing = true;
        }

        // On release strings starting with "4", the button and tablet bits come from the first
        // pointer's tool type; on other releases they come from the meta state.
        if (Build.VERSION.RELEASE.startsWith("4")) {
            // The side button on pen tool 1 switches to mode 2 at size 40 and keeps the old size
            // for restoring; a Zenbrush pen of size 10 stores 11. isUnderlined stops this from
            // repeating within one gesture.
            if (this.controller.getToolType() == 1 && (event.getToolType(0) & this.firstButtonState) != 0 && !this.isUnderlined) {
                this.changeModeTo(2);
                CanvasSettings settings = this.controller.settings;
                this.scaleFactor = settings.penType == StrokeSprite.Type.Zenbrush ? settings.penSize * 1.1F : settings.penSize;
                settings.penSize = 40.0F;
                this.isUnderlined = true;
            }

            if ((event.getToolType(0) & this.tabletToolMask) != this.tabletToolMask) {
                this.controller.setInputMethod(StrokeSprite.InputMethod.Hand);
            } else {
                this.controller.setInputMethod(StrokeSprite.InputMethod.Tablet);
            }
        } else {
            if (this.controller.getToolType() == 1 && (event.getMetaState() & this.firstButtonState) != 0 && !this.isUnderlined) {
                this.changeModeTo(2);
                CanvasSettings settings = this.controller.settings;
                this.scaleFactor = settings.penType == StrokeSprite.Type.Zenbrush ? settings.penSize * 1.1F : settings.penSize;
                settings.penSize = 40.0F;
                this.isUnderlined = true;
            }

            if ((event.getMetaState() & this.tabletToolMask) != this.tabletToolMask) {
                this.controller.setInputMethod(StrokeSprite.InputMethod.Hand);
            } else {
                this.controller.setInputMethod(StrokeSprite.InputMethod.Tablet);
            }
        }

        // The controller sees the event only after the input method is set for it.
        this.controller.handleTouch(event);
        // After the up event in mode 3, the selection is checked again, and the previous mode
        // returns if nothing qualifying is still selected.
        if (this.getMode() == 3 && event.getAction() == 1) {
            ObjectManager objects = this.controller.objects;
            int size = objects.objects.size();
            for (int index = 0; index < size; index++) {
                SpriteObject sprite = objects.objects.get(index);
                if (sprite instanceof ImageSprite && sprite.getKind() == 4 && sprite.isSelected()) {
                    selectedSprite = sprite;
                    break;
                }
            }

            if (selectedSprite == null) {
                this.changeModeTo(this.previousMode);
            }
        }

        if (this.controller.getToolType() == 1 && this.getPenSettingInfo().getCurrentType() == 3 && action == 2) {
            StrokeSprite stroke = ((PenMode) this.controller.currentTool).stroke;
            // Long strokes are split by ending the current one and starting a new one here.
            if ((stroke != null ? stroke.getPoints().size() : 0) > this.controller.settings.minSpriteCount) {
                // The synthetic up and down reuse the original down and event times at the current
                // point, with a meta state of 0.
                MotionEvent upEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), 1, event.getX(),
                        event.getY(), 0);
                this.controller.handleTouch(upEvent);
                upEvent.recycle();
                MotionEvent downEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), 0, event.getX(),
                        event.getY(), 0);
                this.controller.handleTouch(downEvent);
                downEvent.recycle();
            }
        }

        // Every event replaces the pending message with one carrying the latest position, but its
        // due time stays tied to the down. With 100 ms and 500 ms timeouts, it is due 600 ms after
        // the down, and it is removed on up.
        this.handler.removeMessages(2);
        Message message = Message.obtain(this.handler, 2);
        Bundle data = new Bundle();
        data.putFloat("pos_x", event.getX());
        data.putFloat("pos_y", event.getY());
        message.setData(data);
        if (action == 0) {
            this.lastTouchX = (int) event.getX();
            this.lastTouchY = (int) event.getY();
        }

        this.handler.sendMessageAtTime(message, event.getDownTime() + TAP_TIMEOUT + LONG_PRESS_TIMEOUT);
        if (event.getAction() == 1) {
            this.handler.removeMessages(2);
        }

        // On up after a side-button switch, the saved pen size is restored and the view returns to
        // mode 1.
        if (action == 1 && this.isUnderlined) {
            this.isUnderlined = false;
            this.controller.settings.penSize = this.scaleFactor;
            this.changeModeTo(1);
        }

        // In dispatch mode this returns false, so the event is reported as not consumed.
        return !this.touchEventDispatchMode;
    }
}
