/*
 * Exposes a drawing canvas view's state to callers. It exports the composed layers as a Bitmap or
 * PNG bytes, rebuilds the page background from header, tile and footer drawables, samples one
 * pixel's colour for a dropper, and reports object lists, selection, mode and text-box geometry.
 * Most queries go through the controller field to its document and settings, and several return
 * fixed defaults when the controller or its settings are absent. Pen, text and fill settings
 * objects are created lazily on first request and wired to listener fields. The text box is an
 * EditText overlay whose size spans hold four times the reported size unit.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Supplies the CanvasCallbacks queries marked with Override, such as text box position, size, text
 * and alignment and the object id, from its own editor and fields.
 */
public class CanvasView extends View implements CanvasCallbacks {
    /**
     * Kind of the first selected object as reported by getSelectedObjectType; None also covers
     * selected sprites of any other class.
     */
    public enum ObjectType {
        None,
        Stroke,
        Image,
        Text
    }
    private float canvasHeight;

    LinkedList<ObjectInfo> objectInfos;

    /**
     * Gives access to the document, settings, mode handlers and undo state; many methods below
     * return a default when it is null.
     */
    CanvasContext controller;
    PenSettingInfo objectPenInfo;
    private Rect bounds;

    /**
     * Created lazily by getPenSettingInfo; read back by getObjectInfos to snapshot the current
     * pen.
     */
    PenSettingInfo penSettings;

    /**
     * Created lazily by getTextSettingInfo; getTextColor falls back to the palette default while
     * it is null.
     */
    private TextSettings textSettings;

    /**
     * Fallback fill settings, created on demand by getObjectSettingInfo; getEffectiveSettingInfo
     * returns it only when actionRecorder has no fillingSettings of its own.
     */
    private FillingSettingInfo actionListener;

    private float scaleFactor;

    private boolean sizeInitialized;

    private OnSettingChangeListener callback;

    private int cachedOffset;

    private CanvasSettings actionRecorder;


    private ZoomController zoomController;


    /**
     * Starts at -1 and is what getObjectID reports.
     */
    private int activePointerId = -1;


    private boolean active = false;

    private boolean inTextEdit = false;


    private EditText textEditor;

    /**
     * Stored text spans by slot: getTextSize reads slot 5 as an AbsoluteSizeSpan and
     * getTextAlignment_2 reads slot 6 as an AlignmentSpan.
     */
    private Object[] textSpans = new Object[7];

    /**
     * Returned as is by getTextAttribute.
     */
    private int selectionStart = 0;
    /**
     * Alignment that getTextBoxAlignment always reports and getTextAlignment_2 uses when slot 6 of
     * textSpans is empty.
     */
    Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;
    private boolean drawable = true;


    private boolean isBackgroundHidden = false;

    private boolean dirtyFlag = false;

    /**
     * Reported by getHasHighlight.
     */
    private boolean dropperMode = false;

    private ColorPickListener colorPickListener = null;


    private boolean panningMode = false;


    private boolean touchEventDispatchMode = false;

    /**
     * Width that getTextBoxWidth reports while the editor exists but has not been measured yet, so
     * its width is still 0.
     */
    private int defaultTextBoxWidth = 200;


    private boolean removeLongPressStroke = true;

    protected boolean getRemoveLongPressStroke() {
        return this.removeLongPressStroke;
    }

    protected boolean getTextLongClickSelectOption() {
        // Defaults to true when there is no controller or no settings to ask.
        ActionState state;
        if (this.controller != null
                && (state = this.controller.settings) != null) {
            return state.isTextLongClickSelectOption();
        }
        return true;
    }

    /**
     * Prefers the recorder's own fill settings. It returns null when there is no recorder, and may
     * also return null when the recorder has none and getObjectSettingInfo has not yet created the
     * fallback.
     */
    protected final FillingSettingInfo getEffectiveSettingInfo() {
        if (this.actionRecorder == null) {
            return null;
        }
        FillingSettingInfo settings = this.actionRecorder.fillingSettings;
        return settings == null ? this.actionListener : settings;
    }

    protected boolean getTouchEventDispatchMode() {
        return this.touchEventDispatchMode;
    }

    protected final boolean getHasHighlight() {
        return this.dropperMode;
    }

    /**
     * Defaults to false, meaning editable, when the controller or its settings are missing.
     */
    protected final boolean isReadOnly() {
        if (this.controller == null || this.controller.settings == null) {
            return false;
        }
        return this.controller.settings.isReadOnly();
    }

    protected final FillingSettingInfo getObjectSettingInfo() {
        if (this.actionListener == null) {
            this.actionListener = new FillingSettingInfo();
            this.actionListener.setChangeListener(this.colorListener);
        }
        return this.actionListener;
    }

    /**
     * Defaults to true when the controller or its settings are missing.
     */
    protected boolean isHistoricalOperationSupport() {
        if (this.controller == null || this.controller.settings == null) {
            return true;
        }
        return this.controller.settings.historicalOperationSupport;
    }

    /**
     * Returns null when the controller, document or background bitmap is missing, or when the
     * settings are read-only. Otherwise it paints into a fresh bitmap the size of the settings'
     * canvas rectangle.
     */
    public Bitmap getBackgroundImage() {
        if (!(this.controller == null
                || this.controller.document == null
                || this.controller.document.backgroundBitmap == null
                || this.controller.settings.isReadOnly())) {
            Bitmap outBitmap = Bitmap.createBitmap(this.controller.settings.canvasRect.width(), this.controller.settings.canvasRect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outBitmap);
            Bitmap backgroundCache = this.controller.document.backgroundCache;
            int width = this.controller.document.backgroundBitmap.getWidth();
            int height = this.controller.document.backgroundBitmap.getHeight();
            float top = 0.0f;
            if (this.controller.document.headerDrawable != null) {
                // Scales the header to the background width and keeps its aspect ratio. For
                // example, a 100x20 header on a 400-wide background gets top = 20 * 400 / 100 =
                // 80.
                top = this.controller.document.headerDrawable.getIntrinsicHeight() * (((float) width) / ((float) this.controller.document.headerDrawable.getIntrinsicWidth()));
                this.controller.document.headerDrawable.setBounds(0, 0, width, (int) top);
                this.controller.document.headerDrawable.draw(canvas);
            }
            if (this.controller.document.tileDrawable != null) {
                int y = (int) top;
                // The tile is scaled the same way. A 100x50 tile at width 400 gives a 200-pixel
                // segment, so with top 80 and height 1000 the tiles start at 80, 280, 480, 680 and
                // 880, and the loop stops at 1080.
                float segmentHeight = ((float) this.controller.document.tileDrawable.getIntrinsicHeight()) * (((float) width) / ((float) this.controller.document.tileDrawable.getIntrinsicWidth()));
                // Repeat the middle segment down to the bottom of the background
                while (y <= height && ((int) segmentHeight) != 0) {
                    this.controller.document.tileDrawable.setBounds(0, y, width, (int) (((float) y) + segmentHeight));
                    this.controller.document.tileDrawable.draw(canvas);
                    y = (int) (((float) y) + segmentHeight);
                }
            }
            if (this.controller.document.footerDrawable != null) {
                // Anchors the scaled footer so that its bottom edge sits on the background height
                // and its top sits one scaled footer height above it.
                this.controller.document.footerDrawable.setBounds(0, (int) (((float) height) - (this.controller.document.footerDrawable.getIntrinsicHeight() * (((float) width) / ((float) this.controller.document.footerDrawable.getIntrinsicWidth())))), width, height);
                this.controller.document.footerDrawable.draw(canvas);
            }
            return outBitmap;
        }
        return null;
    }

    public boolean getDrawable() {
        return this.drawable;
    }

    /**
     * Composites layer 4 under layer 3 into a new transparent bitmap sized like layer 3. In
     * read-only mode it copies layer 3 alone. With onlySelected set, only layer 4 is redrawn
     * before compositing instead of every layer.
     */
    public Bitmap getBitmap(boolean onlySelected) {
        if (this.controller == null) {
            return null;
        }
        Bitmap src = this.controller.document.getLayerBitmap(3);
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bitmap);
        if (this.controller.settings.isReadOnly()) {
            cv.drawBitmap(this.controller.document.getLayerBitmap(3), 0.0f, 0.0f, null);
        } else {
            if (onlySelected) {
                this.controller.document.layers.get(4).redraw();
            } else {
                this.controller.document.redrawLayers();
            }
            LinkedList<SpriteObject> images = this.controller.document.getObjects(ImageSprite.class);
            LinkedList<SpriteObject> readOnlyImages = this.controller.document.getReadOnlyObjects(ImageSprite.class);
            this.controller.document.getObjects(TextSprite.class);
            LinkedList<SpriteObject> readOnlyTexts = this.controller.document.getReadOnlyObjects(TextSprite.class);
            ArrayList<SpriteObject> selectedList = this.controller.document.getSelectedObjects();
            SpriteObject selectedObj = null;
            // Only the first selected object is taken into account; it is forced visible so that
            // it appears in the export.
            if (selectedList.size() != 0) {
                selectedObj = selectedList.get(0);
                selectedObj.visible = true;
            }
            // Read-only images and then read-only texts are drawn onto layer 4 so that they show
            // in the composite.
            this.controller.document.drawObjects(4, readOnlyImages, null);
            this.controller.document.drawObjects(4, readOnlyTexts, null);
            cv.drawBitmap(this.controller.document.getLayerBitmap(4), 0.0f, 0.0f, null);
            cv.drawBitmap(this.controller.document.getLayerBitmap(3), 0.0f, 0.0f, null);
            // Restore the image layer to its state before the export
            this.controller.document.clearLayer(4);
            this.controller.document.redrawLayers();
            // Rebuilds layer 4 according to the selection. With no selection it draws read-only
            // images and then read-only texts. With a text selected it hides that sprite and
            // redraws read-only texts with it passed along. With an image selected it redraws the
            // editable images with it and then read-only texts. Any other selected kind returns
            // without redrawing.
            if (selectedList.size() == 0) {
                this.controller.document.drawObjects(4, readOnlyImages, null);
            } else if (selectedObj instanceof TextSprite) {
                this.controller.document.drawObjects(4, readOnlyImages, null);
                selectedObj.visible = false;
                this.controller.document.drawObjects(4, readOnlyTexts, selectedObj);
                return bitmap;
            } else if (selectedObj instanceof ImageSprite) {
                this.controller.document.drawObjects(4, images, selectedObj);
            } else {
                return bitmap;
            }
            this.controller.document.drawObjects(4, readOnlyTexts, null);
        }
        return bitmap;
    }

    /**
     * Encodes the full export from getBitmap(false) as PNG. PNG is lossless, so the quality
     * argument of 0 has no effect. If no bitmap is produced, the result is an empty array rather
     * than null.
     */
    public byte[] getData() {
        if (this.controller == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Bitmap bitmap = getBitmap(false);
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
        }
        return bos.toByteArray();
    }

    public int getDropperColor(float px, float py) {
        if (this.controller.document == null) {
            return 0;
        }
        // Maps the view touch point into canvas coordinates and then clamps it to the bounds
        // field. For example, with right 480, an x of 500 becomes 479 and an x of -3 becomes 0, so
        // getPixel stays in range.
        PointF point = this.controller.document.toCanvasPoint(new TouchPoint(px, py));
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (point.x > ((float) (this.bounds.right - 1))) {
            point.x = (float) (this.bounds.right - 1);
        }
        if (point.y > ((float) (this.bounds.bottom - 1))) {
            point.y = (float) (this.bounds.bottom - 1);
        }
        if (point.x < 0.0f) {
            point.x = 0.0f;
        }
        if (point.y < 0.0f) {
            point.y = 0.0f;
        }
        // Blends the sampled pixels by drawing each one in turn onto a single-pixel bitmap: first
        // the background, then layer 4, then layer 3, so later layers cover earlier ones according
        // to their alpha. Read-only mode skips layer 4.
        if (this.controller.settings == null || !this.controller.settings.isReadOnly()) {
            Bitmap backgroundCache = this.controller.document.backgroundCache;
            int color = this.controller.document.backgroundBitmap.getPixel((int) point.x, (int) point.y);
            Paint paint = new Paint();
            paint.setColor(color);
            canvas.drawPoint(0.0f, 0.0f, paint);
            int imageShotColor = this.controller.document.getLayerBitmap(4).getPixel((int) point.x, (int) point.y);
            Paint imagePaint = new Paint();
            imagePaint.setColor(imageShotColor);
            canvas.drawPoint(0.0f, 0.0f, imagePaint);
            int screenshotColor = this.controller.document.getLayerBitmap(3).getPixel((int) point.x, (int) point.y);
            Paint screenshotPaint = new Paint();
            screenshotPaint.setColor(screenshotColor);
            canvas.drawPoint(0.0f, 0.0f, screenshotPaint);
        } else {
            Bitmap backgroundCache2 = this.controller.document.backgroundCache;
            int viewModePx = this.controller.document.backgroundBitmap.getPixel((int) point.x, (int) point.y);
            Paint viewModePaint = new Paint();
            viewModePaint.setColor(viewModePx);
            canvas.drawPoint(0.0f, 0.0f, viewModePaint);
            int px2 = this.controller.document.getLayerBitmap(3).getPixel((int) point.x, (int) point.y);
            Paint viewModePaint2 = new Paint();
            viewModePaint2.setColor(px2);
            canvas.drawPoint(0.0f, 0.0f, viewModePaint2);
        }
        // The blended pixel is read out, the scratch bitmap is recycled, and the colour is passed
        // to the listener, if one is set, before it is returned.
        int ret = bitmap.getPixel(0, 0);
        bitmap.recycle();
        if (this.colorPickListener != null) {
            this.colorPickListener.onColorPicked(ret);
        }
        return ret;
    }

    /**
     * Size spans hold four times the reported value, so a span of 40 reads as 10. The first size
     * span in a shown text box wins; otherwise the stored span in slot 5 is used; otherwise the
     * result is 10.
     */
    public int getTextSize() {
        Object object;
        if (isShowTextBox()) {
            SpannableStringBuilder spans = (SpannableStringBuilder) this.textEditor.getText();
            Object[] span = spans.getSpans(0, spans.length(), AbsoluteSizeSpan.class);
            if (span.length > 0) {
                object = span[0];
                return ((AbsoluteSizeSpan) object).getSize() / 4;
            }
        }
        object = this.textSpans[5];
        if (object == null) {
            return 10;
        }
        return ((AbsoluteSizeSpan) object).getSize() / 4;
    }

    @Override
    public Layout.Alignment getTextBoxAlignment() {
        return this.textAlignment;
    }

    @Override
    public int getObjectID() {
        return this.activePointerId;
    }

    /**
     * Returns 0 when no zoom controller exists.
     */
    public float getZoomLevel() {
        if (this.zoomController != null) {
            return this.zoomController.getZoomLevel();
        }
        return 0.0f;
    }

    /**
     * Reads the same zoom level as getZoomLevel, with the same 0 default.
     */
    public float getScale() {
        if (this.zoomController != null) {
            return this.zoomController.getZoomLevel();
        }
        return 0.0f;
    }

    public int getTextColor() {
        if (this.textSettings != null) {
            return this.textSettings.getColor();
        }
        return ColorPalette.DEFAULT_TEXT_COLOR;
    }

    /**
     * Prefers the alignment of the stored AlignmentSpan over the textAlignment field.
     */
    public Layout.Alignment getTextAlignment_2() {
        if (this.textSpans[6] != null) {
            return ((AlignmentSpan) this.textSpans[6]).getAlignment();
        }
        return this.textAlignment;
    }

    public int getTextAttribute() {
        return this.selectionStart;
    }

    public boolean getPanningMode() {
        return this.panningMode;
    }

    /**
     * Returns 20 unless a shown text box holds text laid out on at least one line. Otherwise it
     * measures a copy of the text so that the editor itself is left unchanged.
     */
    public int getMaxTextSize() {
        if (!isShowTextBox() || this.textEditor.getText().length() <= 0 || this.textEditor.getLineCount() <= 0) {
            return 20;
        }
        SpannableStringBuilder spannable = new SpannableStringBuilder(this.textEditor.getText());
        Canvas canvas = new Canvas();
        Rect deviceRect = new Rect(0, 0, (this.textEditor.getWidth() - this.textEditor.getPaddingLeft()) - this.textEditor.getPaddingRight(), this.textEditor.getHeight());
        Rect bounds = new Rect();
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // The layout uses the editor's inner width and its alignment, so the text wraps the same
        // way as on screen.
        DynamicLayout hiLayout = new DynamicLayout(spannable, textPaint, deviceRect.width(), this.textEditor.getLayout() != null ? this.textEditor.getLayout().getAlignment() : null, 1.0f, 0.0f, false);
        int betweenTextPadding = this.textEditor.getPaddingTop() + this.textEditor.getPaddingBottom();
        // The search starts from the settings' minimum text size and moves up one unit per step.
        int maxTextSize = this.controller.settings.getMinTextSize();
        Object[] span = spannable.getSpans(0, spannable.length(), AbsoluteSizeSpan.class);
        // Grow the size until the last line no longer fits the canvas height
        if (span.length > 0) {
            AbsoluteSizeSpan tempAbsoluteSize = (AbsoluteSizeSpan) span[0];
            // Each step swaps in a new size span covering the whole text at four times the trial
            // size, and reads the bottom of the last line. It stops once that bottom reaches the
            // canvas height less the editor's vertical padding.
            do {
                maxTextSize++;
                spannable.removeSpan(tempAbsoluteSize);
                tempAbsoluteSize = new AbsoluteSizeSpan(maxTextSize * 4);
                spannable.setSpan(tempAbsoluteSize, 0, spannable.length(), 18);
                hiLayout.draw(canvas);
                hiLayout.getLineBounds(hiLayout.getLineCount() - 1, bounds);
            } while (((float) bounds.bottom) < this.canvasHeight - ((float) betweenTextPadding));
        } else {
            do {
                maxTextSize++;
                spannable.setSpan(new AbsoluteSizeSpan(maxTextSize * 4), 0, spannable.length(), 18);
                hiLayout.draw(canvas);
                hiLayout.getLineBounds(hiLayout.getLineCount() - 1, bounds);
            } while (((float) bounds.bottom) < this.canvasHeight - ((float) betweenTextPadding));
        }
        // The last trial size is the first one that reached the limit, so one less is returned. If
        // the minimum is 10 and size 14 first reaches the limit, the result is 13.
        return maxTextSize - 1;
    }

    /**
     * Stores a fresh copy of the current pen's type, width, colour and alpha in objectPenInfo,
     * then lists the document's objects in order. Strokes are included when visible or
     * recoverable, while images, texts and history items are included only when visible. Other
     * objects are skipped.
     */
    public LinkedList<ObjectInfo> getObjectInfos() {
        PenSettingInfo settingInfo = getPenSettingInfo();
        this.objectPenInfo = new PenSettingInfo();
        this.objectPenInfo.setCurrentType(settingInfo.getCurrentType());
        this.objectPenInfo.setCurrentWidth(settingInfo.getCurrentWidth());
        this.objectPenInfo.setCurrentColor(settingInfo.getCurrentColor());
        this.objectPenInfo.setCurrentAlpha(settingInfo.getCurrentAlpha());
        LinkedList<SpriteObject> objectInfos = this.controller.document.objects;
        LinkedList<ObjectInfo> tempinfos = new LinkedList<>();
        for (int i = 0; i < objectInfos.size(); i++) {
            ObjectInfo objectInfo = null;
            if ((objectInfos.get(i) instanceof StrokeSprite) && (objectInfos.get(i).visible || ((StrokeSprite) objectInfos.get(i)).isRecoverable())) {
                objectInfo = ((StrokeSprite) objectInfos.get(i)).getStrokeInfo();
            } else if ((objectInfos.get(i) instanceof ImageSprite) && objectInfos.get(i).visible) {
                objectInfo = ((ImageSprite) objectInfos.get(i)).getImageInfo();
            } else if ((objectInfos.get(i) instanceof TextSprite) && objectInfos.get(i).visible) {
                objectInfo = ((TextSprite) objectInfos.get(i)).getTextInfo();
            } else if ((objectInfos.get(i) instanceof HistoryItem) && objectInfos.get(i).visible) {
                objectInfo = ((HistoryItem) objectInfos.get(i)).getObjectInfo();
            } else {
                continue;
            }
            tempinfos.add(objectInfo);
        }
        return tempinfos;
    }

    /**
     * Lists the visible editable images first and then the visible read-only images.
     */
    public LinkedList<ShapeSettings> getImageInfos() {
        LinkedList<SpriteObject> objectInfos = this.controller.document.getObjects(ImageSprite.class);
        LinkedList<ShapeSettings> tempinfos = new LinkedList<>();
        for (int i = 0; i < objectInfos.size(); i++) {
            if (objectInfos.get(i).visible) {
                tempinfos.add(((ImageSprite) objectInfos.get(i)).getImageInfo());
            }
        }
        LinkedList<SpriteObject> t_objectInfos = this.controller.document.getReadOnlyObjects(ImageSprite.class);
        for (int i2 = 0; i2 < t_objectInfos.size(); i2++) {
            if (t_objectInfos.get(i2).visible) {
                tempinfos.add(((ImageSprite) t_objectInfos.get(i2)).getImageInfo());
            }
        }
        return tempinfos;
    }

    /**
     * Includes strokes that are visible or recoverable, editable ones before read-only ones.
     */
    public LinkedList<ObjectRegion> getStrokeInfos() {
        LinkedList<SpriteObject> objectInfos = this.controller.document.getObjects(StrokeSprite.class);
        LinkedList<ObjectRegion> tempinfos = new LinkedList<>();
        for (int i = 0; i < objectInfos.size(); i++) {
            if (objectInfos.get(i).visible || ((StrokeSprite) objectInfos.get(i)).isRecoverable()) {
                tempinfos.add(((StrokeSprite) objectInfos.get(i)).getStrokeInfo());
            }
        }
        LinkedList<SpriteObject> t_objectInfos = this.controller.document.getReadOnlyObjects(StrokeSprite.class);
        for (int i2 = 0; i2 < t_objectInfos.size(); i2++) {
            if (t_objectInfos.get(i2).visible || ((StrokeSprite) t_objectInfos.get(i2)).isRecoverable()) {
                tempinfos.add(((StrokeSprite) t_objectInfos.get(i2)).getStrokeInfo());
            }
        }
        return tempinfos;
    }

    /**
     * Lists the visible editable texts first and then the visible read-only texts.
     */
    public LinkedList<TextBoxInfo> getTextInfos() {
        LinkedList<SpriteObject> objectInfos = this.controller.document.getObjects(TextSprite.class);
        LinkedList<TextBoxInfo> tempinfos = new LinkedList<>();
        for (int i = 0; i < objectInfos.size(); i++) {
            if (objectInfos.get(i).visible) {
                tempinfos.add(((TextSprite) objectInfos.get(i)).getTextInfo());
            }
        }
        LinkedList<SpriteObject> readOnlyobjectInfo = this.controller.document.getReadOnlyObjects(TextSprite.class);
        for (int i2 = 0; i2 < readOnlyobjectInfo.size(); i2++) {
            if (readOnlyobjectInfo.get(i2).visible) {
                tempinfos.add(((TextSprite) readOnlyobjectInfo.get(i2)).getTextInfo());
            }
        }
        return tempinfos;
    }

    public LinkedList<ObjectInfo> getReObjectInfos() {
        return this.objectInfos;
    }

    /**
     * Created on first use with this view's context and registered with sessionListener as its
     * redraw target, so later calls return the same instance.
     */
    public PenSettingInfo getPenSettingInfo() {
        if (this.penSettings == null) {
            this.penSettings = new PenSettingInfo(getContext());
            this.penSettings.setRedrawTarget(this.sessionListener);
        }
        return this.penSettings;
    }

    /**
     * Created on first use and wired to styleListener; later calls return the same instance.
     */
    public TextSettings getTextSettingInfo() {
        if (this.textSettings == null) {
            this.textSettings = new TextSettings(getContext());
            this.textSettings.setChangeListener(this.styleListener);
        }
        return this.textSettings;
    }

    /**
     * The first selected object decides the type. With nothing selected, a shown text box still
     * counts as Text.
     */
    public ObjectType getSelectedObjectType() {
        ArrayList<SpriteObject> selectedList = this.controller.document.getSelectedObjects();
        if (selectedList.size() != 0) {
            SpriteObject selectedObject = (SpriteObject) selectedList.get(0);
            if (selectedObject instanceof StrokeSprite) {
                return ObjectType.Stroke;
            }
            if (selectedObject instanceof ImageSprite) {
                return ObjectType.Image;
            }
            if (selectedObject instanceof TextSprite) {
                return ObjectType.Text;
            }
            return ObjectType.None;
        } else if (isShowTextBox()) {
            return ObjectType.Text;
        } else {
            return ObjectType.None;
        }
    }

    /**
     * With a selection, this returns the first sprite's own bounds object, so changes the caller
     * makes reach that sprite. For the text box, position (30, 40) with a 200x50 inner size gives
     * (30, 40, 230, 90). Otherwise it returns an empty rectangle.
     */
    public RectF getSelectedObjectBounds() {
        RectF bounds = new RectF();
        ArrayList<SpriteObject> selectedList = this.controller.document.getSelectedObjects();
        if (selectedList.size() != 0) {
            return ((SpriteObject) selectedList.get(0)).bounds;
        }
        if (isShowTextBox()) {
            Point relativePos = getTextBoxPosition();
            RectF rect = new RectF(0.0f, 0.0f, (float) getTextBoxWidth(), (float) getTextBoxHeight());
            bounds = rect;
            bounds.offset((float) relativePos.x, (float) relativePos.y);
            return bounds;
        }
        return bounds;
    }

    @Override
    public boolean isShowTextBox() {
        // A visibility value of 0 is View.VISIBLE, so an editor that is hidden or gone counts as
        // not shown.
        return this.textEditor != null && this.textEditor.getVisibility() == 0;
    }

    /**
     * In mode 1 the mode handler is a PenMode, and drawing means a stroke is in progress. In mode
     * 4 it means the text box is shown.
     */
    public boolean isDrawing() {
        if (this.controller == null) {
            return false;
        }
        if (this.controller.getModeType() == 1) {
            return ((PenMode) this.controller.modeHandler).currentStroke != null;
        }
        return this.controller.getModeType() == 4 && isShowTextBox();
    }

    public boolean isUndoable() {
        return this.controller.canUndo();
    }

    public boolean isRedoable() {
        return this.controller.canRedo();
    }

    /**
     * Passes mode types 1 to 5 through unchanged and maps every other value, or a missing
     * controller, to -1.
     */
    public int getMode() {
        if (this.controller == null) {
            return -1;
        }
        if (this.controller.getModeType() == 1) {
            return 1;
        }
        if (this.controller.getModeType() == 2) {
            return 2;
        }
        if (this.controller.getModeType() == 3) {
            return 3;
        }
        if (this.controller.getModeType() == 4) {
            return 4;
        }
        if (this.controller.getModeType() == 5) {
            return 5;
        }
        return -1;
    }

    /**
     * Tries to create the overlay editor first and falls back to (0, 0) if it is still absent. The
     * editor's layout params must be RelativeLayout params. Margin plus padding gives where the
     * text content starts; for example, a left margin of 10 and padding of 5 gives x = 15.
     */
    @Override
    public Point getTextBoxPosition() {
        if (this.textEditor == null) {
            createOverlayViews();
        }
        if (this.textEditor == null) {
            return new Point(0, 0);
        }
        RelativeLayout.LayoutParams parm = (RelativeLayout.LayoutParams) this.textEditor.getLayoutParams();
        return new Point(parm.leftMargin + this.textEditor.getPaddingLeft(), parm.topMargin + this.textEditor.getPaddingTop());
    }

    @Override
    public int getTextBoxWidth() {
        if (this.textEditor == null) {
            return 0;
        }
        if (this.textEditor.getWidth() == 0) {
            return this.defaultTextBoxWidth;
        }
        return (this.textEditor.getWidth() - this.textEditor.getPaddingLeft()) - this.textEditor.getPaddingRight();
    }

    @Override
    public int getTextBoxHeight() {
        if (this.textEditor == null) {
            return 0;
        }
        return (this.textEditor.getHeight() - this.textEditor.getPaddingTop()) - this.textEditor.getPaddingBottom();
    }

    @Override
    public Editable getTextBoxText() {
        if (this.textEditor == null) {
            return new SpannableStringBuilder();
        }
        return new SpannableStringBuilder(this.textEditor.getText());
    }

    @Override
    public void invalidate() {
        if (this.controller != null && this.controller.isDrawEnabled()) {
            super.invalidate();
        }
    }

    @Override
    public void invalidate(Rect rect) {
        if (this.controller != null && this.controller.isDrawEnabled()) {
            super.invalidate(rect);
        }
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        if (this.controller != null && this.controller.isDrawEnabled()) {
            super.invalidate(l, t, r, b);
        }
    }

    /**
     * Hides the soft keyboard for this view's window first. If the text box is shown in mode 4, it
     * then commits the typed text through the text mode handler.
     */
    public void hideImm() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 2);
        if (isShowTextBox() && this.controller != null && this.controller.getModeType() == 4) {
            this.controller.getTextModeHandler().commit(this.controller);
        }
    }

    /**
     * Receives the colour that getDropperColor blends and returns.
     */
    public interface ColorPickListener {
        void onColorPicked(int color);
    }
}
