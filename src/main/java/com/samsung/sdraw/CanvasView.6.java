/*
 * Hosts a drawing surface and builds its on-screen editing widgets: a text editor, a delete
 * button, a picker arrow and, optionally, a move button, all inserted into the parent
 * RelativeLayout next to the actionRecorder view. It also passes zoom, pan and rotate gestures to
 * a ZoomController and renders the current tool into a caller's bitmap. Flood fills and image
 * inserts become objects in the controller's document. The methods share the controller, the pen
 * snapshot in inputHandler and the textSettings target. createOverlayViews does nothing unless the
 * parent is a RelativeLayout, and initSpans, renderTo, floodFill and insertImage all read the
 * controller.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Custom view that provides a canvas to draw on and to edit text on.
 */
public class CanvasView extends View implements CanvasCallbacks {

    /**
     * Shared drawing controller: renderTo, floodFill and insertImage read its document, settings
     * and view matrix, and each returns early while it is null.
     */
    CanvasController controller;

    /** Size of the picker arrow */
    private int pickerWidth;
    /**
     * Both picker sizes stay 0 unless the arrow image loaded and the arrow was added to a parent
     * in createOverlayViews.
     */
    private int pickerHeight;

    /** Size of the delete button */
    private int buttonWidth;
    /**
     * Taken from the delete button's background bitmap, and only set when both delete images
     * loaded.
     */
    private int buttonHeight;

    /** Size of the move button */
    private int buttonOffsetX;
    /**
     * Only assigned when buttonLayoutEnabled is false and the move-button bitmap loaded.
     */
    private int buttonOffsetY;

    private int activePointerId = -1;

    private ImageView pickerArrow;

    /** Context menu of the text editor */
    private ContextMenu contextMenu;

    /** Loads drawables and bitmaps from the resource path */
    private DrawableLoader assetLoader;

    /** Background drawables for the EditText */
    private Drawable normalDrawable;

    private Drawable pressedDrawable;

    /**
     * Created lazily and only once by createOverlayViews, and kept hidden until shown elsewhere.
     */
    private EditText textEditor;

    private ImageButton secondaryButton;

    private ImageButton deleteButton;

    private HoverHelper hoverHelper;

    /**
     * Filled in by initSpans with a new SettingStore if nothing was supplied before.
     */
    SettingStore settingsProvider;

    private boolean active = false;

    // Mode to return to after an inserted image leaves mode 3
    private int previousMode = 1;

    private boolean inTextEdit = false;

    /**
     * Seven slots filled by initSpans in a fixed order: color, bold, italic, underline,
     * strikethrough, size, then a CanvasSpan bound to this view.
     */
    private Object[] textSpans = new Object[7];

    /** Notified when the mode is changed. */
    private ModeChangeListener modeChangeListener;

    private CanvasListener canvasListener;

    private Rect bounds;

    private boolean hasLaidOut = false;

    /**
     * updateBackground copies a color into this only when it is non-null.
     */
    private ColorState actionListener;

    private Context context;

    /** The resource string path */
    String resourcePath = "";

    /**
     * Supplies the text-box hint, the preset pens and text-setting updates, and its child index in
     * the parent decides where each overlay widget is inserted; getSelectionInfo reads it without
     * a null check, so it must be set before that call.
     */
    private CanvasSettings actionRecorder;

    private ArrayList<StrokeSprite> strokeSprites;

    private ArrayList<StrokeSprite> highlightedStrokes;

    private ArrayList<SpriteObject> objects;

    /**
     * Passed as is to setReObjectInfos by NewClearView.
     */
    LinkedList<CanvasObject> objectInfos;

    /**
     * Emptied together with the three sprite lists by resetLists.
     */
    private ArrayList<ArrayList<Integer>> groupedIndices;

    private boolean isAutoSize = false;

    /**
     * Holds the active pen type plus width, color and alpha for each type; copyStrokeInfo
     * snapshots the active type into inputHandler.
     */
    PenSettings penSettings;

    /**
     * Snapshot of the active pen, null until the first copyStrokeInfo call; getSelectionInfo
     * treats null as "not yet captured".
     */
    private BrushSettings inputHandler = null;

    /**
     * Set to 255 by the transform methods whenever their option flag is false.
     */
    private int alpha = 0;

    private TouchHandler handler;

    private boolean textBoxInitialized = false;

    private ZoomController zoomController;

    /**
     * Gates applyTransform and applyRotate; applyTranslate does not check it.
     */
    private boolean zoomEnabled = true;

    /**
     * Set to 1 by a transform with option false and to 0 with option true.
     */
    private int currentPage = 0;

    private ObjectListener objectListener;

    private boolean isDirty = false;

    private boolean dirtyFlag = false;

    /**
     * While true, createOverlayViews skips the move button entirely.
     */
    private boolean buttonLayoutEnabled = true;

    /**
     * Target of applySettings and applySettingField, which both leave everything unchanged while
     * it is null.
     */
    private TextSettings textSettings;

    /** Default size of the text box */
    private int defaultTextBoxWidth = 200;

    /**
     * Together with defaultTextBoxWidth, the pixel size given to the text editor's layout params.
     */
    private int defaultHeight = 200;

    public interface ActionListener {
        void onAction();
    }

    public interface ModeChangeListener {
        void onModeChanged(int mode);
    }

    /**
     * Callbacks about canvas objects; in this code insertImage calls onObjectSelected when it
     * inserts an image in check mode.
     */
    public interface ObjectListener {
        void onObjectAdded(CanvasObject object, boolean selected, boolean byUser);

        void onObjectChanged(CanvasObject object, boolean selected, boolean byUser, boolean moved);

        boolean onObjectEvent(ObjectEvent event);

        void onObjectRemoved(CanvasObject object, boolean selected, boolean byUser);

        void onSelectionChanged(boolean selected);

        void onObjectSelected(CanvasObject object, boolean selected);
    }

    /**
     * Creates each overlay widget only when its field is null, so repeated calls add just the
     * missing ones. Every widget is added at the index of actionRecorder in the parent, which
     * places it just before that child; if actionRecorder is not a child, indexOfChild gives -1
     * and addView appends at the end. All widgets start INVISIBLE.
     */
    private void createOverlayViews() {
        if (!(getParent() instanceof RelativeLayout)) {
            return;
        }
        RelativeLayout parent = (RelativeLayout) getParent();
        // A new loader is built on every call, even when all widgets exist, so it always uses the
        // current resourcePath.
        assetLoader = new DrawableLoader(context, resourcePath);
        if (textEditor == null) {
            textEditor = new EditText(context);
            // Try to set cursor color to black
            try {
                textEditor.setCursorColor(Color.BLACK);
            } catch (final NoSuchMethodError ignored) {
                // Runtimes that lack this method throw NoSuchMethodError, which is printed, and
                // setup carries on with the default cursor.
                ignored.printStackTrace();
            }
            textEditor
                    .setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
                        @Override
                        public void onCreateContextMenu(ContextMenu menu,
                                View v, ContextMenu.ContextMenuInfo menuInfo) {
                            // Tracking the context menu.
                            contextMenu = menu;
                        }
                    });
            // The recorder's hint takes priority, and the literal text is the fallback when no
            // recorder is set.
            if (actionRecorder != null) {
                textEditor.setHint(actionRecorder.getTextboxHint());
            }
            else {
                textEditor.setHint("Insert Text");
            }
            // Sets the keyboard type to multi-line text that capitalizes sentences; the raw
            // variant leaves the editor's key listener as it is.
            textEditor.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    | InputType.TYPE_CLASS_TEXT);
            textEditor.setGravity(Gravity.TOP);
            textEditor.addTextChangedListener(textWatcher);
            // Two nine-patch backgrounds are kept, but the pressed one is the first one applied.
            normalDrawable = assetLoader
                    .loadNinePatch("/textbox1.9.png");
            pressedDrawable = assetLoader
                    .loadNinePatch("/textbox2.9.png");

            textEditor.setBackgroundDrawable(pressedDrawable);
            // Fixed 40-pixel padding on each side; with the default 200x200 box this leaves a
            // 120x120 text area.
            textEditor.setPadding(40, 40, 40, 40);
            if (parent != null) {
                RelativeLayout.LayoutParams textEditorParams = new RelativeLayout.LayoutParams(
                        defaultTextBoxWidth, defaultHeight);
                int index = parent.indexOfChild(actionRecorder);
                parent.addView(textEditor, index, textEditorParams);
            }
            textEditor.setOnTouchListener(touchListener);
            // The hover listener is attached only when the release string starts with "4" and
            // hoverHelper is set.
            if (Build.VERSION.RELEASE.startsWith("4") && hoverHelper != null) {
                textEditor.setOnHoverListener(hoverHelper.hoverListener);
            }
            textEditor.setOnFocusChangeListener(focusListener);
            textEditor.setVisibility(INVISIBLE);
        }
        // The move button exists only when buttonLayoutEnabled is false.
        if (!buttonLayoutEnabled) {

            if (secondaryButton == null) {
                secondaryButton = new ImageButton(context);
                // Fully transparent background, so only the move image shows.
                secondaryButton.setBackgroundColor(0x00000000);
                Bitmap secondaryButtonBitmap = assetLoader.loadBitmap("/bt_text_move.png");
                if (secondaryButtonBitmap != null) {
                    secondaryButton.setImageBitmap(secondaryButtonBitmap);
                    if (parent != null) {
                        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        int index = parent.indexOfChild(actionRecorder);
                        parent.addView(secondaryButton, index, buttonParams);
                        // The offsets come from the bitmap's pixel size and are recorded only
                        // after the button is actually added.
                        buttonOffsetX = secondaryButtonBitmap.getWidth();
                        buttonOffsetY = secondaryButtonBitmap.getHeight();
                    }
                }
                secondaryButton.setOnTouchListener(moveTouchListener);
                secondaryButton.setVisibility(INVISIBLE);
            }
        }
        if (deleteButton == null) {
            deleteButton = new ImageButton(context);
            final Drawable deleteButtonDrawable1 = assetLoader
                    .loadDrawable("/ploating_popup_text_n.png");
            deleteButton.setBackgroundDrawable(deleteButtonDrawable1);
            final Drawable deleteButtonDrawable = assetLoader
                    .loadDrawable("/ploating_popup_icon_delete_n.png");
            // The same image serves as the background drawable and, loaded as a bitmap, as the
            // source of the button's measured size.
            final Bitmap deleteButtonBitmap = assetLoader
                    .loadBitmap("/ploating_popup_text_n.png");
            if (deleteButtonDrawable != null && deleteButtonBitmap != null) {
                deleteButton.setImageDrawable(deleteButtonDrawable);
                if (parent != null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Params are set on the view first because this addView overload takes no
                    // params argument.
                    deleteButton.setLayoutParams(params);
                    int index = parent.indexOfChild(actionRecorder);
                    parent.addView(deleteButton, index);
                    deleteButton.setPadding(0, 0, 0, 0);
                    buttonWidth = deleteButtonBitmap.getWidth();
                    buttonHeight = deleteButtonBitmap.getHeight();
                }
            }
            deleteButton.setOnTouchListener(deleteTouchListener);
            deleteButton.setVisibility(INVISIBLE);
        }
        // The arrow is created like the delete button: its image is loaded twice, once to display
        // and once to measure.
        if (pickerArrow == null) {
            pickerArrow = new ImageView(context);
            final Drawable pickerArrowDrawable = assetLoader
                    .loadDrawable("/ploating_popup_picker_down.png");
            final Bitmap pickerArrowBitmap = assetLoader
                    .loadBitmap("/ploating_popup_picker_down.png");
            if (pickerArrowDrawable != null && pickerArrowBitmap != null) {
                pickerArrow.setImageDrawable(pickerArrowDrawable);
                if (parent != null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    int index = parent.indexOfChild(actionRecorder);
                    parent.addView(pickerArrow, index, params);
                    pickerArrow.setPadding(0, 0, 0, 0);
                    pickerWidth = pickerArrowBitmap.getWidth();
                    pickerHeight = pickerArrowBitmap.getHeight();
                }
            }
            pickerArrow.setVisibility(INVISIBLE);
        }
    }

    /**
     * Inits spans
     */
    private void initSpans() {
        // Switches to the controller's default mode before building the spans, then marks the view
        // as laid out.
        changeModeTo(controller.getDefaultMode());
        textSpans[0] = new ForegroundColorSpan(controller.settings.getTextColor());
        textSpans[1] = new StyleSpan(android.graphics.Typeface.BOLD);
        textSpans[2] = new StyleSpan(android.graphics.Typeface.ITALIC);
        textSpans[3] = new UnderlineSpan();
        textSpans[4] = new StrikethroughSpan();
        // Sizes are absolute pixels scaled by 4, so a text size of 10 gives a 40-pixel span.
        textSpans[5] = new AbsoluteSizeSpan(controller.settings.getTextSize() * 4);
        textSpans[6] = new CanvasSpan(this);
        hasLaidOut = true;
        if (settingsProvider == null) {
            settingsProvider = new SettingStore(getContext());
        }
    }

    /**
     * Empties the four lists, reusing each existing list and creating it only the first time.
     */
    private void resetLists() {
        if (strokeSprites == null) {
            strokeSprites = new ArrayList<StrokeSprite>();
        }
        else {
            strokeSprites.clear();
        }
        if (highlightedStrokes == null) {
            highlightedStrokes = new ArrayList<StrokeSprite>();
        }
        else {
            highlightedStrokes.clear();
        }
        if (objects == null) {
            objects = new ArrayList<SpriteObject>();
        }
        else {
            objects.clear();
        }
        if (groupedIndices == null) {
            groupedIndices = new ArrayList<ArrayList<Integer>>();
        }
        else {
            groupedIndices.clear();
        }
    }

    /**
     * Checks orientation of current display.
     * 
     * @return true if screen orientation is portrait.
     */
    private boolean isPortrait() {
        int rotation = ((WindowManager) this.getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // ROTATION_90 and ROTATION_270 both return false.
        return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
    }

    /** 
     *  Restores the objects from the object infos and notifies the controller.
     */
    public void NewClearView() {
        this.setReObjectInfos(objectInfos);
        if (this.controller != null) {
            controller.notifyChanged();
        }
    }

    /**
     * Builds the pen settings for a current, selected or last request; it returns null when all
     * three flags are false or no source applies. If presets have a selection, the selected branch
     * copies that preset. Otherwise last without the eraser type (4) gives createPenSettings with
     * the eraser width, and current gives a copy of the inputHandler snapshot. Example: selected
     * false, current true, pen type 4, no snapshot: the pen becomes type 0 and is snapshotted, and
     * the result carries type 0 values.
     */
    protected final PenSettings getSelectionInfo(final boolean current, final boolean selected, final boolean last) {
        // Takes the snapshot up front for non-eraser pens; eraser-type pens are snapshotted below
        // only after switching to type 0.
        if (this.penSettings.getCurrentType() != 4 && this.inputHandler == null) {
            this.copyStrokeInfo(this.penSettings);
        }
        if (!current && !selected && !last) {
            return null;
        }
        final boolean b_eraserMode = this.penSettings.getCurrentType() == 4;
        final PresetPenStore presets = this.actionRecorder.getPresetPens();
        if (selected) {
            BrushItem sel;
            if (presets.hasSelected()) {
                sel = presets.getSelected();
                if (sel == null) {
                    return null;
                }
            }
            else {
                if(last && !b_eraserMode){
                     return this.createPenSettings(this.penSettings.getEraserWidth());
                }
                if (current) {
                    if (b_eraserMode && this.inputHandler == null) {
                        this.penSettings.setCurrentType(0);
                        this.copyStrokeInfo(this.penSettings);
                    }
                    // The snapshot is non-null here: either it was taken at the top for a
                    // non-eraser pen or just above after the switch to type 0.
                    final BrushSettings s = this.inputHandler;
                    final PenSettings res = new PenSettings();
                    res.setCurrentType(s.getType());
                    res.setCurrentColor(s.getColor());
                    res.setCurrentAlpha(s.getAlpha());
                    res.setCurrentWidth(s.getWidth());
                    // The preset selection is cleared so the current pen, not a preset, stays in
                    // effect.
                    presets.clearSelected();
                    return res;
                }
                // Clears the selection and then reads it again, returning null if nothing is
                // selected after the clear.
                presets.clearSelected();
                sel = presets.getSelected();
                if (sel == null) {
                    return null;
                }
            }
            final PenSettings res = new PenSettings();
            res.setCurrentType(sel.getType());
            res.setCurrentColor(sel.getColor());
            res.setCurrentAlpha(sel.getAlpha());
            res.setCurrentWidth(sel.getWidth());
            return res;
        }
        else if (b_eraserMode && current) {
            // Same eraser handling as the selected branch: switch to type 0 and snapshot, so s
            // below is non-null.
            if (this.inputHandler == null) {
                this.penSettings.setCurrentType(0);
                this.copyStrokeInfo(this.penSettings);
            }
            final BrushSettings s = this.inputHandler;
            final PenSettings res = new PenSettings();
            res.setCurrentType(s.getType());
            res.setCurrentColor(s.getColor());
            res.setCurrentAlpha(s.getAlpha());
            res.setCurrentWidth(s.getWidth());
            return res;
        }
        else {
            if (!b_eraserMode && last) {
                // A non-eraser pen asking for its last settings gets settings built from the
                // eraser width.
                return this.createPenSettings(this.penSettings.getEraserWidth());
            }
            return null;
        }
    }

    /**
     * Passes a zoom to the zoom controller.
     */
    protected final void applyTransform(float scaleFactor, final float scale,
            final float pivX, final boolean option) {
        // Does nothing while zoom is disabled or no zoom controller exists. option false sets
        // currentPage 1 and alpha 255, option true sets currentPage 0 and isAutoSize, and then the
        // zoom runs.
        if (zoomEnabled) {
            if (zoomController != null) {
                if (!option) {
                    currentPage = 1;
                    alpha = 255;
                }
                else {
                    currentPage = 0;
                    isAutoSize = true;
                }
                zoomController.zoomAt(scaleFactor, scale, pivX);
            }
        }
    }

    /**
     * Passes a translation to the zoom controller.
     */
    protected final void applyTranslate(float x, float y, final boolean option) {
        // Same flag updates as applyTransform, but the translation is applied even when
        // zoomEnabled is false.
        if (zoomController != null) {
            if (!option) {
                currentPage = 1;
                alpha = 255;
            }
            else {
                currentPage = 0;
                isAutoSize = true;
            }
            zoomController.translate(x, y);
        }
    }

    /**
     * Passes a rotation to the zoom controller.
     */
    protected final void applyRotate(float angle, final boolean option) {
        // Uses the same zoomEnabled gate and flag updates as applyTransform, then rotates.
        if (zoomEnabled) {
            if (zoomController != null) {
                if (!option) {
                    currentPage = 1;
                    alpha = 255;
                }
                else {
                    currentPage = 0;
                    isAutoSize = true;
                }
                zoomController.rotate(angle);
            }
        }
    }

    /**
     * Renders the drawing to the given bitmap
     */
    protected final void renderTo(final Bitmap bm) {
        // A null controller or bitmap leaves everything unchanged.
        if (this.controller == null || bm == null) {
            return;
        }
        // The canvas size and mode 1 are set before the tool check, so they stay changed even when
        // no tool exists and nothing is drawn.
        this.setCanvasSize(bm.getWidth(), bm.getHeight());
        this.changeModeTo(1);
        final Canvas cv = new Canvas(bm);
        DrawingController curve = this.controller;
        if (curve.currentTool == null) {
            return;
        }
        // The view matrix is applied only when it differs from DrawingController.tmpMatrix; save
        // and restore keep the concat inside the tool's draw.
        if (!curve.viewMatrix.equals(DrawingController.tmpMatrix)) {
            cv.save();
            cv.concat(curve.viewMatrix);
            curve.currentTool.draw(curve, cv);
            cv.restore();
        }
        else {
            curve.currentTool.draw(curve, cv);
        }
    }

    /**
     * Applies the given text settings and notifies the listener
     */
    protected final void applySettings(final TextSettings settings) {
        // Nothing changes unless the settings, the controller and its settings are all present and
        // textSettings exists.
        if (settings != null && this.controller != null
                && this.controller.settings != null) {
            if (this.textSettings == null) {
                return;
            }
            this.textSettings.setColor(settings.getColor());
            this.textSettings.setSize(settings.getSize());
            this.textSettings.setBold(settings.isBold());
            this.textSettings.setItalic(settings.isItalic());
            this.textSettings.setUnderline(settings.isUnderline());
            // Installs the callback before firing it, so the five notifications below go out in
            // the order color, size, bold, italic, underline.
            this.textSettings.setCallback(this.callback);
            // Each value is read before its listener method is called
            this.textSettings.getColor();
            this.callback.onAction();
            this.textSettings.getSize();
            this.callback.onSize();
            this.textSettings.isBold();
            this.callback.onBold();
            this.textSettings.isItalic();
            this.callback.onItalic();
            this.textSettings.isUnderline();
            this.callback.onUnderline();
            // The recorder gets the merged settings only after all callbacks have run.
            if (this.actionRecorder != null) {
                this.actionRecorder.updateTextSettings(this.textSettings);
            }
        }
    }

    /**
     * Applies one field of the given text settings
     */
    final void applySettingField(final TextSettings settings, final int index) {
        if (this.textSettings == null) {
            return;
        }
        // Index 0 to 4 copies color, size, bold, italic or underline; any other index changes
        // nothing, and no callback or recorder update follows.
        switch (index) {
            case 0: {
                this.textSettings.setColor(settings.getColor());
                break;
            }
            case 1: {
                this.textSettings.setSize(settings.getSize());
                break;
            }
            case 2: {
                this.textSettings.setBold(settings.isBold());
                break;
            }
            case 3: {
                this.textSettings.setItalic(settings.isItalic());
                break;
            }
            case 4: {
                this.textSettings.setUnderline(settings.isUnderline());
                break;
            }
        }
    }

    /**
     * Updates background color
     */
    final void updateBackground(final ColorState back) {
        if (this.actionListener != null) {
            // Only the color is copied; back must be non-null whenever actionListener is set.
            this.actionListener.setColor(back.getColor());
        }
    }

    /** store current brush settings of selection
     **/
    final void copyStrokeInfo(final PenSettings settings) {
        if (this.inputHandler == null) {
            this.inputHandler = new BrushSettings();
        }
        // Width, color and alpha are read for the active type only, so the snapshot describes just
        // that pen.
        final int mStrokeType = settings.getCurrentType();
        this.inputHandler.setType(mStrokeType);
        this.inputHandler.setWidth(settings.getWidth(mStrokeType));
        this.inputHandler.setColor(settings.getColor(mStrokeType));
        this.inputHandler.setAlpha(settings.getAlpha(mStrokeType));
    }

    /**
     * Applies paint bucket to canvas 
     */
    protected final boolean floodFill(final FillInfo palette) {
        // Returns false when there is no controller or the point is outside the bounds; it returns
        // true both when the colors already match and no fill is added, and after adding a fill
        // object.
        if (this.controller == null) {
            return false;
        }
        final Rect tmpRect = this.controller.settings.getBounds();
        // x from 0 up to but not including the bounds width, and y from 0 up to and including the
        // bounds height, pass these checks.
        if (palette.x < 0 || palette.x >= tmpRect.width()) {
            return false;
        }
        if (palette.y < 0 || palette.y > tmpRect.height()) {
            return false;
        }
        // Drops the alpha and forces full opacity: 0x40FF0000 becomes 0x00FF0000 and then
        // 0xFFFF0000.
        int newColor = palette.color & 0x00FFFFFF;

        newColor = newColor | 0xFF000000;

        final FloatPoint f = new FloatPoint(palette.x, palette.y);
        // Holds all of layer 3 at one int per pixel; 480x800 bounds need 384000 ints.
        final int[] pixels = new int[tmpRect.width() * tmpRect.height()];

        this.ensurePenInfo();
        this.controller.document.getLayer(3).getPixels(pixels, 0,
                tmpRect.width(), 0, 0, tmpRect.width(), tmpRect.height());

        float x = f.x, y = f.y;
        // Casting truncates the coordinates, so 10.7 becomes 10.
        x = (int) x;
        y = (int) y;
        int oldColor = 0x00000000;

        if (this.controller != null && this.controller.document != null) {
            final PointF coords = new FloatPoint(x, y);
            final Bitmap selectColorBitmap = Bitmap.createBitmap(1, 1,
                    Bitmap.Config.ARGB_8888);
            final Canvas selectColorCanvas = new Canvas(selectColorBitmap);

            // At or below the document bitmap's bottom edge the old color stays transparent, which
            // never equals the opaque newColor, so the fill goes ahead.
            if (coords.y >= this.controller.document.bitmap.getHeight()) {
                oldColor = 0x00000000;
            }
            else {
                this.ensurePenInfo();
                final int spriteViewColor = this.controller.document.bitmap
                        .getPixel((int) coords.x, (int) coords.y);

                final Paint spriteViewPaint = new Paint();
                spriteViewPaint.setColor(spriteViewColor);
                // The document pixel is drawn first and the layer 3 pixel over it on a transparent
                // 1x1 bitmap, so an opaque layer pixel wins and a transparent one lets the
                // document pixel show. Example: layer 0x00000000 over document 0xFFFFFFFF gives
                // oldColor 0xFFFFFFFF.
                selectColorCanvas.drawPoint(0, 0, spriteViewPaint);

                final int documentColor = this.controller.document.getLayer(3)
                        .getPixel((int) coords.x, (int) coords.y);

                final Paint documentPaint = new Paint();
                documentPaint.setColor(documentColor);
                selectColorCanvas.drawPoint(0, 0, documentPaint);

                oldColor = selectColorBitmap.getPixel(0, 0);
                selectColorBitmap.recycle();
            }
        }

        // Filling with the color already present adds no object but still counts as handled.
        if (oldColor == newColor) {
            return true;
        }

        this.ensurePenInfo();
        final DrawingController curve = this.controller;
        final FillObject fill = new FillObject();
        fill.init(curve, palette.x, palette.y, newColor, palette.rect, palette.text);
        fill.setHandlers(new FillDrawer(fill), new DefaultSelector(), new DefaultTransformer());
        fill.kind = palette.getKind();
        this.controller.document.addObject(fill, true);
        this.controller.document.setLastFillResult(fill.getFillResult());
        // A fill result of 0 sets fill mode 0, and any other result sets mode 3; the result is
        // then reported and the view redrawn.
        if (fill.getFillResult() == 0) {
            this.controller.document.setFillMode(0);
        }
        else {
            this.controller.document.setFillMode(3);
        }
        this.controller.document.notifyFillResult(fill.getFillResult());
        this.controller.invalidateView();
        return true;
    }

    /**
     * Inserts shape
     */
    protected final boolean insertImage(final ShapeSettings shape, final boolean check) {
    	// Refuses when the canvas is locked, the source bitmap is recycled, or the controller or
    	// its viewHelper is missing.
    	if ((this.controller != null && this.controller.settings.isLocked()) || shape.getBitmap().isRecycled() || this.controller == null || this.controller.viewHelper == null) {
            return false;
        }
        final Canvas cv = new Canvas();
        // The sprite gets its own ARGB_8888 bitmap with the source drawn into it, so later changes
        // to the shape's bitmap do not reach the sprite.
        final Bitmap bm = Bitmap.createBitmap(shape.getBitmap().getWidth(), shape.getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        cv.setBitmap(bm);
        cv.drawBitmap(shape.getBitmap(), 0, 0, new Paint());
        final RectF r = shape.getBounds();
        final float scale = shape.getScale();
        final FloatPoint scaleVector = new FloatPoint(r.width(), r.height());
        final FloatPoint translationVector = new FloatPoint(r.left, r.top);
        final ImageSprite imageObject = new ImageSprite();
        // Position and size are truncated to ints: bounds (10.6, 20.2, 110.9, 70.0) give x 10, y
        // 20, width 100, height 49. The last init argument is 2 for shape type 0 and 4 for any
        // other type.
        if (shape.getType() == 0) {
            imageObject.init((int) translationVector.x, (int) translationVector.y, (int) scaleVector.x, (int) scaleVector.y, 2);
        }
        else {
            imageObject.init((int) translationVector.x, (int) translationVector.y, (int) scaleVector.x, (int) scaleVector.y, 4);
        }
        imageObject.setHandlers(new ImageDrawer(imageObject), new ImageSelector(imageObject), new DefaultTransformer());
        imageObject.kind = shape.getKind();
        imageObject.setBitmap(bm);
        // The scale is truncated too, so 1.5 becomes 1.
        imageObject.setScale((int) scale);
        if (check) {
            // The mode to return to is saved only when not already in mode 3, so inserting twice
            // keeps the earlier mode.
            if (this.getMode() != 3) {
                this.previousMode = this.getMode();
            }
            imageObject.commit();
            this.controller.setMode(3);
            if (this.modeChangeListener != null) {
                this.modeChangeListener.onModeChanged(3);
            }
        }
        // The object is added before either branch below, so the selection scan and the groups
        // include it.
        this.controller.document.addObject(imageObject, true);
        if (!check) {
            final LinkedList<SpriteObject> imageList = this.controller.document.getObjectsOfClass(ImageSprite.class);
            final LinkedList<SpriteObject> reImageList = this.controller.document.getReverseObjectsOfClass(ImageSprite.class);
            final LinkedList<SpriteObject> strokeList = this.controller.document.getObjectsOfClass(TextSprite.class);
            final LinkedList<SpriteObject> reStrokeList = this.controller.document.getReverseObjectsOfClass(TextSprite.class);
            SpriteObject sprite = null;
            // Only the first selected object in document order counts; if none is selected, sprite
            // stays null and the else branch runs with null.
            for (final SpriteObject cursor : this.controller.document.getObjects()) {
                if (cursor.isSelected()) {
                    sprite = cursor;
                    break;
                }
            }
            // When the selection is an image, groups 2 and 4 receive the image lists with that
            // sprite and the TextSprite lists with null; otherwise the roles swap.
            if (sprite instanceof ImageSprite) {
                this.controller.document.updateGroup(2, imageList, sprite);
                this.controller.document.updateGroup(2, strokeList, null);
                this.controller.document.updateGroup(4, reImageList, sprite);
                this.controller.document.updateGroup(4, reStrokeList, null);
            }
            else {
                this.controller.document.updateGroup(2, imageList, null);
                this.controller.document.updateGroup(2, strokeList, sprite);
                this.controller.document.updateGroup(4, reImageList, null);
                this.controller.document.updateGroup(4, reStrokeList, sprite);
            }
        }
        else {
            // In check mode the listener hears that the new image is selected before it is also
            // inserted at position 1.
            if (this.objectListener != null) {
                this.objectListener.onObjectSelected(imageObject.getObject(), true);
            }
            this.controller.document.insert(1, imageObject);
        }
        this.controller.invalidateView();
        return true;
    }

}
