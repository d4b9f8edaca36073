/*
 * Builds and drives the bottom popup of an e-book reader's display settings (brightness, font
 * size, line and paragraph spacing, margins, indent) and its font list, including font downloads
 * and a user-picked font file. A popup is opened through showPopupOfType or showSharePopup, which
 * build the view, sync its controls from BookHelper's static values and open a PopupWindow. The
 * step buttons push each change straight to ViewerEpubMainActivity.viewerContainer and store a
 * 1-based position in ViewerSettings. dismissAndSave later writes the held values back into
 * BookHelper and sets the static settingChanged flag. Font selection state (fontList,
 * selectedFont, userFontSelected, userFontChanged) is static, so every instance shares it.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norronex.epub.viewer.BookHelper;
import com.norronex.epub.viewer.ViewerContainer;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.ui.menu.explorer.ExplorerActivity;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.ImageShareActivity;
import com.fenvovik.ebook.common.b2c.viewer.epub.ViewerEpubMainActivity;
import com.fenvovik.ebook.common.b2c.widget.CircleProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;
import com.fenvovik.ebook.common.b2c.viewer.epub.model.FontInfo;
import logging.AppLog;
import app.prefs.AppPreferences;
import androidx.core.content.ContextCompat;
import viewer.BrightnessHelper;
import viewer.ViewerStyleSaver;

/**
 * Holds two kinds of state. The first is the edited values (fontSize, lineHeight, paragraphHeight,
 * padding, indentValue), where null means no explicit value is set. The second is the widget
 * references that inflateSetupView fills in. The step and sync methods read and write both, so
 * they may run only after the settings view has been inflated and the step tables built by
 * initResources.
 */
public class ViewerPopupManager {
    private static final String TAG = "ViewerPopupManager";
    /**
     * Distance between neighbouring lineHeights entries. It matches the 20-point gaps of the table
     * built in initResources, so one press moves exactly one entry, for example 180 to 200, and
     * the result can be found again in the table by applyLineSpacing.
     */
    private final Integer lineStep = 20;
    private final int paddingStep = 10;
    private final int defaultStep = AppConfig.isBiometricsAvailable() ? 20 : 8;
    /**
     * Distance between neighbouring paragraphHeights entries (0, 2, ... 14), so one press moves
     * one entry and applyParagraphSpacing can find the result in the table.
     */
    private final Integer paragraphStep = 2;
    //폰트 사이즈
    public static final Integer maxLineIndex    = 100;
    /**
     * Font sizes are percent values sent to the viewer as text such as "120%". The position shown
     * to the user is size / 10 - 8, so the minimum 90 shows 1, 120 shows 4 and the maximum 300
     * shows 22. Stepping by 10 keeps every size on that mapping.
     */
    public static final Integer maxFontSize     = 300;//300
    public static final Integer minFontSize     = 90;//90
    public static final Integer fontSizeStep    = 10;//10
    /**
     * Written by dismissAndSave in viewer mode, from its update results and the dirty and font
     * flags. Because it is static, it can be read without this instance and keeps its value until
     * the next viewer-mode save.
     */
    public static boolean settingChanged = false;
    /**
     * Holds only the result of BookHelper.updateFontSize from the last viewer-mode dismissAndSave,
     * kept apart from settingChanged.
     */
    public static boolean fontSizeSettingChanged = false;
    /**
     * Set when a usable font row or the user-font edit button is clicked. The constructor and
     * cancelUserFont clear it. dismissAndSave writes a font into BookHelper only while it is set,
     * and applySettingsDelayed re-sends the font only then.
     */
    private static boolean userFontChanged;
    /**
     * Built by loadFontList. In viewer mode it has one entry per font_name_array item. Otherwise
     * the "UserFont" entry is left out, so from that point on its positions no longer line up with
     * fontTitles and fontNames.
     */
    private static List<FontInfo> fontList;
    Context                     context                 = null;
    /**
     * Records which popup is showing. showPopup uses it to tell the settings view from the font
     * list.
     */
    private POPUP_TYPE          popupType               = POPUP_TYPE.VIEWER_SETTING_POPUP;
    private View                popupView               = null;
    private PopupWindow         popupWindow             = null;
    private ImageShareActivity.FontSelectListener shareCallback;
    /**
     * Null means no explicit size. The increase and decrease methods then seed it from the
     * position stored in ViewerSettings, converted back with (position + 8) * 10.
     */
    private Integer             fontSize                = null;
    private Integer             lineHeight;
    /**
     * Current margins. After a padding step it refers to an element of paddings rather than to a
     * separate Rect.
     */
    private Rect                padding                 = new Rect();
    private Integer             paragraphHeight;
    /**
     * 1 when indent is on, 0 when it is off, null when unset. dismissAndSave passes it to
     * BookHelper.updateIndent.
     */
    private Integer             indentValue             = null;
    /**
     * Step tables for line spacing, paragraph spacing and margins, indexed from 0. The positions
     * stored in ViewerSettings are these indexes plus 1.
     */
    private Integer[]           lineHeights;
    private Integer[]           paragraphHeights;
    private Rect[]              paddings;
    /**
     * The font the list last selected. It is read by addUserFont, dismissAndSave,
     * applySettingsDelayed and the global-style save, so those expect a selection to have been
     * made.
     */
    private static FontInfo selectedFont;
    /**
     * Set by applyFontIcon when the user-font row resolves to an existing user font. Clicks then
     * apply the saved user font path instead of opening the picker.
     */
    private static boolean userFontSelected = false;
    private boolean systemBrightness = true;
    private List<String> fontTitles                     = null;
    private List<String> fontNames                      = null;
    /**
     * Its sdCardPath flag, "Y" or "N", decides whether BookHelper's font choice is honoured when
     * the list is built. A font row click sets it to "N".
     */
    private final BookInfo2 viewerBookInfo;
    private TextView fontSizeValueText;
    private ImageButton fontSizeDownButton;
    private ImageButton fontSizeUpButton;
    private TextView lineValueText;
    private ImageButton lineDownButton;
    private ImageButton lineUpButton;
    private TextView paragraphValueText;
    private ImageButton paragraphDownButton;
    private ImageButton paragraphUpButton;
    private TextView paddingValueText;
    private ImageButton paddingDownButton;
    private ImageButton paddingUpButton;
    private TextView fontNameText;
    private Button resetButton;

    /**
     * True for the reader, where choices go to the viewer and are saved by dismissAndSave. False
     * for the share screen, where font choices go to shareCallback and nothing is saved.
     */
    public boolean viewerMode = false;
    private RelativeLayout seekbarLayout;
    private SeekBar lightSeekBar;
    private CheckBox systemBrightnessCheck;
    private Button fontSizeDefaultButton;
    private Button lineDefaultButton;
    private Button paragraphDefaultButton;
    private Button indentDefaultButton;
    private ToggleButton indentOnToggle;
    private ToggleButton indentOffToggle;

    /* popup for font type start */
    private ListView listView;
    private FontAdapter fontAdapter;
    private Button fontCloseButton;
    @SuppressLint("StaticFieldLeak")
    static FontDownloader fontDownloader;
    private ImageView lightUpIcon;
    private ImageView lightDownIcon;
    /**
     * Set by the reset confirmation. The next viewer-mode dismissAndSave then writes the fixed
     * defaults instead of the held values.
     */
    private boolean resetRequested = false;
    /**
     * Set when a default button clears a value. dismissAndSave then reports a change even though
     * clearing a value makes the matching BookHelper update report none.
     */
    private boolean settingsDirty = false;


    /**
     * Clears the two static change flags, so a new instance starts clean even though the flags are
     * shared. The step tables are built here only for the EPUB reader activity. For any other
     * context they stay null until showPopup calls initResources.
     */
    public ViewerPopupManager(Context ctx, BookInfo2 vo, boolean mode) {
        context = ctx;
        userFontChanged = false;
        fontSizeChanged = false;
        viewerBookInfo  = vo;
        viewerMode = mode;
        if (ctx instanceof ViewerEpubMainActivity)
            initResources();
    }

    /**
     * Inflation must come first, because syncAllSettings writes into the widgets that
     * inflateSetupView stores in fields. Syncing then sets every control from BookHelper and picks
     * the style type.
     */
    private View createThemeView() {
        View view = inflateSetupView();
        AppLog.debugTagged(TAG, "m_theme 사용자 설정");
        AppLog.debugTagged(TAG, "CONTEXT_STYLE_CUSTOM 사용자 설정");
        syncAllSettings();
        return view;
    }

    /**
     * Rebuilds the three step tables on every call, which also replaces anything syncLineSpacing
     * wrote into lineHeights. The margin steps depend on AppConfig.isBiometricsAvailable(): with
     * it, the left margin goes from 20 to 70 by 10; without it, from 10 to 50 by 8. Positions are
     * 1-based, so a stored "3" means paddings[2].
     */
    private void initResources() {
        AppLog.debugTagged(TAG, "# bFontSize " + BookHelper.fontSize);
        AppLog.debugTagged(TAG, "# bLineSpacing " + BookHelper.lineSpace);
        AppLog.debugTagged(TAG, "# bParaSpacing " + BookHelper.paraSpace);
        AppLog.debugTagged(TAG, "# margin left " + BookHelper.marginLeft);
        AppLog.debugTagged(TAG, "# margin top " + BookHelper.marginTop);
        AppLog.debugTagged(TAG, "# margin right " + BookHelper.marginRight);
        AppLog.debugTagged(TAG, "# margin bottom " + BookHelper.marginBottom);
        AppLog.debugTagged(TAG, "# indent " + BookHelper.indent);

        lineHeights = new Integer[]{120, 140, 160, 180, 200, 220, 240, 260};
        paragraphHeights = new Integer[]{0, 2, 4, 6, 8, 10, 12, 14};
        if (AppConfig.isBiometricsAvailable())
            paddings =  new Rect[]{new Rect(20, 10, 20, 10), new Rect(30, 20, 30, 20), new Rect(40, 30, 40, 30), new Rect(50, 40, 50, 40), new Rect(60, 50, 60, 50), new Rect(70, 60, 70, 60)};
	        else paddings =  new Rect[]{new Rect(10, 10, 10, 18), new Rect(18, 18, 18, 18), new Rect(26, 26, 26, 26), new Rect(34, 34, 34, 34), new Rect(42, 42, 42, 42), new Rect(50, 50, 50, 50) };
    }

    /****************************************************************************
     * 테마 보기
     ****************************************************************************/

    private View inflateSetupView() {
        // Looks up each control and wires every step and default button to a SettingClickListener,
        // which dispatches on view id. The layout section is hidden when the viewer is in fixed
        // layout mode. Nothing is filled in here; syncAllSettings does that afterwards.
        View view = View.inflate(context, R.layout.viewer_viewing_setup_popup, null);

        seekbarLayout = view.findViewById(R.id.seekbar_layout);
        // Giving the seek bar area a no-op listener makes it clickable, so taps on it are consumed
        // there and do not reach the views underneath.
        seekbarLayout.setOnClickListener(new EmptyClickListener());
        lightSeekBar = view.findViewById(R.id.viewer_viewing_light_seekbar);
        lightSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener());

        View layoutView = view.findViewById(R.id.viewer_viewing_layout);
        if (ViewerEpubMainActivity.viewerContainer.getViewerLayoutMode() == ViewerContainer.LayoutMode.FixedLayout)
            layoutView.setVisibility(View.GONE);
        else
            layoutView.setVisibility(View.VISIBLE);
        // fontList must exist before syncAllSettings calls updateSelectedFont, which iterates over
        // it.
        loadFontList();
        fontSizeValueText = view.findViewById(R.id.viewer_viewing_font_size_value); //글자크기
        fontSizeDownButton = view.findViewById(R.id.viewer_viewing_font_size_value_down);
        fontSizeUpButton = view.findViewById(R.id.viewer_viewing_font_size_value_up);
        fontSizeDownButton.setOnClickListener(new SettingClickListener());
        fontSizeUpButton.setOnClickListener(new SettingClickListener());


        lineValueText =  view.findViewById(R.id.viewer_viewing_line_value); //줄간격
        lineDownButton =  view.findViewById(R.id.viewer_viewing_line_value_down);
        lineUpButton = view.findViewById(R.id.viewer_viewing_line_value_up);
        lineDownButton.setOnClickListener(new SettingClickListener());
        lineUpButton.setOnClickListener(new SettingClickListener());

        paragraphValueText =  view.findViewById(R.id.viewer_viewing_paragraph_value); //문단간격
        paragraphDownButton = view.findViewById(R.id.viewer_viewing_paragraph_value_down);
        paragraphUpButton =  view.findViewById(R.id.viewer_viewing_paragraph_value_up);
        paragraphDownButton.setOnClickListener(new SettingClickListener());
        paragraphUpButton.setOnClickListener(new SettingClickListener());

        paddingValueText =  view.findViewById(R.id.viewer_viewing_padding_value); //여백
        paddingDownButton =  view.findViewById(R.id.viewer_viewing_padding_value_down);
        paddingUpButton =  view.findViewById(R.id.viewer_viewing_padding_value_up);
        paddingDownButton.setOnClickListener(new SettingClickListener());
        paddingUpButton.setOnClickListener(new SettingClickListener());

        indentOnToggle =  view.findViewById(R.id.viewer_viewing_indent_check_on); //들여쓰기 설정
        indentOffToggle =  view.findViewById(R.id.viewer_viewing_indent_check_off); //들여쓰기 설정
        indentOnToggle.setOnClickListener(new IndentToggleListener());
        indentOffToggle.setOnClickListener(new IndentToggleListener());
        fontNameText =  view.findViewById(R.id.viewer_viewing_font_value); //폰트설정
        // Starts with the default title. In viewer mode updateSelectedFont later replaces it with
        // the selected font's title.
        fontNameText.setText(R.string.viewer_setting_fontype_default);
        fontNameText.setOnClickListener(new SettingClickListener());
        StoreLauncher.applyHandPointer(context, fontNameText);
        resetButton =  view.findViewById(R.id.viewer_viewing_setting_reset_btn);
        resetButton.setOnClickListener(new SettingClickListener());
        lightUpIcon = view.findViewById(R.id.viewer_viewing_light_up);
        lightDownIcon = view.findViewById(R.id.viewer_viewing_light_down);
        fontSizeDefaultButton = view.findViewById(R.id.viewer_viewing_font_size_default_btn);
        indentDefaultButton = view.findViewById(R.id.viewer_viewing_indent_default_btn);
        lineDefaultButton = view.findViewById(R.id.viewer_viewing_line_default_btn);
        paragraphDefaultButton = view.findViewById(R.id.viewer_viewing_paragraph_default_btn);

        fontSizeDefaultButton.setOnClickListener(new SettingClickListener());
        indentDefaultButton.setOnClickListener(new SettingClickListener());
        lineDefaultButton.setOnClickListener(new SettingClickListener());
        paragraphDefaultButton.setOnClickListener(new SettingClickListener());

        systemBrightnessCheck = view.findViewById(R.id.check_brightness_system);
        systemBrightnessCheck.setOnCheckedChangeListener(new BrightnessCheckListener());

        // 0.4 dims the brightness controls while the system-brightness box is checked. This
        // reflects the layout's initial check state only; BrightnessCheckListener redoes it when
        // syncBrightness sets the saved state.
        float alpha;
        if (systemBrightnessCheck.isChecked()) alpha = 0.4f;
        else alpha = 1.0f;
        lightSeekBar.setAlpha(alpha);
        lightUpIcon.setAlpha(alpha);
        lightDownIcon.setAlpha(alpha);

        Button globalSettingButton = view.findViewById(R.id.viewer_viewing_global_setting_btn);

        globalSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGlobalSettingConfirm();
            }
        });

        return view;
    }

    private void onResetResult(boolean check) {
    }

    /**
     * Wired to the font popup's close button when the list was opened from settings. In viewer
     * mode it saves, which also dismisses the font window, and then reopens the settings popup, so
     * closing the font list returns to settings. Otherwise it only dismisses, ignoring any
     * exception.
     */
    private void onSettingPopupClose(View view) {
        if (viewerMode) {
            dismissAndSave();
            showPopupOfType(POPUP_TYPE.VIEWER_SETTING_POPUP);
        } else if (popupView != null) {
            try {
                popupWindow.dismiss();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Share-screen close: it only dismisses and saves nothing. Exceptions from dismiss, including
     * one from a window that was never created, are ignored.
     */
    private void onSharePopupClose(View view) {
        if (popupView != null) {
            try {
                popupWindow.dismiss();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Clears the explicit line spacing: the held value and BookHelper.lineSpace both become null,
     * the text is blanked and both step buttons are re-enabled, since the next press starts again
     * from the position stored in ViewerSettings. Setting settingsDirty matters because
     * dismissAndSave treats two nulls as "no change".
     */
    private void resetLineHeight() {
        lineDefaultButton.setEnabled(false);
        lineValueText.setText("");
        lineDownButton.setEnabled(true);
        lineUpButton.setEnabled(true);
        lineHeight = null;
        BookHelper.lineSpace = null;
        settingsDirty = true;
    }

    /**
     * Same clearing as resetLineHeight, for paragraph spacing: held value and BookHelper.paraSpace
     * become null, the text is blanked, both buttons are enabled and settingsDirty is set.
     */
    private void resetParagraphSpacing() {
        paragraphDefaultButton.setEnabled(false);
        paragraphValueText.setText("");
        paragraphDownButton.setEnabled(true);
        paragraphUpButton.setEnabled(true);
        paragraphHeight = null;
        BookHelper.paraSpace = null;
        settingsDirty = true;
    }

    /**
     * Shared by the reset, global-style and download confirmations. Each listener dismisses
     * through this field, so it always refers to the most recently shown dialog.
     */
    Dialog dialog;

    /**
     * Only the second listener does work. It marks the style type 100, sets resetRequested, closes
     * the settings popup and posts message 108 to the reader's handler. The default values
     * themselves are written later, when dismissAndSave sees resetRequested.
     */
    private void showResetConfirm() {
        dialog = CommonDialogs.showConfirmCancelPopup(context, false, true, "", context.getString(R.string.viewer_setting_style_reset_alert), context.getString(R.string.viewer_alert_txt_cancel), context.getString(R.string.viewer_alert_txt_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        EBookCaseApplication.getInstance().logFirebaseEvent("ViewSettingInitializationCount");
                        BookHelper.setViewStyleType(100);
                        onResetResult(false);
                        resetRequested = true;
                        if (popupWindow != null)
                            try {
                                popupWindow.dismiss();
                            } catch (Exception ex) {
                            }
                        ViewerEpubMainActivity.mainHandler.sendEmptyMessage(108);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Reloads fontList and attaches a new adapter. It needs listView, so it is only valid after
     * createFontPopupView has inflated the font popup.
     */
    private void refreshFontList() {
        loadFontList();
        fontAdapter = new FontAdapter(fontList);
        listView.setAdapter(fontAdapter);
    }

    /**
     * Starts from the held size or, when none is held, from the stored position converted back
     * with (position + 8) * 10, then steps down by 10. Example: stored "4" gives 120, the press
     * gives 110, shown as 3. If there is no size and no stored position, or the result reaches 90
     * or below, the size is clamped to 90, also written to BookHelper.fontSize, and the down
     * button is disabled.
     */
    private void decreaseFontSize() {
        fontSizeDefaultButton.setEnabled(true);
        BookHelper.setViewStyleType(100);
        String fontSizeText = ViewerSettings.getInstance().getFontValue();
        if (fontSize == null) {
            if (!fontSizeText.equals("")) {
                fontSize = (Integer.parseInt(fontSizeText) + 8) * 10;
            }
        }
        if (fontSize != null) {
            fontSize -= fontSizeStep;
        }
        if (fontSize == null || fontSize <= minFontSize) {
            fontSizeDownButton.setEnabled(false);
            BookHelper.fontSize = fontSize = minFontSize;
        }
        fontSizeUpButton.setEnabled(true);
        // Evaluated after the clamp, so a size that lands exactly on 90 also disables the button.
        fontSizeDownButton.setEnabled(!fontSize.equals(minFontSize));
        AppLog.debugTagged(TAG, "setFontSizeDown " + fontSize);
        applyFontSize(fontSize);
    }

    /**
     * Seeds the size the same way as decreaseFontSize. With nothing held or stored, the first
     * press sets 90 without stepping. Below 300 it adds 10 and disables the up button on reaching
     * 300, for example 290 becomes 300. At 300 or above it clamps to 300.
     */
    private void increaseFontSize() {
        fontSizeDefaultButton.setEnabled(true);
        BookHelper.setViewStyleType(100);
        String fontSizeText = ViewerSettings.getInstance().getFontValue();
        if (fontSize == null) {
            if (!fontSizeText.equals("")) {
                fontSize = (Integer.parseInt(fontSizeText) + 8) * 10;
            }
        }
        if (fontSize == null) {
            fontSize = minFontSize;
            fontSizeDownButton.setEnabled(false);
        } else if (fontSize < maxFontSize) {
            fontSize += fontSizeStep;
            fontSizeUpButton.setEnabled(!fontSize.equals(maxFontSize));
            fontSizeDownButton.setEnabled(true);
        } else {
            fontSize = maxFontSize;
            fontSizeUpButton.setEnabled(false);
        }
        AppLog.debugTagged(TAG, "setFontSizeUp" + fontSize);
        applyFontSize(fontSize);
    }

    /**
     * Sends the size as a percent string, for example "110%", to the viewer, then stores and shows
     * the position size / 10 - 8, so 110 gives "3". It also sets the static fontSizeChanged flag
     * read by dismissAndSave and records analytics events.
     */
    private void applyFontSize(Integer fontSize) {
        ViewerEpubMainActivity.viewerContainer.changeFontSize(fontSize + "%");
        String sizeText = String.valueOf(fontSize / 10 -8);
        ViewerSettings.getInstance().setFontValue(sizeText);
        this.fontSizeValueText.setText(sizeText);
        fontSizeChanged = true;
        EBookCaseApplication.getInstance().logFirebaseEvent("FontSizeUseCount");
        EBookCaseApplication.getInstance().setFirebaseUserProperty("ViewerFontSize", sizeText);
    }

    /**
     * Static. The constructor clears it and applyFontSize sets it, so it records whether any size
     * was applied since this instance was made.
     */
    private static boolean fontSizeChanged;

    /**
     * Seeds lineHeight from the stored 1-based position when none is held, for example "5" gives
     * lineHeights[4] = 200, then subtracts 20 to 180. With nothing to seed from, or a value at or
     * below the first entry, it clamps to the first entry, writes BookHelper.lineSpace too, and
     * disables the down button.
     */
    private void decreaseLineSpacing() {
        lineDefaultButton.setEnabled(true);
        BookHelper.setViewStyleType(100);
        String lineHeightText = ViewerSettings.getInstance().getLineValue();
        if (lineHeight == null) {
            if (!lineHeightText.equals("")) {
                lineHeight = lineHeights[Integer.parseInt(lineHeightText) - 1];
            }
        }
        if (lineHeight != null && lineHeight > lineHeights[0]) {
            lineHeight -= lineStep;
            lineUpButton.setEnabled(true);
            lineDownButton.setEnabled(!lineHeight.equals(lineHeights[0]));
        } else {
            lineDownButton.setEnabled(false);
            BookHelper.lineSpace = lineHeight = lineHeights[0];
        }
        applyLineSpacing(lineHeight);
        AppLog.debugTagged(TAG, "setLineDown " + lineHeight);
    }

    /**
     * Mirror of decreaseLineSpacing against the last entry. A first press with no value gives the
     * first entry, 120, without stepping. A value at or above the top clamps to the last entry,
     * 260, and disables the up button.
     */
    private void increaseLineSpacing() {
        lineDefaultButton.setEnabled(true);
        BookHelper.setViewStyleType(100);
        int linesLength = lineHeights.length;
        int maxHeightIndex = linesLength - 1;
        String lineHeightText = ViewerSettings.getInstance().getLineValue();
        if (lineHeight == null) {
            if (!lineHeightText.equals("")) {
                lineHeight = lineHeights[Integer.parseInt(lineHeightText) - 1];
            }
        }

        if (lineHeight == null) {
            lineHeight = lineHeights[0];
            lineDownButton.setEnabled(false);
        } else if (lineHeight < lineHeights[maxHeightIndex]) {
            lineHeight += lineStep;
            lineDownButton.setEnabled(true);
            lineUpButton.setEnabled(!lineHeight.equals(lineHeights[maxHeightIndex]));
        } else {
            lineHeight = lineHeights[maxHeightIndex];
            lineUpButton.setEnabled(false);
        }
        applyLineSpacing(lineHeight);
        AppLog.debugTagged(TAG, "setLineUp " + lineHeight);
    }

    /**
     * Sends the value as a percent, then looks it up in lineHeights to store and show its 1-based
     * position, so 180 is index 3, shown as "4". A value that is not an entry still reaches the
     * viewer, but leaves the stored position and text as they were and sends no analytics.
     */
    private void applyLineSpacing(Integer lineheight) {
        ViewerEpubMainActivity.viewerContainer.changeLineSpace(lineheight + "%");
        for (int i = 0; i < lineHeights.length; i++) {
            if (lineheight.equals(lineHeights[i])) {
                String position = String.valueOf(i + 1);
                ViewerSettings.getInstance().setLineValue(position);
                lineValueText.setText(position);
                EBookCaseApplication.getInstance().logFirebaseEvent("LineHeightUseCount");
                EBookCaseApplication.getInstance().setFirebaseUserProperty("ViewerLineHeight", position);
                return;
            }
        }
    }

    /**
     * Re-reads padding from the stored position whenever one exists, replacing the held Rect with
     * the table entry. If the left margin is above the first step, it finds the current entry by
     * left margin and moves one back, storing String.valueOf(i), which is the new entry's 1-based
     * position: from "3" (i = 2) it moves to paddings[1] and stores "2". At the first step it only
     * pins position "1" and disables the down button, without calling the viewer.
     */
    private void decreasePadding() {
        BookHelper.setViewStyleType(100);
        String pos = "";
        int paddingsLen = paddings.length;
        String paddingText = ViewerSettings.getInstance().getPaddingValue();
        if (!paddingText.equals("")) {
            padding = paddings[Integer.parseInt(paddingText) - 1];
        }

        if (padding.left > paddings[0].left) {
            for (int i = 0; i < paddingsLen; i++) {
                if (padding.left == paddings[i].left) {
                    padding = paddings[i - 1];
                    pos = String.valueOf(i);
                    ViewerSettings.getInstance().setPaddingValue(pos);
                    paddingValueText.setText(pos);
                    break;
                }
            }
            ViewerEpubMainActivity.viewerContainer.changeMargin(padding.left, padding.top, padding.right, padding.bottom);
            paddingUpButton.setEnabled(true);
            // Comparing the whole Rect rather than only the left margin decides whether the first
            // step has been reached.
            paddingDownButton.setEnabled(!padding.equals(paddings[0]));
        } else {
            pos = "1";
            padding = paddings[0];
            ViewerSettings.getInstance().setPaddingValue(pos);
            paddingValueText.setText(pos);
            paddingDownButton.setEnabled(false);
        }
        AppLog.debugTagged(TAG, "setPaddingDown "
                + "left [" + padding.left + "] right [" + padding.right + "] top [" + padding.top + "] bottom [" + padding.bottom);
        EBookCaseApplication.getInstance().logFirebaseEvent("MarginUseCount");
        EBookCaseApplication.getInstance().setFirebaseUserProperty("ViewerMargin", pos);
    }

    /**
     * Mirror of decreasePadding. From index i it moves to i + 1 and stores i + 2, so position "3"
     * becomes paddings[3], stored as "4". At the last step it pins position 6, disables the up
     * button and does not call the viewer.
     */
    private void increasePadding() {
        BookHelper.setViewStyleType(100);
        String pos = "";
        int len = paddings.length;
        int maxPosition = len - 1;
        String paddingText = ViewerSettings.getInstance().getPaddingValue();
        if (!paddingText.equals("")) {
            padding = paddings[Integer.parseInt(paddingText) - 1];
        }
        if (padding.left < paddings[maxPosition].left) {
            for (int i = 0; i < len; i++) {
                if (padding.left == paddings[i].left) {
                    padding = paddings[i + 1];
                    pos = String.valueOf(i + 2);
                    ViewerSettings.getInstance().setPaddingValue(pos);
                    paddingValueText.setText(pos);
                    break;
                }
            }
            ViewerEpubMainActivity.viewerContainer.changeMargin(padding.left, padding.top, padding.right, padding.bottom);
            paddingDownButton.setEnabled(true);
            paddingUpButton.setEnabled(!padding.equals(paddings[maxPosition]));
        } else {
            padding = paddings[maxPosition];
            pos = String.valueOf(maxPosition + 1);
            ViewerSettings.getInstance().setPaddingValue(pos);
            paddingValueText.setText(pos);
            paddingUpButton.setEnabled(false);
        }
        AppLog.debugTagged(TAG, "setPaddingUp " + "left [" + padding.left + "] right [" + padding.right + "] top [" + padding.top + "] bottom [" + padding.bottom + "]");
        EBookCaseApplication.getInstance().logFirebaseEvent("MarginUseCount");
        EBookCaseApplication.getInstance().setFirebaseUserProperty("ViewerMargin", pos);
    }

    /**
     * Same pattern as the line methods, over paragraphHeights: a stored "3" seeds 4, and a press
     * gives 2, shown as "2". At 0, or with nothing to seed from, it clamps to 0, writes
     * BookHelper.paraSpace and disables the down button.
     */
    private void decreaseParagraphSpacing() {
        paragraphDefaultButton.setEnabled(true);
        BookHelper.setViewStyleType(100);
        //{0,2,4,6,8,10,12,14}
        String paraHeightText = ViewerSettings.getInstance().getParagraphValue();
        if (paragraphHeight == null) {
            if (!paraHeightText.equals("")) {
                paragraphHeight = paragraphHeights[Integer.parseInt(paraHeightText) - 1];
            }
        }
        if (paragraphHeight != null && paragraphHeight > paragraphHeights[0]) {
            paragraphHeight -= paragraphStep;
            paragraphUpButton.setEnabled(true);
            paragraphDownButton.setEnabled(!paragraphHeight.equals(paragraphHeights[0]));
            BookHelper.setViewStyleType(100);
        } else {
            paragraphDownButton.setEnabled(false);
            BookHelper.paraSpace = paragraphHeight = paragraphHeights[0];
        }

        applyParagraphSpacing(paragraphHeight);
        AppLog.debugTagged(TAG, "setParagraphDown " + paragraphHeight);
    }

    /**
     * A first press with no value gives 0 without stepping. Otherwise it adds 2 up to the last
     * entry, for example 12 becomes 14 and disables the up button. A value at or above 14 clamps
     * there.
     */
    private void increaseParagraphSpacing() {
        paragraphDefaultButton.setEnabled(true);
        BookHelper.setViewStyleType(100);
        int paraLength = paragraphHeights.length;
        int maxPosition = paraLength - 1;
        String paraHeightText = ViewerSettings.getInstance().getParagraphValue();
        if (paragraphHeight == null) {
            if (!paraHeightText.equals("")) {
                paragraphHeight = paragraphHeights[Integer.parseInt(paraHeightText) - 1];
            }
        }

        if (paragraphHeight == null) {
            paragraphHeight = paragraphHeights[0];
            paragraphDownButton.setEnabled(false);
        } else if (paragraphHeight < paragraphHeights[maxPosition]) {
            paragraphHeight += paragraphStep;
            paragraphDownButton.setEnabled(true);
            paragraphUpButton.setEnabled(!paragraphHeights[maxPosition].equals(paragraphHeight));
        } else {
            paragraphHeight = paragraphHeights[maxPosition];
            paragraphUpButton.setEnabled(false);
        }
        applyParagraphSpacing(paragraphHeight);
        AppLog.debugTagged(TAG, "setParagraphUp " + paragraphHeight);
    }

    /**
     * The viewer receives the paragraphHeight field, while the position lookup uses the argument;
     * both callers pass that field, so the two agree. Storage and display work like
     * applyLineSpacing, so 6 is index 3, shown as "4".
     */
    private void applyParagraphSpacing(Integer height) {
        ViewerEpubMainActivity.viewerContainer.changeParaSpace(paragraphHeight + "%");
        for (int i = 0; i < paragraphHeights.length; i++) {
            if (height.equals(paragraphHeights[i])) {
                String position = String.valueOf(i + 1);
                ViewerSettings.getInstance().setParagraphValue(position);
                paragraphValueText.setText(position);
                EBookCaseApplication.getInstance().logFirebaseEvent("ParagraphHeightUseCount");
                EBookCaseApplication.getInstance().setFirebaseUserProperty("ViewerParagraphHeight", position);
                return;
            }
        }
    }

    /****************************************************************************
     * 팝업
     ****************************************************************************/

    private View createPopupView(POPUP_TYPE type) {
        // Both font popup types share one list view, and the settings type gets the theme view.
        // The show methods return early if this yields null.
        if (type.equals(POPUP_TYPE.FONT_POPUP) || type.equals(POPUP_TYPE.FONT_POPUP_SHARE))
            return createFontPopupView();
        else if (type.equals(POPUP_TYPE.VIEWER_SETTING_POPUP))
            return createThemeView();
        return null;
    }

    /**
     * For the settings popup, a newly created full-size View is passed as the parent argument of
     * showAtLocation instead of the inflated content; the content is already held by popupWindow.
     * Both kinds are placed at the bottom with zero offsets.
     */
    private void showPopupWindow(View view, boolean isThemePopup) {
        if (isThemePopup) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            View transparentView = new View(context);
            transparentView.setLayoutParams(params);
            view = transparentView;
        }
        popupWindow.setAnimationStyle(R.anim.viewer_viewing_fonttype_left_right);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Calls initResources again, so the step tables are rebuilt from their fixed values after the
     * view has been synced. The height is 373 dp in portrait, 213 dp in landscape, or 48 dp in the
     * EPUB reader's fixed layout; the width is the current activity's display width. The window is
     * created non-focusable, and its touch interceptor receives touches before the window's own
     * handling.
     */
    private void showPopup(View view) {
        initResources();
        Configuration configuration = context.getResources().getConfiguration();
        boolean isThemePopup = popupType.equals(POPUP_TYPE.VIEWER_SETTING_POPUP);
        int heightDp;
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            heightDp = 373;
        else
            heightDp = 213;

        if (context instanceof ViewerEpubMainActivity && ViewerEpubMainActivity.viewerContainer.getViewerLayoutMode() == ViewerContainer.LayoutMode.FixedLayout)
            heightDp = 48;

        popupWindow = new PopupWindow(view, EBookCaseApplication.getInstance().getCurrentActivity().getWindowManager().getDefaultDisplay().getWidth(), WindowUtil.dpToPx(context, heightDp), false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchInterceptor(new OutsideTouchListener());
        showPopupWindow(view, isThemePopup);
    }

    /**
     * On confirm, style type 200 deletes the saved global style and type 100 saves the held size,
     * spacing, indent, margins and selected font through ViewerStyleSaver; any other type does
     * nothing. The dialog is dismissed before saving, and an exception while saving is only
     * logged.
     */
    private void showGlobalSettingConfirm() {
        dialog = CommonDialogs.showConfirmPopupWithTitle(context, false, "", context.getString(R.string.viewer_setting_style_limit_alert), context.getString(R.string.confirm_str),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        try {
                            if (BookHelper.getViewStyleType() == 200) {
                                ViewerStyleSaver.deleteGlobalStyle();
                            } else if (BookHelper.getViewStyleType() == 100) {
                                ViewerStyleSaver.saveStyle(fontSize,
                                        selectedFont.getFontTitleName(),
                                        selectedFont.getFaceName(),
                                        selectedFont.getFontLocalPath(),
                                        lineHeight,
                                        paragraphHeight,
                                        indentValue,
                                        padding.left,
                                        padding.top,
                                        padding.right,
                                        padding.bottom);
                            }
                        } catch (Exception e) {
                            AppLog.errorTaggedWithTrace(TAG, "Viewer", e);
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * FONT_POPUP is opened from the settings popup and closes back to it. FONT_POPUP_SHARE is
     * opened by showSharePopup and reports choices to its callback. VIEWER_SETTING_POPUP is the
     * settings view itself.
     */
    public enum POPUP_TYPE {
        FONT_POPUP    //설정 팝업에서 폰트 팝업 view
        , VIEWER_SETTING_POPUP// default view
        , FONT_POPUP_SHARE;
    }

    /**
     * Returns true only for ACTION_OUTSIDE, so touches outside the window are consumed by the
     * interceptor, while every other event goes on to normal handling.
     */
    private class OutsideTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            AppLog.debugTagged(TAG, "outside outch : " + e.getAction());
            if (e.getAction() == MotionEvent.ACTION_OUTSIDE) {
                AppLog.debugTagged(TAG, "popup outside touch " + e.getAction());
                return true;
            }
            return false;
        }
    }

    /**
     * Linear scan for the entry nearest x; the strict comparison keeps the earlier index on ties.
     * Example with {120, ..., 260} and x = 195: 200 at index 4 (distance 5) beats 180 at index 3
     * (distance 15), so 4 is returned. An empty array returns 0.
     */
    private int findClosestIndex(Integer[] a, Integer x) {

        int closest = Integer.MAX_VALUE;
        int index = 0;

        for (int i = 0; i < a.length; i++) {
            int distance = Math.abs(a[i] - x);
            if (distance < closest) {
                closest = distance;
                index = i;
            }
        }
        return index;
    }

    /**
     * Produces one Boolean per name, in the same order, for loadFontList to index alongside the
     * names. The first three entries count as available with no file. Each later name counts as
     * available when some file in FontDownloader.fontDirectory starts with it, and as missing when
     * the directory is empty. The inner loop adds false only after the last file fails to match,
     * so each name adds exactly one value.
     */
    private List<Boolean> checkFontFilesExist(List<String> list) { //list 폰트명 리스트
        List<Boolean> result = new ArrayList<Boolean>();
        File dir = new File(FontDownloader.fontDirectory);
        try {
            // Creates the font directory first, so the listing below reads an existing directory;
            // a failure here is only logged.
            if (!dir.exists()) dir.mkdirs();
        } catch (Exception ex) {
            AppLog.errorTaggedWithTrace(TAG, "Viewer", ex);
        }

        String[] files = dir.list();
        int fileSize = files.length;
        for (int i = 0; i < list.size(); i++) {
            if (i == 0 || i == 1 || i == 2) { // i == 0,1,2 가 다운받지 않고 사용하는 폰트
                result.add(true);
                continue;
            } else if (fileSize < 1)
                result.add(false);
            else {
                for (int j = 0; j < fileSize; j++) {
                    if (files[j].startsWith(list.get(i))) {
                        result.add(true);
                        break;
                    } else if (j < fileSize - 1) continue;
                    result.add(false);
                }
            }
        }

        return result;
    }

    /**
     * Clears both the held size and BookHelper.fontSize. The next step press starts again from the
     * position stored in ViewerSettings, and settingsDirty makes dismissAndSave report the change.
     */
    private void resetFontSize() {
        fontSizeDefaultButton.setEnabled(false);
        fontSizeValueText.setText("");
        fontSizeDownButton.setEnabled(true);
        fontSizeUpButton.setEnabled(true);
        BookHelper.fontSize = fontSize = null;
        settingsDirty = true;
    }

    private List<Boolean> getFontAvailability(List<String> fontNames) {

        return checkFontFilesExist(fontNames);
    }

    /**
     * Builds one FontInfo per name from two parallel resource arrays and the availability flags,
     * marking the chosen font with "Y". In viewer mode the choice follows BookHelper. The UserFont
     * row wins when a user font path is saved and BookHelper.fontName matches no listed name;
     * otherwise the row whose name equals BookHelper.fontName wins. When no font name is set, or
     * the book is flagged "Y" while the style type is not 100, the first row is chosen.
     */
    private void loadFontList() {
        List<String> fontTitles = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.font_title_array)));
        this.fontTitles = fontTitles;
        List<String> fontNames = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.font_name_array)));
        this.fontNames = fontNames;
        List<Boolean> exists = getFontAvailability(fontNames);

        fontList = new ArrayList<FontInfo>(fontTitles.size());

        for (int i = 0; i < fontNames.size(); i++) {
            if (viewerMode) {
                AppLog.infoTagged(TAG, "viewerBookInfoVO.getNewBook() ==> " + viewerBookInfo.getSdCardPath());
                String fontUse = "N";
                if (BookHelper.fontName != null && !BookHelper.fontName.equals("") && (viewerBookInfo.getSdCardPath() == null || !viewerBookInfo.getSdCardPath().equals("Y") || BookHelper.getViewStyleType() == 100 )) {

                    String userFontPath = AppPreferences.Companion.getInstance().getUserFontPath();
                    if (fontNames.get(i).equals("UserFont") && !userFontPath.equals("") && !fontNames.contains(BookHelper.fontName)) {
                        fontUse = "Y";
                    } else if (fontNames.get(i).equals(BookHelper.fontName))
                        fontUse = "Y";
                } else if (i == 0) {
                    fontUse = "Y";
                }
                // Each row starts with BookHelper.fontPath, or an empty string, as its path. The
                // UserFont row also gets it as local and download path, so it points at the font
                // file currently applied.
                fontList.add(new FontInfo(fontTitles.get(i), fontNames.get(i), exists.get(i), fontUse, BookHelper.fontPath != null ? BookHelper.fontPath : ""));
                if (fontNames.get(i).equals("UserFont")) {
                    fontList.get(i).setFontLocalPath(BookHelper.fontPath != null ? BookHelper.fontPath : "");
                    fontList.get(i).setFontDownPath( BookHelper.fontPath != null ? BookHelper.fontPath : "");
                }
            } else {
                // Outside viewer mode the choice comes from the saved preference title. A null
                // value or the literal system-font title selects the first row. The UserFont row
                // is left out of the list entirely.
                String fontUse = "N";

                String selectedFontName = AppPreferences.Companion.getInstance().getSelectFont();
                if (selectedFontName != null && !selectedFontName.equals("시스템글꼴")) {
                    if (fontTitles.get(i).equals(selectedFontName))
                        fontUse = "Y";
                } else {
                    if (i == 0) {
                        fontUse = "Y";
                    }
                }

                if (!fontNames.get(i).equals("UserFont")) {
                    String path = AppPreferences.Companion.getInstance().getSelectFontPath();
                    fontList.add(new FontInfo(fontTitles.get(i), fontNames.get(i), exists.get(i), fontUse, path));
                }

            }
        }

    }

    /**
     * The preference stores seek progress plus 2, so 2 is subtracted here: a stored 102 shows as
     * progress 100. setChecked can fire BrightnessCheckListener, which also enables or dims the
     * seek bar. The final call reapplies the window brightness on the current activity.
     */
    private void syncBrightness() {
        int progress = AppPreferences.Companion.getInstance().getBrightnessLevel();

        progress = progress - 2;
        AppLog.debugTagged(TAG, "progress set bright ==> " + progress);

        lightSeekBar.setProgress(progress);
        systemBrightness = AppPreferences.Companion.getInstance().getSystemBrightnessCheck();
        AppLog.infoTagged(TAG, "systemIsChecked = " + systemBrightness);

        if (systemBrightness) {
            systemBrightnessCheck.setChecked(true);
            lightSeekBar.setEnabled(false);
        } else
            systemBrightnessCheck.setChecked(false);

        BrightnessHelper.restoreBrightness(EBookCaseApplication.getInstance().getCurrentActivity(), systemBrightness);
    }

    /**
     * Inflates the font list and fills it through refreshFontList, which needs listView assigned
     * first.
     */
    private View createFontPopupView() {
        View view = View.inflate(context, R.layout.viewer_viewing_setup_fonttype_popup, null);

        listView = view.findViewById(R.id.viewer_fonttype_popup_listview);

        refreshFontList();

        return view;
    }

    /**
     * fontSize is assigned from BookHelper inside the else-if test. Button states change only at
     * the ends: at or below 90 up is on and down is off; at or above 300 up is off and down is on.
     * In between, the buttons keep their current state. A null size leaves the text empty;
     * otherwise 120 shows "4".
     */
    private void syncFontSize() {
        fontSizeDefaultButton.setEnabled(BookHelper.getFontSize() != null);
        if (BookHelper.getFontSize() == null) {
            fontSize = null;
            fontSizeDownButton.setEnabled(true);
        } else if ((fontSize = BookHelper.fontSize) <maxFontSize) {
            if (fontSize <= minFontSize) {
                fontSizeUpButton.setEnabled(true);
                fontSizeDownButton.setEnabled(false);
            }
        } else {
            fontSizeUpButton.setEnabled(false);
            fontSizeDownButton.setEnabled(true);
        }
        fontSizeValueText.setText(fontSize == null ? "" : String.valueOf(fontSize  / 10 - 8));
    }

    /**
     * Maps BookHelper.indent onto the two toggles: 1 checks on, 0 checks off, and null unchecks
     * both and disables the default button. indentValue is loaded only when a value exists.
     */
    private void syncIndent() {
        indentDefaultButton.setEnabled(BookHelper.indent != null);

        if (BookHelper.indent == null) {
            indentOffToggle.setChecked(false);
            indentOnToggle.setChecked(false);
        } else {
            indentOnToggle.setChecked((indentValue = BookHelper.indent) == 1);
            indentOffToggle.setChecked(indentValue == 0);
        }
    }

    /**
     * Sets button states from BookHelper.lineSpace against the table ends. If a value exists, it
     * shows the value's 1-based position and rewrites lineHeights into a 25-point ladder that
     * keeps the value at its closest index. Example: 200 is closest to index 4, gap 100, so the
     * table becomes 100, 125, ..., 275 with 200 still at index 4. Entries are floored at 100. The
     * position text is taken from each old entry before that slot is rewritten.
     */
    private void syncLineSpacing() {
        int lineHeightsLength = lineHeights.length;
        lineHeight = BookHelper.lineSpace;
        lineDefaultButton.setEnabled(lineHeight != null);

        if (lineHeight == null) {
            lineValueText.setText("");
            lineUpButton.setEnabled(true);
            lineDownButton.setEnabled(true);
        } else {
            if (lineHeight.equals(lineHeights[lineHeightsLength - 1])) {
                lineUpButton.setEnabled(false);
                lineDownButton.setEnabled(true);
            } else if (lineHeight.equals(lineHeights[0])) {
                lineUpButton.setEnabled(true);
                lineDownButton.setEnabled(false);
            } else {
                lineUpButton.setEnabled(true);
                lineDownButton.setEnabled(true);
            }

        }

        if (lineHeight != null) {
            int index = findClosestIndex(lineHeights, lineHeight);
            int gap = 25 * index;
            int defStartValue = lineHeight - gap;
            for (int i = 0; i < lineHeightsLength; i++) {
                if (lineHeights[i].equals(lineHeight)) {
                    lineValueText.setText(String.valueOf(i+1));
                }
                lineHeights[i] = Math.max(defStartValue + i * 25, 100);
                AppLog.logDebug(TAG, "load line space >>>>>>>>>> " + lineHeights[i]);
            }
        } else {
            lineValueText.setText("");
        }
    }

    /**
     * With no saved margin, it applies the third step (position "3") to both BookHelper and the
     * viewer. Otherwise it copies BookHelper's four margins into padding and finds the position by
     * left margin alone. A left value between the ends leaves the buttons as they are, and one
     * that matches no step leaves the text unchanged.
     */
    private void syncPadding() {
        if (BookHelper.marginLeft == null) {
            padding = paddings[2];
            paddingValueText.setText("3");
            BookHelper.updateMargin(padding.left, padding.top, padding.right, padding.bottom);
            ViewerEpubMainActivity.viewerContainer.changeMargin(padding.left, padding.top, padding.right, padding.bottom);
        } else {
            int paddingsLength = paddings.length;
            padding.left = BookHelper.marginLeft;
            padding.right = BookHelper.marginRight;
            padding.top = BookHelper.marginTop;
            padding.bottom = BookHelper.marginBottom;
            if (padding.left == paddings[paddingsLength - 1].left) {
                paddingUpButton.setEnabled(false);
                paddingDownButton.setEnabled(true);
            } else if (padding.left == paddings[0].left) {
                paddingUpButton.setEnabled(true);
                paddingDownButton.setEnabled(false);
            }

            for (int i = 0; i < paddingsLength; i++) {
                if (paddings[i].left == padding.left) {
                    paddingValueText.setText(String.valueOf(i + 1));
                    break;
                }
            }
        }
    }

    /**
     * Loads BookHelper.paraSpace and sets the buttons against the table ends; null enables both
     * and blanks the text. The position shown is the matching index plus 1, so 4 shows "3".
     */
    private void syncParagraphSpacing() {
        int paraHeightsLength = paragraphHeights.length;
        paragraphHeight = BookHelper.paraSpace;
        paragraphDefaultButton.setEnabled(paragraphHeight != null);

        if (paragraphHeight != null) {
            if (paragraphHeight.equals(paragraphHeights[paraHeightsLength - 1])) {
                paragraphUpButton.setEnabled(false);
                paragraphDownButton.setEnabled(true);
            } else if (paragraphHeight.equals(paragraphHeights[0])) {
                paragraphUpButton.setEnabled(true);
                paragraphDownButton.setEnabled(false);
            } else{
                paragraphUpButton.setEnabled(true);
                paragraphDownButton.setEnabled(true);
            }

        } else {
            paragraphUpButton.setEnabled(true);
            paragraphDownButton.setEnabled(true);
        }

        if (paragraphHeight == null) {
            paragraphValueText.setText("");
        } else {
            for (int i = 0; i < paraHeightsLength; i++) {
                if (paragraphHeight.equals(paragraphHeights[i])) {
                    paragraphValueText.setText(String.valueOf(i + 1));
                    break;
                }
            }
        }
        AppLog.debugTagged(TAG, "BookHelper.paraSpace " + BookHelper.paraSpace);
    }

    /**
     * The style-type test must come after the sync calls, because it reads the values they just
     * loaded. With no size, line or paragraph spacing, no indent, and the first margin step, the
     * type is 200 unless a font name is set; every other case gives 100. updateSelectedFont runs
     * last and needs fontList from inflateSetupView.
     */
    private void syncAllSettings() {
        syncBrightness();
        syncFontSize();
        syncLineSpacing();
        syncParagraphSpacing();
        syncPadding();
        syncIndent();
        int styleType;
        if (fontSize == null && lineHeight == null && paragraphHeight == null && paddings[0].left == padding.left && BookHelper.indent == null) {
            if (BookHelper.fontName == null || BookHelper.fontName.equals(""))
                styleType = 200;
            else
                styleType = 100;
        } else {
            styleType = 100;
        }
        BookHelper.setViewStyleType(styleType);
        updateSelectedFont();
    }

    /**
     * isShown is false for a view that is not attached to a window, so a dismissed popup reports
     * false even when popupView is still held, as it is outside viewer mode.
     */
    public boolean isPopupShowing() {
        return popupView != null && popupView.isShown();
    }

    /**
     * Builds the view before recording popupType. For FONT_POPUP, the settings window is dismissed
     * (errors ignored) and the close button is wired to return to settings. popupWindow is then
     * replaced by the window showPopup creates.
     */
    public void showPopupOfType(POPUP_TYPE type) {
        AppLog.debugTagged(TAG, "BookHelper.getViewStyleType() : " + BookHelper.getViewStyleType());
        if ((popupView = createPopupView(type)) == null) return;
        popupType = type;
        if (type.equals(POPUP_TYPE.FONT_POPUP)) {
            try {
                popupWindow.dismiss();
            } catch (Exception ex) {
            }
            fontCloseButton = popupView.findViewById(R.id.viewer_fonttype_popup_close_btn);
            fontCloseButton.setOnClickListener(view -> onSettingPopupClose(view));
        }
        showPopup(popupView);
    }

    /**
     * The callback is stored before the view is built, because font row clicks outside viewer mode
     * report through shareCallback. For FONT_POPUP_SHARE the close button only dismisses.
     */
    public void showSharePopup(POPUP_TYPE type, ImageShareActivity.FontSelectListener callback) {
        AppLog.debugTagged(TAG, "BookHelper.getViewStyleType() : " + BookHelper.getViewStyleType());
        this.shareCallback  = callback;
        if ((popupView = createPopupView(type)) == null) return;
        popupType = type;
        if (type.equals(POPUP_TYPE.FONT_POPUP_SHARE)) {
            try {
                popupWindow.dismiss();
            } catch (Exception ex) {
            }
            fontCloseButton = popupView.findViewById(R.id.viewer_fonttype_popup_close_btn);
            fontCloseButton.setOnClickListener(view -> onSharePopupClose(view));
        }

        showPopup(popupView);
    }


    /**
     * Outside viewer mode, it picks the row whose title equals the saved preference, or the first
     * row when the preference is null or empty. In viewer mode, it takes the first row and stops
     * when BookHelper has no font name, or when the book is flagged "Y" and the style type is not
     * 100. Otherwise every row matching BookHelper's title or face name is taken, so the last
     * match wins, and its title is shown.
     */
    public void updateSelectedFont() {

        for (FontInfo desc : fontList) {
            if (!viewerMode) {
                if (AppPreferences.Companion.getInstance().getSelectFont() == null ||
                        AppPreferences.Companion.getInstance().getSelectFont().equals("")) {
                    // Assigning the loop variable does not change the iteration, so with an empty
                    // preference every pass sets selectedFont to the first row.
                    desc = fontList.get(0);
                } else if (!AppPreferences.Companion.getInstance().getSelectFont().equals(desc.getFontTitleName())) continue;
                selectedFont = desc;
            } else {
                if (BookHelper.fontName == null || BookHelper.fontName.equals("")
                        || (viewerBookInfo.getSdCardPath() != null && viewerBookInfo.getSdCardPath().equals("Y") && BookHelper.getViewStyleType() != 100) ) {
                    selectedFont = fontList.get(0);
                    fontNameText.setText(selectedFont.getFontTitleName());
                    break;
                }
                if (desc.getFontTitleName().equals(BookHelper.fontTitle) || desc.getFaceName().equals(BookHelper.fontName)) {
                    selectedFont = desc;
                    fontNameText.setText(desc.getFontTitleName());
                }
            }
        }
    }

    /**
     * Needs selectedFont, normally set by a click on the user-font row or its edit button. The
     * picked path becomes that font's local path and is applied to BookHelper and the viewer. An
     * empty desc falls back to the path as the stored name. The list is then rebuilt, which also
     * needs the font popup's listView.
     */
    public void addUserFont(String desc, String path) {
        AppLog.infoTagged(TAG, "@@@@@@@ addUserFontList path ==> " + path);
        selectedFont.setFontLocalPath(path);
        BookHelper.setFont(selectedFont.getFontTitleName(), selectedFont.getFaceName(), selectedFont.getFontLocalPath());

        if (desc.equals(""))
            desc = selectedFont.getFontLocalPath();
        AppPreferences.Companion.getInstance().setUserFontName(desc);
        ViewerEpubMainActivity.viewerContainer.changeFont(selectedFont.getFontTitleName(), desc, selectedFont.getFontLocalPath());
        refreshFontList();
    }

    /**
     * Clearing userFontChanged stops dismissAndSave from writing a font into BookHelper and stops
     * applySettingsDelayed from re-sending one.
     */
    public void cancelUserFont() {
        AppLog.infoTagged(TAG, "@@@@@@@ cancelUserFontList @@@@@@@");
        userFontChanged = false;
    }

    /**
     * Does nothing when no popup view is held, and outside viewer mode it only dismisses. In
     * viewer mode, a pending reset writes fixed defaults and returns. Otherwise the held values
     * are pushed through BookHelper's update methods, settingChanged becomes true if any of them,
     * the dirty flag or the font flags report a change, and popupView and settingsDirty are
     * cleared.
     */
    public void dismissAndSave() {
        if (popupView != null) {
            try {
                popupWindow.dismiss();
            } catch (Exception ex) {
            }
            if (viewerMode) {
                if (resetRequested) {
                    // 초기화 요청 시 기본값으로 되돌린다
                    settingChanged = true;
                    BookHelper.fontTitle = "";
                    BookHelper.fontName = "";
                    BookHelper.fontPath = "";
                    BookHelper.fontSize = 120;
                    String paddingPosition = "4";
                    ViewerSettings.getInstance().setFontValue("4");
                    if (AppConfig.isBiometricsAvailable()) {
                        BookHelper.updateMargin(paddings[3].left, paddings[3].top, paddings[3].right, paddings[3].bottom);
                    } else {
                        BookHelper.updateMargin(paddings[1].left, paddings[1].top, paddings[1].right, paddings[1].bottom);
                        paddingPosition = "2";
                    }
                    ViewerSettings.getInstance().setPaddingValue(paddingPosition);
                    BookHelper.lineSpace = 200;
                    ViewerSettings.getInstance().setLineValue("5");
                    BookHelper.paraSpace = 4;
                    ViewerSettings.getInstance().setParagraphValue("3");
                    resetRequested = false;
                    return;
                }
                boolean fontSizeResult = BookHelper.updateFontSize(fontSize);
                // The font is written only if a row was clicked. The default title clears it. A
                // selected user font uses the saved file's name without folder and extension, so
                // "/fonts/My.ttf" gives "My". Any other row uses its own face name and path.
                if (userFontChanged) {
                    if (selectedFont.getFontTitleName().equals(context.getString(R.string.viewer_setting_fontype_default))) {
                        BookHelper.setFont("", "", "");
                    } else if (userFontSelected && selectedFont.getFaceName().equals("UserFont")) {
                        String userFontPath = AppPreferences.Companion.getInstance().getUserFontPath();
                        String fontName = userFontPath.substring(userFontPath.lastIndexOf('/') + 1, userFontPath.lastIndexOf("."));
                        BookHelper.setFont(selectedFont.getFontTitleName(), fontName, AppPreferences.Companion.getInstance().getUserFontPath());
                    } else {
                        BookHelper.setFont(selectedFont.getFontTitleName(), selectedFont.getFaceName(), selectedFont.getFontLocalPath());
                    }
                }
                AppLog.debugTagged(TAG, "m_changedFont " + userFontChanged);
                boolean lineSpaceResult;
                // Both null means the spacing was never set, so the update is skipped and the
                // result stays false.
                if (BookHelper.lineSpace == null && lineHeight == null) {
                    lineSpaceResult = false;
                } else {
                    lineSpaceResult = BookHelper.updateLineSpace(lineHeight);
                }
                boolean paraSpaceResult;
                if (BookHelper.paraSpace == null && paragraphHeight == null) {
                    paraSpaceResult = false;
                } else {
                    paraSpaceResult = BookHelper.updateParaSpace(paragraphHeight);
                }
                boolean marginResult;
                // padding is set in the field initializer, so the margins are normally always sent
                // to updateMargin.
                if (padding != null) {
                    marginResult = BookHelper.updateMargin(padding.left, padding.top, padding.right, padding.bottom);
                } else {
                    marginResult = false;
                }
                boolean indentResult = BookHelper.updateIndent(indentValue);
                AppLog.debugTagged(TAG, "# m_theme 사용자 설정");
                AppLog.debugTagged(TAG, "# bFontSize " + fontSizeResult);
                AppLog.debugTagged(TAG, "# bLineSpacing " + lineSpaceResult);
                AppLog.debugTagged(TAG, "# bParaSpacing " + paraSpaceResult);
                AppLog.debugTagged(TAG, "# bMargin " + marginResult);
                AppLog.debugTagged(TAG, "# bIndent " + indentResult);
                // A change from any source, including a default button or a clicked font, is
                // enough for the reader to see settingChanged as true.
                settingChanged = settingsDirty || fontSizeResult || userFontChanged || fontSizeChanged
                        || lineSpaceResult || paraSpaceResult || marginResult || indentResult;
                fontSizeSettingChanged = fontSizeResult;
                popupView.destroyDrawingCache();
                popupView = null;
                settingsDirty = false;
            }
        }
    }

    /**
     * Re-sends every non-null held value to the viewer 200 ms later. The Handler is bound to the
     * calling thread's Looper, so this must be called on a thread that has one, such as the main
     * thread. The font is re-sent only if a font row was clicked.
     */
    public void applySettingsDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (padding != null) {
                    ViewerEpubMainActivity.viewerContainer.changeMargin(padding.left, padding.top, padding.right, padding.bottom);
                }
                if (fontSize != null) {
                    ViewerEpubMainActivity.viewerContainer.changeFontSize(String.valueOf(fontSize) + "%");
                }
                if (userFontChanged) {
                    ViewerEpubMainActivity.viewerContainer.changeFont(selectedFont.getFontTitleName(), selectedFont.getFaceName(), selectedFont.getFontLocalPath());
                }
                if (indentValue != null) {
                    ViewerEpubMainActivity.viewerContainer.changeIndent(indentOnToggle.isChecked());
                }
                if (paragraphHeight != null) {
                    ViewerEpubMainActivity.viewerContainer.changeParaSpace(String.valueOf(paragraphHeight) + "%");
                }
                if (lineHeight != null) {
                    ViewerEpubMainActivity.viewerContainer.changeLineSpace(String.valueOf(lineHeight) + "%");
                }
            }
        }, 200L);
    }

    public POPUP_TYPE getPopupType() {
        return popupType;
    }

    /**
     * Acts only on user drags, and only above Android KitKat. Progress is capped at 253 and stored
     * and applied plus 2, so a progress of 0 maps to 2, 100 to 102, and the cap to 255.
     */
    private class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                if (progress > (250 + 3)) progress = 250 + 3;
                lightSeekBar.setProgress(progress);
                AppPreferences.Companion.getInstance().setBrightnessLevel(progress + 2);
                ViewerSettings2.getInstance().setBrightLevel(context, String.valueOf(progress + 2));
                BrightnessHelper.setWindowBrightness(EBookCaseApplication.getInstance().getCurrentActivity(), (progress + 2), false);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        /**
         * Logs the adjustment, then stores and applies the final position plus 2, without the 253
         * cap used during the drag.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            EBookCaseApplication.getInstance().logFirebaseEvent("BrightnessControlCount");
            ViewerSettings2.getInstance().setBrightLevel(context, String.valueOf(seekBar.getProgress() + 2));
            BrightnessHelper.setWindowBrightness(EBookCaseApplication.getInstance().getCurrentActivity(), seekBar.getProgress() + 2, false);
        }
    }

    /**
     * Does nothing; setting it as a listener makes a view clickable, so that view consumes taps.
     */
    private class EmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Saves the choice, then switches the seek bar and icons between dimmed (0.4) and full (1.0).
     * When checked, it reads the system SCREEN_BRIGHTNESS as the level and turns off swipe
     * brightness in the viewer. When unchecked, it turns swipe brightness back on unless the
     * scroll effect is "3", and takes the level from preferences, or from ViewerSettings2 when the
     * stored level is the minimum, 2. The level and checked state then go to BrightnessHelper.
     */
    private class BrightnessCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            AppPreferences.Companion.getInstance().setSystemBrightnessCheck(isChecked);
            String progress = "";
            try {


                if (isChecked) {
                    lightSeekBar.setEnabled(false);
                    lightSeekBar.setAlpha(0.4f);
                    lightUpIcon.setAlpha(0.4f);
                    lightDownIcon.setAlpha(0.4f);
                    ViewerEpubMainActivity.viewerContainer.setSwipeBrightnessAvailability(false);
                    progress = String.valueOf(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
                    new EmptyClickListener();
                } else {
                    lightSeekBar.setEnabled(true);
                    lightSeekBar.setAlpha(1.0f);
                    lightUpIcon.setAlpha(1.0f);
                    lightDownIcon.setAlpha(1.0f);
                    if (!ViewerSettings2.getInstance().getScrollEffect(context).equals("3"))
                        ViewerEpubMainActivity.viewerContainer.setSwipeBrightnessAvailability(true);
                    if (AppPreferences.Companion.getInstance().getBrightnessLevel() == 2) {
                        progress = ViewerSettings2.getInstance().getBrightLevel(context);
                    } else {
                        progress = String.valueOf(AppPreferences.Companion.getInstance().getBrightnessLevel());
                    }
                }
            } catch (Settings.SettingNotFoundException e) {
                AppLog.logError(TAG, "Settings.SettingNotFoundException :: " + e);
            }

            StoreLauncher.applyPointerIconByState(context, lightSeekBar);
            BrightnessHelper.setWindowBrightness(EBookCaseApplication.getInstance().getCurrentActivity(), Integer.valueOf(progress), isChecked);
        }
    }

    /**
     * Keeps the two toggles mutually exclusive, forcing the clicked one checked even if the click
     * had unchecked it. indentValue becomes 1 or 0 and reaches the viewer at once. BookHelper gets
     * it only in dismissAndSave.
     */
    private class IndentToggleListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            BookHelper.setViewStyleType(100);
            indentDefaultButton.setEnabled(true);

            if (view.getId() == indentOnToggle.getId()) {
                indentOffToggle.setChecked(false);
                indentOnToggle.setChecked(true);
            } else {
                indentOnToggle.setChecked(false);
                indentOffToggle.setChecked(true);
            }

            EBookCaseApplication.getInstance().logFirebaseEvent(indentOnToggle.isChecked() ? "IndentUseOn" : "IndentUseOff");
            indentValue = indentOnToggle.isChecked() ? 1 : 0;
            ViewerEpubMainActivity.viewerContainer.changeIndent(indentOnToggle.isChecked());
        }
    }

    /**
     * Dispatches on view id against the stored fields, so it depends on inflateSetupView having
     * assigned every compared control. After any action it re-checks whether all values are back
     * at their defaults with no font name, and if so sets style type 200, replacing the 100 the
     * step methods set.
     */
    private class SettingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == fontSizeUpButton.getId()) {
                increaseFontSize();
            } else if (id == fontSizeDownButton.getId()) {
                decreaseFontSize();
            } else if (id == lineUpButton.getId()) {
                increaseLineSpacing();
            } else if (id == lineDownButton.getId()) {
                decreaseLineSpacing();
            } else if (id == paddingUpButton.getId()) {
                increasePadding();
            } else if (id == paddingDownButton.getId()) {
                decreasePadding();
            } else if (id == paragraphUpButton.getId()) {
                increaseParagraphSpacing();
            } else if (id == paragraphDownButton.getId()) {
                decreaseParagraphSpacing();
            } else if (id == fontNameText.getId()) {
                showPopupOfType(POPUP_TYPE.FONT_POPUP);
            } else if (id == resetButton.getId()) {
                showResetConfirm();
            } else if (id == indentDefaultButton.getId()){
                indentDefaultButton.setEnabled(false);
                indentOffToggle.setChecked(false);
                indentOnToggle.setChecked(false);
                BookHelper.indent = null;
                indentValue = null;
                settingsDirty = true;
            } else if (id == lineDefaultButton.getId()) {
                resetLineHeight();
            } else if (id == paragraphDefaultButton.getId()) {
                resetParagraphSpacing();
            } else if (id == fontSizeDefaultButton.getId()) {
                resetFontSize();
            }

            //선택된 폰트가 없고 모든 값이 기본값과 일치하면 기본 스타일로 둔다.
            if (fontSize == null &&
                    lineHeight == null &&
                    paragraphHeight == null &&
                    (padding == null || paddings[0].left == padding.left) &&
                    BookHelper.indent == null &&
                    (BookHelper.fontName == null || BookHelper.fontName.equals("")))
                BookHelper.setViewStyleType(200);
        }
    }

    /**
     * Lists the FontInfo rows of one list. The holder field is shared and reassigned on each
     * getView call, so setDownloadVisibility, applyFontIcon and updateDownloadState act on the row
     * currently being bound and must run only inside getView.
     */
    class FontAdapter extends BaseAdapter {
        private FontItemHolder holder;
        private final List<FontInfo> items;

        FontAdapter(List<FontInfo> items) {
            this.items = items;
        }

        @Override
        public FontInfo getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reports whether a file exists at the path and logs the result.
         */
        private boolean fileExists(String path) {
            if (new File(path).exists()) {
                AppLog.infoTagged(TAG, "I find the existFile.txt");
                return true;
            } else {
                AppLog.errorTagged(TAG, "No, there is not a no file.");
                return false;
            }

        }

        /**
         * The first listener, an ItemClickListener for this row, starts the download; the other
         * two only dismiss the dialog.
         */
        private void showDownloadConfirm(FontInfo item, int position) {

            dialog = CommonDialogs.showConfirmCancelPopup(context, false, true, "", context.getString(R.string.viewer_setting_download_message1),
                    context.getString(R.string.viewer_setting_download_ok),
                    context.getString(R.string.viewer_alert_txt_cancel),
                    new ItemClickListener(position, item),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
        }

        /**
         * 101 shows the download area with the download icon, 102 shows it with the stop icon, and
         * 103 hides the area. Any other state changes nothing.
         */
        private void setDownloadVisibility(int state) {

            switch (state) {
                case 101:    //다운로드 상태 - 다운로드 아이콘 보이기
                    holder.layout_progress.setVisibility(View.VISIBLE);
                    holder.iv_download.setVisibility(View.VISIBLE);
                    holder.iv_downCancel.setVisibility(View.GONE);
                    break;
                case 102:   //다운로드 중 상태 - 중지 아이콘 보이기
                    holder.layout_progress.setVisibility(View.VISIBLE);
                    holder.iv_download.setVisibility(View.GONE);
                    holder.iv_downCancel.setVisibility(View.VISIBLE);
                    break;
                case 103:           //다운로드 완료 상태 - 다운로드 영역 숨기기
                    holder.layout_progress.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        /**
         * Finds the title's index in fontTitles and uses it to pick icons from the two parallel
         * arrays, so the icon order must follow font_title_array. For the user-font title it
         * decides what to show. A set BookHelper.fontPath that contains none of the listed face
         * names is saved as the user font path. Otherwise, a saved path whose file is missing
         * clears the saved name and path. Otherwise the saved name is shown. userFontSelected
         * follows the outcome.
         */
        private void applyFontIcon(String title) {
            final int[] voiceTitleIconsNormal = new int[]{R.drawable.ic_basicfont_nor, R.drawable.ic_userfont_nor, R.drawable.ic_nanumgothic_nor, R.drawable.ic_nanummungjo_nor, R.drawable.ic_kyobohandwriting_2021_nor, R.drawable.ic_kyobohandwriting_2020_nor, R.drawable.ic_kyobohandwriting_2019_nor, R.drawable.ic_undodum_nor, R.drawable.ic_unbatang_nor, R.drawable.ic_kopubdodum_nor, R.drawable.ic_kopubbotang_nor}; //선택안되어 있을 때의 이미지
            final int[] voiceTitleIconsPressed = new int[]{R.drawable.ic_basicfont_pre, R.drawable.ic_userfont_pre, R.drawable.ic_nanumgothic_pre, R.drawable.ic_nanummungjo_pre, R.drawable.ic_kyobohandwriting_2021_pre, R.drawable.ic_kyobohandwriting_2020_pre, R.drawable.ic_kyobohandwriting_2019_pre, R.drawable.ic_undodum_pre, R.drawable.ic_unbatang_pre, R.drawable.ic_kopubdodum_pre, R.drawable.ic_kopubbotang_pre};//선택된 상태의 이미지

            int size = fontTitles.size();
            for (int i = 0; i < size; i++) {
                if (fontTitles.get(i).equals(title)) {
                    //글자 설정
                    if (title.equals("사용자글꼴")) {
                        AppLog.debugTagged(TAG, "::: BookHelper.fontPath ===> " + BookHelper.fontPath);
                        if (BookHelper.fontPath != null && !BookHelper.fontPath.equals("") && !BookHelper.fontPath.contains("NanumGothic") && !BookHelper.fontPath.contains("NanumMyeongjo")
                               && !BookHelper.fontPath.contains("KyoboHandwriting2021sjy") && !BookHelper.fontPath.contains("KyoboHandwriting2020pdy") &&
                                !BookHelper.fontPath.contains("kyoboHandWriting2019") && !BookHelper.fontPath.contains("UnDotum") && !BookHelper.fontPath.contains("UnBatang") &&
                                !BookHelper.fontPath.contains("KoPubDotumLight") && !BookHelper.fontPath.contains("KoPubBatangLight")
                                ) {
                            AppPreferences.Companion.getInstance().setUserFontPath(BookHelper.fontPath);
                            String userFontName = AppPreferences.Companion.getInstance().getUserFontName();
                            AppLog.debugTagged(TAG, "userFont select data ===> " + userFontName);
                            holder.tv_title.setText(userFontName);
                            holder.userFontEditLayout.setVisibility(View.VISIBLE);
                            userFontSelected = true;
                        } else if (!fileExists(AppPreferences.Companion.getInstance().getUserFontPath())) {
                            AppPreferences.Companion.getInstance().setUserFontPath("");
                            AppPreferences.Companion.getInstance().setUserFontName("");
                            holder.tv_title.setText("");
                            holder.userFontEditLayout.setVisibility(View.GONE);
                            userFontSelected = false;
                        } else {
                            String userFontName = AppPreferences.Companion.getInstance().getUserFontName();
                            AppLog.infoTagged(TAG, "userFont saved data ===> " + userFontName);
                            holder.tv_title.setText(userFontName);
                            holder.userFontEditLayout.setVisibility(View.VISIBLE);
                            userFontSelected = true;
                        }

                        AppLog.infoTagged(TAG, "userFont PATH data ===> "+AppPreferences.Companion.getInstance().getUserFontPath());
                    } else {
                        holder.tv_title.setText("");
                        holder.userFontEditLayout.setVisibility(View.GONE);
                    }
                    //아이콘 설정
                    if (holder.iv_fontTitle.isEnabled()) {
                        if (viewerMode)
                            holder.iv_fontTitle.setImageDrawable(ContextCompat.getDrawable(context, voiceTitleIconsNormal[i]));
                        else
                            holder.iv_fontTitle.setImageDrawable(i == 0 ? ContextCompat.getDrawable(context, R.drawable.ic_systemfont_nor) : ContextCompat.getDrawable(context, voiceTitleIconsNormal[i]));
                    } else {
                        if (viewerMode)
                            holder.iv_fontTitle.setImageDrawable(ContextCompat.getDrawable(context, voiceTitleIconsPressed[i]));
                        else
                            holder.iv_fontTitle.setImageDrawable(i == 0 ? ContextCompat.getDrawable(context, R.drawable.ic_systemfont_pre) : ContextCompat.getDrawable(context, voiceTitleIconsPressed[i]));
                    }
                    break;
                }
            }
        }

        /*
         * 상태에 따라 보여지는 화면을 변경
         */
        private void updateDownloadState(FontInfo item) {
            // -3 shows the stop icon and resets progress to 0. A downloaded font whose file exists
            // hides the area. -2 shows the download icon. Any other value other than -1 is treated
            // as progress and shown with the stop icon. -1 shows the download icon with progress
            // 0.
            if (item.getDownloadStatus() == -3)
                setDownloadVisibility(102);
            else {
                if (item.getDownloadStatus() != -1) {
                    if (item.isFontDown() && fileExists(item.getFontLocalPath())) {
                        setDownloadVisibility(103);
                        return;
                    }
                    if (item.getDownloadStatus() == -2) {
                        setDownloadVisibility(101);
                        return;
                    }
                    setDownloadVisibility(102);
                    holder.progress.setProgress(item.getDownloadStatus());
                    return;
                }
                setDownloadVisibility(101);
            }
            holder.progress.setProgress(0);
        }

        /**
         * Binds one row. It reuses or inflates the view, creates new listeners for this position
         * on each call, and disables the title icon on the selected row. It then hides the
         * download area for the first row, for the two titles compared here, and for a downloaded
         * font whose file exists; other rows go through updateDownloadState.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.viewer_viewing_setup_fonttype_popup_item, null);
                holder = new FontItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FontItemHolder) convertView.getTag();
            }
            final FontInfo item = items.get(position);
            holder.layout.setOnClickListener(new FontItemClickListener(position, holder));
            AppLog.debugTagged(TAG, "item.getFontAlias() ==> " + item.getFaceName() + " :: " + item.getFontAlias());
            holder.iv_fontTitle.setEnabled(!item.getFontAlias().equals("Y"));
            holder.iv_fontTitle.setOnClickListener(new FontItemClickListener(position, holder));
            holder.iv_downCancel.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fontDownloader.cancelDownload();
                        }
                    }
            );
            holder.iv_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDownloadConfirm(item, position);

                }
            });
            holder.userFontEditButton.setOnClickListener(new UserFontEditListener(position, holder));
            applyFontIcon(item.getFontTitleName());

            if (position == 0 || item.getFontTitleName().equals("사용자글꼴") || item.getFontTitleName().equals("나눔고딕") || (item.isFontDown() && fileExists(item.getFontLocalPath())))
                setDownloadVisibility(103);
            else updateDownloadState(item);
            return convertView;
        }

        /**
         * Caches one row's views. The constructor also stores itself as the view's tag.
         */
        class FontItemHolder {

            private final LinearLayout layout;
            private final ImageView iv_fontTitle;
            private final TextView tv_title;
            private final LinearLayout layout_progress;
            private final CircleProgress progress;
            private final ImageView iv_download;
            private final ImageView iv_downCancel;
            private final LinearLayout userFontEditLayout;
            private final Button userFontEditButton;


            public FontItemHolder(View view) {
                view.setTag(this);
                layout = (LinearLayout) view.findViewById(R.id.viewer_font_layout);
                iv_fontTitle = (ImageView) view.findViewById(R.id.viewer_font_title);
                tv_title = view.findViewById(R.id.tv_viewer_font_title);
                layout_progress = (LinearLayout) view.findViewById(R.id.viewer_font_download_layout);
                progress = view.findViewById(R.id.viewer_font_download_progress);
                iv_download = view.findViewById(R.id.viewer_font_download_icon);
                iv_downCancel = view.findViewById(R.id.viewer_font_download_stop_icon);
                userFontEditLayout = view.findViewById(R.id.viewer_userfont_layout);
                userFontEditButton = view.findViewById(R.id.btn_userfont_edit);

            }

        }

        /**
         * A row is usable when its font is downloaded and either its title is one of the three
         * listed or its local file exists. Clicking an unusable row cancels a running download
         * (status 0 or more, with a downloader present), or otherwise asks to download the font.
         * Clicking a usable row selects it and applies it.
         */
        private class FontItemClickListener implements View.OnClickListener {
            int position;
            FontItemHolder holder;

            FontItemClickListener(int position, FontItemHolder holder) {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {

                FontInfo item = getItem(position);
                if (!item.isFontDown()
                        || (!item.getFontTitleName().equals("원본글꼴") &&
                        !item.getFontTitleName().equals("사용자글꼴") &&
                        !item.getFontTitleName().equals("나눔고딕") &&
                        !fileExists(item.getFontLocalPath()))
                ) {
                    if (item.getDownloadStatus() >= 0 && fontDownloader != null)
                        fontDownloader.cancelDownload();
                    else {
                        showDownloadConfirm(item, position);
                    }
                } else {
                    //모두 false로 만는 작업. 한개만 선택하도록, 다른 폰트는 무조건 비선택 되도록.
                    for (int index = 0; index < items.size(); index++) {
                        FontInfo fontSourceData = items.get(index);
                        fontSourceData.setFontAlias(fontSourceData.equals(item) ? "Y" : "N");
                    }
                    selectedFont = item;
                    if (item.getFaceName().equals("UserFont")) {
                        // A user font picked earlier is applied from the saved path, with its file
                        // name without folder and extension as face name. Otherwise the row's own
                        // local path is used, if set. In viewer mode the font goes to the viewer;
                        // otherwise it goes to shareCallback.
                        if (userFontSelected && viewerMode) {
                            String fontName = AppPreferences.Companion.getInstance().getUserFontPath().substring(AppPreferences.Companion.getInstance().getUserFontPath().lastIndexOf('/') + 1, AppPreferences.Companion.getInstance().getUserFontPath().lastIndexOf("."));
                            ViewerEpubMainActivity.viewerContainer.changeFont(item.getFontTitleName(), fontName, AppPreferences.Companion.getInstance().getUserFontPath());
                        }
                        else if (userFontSelected){
                            shareCallback.onFontSelected(item.getFontTitleName(), AppPreferences.Companion.getInstance().getUserFontPath());
                        }
                        else if (!item.getFontLocalPath().equals("")) {
                            String fontName = item.getFontLocalPath().substring(item.getFontLocalPath().lastIndexOf('/') + 1, item.getFontLocalPath().lastIndexOf("."));
                            if (viewerMode) {
                                ViewerEpubMainActivity.viewerContainer.changeFont(item.getFontTitleName(), fontName, item.getFontLocalPath());
                            }
                            else {
                                shareCallback.onFontSelected(item.getFontTitleName(), item.getFontLocalPath());
                            }
                        }

                    } else {
                        if (viewerMode)
                            ViewerEpubMainActivity.viewerContainer.changeFont(item.getFontTitleName(), item.getFaceName(), item.getFontLocalPath());
                        else {
                            shareCallback.onFontSelected(item.getFontTitleName(), item.getFontLocalPath());
                        }
                    }
                    // Marking the book "N" stops loadFontList and updateSelectedFont from falling
                    // back to the first row for this book.
                    try {
                        viewerBookInfo.setSdCardPath("N");
                    }catch (Exception e) {

                    }
                    String fontFaceProperty;
                    AppLog.debugTagged(TAG, "m_UserFont ==> " + userFontSelected);
                    AppLog.infoTagged(TAG, "userFontDesc.getFontLocalPath() ==> " + item.getFontLocalPath());
                    String eventName = "";
                    // Maps the face name to an analytics property and event name. An unknown face
                    // sends an empty event name and an empty property.
                    switch (item.getFaceName()) {
                        case "NanumGothic":
                            fontFaceProperty = context.getResources().getString(R.string.font_ga_nanumgothic);
                            eventName = "NanumGothic_FontFaceUseCount";
                            break;
                        case "":
                            fontFaceProperty = context.getResources().getString(R.string.font_ga_normal);
                            eventName = "Normal_FontFaceUseCount";

                            break;
                        case "NanumMyeongjo":
                            fontFaceProperty = context.getResources().getString(R.string.font_ga_nanummyeongjo);
                            eventName = "NanumMyeongjo_FontFaceUseCount";
                            break;
                        case "KyoboHandwriting2021sjy":
                            fontFaceProperty = context.getResources().getString(R.string.font_ga_kyobohandwriting2021sjy);
                            eventName = "FenvovikHandwriting2021sjy_FontFaceUseCount";
                            break;
                        case "KyoboHandwriting2020pdy":
                            fontFaceProperty = context.getResources().getString(R.string.font_ga_kyobohandwriting2020pdy);
                            eventName = "FenvovikHandWriting2020pdy_FontFaceUseCount";
                            break;
                        case "kyoboHandWriting2019":
                            fontFaceProperty = context.getResources().getString(R.string.font_ga_kyobohandwriting2019);
                            eventName = "FenvovikHandWriting2019_FontFaceUseCount";
                            break;
                        case "UnDotum":
                            fontFaceProperty = context.getResources().getString(R.string.font_ga_eungulggoldotum);
                            eventName = "EunGulGgolDotum_FontFaceUseCount";
                            break;
                        case "UnBatang":
                            fontFaceProperty = context.getResources().getString(R.string.font_ga_eungulggolbatang);
                            eventName = "EunGulGgolBatang_FontFaceUseCount";
                            break;
                        case "KoPubDotumLight":
                            fontFaceProperty = context.getResources().getString(R.string.font_ga_kopubdotum);
                            eventName = "KopubDotum_FontFaceUseCount";
                            break;
                        case "KoPubBatangLight":
                            fontFaceProperty = context.getResources().getString(R.string.font_ga_kopubbatang);
                            eventName = "KopubBatang_FontFaceUseCount";
                            break;
                        case "UserFont":
                            fontFaceProperty = context.getResources().getString(R.string.font_ga_user);
                            eventName = "User_FontFaceUseCount";
                            // With no user font yet, a file picker is opened. On Android 11 (API
                            // 30) and later it is the system document picker limited to TrueType
                            // MIME types, with request code 1001. Earlier versions use the app's
                            // explorer, with request code 1000. The result arrives in the
                            // activity's onActivityResult.
                            if (!userFontSelected && AppPreferences.Companion.getInstance().getUserFontPath().equals("")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    // Filter to only show results that can be "opened", such as
                                    // a ttf file (rather than a library of types)
                                    String[] mimetypes = {"application/x-font-ttf", "font/ttf"};

                                    Intent fileListIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                    fileListIntent.addCategory(Intent.CATEGORY_OPENABLE);
                                    fileListIntent.setType("*/*");
                                    fileListIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                                    fileListIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                                    ((Activity) context).startActivityForResult(fileListIntent, 1001);
                                } else {
                                    Intent intent = new Intent(context, ExplorerActivity.class);
                                    intent.putExtra("USER_FONT", "USER_FONT");
                                    ((Activity) context).startActivityForResult(intent, 1000);
                                }
                            }
                            break;
                        default:
                            fontFaceProperty = "";
                            break;
                    }
                    EBookCaseApplication.getInstance().logFirebaseEvent(eventName);
                    EBookCaseApplication.getInstance().setFirebaseUserProperty("ViewerFontFace", fontFaceProperty);
                    // The list is refreshed so the new alias marks show, and userFontChanged makes
                    // dismissAndSave write the chosen font.
                    notifyDataSetChanged();
                    userFontChanged = true;
                }

            }
        }

        /**
         * Selects the row and, for the UserFont row, opens the same picker with the same request
         * codes as a row click, even when a user font already exists. For any other face it logs
         * an empty event name.
         */
        private class UserFontEditListener implements View.OnClickListener{
            int position;
            FontItemHolder holder;

            UserFontEditListener(int position, FontItemHolder holder) {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                FontInfo item = getItem(position);
                selectedFont = item;

                String eventName = "";
                switch (item.getFaceName()) {
                    case "UserFont":
                        eventName = "User_FontFaceUseCount";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            // Filter to only show results that can be "opened", such as
                            // a ttf file (rather than a library of types)
                            String[] mimetypes= {"application/x-font-ttf", "font/ttf"};

                            Intent fileListIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            fileListIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            fileListIntent.setType("*/*");
                            fileListIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                            fileListIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            ((Activity) context).startActivityForResult(fileListIntent, 1001);
                        } else {
                            Intent intent = new Intent(context, ExplorerActivity.class);
                            intent.putExtra("USER_FONT", "USER_FONT");
                            ((Activity) context).startActivityForResult(intent, 1000);
                        }
                        break;
                }
                EBookCaseApplication.getInstance().logFirebaseEvent(eventName);
                notifyDataSetChanged();
                userFontChanged = true;
            }
        }

        /**
         * Creates the downloader for this row, replacing the static fontDownloader that the cancel
         * icon and row clicks use. Its callbacks write status into the item and refresh the list:
         * start sets -3, progress sets the reported value, cancel and error set -1, and success
         * marks the font downloaded. updateDownloadState turns those values into icons.
         */
        private class ItemClickListener implements View.OnClickListener {
            private final int position;
            private final FontInfo item;

            ItemClickListener(int position, FontInfo item) {
                this.position = position;
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                // 다운로드 확인 시 폰트 다운로드를 시작한다
                dialog.dismiss();
                fontDownloader = new FontDownloader(context, new DownloadListener() {
                    @Override
                    public void cancel() {
                        getItem(position).setDownloadStatus(-1);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError() {
                        getItem(position).setDownloadStatus(-1);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onProgress(int progress) {
                        getItem(position).setDownloadStatus(progress);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onStart() {
                        getItem(position).setDownloadStatus(-3);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess() {
                        getItem(position).setFontDown(true);
                        notifyDataSetChanged();
                    }
                }, item);
                notifyDataSetChanged();
            }
        }

    }

    /** Font size in percent when none is chosen (what the default button goes back to). */
    public static final Integer defaultFontSize = 100;
}
