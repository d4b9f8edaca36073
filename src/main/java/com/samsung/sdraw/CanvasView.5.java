/*
 * Sets up a drawing canvas view, routes its touches, and manages a text box drawn on the canvas.
 * initialize builds the controller and the pen, text and tool settings, and picks stylus meta
 * masks by platform version. setupCanvasLayout then creates the document layers, the view matrix
 * and the object and select modes, whose listeners forward changes to objectListener. Touches pass
 * through dispatchTouch to the controller, and applyModeChange switches the controller's mode with
 * a different guard for each mode. For text, the apply methods rewrite spans over the whole
 * EditText content, and layoutControls sizes the box through measureTextBox and places the delete
 * button and its picker arrow around it.
 */
package com.samsung.sdraw;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CanvasView extends View implements CanvasHost {
    private ImageButton deleteButton;
    private int buttonWidth;
    private int buttonHeight;
    private ImageView pickerArrow;
    private int pickerWidth;
    private int pickerHeight;
    private AssetLoader assetLoader;
    private HoverListenerHolder hoverDelegate;
    private float canvasHeight;
    private EditText textEditor;
    CanvasController controller;
    private Rect bounds;
    private ObjectMode inputState;
    private ArrayList<StrokeSprite> highlightedStrokes;
    PenSettingInfo penSettings;
    private SelectMode selectMode;
    private TextSettingInfo textSettings;
    private ToolSettingInfo actionListener;
    private TextSettingInfo backupStyle;
    private int lastTextSize;
    private SettingChangeListener settingChangeListener;
    private float scaleFactor;
    private int firstButtonState;
    private boolean sizeInitialized;
    private boolean isTextChanged;
    private int cachedOffset;
    private SettingPanel actionRecorder;
    private TouchHandler handler;
    private ZoomHelper zoomController;
    private OutOfMemoryListener memoryErrorListener;
    private int touchState;
    /**
     * -1 means no pointer is being tracked.
     */
    private int activePointerId = -1;
    private boolean editing = false;
    private boolean needsRefresh = false;
    private Rect tempRect = new Rect();
    private Rect clipRect = new Rect();
    private boolean inTextEdit = false;
    private boolean allowTextBoxSnap = true;
    /**
     * Span slots used in this code: 0 foreground colour, 1 bold, 2 italic, 3 underline, 4
     * strikethrough, 5 absolute size.
     */
    private Object[] textSpans = new Object[7];
    /**
     * Despite its name, this holds the text style bit flags set by applyStyleFlags, not a
     * selection offset.
     */
    private int selectionStart = 0;
    /**
     * Placeholder bounds of 800 by 480, replaced by the settings bounds once setupCanvasLayout
     * gets past layer creation.
     */
    private RectF canvasBounds = new RectF(0.0f, 0.0f, 800.0f, 480.0f);
    private boolean isUnderlined2 = false;
    private boolean layoutPending = false;
    private ZoomHelper.Listener textListener = new ZoomHelper.Listener() {};
    /**
     * Pen type saved by applyModeChange when the view leaves mode 1, so drawing can go back to it
     * later.
     */
    int lastDrawMode = 0;
    /**
     * Forwards object mode changes to objectListener and drops them when no listener is set; it is
     * registered in setupCanvasLayout.
     */
    private ObjectMode.Listener spriteListener = new ObjectMode.Listener() {
        @Override
        public final void onObjectChanged(CanvasObject object, boolean state) {
            if (CanvasView.this.objectListener != null) {
                CanvasView.this.objectListener.onObjectChanged(object, state);
            }
        }
    };
    /**
     * Same forwarding as spriteListener, but for the select mode.
     */
    private SelectMode.Listener selectListener = new SelectMode.Listener() {
        @Override
        public final void onObjectChanged(CanvasObject object, boolean state) {
            if (CanvasView.this.objectListener != null) {
                CanvasView.this.objectListener.onObjectChanged(object, state);
            }
        }
    };
    private boolean historyDirty = false;
    private boolean penSettingShown = false;
    private boolean eraserSettingShown = false;
    private boolean textSettingShown = false;

    // Forwards hover events to whichever listener is currently set.
    static final class HoverListenerHolder {
        /**
         * When this is null, the forwarding listener reports the hover as not handled by returning
         * false.
         */
        public View.OnHoverListener hoverListener;
        /**
         * A fixed listener object that can be installed once; swapping hoverListener changes where
         * events go without registering again.
         */
        public View.OnHoverListener forwardingListener = new View.OnHoverListener() {
            @Override
            public final boolean onHover(View view, MotionEvent event) {
                View.OnHoverListener listener = HoverListenerHolder.this.hoverListener;
                if (listener != null) {
                    return listener.onHover(view, event);
                }
                return false;
            }
        };
    }

    public interface Callback {
        void onAction();
    }

    public interface OnSelectChangeListener {
    }

    public interface OutOfMemoryListener {
        void onOutOfMemory();
    }

    /**
     * Does nothing when there is no current tool or the controller is already in the requested
     * mode. Mode 1 turns eraser mode off, and mode 2 turns it on. Modes 3 and 4 are refused while
     * settings.isBusy() is true. Mode 5 is always applied, and any other value is ignored. Each
     * switch away from mode 1 first stores the pen type in lastDrawMode.
     */
    private void applyModeChange(int mode) {
        if (controller.currentTool != null) {
            if (controller.getCurrentMode() != mode) {
                if (mode == 1) {
                    updateEraserMode(false);
                    controller.setCurrentMode(1);
                    return;
                } else if (mode == 2) {
                    // Pen type 4 is not stored here, so lastDrawMode keeps the type in use before
                    // it.
                    if (getMode() == 1 && penSettings != null && penSettings.getCurrentType() != 4) {
                        lastDrawMode = penSettings.getCurrentType();
                    }
                    updateEraserMode(true);
                    controller.setCurrentMode(mode);
                    return;
                } else {
                    if (mode != 3) {
                        if (mode == 4) {
                            if (!controller.settings.isBusy()) {
                                // Entering mode 4 closes the setting panel first, if one exists.
                                if (actionRecorder != null) {
                                    actionRecorder.dismiss();
                                }
                                if (getMode() == 1 && penSettings != null) {
                                    lastDrawMode = penSettings.getCurrentType();
                                }
                                controller.setCurrentMode(mode);
                            } else {
                                return;
                            }
                        } else if (mode != 5) {
                            return;
                        } else {
                            if (getMode() == 1 && penSettings != null) {
                                lastDrawMode = penSettings.getCurrentType();
                            }
                            controller.setCurrentMode(mode);
                        }
                    } else if (!controller.settings.isBusy()) {
                        if (getMode() == 1 && penSettings != null) {
                            lastDrawMode = penSettings.getCurrentType();
                        }
                        controller.setCurrentMode(mode);
                    } else {
                        return;
                    }
                }
            }
        }
    }

    private void fitToView(int widthMeasureSpec, int heightMeasureSpec) {
        // The scale stays 1 when inTextEdit equals isPortrait(). Otherwise the arguments are used
        // as raw sizes and divided by the width and height of tempRect (in text edit) or clipRect,
        // and the larger ratio is kept. For example, 800/400 = 2 and 480/480 = 1 give a scale of
        // 2, which becomes both the minimum zoom and the current zoom.
        float scale = inTextEdit == isPortrait() ? 1.0f : Math.max(((float) widthMeasureSpec) / (inTextEdit ? this.tempRect : this.clipRect).width(), ((float) heightMeasureSpec) / (inTextEdit ? this.tempRect : this.clipRect).height());
        setMinZoom(scale);
        zoomTo(scale);
        this.isTextChanged = isPortrait();
    }

    /**
     * Does nothing until the controller and its settings exist.
     */
    private void dispatchTouch(MotionEvent event) {
        if (controller != null && controller.settings != null) {
            int action = event.getAction();
            // Action 0 is ACTION_DOWN.
            if (action == 0) {
                // Take the gesture away from the parent and cancel what it was tracking.
                ViewParent parent = getParent();
                if (parent != null && (parent instanceof ViewGroup)) {
                    parent.requestDisallowInterceptTouchEvent(true);
                    // Action 3 is ACTION_CANCEL. Sending it to the parent ends any gesture the
                    // parent had begun, and the event is recycled because it was obtained here.
                    MotionEvent cancel = MotionEvent.obtain(0, 0, 3, 0.0f, 0.0f, 0);
                    ((ViewGroup) parent).onTouchEvent(cancel);
                    cancel.recycle();
                }
            } else if (action == MotionEvent.ACTION_UP) {
                ViewParent parent2 = getParent();
                if (parent2 != null && (parent2 instanceof ViewGroup)) {
                    // Lets the parent intercept again once the gesture ends.
                    parent2.requestDisallowInterceptTouchEvent(false);
                }
            }
            // An event counts as stylus input only when its meta state holds every bit of
            // firstButtonState. If no version branch in initialize set the mask, it stays 0 and
            // every event is tagged Tablet.
            controller.setInputMethod((event.getMetaState() & firstButtonState) == firstButtonState ? StrokeSprite.InputMethod.Tablet : StrokeSprite.InputMethod.Hand);
            controller.handleTouch(event);
            // A one-shot step after the gesture ends: the flag is cleared, strokeScale is restored
            // from scaleFactor, and the view goes back to mode 1.
            if (action == MotionEvent.ACTION_UP && this.isUnderlined2) {
                this.isUnderlined2 = false;
                controller.settings.strokeScale = scaleFactor;
                changeModeTo(1);
            }
        }
    }

    /**
     * Maps a pen index to a stroke type and a thickness rule: 0, 2 and 5 use SpeedAndPressure, 1
     * uses Pressure, and every other index stays Constant. Nothing is written unless the
     * controller and its settings exist, and the colour is copied only when penSettings is set.
     */
    static void applyPenType(CanvasView cv, int type) {
        StrokeSprite.Type penType = PenSettingInfo.indexToType(type);
        int penSize = SettingPanelBase.DEFAULT_INDEX;
        StrokeSprite.ThicknessParameter thicknessParameter = StrokeSprite.ThicknessParameter.Constant;
        switch (type) {
            case 0:
                thicknessParameter = StrokeSprite.ThicknessParameter.SpeedAndPressure;
                break;
            case 1:
                thicknessParameter = StrokeSprite.ThicknessParameter.Pressure;
                break;
            case 2:
            case 5:
                thicknessParameter = StrokeSprite.ThicknessParameter.SpeedAndPressure;
                break;
        }
        if (cv.controller != null && cv.controller.settings != null) {
            cv.controller.settings.strokeType = penType;
            if (cv.penSettings != null) {
                cv.controller.settings.strokeColor = cv.penSettings.getCurrentColorWithAlpha();
            }
            cv.controller.settings.thicknessParameter = thicknessParameter;
        }
    }

    /**
     * Fits the text box rect to its content and the canvas. Here clip.right and clip.bottom carry
     * the box width and height, not edges, as layoutControls builds them. The method returns false
     * only when the width is smaller than the horizontal padding. Otherwise it changes clip in
     * place and returns true.
     */
    private boolean measureTextBox(Rect clip, boolean isSnap) {
        Editable editable = this.textEditor.getText();
        // Works on a copy, so adding the hint below never changes the editor's own text.
        SpannableStringBuilder mText = new SpannableStringBuilder(editable);
        TextPaint textPaint = new TextPaint();
        PointF vec = controller.document.toCanvasPoint(new CanvasPoint((float) clip.left, (float) clip.top));
        // Room left below the box's top edge, measured in canvas coordinates down to the bottom of
        // the view bounds.
        this.canvasHeight = ((float) bounds.bottom) - vec.y;
        if (clip.right - (this.textEditor.getPaddingRight() + this.textEditor.getPaddingLeft()) < 0) {
            return false;
        }
        if (mText.length() <= 0) {
            // Empty text is measured as the panel's hint, or the fixed fallback, at 40 px, so an
            // empty box still has the height of one line. Flag 18 is SPAN_INCLUSIVE_INCLUSIVE.
            mText.append(actionRecorder != null ? actionRecorder.getHintText() : "Insert Text");
            mText.setSpan(new AbsoluteSizeSpan(40), 0, mText.length(), 18);
        }
        int paddingHeight = this.textEditor.getPaddingTop() + this.textEditor.getPaddingBottom();
        Layout.Alignment localAlignment = this.textEditor.getLayout() == null ? null : this.textEditor.getLayout().getAlignment();
        DynamicLayout dynamicLayout = new DynamicLayout(mText, textPaint, clip.right - (this.textEditor.getPaddingRight() + this.textEditor.getPaddingLeft()), localAlignment, 1.0f, 0.0f, false);
        // This local shadows the bounds field; this.bounds below still means the field.
        Rect bounds = new Rect();
        // The bottom of the last line gives the full height of the laid-out text.
        dynamicLayout.getLineBounds(dynamicLayout.getLineCount() - 1, bounds);
        // Narrows the box so its canvas x plus its width does not pass the right edge of the view
        // bounds.
        if (((float) clip.right) + vec.x > ((float) this.bounds.right)) {
            clip.right = (int) (((float) this.bounds.right) - vec.x);
        }
        // When the text is taller than the box, the box grows to the text height plus padding if
        // that still fits under canvasHeight; otherwise it is capped at canvasHeight.
        if (bounds.bottom > clip.bottom - paddingHeight) {
            if (((float) bounds.bottom) < this.canvasHeight - ((float) paddingHeight)) {
                clip.bottom = bounds.bottom + paddingHeight;
                return true;
            }
            clip.bottom = (int) this.canvasHeight;
        } else {
            if (((float) clip.bottom) > this.canvasHeight) {
                clip.bottom = (int) this.canvasHeight;
            }
            // Without snapping, a box taller than its text keeps its height, apart from the cap
            // above.
            if (!isSnap) {
                return true;
            }
            // Snapping shrinks the box to the text; for example, text ending at 100 with padding
            // 20 gives a height of 120, replacing the cap set just above.
            clip.bottom = bounds.bottom + paddingHeight;
        }
        return true;
    }

    private void applyStyleFlags(int flags) {
        // The flags replace the stored bits: 1 bold, 2 italic, 4 underline, 8 strikethrough. They
        // are stored even when no text box is shown.
        this.selectionStart = flags;
        // Bold is StyleSpan style 1 and italic is style 2. Old spans of each kind are removed
        // before the cached span is applied across the whole text, so toggling a flag off removes
        // the effect.
        if (isShowTextBox()) {
            SpannableStringBuilder text = (SpannableStringBuilder) this.textEditor.getText();
            Object[] spans = text.getSpans(0, text.length(), StyleSpan.class);
            for (int i = 0; i < spans.length; i++) {
                if (((StyleSpan) spans[i]).getStyle() == 1) {
                    text.removeSpan(spans[i]);
                }
            }
            if ((this.selectionStart & 1) == 1) {
                text.setSpan(this.textSpans[1], 0, text.length(), 18);
            }
            for (int i = 0; i < spans.length; i++) {
                if (((StyleSpan) spans[i]).getStyle() == 2) {
                    text.removeSpan(spans[i]);
                }
            }
            if ((this.selectionStart & 2) == 2) {
                text.setSpan(this.textSpans[2], 0, text.length(), 18);
            }
            Object[] underlineSpans = text.getSpans(0, text.length(), UnderlineSpan.class);
            // Only the first underline span found is removed before the flag is checked.
            if (underlineSpans.length > 0) {
                text.removeSpan(underlineSpans[0]);
            }
            if ((this.selectionStart & 4) == 4) {
                text.setSpan(this.textSpans[3], 0, text.length(), 18);
            }
            Object[] strikeSpans = text.getSpans(0, text.length(), StrikethroughSpan.class);
            // Only the first strikethrough span found is removed, as with underline.
            if (strikeSpans.length > 0) {
                text.removeSpan(strikeSpans[0]);
            }
            if ((this.selectionStart & 8) == 8) {
                text.setSpan(this.textSpans[4], 0, text.length(), 18);
            }
            this.textEditor.invalidate();
        }
    }

    private void applyTextColor() {
        controller.settings.setTextColor(controller.settings.getTextColor());
        // The colour span is rebuilt on every call, so the box takes the current settings colour
        // even when no text box is shown yet.
        this.textSpans[0] = new ForegroundColorSpan(controller.settings.getTextColor());
        if (isShowTextBox()) {
            SpannableStringBuilder text = (SpannableStringBuilder) this.textEditor.getText();
            Object[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
            // All colour spans are removed so one span covers the whole text.
            for (int i = 0; i < spans.length; i++) {
                text.removeSpan(spans[i]);
            }
            text.setSpan(this.textSpans[0], 0, text.length(), 18);
            this.textEditor.invalidate();
        }
    }

    private void applyTextSize(int textSize) {
        // Clamps to 5 through 20 before storing. The span size is four times the stored value; for
        // example, 25 is clamped to 20 and gives an 80 px span.
        if (textSize < 5) {
            textSize = 5;
        } else if (textSize > 20) {
            textSize = 20;
        }
        controller.settings.setTextSize(textSize);
        this.textSpans[5] = new AbsoluteSizeSpan(controller.settings.getTextSize() * 4);
        if (isShowTextBox()) {
            SpannableStringBuilder text = (SpannableStringBuilder) this.textEditor.getText();
            Object[] spans = text.getSpans(0, text.length(), AbsoluteSizeSpan.class);
            if (spans.length > 0) {
                text.removeSpan(spans[0]);
            }
            text.setSpan(this.textSpans[5], 0, text.length(), 18);
            this.textEditor.invalidate();
        }
    }

    /**
     * Builds pen settings with type 4 and the given eraser width.
     */
    private static PenSettingInfo createPenSettings(int size) {
        PenSettingInfo settings = new PenSettingInfo();
        settings.setCurrentType(4);
        settings.setEraserWidth(size);
        return settings;
    }

    private void initialize() {
        this.sizeInitialized = false;
        // The hash code names a cache subfolder and is also used as the page number, so each view
        // instance gets its own path.
        this.cachedOffset = hashCode();
        this.controller = new CanvasController(this);
        this.controller.settings.cachePath = new StringBuilder(String.valueOf(this.controller.settings.cachePath)).append("/").append(Integer.toString(this.cachedOffset)).toString();
        try {
            // A .nomedia file keeps Android media scanners out of the cache folder.
            new File(new StringBuilder(String.valueOf(this.controller.settings.cachePath)).append("/.nomedia").toString()).createNewFile();
        } catch (IOException e) {
        }
        this.controller.pageNumber = this.cachedOffset;
        this.penSettings = new PenSettingInfo(getContext());
        this.penSettings.setRedrawTarget(this.sessionListener);
        this.textSettings = new TextSettingInfo(getContext());
        this.backupStyle = new TextSettingInfo(getContext());
        if (this.textSettings != null) {
            this.textSettings.setListener(this.styleListener);
        }
        this.actionListener = new ToolSettingInfo(getContext());
        this.actionListener.setChangeListener(this.colorListener);
        // Listeners must be set on the settings objects before the version branches, since those
        // branches only set masks and flags.
        this.handler = new TouchHandler(0);
        setOnLongClickListener(new LongClickHandler());
        // Meta state masks that mark stylus input differ between platform versions.
        String ver = Build.VERSION.RELEASE;
        // For versions that match no branch, the masks keep their default of 0 and
        // allowTextBoxSnap stays true.
        if (ver.startsWith("2.3")) {
            this.lastTextSize = 1024;
            this.firstButtonState = 512;
            this.allowTextBoxSnap = false;
            this.controller.settings.setPenButtonSupported(false);
        } else if (ver.startsWith("3")) {
            this.lastTextSize = 67108864;
            this.firstButtonState = 33554432;
            this.allowTextBoxSnap = true;
            this.controller.settings.setPenButtonSupported(true);
        } else if (ver.startsWith("4")) {
            this.lastTextSize = 4;
            this.firstButtonState = 2;
            this.allowTextBoxSnap = true;
            this.controller.settings.setPenButtonSupported(true);
        }
        this.controller.document.touchListener = this.touchEventListener;
        // The hover holder is created only on 4.x releases, and only once.
        if (this.hoverDelegate == null && ver.startsWith("4")) {
            this.hoverDelegate = new HoverListenerHolder();
        }
    }

    private void setupCanvasLayout() {
        try {
            // Layers must be created here before the code below reads layers 0 to 4 by index. If
            // memory runs out, the listener is told and the method returns before modes and
            // listeners are set up, so inputState and selectMode stay unset.
            this.controller.drawOverlay(this.bounds);
            if (this.controller.document != null) {
                this.controller.settings.setBounds(this.bounds);
                this.controller.document.createLayers(new int[]{1}, new int[]{this.controller.settings.canvasRect.width()}, new int[]{this.controller.settings.canvasRect.height()});
            }
        } catch (OutOfMemoryError e) {
            if (this.memoryErrorListener != null) {
                this.memoryErrorListener.onOutOfMemory();
            }
            return;
        }
        this.canvasBounds = new RectF(this.controller.settings.getBounds());
        if (this.controller.currentTool != null) {
            if (this.controller.document != null) {
                // Each layer's zoom is reset to 1 and refreshed.
                this.controller.document.layers.get(0).scale = 1.0f;
                this.controller.document.layers.get(0).update();
                this.controller.document.layers.get(3).scale = 1.0f;
                this.controller.document.layers.get(3).update();
                this.controller.document.layers.get(2).scale = 1.0f;
                this.controller.document.layers.get(2).update();
                this.controller.document.layers.get(4).scale = 1.0f;
                this.controller.document.layers.get(4).update();
                this.controller.document.layers.get(1).scale = 1.0f;
                this.controller.document.layers.get(1).update();
            }
            float scale = 1.0f;
            CanvasPoint offset = new CanvasPoint();
            if (this.controller.document != null) {
                // Layer 0 sets the view transform; with its scale just reset, the matrix is a
                // plain translate by the negated offset, and its inverse is kept for mapping
                // touches back.
                scale = this.controller.document.layers.get(0).scale;
            }
            if (this.controller.document != null) {
                offset = new CanvasPoint(this.controller.document.layers.get(0).offset);
            }
            this.controller.viewMatrix = new Matrix();
            this.controller.viewMatrix.setScale(scale, scale);
            this.controller.viewMatrix.postTranslate(-offset.x, -offset.y);
            this.controller.viewMatrix.invert(this.controller.inverseViewMatrix);
            CanvasTool tool = this.controller.currentTool;
            new Rect();
            // The tool is attached only after the view matrices exist.
            tool.attach(this.controller);
        }
        this.controller.refresh();
        this.controller.setReady(true);
        this.zoomController = new ZoomHelper(getContext(), this.bounds, new Rect());
        this.zoomController.setListener(this.textListener);
        // Modes exist only after initModes, so their listeners can be set only from this point on.
        this.controller.initModes();
        this.inputState = this.controller.getObjectMode();
        this.selectMode = this.controller.getSelectMode();
        this.inputState.setListener(this.spriteListener);
        this.selectMode.setListener(this.selectListener);
    }

    private void layoutControls() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.textEditor.getLayoutParams();
        PointF vec = this.controller.document.toCanvasPoint(new CanvasPoint((float) params.leftMargin, (float) params.topMargin));
        // Width and height are put in the right and bottom slots, which is the form measureTextBox
        // expects.
        Rect clip = new Rect(params.leftMargin, params.topMargin, params.width, params.height);
        // Snapping is always requested here, so the box shrinks to fit its text when it is taller
        // than needed.
        if (measureTextBox(clip, true)) {
            params.width = clip.right;
            params.height = clip.bottom;
        }
        // A box whose left or top lies off the canvas is pinned to margin 0, and its size grows by
        // the old margin.
        if (vec.x < 0.0f) {
            params.width += params.leftMargin;
            params.leftMargin = 0;
        }
        if (vec.y < 0.0f) {
            params.height += params.topMargin;
            params.topMargin = 0;
        }
        // Keeps the far edges inside the view bounds by cutting width or height.
        if (vec.x + ((float) params.width) > ((float) this.bounds.right)) {
            params.width = this.bounds.right - params.leftMargin;
        }
        if (vec.y + ((float) params.height) > ((float) this.bounds.bottom)) {
            params.height = this.bounds.bottom - params.topMargin;
        }
        this.textEditor.setLayoutParams(params);
        // 0: arrow below the button, 1: button moved below the text box, 2: button moved above it
        int position = 0;
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) this.deleteButton.getLayoutParams();
        // Centres the button over the box's scaled width, shifted left by a quarter of the picker
        // width, and places it one button height above the box's top, adjusted by the picker
        // height.
        buttonParams.leftMargin = (int) (((getScale() * ((float) params.width)) / 2.0f) + PositionCalculator.addPadding(this, this.textEditor.getPaddingLeft(), (float) params.leftMargin) - (((float) this.pickerWidth) / 4.0f));
        buttonParams.topMargin = (int) PositionCalculator.addPadding(this, this.pickerHeight, (float) (params.topMargin - this.buttonHeight));
        buttonParams.width = this.buttonWidth;
        buttonParams.height = this.buttonHeight;
        // If the button would be above the view, or above getTop(), it moves below the box: past
        // the box's scaled height and padding, plus the picker height.
        if (buttonParams.topMargin < 0) {
            buttonParams.topMargin = (int) ((((float) this.textEditor.getPaddingBottom()) / getScale()) + ExtentCalculator.addExtent(this, params.height, PositionCalculator.addPadding(this, this.textEditor.getPaddingTop(), (float) params.topMargin)) + ((float) this.pickerHeight));
            position = 1;
        }
        if (buttonParams.topMargin < getTop()) {
            buttonParams.topMargin = (int) ((((float) this.textEditor.getPaddingBottom()) / getScale()) + ExtentCalculator.addExtent(this, params.height, PositionCalculator.addPadding(this, this.textEditor.getPaddingTop(), (float) params.topMargin)) + ((float) this.pickerHeight));
            position = 1;
        }
        // If the button then overflows the bottom, it is placed so that it ends at the box's
        // bottom edge, inside the box; this check runs last, so it wins.
        if (buttonParams.topMargin + buttonParams.height > getBottom()) {
            buttonParams.topMargin = (int) (PositionCalculator.addPadding(this, this.textEditor.getPaddingBottom(), ExtentCalculator.addExtent(this, params.height, PositionCalculator.addPadding(this, this.textEditor.getPaddingTop(), (float) params.topMargin))) - ((float) this.buttonHeight));
            position = 2;
        }
        try {
            this.deleteButton.setLayoutParams(buttonParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) this.pickerArrow.getLayoutParams();
        // Centres the arrow under the button; for example, button left 100, width 60 and picker
        // width 20 give 100 + 30 - 10 = 120.
        arrowParams.leftMargin = (buttonParams.leftMargin + (this.buttonWidth / 2)) - (this.pickerWidth / 2);
        // Only position 1 puts the arrow above the button, pointing up at the box. Positions 0 and
        // 2 put it below the button, pointing down.
        if (position == 2 || position != 1) {
            arrowParams.topMargin = buttonParams.topMargin + this.buttonHeight;
            this.pickerArrow.setImageDrawable(this.assetLoader.getDrawable("/ploating_popup_picker_down.png"));
        } else {
            arrowParams.topMargin = buttonParams.topMargin - this.pickerHeight;
            this.pickerArrow.setImageDrawable(this.assetLoader.getDrawable("/ploating_popup_picker_up.png"));
        }
        arrowParams.width = this.pickerWidth;
        arrowParams.height = this.pickerHeight;
        try {
            this.pickerArrow.setLayoutParams(arrowParams);
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

}
