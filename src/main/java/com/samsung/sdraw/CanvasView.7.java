/*
 * A drawing view that replays saved strokes and text boxes into its canvas document and keeps its
 * canvas in step with layout changes. replayStroke clamps a saved stroke's pen values, swaps them
 * into the controller's settings, and sends each saved point through addTouchEvent as a DOWN, MOVE
 * and UP sequence before restoring the previous pen and mode. commitText either lays out a styled
 * text sprite straight into the document or routes the box through the text editor and reports the
 * new sprite as selected. onCanvasLayout builds bounds and the surface on the first call, applies
 * any pending canvas size, and resizes when the orientation flips. createPenIcon and scrollView
 * are standalone helpers for a 100x100 pen preview and for scrolling.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasCallbacks
{
    /**
     * Its defaultHoverListener forwards to the listener onCanvasLayout copies in from
     * hoverListener.
     */
    private HoverListenerHolder hoverDelegate;
    private Callback eventListener;
    CanvasContext controller;
    private ArrayList<StrokeSprite> strokeSprites;
    /**
     * Drawable area inside the padding; built on the first layout only if still null, then copied
     * into the controller's settings on each layout that has a current tool.
     */
    private Rect bounds;
    private InputState inputState;
    PenSettings penSettings;
    private TextSettings textSettings;
    private TextSettings backupStyle;
    /**
     * Sent as the MotionEvent meta-state value when addTouchEvent gets tool type 2.
     */
    private int lastTextSize;
    private LayoutDoneListener changeListener;
    /**
     * Sent as the MotionEvent meta-state value when addTouchEvent gets tool type 1.
     */
    private int firstButtonState;
    private ObjectListener objectListener;
    private boolean sizeInitialized;
    /**
     * Orientation (isPortrait) recorded at the last resize; onCanvasLayout compares against it to
     * detect a flip.
     */
    private boolean isTextChanged;
    private OnSettingChangeListener callback;
    /**
     * Source of the pen settings replayStroke backs up when isBackgroundSet is true, and the
     * SettingPanel told of orientation after each layout.
     */
    private ToolState actionRecorder;
    private ZoomPanController zoomController;
    private int viewState;
    /**
     * Stays -1 until commitText copies a text box's object id into it.
     */
    private int objectId = -1;
    private Rect tempRect = new Rect();
    private Rect clipRect = new Rect();
    /**
     * Orientation seen on the first layout; true makes tempRect the full-view rectangle, false
     * makes clipRect that rectangle.
     */
    private boolean inTextEdit = false;
    private boolean allowTextBoxSnap = true;
    /**
     * commitText reads slots 1 to 3, picked by the bits of a box's styleFlags.
     */
    private Object[] textSpans = new Object[7];
    private boolean hasLaidOut = false;
    String resourcePath = "";
    private boolean isBackgroundHidden = false;
    private int alpha = 0;
    private boolean textBoxInitialized = false;
    /**
     * When true, the first layout uses pendingWidth and pendingHeight instead of the view size and
     * clears this flag.
     */
    private boolean hasPendingSize = false;
    private int pendingWidth = 0;
    private int pendingHeight = 0;
    private boolean isDirty = false;
    /**
     * Chooses whether replayStroke backs up penSettings (false) or actionRecorder.penSettings
     * (true).
     */
    private boolean isBackgroundSet = false;
    private boolean isAutoSize = false;
    private boolean isLocked = false;
    private boolean isInputEnabled = true;
    private View.OnHoverListener hoverListener = null;
    private boolean isHoverActive = false;
    /**
     * Fallback width and height for an editor text box whose bounds are empty.
     */
    private int defaultTextBoxWidth = 200;
    private int defaultHeight = 200;
    private int buttonOffsetY = 0;
    private Context context;

    static final class HoverListenerHolder
    {
        public View.OnHoverListener hoverListener;
        public View.OnHoverListener defaultHoverListener;

        HoverListenerHolder()
        {
            this.defaultHoverListener = new View.OnHoverListener() {
                public boolean onHover(View v, MotionEvent event) {
                    // Returns false when no listener has been installed, so the event is reported
                    // as not handled.
                    return (CanvasView.HoverListenerHolder.this.hoverListener != null) && (CanvasView.HoverListenerHolder.this.hoverListener.onHover(v, event));
                }
            };
        }
    }

    public interface Callback {
        public void onAction();
    }

    public interface LayoutDoneListener {
        public void onLayoutDone();
    }

    /**
     * commitText calls onObjectSelected with true for the sprite it leaves open in the text
     * editor.
     */
    public interface ObjectListener {
        void onObjectAdded(CanvasObject object, boolean isUserAction, boolean hasTransform);
        void onObjectSelected(CanvasObject object, boolean isSelected);
        void onObjectChanged(CanvasObject object, boolean isUserAction, boolean isUndo, boolean hasTransform);
        void onObjectRemoved(CanvasObject object, boolean isUserAction, boolean hasTransform);
        void onDirtyChanged(boolean isDirty);
        boolean canRemoveObject(ObjectRegion region);
    }

    /**
     * Draws a saved stroke as if the user had drawn it: pen values go into the controller
     * settings, the points are fed as synthetic touches, then the earlier pen and mode come back.
     * Returns false only when no controller or view helper exists.
     */
    protected final boolean replayStroke(ObjectRegion strokeData) {
        if (this.controller == null || this.controller.viewHelper == null) {
            return false;
        }

        // Ensure the property of 'strokeData' is valid value.
        {
            // Clamps are written into strokeData itself, so the caller sees them. An out-of-range
            // pen type such as 7 or -1 becomes 0.
            if (strokeData.penType >= 6 || strokeData.penType < 0) strokeData.penType = 0;
            // Width is at least 1; above that, type 4 is capped at 69 and other types at 72, so 80
            // becomes 69 or 72.
            if (strokeData.width < 1.0f) strokeData.width = 1.0f;
            else if (((strokeData.penType == 4) && (strokeData.width > 69.0f))) strokeData.width = 69.0f;
            else if ((strokeData.penType != 4) && (strokeData.width > 72.0f)) strokeData.width = 72.0f;
            // Alpha is kept in 0..255 because it is shifted into the top byte of the colour below.
            if (strokeData.alpha < 0) strokeData.alpha = 0;
            else if (strokeData.alpha > 255) strokeData.alpha = 255;
        }

        // Backup the current settings and save them.
        int oldmode = getMode();
        ObjectRegion curPen;
        // With no settings source, curPen is null and only the mode, not the pen, is restored
        // afterwards.
        if (!isBackgroundSet) {
            curPen = (penSettings != null) ? new ObjectRegion(penSettings.getCurrentType(), penSettings.getCurrentColor(), penSettings.getCurrentAlpha(), penSettings.getCurrentWidth(), strokeData.pressures, strokeData.points, strokeData.toolType, strokeData.attributes) : null;
        } else {
            curPen = (actionRecorder.penSettings != null) ? new ObjectRegion(actionRecorder.penSettings.getCurrentType(), actionRecorder.penSettings.getCurrentColor(), actionRecorder.penSettings.getCurrentAlpha(), actionRecorder.penSettings.getCurrentWidth(), strokeData.pressures, strokeData.points, strokeData.toolType, strokeData.attributes) : null;
        }

        // Replay the stroke you saved.
        if (strokeData.penType == 4)
            setModeInternal(2);
        else
            setModeInternal(1);

        if (this.controller != null) {
            { // Set brush type.
                StrokeSprite.Type brushType = PenSettings.indexToType(strokeData.penType);
                int penTypeIndex = SettingPanel.penTypeIndex;
                StrokeSprite.ThicknessParameter thicknessParam = StrokeSprite.ThicknessParameter.Constant;
                // Pen type picks the thickness model: 1 uses pressure, 0, 2 and 5 use speed and
                // pressure, and 3 and 4 stay constant.
                switch (strokeData.penType) {
                    case 1:
                        thicknessParam = StrokeSprite.ThicknessParameter.Pressure;
                        break;
                    case 0:
                    case 2:
                        thicknessParam = StrokeSprite.ThicknessParameter.SpeedAndPressure;
                        break;
                    case 5:
                        thicknessParam = StrokeSprite.ThicknessParameter.SpeedAndPressure;
                        break;
                    default:
                        thicknessParam = StrokeSprite.ThicknessParameter.Constant;
                        break;
                }

                this.controller.settings.type = brushType;
                this.controller.settings.width = strokeData.width;
                // Packs alpha over the RGB part; alpha 128 with colour 0xFF112233 gives
                // 0x80112233.
                this.controller.settings.color = (strokeData.alpha << 24) | (strokeData.color & 0xffffff);
                this.controller.settings.thicknessParameter = thicknessParam;
            }

            // Three points give DOWN, MOVE, UP; one point gives DOWN then UP; an empty array sends
            // nothing. pressures must have at least as many entries as points.
            for (int i = 0; i < strokeData.points.length; i++) {
                if (i == 0) {
                    addTouchEvent(MotionEvent.ACTION_DOWN, strokeData.points[0].x, strokeData.points[0].y, strokeData.pressures[0], strokeData.toolType, 0, 0);

                    PenMode penMode;
                    // Relies on the DOWN just sent having left a stroke on the PenMode tool;
                    // without one, the object id and draw mode are not set.
                    if (this.controller.currentTool instanceof PenMode) {
                        penMode = (PenMode) this.controller.currentTool;
                        if (penMode.stroke != null) {
                            penMode.stroke.objectId = strokeData.getObjectId();
                            // Stroke mode 0 keeps draw mode 0; any other stroke mode maps to draw
                            // mode 3.
                            if (strokeData.getStrokeMode() == 0) penMode.stroke.setDrawMode(0);
                            else penMode.stroke.setDrawMode(3);
                        }
                    }
                    // A single point has no later iteration to send UP, so it is closed here.
                    if (strokeData.points.length == 1) {
                        addTouchEvent(MotionEvent.ACTION_UP, strokeData.points[0].x, strokeData.points[0].y, strokeData.pressures[0], strokeData.toolType, 0, 0);
                    }

                } else if (i == (strokeData.points.length -1)) {
                    addTouchEvent(MotionEvent.ACTION_UP, strokeData.points[i].x, strokeData.points[i].y, strokeData.pressures[i], strokeData.toolType, 0, 0);
                } else {
                    addTouchEvent(MotionEvent.ACTION_MOVE, strokeData.points[i].x, strokeData.points[i].y, strokeData.pressures[i], strokeData.toolType, 0, 0);
                }
            }
        }

        // Recover canvasview state.
        if ((this.controller != null) && (curPen != null)) {
            // Rebuilds type, width, colour and thickness model from the backed-up pen with the
            // same mapping used above.
            this.controller.settings.type = PenSettings.indexToType(curPen.penType);
            int penTypeIndex = SettingPanel.penTypeIndex;
            this.controller.settings.width = curPen.width;
            this.controller.settings.color = (curPen.alpha << 24) | (curPen.color & 0xffffff);

            StrokeSprite.ThicknessParameter thicknessParam = StrokeSprite.ThicknessParameter.Constant;
            switch (curPen.penType) {
                case 1:
                    thicknessParam = StrokeSprite.ThicknessParameter.Pressure;
                    break;
                case 0:
                case 2:
                    thicknessParam = StrokeSprite.ThicknessParameter.SpeedAndPressure;
                    break;
                case 5:
                    thicknessParam = StrokeSprite.ThicknessParameter.SpeedAndPressure;
                    break;
                default:
                    thicknessParam = StrokeSprite.ThicknessParameter.Constant;
                    break;
            }
            this.controller.settings.thicknessParameter = thicknessParam;
        }

        // Recover the brush mode
        setModeInternal(oldmode);
        // Mode 2 is paired with the Eraser type, and the eraser width replaces the pen width when
        // pen settings exist.
        if (oldmode == 2) {
            this.controller.settings.type = StrokeSprite.Type.Eraser;
            if (this.penSettings != null) this.controller.settings.width = this.penSettings.getEraserWidth();
        }

        return true;
    }

    /**
     * Turns a saved text box into a text sprite. With onTextEditor false the sprite is laid out
     * and inserted directly; otherwise the box goes through the text editor, which ends with the
     * sprite selected. Returns false when settings are busy, no controller or view helper exists,
     * or the editor text is empty.
     */
    protected final boolean commitText(TextBoxInfo boxInfo, boolean onTextEditor) {
        if ((controller != null) && (controller.settings.isBusy())) {
            return false;
        }
        // Text editing is set up once, on the first call.
        if (!textBoxInitialized) {
            initTextEditing();
            textBoxInitialized = true;
        }

        if (this.controller == null || this.controller.viewHelper == null) {
            return false;
        }

        // The current size is saved so the direct path can put it back after borrowing the box's
        // size.
        int fontSize = textSettings.getTextSize();
        textSettings.setTextSize(boxInfo.textSize);

        RectF bounds = new RectF(boxInfo.bounds);
        FloatPoint location = new FloatPoint(bounds.left, bounds.top);

        // set spans
        FontSpan fontSpan = new FontSpan(boxInfo.fontStyle);
        SpannableStringBuilder spanText = null;
        // Text longer than 128 characters is cut to its first 128.
        if (boxInfo.text.length() > 128)
            spanText = new SpannableStringBuilder(boxInfo.text.substring(0, 128));
        else
            spanText = new SpannableStringBuilder(boxInfo.text);
        spanText.setSpan(new ForegroundColorSpan(boxInfo.color), 0, spanText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The absolute span size is the text settings' size times four, so 12 becomes 48.
        spanText.setSpan(new AbsoluteSizeSpan(textSettings.getTextSize() * 4), 0, spanText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanText.setSpan(fontSpan, 0, spanText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        TextSprite textSprite = null;
        int sizeMode;
        // Box type 0 lays out with size mode 2; every other box type uses mode 4.
        if (boxInfo.getBoxType() == 0) sizeMode = 2;
        else sizeMode = 4;
        textSprite = this.controller.viewHelper.createStyledSprite((int)bounds.width(), (int)bounds.height(), boxInfo.alignment, spanText, sizeMode);
        objectId = boxInfo.getObjectId();
        textSprite.objectId = boxInfo.getObjectId();

        applyTextSize(boxInfo.textSize);

        if (onTextEditor == false) {
            int len = spanText.length();
            // styleFlags works as bits: 1 adds span 1, 2 adds span 2, 4 adds span 3, so 5 adds
            // spans 1 and 3. Values outside 1..7 add no style span.
            switch (boxInfo.styleFlags) {
                case 1:
                    spanText.setSpan(textSpans[1], 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case 2:
                    spanText.setSpan(textSpans[2], 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case 3:
                    spanText.setSpan(textSpans[1], 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spanText.setSpan(textSpans[2], 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case 4:
                    spanText.setSpan(textSpans[3], 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case 5:
                    spanText.setSpan(textSpans[1], 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spanText.setSpan(textSpans[3], 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case 6:
                    spanText.setSpan(textSpans[2], 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spanText.setSpan(textSpans[3], 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case 7:
                    spanText.setSpan(textSpans[1], 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spanText.setSpan(textSpans[2], 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spanText.setSpan(textSpans[3], 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
            }

            // The alignment object is also attached as a span across the whole text before layout.
            spanText.setSpan(boxInfo.alignment, 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            textSprite.layout(spanText, location, (int)bounds.width(), (int)bounds.height(), boxInfo.alignment, true);
            textSprite.visible = true;

            this.controller.document.insertObject(textSprite, true);

            LinkedList<SpriteObject> imageList = this.controller.document.getObjectsOf(ImageSprite.class);
            LinkedList<SpriteObject> imageListRev = this.controller.document.getObjectsOfReversed(ImageSprite.class);
            LinkedList<SpriteObject> textList = this.controller.document.getObjectsOf(TextSprite.class);
            LinkedList<SpriteObject> textListRev = this.controller.document.getObjectsOfReversed(TextSprite.class);

            SpriteObject focusedObject = null;
            // Only the first selected object in document order counts as the focus.
            for (SpriteObject o : this.controller.document.getAllObjects()) {
                if(o.isSelected()){
                    focusedObject = o;
                    break;
                }
            }
            // The focused object is passed only to the list of its own kind, both in forward order
            // (layer 2) and reversed order (layer 4); the other kind gets null.
            if(focusedObject instanceof ImageSprite){
                this.controller.document.updateLayer(2, imageList, focusedObject);
                this.controller.document.updateLayer(2, textList, null);
                this.controller.document.updateLayer(4, imageListRev, focusedObject);
                this.controller.document.updateLayer(4, textListRev, null);
            } else {
                this.controller.document.updateLayer(2, imageList, null);
                this.controller.document.updateLayer(2, textList, focusedObject);
                this.controller.document.updateLayer(4, imageListRev, null);
                this.controller.document.updateLayer(4, textListRev, focusedObject);
            }

            // Restores the size saved before this box's size was applied.
            textSettings.setTextSize(fontSize);
            applyTextSize(fontSize);
            this.controller.invalidateView();
            return true;
        }

        // Editor path: attach input, switch to mode 4, and open a text box from the span text.
        inputState.attach(this.controller);
        changeModeTo(4);

        createTextBox(this.controller.document.toDocumentRect(bounds), spanText, boxInfo);

        FloatPoint pos = new FloatPoint();
        // Negative bounds are clamped to 0, then shifted by the view's offset before mapping to
        // document space.
        pos.x = Math.max(bounds.left, 0.0f);
        pos.y = Math.max(bounds.top, 0.0f);
        pos.x -= this.controller.view.getLeft();
        pos.y -= this.controller.view.getTop();
        PointF docPos = this.controller.document.toDocumentPoint(pos);
        // Empty bounds fall back to the 200-pixel defaults.
        float width = (bounds.width() > 0) ? bounds.width() : defaultTextBoxWidth;
        float height = (bounds.height() > 0) ? bounds.height() : defaultHeight;

        Layout.Alignment align = getTextBoxAlignment();

        Editable etext = getTextBoxText();
        // An empty box ends here with false; the mode switch and text box made above stay in
        // place.
        if (etext.length() == 0)
            return false;

        TextSprite sprite = controller.viewHelper.createSprite((int)width, (int)height, align, etext);
        sprite.objectId = boxInfo.getObjectId();

        setObjectID(boxInfo.getObjectId());
        sprite.move(docPos.x, docPos.y);
        this.controller.document.insertObject(sprite, true);
        // The temporary box is hidden before the sprite becomes the editing sprite.
        showTextBox(false);

        this.controller.getTextEditState().editingSprite = sprite;
        sprite.commit();
        // The committed sprite is hidden while it is shown again as an editable box.
        sprite.visible = false;

        // Box data is rebuilt from the sprite so the reopened editor matches what was committed.
        TextBoxInfo info = new TextBoxInfo(
            sprite.getX(), sprite.getY(), sprite.getText().toString(),
            sprite.getTextSize(), sprite.getTextColor(),
            sprite.getAlignment(), sprite.getFontStyle()
        );

        createTextBox(this.controller.document.toDocumentRect(sprite.bounds), sprite.getText(), info);
        this.controller.getTextEditState().applyTo(this.controller);
        // The sprite is reported as selected, not added.
        if (this.objectListener != null) {
            this.objectListener.onObjectSelected(sprite.getCanvasObject(), true);
        }
        return true;
    }

    /**
     * Maps one point through the canvas matrix and delivers it as a MotionEvent, but only while
     * the current tool is PenMode; other tools drop it. Does nothing without a document.
     */
    public void addTouchEvent(int eventType, float x, float y, float pressure, int toolType, long downTime, long eventTime) {
        if (this.controller.document == null) return;
        PointF location = new FloatPoint(x, y);
        float mapped[] = { location.x, location.y };
        this.controller.document.canvas.matrix.mapPoints(mapped);
        location.x = mapped[0];
        location.y = mapped[1];

        int toolTypeIndex = 0;
        // Tool type 1 or 2 takes its value from a field; type 0 and any other value give 0.
        switch (toolType) {
            case 0: toolTypeIndex = 0; break;
            case 1: toolTypeIndex = this.firstButtonState; break;
            case 2: toolTypeIndex = this.lastTextSize; break;
        }

        if (this.controller.currentTool instanceof PenMode) {
            // The tool-type value goes into the meta-state argument of MotionEvent.obtain, with
            // size 1 and a zero device id.
            MotionEvent event = MotionEvent.obtain(downTime, eventTime, eventType, location.x, location.y, pressure, 1.0f, toolTypeIndex, 0.0f, 0.0f, 0, 0);
            handleTouchEvent(event);
            // The pooled event is handed back once the handler returns.
            event.recycle();
        }
    }

    /**
     * Builds a 100x100 pen preview, or returns null for a null setting or a missing icon. For
     * types other than 4, the type indexes a six-entry table, so it must lie in 0..5.
     */
    protected final Bitmap createPenIcon(PenSettings penSetting) {
        Bitmap bitmapPenBtnBg = null;

        if (penSetting == null) return null;
        // Type 4 draws a ring instead of an icon: a black outline of radius eraserWidth/2 with a
        // white fill one pixel smaller, so width 40 gives radii 20 and 19.
        if (penSetting.getCurrentType() == 4) {
            bitmapPenBtnBg = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

            if (bitmapPenBtnBg != null) {
                Canvas canvas = new Canvas(bitmapPenBtnBg);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1);
                canvas.drawCircle(100 / 2.0f, 100 / 2.0f, penSetting.getEraserWidth() / 2.0f, paint);

                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(100 / 2.0f, 100 / 2.0f, penSetting.getEraserWidth() / 2.0f - 1, paint);
            }
        }
        else {
            Bitmap bitmapPenIcon = null;
            String pathPenIcon[] = {
                "/snote_popup_btn_03_hover.png",
                "/snote_popup_btn_04_hover.png",
                "/snote_popup_btn_02_hover.png",
                "/snote_popup_btn_01_hover.png",
                null,
                "/snote_popup_btn_05_hover.png"
            };

            if (pathPenIcon[penSetting.getCurrentType()] != null && !pathPenIcon[penSetting.getCurrentType()].isEmpty()) {
                DrawableLoader loader = new DrawableLoader(this.context, this.resourcePath);
                bitmapPenIcon = loader.load(pathPenIcon[penSetting.getCurrentType()]);
                // Icons of any size are scaled to the same 100x100 as the preview.
                if (bitmapPenIcon != null)
                    bitmapPenIcon = Bitmap.createScaledBitmap(bitmapPenIcon, 100, 100, true);
            }

            // If no icon loaded, nothing is drawn and null is returned.
            if (bitmapPenIcon != null) {
                bitmapPenBtnBg = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmapPenBtnBg);
                BrushSettings brush = new BrushSettings(this.context);

                StrokeSprite sprite = new StrokeSprite();
                StrokeSprite.Type brushType = PenSettings.indexToType(penSetting.getCurrentType());
                StrokeSprite.ThicknessParameter thicknessParam = StrokeSprite.ThicknessParameter.Constant;
                StrokeSprite.InputMethod method = StrokeSprite.InputMethod.Tablet;
                float width = penSetting.getCurrentWidth();
                // Alpha is masked to one byte before going into the top byte over the RGB part.
                int color = (penSetting.getCurrentAlpha() & 0xff) << 24;
                color |= penSetting.getCurrentColor() & 0xFFFFFF;

                sprite.reset();
                sprite.configure(brushType, thicknessParam, method, width, color);
                sprite.setListeners(
                    new StrokeRedrawer(sprite),
                    new StrokeListener(),
                    new StrokeCompleteListener()
                );
                sprite.closed = true;
                sprite.setThicknessCurve(brush.thicknessCurve);
                sprite.setAlphaCurve(brush.alphaCurve);

                // Sample points of a short wave across the icon.
                float size = 100;
                // With size 100: half is 50, baseY 60, midX 55, startX 27.5, giving points
                // (37.5,60), (36.7,59), (55,58), (73.3,59), (62.5,60).
                float half = size / 2.0f;
                float baseY = half + 10.0f;
                float midX = half + 5.0f;
                float startX = midX / 2.0f;
                FloatPoint[] list = {
                    new FloatPoint(startX + 10.0f, baseY),
                    new FloatPoint(midX * 2.0f / 3.0f, baseY - 1.0f),
                    new FloatPoint(midX, baseY - 2.0f),
                    new FloatPoint(midX * 4.0f / 3.0f, baseY - 1.0f),
                    new FloatPoint(size - startX - 10.0f, baseY)
                };

                // Type 3 moves every point up by 3 and shifts x by -14, -7, 0, 3 and 7.
                if (penSetting.getCurrentType() == 3) {
                    list[0].x += -14; list[0].y += -3;
                    list[1].x += -7; list[1].y += -3;
                    list[2].x += 0; list[2].y += -3;
                    list[3].x += 3; list[3].y += -3;
                    list[4].x += 7; list[4].y += -3;
                }

                for(int i = 0; i < list.length; ++i) {
                    sprite.addPoint((float)list[i].x, (float)list[i].y);
                    sprite.commitPoint(true);
                }

                // Types 1 and 5 keep the raw points; the others are smoothed.
                if (penSetting.getCurrentType() != 5 &&
                    penSetting.getCurrentType() != 1) {
                    sprite.smooth();
                }
                sprite.drawable = true;
                sprite.draw(canvas, sprite.bounds);
                sprite.recycle();

                // The icon is drawn after the stroke, so it sits on top of it.
                canvas.drawBitmap(bitmapPenIcon, 0, 0, null);
            }
        }
        return bitmapPenBtnBg;
    }

    final CanvasContext getEditor() {
        return this.controller;
    }

    /**
     * Does nothing without a zoom controller. The animation flag only sets buttonOffsetY, alpha
     * and isBackgroundHidden here; the scroll itself is the same either way.
     */
    protected final void scrollView(float x, float y, boolean hasAnimation) {
        if (this.zoomController == null) return;
        if (hasAnimation == false) {
            buttonOffsetY = 1;
            this.alpha = 255;
        } else {
            buttonOffsetY = 0;
            isBackgroundHidden = true;
        }
        this.zoomController.setScroll(x, y);
    }

    /**
     * Called with the view size on each layout. The first call sets up bounds and the surface;
     * while hasLaidOut is false it also sizes the canvas and fires the listeners; otherwise it
     * resizes on an orientation flip and redraws.
     */
    protected final void onCanvasLayout(int width, int height) {
        int _width = width;
        int _height = height;
        // Bounds and the surface are set up only once, however often layout runs.
        if (!sizeInitialized) {
            if (bounds == null) {
                bounds = new Rect(
                    getPaddingLeft(),
                    getPaddingTop(),
                    _width - getPaddingRight(),
                    _height - getPaddingBottom()
                );
            }
            sizeInitialized = true;
            setupSurface();
        }
        // Zoom bounds start at minus the padding; at 1080x1920 with padding 10 they are
        // (-10,-10,1070,1910), while bounds is (10,10,1070,1910).
        if (zoomController != null) {
            zoomController.setBounds(
                0 - getPaddingLeft(),
                0 - getPaddingTop(),
                _width - getPaddingRight(),
                _height - getPaddingBottom()
            );
        }

        // Update and refresh sub controllers
        if (this.controller != null) {
            Rect viewBounds = new Rect(this.bounds);
            BaseCanvasController ctrl = this.controller;
            // With a current tool, the settings get the view bounds as both bounds and clip, and
            // the tool is attached again.
            if (ctrl.currentTool != null) {
                Rect rect = new Rect(viewBounds);
                rect.offset(-rect.left, -rect.top);
                ctrl.settings.setBounds(viewBounds);
                ctrl.settings.clipTo(viewBounds);
                ctrl.currentTool.attachTo(ctrl);
            }
        }

        if (!hasLaidOut) {
            int canvasWidth;
            int canvasHeight;

            // A pending size wins over the view size once and is then cleared.
            if (hasPendingSize) {
                hasPendingSize = false;
                canvasWidth = pendingWidth;
                canvasHeight = pendingHeight;
            } else {
                canvasWidth = _width;
                canvasHeight = _height;
            }

            setCanvasSize(canvasWidth, canvasHeight);
            inTextEdit = isPortrait();
            if (inTextEdit) {
                tempRect = new Rect(0, 0, _width, _height);
            } else {
                clipRect = new Rect(0, 0, _width, _height);
            }

            // Minimum zoom is 1, and the view is zoomed to it.
            float minZoom = 1.0f;
            setMinZoom(minZoom);
            zoomTo(minZoom);
            isTextChanged = isPortrait();
            initSpans();
            if (this.eventListener != null) {
                this.eventListener.onAction();
            }
            // The holder's forwarding listener starts passing events on only from here.
            if (this.hoverDelegate != null && this.hoverListener != null) {
                this.hoverDelegate.hoverListener = this.hoverListener;
            }
            if (this.changeListener != null) {
                this.changeListener.onLayoutDone();
            }
        } else if (this.controller != null){
            // Resizing happens only when the orientation differs from the one last recorded.
            if (isTextChanged != isPortrait()) {
                if (this.controller.getMode() == 4) {
                    hideImm();
                    // In mode 4 the resize also depends on allowTextBoxSnap; in other modes it
                    // always happens.
                    if (allowTextBoxSnap)
                        applyCanvasSize(_width, _height);
                } else {
                    applyCanvasSize(_width, _height);
                }
                isTextChanged = isPortrait();
            }

            // Every later layout redraws, whether or not the orientation changed.
            this.controller.invalidateView();
        }
        // actionRecorder is used as a SettingPanel and told the current orientation on every call.
        SettingPanel settingPanel = actionRecorder;
        if (settingPanel != null)
            settingPanel.updateOrientation(isPortrait(), true);
    }
}
