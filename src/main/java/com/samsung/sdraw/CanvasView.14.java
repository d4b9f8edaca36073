/*
 * Hosts a drawing canvas view and connects its pen, text, fill and mode settings to a sketch
 * controller, a tool-state panel and caller-supplied listeners. setSettingView is the main entry
 * point. It attaches the panel and creates PenSettings and TextSettings when they are missing.
 * When loading is enabled, it also restores saved brush, fill and text values from a SettingStore,
 * registers system and bundled fonts in FontSpan's shared map and list, and pushes the pen values
 * to the panel's pending callback. setPenSettingInfo and setTextSettingInfo copy incoming values
 * onto the view's own settings objects, then fire every change notification so listeners redraw.
 * The text-box overlay views are built lazily once, guarded by textBoxInitialized, and showTextBox
 * keeps the editor's companion views in step with it.
 */
package com.samsung.sdraw;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.text.style.AlignmentSpan;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasHost {
    SettingStore settingsProvider;
    PenSettings penSettings;
    private TextSettings textSettings;
    private ColorState actionListener;
    private OnSettingChangeListener callback;
    private ModeChangeListener modeChangeListener;
    private boolean inTextEdit = false;
    private boolean creating = false;
    /**
     * Seven span slots for the text box; setTextAlignment writes slot 6 with an alignment span.
     */
    private Object[] textSpans = new Object[7];
    /**
     * Read live by the span stored in textSpans[6], so changing this field changes that span's
     * reported alignment without replacing it.
     */
    Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;
    String resourcePath = "";
    /**
     * Set through setScrollDrawing.
     */
    private boolean baseScaleNeeded = true;
    /**
     * Guards createOverlayViews so the editor and its buttons are built only once, on the first
     * call to setTextAlignment or setTextBoxDefaultSize that needs them.
     */
    private boolean textBoxInitialized = false;
    private boolean zoomEnabled = true;
    private boolean isDirty = false;
    private boolean isBackgroundHidden = false;
    private ToolState actionRecorder;
    private boolean dirtyFlag = false;
    private boolean isBackgroundSet = false;
    private boolean panningMode = false;
    private boolean enabled = true;
    private View.OnHoverListener hoverListener = null;
    private HoverListenerHolder hoverDelegate;
    private boolean touchEventDispatchMode = false;
    private View.OnTouchListener onTouchListener;
    private boolean buttonLayoutEnabled = true;
    private ImageButton secondaryButton;
    private ImageButton deleteButton;
    private ImageView pickerArrow;
    /**
     * Default text box width and height, applied to the editor's RelativeLayout params by
     * setTextBoxDefaultSize; both start at 200.
     */
    private int defaultTextBoxWidth = 200;
    private int defaultHeight = 200;
    /**
     * Stored by setRemoveLongPressStroke.
     */
    private boolean removeLongPressStroke = true;
    private OutOfMemoryListener memoryErrorListener;
    /**
     * When false, setSettingView skips restoring saved settings and only promotes the panel's
     * pending listener.
     */
    private boolean settingsLoadEnabled = true;
    private EditText textEditor;
    private ContextMenu contextMenu;
    /**
     * Holds whatever list reference setReObjectInfos receives; no copy is made here.
     */
    LinkedList<CanvasObject> objectInfos;
    private ArrayList<ArrayList<Integer>> groupedIndices;
    private int cachedOffset;
    SketchController controller;
    private ZoomPanController zoomController;
    private Rect boundsRect;

    /**
     * Holds a replaceable hover target behind one fixed listener object, so the target can be
     * swapped without re-registering defaultHoverListener.
     */
    static final class HoverListenerHolder {
        public View.OnHoverListener hoverListener;
        // Forwards hover events to whichever listener is currently set.
        public View.OnHoverListener defaultHoverListener = new View.OnHoverListener() {
            @Override
            public final boolean onHover(View v, MotionEvent event) {
                // With no target set, it returns false and the hover event counts as not consumed.
                if (HoverListenerHolder.this.hoverListener != null) {
                    return HoverListenerHolder.this.hoverListener.onHover(v, event);
                }
                return false;
            }
        };
    }

    public interface ModeChangeListener {
        void onModeChanged(int mode);
    }

    public interface OnSettingChangeListener {
        void onClearEnabled(boolean enabled);

        void onClipboardStateChanged(boolean enabled);

        void onRedoEnabled(boolean enabled);

        void onUndoEnabled(boolean enabled);
    }

    public interface OutOfMemoryListener {
        void onOutOfMemory();
    }

    /**
     * Routes the listener through a HoverListenerHolder when the platform release string begins
     * with "4". The holder is created on the first such call, and once it exists every later call
     * writes into it. On other releases the listener is kept in the hoverListener field instead.
     */
    public void setOnSelectedTextViewHoverListener(View.OnHoverListener listener) {
        String versionRelease = Build.VERSION.RELEASE;
        if (this.hoverDelegate == null && versionRelease.startsWith("4")) {
            this.hoverDelegate = new HoverListenerHolder();
        }
        if (this.hoverDelegate != null) {
            this.hoverDelegate.hoverListener = listener;
        } else {
            this.hoverListener = listener;
        }
    }

    public void setOnSelectedTextViewTouchListener(View.OnTouchListener listener) {
        this.onTouchListener = listener;
    }

    public void setOnSettingViewShowListener(OnSettingChangeListener listener) {
        this.callback = listener;
    }

    public void setOutOfMemoryListener(OutOfMemoryListener listener) {
        this.memoryErrorListener = listener;
    }

    public void setPanningMode(boolean isPanning) {
        this.panningMode = isPanning;
    }

    /**
     * Does nothing without a controller or controller settings. Otherwise it copies the current
     * pen type (mapped through indexToType) and the current width into the controller's settings.
     * It then passes the same value 1 both to setToolType and to the mode listener, so both see
     * the same mode.
     */
    public void setPenMode() {
        if (this.controller == null) {
            return;
        }
        ActionState actionState = this.controller.settings;
        if (actionState == null) {
            return;
        }
        if (this.penSettings != null) {
            actionState.penType = PenSettings.indexToType(this.penSettings.getCurrentType());
            this.controller.settings.penWidth = this.penSettings.getCurrentWidth();
        }
        this.controller.setToolType(1);
        if (this.modeChangeListener != null) {
            this.modeChangeListener.onModeChanged(1);
        }
    }

    /**
     * Copies type, color, width and alpha from the given settings onto this view's PenSettings.
     * Nothing happens if either object is null. When setSettingView passes this.penSettings
     * itself, the copy changes nothing and only the re-apply and notifications take effect.
     */
    public void setPenSettingInfo(PenSettings settings) {
        if (settings == null) {
            return;
        }
        if (this.penSettings != null) {
            this.penSettings.setCurrentType(settings.getCurrentType());
            this.penSettings.setCurrentColor(settings.getCurrentColor());
            this.penSettings.setCurrentWidth(settings.getCurrentWidth());
            this.penSettings.setCurrentAlpha(settings.getCurrentAlpha());
            // The eraser width is copied only when the incoming type is 4, the same index that
            // setSettingView reserves for the eraser's saved width.
            if (settings.getCurrentType() == 4) {
                this.penSettings.setEraserWidth(settings.getEraserWidth());
            }
            // The redraw target is registered again before applyPenType and the notifications, so
            // the callbacks below reach the current session listener.
            this.penSettings.setRedrawTarget(this.sessionListener);
            int currentType = this.penSettings.getCurrentType();
            applyPenType(this, currentType);
            if (this.controller != null) {
                this.controller.refresh();
            }
            // Fires eraser, alpha, color and width notifications in that order, each for the
            // current pen type, so the listener redraws all four after a bulk update.
            PenSettings.RedrawTarget penSettingsTarget2 = this.sessionListener;
            this.penSettings.getEraserWidth();
            penSettingsTarget2.onEraserChanged();
            PenSettings.RedrawTarget penSettingsTarget3 = this.sessionListener;
            this.penSettings.getAlpha(currentType);
            penSettingsTarget3.onAlphaChanged();
            PenSettings.RedrawTarget penSettingsTarget4 = this.sessionListener;
            this.penSettings.getColor(currentType);
            penSettingsTarget4.onColorChanged();
            PenSettings.RedrawTarget penSettingsTarget5 = this.sessionListener;
            this.penSettings.getWidth(currentType);
            penSettingsTarget5.onWidthChanged();
        }
    }

    public void setReObjectInfos(LinkedList<CanvasObject> objectInfos) {
        this.objectInfos = objectInfos;
    }

    protected void setRemoveLongPressStroke(boolean remove) {
        this.removeLongPressStroke = remove;
    }

    /**
     * Stores the flag in baseScaleNeeded.
     */
    public void setScrollDrawing(boolean scrolling) {
        this.baseScaleNeeded = scrolling;
    }

    /**
     * Attaches the tool-state panel, copies its resource path, and registers the visibility
     * callback. It creates PenSettings and TextSettings on first use and hooks them to this view's
     * listeners, then resets the background and dirty flags. A null panel is ignored and leaves
     * all state unchanged.
     */
    public void setSettingView(ToolState settingView) {
        if (settingView == null) {
            return;
        }
        this.actionRecorder = settingView;
        this.resourcePath = this.actionRecorder.sdkResourcePath;
        this.actionRecorder.setVisibilityListener(this.visibilityCallback);
        if (this.penSettings == null) {
            this.penSettings = new PenSettings(getContext());
        }
        this.penSettings.setRedrawTarget(this.sessionListener);
        if (this.textSettings == null) {
            this.textSettings = new TextSettings(getContext());
        }
        this.textSettings.setStyleListener(this.styleListener);
        this.actionRecorder.setCanvasView(this);
        this.isBackgroundHidden = false;
        this.dirtyFlag = false;
        this.isBackgroundSet = false;
        if (this.textEditor != null) {
            this.textEditor.setHint(this.actionRecorder.getTextboxHint());
        }
        // Restores the persisted state only when loading is enabled; the else branch below just
        // promotes the pending listener.
        if (this.settingsLoadEnabled) {
            if (this.settingsProvider == null) {
                this.settingsProvider = new SettingStore(getContext());
            }
            BrushSettings[] brushSettings = this.settingsProvider.getBrushSettings();
            if (this.penSettings == null && getContext() != null) {
                this.penSettings = new PenSettings(getContext());
            }
            // Walks six saved brush slots, where index 4 carries only the eraser width. For every
            // other slot, the current type is set first so that the color, alpha and width setters
            // apply to that slot's pen. Empty slots are skipped, and the array must hold at least
            // six entries.
            if (this.penSettings != null) {
                for (int i = 0; i < 6; i++) {
                    if (brushSettings[i] != null) {
                        if (i == 4) {
                            this.penSettings.setEraserWidth(brushSettings[i].getWidth());
                        } else {
                            this.penSettings.setCurrentType(i);
                            this.penSettings.setCurrentColor(brushSettings[i].getColor());
                            this.penSettings.setCurrentAlpha(brushSettings[i].getAlpha());
                            this.penSettings.setCurrentWidth(brushSettings[i].getWidth());
                        }
                    }
                }
                // After the loop has left the last non-empty slot current, the saved pen type is
                // restored, and setPenSettingInfo then applies and broadcasts it.
                int currentType = this.settingsProvider.getPenType();
                this.penSettings.setCurrentType(currentType);
                setPenSettingInfo(this.penSettings);
            }
            // A saved fill color is applied to a ColorState, which is created on demand and then
            // passed to restoreUndoState.
            FillingSettingsRecord filling = this.settingsProvider.getFillingSettings();
            if (filling != null) {
                if (this.actionListener == null && getContext() != null) {
                    this.actionListener = new ColorState(getContext());
                }
                if (this.actionListener != null) {
                    this.actionListener.setColor(filling.getColor());
                    restoreUndoState(this.actionListener);
                }
            }
            // Text and font setup is skipped entirely in read-only mode.
            if (!isReadOnly()) {
                TextSettingsRecord text = this.settingsProvider.getTextSettings();
                if (this.actionRecorder != null) {
                    ToolState fontRoot = this.actionRecorder;
                    // Scans the system fonts directory for three known file names and registers
                    // sans serif, serif and monospace entries. listFiles returns null when the
                    // directory cannot be listed, and then the scan is skipped. fontNames and
                    // fontPaths both receive the display name, while FontSpan.fontPathMap maps
                    // that name to the real file path. Each call appends again; nothing here
                    // removes earlier entries.
                    File fontDir = new File("/system/fonts/");
                    File[] files = fontDir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if (file.getName().endsWith("DroidSans.ttf")) {
                                FontSpan.fontPathMap.put("Sans serif", "/system/fonts/DroidSans.ttf");
                                fontRoot.fontNames.add("Sans serif");
                                fontRoot.fontPaths.add("Sans serif");
                            } else if (file.getName().endsWith("DroidSerif-Regular.ttf")) {
                                FontSpan.fontPathMap.put("Serif", "/system/fonts/DroidSerif-Regular.ttf");
                                fontRoot.fontNames.add("Serif");
                                fontRoot.fontPaths.add("Serif");
                            } else if (file.getName().endsWith("DroidSansMono.ttf")) {
                                FontSpan.fontPathMap.put("Monospace", "/system/fonts/DroidSansMono.ttf");
                                fontRoot.fontNames.add("Monospace");
                                fontRoot.fontPaths.add("Monospace");
                            }
                        }
                    }
                    // Checks ten resource keys, fontpath0 to fontpath9, and copies each bundled
                    // font asset into a fonts folder under the app's data directory. Missing keys
                    // are skipped, and the loop stops early only if that folder cannot be created.
                    Resources resources = fontRoot.getContext().getResources();
                    // Copy bundled font assets into the app's private fonts folder.
                    for (int i2 = 0; i2 < 10; i2++) {
                        String fontKey = "fontpath" + i2;
                        String nameKey = "fontname" + i2;
                        if (fontRoot.resourceStrings.containsKey(fontKey)) {
                            String fontAssetPath = fontRoot.resourceStrings.get(fontKey);
                            String fontDirPath = "/data/data/" + fontRoot.getContext().getPackageName() + "/fonts/";
                            String fontFileName = null;
                            // Takes the last path segment ending in .ttf or .otf as the file name.
                            // For example, "fonts/abc.ttf" gives "abc.ttf", and it stays null if
                            // no segment matches.
                            for (String part : fontAssetPath.split("/")) {
                                if (part.endsWith(".ttf") || part.endsWith(".otf")) {
                                    fontFileName = part;
                                }
                            }
                            File dir = new File(fontDirPath);
                            if (dir.exists() || dir.mkdirs()) {
                                File file2 = new File(fontDirPath + fontFileName);
                                // A font file not yet on disk is copied in 1024-byte chunks until
                                // read returns -1. An IOException is printed and both streams are
                                // closed, and any other Throwable closes both streams and is
                                // rethrown.
                                if (!file2.exists()) {
                                    FileOutputStream outStream = null;
                                    InputStream inStream = null;
                                    try {
                                        inStream = fontRoot.getContext().getAssets().open(fontAssetPath);
                                        byte[] buffer = new byte[1024];
                                        outStream = new FileOutputStream(file2);
                                        while (true) {
                                            int read = inStream.read(buffer);
                                            if (read == -1) {
                                                outStream.close();
                                                if (outStream != null) {
                                                    try {
                                                        outStream.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if (inStream != null) {
                                                    try {
                                                        inStream.close();
                                                    } catch (IOException e2) {
                                                        e2.printStackTrace();
                                                    }
                                                }
                                                break;
                                            } else {
                                                outStream.write(buffer, 0, read);
                                            }
                                        }
                                    } catch (IOException e3) {
                                        e3.printStackTrace();
                                        if (outStream != null) {
                                            try {
                                                outStream.close();
                                            } catch (IOException e4) {
                                                e4.printStackTrace();
                                            }
                                        }
                                        if (inStream != null) {
                                            try {
                                                inStream.close();
                                            } catch (IOException e5) {
                                                e5.printStackTrace();
                                            }
                                        }
                                    } catch (Throwable th) {
                                        if (outStream != null) {
                                            try {
                                                outStream.close();
                                            } catch (IOException e6) {
                                                e6.printStackTrace();
                                            }
                                        }
                                        if (inStream != null) {
                                            try {
                                                inStream.close();
                                            } catch (IOException e7) {
                                                e7.printStackTrace();
                                            }
                                        }
                                        throw th;
                                    }
                                } else {
                                    FileOutputStream outStream2 = null;
                                    InputStream inStream2 = null;
                                    try {
                                        inStream2 = fontRoot.getContext().getAssets().open(fontAssetPath);
                                        int available = inStream2.available();
                                        // Copy again only when the stored file's size differs from the asset's.
                                        if (file2.length() != available) {
                                            byte[] buffer2 = new byte[1024];
                                            outStream2 = new FileOutputStream(file2);
                                            while (true) {
                                                int read2 = inStream2.read(buffer2);
                                                if (read2 == -1) {
                                                    break;
                                                }
                                                outStream2.write(buffer2, 0, read2);
                                            }
                                        }
                                        if (outStream2 != null) {
                                            try {
                                                outStream2.close();
                                            } catch (IOException e8) {
                                                e8.printStackTrace();
                                            }
                                        }
                                        if (inStream2 != null) {
                                            try {
                                                inStream2.close();
                                            } catch (IOException e9) {
                                                e9.printStackTrace();
                                            }
                                        }
                                    } catch (IOException e10) {
                                        e10.printStackTrace();
                                        if (outStream2 != null) {
                                            try {
                                                outStream2.close();
                                            } catch (IOException e11) {
                                                e11.printStackTrace();
                                            }
                                        }
                                        if (inStream2 != null) {
                                            try {
                                                inStream2.close();
                                            } catch (IOException e12) {
                                                e12.printStackTrace();
                                            }
                                        }
                                    } catch (Throwable th2) {
                                        if (outStream2 != null) {
                                            try {
                                                outStream2.close();
                                            } catch (IOException e13) {
                                                e13.printStackTrace();
                                            }
                                        }
                                        if (inStream2 != null) {
                                            try {
                                                inStream2.close();
                                            } catch (IOException e14) {
                                                e14.printStackTrace();
                                            }
                                        }
                                        throw th2;
                                    }
                                }
                                // The display name comes from the matching fontname string
                                // resource when the panel has one. Otherwise the name is the file
                                // name with ".ttf" removed, so "abc.ttf" becomes "abc" but
                                // "abc.otf" keeps its extension. In both cases the map points the
                                // name at the copied file's full path.
                                if (fontRoot.resourceIds.containsKey(nameKey)) {
                                    fontRoot.fontNames.add(resources.getString(fontRoot.resourceIds.get(nameKey).intValue()));
                                    fontRoot.fontPaths.add(resources.getString(fontRoot.resourceIds.get(nameKey).intValue()));
                                    FontSpan.fontPathMap.put(resources.getString(fontRoot.resourceIds.get(nameKey).intValue()), fontDirPath + fontFileName);
                                } else if (fontFileName != null) {
                                    String cleanName = fontFileName.replace(".ttf", "");
                                    fontRoot.fontNames.add(cleanName);
                                    fontRoot.fontPaths.add(cleanName);
                                    FontSpan.fontPathMap.put(cleanName, fontDirPath + fontFileName);
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    // Publishes a fresh ArrayList copy of the collected names, so later appends to
                    // fontNames do not show in FontSpan.fontNameList.
                    FontSpan.fontNameList = new ArrayList<>(fontRoot.fontNames);
                }
                if (text != null) {
                    if (this.textSettings == null && getContext() != null) {
                        this.textSettings = new TextSettings(getContext());
                    }
                    if (this.textSettings != null) {
                        this.textSettings.setSize(text.getSize());
                        String align = text.getAlignment();
                        // The saved alignment string is matched against the enum names. CENTER and
                        // OPPOSITE are recognized, and any other string falls back to
                        // ALIGN_NORMAL.
                        if (align.equals(Layout.Alignment.ALIGN_CENTER.toString())) {
                            this.textSettings.setAlignment(Layout.Alignment.ALIGN_CENTER);
                        } else if (align.equals(Layout.Alignment.ALIGN_OPPOSITE.toString())) {
                            this.textSettings.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                        } else {
                            this.textSettings.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                        }
                        this.textSettings.setColor(text.getColor());
                        this.textSettings.setBold(text.isBold());
                        this.textSettings.setItalic(text.isItalic());
                        // Saved text values are applied through setTextSettingInfo so the style
                        // listener is notified of each one.
                        setTextSettingInfo(this.textSettings);
                    }
                }
            }
            // Seeds the panel's pending callback with the current pen type, color, width and alpha
            // so the panel shows the values just restored.
            SettingView.ColorCallback colorCallback = this.actionRecorder.pendingSettingChangedListener;
            if (colorCallback != null) {
                colorCallback.setType(this.penSettings.getCurrentType());
                colorCallback.setColor(this.penSettings.getCurrentColor());
                colorCallback.setWidth(this.penSettings.getCurrentWidth());
                colorCallback.setAlpha(this.penSettings.getCurrentAlpha());
            }
        } else {
            // With loading disabled, the pending listener becomes the active
            // settingChangedListener without touching any pen or text values.
            SettingView.ColorCallback colorCallback2 = this.actionRecorder.pendingSettingChangedListener;
            this.actionRecorder.settingChangedListener = colorCallback2;
        }
    }

    /**
     * Always records the alignment. The span and editor gravity are updated only while a text box
     * is being created or is shown, and otherwise the method returns early.
     */
    public void setTextAlignment(Layout.Alignment alignment) {
        this.textAlignment = alignment;
        if (!this.creating) {
            if (!isShowTextBox()) {
                return;
            }
        }
        // The anonymous span reads textAlignment each time it is asked, rather than capturing the
        // argument.
        this.textSpans[6] = new AlignmentSpan() {
            @Override
            public final Layout.Alignment getAlignment() {
                return CanvasView.this.textAlignment;
            }
        };
        if (!this.textBoxInitialized) {
            createOverlayViews();
            this.textBoxInitialized = true;
        }
        // The gravity values are Android Gravity flags: 51 is TOP|LEFT, 53 is TOP|RIGHT and 49 is
        // TOP|CENTER_HORIZONTAL, so the text stays top-anchored while its horizontal side changes.
        switch (alignment) {
            case ALIGN_NORMAL:
                this.textEditor.setGravity(51);
                break;
            case ALIGN_OPPOSITE:
                this.textEditor.setGravity(53);
                break;
            case ALIGN_CENTER:
                this.textEditor.setGravity(49);
                break;
        }
    }

    /**
     * Stores the new defaults. If the overlay is not built yet, building it applies them.
     * Otherwise the editor's existing RelativeLayout params are resized in place and set again so
     * the layout picks up the change.
     */
    protected void setTextBoxDefaultSize(int width, int height) {
        this.defaultTextBoxWidth = width;
        this.defaultHeight = height;
        if (!this.textBoxInitialized) {
            createOverlayViews();
            this.textBoxInitialized = true;
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.textEditor.getLayoutParams();
            params.width = this.defaultTextBoxWidth;
            params.height = this.defaultHeight;
            this.textEditor.setLayoutParams(params);
        }
    }

    protected void setTextLongClickSelectOption(boolean enable) {
        // The option is forwarded only when both the controller and its settings exist; otherwise
        // the call has no effect.
        if (this.controller != null && this.controller.settings != null) {
            this.controller.settings.setLongClickSelectEnabled(enable);
        }
    }

    /**
     * Copies bold, color, italic, size and alignment from the given settings onto this view's
     * TextSettings and registers the style listener again. It then notifies bold, color, italic,
     * size and alignment in that order. Nothing happens if either settings object is null.
     */
    public void setTextSettingInfo(TextSettings textSettings) {
        if (textSettings == null) {
            return;
        }
        if (this.textSettings != null) {
            this.textSettings.setBold(textSettings.getBold());
            this.textSettings.setColor(textSettings.getColor());
            this.textSettings.setItalic(textSettings.getItalic());
            this.textSettings.setSize(textSettings.getSize());
            this.textSettings.setAlignment(textSettings.getAlignment());
            this.textSettings.setStyleListener(this.styleListener);
            this.textSettings.getBold();
            this.styleListener.onBoldChanged();
            this.textSettings.getColor();
            this.styleListener.onColorChanged();
            this.textSettings.getItalic();
            this.styleListener.onItalicChanged();
            this.textSettings.getSize();
            this.styleListener.onSizeChanged();
            this.textSettings.getAlignment();
            this.styleListener.onAlignmentChanged();
        }
    }

    protected void setTouchEventDispatchMode(boolean enable) {
        this.touchEventDispatchMode = enable;
    }

    public void setUsingHistoricalEventForStroke(boolean enable) {
        // The flag is forwarded to the controller's settings only when a controller exists.
        if (this.controller != null) {
            this.controller.settings.setHistoricalEventEnabled(enable);
        }
    }

    public void setZoomEnable(boolean isZoomable) {
        // The flag is stored even with no zoom controller present, and it is pushed to the
        // controller immediately when one exists.
        this.zoomEnabled = isZoomable;
        if (this.zoomController != null) {
            this.zoomController.setZoomEnabled(isZoomable);
        }
    }

    /**
     * Shows or hides the text editor together with its delete button and picker arrow. Visibility
     * 0 is VISIBLE and 4 is INVISIBLE, so a hidden editor still keeps its layout space. The method
     * does nothing if the editor has not been created.
     */
    @Override
    public void showTextBox(boolean show) {
        if (this.textEditor == null) {
            return;
        }
        this.textEditor.setVisibility(show ? 0 : 4);
        // The secondary button follows the editor only when the button layout is disabled;
        // otherwise its visibility is left as it is.
        if (!this.buttonLayoutEnabled && this.secondaryButton != null) {
            this.secondaryButton.setVisibility(this.textEditor.getVisibility());
        }
        if (this.deleteButton != null) {
            this.deleteButton.setVisibility(this.textEditor.getVisibility());
        }
        if (this.pickerArrow != null) {
            this.pickerArrow.setVisibility(this.textEditor.getVisibility());
        }
        // Hiding also closes any open context menu and drops the reference, so the next showing
        // starts without one.
        if (!show && this.contextMenu != null) {
            this.contextMenu.close();
            this.contextMenu = null;
        }
    }
}
