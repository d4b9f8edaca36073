/*
 * Builds four popups inside one FrameLayout, for pen, eraser, text and filling, and keeps three
 * copies of the same values in step: the settings objects (penSettings, textSettings,
 * fillingSettings), the popup widgets, and the canvas tool state reached through
 * canvasBinding.toolState. Widget listeners write a change into the settings object first, then
 * mirror it to previews, palettes, the tool state and the two listener interfaces. Each
 * getXxxLayout builds its popup on first call and wires it once, guarded by a loaded flag;
 * showSettingPanel hides the other loaded panels before showing the requested one. A ColorCallback
 * registered before setCanvasView is parked and only activated, with a replay of current values,
 * by the next setPenSettings, setTextSettings or setFillingSettings call. On detach the pen, text
 * and filling values are written to settingStore.
 */
package com.samsung.sdraw;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the pen, eraser, text and filling setting popups and keeps them in sync with the canvas.
 */
public abstract class SettingView extends FrameLayout {
    public static final int DEFAULT_INDEX = 0;

    /**
     * Static, so one flag covers every SettingView instance; while true the text panel is left out
     * of isShown, isPanelShown, showSettingPanel, hideAllPanels and the save in
     * onDetachedFromWindow.
     */
    private static boolean textSettingHidden;

    /**
     * Each loaded flag turns true at the end of its getXxxLayout one-time setup; isShown,
     * isPanelShown, showSettingPanel and hideAllPanels test it first so that checking visibility
     * never builds a popup as a side effect.
     */
    private boolean penLoaded = false;
    private boolean eraserLoaded = false;
    private boolean textLoaded = false;
    private boolean fillingLoaded = false;

    /**
     * Replaced in the constructor when resourceStrings holds "R.string.sdk_resource_path", and
     * handed to every setting view and preset adapter constructor, so it must be set before the
     * first getXxxLayout call.
     */
    String sdkResourcePath = "";

    /**
     * Set by setCanvasView; its getEditor() result becomes canvasBinding, whose toolState receives
     * every change the popups make. Listeners null-check both before writing.
     */
    private CanvasView canvasView;
    SketchController canvasBinding;
    /**
     * Holds per-type color, width and alpha for the six pen types plus the current type and eraser
     * width; created lazily by getPenLayout or setPenSettings when still null.
     */
    PenSettings penSettings;
    TextSettings textSettings;
    /**
     * Filling color state. Besides getColor it carries a separate argb field that the filling
     * listeners rewrite with a forced alpha byte and that the palette is positioned with.
     */
    ColorState fillingSettings;
    /**
     * Created in initLayout from the constructor, so it exists before any preset store is loaded
     * or any value is saved on detach.
     */
    SettingStore settingStore;
    PresetPenStore presetPenStore;

    //==== UI Elements ====//
    private PenPreview penPreview;
    /**
     * The widget fields below are copied out of the setting views when each layout is first built
     * and stay null until then, which is why every listener and refresh method null-checks them.
     */
    private TextPreview textPreview;
    private ColorPalette penColorPalette;
    private ColorPicker penColorPicker;
    ColorPalette textColorPalette;
    private ColorPicker textColorPicker;
    private ColorPalette fillingColorPalette;
    private ColorPicker fillingColorPicker;

    private View penCloseButton;
    /**
     * Filled with the children of penSettingView.penTypeButtons in layout order; pen types reach
     * it only through penTypeToButton.
     */
    private View[] penButtons;
    private SeekBar penSizeBar;
    private SeekBar penAlphaBar;
    private View eraserClearAllButton;
    private SeekBar eraserSizeBar;
    private View eraserCloseButton;
    private View textCloseButton;
    /**
     * Slot 0 is read as the text size Spinner by the size and sync code; slots 1 to 3 are toggle
     * buttons whose selected states make up the style bit mask.
     */
    private View[] textStyleButtons;
    private Spinner fontSpinner;
    private View fillingCloseButton;

    //==== Custom Layouts ====//
    PenSettingView penSettingView;
    EraserSettingView eraserSettingView;
    TextSettingView textSettingView;
    FillingSettingView fillingSettingView;

    //==== Popup Layouts ====//
    private View penLayout;
    private View eraserLayout;
    private View textLayout;
    private View fillingLayout;

    // Maps a pen type index to the index of its button; values above 5 have no button.
    private int[] penTypeToButton = {0, 1, 3, 4, 6, 2};

    //==== Pop-up strings ====//
    private String textboxHint = "Insert Text";
    String presetExistsMessage = "Already exists same pen setting";
    String presetMaxMessage = "Maximum number of Preset pens(12) reached";
    String presetDeleteMessage = "Selected pen preset will be permanently erased";
    String presetDeleteTitle = "Delete";

    //==== Listeners ====//
    ColorCallback pendingSettingChangedListener;
    /**
     * Active ColorCallback; gets pen size, alpha and eraser size only when a seek bar drag ends,
     * but filling and pen color changes immediately.
     */
    ColorCallback settingChangedListener;
    /**
     * Public pen and eraser listener; gets the same seek bar values as settingChangedListener,
     * also only at the end of a drag, plus onClearAll on every clear-all click.
     */
    private SettingChangeListener settingChangeListener;
    private VisibilityCallback visibilityListener;

    //==== Spinner Lists ====//
    ArrayList<String> fontPaths = new ArrayList<String>();
    ArrayList<String> fontNames = new ArrayList<String>();
    /**
     * Filled with "5" to "20" in getTextLayout, so spinner position p stands for text size p + 5.
     */
    ArrayList<String> sizeLabels = new ArrayList<String>();

    //==== Read From XML ====//
    HashMap<String, Integer> resourceIds = new HashMap<String, Integer>();
    HashMap<String, String> resourceStrings = new HashMap<String, String>();

    private PresetPenAdapter presetAdapter;
    private ImageButton presetAddButton;
    private ListView presetListView;
    private TextView presetEmptyView;

    /**
     * Size options take 0, 1 or 2 and are stored even before the matching popup exists; each
     * getXxxLayout re-applies the stored value once the view is built.
     */
    private int penSettingViewSizeOption = 0;
    private int textSettingViewSizeOption = 0;
    private int eraserSettingViewSizeOption = 0;
    private int fillingSettingViewSizeOption = 0;

    /**
     * When true, the clear-all button only notifies listeners and leaves the canvas contents
     * alone.
     */
    private boolean customClearAll = false;

    /**
     * Matches the spinner's displayed name against fontNames ignoring case and applies the path at
     * the same index; the loop does not stop at the first match, so with repeated names
     * setFontName runs once per match and the last path wins.
     */
    private AdapterView.OnItemSelectedListener fontSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String font = (String) fontSpinner.getSelectedItem();
            for (int i = 0; i < fontNames.size(); i++) {
                if (fontNames.get(i).equalsIgnoreCase(font)) {
                    setFontName(SettingView.this, fontPaths.get(i));
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Only the non-phone pen view has the scroll handle wired up in getPenLayout, so the handle is
     * resynced to the scroll position only for that variant.
     */
    private View.OnClickListener penButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectPenTool(v);
            if (!(penSettingView instanceof PenSettingViewPhone)) {
                syncScrollPosition(SettingView.this, penSettingView.scrollView.getScrollY());
            }
        }
    };

    private View.OnClickListener textStyleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleTextStyle(SettingView.this, v);
        }
    };

    /**
     * One listener serves all four close buttons by comparing the clicked view; it hides the panel
     * and reports it to the visibility callback, and the getters it calls do no rebuilding once
     * the layout exists.
     */
    private View.OnClickListener layoutCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(penCloseButton)) {
                getPenLayout().setVisibility(View.GONE);
                if (visibilityListener != null) {
                    ((CanvasView.CanvasViewVisibilityCallback) visibilityListener).onPenVisibilityChanged(false);
                }
            } else if (v.equals(eraserCloseButton)) {
                getEraserLayout().setVisibility(View.GONE);
                if (visibilityListener != null) {
                    ((CanvasView.CanvasViewVisibilityCallback) visibilityListener).onEraserVisibilityChanged(false);
                }
            } else if (v.equals(textCloseButton)) {
                getTextLayout().setVisibility(View.GONE);
                if (visibilityListener != null) {
                    ((CanvasView.CanvasViewVisibilityCallback) visibilityListener).onTextVisibilityChanged(false);
                }
            } else if (v.equals(fillingCloseButton)) {
                getFillingLayout().setVisibility(View.GONE);
                if (visibilityListener != null) {
                    ((CanvasView.CanvasViewVisibilityCallback) visibilityListener).onFillingVisibilityChanged(false);
                }
            }
        }
    };

    /**
     * Seek bar max is 71 (set in getPenLayout), so progress 0..71 becomes width 1..72; for example
     * progress 9 gives width 10, and refreshViews writes width - 1 back, so the round trip lands
     * on the same value.
     */
    private SeekBar.OnSeekBarChangeListener penSizeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The width is pushed to preview, penSettings and tool state on every step of a drag,
            // while the listeners and canvasView.copyStrokeInfo below only run once, when the drag
            // ends.
            int width = progress + 1;
            if (penPreview != null) {
                penPreview.setWidth(width);
            }
            if (penSettings != null) {
                penSettings.setCurrentWidth(width);
                if (penSettingView != null) {
                    penSettingView.updatePreview(penSettings.getCurrentType(), penSettings.getCurrentColor(), penSettings.getCurrentAlpha(), penSettings.getCurrentWidth());
                }
                if (canvasBinding != null && canvasBinding.stage != null) {
                    canvasBinding.toolState.width = penSettings.getCurrentWidth();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Reads the width back from penSettings rather than the seek bar, so it reports the value
        // stored during the last onProgressChanged.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (settingChangeListener != null) {
                settingChangeListener.onPenSizeChanged(penSettings.getCurrentWidth());
            }
            if (settingChangedListener != null) {
                settingChangedListener.onPenSizeChanged(penSettings.getCurrentWidth());
            }
            if (canvasView != null) {
                canvasView.copyStrokeInfo(penSettings);
            }
        }
    };

    /**
     * Alpha bar max is 255, so progress is used as the alpha byte directly; the tool state and
     * alpha swatch receive getCurrentColorWithAlpha so the stroke color carries the new alpha.
     */
    private SeekBar.OnSeekBarChangeListener penAlphaChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (penPreview != null) {
                penPreview.setAlpha(progress);
            }
            if (penSettings != null) {
                penSettings.setCurrentAlpha(progress);
                if (penSettingView != null) {
                    penSettingView.updatePreview(penSettings.getCurrentType(), penSettings.getCurrentColor(), penSettings.getCurrentAlpha(), penSettings.getCurrentWidth());
                }
                if (canvasBinding != null && canvasBinding.toolState != null) {
                    canvasBinding.toolState.color = penSettings.getCurrentColorWithAlpha();
                }
                if (penSettingView != null && penSettingView.alphaColorDrawable != null) {
                    penSettingView.alphaColorDrawable.setColor(penSettings.getCurrentColorWithAlpha());
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (settingChangeListener != null) {
                settingChangeListener.onPenAlphaChanged(penSettings.getCurrentAlpha());
            }
            if (settingChangedListener != null) {
                settingChangedListener.onPenAlphaChanged(penSettings.getCurrentAlpha());
            }
            if (canvasView != null) {
                canvasView.copyStrokeInfo(penSettings);
            }
        }
    };

    /**
     * Eraser bar max is 69 and progress is stored as the eraser width unchanged, so widths run
     * 0..69 with no +1 offset unlike the pen bar.
     */
    private SeekBar.OnSeekBarChangeListener eraserSizeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (penSettings != null) {
                penSettings.setEraserWidth(progress);
                // The tool width is only overwritten while the eraser is the active tool, so
                // dragging this bar does not change the width of a drawing pen in use.
                if (canvasBinding != null && canvasBinding.toolState != null && canvasBinding.toolState.type == StrokeSprite.Type.Eraser) {
                    canvasBinding.toolState.width = penSettings.getEraserWidth();
                }
                if (eraserSettingView != null) {
                    eraserSettingView.updatePreview(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (settingChangeListener != null) {
                settingChangeListener.onEraserSizeChanged(penSettings.getEraserWidth());
            }
            if (settingChangedListener != null) {
                settingChangedListener.onEraserSizeChanged(penSettings.getEraserWidth());
            }
            // The final width is also copied into the canvas view's own PenSettings, which is
            // separate from this view's penSettings.
            if (canvasView != null && canvasView.penSettings != null) {
                canvasView.penSettings.setEraserWidth(penSettings.getEraserWidth());
            }
        }
    };

    /**
     * Finds the index of the selected label in sizeLabels and turns it into a size: label "12"
     * sits at index 7, giving 7 + 5 = 12. If no label matches, size stays 0 and that 0 is still
     * applied.
     */
    private AdapterView.OnItemSelectedListener textSizeSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            int size = 0;
            for (int i = 0; i < sizeLabels.size(); i++) {
                // Assumes the size Spinner sits in textStyleButtons[0]; the cast would fail for
                // any other widget there.
                if ((Spinner) textStyleButtons[0] != null) {
                    Object selected = ((Spinner) textStyleButtons[0]).getSelectedItem();
                    if (selected != null && selected.equals(sizeLabels.get(i))) {
                        size = i + 5;
                        break;
                    }
                }
            }
            if (textPreview != null) {
                textPreview.setSize(size);
            }
            if (textSettings != null) {
                textSettings.setSize(size);
                if (textSettingView != null) {
                    textSettings.getStyle();
                    textSettingView.updatePreview(textSettings.getColor(), textSettings.getSize());
                }
                // Text size reaches the tool state only when the canvas binding has a stage.
                if (canvasBinding != null && canvasBinding.stage != null) {
                    canvasBinding.toolState.setTextSize(textSettings.getSize());
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Called when the text color picker changes; the palette is moved to the same color so the two
     * widgets stay in agreement, and the tool state gets the value read back from textSettings.
     */
    private ColorPicker.OnColorChangedListener textColorChangeListener = new ColorPicker.OnColorChangedListener() {
        @Override
        public void onColorChanged(int color) {
            if (textSettings == null) {
                return;
            }
            textSettings.setColor(color);
            if (textPreview != null) {
                textPreview.setColor(color);
            }
            if (textColorPalette != null) {
                textColorPalette.setColor(color);
            }
            if (textSettingView != null) {
                textSettings.getStyle();
                textSettingView.updatePreview(textSettings.getColor(), textSettings.getSize());
            }
            if (canvasBinding != null && canvasBinding.toolState != null) {
                canvasBinding.toolState.setTextColor(textSettings.getColor());
            }
        }
    };

    /**
     * Keeps the picked RGB but forces the alpha byte of argb to 0xfe: picking 0xff123456 stores
     * argb 0xfe123456, while setColor receives the color as picked.
     */
    private ColorPicker.OnColorChangedListener fillingColorChangeListener = new ColorPicker.OnColorChangedListener() {
        @Override
        public void onColorChanged(int color) {
            if (fillingSettings == null) {
                return;
            }
            fillingSettings.argb = 0xffffff & color | 0xfe000000;
            fillingSettings.setColor(color);
            if (fillingColorPalette != null) {
                fillingColorPalette.setColor(color);
            }
            if (canvasBinding != null && canvasBinding.toolState != null) {
                canvasBinding.toolState.setFillColor(fillingSettings.getColor());
            }
            if (settingChangedListener != null) {
                settingChangedListener.onFillingColorChanged(fillingSettings.getColor());
            }
        }
    };

    /**
     * A tap on the final entry, or position -1, opens the picker only if it is hidden; if the
     * picker is already open the tap falls through and is applied as an ordinary color.
     */
    private ColorPalette.OnColorSelectedListener textPaletteListener = new ColorPalette.OnColorSelectedListener() {
        @Override
        public void onColorSelected(int color, int position) {
            // The last palette entry opens the color picker
            if (position == textColorPalette.getCount() - 1 || position == -1) {
                if (textSettingView != null && textSettingView.colorPicker.getVisibility() == View.GONE) {
                    textSettingView.colorPicker.setVisibility(View.VISIBLE);
                    textSettingView.setSmallMode(false);
                    return;
                }
            }
            if (textSettings == null) {
                return;
            }
            // The preview and popup preview get the new color before textSettings is updated, so
            // updatePreview is passed the color argument rather than a value read back.
            if (textPreview != null) {
                textPreview.setColor(color);
            }
            if (textSettingView != null) {
                textSettings.getStyle();
                textSettingView.updatePreview(color, textSettings.getSize());
            }
            textSettings.setColor(color);
            if (canvasBinding != null && canvasBinding.toolState != null) {
                canvasBinding.toolState.setTextColor(textSettings.getColor());
            }
        }
    };

    /**
     * Same final-entry rule as the text palette, except that the picker is opened through
     * setColorPickerVisible and the check runs before the null test on fillingSettings.
     */
    private ColorPalette.OnColorSelectedListener fillingPaletteListener = new ColorPalette.OnColorSelectedListener() {
        @Override
        public void onColorSelected(int color, int position) {
            // The last palette entry opens the color picker
            if ((position == fillingColorPalette.getCount() - 1 || position == -1)
                    && fillingSettingView.colorPicker.getVisibility() == View.GONE) {
                fillingSettingView.setColorPickerVisible(true);
                return;
            }
            if (fillingSettings == null) {
                return;
            }
            // argb gets alpha 0xfe only for the exact value 0xfeffffff and 0xff for every other
            // color; for example 0x80123456 becomes argb 0xff123456.
            if (color == 0xfeffffff) {
                fillingSettings.argb = 0xffffff & color | 0xfe000000;
            } else {
                fillingSettings.argb = 0xffffff & color | 0xff000000;
            }
            fillingSettings.setColor(color);
            if (canvasBinding != null && canvasBinding.toolState != null) {
                canvasBinding.toolState.setFillColor(fillingSettings.getColor());
            }
            if (settingChangedListener != null) {
                settingChangedListener.onFillingColorChanged(fillingSettings.getColor());
            }
        }
    };

    /**
     * Picker changes keep the RGB part and store an opaque copy with alpha 0xfe: color 0x40ff0000
     * gives opaque color 0xfeff0000 and a color swatch of 0xffff0000.
     */
    private ColorPicker.OnColorChangedListener penColorChangeListener = new ColorPicker.OnColorChangedListener() {
        @Override
        public void onColorChanged(int color) {
            if (penSettings == null) {
                return;
            }
            int rgb = 0xffffff & color;
            penSettings.setCurrentOpaqueColor(0xfe000000 | rgb);
            penSettings.setCurrentColor(color);
            if (penPreview != null) {
                penPreview.setColor(color);
            }
            if (penColorPalette != null) {
                penColorPalette.setColor(penSettings.getCurrentOpaqueColor());
            }
            if (penSettingView != null) {
                if (penSettingView.colorDrawable != null) {
                    penSettingView.colorDrawable.setColor(rgb | 0xff000000);
                }
                if (penSettingView.alphaColorDrawable != null) {
                    penSettingView.alphaColorDrawable.setColor(penSettings.getCurrentColorWithAlpha());
                }
                penSettingView.updatePreview(penSettings.getCurrentType(), penSettings.getCurrentColor(), penSettings.getCurrentAlpha(), penSettings.getCurrentWidth());
            }
            if (canvasBinding != null && canvasBinding.toolState != null) {
                canvasBinding.toolState.color = penSettings.getCurrentColorWithAlpha();
            }
            // The reported value combines the alpha byte shifted into the top eight bits with the
            // current color by OR; for alpha 128 and color 0x00ff0000 that is 0x80ff0000.
            if (settingChangeListener != null) {
                settingChangeListener.onPenColorChanged(penSettings.getCurrentAlpha() << 24 & 0xff000000 | penSettings.getCurrentColor());
            }
            if (settingChangedListener != null) {
                settingChangedListener.onPenColorChanged(penSettings.getCurrentAlpha() << 24 & 0xff000000 | penSettings.getCurrentColor());
            }
            if (canvasView != null) {
                canvasView.copyStrokeInfo(penSettings);
            }
        }
    };

    /**
     * A tap on the final entry or position -1 opens the picker when hidden and reapplies the
     * orientation layout, treating the screen as portrait when its width is smaller than its
     * height.
     */
    private ColorPalette.OnColorSelectedListener penPaletteListener = new ColorPalette.OnColorSelectedListener() {
        @Override
        public void onColorSelected(int color, int position) {
            int count = penColorPalette.getCount();
            // The last palette entry opens the color picker
            if (position == count - 1 || position == -1) {
                if (penSettingView != null && penSettingView.colorPicker.getVisibility() == View.GONE) {
                    penSettingView.setColorPickerVisible(true, penSettings.getCurrentType());
                    applyOrientation(getContext().getResources().getDisplayMetrics().widthPixels
                            < getResources().getDisplayMetrics().heightPixels, false);
                    return;
                }
            }
            if (penSettings == null) {
                return;
            }
            // Preview, swatches and updatePreview get the tapped color before penSettings stores
            // it, so the swatches are set from the tapped color here and the alpha swatch is set
            // again after the store below.
            if (penPreview != null) {
                penPreview.setColor(color);
            }
            if (penSettingView != null) {
                if (penSettingView.colorDrawable != null) {
                    penSettingView.colorDrawable.setColor(color & 0xffffff | 0xff000000);
                }
                if (penSettingView.alphaColorDrawable != null) {
                    penSettingView.alphaColorDrawable.setColor(penSettings.getCurrentColorWithAlpha());
                }
                penSettingView.updatePreview(penSettings.getCurrentType(), color, penSettings.getCurrentAlpha(), penSettings.getCurrentWidth());
            }
            // As in the filling palette, only the exact value 0xfeffffff keeps alpha 0xfe in the
            // opaque copy; every other color is stored with alpha 0xff.
            if (color == 0xfeffffff) {
                penSettings.setCurrentOpaqueColor(0xffffff & color | 0xfe000000);
            } else {
                penSettings.setCurrentOpaqueColor(0xffffff & color | 0xff000000);
            }
            penSettings.setCurrentColor(color);
            if (canvasBinding != null && canvasBinding.toolState != null) {
                canvasBinding.toolState.color = penSettings.getCurrentColorWithAlpha();
            }
            if (penSettingView != null && penSettingView.alphaColorDrawable != null) {
                penSettingView.alphaColorDrawable.setColor(penSettings.getCurrentColorWithAlpha());
            }
            if (settingChangeListener != null) {
                settingChangeListener.onPenColorChanged(penSettings.getCurrentAlpha() << 24 & 0xff000000 | penSettings.getCurrentColor());
            }
            if (settingChangedListener != null) {
                settingChangedListener.onPenColorChanged(penSettings.getCurrentAlpha() << 24 & 0xff000000 | penSettings.getCurrentColor());
            }
            if (canvasView != null) {
                canvasView.copyStrokeInfo(penSettings);
            }
        }
    };

    /**
     * Sends false to onClearAllStateChanged before anything happens; unless customClearAll is set
     * it then clears the canvas and sends true, and onClearAll goes to the other listener in both
     * cases.
     */
    private View.OnClickListener clearAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (settingChangedListener != null) {
                settingChangedListener.onClearAllStateChanged(false);
            }
            if (!customClearAll) {
                if (canvasBinding != null) {
                    ((CanvasView) canvasBinding.canvas).clearAll(true);
                }
                if (settingChangedListener != null) {
                    settingChangedListener.onClearAllStateChanged(true);
                }
            }
            if (settingChangeListener != null) {
                settingChangeListener.onClearAll();
            }
        }
    };

    /**
     * Shared by the pen and filling picker buttons; it toggles every picker whose view has been
     * built, and marks the clicked button selected when the picker ends up hidden.
     */
    private View.OnClickListener colorPickerToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (penSettingView != null && penSettingView.colorPicker != null) {
                if (penSettingView.colorPicker.getVisibility() == View.GONE) {
                    penSettingView.setColorPickerVisible(true, penSettings.getCurrentType());
                    view.setSelected(false);
                } else {
                    penSettingView.setColorPickerVisible(false, penSettings.getCurrentType());
                    view.setSelected(true);
                }
            }
            if (fillingSettingView != null && fillingSettingView.colorPicker != null) {
                if (fillingSettingView.colorPicker.getVisibility() == View.GONE) {
                    fillingSettingView.setColorPickerVisible(true);
                    view.setSelected(false);
                } else {
                    fillingSettingView.setColorPickerVisible(false);
                    view.setSelected(true);
                }
            }
        }
    };

    /**
     * Keeps the font and paragraph tab buttons mutually selected and switches the text popup to
     * tab 0 or 1 to match.
     */
    private View.OnClickListener textModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.equals(textSettingView.fontTabButton)) {
                textSettingView.fontTabButton.setSelected(true);
                textSettingView.paragraphTabButton.setSelected(false);
                textSettingView.selectTab(0);
            } else if (view.equals(textSettingView.paragraphTabButton)) {
                textSettingView.fontTabButton.setSelected(false);
                textSettingView.paragraphTabButton.setSelected(true);
                textSettingView.selectTab(1);
            }
        }
    };

    /**
     * Selects exactly one of the three align buttons and stores the matching Layout.Alignment;
     * clicks from any other view return without changes.
     */
    private View.OnClickListener textAlignListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (textSettingView != null && textSettingView.alignNormalButton != null
                    && textSettingView.alignCenterButton != null && textSettingView.alignOppositeButton != null) {
                Layout.Alignment alignment;
                if (view.equals(textSettingView.alignNormalButton)) {
                    textSettingView.alignNormalButton.setSelected(true);
                    textSettingView.alignCenterButton.setSelected(false);
                    textSettingView.alignOppositeButton.setSelected(false);
                    alignment = Layout.Alignment.ALIGN_NORMAL;
                } else if (view.equals(textSettingView.alignCenterButton)) {
                    textSettingView.alignNormalButton.setSelected(false);
                    textSettingView.alignCenterButton.setSelected(true);
                    textSettingView.alignOppositeButton.setSelected(false);
                    alignment = Layout.Alignment.ALIGN_CENTER;
                } else {
                    if (!view.equals(textSettingView.alignOppositeButton)) {
                        return;
                    }
                    textSettingView.alignNormalButton.setSelected(false);
                    textSettingView.alignCenterButton.setSelected(false);
                    textSettingView.alignOppositeButton.setSelected(true);
                    alignment = Layout.Alignment.ALIGN_OPPOSITE;
                }
                // Alignment is only stored in textSettings here; no tool state or listener call is
                // made for it.
                textSettings.setAlignment(alignment);
            }
        }
    };

    private TextSettings.OnChangeListener textSettingsListener = new TextSettings.OnChangeListener() {
    };

    private ColorState.OnChangeListener fillingSettingsListener = new ColorState.OnChangeListener() {
    };

    /**
     * Builds a preset from the current type's stored width, color and alpha; a duplicate shows the
     * exists message and is not added, and a new item is scrolled into view as the last row.
     */
    private View.OnClickListener presetAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BrushItem item = new BrushItem();
            int type = penSettings.getCurrentType();
            item.setType(type);
            item.setWidth(penSettings.getWidth(type));
            item.setColor(penSettings.getColor(type));
            item.setAlpha(penSettings.getAlpha(type));
            if (presetPenStore.contains(item)) {
                Toast.makeText(getContext(), presetExistsMessage, Toast.LENGTH_SHORT).show();
            } else {
                presetPenStore.add(item);
                presetListView.setSelection(presetListView.getCount() - 1);
            }
            // Checked after adding, so the add that brings the store to 12 entries already shows
            // the maximum message; refreshPresetList hides the add button from that count on.
            if (presetPenStore.getPresets().size() >= 12) {
                Toast.makeText(getContext(), presetMaxMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * onSelect applies the preset at the tapped position; onDelete asks for confirmation and hands
     * the position to PresetDeleteConfirmListener.
     */
    private PresetPenAdapter.OnItemActionListener presetItemListener = new PresetPenAdapter.OnItemActionListener() {
        @Override
        public void onSelect(int position) {
            applyPreset(SettingView.this, position);
        }

        @Override
        public void onDelete(int position) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // Message and title come from the caller's resource ids when present and fall back to
            // the built-in strings otherwise.
            if (resourceIds.containsKey("R.string.pen_settings_preset_delete_msg")) {
                builder.setMessage(resourceIds.get("R.string.pen_settings_preset_delete_msg").intValue());
            } else {
                builder.setMessage(presetDeleteMessage);
            }
            builder.setPositiveButton(android.R.string.ok, new PresetDeleteConfirmListener(SettingView.this, position));
            builder.setNegativeButton(android.R.string.cancel, new CancelClickListener());
            AlertDialog delete = builder.create();
            if (resourceIds.containsKey("R.string.pen_settings_preset_delete_title")) {
                delete.setTitle(resourceIds.get("R.string.pen_settings_preset_delete_title").intValue());
            } else {
                delete.setTitle(presetDeleteTitle);
            }
            delete.show();
        }
    };

    /**
     * Every store change refreshes the adapter and then recomputes the empty view and add button
     * from the list's new count.
     */
    private PresetPenStore.OnChangeListener presetStoreListener = new PresetPenStore.OnChangeListener() {
        @Override
        public void onChange(int count) {
            if (presetAdapter != null) {
                presetAdapter.notifyDataSetChanged();
            }
            refreshPresetList();
        }
    };

    /**
     * Dragging the handle centers it on the finger: with event y 100 and a 40 px handle, top is
     * 100 - 20 = 80, which scrollPenHandle clamps and turns into a scroll offset. Up and cancel
     * restore the normal image. Every event is consumed.
     */
    private View.OnTouchListener scrollHandleTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    penSettingView.scrollHandle.setImageDrawable(penSettingView.loadDrawable("/snote_popup_scroll_handle_n.png"));
                }
            } else {
                PenSettingView.PenScrollState state = PenSettingView.PenScrollState.PRE;
                if (state == PenSettingView.PenScrollState.NOR) {
                    penSettingView.scrollHandle.setImageDrawable(penSettingView.loadDrawable("/snote_popup_scroll_handle_n.png"));
                } else {
                    penSettingView.scrollHandle.setImageDrawable(penSettingView.loadDrawable("/snote_popup_scroll_handle_p.png"));
                }
                float top = event.getY() - penSettingView.scrollHandle.getHeight() / 2.0F;
                scrollPenHandle(top, true);
            }
            return true;
        }
    };

    private ScrollNotifier.ScrollNotifierListener scrollListener = new ScrollNotifier.ScrollNotifierListener() {
    };

    /**
     * When the pen layout becomes visible it reapplies orientation and resyncs the handle; in
     * landscape the handle shows only if the content can scroll, the size option is not 1 and the
     * type buttons are visible, followed by a relayout 100 ms later.
     */
    private LayoutNotifier.LayoutNotifierListener layoutListener = new LayoutNotifier.LayoutNotifierListener() {
        public void onLayoutChanged(boolean visible) {
            if (visible) {
                applyOrientation(DeviceOrientation.isPortrait(getContext()), false);
                syncScrollPosition(SettingView.this, penSettingView.scrollView.getScrollY());
                if (!DeviceOrientation.isPortrait(getContext())) {
                    if (getScrollRange(SettingView.this) <= 0 || penSettingViewSizeOption == 1
                            || penSettingView.penTypeButtons.getVisibility() != View.VISIBLE) {
                        penSettingView.scrollHandleLayout.setVisibility(View.GONE);
                    } else {
                        penSettingView.scrollHandleLayout.setVisibility(View.VISIBLE);
                    }
                    penSettingView.scrollHandleLayout.postDelayed(new LayoutRefreshTask(this), 100L);
                }
            }
        }
    };

    /**
     * The caller's maps replace the empty defaults only when not null; initLayout then creates the
     * SettingStore. No popup is built here, since each getXxxLayout builds its own on first use.
     */
    public SettingView(Context context, HashMap<String, Integer> ids, HashMap<String, String> resPaths) {
        super(context);
        if (ids != null) {
            resourceIds = ids;
        }
        if (resPaths != null) {
            resourceStrings = resPaths;
        }
        initLayout();

        // Each lookup only overrides the built-in text when the caller supplied that resource id.
        if (resourceIds.containsKey("R.string.textbox_hint")) textboxHint = getContext().getResources().getString(resourceIds.get("R.string.textbox_hint"));
        if (resourceIds.containsKey("R.string.preset_exists")) presetExistsMessage = getContext().getResources().getString(resourceIds.get("R.string.preset_exists"));
        if (resourceIds.containsKey("R.string.preset_maximum_msg")) presetMaxMessage = getContext().getResources().getString(resourceIds.get("R.string.preset_maximum_msg"));
        if (resourceStrings.containsKey("R.string.sdk_resource_path")) sdkResourcePath = resourceStrings.get("R.string.sdk_resource_path");
    }

    /**
     * Pushes the current pen values into the pen widgets, but only while some panel is visible by
     * this class's isShown; the eraser type leaves the pen widgets untouched.
     */
    private void refreshViews() {
        if (penSettings != null && isShown()) {
            // type 4 is the eraser, type 3 the highlighter
            if (penSizeBar != null && penSettings.getCurrentType() != 4 && penSizeBar.getProgress() != penSettings.getCurrentWidth() - 1) {
                penSizeBar.setProgress(penSettings.getCurrentWidth() - 1);
            }
            if (penAlphaBar != null && penSettings.getCurrentType() != 4 && penAlphaBar.getProgress() != penSettings.getCurrentAlpha()
                    && penSettings.getCurrentType() == 3) {
                penAlphaBar.setProgress(penSettings.getCurrentAlpha());
            }
            if (penColorPalette != null && penSettings.getCurrentType() != 4) {
                penColorPalette.setColor(penSettings.getCurrentOpaqueColor());
            }
            if (penColorPicker != null) {
                penColorPicker.setPalette(penColorPalette, penSettings.getCurrentColor());
            }
            if (penPreview != null && penSettings.getCurrentType() != 4) {
                penPreview.setType(penSettings.getCurrentType());
                penPreview.setColor(penSettings.getCurrentAlpha() << 24 & 0xff000000 | penSettings.getCurrentColor());
                penPreview.setWidth(penSettings.getCurrentWidth());
                penPreview.setAlpha(penSettings.getCurrentAlpha());
            }
            if (penSettingView != null && penSettings.getCurrentType() != 4) {
                // Clears every type button first so that exactly one ends selected after the next
                // statement.
                for (int i = 0; i < 6; i++) {
                    int buttonIndex = penTypeToButton[i];
                    if (buttonIndex <= 5) {
                        View button = penButtons[buttonIndex];
                        if (button != null) {
                            button.setSelected(false);
                        }
                    }
                }
                if (penSettings.getCurrentType() != 4) {
                    penButtons[penTypeToButton[penSettings.getCurrentType()]].setSelected(true);
                }
                // Alpha shifted into the top byte and combined with the current color; used for
                // the swatch with alpha forced to 0xff and for the preview tint.
                int argb = penSettings.getCurrentAlpha() << 24 & 0xff000000 | penSettings.getCurrentColor();
                if (penSettingView.colorDrawable != null) {
                    penSettingView.colorDrawable.setColor(0xff000000 | 0xffffff & argb);
                }
                if (penSettingView.alphaColorDrawable != null) {
                    penSettingView.alphaColorDrawable.setColor(penSettings.getCurrentColorWithAlpha());
                }
                if (penSettingView.previewDrawable != null) {
                    // LightingColorFilter with multiply 0 and add argb replaces each pixel's RGB
                    // with argb's RGB, so the preview drawable is painted solid in the pen color
                    // while keeping its own alpha.
                    penSettingView.previewDrawable.setColorFilter(new LightingColorFilter(0, argb));
                }
                penSettingView.updatePreview(penSettings.getCurrentType(), penSettings.getCurrentColor(), penSettings.getCurrentAlpha(), penSettings.getCurrentWidth());
                // The alpha row is shown only for type 3 and hidden for every other pen type.
                if (penSettings.getCurrentType() != 3) {
                    penSettingView.alphaLayout.setVisibility(View.GONE);
                } else {
                    penSettingView.alphaLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        invalidate();
    }

    /**
     * The palette is positioned with the forced-alpha argb value, while the picker is given the
     * color with the alpha byte cleared; the canvas background is then redrawn from
     * fillingSettings.
     */
    static void refreshFillingView(SettingView settings) {
        if (settings.fillingSettings != null && settings.isShown()) {
            if (settings.fillingColorPalette != null) {
                settings.fillingColorPalette.setColor(settings.fillingSettings.argb);
                if (settings.fillingColorPicker != null) {
                    settings.fillingColorPicker.setPalette(settings.fillingColorPalette, settings.fillingSettings.getColor() & 0xffffff);
                }
            }
            if (settings.canvasBinding != null) {
                ((CanvasView) settings.canvasBinding.canvas).updateBackground(settings.fillingSettings);
            }
        }
        settings.invalidate();
    }

    /**
     * Re-reads every text value into the widgets when the text panel is shown; the spinner
     * position is size - 5, so size 12 selects position 7, which holds "12".
     */
    final void syncTextSettingsView() {
        if (textSettings != null) {
            Spinner sizeSpinner = (Spinner) textStyleButtons[0];
            if (sizeSpinner != null) {
                sizeSpinner.setSelection(textSettings.getSize() - 5);
            }
            if (textPreview != null) {
                textPreview.setColor(textSettings.getColor());
                textPreview.setSize(textSettings.getSize());
                textPreview.setFontName(textSettings.getFontName());
            }
            if (textColorPalette != null) {
                textColorPalette.setColor(textSettings.getColor());
                if (textColorPicker != null) {
                    textColorPicker.setPalette(textColorPalette, textSettings.getColor() & 0xffffff);
                }
            }
            if (textSettingView != null) {
                textSettings.getColor();
                textSettings.getStyle();
                textSettingView.updatePreview(textSettings.getColor(), textSettings.getSize());
                // The align buttons are synced only when all three exist; an alignment other than
                // the three handled cases leaves their states as they are.
                if (textSettingView.alignNormalButton != null && textSettingView.alignCenterButton != null && textSettingView.alignOppositeButton != null) {
                    if (textSettings.getAlignment() == Layout.Alignment.ALIGN_NORMAL) {
                        textSettingView.alignNormalButton.setSelected(true);
                        textSettingView.alignCenterButton.setSelected(false);
                        textSettingView.alignOppositeButton.setSelected(false);
                    } else if (textSettings.getAlignment() == Layout.Alignment.ALIGN_CENTER) {
                        textSettingView.alignNormalButton.setSelected(false);
                        textSettingView.alignCenterButton.setSelected(true);
                        textSettingView.alignOppositeButton.setSelected(false);
                    } else if (textSettings.getAlignment() == Layout.Alignment.ALIGN_OPPOSITE) {
                        textSettingView.alignNormalButton.setSelected(false);
                        textSettingView.alignCenterButton.setSelected(false);
                        textSettingView.alignOppositeButton.setSelected(true);
                    }
                }
            }
        }
        invalidate();
    }

    /**
     * Moves the handle to top clamped to [0, maxTop], where maxTop is the container height minus a
     * 7.5 dp margin and the handle height. Nothing happens until both heights are positive, that
     * is, before the views are laid out.
     */
    private void scrollPenHandle(float top, boolean scrollContent) {
        int layoutHeight = penSettingView.scrollHandleLayout.getHeight();
        int handleHeight = penSettingView.scrollHandle.getHeight();
        if (layoutHeight > 0 && handleHeight > 0) {
            int maxTop = layoutHeight - penSettingView.dpToPx(7.5F) - handleHeight;
            float scrollRange = getScrollRange(this);
            if (top < 0.0F) {
                top = 0.0F;
            } else if (top > maxTop) {
                top = maxTop;
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) penSettingView.scrollHandle.getLayoutParams();
            layoutParams.topMargin = (int) top;
            penSettingView.scrollHandle.setLayoutParams(layoutParams);
            // Maps the handle position proportionally onto the content: with container 300, handle
            // 40 and a 15 px margin, maxTop is 245, so top 49 with a scroll range of 490 gives
            // scrollY 49 / 245 * 490 = 98, then clamped to [0, range].
            if (scrollContent) {
                int scrollY = (int) (top / maxTop * scrollRange);
                if (scrollY < 0) {
                    scrollY = 0;
                } else if (scrollY > scrollRange) {
                    scrollY = (int) scrollRange;
                }
                penSettingView.scrollView.scrollTo(0, scrollY);
            }
        }
    }

    /**
     * The style and the current text color go to the tool state only when the canvas has a stage;
     * the size spinner and palette are resynced either way so they match textSettings.
     */
    private void applyTextStyle(int style) {
        if (canvasBinding != null && canvasBinding.stage != null) {
            canvasBinding.toolState.setTextStyle(style);
            if (textSettings != null) {
                canvasBinding.toolState.setTextColor(textSettings.getColor());
            }
        }
        if (textSettings != null) {
            Spinner sizeSpinner = (Spinner) textStyleButtons[0];
            if (sizeSpinner != null) {
                sizeSpinner.setSelection(textSettings.getSize() - 5);
            }
            if (textColorPalette != null) {
                textColorPalette.setColor(textSettings.getColor());
            }
        }
    }

    /**
     * Handles a click on a pen type button: the loop looks for the type whose button is v, stores
     * it as the current type, pushes color, width and thickness to the canvas, reloads the widgets
     * and notifies both listeners.
     */
    private void selectPenTool(View v) {
        if (penSettings == null) {
            return;
        }
        // The loop deselects every button, including v, so v.setSelected(true) after the loop is
        // what leaves the clicked button highlighted.
        for (int i = 0; i < 6; i++) {
            int buttonIndex = penTypeToButton[i];
            if (buttonIndex <= 5) {
                View button = penButtons[buttonIndex];
                if (button != null) {
                    button.setSelected(false);
                    if (v.equals(penButtons[penTypeToButton[i]])) {
                        penSettings.setCurrentType(i);
                        StrokeSprite.Type type = PenSettings.getStrokeType(i);
                        // Thickness by type: 0, 2 and 5 use SpeedAndPressure, 1 uses Pressure, and
                        // the rest keep Constant.
                        StrokeSprite.ThicknessParameter param = StrokeSprite.ThicknessParameter.Constant;
                        if (i == 0) {
                            param = StrokeSprite.ThicknessParameter.SpeedAndPressure;
                        } else if (i == 1) {
                            param = StrokeSprite.ThicknessParameter.Pressure;
                        } else if (i == 2 || i == 5) {
                            param = StrokeSprite.ThicknessParameter.SpeedAndPressure;
                        }
                        if (penAlphaBar != null && penSettingView != null) {
                            GradientDrawable alphaColor = penSettingView.alphaColorDrawable;
                            // The alpha swatch is made transparent for non-highlighter types and
                            // given the current alpha for the highlighter; the picker keeps its
                            // visibility but is re-laid out for the new type.
                            if (type != StrokeSprite.Type.Hightlighter) {
                                if (alphaColor != null) {
                                    alphaColor.setAlpha(0);
                                }
                                if (penSettingView.colorPicker.getVisibility() != View.GONE) {
                                    penSettingView.setColorPickerVisible(true, i);
                                } else {
                                    penSettingView.setColorPickerVisible(false, i);
                                }
                            } else {
                                if (alphaColor != null) {
                                    alphaColor.setAlpha(penSettings.getCurrentAlpha());
                                }
                                if (penSettingView.alphaSeekBar != null) {
                                    penSettingView.alphaDrawable.setAlpha(255);
                                }
                                if (penSettingView.colorPicker.getVisibility() != View.GONE) {
                                    penSettingView.setColorPickerVisible(true, i);
                                } else {
                                    penSettingView.setColorPickerVisible(false, i);
                                }
                            }
                        }
                        // The tool type always follows the selection; color and width are only
                        // copied when the new current type is not 4.
                        if (canvasBinding != null && canvasBinding.stage != null) {
                            canvasBinding.toolState.type = type;
                            if (penSettings != null && penSettings.getCurrentType() != 4) {
                                canvasBinding.toolState.color = penSettings.getCurrentColorWithAlpha();
                                canvasBinding.toolState.width = penSettings.getCurrentWidth();
                            }
                            canvasBinding.toolState.thickness = param;
                        }
                        // These setProgress calls fire the size and alpha listeners when the
                        // values change, which write the same width and alpha back into
                        // penSettings and the tool state.
                        if (penSettings != null && penSettings.getCurrentType() != 4) {
                            if (penSizeBar != null) penSizeBar.setProgress(penSettings.getCurrentWidth() - 1);
                            if (penAlphaBar != null) penAlphaBar.setProgress(penSettings.getCurrentAlpha());
                            if (penColorPalette != null) {
                                penColorPalette.setColor(penSettings.getCurrentOpaqueColor());
                            }
                        }
                        if (settingChangeListener != null) {
                            settingChangeListener.onPenTypeChanged(i);
                        }
                        if (settingChangedListener != null) {
                            settingChangedListener.onPenTypeChanged(i);
                        }
                        if (penPreview != null) {
                            penPreview.setType(penSettings.getCurrentType());
                            penPreview.setWidth(penSettings.getCurrentWidth());
                            penPreview.setColor(penSettings.getCurrentAlpha() << 24 & 0xff000000 | penSettings.getCurrentColor());
                        }
                        if (penSettingView != null && penSettings.getCurrentType() != 4) {
                            if (penSettingView.colorDrawable != null) penSettingView.colorDrawable.setColor(penSettings.getCurrentColor() | 0xff000000);
                            if (penSettingView.alphaColorDrawable != null) penSettingView.alphaColorDrawable.setColor(penSettings.getCurrentColorWithAlpha());
                        }
                        if (settingChangeListener != null) {
                            settingChangeListener.onPenColorChanged(penSettings.getCurrentAlpha() << 24 & 0xff000000 | penSettings.getCurrentColor());
                        }
                        if (settingChangedListener != null) {
                            settingChangedListener.onPenColorChanged(penSettings.getCurrentAlpha() << 24 & 0xff000000 | penSettings.getCurrentColor());
                        }
                        if (canvasView != null) {
                            canvasView.copyStrokeInfo(penSettings);
                        }
                    }
                }
            }
        }
        // Re-selects the clicked view after the loop cleared it, then refreshViews brings preview,
        // swatches and the alpha row in line.
        v.setSelected(true);
        refreshViews();
    }

    /**
     * Shows the scroll handle only when the content is taller than its viewport, the screen is
     * landscape, the size option is not 1 and the type buttons are visible; the handle is then
     * moved to match scrollY.
     */
    static void syncScrollPosition(SettingView settings, int scrollY) {
        int layoutHeight = settings.penSettingView.scrollHandleLayout.getHeight();
        int handleHeight = settings.penSettingView.scrollHandle.getHeight();
        int scrollRange = getScrollRange(settings);
        if (scrollRange > 0 && !DeviceOrientation.isPortrait(settings.getContext()) && settings.penSettingViewSizeOption != 1
                && settings.penSettingView.penTypeButtons.getVisibility() == View.VISIBLE) {
            settings.penSettingView.scrollHandleLayout.setVisibility(View.VISIBLE);
        } else {
            settings.penSettingView.scrollHandleLayout.setVisibility(View.GONE);
        }
        // The refresh task is posted 100 ms later so it runs after the visibility change above has
        // gone through layout.
        settings.penSettingView.scrollHandleLayout.postDelayed(new ScrollHandleRefreshTask(settings), 100L);
        // Converts a scroll offset to a handle position, the inverse of scrollPenHandle: scrollY
        // 98 with range 490 and maxTop 245 gives top 49. scrollContent is false so the move does
        // not scroll the content again.
        if (layoutHeight > 0 && handleHeight > 0) {
            settings.scrollPenHandle((int) ((float) scrollY / scrollRange
                    * (layoutHeight - settings.penSettingView.dpToPx(7.5F) - handleHeight)), false);
        }
    }

    /**
     * Returns content height minus viewport height, so 900 of content in a 600 px view gives 300;
     * zero or less means nothing to scroll, and 0 is returned when the scroll view does not exist.
     */
    static int getScrollRange(SettingView settings) {
        View scrollView = settings.penSettingView.scrollView;
        if (scrollView == null) {
            return 0;
        }
        int height = scrollView.getHeight();
        return settings.penSettingView.scrollView.computeVerticalScrollRange() - height;
    }

    /**
     * fontName is a path from fontPaths; it goes to the tool state first, then to textSettings,
     * and the preview is rebuilt with all four text values.
     */
    static void setFontName(SettingView settings, String fontName) {
        if (settings.textSettings != null) {
            if (settings.canvasBinding != null && settings.canvasBinding.toolState != null) {
                settings.canvasBinding.toolState.setFontName(fontName);
            }
            settings.textSettings.setFontName(fontName);
            if (settings.textPreview != null) {
                settings.textPreview.setStyle(settings.textSettings.getStyle());
                settings.textPreview.setSize(settings.textSettings.getSize());
                settings.textPreview.setColor(settings.textSettings.getColor());
                settings.textPreview.setFontName(fontName);
            }
        }
    }

    /**
     * Static, so the flag changes the text panel behavior of every SettingView instance.
     */
    static void setTextSettingHidden(boolean hidden) {
        textSettingHidden = hidden;
    }

    /**
     * The empty message shows in place of the list when the list has no rows; the add button is
     * hidden once the list holds 12 or more rows.
     */
    private void refreshPresetList() {
        if (presetListView == null) {
            return;
        }
        if (presetListView.getCount() <= 0) {
            presetEmptyView.setVisibility(View.VISIBLE);
            presetListView.setVisibility(View.GONE);
        } else {
            presetEmptyView.setVisibility(View.GONE);
            presetListView.setVisibility(View.VISIBLE);
        }
        if (presetAddButton == null) {
            return;
        }
        if (presetListView.getCount() >= 12) {
            presetAddButton.setVisibility(View.GONE);
        } else {
            presetAddButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the preset into the current slot of its type and then runs selectPenTool with that
     * type's button, which pushes the values to the canvas and notifies listeners; penButtons must
     * exist, so the pen layout has to be built first.
     */
    static void applyPreset(SettingView settings, int position) {
        BrushItem preset = settings.presetPenStore.get(position);
        if (preset != null) {
            int type = preset.getType();
            settings.penSettings.setCurrentType(type);
            settings.penSettings.setCurrentColor(preset.getColor());
            settings.penSettings.setCurrentAlpha(preset.getAlpha());
            settings.penSettings.setCurrentWidth(preset.getWidth());
            settings.selectPenTool(settings.penButtons[settings.penTypeToButton[type]]);
        }
    }

    /**
     * Flips the clicked style button, then rebuilds the mask from all three buttons: index 1 adds
     * 1, index 2 adds 2, index 3 adds 4, so buttons 1 and 3 selected give 5. The mask is stored,
     * applied to the canvas and shown in the preview.
     */
    static void toggleTextStyle(SettingView settings, View view) {
        if (settings.textSettings != null) {
            int style = 0;
            for (int i = 1; i < 4; i++) {
                if (view.equals(settings.textStyleButtons[i])) {
                    if (settings.textStyleButtons[i].isSelected()) {
                        settings.textStyleButtons[i].setSelected(false);
                        view.setSelected(false);
                    } else {
                        settings.textStyleButtons[i].setSelected(true);
                        view.setSelected(true);
                    }
                }
                if (settings.textStyleButtons[i].isSelected()) {
                    if (i == 1) {
                        style |= 1;
                    } else if (i == 2) {
                        style |= 2;
                    } else if (i == 3) {
                        style |= 4;
                    }
                }
            }
            settings.textSettings.setStyle(style);
            settings.applyTextStyle(style);
            if (settings.textPreview != null) {
                settings.textPreview.setStyle(style);
                settings.textPreview.setSize(settings.textSettings.getSize());
                settings.textPreview.setColor(settings.textSettings.getColor());
                settings.textPreview.setFontName(settings.textSettings.getFontName());
            }
        }
    }

    /**
     * Requires textSettings; registers the palette listener, positions the size spinner and
     * palette, decodes the style mask into the button states, applies the style and selects the
     * font whose path matches.
     */
    protected final void initTextSettingsView() {
        if (textSettings == null) {
            return;
        }
        if (textColorPalette != null) {
            textColorPalette.setListener(textPaletteListener, textSettings.getColor());
        }
        if (textStyleButtons != null) {
            Spinner sizeSpinner = (Spinner) textStyleButtons[0];
            if (sizeSpinner != null) {
                sizeSpinner.setSelection(textSettings.getSize() - 5);
            }
        }
        if (textColorPalette != null) {
            textColorPalette.setColor(textSettings.getColor());
        }
        if (textPreview != null) {
            textPreview.setColor(textSettings.getColor());
        }
        if (textStyleButtons != null) {
            if (textSettings != null) {
                // All three style buttons are cleared first; masks 1 to 7 then select their bits,
                // and any other value, such as 0, leaves all three cleared.
                for (int i = 1; i < 4; i++) {
                    textStyleButtons[i].setSelected(false);
                }
                // style bits: 1 bold, 2 italic, 4 underline
                switch (textSettings.getStyle()) {
                    case 1:
                        textStyleButtons[1].setSelected(true);
                        break;
                    case 2:
                        textStyleButtons[2].setSelected(true);
                        break;
                    case 3:
                        textStyleButtons[1].setSelected(true);
                        textStyleButtons[2].setSelected(true);
                        break;
                    case 4:
                        textStyleButtons[3].setSelected(true);
                        break;
                    case 5:
                        textStyleButtons[1].setSelected(true);
                        textStyleButtons[3].setSelected(true);
                        break;
                    case 6:
                        textStyleButtons[2].setSelected(true);
                        textStyleButtons[3].setSelected(true);
                        break;
                    case 7:
                        textStyleButtons[1].setSelected(true);
                        textStyleButtons[2].setSelected(true);
                        textStyleButtons[3].setSelected(true);
                        break;
                    default:
                        break;
                }
                int style = textSettings.getStyle();
                applyTextStyle(style);
                if (textPreview != null) {
                    textPreview.setStyle(style);
                    textPreview.setSize(textSettings.getSize());
                    textPreview.setColor(textSettings.getColor());
                    textPreview.setFontName(textSettings.getFontName());
                }
            }
            // Font selection compares the stored name with the paths in fontPaths, not the display
            // names, and leaves the spinner unchanged when no path matches.
            if (fontSpinner != null && textSettings != null) {
                if (fontPaths != null) {
                    String fontName = textSettings.getFontName();
                    for (int i = 0; i < fontPaths.size(); i++) {
                        if (fontName != null && fontName.equals(fontPaths.get(i))) {
                            fontSpinner.setSelection(i);
                            break;
                        }
                    }
                }
                if (textPreview != null) {
                    textPreview.setStyle(textSettings.getStyle());
                    textPreview.setSize(textSettings.getSize());
                    textPreview.setColor(textSettings.getColor());
                    textPreview.setFontName(textSettings.getFontName());
                }
            }
        }
        if (textColorPicker != null) {
            textColorPicker.setPalette(textColorPalette, textSettings.getColor());
        }
    }

    final String getTextboxHint() {
        return textboxHint;
    }

    /**
     * Creates and loads the store on first use, attaching settingStore before load() so the
     * presets are read through it.
     */
    final PresetPenStore getPresetPens() {
        if (presetPenStore == null) {
            presetPenStore = new PresetPenStore();
            presetPenStore.setSettingStore(settingStore);
            presetPenStore.load();
        }
        return presetPenStore;
    }

    /**
     * Get pen layout for launching pen options
     * @return View
     */
    final View getPenLayout() {
        // Two one-time phases: building (while penLayout is null) creates the view variant and
        // copies its widgets into fields; loading (while penLoaded is false) fills the widgets
        // from penSettings, attaches it to this layout and wires listeners.
        if (penLayout == null) {
            if (getContext() != null && penSettingView == null) {
                // A density of exactly 160 dpi selects PenSettingViewPhone; every other density
                // gets PenSettingView.
                if (getContext().getResources().getDisplayMetrics().densityDpi == 160) penSettingView = new PenSettingViewPhone(getContext(), sdkResourcePath);
                else penSettingView = new PenSettingView(getContext(), sdkResourcePath);
            }

            // Title, empty-preset text and close description are set before createLayout so the
            // built views pick them up.
            if (resourceIds.containsKey("R.string.pen_settings") && penSettingView != null) penSettingView.titleText = penSettingView.context.getResources().getString(resourceIds.get("R.string.pen_settings"));
            if (resourceIds.containsKey("R.string.pen_settings_preset_empty") && penSettingView != null) penSettingView.presetEmptyText = penSettingView.context.getResources().getString(resourceIds.get("R.string.pen_settings_preset_empty"));
            if (resourceIds.containsKey("R.string.settingview_close_btn_desc") && penSettingView != null) penSettingView.closeDescription = penSettingView.context.getResources().getString(resourceIds.get("R.string.settingview_close_btn_desc"));

            if (penSettingView != null) {
                penLayout = penSettingView.createLayout();
                penCloseButton = penSettingView.closeButton;
                penPreview = penSettingView.preview;
                ViewGroup buttonGroup = penSettingView.penTypeButtons;
                penButtons = new View[buttonGroup.getChildCount()];
                for (int i = 0; i < buttonGroup.getChildCount(); i++) {
                    penButtons[i] = buttonGroup.getChildAt(i);
                }
                penSizeBar = penSettingView.sizeSeekBar;
                // Max 71 gives pen widths 1..72 through the +1 offset in penSizeChangeListener.
                penSizeBar.setMax(71);
                penAlphaBar = penSettingView.alphaSeekBar;
                penAlphaBar.setMax(255);
                penColorPalette = penSettingView.colorPalette;
                penColorPicker = penSettingView.colorPicker;

                if (penSettingView.pickerButton != null) {
                    penSettingView.pickerButton.setOnClickListener(colorPickerToggleListener);
                    penSettingView.pickerArrow.setOnClickListener(colorPickerToggleListener);
                }
                // Scroll handle touch, scroll and layout notifications are wired only for the
                // non-phone variant; other methods repeat the same check before touching the
                // handle.
                if (penSettingView.scrollHandleLayout != null && !(penSettingView instanceof PenSettingViewPhone)) {
                    penSettingView.scrollHandleLayout.setOnTouchListener(scrollHandleTouchListener);
                }
                if (penSettingView.scrollView != null && !(penSettingView instanceof PenSettingViewPhone)) {
                    penSettingView.scrollView.setOnScrollChangedListener(scrollListener);
                }
                if (penSettingView.layoutNotifier != null && !(penSettingView instanceof PenSettingViewPhone)) {
                    penSettingView.layoutNotifier.setOnLayoutListener(layoutListener);
                }
            }
        }

        // Initial values are pushed here before the seek bar listeners are attached further down,
        // so these setProgress calls do not run the change listeners.
        if (penLayout != null && !penLoaded) {
            if (penSettings == null && getContext() != null) {
                penSettings = new PenSettings(getContext());
            }
            if (penSettings != null) {
                if (penSettings.getCurrentType() != 4) {
                    if (penColorPalette != null) {
                        penColorPalette.setListener(penPaletteListener, penSettings.getCurrentColor());
                    }
                    if (penSizeBar != null) penSizeBar.setProgress(penSettings.getCurrentWidth() - 1);
                    if (penAlphaBar != null) penAlphaBar.setProgress(penSettings.getCurrentAlpha());
                    if (penColorPalette != null) {
                        penColorPalette.setColor(penSettings.getCurrentOpaqueColor());
                    }
                    if (penPreview != null) {
                        penPreview.setColor(penSettings.getCurrentAlpha() << 24 & 0xff000000 | penSettings.getCurrentColor());
                    }
                    if (eraserSizeBar != null) eraserSizeBar.setProgress(penSettings.getEraserWidth());
                }
                if (penButtons != null && penSettings.getCurrentType() != 4) {
                    // selectPenTool calls refreshViews, whose isShown call skips the pen panel
                    // while penLoaded is still false, so this does not re-enter getPenLayout.
                    selectPenTool(penButtons[penTypeToButton[penSettings.getCurrentType()]]);
                }
                if (penSettingView != null && penSettings.getCurrentType() != 4) {
                    if (penSettingView.colorDrawable != null) {
                        penSettingView.colorDrawable.setColor(penSettings.getCurrentAlpha() << 24 & 0xff000000 | penSettings.getCurrentColor());
                    }
                    if (penSettingView.alphaColorDrawable != null) {
                        penSettingView.alphaColorDrawable.setColor(penSettings.getCurrentColorWithAlpha());
                    }
                }
                if (settingChangeListener != null) {
                    settingChangeListener.onPenColorChanged(penSettings.getCurrentAlpha() << 24 & 0xff000000 | penSettings.getCurrentColor());
                }
                if (settingChangedListener != null) {
                    settingChangedListener.onPenColorChanged(penSettings.getCurrentAlpha() << 24 & 0xff000000 | penSettings.getCurrentColor());
                }
            }

            // Added only once, and then forced to GONE; the visibility callback hears about it
            // only if the layout had been visible.
            if (penLayout.getParent() != this) {
                addView(penLayout);
            }

            boolean visible = penLayout.getVisibility() == View.VISIBLE;
            penLayout.setVisibility(View.GONE);
            if (visibilityListener != null && visible) {
                ((CanvasView.CanvasViewVisibilityCallback) visibilityListener).onPenVisibilityChanged(false);
            }

            if (presetPenStore == null) {
                presetPenStore = new PresetPenStore();
                presetPenStore.setSettingStore(settingStore);
                presetPenStore.load();
            }

            presetAddButton = penSettingView.presetAddButton;
            presetListView = penSettingView.presetListView;
            presetEmptyView = penSettingView.presetEmptyView;
            // At 160 dpi the list uses PresetPenTabletAdapter, otherwise PresetPenAdapter, both
            // over the store's preset list.
            presetAdapter = getContext().getResources().getDisplayMetrics().densityDpi == 160
                    ? new PresetPenTabletAdapter(getContext(), presetPenStore.getPresets(), sdkResourcePath)
                    : new PresetPenAdapter(getContext(), presetPenStore.getPresets(), sdkResourcePath);
            if (presetListView != null) presetListView.setAdapter(presetAdapter);
            refreshPresetList();
            if (penCloseButton != null) {
                penCloseButton.setOnClickListener(layoutCloseListener);
            }
            if (penButtons != null) {
                // Types 0..5 get the click listener through penTypeToButton; type 4 maps to 6 and
                // is skipped.
                for (int i = 0; i < 6; i++) {
                    int buttonIndex = penTypeToButton[i];
                    if (buttonIndex <= 5) {
                        View button = penButtons[buttonIndex];
                        if (button != null) {
                            button.setOnClickListener(penButtonClickListener);
                        }
                    }
                }
            }
            if (penSizeBar != null) {
                penSizeBar.setOnSeekBarChangeListener(penSizeChangeListener);
            }
            if (penAlphaBar != null) {
                penAlphaBar.setOnSeekBarChangeListener(penAlphaChangeListener);
            }
            if (penColorPicker != null) {
                penColorPicker.setListener(penColorChangeListener);
            }
            if (presetAddButton != null) presetAddButton.setOnClickListener(presetAddListener);
            if (presetAdapter != null) presetAdapter.itemListener = presetItemListener;
            if (presetPenStore != null) presetPenStore.listener = presetStoreListener;

            // Re-applies the size option that may have been chosen before the view existed, then
            // sets penLoaded and lays out for the current orientation.
            setPenSizeOption(penSettingViewSizeOption);
            penLoaded = true;
            applyOrientation(getResources().getDisplayMetrics().widthPixels < getResources().getDisplayMetrics().heightPixels, false);
        }

        return penLayout;
    }

    /**
     * Get text layout for launching text options
     * @return View
     */
    final View getTextLayout() {
        // Same two-phase build-then-load pattern as getPenLayout, with the tablet variant chosen
        // at 160 dpi and text-specific labels set before createLayout.
        if (textLayout == null) {
            if (getContext() != null && textSettingView == null) {
                if (getContext().getResources().getDisplayMetrics().densityDpi == 160) textSettingView = new TextSettingViewTablet(getContext(), sdkResourcePath);
                else textSettingView = new TextSettingView(getContext(), sdkResourcePath);
            }
            if (resourceIds.containsKey("R.layout.mspinner") && textSettingView != null) textSettingView.spinnerLayoutId = resourceIds.get("R.layout.mspinner");
            if (resourceIds.containsKey("R.string.text_settings") && textSettingView != null) textSettingView.titleText = textSettingView.context.getResources().getString(resourceIds.get("R.string.text_settings"));
            if (resourceIds.containsKey("R.string.tab_font") && textSettingView != null) textSettingView.fontTabText = textSettingView.context.getResources().getString(resourceIds.get("R.string.tab_font"));
            if (resourceIds.containsKey("R.string.tab_paragraph") && textSettingView != null) textSettingView.paragraphTabText = textSettingView.context.getResources().getString(resourceIds.get("R.string.tab_paragraph"));
            if (resourceIds.containsKey("R.string.tab_paragraph_align") && textSettingView != null) textSettingView.alignTabText = textSettingView.context.getResources().getString(resourceIds.get("R.string.tab_paragraph_align"));
            if (resourceIds.containsKey("R.string.settingview_close_btn_desc") && textSettingView != null) textSettingView.closeDescription = textSettingView.context.getResources().getString(resourceIds.get("R.string.settingview_close_btn_desc"));

            if (textSettingView != null) {
                textLayout = textSettingView.createLayout();
                textCloseButton = textSettingView.closeButton;
                textPreview = textSettingView.preview;
                ViewGroup styleGroup = textSettingView.styleButtons;
                textStyleButtons = new View[styleGroup.getChildCount()];
                // the style buttons start at the second child
                for (int i = 0; i < styleGroup.getChildCount(); i++) {
                    textStyleButtons[i] = styleGroup.getChildAt(i + 1);
                }
                fontSpinner = textSettingView.fontSpinner;
                textColorPalette = textSettingView.colorPalette;
                textColorPicker = textSettingView.colorPicker;
                // The font tab starts selected and the left-aligned button starts selected;
                // syncTextSettingsView later corrects the alignment from textSettings.
                if (textSettingView.fontTabButton != null && textSettingView.paragraphTabButton != null) {
                    textSettingView.fontTabButton.setOnClickListener(textModeListener);
                    textSettingView.paragraphTabButton.setOnClickListener(textModeListener);
                    textSettingView.fontTabButton.setSelected(true);
                    textSettingView.paragraphTabButton.setSelected(false);
                }
                if (textSettingView.alignNormalButton != null && textSettingView.alignCenterButton != null && textSettingView.alignOppositeButton != null) {
                    textSettingView.alignNormalButton.setOnClickListener(textAlignListener);
                    textSettingView.alignCenterButton.setOnClickListener(textAlignListener);
                    textSettingView.alignOppositeButton.setOnClickListener(textAlignListener);
                    textSettingView.alignNormalButton.setSelected(true);
                    textSettingView.alignCenterButton.setSelected(false);
                    textSettingView.alignOppositeButton.setSelected(false);
                }
            }
        }
        // A new TextSettings is created here whenever a context exists, even if setTextSettings
        // made one earlier, so values copied in before loading are replaced by the new instance's
        // values.
        if (textLayout != null && !textLoaded) {
            if (getContext() != null) {
                textSettings = new TextSettings(getContext());
            }
            if (textSettings != null) {
                textSettings.setListener(textSettingsListener);
            }
            if (textLayout.getParent() != this) {
                addView(textLayout);
            }

            boolean visible = textLayout.getVisibility() == View.VISIBLE;
            textLayout.setVisibility(View.GONE);
            if (visibilityListener != null && visible) {
                ((CanvasView.CanvasViewVisibilityCallback) visibilityListener).onTextVisibilityChanged(false);
            }
            if (textCloseButton != null) {
                textCloseButton.setOnClickListener(layoutCloseListener);
            }
            if (textStyleButtons != null) {
                for (int i = 0; i < 4; i++) {
                    View button = textStyleButtons[i];
                    if (button != null) {
                        // Any child that is not an ImageButton is treated as the size spinner and
                        // given the labels "5" to "20"; ImageButtons get the style toggle
                        // listener.
                        if (!(button instanceof ImageButton)) {
                            for (int size = 5; size < 21; size++) {
                                sizeLabels.add(Integer.toString(size));
                            }
                            ArrayAdapter<String> adapter;
                            // The spinner row layout comes from the caller's tablet or phone
                            // layout id when supplied, otherwise from
                            // android.R.layout.simple_spinner_item for both the closed and
                            // dropdown views.
                            if (getContext().getResources().getDisplayMetrics().densityDpi == 160) {
                                if (!resourceIds.containsKey("R.layout.mspinnertext_tablet")) {
                                    adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, sizeLabels);
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                                } else {
                                    adapter = new ArrayAdapter<String>(getContext(), resourceIds.get("R.layout.mspinnertext_tablet"), sizeLabels);
                                    adapter.setDropDownViewResource(resourceIds.get("R.layout.mspinnertext_tablet"));
                                }
                            } else if (!resourceIds.containsKey("R.layout.mspinnertext")) {
                                adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, sizeLabels);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                            } else {
                                adapter = new ArrayAdapter<String>(getContext(), resourceIds.get("R.layout.mspinnertext"), sizeLabels);
                                adapter.setDropDownViewResource(resourceIds.get("R.layout.mspinnertext"));
                            }
                            ((Spinner) textStyleButtons[i]).setAdapter(adapter);
                            ((Spinner) textStyleButtons[i]).setOnItemSelectedListener(textSizeSelectListener);
                            continue;
                        }
                        button.setOnClickListener(textStyleClickListener);
                    }
                }
            }
            // The font spinner lists display names, using the same layout choice as the size
            // spinner.
            if (fontSpinner != null) {
                ArrayAdapter<String> adapter;
                if (getContext().getResources().getDisplayMetrics().densityDpi == 160) {
                    if (!resourceIds.containsKey("R.layout.mspinnertext_tablet")) {
                        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, fontNames);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                    } else {
                        adapter = new ArrayAdapter<String>(getContext(), resourceIds.get("R.layout.mspinnertext_tablet"), fontNames);
                        adapter.setDropDownViewResource(resourceIds.get("R.layout.mspinnertext_tablet"));
                    }
                } else if (!resourceIds.containsKey("R.layout.mspinnertext")) {
                    adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, fontNames);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                } else {
                    adapter = new ArrayAdapter<String>(getContext(), resourceIds.get("R.layout.mspinnertext"), fontNames);
                    adapter.setDropDownViewResource(resourceIds.get("R.layout.mspinnertext"));
                }
                fontSpinner.setAdapter(adapter);
                fontSpinner.setOnItemSelectedListener(fontSelectListener);
            }
            if (textColorPicker != null) {
                textColorPicker.setListener(textColorChangeListener);
            }
            // initTextSettingsView runs after the spinner adapters are set so its setSelection
            // calls have rows to select.
            if (textSettings != null) {
                initTextSettingsView();
            }
            setTextSizeOption(textSettingViewSizeOption);
            textLoaded = true;
        }
        return textLayout;
    }

    /**
     * Get filling layout for launching filling options
     * @return View
     */
    final View getFillingLayout() {
        // Same build-then-load pattern for the filling popup; it has no scroll handle or presets.
        if (fillingLayout == null) {
            if (getContext() != null && fillingSettingView == null) {
                if (getContext().getResources().getDisplayMetrics().densityDpi == 160) fillingSettingView = new FillingSettingViewTablet(getContext(), sdkResourcePath);
                else fillingSettingView = new FillingSettingView(getContext(), sdkResourcePath);
            }
            if (resourceIds.containsKey("R.string.filling_settings") && fillingSettingView != null) fillingSettingView.titleText = fillingSettingView.context.getResources().getString(resourceIds.get("R.string.filling_settings"));
            if (resourceIds.containsKey("R.string.settingview_close_btn_desc") && fillingSettingView != null) fillingSettingView.closeDescription = fillingSettingView.context.getResources().getString(resourceIds.get("R.string.settingview_close_btn_desc"));
            if (fillingSettingView != null) {
                fillingLayout = fillingSettingView.createLayout();
                fillingCloseButton = fillingSettingView.closeButton;
                fillingColorPalette = fillingSettingView.colorPalette;
                fillingColorPicker = fillingSettingView.colorPicker;
                if (fillingSettingView.pickerButton != null) {
                    fillingSettingView.pickerButton.setOnClickListener(colorPickerToggleListener);
                    fillingSettingView.pickerArrow.setOnClickListener(colorPickerToggleListener);
                }
            }
        }
        // A new ColorState is created whenever a context exists, replacing one made earlier by
        // setFillingSettings; its color is then pushed to palette, picker and the active
        // ColorCallback.
        if (fillingLayout != null && !fillingLoaded) {
            if (getContext() != null) {
                fillingSettings = new ColorState(getContext());
            }
            if (fillingSettings != null) {
                fillingSettings.setListener(fillingSettingsListener);
            }
            if (fillingSettings != null) {
                if (fillingColorPalette != null) {
                    fillingColorPalette.setListener(fillingPaletteListener, fillingSettings.getColor());
                    fillingColorPalette.setColor(fillingSettings.getColor());
                }
                if (fillingColorPicker != null) {
                    fillingColorPicker.setPalette(fillingColorPalette, fillingSettings.getColor());
                }
                if (settingChangedListener != null) {
                    settingChangedListener.onFillingColorChanged(fillingSettings.getColor());
                }
            }

            if (fillingLayout.getParent() != this) {
                addView(fillingLayout);
            }

            boolean visible = fillingLayout.getVisibility() == View.VISIBLE;
            fillingLayout.setVisibility(View.GONE);
            if (visibilityListener != null && visible) {
                ((CanvasView.CanvasViewVisibilityCallback) visibilityListener).onFillingVisibilityChanged(false);
            }
            if (fillingCloseButton != null) {
                fillingCloseButton.setOnClickListener(layoutCloseListener);
            }
            if (fillingColorPicker != null) {
                fillingColorPicker.setListener(fillingColorChangeListener);
            }
            setFillingSizeOption(fillingSettingViewSizeOption);
            fillingLoaded = true;
        }
        return fillingLayout;
    }

    /**
     * Types are 1 pen, 2 eraser, 3 text, 4 filling; an unloaded panel counts as not shown without
     * being built, and type 3 is false while text settings are hidden.
     */
    public boolean isPanelShown(int type) {
        if (type == 1) {
            return penLoaded && getPenLayout().getVisibility() == View.VISIBLE;
        }
        if (type == 2) {
            return eraserLoaded && getEraserLayout().getVisibility() == View.VISIBLE;
        }
        if (type == 3 && !textSettingHidden) {
            return textLoaded && getTextLayout().getVisibility() == View.VISIBLE;
        }
        return type == 4 && fillingLoaded && getFillingLayout().getVisibility() == View.VISIBLE;
    }

    /**
     * Get eraser layout for launching eraser settings
     * @return View
     */
    final View getEraserLayout() {
        // Eraser popup, built and loaded once like the others; its size bar max of 69 is used as
        // the width directly.
        if (eraserLayout == null) {
            if (getContext() != null && eraserSettingView == null) {
                if (getContext().getResources().getDisplayMetrics().densityDpi == 160) eraserSettingView = new EraserSettingViewTablet(getContext(), sdkResourcePath);
                else eraserSettingView = new EraserSettingView(getContext(), sdkResourcePath);
            }

            if (resourceIds.containsKey("R.string.eraser_settings") && eraserSettingView != null) eraserSettingView.titleText = eraserSettingView.context.getResources().getString(resourceIds.get("R.string.eraser_settings"));
            // The clear-all label prefers "R.string.delete_all" and falls back to
            // "R.string.clear_all".
            if (resourceIds.containsKey("R.string.delete_all") && eraserSettingView != null) eraserSettingView.clearAllText = eraserSettingView.context.getResources().getString(resourceIds.get("R.string.delete_all"));
            else if (resourceIds.containsKey("R.string.clear_all") && eraserSettingView != null) eraserSettingView.clearAllText = eraserSettingView.context.getResources().getString(resourceIds.get("R.string.clear_all"));
            if (resourceIds.containsKey("R.string.settingview_close_btn_desc") && eraserSettingView != null) eraserSettingView.closeDescription = eraserSettingView.context.getResources().getString(resourceIds.get("R.string.settingview_close_btn_desc"));

            if (eraserSettingView != null) {
                eraserLayout = eraserSettingView.createLayout();
                eraserCloseButton = eraserSettingView.closeButton;
                eraserSizeBar = eraserSettingView.sizeSeekBar;
                eraserSizeBar.setMax(69);
                eraserClearAllButton = eraserSettingView.clearAllButton;
            }
        }
        if (eraserLayout != null && !eraserLoaded) {
            if (eraserLayout.getParent() != this) {
                addView(eraserLayout);
            }

            boolean visible = eraserLayout.getVisibility() == View.VISIBLE;
            eraserLayout.setVisibility(View.GONE);
            if (visibilityListener != null && visible) {
                ((CanvasView.CanvasViewVisibilityCallback) visibilityListener).onEraserVisibilityChanged(false);
            }
            if (eraserCloseButton != null) {
                eraserCloseButton.setOnClickListener(layoutCloseListener);
            }
            if (eraserSizeBar != null) {
                eraserSizeBar.setOnSeekBarChangeListener(eraserSizeChangeListener);
            }
            if (eraserClearAllButton != null) {
                eraserClearAllButton.setOnClickListener(clearAllListener);
            }
            setEraserSizeOption(eraserSettingViewSizeOption);
            eraserLoaded = true;
        }
        return eraserLayout;
    }

    /**
     * Options 0 and 2 show the clear-all button and 1 hides it; any other value returns false and
     * keeps the stored option. The option is stored even when the view does not exist yet.
     */
    public boolean setEraserSizeOption(int option) {
        if (option == 0 || option == 2) {
            eraserSettingViewSizeOption = option;
            if (eraserSettingView != null) {
                eraserSettingView.clearAllButton.setVisibility(View.VISIBLE);
            }
        } else if (option == 1) {
            eraserSettingViewSizeOption = option;
            if (eraserSettingView != null) {
                eraserSettingView.clearAllButton.setVisibility(View.GONE);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Option 1 puts the filling popup into small mode, 0 and 2 restore normal mode, other values
     * return false.
     */
    public boolean setFillingSizeOption(int option) {
        if (option == 0 || option == 2) {
            fillingSettingViewSizeOption = option;
            if (fillingSettingView != null) fillingSettingView.setSmallMode(false);
        } else if (option == 1) {
            fillingSettingViewSizeOption = option;
            if (fillingSettingView != null) fillingSettingView.setSmallMode(true);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Option 0 clears largeMode, 2 sets it, and 1 leaves largeMode as it was and passes true as
     * the compact argument; the current pen type, or 0 without settings, decides the layout.
     */
    public boolean setPenSizeOption(int option) {
        if (option == 0) {
            penSettingViewSizeOption = option;
            if (penSettingView != null) {
                penSettingView.largeMode = false;
                penSettingView.applySizeOption((penSettings != null) ? penSettings.getCurrentType() : 0, false);
            }
        } else if (option == 1) {
            penSettingViewSizeOption = option;
            if (penSettingView != null) {
                penSettingView.applySizeOption((penSettings != null) ? penSettings.getCurrentType() : 0, true);
            }
        } else if (option == 2) {
            penSettingViewSizeOption = option;
            if (penSettingView != null) {
                penSettingView.largeMode = true;
                penSettingView.applySizeOption((penSettings != null) ? penSettings.getCurrentType() : 0, false);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Option 1 puts the text popup into small mode, 0 and 2 restore normal mode, other values
     * return false.
     */
    public boolean setTextSizeOption(int option) {
        if (option == 0 || option == 2) {
            textSettingViewSizeOption = option;
            if (textSettingView != null) {
                textSettingView.setSmallMode(false);
            }
        } else if (option == 1) {
            textSettingViewSizeOption = option;
            if (textSettingView != null) {
                textSettingView.setSmallMode(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Values other than 1 to 4 are ignored. Other loaded, visible panels are hidden and reported
     * first; then the requested panel is built if needed and shown, or left alone if it is already
     * visible.
     */
    public void showSettingPanel(int type) {
        if (type != 1 && type != 2 && type != 3 && type != 4) {
            return;
        }

        if (penLoaded && type != 1 && getPenLayout().getVisibility() == View.VISIBLE) {
            getPenLayout().setVisibility(View.GONE);
            if (visibilityListener != null) {
                ((CanvasView.CanvasViewVisibilityCallback) visibilityListener).onPenVisibilityChanged(false);
            }
        }
        if (eraserLoaded && type != 2 && getEraserLayout().getVisibility() == View.VISIBLE) {
            getEraserLayout().setVisibility(View.GONE);
            if (visibilityListener != null) {
                ((CanvasView.CanvasViewVisibilityCallback) visibilityListener).onEraserVisibilityChanged(false);
            }
        }
        if (fillingLoaded && type != 4 && getFillingLayout().getVisibility() == View.VISIBLE) {
            getFillingLayout().setVisibility(View.GONE);
            if (visibilityListener != null) {
                ((CanvasView.CanvasViewVisibilityCallback) visibilityListener).onFillingVisibilityChanged(false);
            }
        }
        if (!textSettingHidden && textLoaded && type != 3 && getTextLayout().getVisibility() == View.VISIBLE) {
            getTextLayout().setVisibility(View.GONE);
            if (visibilityListener != null) {
                ((CanvasView.CanvasViewVisibilityCallback) visibilityListener).onTextVisibilityChanged(false);
            }
        }

        if (type == 1) {
            if (getPenLayout().getVisibility() != View.VISIBLE) {
                // Visibility is set before refreshViews because refreshViews only works while
                // isShown reports a visible panel.
                getPenLayout().setVisibility(View.VISIBLE);
                refreshViews();
                if (visibilityListener != null) {
                    ((CanvasView.CanvasViewVisibilityCallback) visibilityListener).onPenVisibilityChanged(true);
                }
            }
        } else if (type == 2) {
            if (getEraserLayout().getVisibility() != View.VISIBLE) {
                getEraserLayout().setVisibility(View.VISIBLE);
                if (penSettings != null && isShown()) {
                    if (eraserSizeBar != null && eraserSizeBar.getProgress() != penSettings.getEraserWidth()) {
                        eraserSizeBar.setProgress(penSettings.getEraserWidth());
                    }
                }
                if (visibilityListener != null) {
                    ((CanvasView.CanvasViewVisibilityCallback) visibilityListener).onEraserVisibilityChanged(true);
                }
            }
        } else if (type == 3 && !textSettingHidden) {
            if (getTextLayout().getVisibility() != View.VISIBLE) {
                getTextLayout().setVisibility(View.VISIBLE);
                syncTextSettingsView();
                if (visibilityListener != null) {
                    ((CanvasView.CanvasViewVisibilityCallback) visibilityListener).onTextVisibilityChanged(true);
                }
            }
        } else if (type == 4 && getFillingLayout().getVisibility() != View.VISIBLE) {
            getFillingLayout().setVisibility(View.VISIBLE);
            if (fillingSettings != null && isShown()) {
                if (fillingColorPalette != null) {
                    fillingColorPalette.setColor(fillingSettings.argb);
                    if (fillingColorPicker != null) {
                        fillingColorPicker.setPalette(fillingColorPalette, fillingSettings.getColor() & 0xffffff);
                    }
                }
                if (canvasBinding != null) {
                    ((CanvasView) canvasBinding.canvas).updateBackground(fillingSettings);
                }
            }
            invalidate();
            if (visibilityListener != null) {
                ((CanvasView.CanvasViewVisibilityCallback) visibilityListener).onFillingVisibilityChanged(true);
            }
        }
    }

    public boolean getCustomClearAll() {
        return customClearAll;
    }

    public int getEraserSettingViewSizeOption() {
        return eraserSettingViewSizeOption;
    }

    public int getFillingSettingViewSizeOption() {
        return fillingSettingViewSizeOption;
    }

    public int getPenSettingViewSizeOption() {
        return penSettingViewSizeOption;
    }

    public int getTextSettingViewSizeOption() {
        return textSettingViewSizeOption;
    }

    /**
     * Unlike View.isShown, this reports whether any loaded popup is visible and ignores this
     * view's own visibility and its parents; popups never built count as hidden.
     */
    @Override
    public boolean isShown() {
        boolean isVisible = false;

        if (penLoaded) {
            isVisible |= getPenLayout().getVisibility() == View.VISIBLE;
        }
        if (eraserLoaded) {
            isVisible |= getEraserLayout().getVisibility() == View.VISIBLE;
        }
        if (fillingLoaded) {
            isVisible |= getFillingLayout().getVisibility() == View.VISIBLE;
        }
        if (!textSettingHidden && textLoaded) {
            isVisible |= getTextLayout().getVisibility() == View.VISIBLE;
        }
        return isVisible;
    }

    final void setVisibilityListener(CanvasView.CanvasViewVisibilityCallback listener) {
        visibilityListener = listener;
    }

    /**
     * From here on, canvasBinding gives the listeners access to the tool state, and
     * setOnSettingChangedListener installs a callback directly instead of parking it.
     */
    final void setCanvasView(CanvasView canvasView) {
        this.canvasView = canvasView;
        canvasBinding = canvasView.getEditor();
    }

    /**
     * Copies only the color from the given state; a parked ColorCallback is activated here and
     * receives the filling color.
     */
    final void setFillingSettings(ColorState filling) {
        if (fillingSettings == null && getContext() != null) {
            fillingSettings = new ColorState(getContext());
            fillingSettings.setListener(fillingSettingsListener);
        }
        if (fillingSettings != null) {
            fillingSettings.setColor(filling.getColor());
            if (pendingSettingChangedListener != null) {
                settingChangedListener = pendingSettingChangedListener;
                settingChangedListener.onFillingColorChanged(fillingSettings.getColor());
                pendingSettingChangedListener = null;
            }
        }
    }

    /**
     * Copies color, width and alpha for all six types by switching the current type through each,
     * then restores the eraser width and the given current type.
     */
    final void setPenSettings(PenSettings pen) {
        if (penSettings == null && getContext() != null) {
            penSettings = new PenSettings(getContext());
        }
        if (penSettings != null) {
            for (int i = 0; i < 6; i++) {
                penSettings.setCurrentType(i);
                penSettings.setCurrentColor(pen.getColor(i));
                penSettings.setCurrentWidth(pen.getWidth(i));
                penSettings.setCurrentAlpha(pen.getAlpha(i));
            }
            penSettings.setEraserWidth(pen.getEraserWidth());
            penSettings.setCurrentType(pen.getCurrentType());

            // penButtons is read when the type is not 4, so the pen layout must already be built;
            // selectPenTool pushes the values to the canvas and notifies listeners.
            if (pen.getCurrentType() != 4) {
                selectPenTool(penButtons[penTypeToButton[pen.getCurrentType()]]);
                penSettings.setCurrentColor(penSettings.getCurrentColor());
            }

            // A parked ColorCallback is activated and gets type, combined color, width and alpha,
            // in that order.
            if (pendingSettingChangedListener != null) {
                settingChangedListener = pendingSettingChangedListener;
                settingChangedListener.onPenTypeChanged(penSettings.getCurrentType());
                settingChangedListener.onPenColorChanged(penSettings.getCurrentAlpha() << 24 & 0xff000000 | penSettings.getCurrentColor());
                settingChangedListener.onPenSizeChanged(penSettings.getCurrentWidth());
                settingChangedListener.onPenAlphaChanged(penSettings.getCurrentAlpha());
                pendingSettingChangedListener = null;
            }
        }
    }

    /**
     * Copies font, alignment, color, style and size; a parked ColorCallback is activated and gets
     * all five values.
     */
    final void setTextSettings(TextSettings textSelected) {
        if (textSettings == null && getContext() != null) {
            textSettings = new TextSettings(getContext());
            textSettings.setListener(textSettingsListener);
        }
        if (textSettings != null) {
            textSettings.setFontName(textSelected.getFontName());
            textSettings.setAlignment(textSelected.getAlignment());
            textSettings.setColor(textSelected.getColor());
            textSettings.setStyle(textSelected.getStyle());
            textSettings.setSize(textSelected.getSize());
            textSettings.setListener(textSettingsListener);
            if (pendingSettingChangedListener != null) {
                settingChangedListener = pendingSettingChangedListener;
                settingChangedListener.onFontNameChanged(textSettings.getFontName());
                settingChangedListener.onTextAlignmentChanged(textSettings.getAlignment());
                settingChangedListener.onTextColorChanged(textSettings.getColor());
                settingChangedListener.onTextStyleChanged(textSettings.getStyle());
                settingChangedListener.onTextSizeChanged(textSettings.getSize());
                pendingSettingChangedListener = null;
            }
        }
    }

    /**
     * Saves state once the view leaves the window: six BrushSettings records for the pen types,
     * the text record and the filling color, each only if its popup was loaded; then the setting
     * views are released.
     */
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if ((penLoaded || eraserLoaded) && penSettings != null) {
            BrushSettings[] setting = new BrushSettings[6];
            for (int i = 0; i < 6; i++) {
                setting[i] = new BrushSettings();
                setting[i].setType(i);
                setting[i].setColor(penSettings.getColor(i));
                setting[i].setWidth(penSettings.getWidth(i));
                setting[i].setAlpha(penSettings.getAlpha(i));
                // Slot 4's width is replaced by the eraser width, so the eraser size survives in
                // the same array as the pens.
                if (i == 4) {
                    setting[i].setWidth(penSettings.getEraserWidth());
                }
            }
            settingStore.savePenSettings(setting);
            // With the eraser current, canvasView.lastDrawMode is saved instead of type 4, which
            // needs canvasView to be set.
            settingStore.saveCurrentPenType(penSettings.getCurrentType() == 4 ? canvasView.lastDrawMode : penSettings.getCurrentType());
        }

        if (textLoaded && !textSettingHidden && textSettings != null) {
            TextSettingsRecord record = new TextSettingsRecord();
            record.setSize(textSettings.getSize());
            record.setColor(textSettings.getColor());
            record.setStyle(textSettings.getStyle());
            record.setFontName(textSettings.getFontName());
            // Alignment is stored by its enum name, such as "ALIGN_CENTER".
            record.setAlignment(textSettings.getAlignment().toString());
            settingStore.saveTextSettings(record);
        }

        if (fillingLoaded && fillingSettings != null) {
            FillingSettingsRecord fillingRecord = new FillingSettingsRecord();
            fillingRecord.setColor(fillingSettings.getColor());
            settingStore.saveFillingSettings(fillingRecord);
        }

        if (penSettingView != null) {
            penSettingView.release();
        }
        if (eraserSettingView != null) {
            eraserSettingView.release();
        }
        if (textSettingView != null) {
            textSettingView.release();
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Lays out the non-phone pen popup for portrait or landscape. In compact mode with the type
     * buttons hidden it hides the handle, shows presets and stops.
     */
    final void applyOrientation(boolean portrait, boolean invertHandle) {
        if (penSettingView != null && !(penSettingView instanceof PenSettingViewPhone)) {
            if (penSettingViewSizeOption == 1 && penSettingView.penTypeButtons.getVisibility() != View.VISIBLE) {
                penSettingView.scrollHandleLayout.setVisibility(View.GONE);
                penSettingView.presetLayout.setVisibility(View.VISIBLE);
                penSettingView.scrollHandleLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        penSettingView.scrollHandleLayout.requestLayout();
                        penSettingView.scrollHandleLayout.invalidate();
                    }
                }, 100L);
                return;
            }

            penSettingView.colorPalette.setVisibility(View.VISIBLE);
            // Portrait hides the handle and shows presets; landscape forces the picker open and
            // makes presets INVISIBLE, keeping their space, with the picker button made
            // unclickable.
            if (portrait) {
                penSettingView.scrollHandleLayout.setVisibility(View.GONE);
                penSettingView.presetLayout.setVisibility(View.VISIBLE);
                penSettingView.pickerButton.setClickable(true);
            } else {
                penSettingView.setColorPickerVisible(true, penSettings.getCurrentType());
                int scrollRange = getScrollRange(this);
                // With invertHandle false the handle shows only when range > 0; with true it shows
                // only when range <= 0.
                penSettingView.scrollHandleLayout.setVisibility((scrollRange <= 0 ? invertHandle : !invertHandle) ? View.VISIBLE : View.GONE);
                penSettingView.presetLayout.setVisibility(View.INVISIBLE);
                penSettingView.pickerButton.setClickable(false);
            }
            //invalidate handle container area
            penSettingView.scrollHandleLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    penSettingView.scrollHandleLayout.requestLayout();
                    penSettingView.scrollHandleLayout.invalidate();
                }
            }, 100L);
            invalidate();
        }
    }

    public void setCustomClearAll(boolean isCustom) {
        customClearAll = isCustom;
    }

    /**
     * Maps visibility onto size options 0 and 1; it reads eraserSettingView without a null check,
     * so the eraser layout must already be built.
     */
    public void setEraserClearAllVisible(boolean isVisible) {
        if (isVisible) {
            eraserSettingViewSizeOption = 0;
            eraserSettingView.clearAllButton.setVisibility(View.VISIBLE);
        } else {
            eraserSettingViewSizeOption = 1;
            eraserSettingView.clearAllButton.setVisibility(View.GONE);
        }
    }

    public void setOnSettingChangeListener(SettingChangeListener listener) {
        settingChangeListener = listener;
    }

    /**
     * Before setCanvasView the callback is parked as pending; after it, installed directly. While
     * a callback is still parked, later calls are ignored.
     */
    public void setOnSettingChangedListener(ColorCallback listener) {
        if (pendingSettingChangedListener == null) {
            if (canvasView == null) {
                pendingSettingChangedListener = listener;
            } else {
                settingChangedListener = listener;
            }
        }
    }

    /**
     * Unlike setFillingSettings it requires an existing fillingSettings and does not touch the
     * parked callback; it re-registers listeners and notifies the active one.
     */
    final void setFillingColor(ColorState filling) {
        if (fillingSettings != null) {
            if (fillingSettings.getColor() != filling.getColor()) {
                fillingSettings.setColor(filling.getColor());
            }
            fillingSettings.setListener(fillingSettingsListener);
            if (fillingColorPalette != null) {
                fillingColorPalette.setListener(fillingPaletteListener, fillingSettings.getColor());
                fillingColorPalette.setColor(fillingSettings.getColor());
            }
            if (fillingColorPicker != null) {
                fillingColorPicker.setPalette(fillingColorPalette, fillingSettings.getColor());
            }
            if (settingChangedListener != null) {
                settingChangedListener.onFillingColorChanged(fillingSettings.getColor());
            }
        }
    }

    /**
     * Copies only the fields that differ; eraser width is copied only when the incoming current
     * type is 4. refreshViews then updates the widgets if a panel is visible.
     */
    final void updatePenSettings(PenSettings pen) {
        if (penSettings != null) {
            if (penSettings.getCurrentType() != pen.getCurrentType()) {
                penSettings.setCurrentType(pen.getCurrentType());
            }
            if (penSettings.getCurrentColor() != pen.getCurrentColor()) {
                penSettings.setCurrentColor(pen.getCurrentColor());
            }
            if (penSettings.getCurrentWidth() != pen.getCurrentWidth()) {
                penSettings.setCurrentWidth(pen.getCurrentWidth());
            }
            if (penSettings.getCurrentAlpha() != pen.getCurrentAlpha()) {
                penSettings.setCurrentAlpha(pen.getCurrentAlpha());
            }
            if (pen.getCurrentType() == 4 && penSettings.getEraserWidth() != pen.getEraserWidth()) {
                penSettings.setEraserWidth(pen.getEraserWidth());
            }
            refreshViews();
        }
    }

    final void updateTextSettings(TextSettings text) {
        if (textSettings != null) {
            // A null stored font name is replaced in every case; otherwise the name is copied only
            // when it differs.
            if (textSettings.getFontName() == null || !textSettings.getFontName().equals(text.getFontName())) {
                textSettings.setFontName(text.getFontName());
            }
            if (textSettings.getColor() != text.getColor()) {
                textSettings.setColor(text.getColor());
            }
            if (textSettings.getSize() != text.getSize()) {
                textSettings.setSize(text.getSize());
            }
            if (textSettings.getStyle() != text.getStyle()) {
                textSettings.setStyle(text.getStyle());
            }
            if (textSettings.getAlignment() != text.getAlignment()) {
                textSettings.setAlignment(text.getAlignment());
            }
            textSettings.setListener(textSettingsListener);
            // Rebuilds all text widgets from the merged values.
            initTextSettingsView();
        }
    }

    final void initLayout() {
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        settingStore = new SettingStore(getContext());
    }

    /**
     * Only loaded panels are checked, and each one hidden is reported to the visibility callback.
     */
    public void hideAllPanels() {
        if (penLoaded && getPenLayout().getVisibility() == View.VISIBLE) {
            getPenLayout().setVisibility(View.GONE);
            if (visibilityListener != null) {
                ((CanvasView.CanvasViewVisibilityCallback) visibilityListener).onPenVisibilityChanged(false);
            }
        }
        if (eraserLoaded && getEraserLayout().getVisibility() == View.VISIBLE) {
            getEraserLayout().setVisibility(View.GONE);
            if (visibilityListener != null) {
                ((CanvasView.CanvasViewVisibilityCallback) visibilityListener).onEraserVisibilityChanged(false);
            }
        }
        if (fillingLoaded && getFillingLayout().getVisibility() == View.VISIBLE) {
            getFillingLayout().setVisibility(View.GONE);
            if (visibilityListener != null) {
                ((CanvasView.CanvasViewVisibilityCallback) visibilityListener).onFillingVisibilityChanged(false);
            }
        }
        if (!textSettingHidden && textLoaded && getTextLayout().getVisibility() == View.VISIBLE) {
            getTextLayout().setVisibility(View.GONE);
            if (visibilityListener != null) {
                ((CanvasView.CanvasViewVisibilityCallback) visibilityListener).onTextVisibilityChanged(false);
            }
        }
    }

    /**
     * Callback for setting change event
     */
    public interface ColorCallback {
        /**
         * The pen color argument is the alpha byte shifted left 24 combined by OR with the current
         * color; a newly activated callback gets an immediate replay of the current values.
         */
        void onEraserSizeChanged(int eraserSize);

        void onPenTypeChanged(int penType);

        void onFontNameChanged(String textFont);

        void onPenSizeChanged(int penSize);

        void onPenAlphaChanged(int penAlpha);

        void onTextSizeChanged(int textSize);

        void onFillingColorChanged(int fillingColor);

        void onTextColorChanged(int textColor);

        void onClearAllStateChanged(boolean isClearAll);

        void onTextStyleChanged(int textStyle);

        void onPenColorChanged(int penColor);

        void onTextAlignmentChanged(Layout.Alignment textAlignment);
    }

    /**
     * Listener for pen and eraser setting changes
     */
    public interface SettingChangeListener {
        /**
         * Size, alpha and eraser values arrive only when a seek bar drag ends; onClearAll fires on
         * every clear-all click, custom mode or not.
         */
        void onEraserSizeChanged(int eraserSize);

        void onPenTypeChanged(int penType);

        void onClearAll();

        void onPenSizeChanged(int penSize);

        void onPenAlphaChanged(int penAlpha);

        void onPenColorChanged(int penColor);
    }

    /**
     * Has no methods; every call site casts the stored listener to
     * CanvasView.CanvasViewVisibilityCallback, which is also the only type setVisibilityListener
     * accepts.
     */
    interface VisibilityCallback {
    }
}
