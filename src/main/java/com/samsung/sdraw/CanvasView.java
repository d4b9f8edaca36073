/*
 * Holds the state of a drawing view: its mode and meta-state constants, the callback interfaces it
 * exposes, and the fields for selection, resizing, zoom and in-place text editing. Three settings
 * listeners carry the data flow: each copies a changed pen, color or text value from its settings
 * object into controller.brushParams and then calls controller.refresh(). The text listener also
 * restyles the live EditText by rebuilding a SpannableStringBuilder from textSettings, the style
 * bit flags and the textSpans array. Every listener method checks controller before using it, so
 * these callbacks do nothing until a controller is set.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasChangeListener {
    private boolean settingEnabled = true;
    private Context context;

    /**
     * Identifies which part of a selection frame a touch grabbed: one of four edges, one of four
     * corners, the CENTER, or NONE when no handle is hit.
     */
    private enum ResizeHandle {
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

    /**
     * Keeps one stable OnHoverListener object that can be registered once, while the real target
     * in hoverListener can be swapped or cleared later without re-registering.
     */
    static final class HoverListenerHolder {
        public OnHoverListener hoverListener;

        // Forwards hover events to the currently set listener, if any.
        public OnHoverListener defaultHoverListener = new OnHoverListener() {

            @Override
            public boolean onHover(View view, MotionEvent event) {
                // The field is read on each event rather than captured at construction, so a
                // listener assigned after registration still receives events; with no listener
                // set, the event is reported as not handled.
                OnHoverListener listener = hoverListener;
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

    public interface ModeChangeListener {
        void onModeChanged(int mode);
    }

    public interface OutOfMemoryListener {
        void onOutOfMemory();
    }

    public interface GestureListener {
        void onStart();

        void onMove(float x, float y);
    }

    public interface ColorPickListener {
        void onColorPicked(int color);
    }

    /**
     * The record, notify, update and validate flags are passed through by callers, so one
     * implementation can tell undo-recorded or user-visible changes apart from silent ones;
     * canRemoveObject returns a boolean answer for a region before removal.
     */
    public interface ObjectListener {
        void onObjectAdded(CanvasObject object, boolean record, boolean notify);

        void onObjectChanged(CanvasObject object, boolean record, boolean update, boolean validate);

        boolean canRemoveObject(ObjectRegion region);

        void onObjectRemoved(CanvasObject object, boolean record, boolean notify);

        void onDirtyChanged(boolean dirty);

        void onObjectSelected(CanvasObject object, boolean record);
    }

    public interface OnSelectChangeListener {}

    /**
     * Reports when undo, redo, clipboard and clear actions become available or unavailable, so
     * outside controls can enable or disable themselves.
     */
    public interface OnSettingChangeListener {
        void onUndoEnabled(boolean enabled);

        void onRedoEnabled(boolean enabled);

        void onClipboardStateChanged(boolean enabled);

        void onClearEnabled(boolean enabled);
    }

    public interface LayoutDoneListener {
        void onLayoutDone();
    }

    /**
     * Mode values are PEN 1, ERASER 2, SELECT 3, TEXT 4 and FILLING 5.
     */
    public static final int ERASER_MODE = 2;
    public static final int FILLING_MODE = 5;
    private static int[] tempIntArray;
    /**
     * Meta-state values are HAND 0, PEN 1 and ERASER 2; METASTATE_MAX is 3, one past the highest
     * of these.
     */
    public static final int METASTATE_ERASER = 2;
    public static final int METASTATE_HAND = 0;
    public static final int METASTATE_MAX = 3;
    public static final int METASTATE_PEN = 1;
    public static final int PEN_MODE = 1;
    public static final int SELECT_MODE = 3;
    public static final int TEXT_MODE = 4;
    /**
     * Both timeouts are read once, when the class is loaded, from the platform's ViewConfiguration
     * defaults.
     */
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private ImageButton deleteButton;
    private int viewWidth;
    private ColorPickListener colorPickListener;
    private int buttonWidth;
    private int viewHeight;
    private int buttonHeight;
    private ImageView pickerArrow;
    private int screenWidth;
    private int screenHeight;
    private Drawable resizeDrawable;
    private Drawable rotateDrawable;
    private DrawableLoader assetLoader;
    private ContextMenu contextMenu;
    private HoverListenerHolder hoverListenerHolder;
    private float rotationAngle;
    private Editable editable;
    SettingStore settingsProvider;
    private boolean isResizing;
    private ResizeHandle resizeHandle;
    private OnSelectChangeListener selectChangeListener;
    private EditText textEditor;
    LinkedList<CanvasObject> objectInfos_;
    private Callback callback;
    CanvasContext controller;
    PenSettings objectPenInfo;
    private ArrayList<StrokeSprite> strokeSprites;
    private Rect bounds;
    private ZoomController zoomController;
    private ArrayList<StrokeSprite> removedStrokeSprites;
    PenSettings penSettings;
    private SelectMode selectMode;
    private ArrayList<SpriteObject> objects;
    private TextSettings textSettings;
    SpannableStringBuilder textBuilder;
    private ArrayList<ArrayList<Integer>> strokeIndexGroups;
    private ColorState objectPenSettings;
    private TextSettings backupStyle;
    private int textBoxX;
    private int textBoxY;
    private OutOfMemoryListener outOfMemoryListener;
    private float scaleFactor;
    private ObjectListener objectListener;
    private boolean touchDown;
    private boolean textEditing;
    private OnSettingChangeListener settingChangeListener;
    private int touchCount;
    private InputState state;
    private TouchHandler handler;
    private int downX;
    private int downY;
    private TextHandler textHandler;
    private View.OnTouchListener touchListener;
    private ImageButton secondaryButton;
    private LayoutDoneListener layoutDoneListener;
    private int buttonOffsetX;
    private GestureListener gestureListener;
    private int buttonOffsetY;
    private int panelWidth;
    private int panelHeight;
    /**
     * -1 means nothing is selected, since valid indexes start at 0.
     */
    private int selectedIndex = -1;
    private boolean scaled = false;
    /**
     * Starts at 1, which equals METASTATE_PEN.
     */
    private int metaState = 1;
    private boolean inCanvasCopy = false;
    private Rect dirtyRect = new Rect();
    private Rect tempRect = new Rect();
    private boolean objectMoved = false;
    private boolean nowOnResizeControl = false;
    private boolean motionAct = true;
    private boolean nowOnControlZone = false;
    /**
     * Slot 5 is applied to the whole text on every font change, and slots 1 to 4 are applied only
     * when style bits 1, 2, 4 and 8 are set; the array has seven entries.
     */
    private Object[] textSpans = new Object[7];
    private int textStyle = 0;
    Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    /**
     * Default logical canvas area of 800 by 480 units, starting at the origin.
     */
    private RectF canvasBounds = new RectF(0.0F, 0.0F, 800.0F, 480.0F);
    private boolean isLock = false;
    String textContent = "";
    /**
     * Directory path kept as a string ending in a separator, so that file names can be appended to
     * it directly.
     */
    private String fontDirectory = "/system/fonts/";
    boolean textChanged = false;
    private boolean swipeLeft = false;
    private int textInset = 10;
    private boolean isSelectionActive = false;
    private boolean fromBackgroundObjectEdit = false;
    private int lastAction = 0;
    private boolean firstZoom = true;
    private boolean textBoxUpdate = false;
    private boolean drawModeChange = false;
    /**
     * While true, font, color and size changes still update brushParams and the editor, but
     * updateTextBox() and syncTextObject() are skipped.
     */
    private boolean textUpdateSuspended = false;
    private TextHandler.TextListener textListener = new TextHandler.TextListener() {};
    /**
     * Pushes pen settings into controller.brushParams, so the next stroke uses the current width
     * and color.
     */
    private PenSettings.PenSettingsTarget sessionListener = new PenSettings.PenSettingsTarget() {

        @Override
        public void onWidthChanged() {
            // Both brushParams and penSettings must be non-null before copying; refresh still runs
            // whenever a controller exists, even if nothing was copied.
            if (controller != null && controller.brushParams != null) {
                if (penSettings != null) {
                    controller.brushParams.brushWidth = penSettings.getCurrentWidth();
                }
            }
            if (controller != null) {
                controller.refresh();
            }
        }

        @Override
        public void onColorChanged() {
            if (controller != null && controller.brushParams != null) {
                if (penSettings != null) {
                    // Uses the color with its alpha applied, so changing either color or alpha
                    // yields the same combined value.
                    controller.brushParams.penColor = penSettings.getCurrentColorWithAlpha();
                }
            }
            if (controller != null) {
                controller.refresh();
            }
        }

        @Override
        public void onEraserWidthChanged() {
            if (controller != null && controller.brushParams != null) {
                // The eraser width is copied only in ERASER_MODE; in other modes, changing it
                // leaves the active brush width as it is and only refreshes.
                if (penSettings != null && getMode() == ERASER_MODE) {
                    controller.brushParams.brushWidth = penSettings.getEraserWidth();
                }
            }
            if (controller != null) {
                controller.refresh();
            }
        }

        @Override
        public void onColorAlphaChanged() {
            if (controller != null && controller.brushParams != null) {
                if (penSettings != null) {
                    controller.brushParams.penColor = penSettings.getCurrentColorWithAlpha();
                }
            }
            if (controller != null) {
                controller.refresh();
            }
        }
    };
    /**
     * Copies the selected object's color from objectPenSettings into brushParams through setColor,
     * then refreshes.
     */
    private ColorState.OnChangeListener colorStateListener = new ColorState.OnChangeListener() {

        @Override
        public void onColorChanged() {
            if (controller != null && controller.brushParams != null && objectPenSettings != null) {
                controller.brushParams.setColor(objectPenSettings.getColor());
            }
            if (controller != null) {
                controller.refresh();
            }
        }
    };
    /**
     * Mirrors text settings into brushParams and, when an EditText is being edited, into its
     * content, so the text on screen matches what will be drawn.
     */
    private TextSettings.OnChangeListener textSettingsListener = new TextSettings.OnChangeListener() {

        @Override
        public void onStyleChanged() {
            if (controller != null && controller.brushParams != null && textSettings != null) {
                // Without an editor, the method returns before anything is copied or refreshed, so
                // style changes made while no text is being edited do not reach brushParams.
                if (textEditor == null) {
                    return;
                }
                controller.brushParams.setTextStyle(textSettings.getStyle());
                // Kept in textStyle as well, because onFontChanged rebuilds the spans from this
                // stored value rather than reading the settings again.
                textStyle = textSettings.getStyle();
                applyStyleFlags(textSettings.getStyle());
            }
            if (controller != null) {
                controller.refresh();
            }
        }

        @Override
        public void onFontChanged() {
            if (controller != null && controller.brushParams != null && textSettings != null) {
                controller.brushParams.setFontName(textSettings.getFont());
                // The text box is recalculated before the editor check, so the drawn text object
                // follows font changes even when no editor exists.
                if (!textUpdateSuspended) {
                    updateTextBox();
                    syncTextObject();
                }
                if (textEditor == null) {
                    return;
                }
                // Fonts already cached by name are reused; other fonts are loaded from the file
                // path registered for that name, and any failure, including a missing path, falls
                // back to plain sans-serif.
                if (!CustomTypefaceSpan.typefaces.containsKey(textSettings.getFont())) {
                    try {
                        Typeface typeface = Typeface.createFromFile(CustomTypefaceSpan.fontPaths.get(textSettings.getFont()));
                        textEditor.setTypeface(typeface);
                    } catch (Exception e) {
                        textEditor.setTypeface(Typeface.create(Typeface.SANS_SERIF, 0));
                    }
                } else {
                    Typeface typeface = CustomTypefaceSpan.typefaces.get(textSettings.getFont());
                    textEditor.setTypeface(typeface);
                }
                Context context = CanvasView.this.context;
                String fontName = textSettings.getFont();
                CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(fontName);
                String text = textEditor.getText().toString();
                // Builds a new builder from the plain string, so every earlier span is dropped and
                // the whole style is applied again from the current settings.
                textBuilder = new SpannableStringBuilder(text);
                applyTextSize(textSettings.getSize());
                // The flag value 18 is Spanned.SPAN_INCLUSIVE_INCLUSIVE, so text typed at either
                // end of a span takes on its style.
                textBuilder.setSpan(typefaceSpan, 0, textBuilder.length(), 18);
                int color = textSettings.getColor();
                textBuilder.setSpan(new ForegroundColorSpan(color), 0, textBuilder.length(), 18);
                textBuilder.setSpan(textSpans[5], 0, textBuilder.length(), 18);
                CanvasView.this.setTextAlignment(textSettings.getAlignment());
                // The selection is saved before setText and restored afterward, so replacing the
                // text does not move the cursor; for example, a selection from 3 to 7 stays at 3
                // to 7.
                int selectionStart = textEditor.getSelectionStart();
                int selectionEnd = textEditor.getSelectionEnd();
                applyStyleFlags(textStyle);
                // Each style bit adds its own span: bit 1 uses textSpans[1], 2 uses [2], 4 uses
                // [3] and 8 uses [4]; for example, an attribute value of 5 applies spans 1 and 3.
                if ((CanvasView.this.getTextAttribute() & 1) == 1) {
                    textBuilder.setSpan(textSpans[1], 0, textBuilder.length(), 18);
                }
                if ((CanvasView.this.getTextAttribute() & 2) == 2) {
                    textBuilder.setSpan(textSpans[2], 0, textBuilder.length(), 18);
                }
                if ((CanvasView.this.getTextAttribute() & 4) == 4) {
                    textBuilder.setSpan(textSpans[3], 0, textBuilder.length(), 18);
                }
                if ((CanvasView.this.getTextAttribute() & 8) == 8) {
                    textBuilder.setSpan(textSpans[4], 0, textBuilder.length(), 18);
                }
                textEditor.setText(textBuilder);
                textEditor.setSelection(selectionStart, selectionEnd);
            }
            if (controller != null) {
                controller.refresh();
            }
        }

        @Override
        public void onAlignmentChanged() {
            if (controller != null && controller.brushParams != null && textSettings != null) {
                if (textEditor == null) {
                    return;
                }
                // Alignment goes to both brushParams and the view's own alignment field, but only
                // when an editor is present.
                controller.brushParams.setTextAlignment(textSettings.getAlignment());
                CanvasView.this.setTextAlignment(textSettings.getAlignment());
            }
            if (controller != null) {
                controller.refresh();
            }
        }

        @Override
        public void onColorChanged() {
            if (controller != null && controller.brushParams != null && textSettings != null) {
                controller.brushParams.setTextColor(textSettings.getColor());
                if (!textUpdateSuspended) {
                    updateTextBox();
                    syncTextObject();
                }
                if (textEditor == null) {
                    return;
                }
                // Setting the editor's existing Editable back onto it makes the editor lay out the
                // text again with the new settings; the cast depends on getText() returning a
                // SpannableStringBuilder.
                textBuilder = (SpannableStringBuilder) textEditor.getText();
                int selectionStart = textEditor.getSelectionStart();
                int selectionEnd = textEditor.getSelectionEnd();
                textEditor.setText(textBuilder);
                textEditor.setSelection(selectionStart, selectionEnd);
            }
            if (controller != null) {
                controller.refresh();
            }
        }

        @Override
        public void onSizeChanged() {
            if (controller != null && controller.brushParams != null && textSettings != null) {
                CanvasView.this.getMaxTextSize();
                // The text size is copied to brushParams before the text box is recalculated, so
                // updateTextBox() sees the new size.
                controller.brushParams.setTextSize(textSettings.getSize());
                if (!textUpdateSuspended) {
                    updateTextBox();
                    syncTextObject();
                }
                if (textEditor == null) {
                    return;
                }
                textBuilder = (SpannableStringBuilder) textEditor.getText();
                int selectionStart = textEditor.getSelectionStart();
                int selectionEnd = textEditor.getSelectionEnd();
                textEditor.setText(textBuilder);
                textEditor.setSelection(selectionStart, selectionEnd);
            }
            if (controller != null) {
                controller.refresh();
            }
        }
    };
    /**
     * Counts layout passes on this view; starts at 0.
     */
    int layoutCount = 0;
    /**
     * True until the first draw pass has run.
     */
    private boolean isFirstDraw = true;
    private boolean inTextEdit = false;
    private boolean editing = false;
}
