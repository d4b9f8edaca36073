/*
 * Runs the in-reader settings screen, where the user changes background colour, scroll mode,
 * page-turn effect, tap regions, gesture brightness, volume-key paging, sound, two-page landscape
 * and the bottom page-info line. onCreate loads the current values from the ViewerSettings2
 * singleton into fields, then each setup method wires one row and sets its initial state. Toggle
 * listeners persist each change to ViewerSettings2 at once, and some also push it live into
 * ViewerEpubMainActivity.viewerContainer. Page effect, region and page info are edited in
 * sub-screens started for result, and their answers come back through onActivityResult.
 * refreshLabels recomputes labels and enabled states from scrollMode and fixedLayout, and closing
 * returns the launching intent with RESULT_OK and the chosen values.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.setting;

import androidx.core.content.ContextCompat;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norronex.epub.viewer.BookHelper;
import com.norronex.epub.viewer.ViewerContainer;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.util.ReadingTimeTracker;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.viewer.common.PageInfoSettingActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.PageSettingActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.RegionSettingActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ReaderState;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2;
import com.fenvovik.ebook.common.b2c.viewer.epub.ViewerEpubMainActivity;

import logging.AppLog;
import app.prefs.AppPreferences;
import viewer.BrightnessHelper;
import viewer.ToastHelper;

public class ViewerSettingActivity extends BaseAppCompatActivity {

    private static final String LOG_TAG = ViewerSettingActivity.class.getSimpleName();
    /**
     * Packed colour of the chosen preset, read by the caller and by applySettingsAndFinish. Being
     * static, it keeps its value across instances, and it stays null until applyPreviewColor runs
     * with fixedLayout false.
     */
    public static Integer backgroundColor = null;

    private LinearLayout backgroundLayout, pageLayout;
    private RelativeLayout scrollViewLayout;
    private LinearLayout regionTypeLayout;
    private RelativeLayout gestureBrightLayout;
    private LinearLayout magnifierLayout, volumeKeyLayout;
    private LinearLayout soundLayout, landPageLayout, bottomInfoLayout;
    private TextView regionTypeTextView, regionValueTextView;
    private ToggleButton magnifierValue, volumeKeyValue, soundValue, landPageValue;
    private ToggleButton gestureBrightValue;
    private String gestureBrightSetting, pageTurnSetting, volumeKeySetting, soundSetting;
    private TextView previewText, pageEffectValue, pageSetTextView, gestureBrightTextView, gestureBrightSubTextView,
            volumeKeyTextView, soundTextView, landPageTextView,
            scrollViewTextView, scrollViewSubTextView, bottomInfoValue;
    private View backgroundLine, volumeKeyLine, landPageLine, gestureLine, scrollViewLine, pageLine;
    private Button closeBtn;
    /**
     * Both are static, so they outlive one screen. With a fixed layout onCreate does not reload
     * scrollMode, and the field keeps whatever an earlier instance or a listener left in it. "3"
     * is the scroll-on value that ScrollCheckedListener writes.
     */
    private static String pageEffectFlag, scrollMode;
    /**
     * onCreate loads only the one matching pageDirection; the other stays null unless a region
     * result fills both.
     */
    private String regionType, reverseRegionType;
    /**
     * Background code as stored when the screen opened (forced to "0" for fixed layouts); it is
     * the baseline for checkBackgroundColorChanged.
     */
    private String savedBackgroundCode;
    private String pageInfoMode;
    /**
     * Text colour string of the current preset, returned to the caller with the background-change
     * extras.
     */
    private String textColor;
    /**
     * Once set to true by checkBackgroundColorChanged it never goes back to false in this class.
     */
    private boolean colorChanged;
    /**
     * Ten preset buttons; the index matches the last digit of the two-digit code, so button 5 is
     * code "05".
     */
    private Button[] backgroundColors;
    private ToggleButton scrollValue;
    private boolean fixedLayout;
    private boolean mediaOverlay;
    private ViewerContainer.PageDirection pageDirection;
    /**
     * Taken from the intent and used only in onPause to save the read position; it stays 0 when
     * the extra is absent.
     */
    private double currentReadPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.infoTagged(LOG_TAG, "Activity Create");

        // Without extras fixedLayout and mediaOverlay stay false and pageDirection stays null. A
        // null direction takes the non-LTR branches everywhere, so the reverse region type is
        // used.
        if (getIntent().getExtras() != null) {
            currentReadPage = getIntent().getExtras().getDouble("CURRENT_READ_PAGE");
            fixedLayout = getIntent().getExtras().getBoolean("fixedLayout");
            mediaOverlay = getIntent().getExtras().getBoolean("mediaOverlayType");
            pageDirection = (ViewerContainer.PageDirection) getIntent().getExtras().get("page_direction");
        }
        setContentView(R.layout.viewer_environment_setup_popup);

        // Must run before any setup method, since they all dereference the view fields.
        findMyViews();

        // pageTurnSetting below reads the same value; only pageEffectFlag is later changed by
        // results and shown in labels.
        pageEffectFlag = ViewerSettings2.getInstance().getPageEffect(this);
        if (!fixedLayout) {
            scrollMode = ViewerSettings2.getInstance().getScrollEffect(this);
        }
        savedBackgroundCode = ViewerSettings2.getInstance().getBackgroundColor(this);

        // Only the region type for the active reading direction is loaded, and refreshLabels later
        // switches on that same field.
        if (pageDirection == ViewerContainer.PageDirection.LTR) {
            regionType = ViewerSettings2.getInstance().getRegionType(this);
        } else {
            reverseRegionType = ViewerSettings2.getInstance().getReverseRegionType(this);
        }
        pageInfoMode = ViewerSettings2.getInstance().getPageInfo(this);

        gestureBrightSetting = ViewerSettings2.getInstance().getGestureBright(this);
        pageTurnSetting = ViewerSettings2.getInstance().getPageEffect(this);
        volumeKeySetting = ViewerSettings2.getInstance().getVolumekeyEffect(this);
        soundSetting = ViewerSettings2.getInstance().getSoundEffect(this);

        // E-ink builds hide the background and volume-key rows. The land-page row is shown only
        // when ViewerSettings2 reports landscape, so in portrait it is hidden.
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            backgroundLayout.setVisibility(View.GONE);
            backgroundLine.setVisibility(View.GONE);
            volumeKeyLayout.setVisibility(View.GONE);
            volumeKeyLine.setVisibility(View.GONE);

            int visible = ViewerSettings2.getInstance().isPortrait(this) ? View.GONE : View.VISIBLE;
            landPageLayout.setVisibility(visible);
            landPageLine.setVisibility(visible);
        }

        // The order matters. Several setups call setChecked after registering a listener, and a
        // changed state fires that listener, which persists values and may call refreshLabels.
        // setupScroll must therefore come after the views used by refreshLabels are wired.
        setupColorButtons();
        setupRegionType();
        setupGestureBright();
        setupVolumeKey();
        setupPageLayout();
        setupScroll();
        setupSound();
        setupLandPage();
        setupPageInfo();

        // Runs once more after all setups, so labels reflect the loaded values even when no
        // listener fired.
        refreshLabels();
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close button takes the same path as the back key, so both return a result.
                onBackPressed();
            }
        });
    }

    /**
     * Builds the result on the same intent that launched this screen and finishes with RESULT_OK.
     * The caller reads resultType, regionType, reverseRegionType, backgroundColor and landPage
     * from it.
     */
    private void applySettingsAndFinish() {
        Intent intent = getIntent();
        // With a fixed layout, colour changes are never reported or applied to BookHelper;
        // applyPreviewColor also skips storing them.
        if (!fixedLayout && checkBackgroundColorChanged()) {
            intent.putExtra("isBackgroundColorChanged", true);
            intent.putExtra("textColor", textColor);
            BookHelper.setBackgroundColor(backgroundColor);
        }
        // Scroll mode takes priority in resultType. For example, scrollMode "3" sends "3", while
        // scrollMode "0" with pageEffectFlag "2" sends "2".
        if ("3".equals(scrollMode)) {
            intent.putExtra("resultType", scrollMode);
        } else {
            intent.putExtra("resultType", pageEffectFlag);
        }
        intent.putExtra("regionType", regionType);
        intent.putExtra("reverseRegionType", reverseRegionType);
        intent.putExtra("backgroundColor", backgroundColor);
        intent.putExtra("landPage", landPageValue.isChecked());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Marks the selected preset by clearing the label on all ten buttons and writing it only on
     * the matching one, then updates the preview through applyPreviewColor. Each preset accepts a
     * one-digit and a two-digit code, and applyPreviewColor always receives the two-digit form.
     * For example, "5" and "07" both select the green preset and store "07". A code matching no
     * case leaves every button blank and the preview as it was.
     */
    private void setBackgroundColorPreset(String backgroundCode, boolean fromClickEvent) {
        for (Button b : backgroundColors) {
            b.setText("");
        }
        switch (backgroundCode) {
            case "7":
            case "00":
                applyPreviewColor("00", 0x43392F, "#f5f5f5", R.drawable.ic_setting_bg_brown);
                backgroundColors[0].setText(R.string.viewer_setting_text_ga);
                backgroundColors[0].setTextColor(Color.parseColor("#f5f5f5"));
                break;
            case "1":
            case "03":
                applyPreviewColor("03", 0x000000, "#bebebe", R.drawable.ic_setting_bg_black);
                backgroundColors[3].setText(R.string.viewer_setting_text_ga);
                backgroundColors[3].setTextColor(Color.parseColor("#bebebe"));
                break;
            case "2":
            case "05":
                applyPreviewColor("05", 0xD1D1D1, "#000000", R.drawable.ic_setting_bg_gray);
                backgroundColors[5].setText(R.string.viewer_setting_text_ga);
                backgroundColors[5].setTextColor(Color.parseColor("#000000"));
                break;
            case "3":
            case "09":
                applyPreviewColor("09", 0xF4E6E9, "#000000", R.drawable.ic_setting_bg_pink);
                backgroundColors[9].setText(R.string.viewer_setting_text_ga);
                backgroundColors[9].setTextColor(Color.parseColor("#000000"));
                break;
            case "4":
            case "08":
                applyPreviewColor("08", 0xE4E6F2, "#000000", R.drawable.ic_setting_bg_skyblue);
                backgroundColors[8].setText(R.string.viewer_setting_text_ga);
                backgroundColors[8].setTextColor(Color.parseColor("#000000"));
                break;
            case "5":
            case "07":
                applyPreviewColor("07", 0xDDEAD6, "#000000", R.drawable.ic_setting_bg_green);
                backgroundColors[7].setText(R.string.viewer_setting_text_ga);
                backgroundColors[7].setTextColor(Color.parseColor("#000000"));
                break;
            case "6":
            case "06":
                applyPreviewColor("06", 0xEEE6CA, "#000000", R.drawable.ic_setting_bg_beige);
                backgroundColors[6].setText(R.string.viewer_setting_text_ga);
                backgroundColors[6].setTextColor(Color.parseColor("#000000"));
                break;
            case "0":
            case "04":
                applyPreviewColor("04", 0xFFFFFF, "#000000", R.drawable.ic_setting_bg_white);
                backgroundColors[4].setText(R.string.viewer_setting_text_ga);
                backgroundColors[4].setTextColor(Color.parseColor("#000000"));
                break;
            case "01":
                applyPreviewColor("01", 0x44615F, "#f5f5f5", R.drawable.ic_setting_bg_darkgreen);
                backgroundColors[1].setText(R.string.viewer_setting_text_ga);
                backgroundColors[1].setTextColor(Color.parseColor("#f5f5f5"));
                break;
            case "02":
                applyPreviewColor("02", 0x222222, "#f5f5f5", R.drawable.ic_setting_bg_blacklight);
                backgroundColors[2].setText(R.string.viewer_setting_text_ga);
                backgroundColors[2].setTextColor(Color.parseColor("#f5f5f5"));
                break;
        }

        // Only user taps are counted; the initial call from setupColorButtons passes false. The
        // event name ends with the raw code, such as "BackgroundColorUseCount05".
        if (fromClickEvent) {
            EBookCaseApplication.getInstance().logFirebaseEvent("BackgroundColorUseCount" + backgroundCode);
        }
    }

    private void setupRegionType() {
        regionTypeLayout.setOnClickListener(this::onRegionClick);
        // Unlike most rows, this one is gated only by scroll mode, so with a fixed layout it stays
        // enabled and opens RegionSettingActivity with the flag passed along.
        setEnabledWithViews(!"3".equals(scrollMode), null, regionTypeLayout, regionTypeTextView, regionValueTextView);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupColorButtons() {
        // findViewById(color0 + i) assumes the ten preview button ids are consecutive integers in
        // R, from color0 to color9.
        backgroundColors = new Button[10];
        for (int i = 0; i < backgroundColors.length; ++i) {
            backgroundColors[i] = (Button) findViewById(R.id.viewer_effect_setting_preview_color0 + i);
            backgroundColors[i].setOnClickListener(new BackgroundColorClickListener());
        }

        // One dialog builder is created up front and shared by every touch on the preview text.
        AlertDialog.Builder dialogBuilder = ReadingTimeTracker.createDialogBuilder(this);
        previewText.setOnTouchListener((v, event) -> onPreviewTouch(dialogBuilder, v, event));
        // Fixed layouts always preview preset "0" (white), and applyPreviewColor then skips
        // storing it.
        if (fixedLayout) {
            savedBackgroundCode = "0";
        }
        setBackgroundColorPreset(savedBackgroundCode, false);
    }

    private void setupGestureBright() {
        gestureBrightValue.setOnCheckedChangeListener(new GestureBrightCheckedListener());
        gestureBrightLayout.setOnClickListener(this::onGestureBrightClick);
        updateGestureBrightEnabled();
        // The listener is already registered, so loading "true" fires
        // GestureBrightCheckedListener. That re-saves the setting and calls applySwipeBrightness,
        // which needs ViewerEpubMainActivity.viewerContainer to exist.
        gestureBrightValue.setChecked(gestureBrightSetting.equals("true"));
    }

    private void setupLandPage() {
        landPageValue.setOnCheckedChangeListener(new LandPageCheckedListener());
        landPageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message;
                if (fixedLayout) {
                    message = getString(R.string.viewer_alert_txt_fiexdLyaout);
                } else if ("3".equals(scrollMode)) {
                    message = getString(R.string.do_not_action_on_scroll_mode);
                } else {
                    // Flipping the toggle fires LandPageCheckedListener, which persists the value
                    // and changes the column count live.
                    landPageValue.setChecked(!landPageValue.isChecked());
                    return;
                }
                ToastHelper.showToastWithDuration(ViewerSettingActivity.this, message, Toast.LENGTH_LONG);
            }
        });
        setTogglesEnabled(landPageValue, landPageLayout, landPageTextView);
        // Called after the listener is set, so a stored "true" immediately sets two columns on the
        // viewer container.
        landPageValue.setChecked(ViewerSettings2.getInstance().getLandPage(this).equals("true"));
    }

    private void setupPageLayout() {
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            pageLayout.setVisibility(View.GONE);
            pageLine.setVisibility(View.GONE);
        }
        pageLayout.setOnClickListener(this::onPageClick);
        // Only the two text views are disabled here; the layout stays clickable, so onPageClick
        // can still show a toast explaining why.
        boolean pageEnabled = !fixedLayout && !"3".equals(scrollMode);
        pageEffectValue.setEnabled(pageEnabled);
        pageSetTextView.setEnabled(pageEnabled);
    }

    private void setupPageInfo() {
        bottomInfoLayout.setOnClickListener(this::onPageInfoClick);
    }

    private void setupScroll() {
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            scrollViewLayout.setVisibility(View.GONE);
            scrollViewLine.setVisibility(View.GONE);
        }
        scrollValue.setOnCheckedChangeListener(new ScrollCheckedListener());
        scrollViewLayout.setOnClickListener(this::onScrollClick);
        updateScrollEnabled();
        // When scrollMode is "3" this checks the toggle and fires ScrollCheckedListener. That
        // rewrites "3", refreshes labels and updates swipe brightness during creation.
        scrollValue.setChecked("3".equals(scrollMode));
    }

    private void setupSound() {
        soundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message;
                if (fixedLayout) {
                    message = getString(R.string.viewer_alert_txt_fiexdLyaout);
                } else if ("3".equals(scrollMode)) {
                    message = getString(R.string.do_not_action_on_scroll_mode);
                } else {
                    soundValue.setChecked(!soundValue.isChecked());
                    return;
                }
                ToastHelper.showToastWithDuration(ViewerSettingActivity.this, message, Toast.LENGTH_LONG);
            }
        });
        // The row is disabled before the listener is added, and loading the stored value
        // afterwards persists "true" again when it fires.
        setTogglesEnabled(soundValue, soundLayout, soundTextView);
        soundValue.setOnCheckedChangeListener(new SoundCheckedListener());
        soundValue.setChecked(soundSetting.equals("true"));
    }

    /**
     * Resolves every view from the layout set in onCreate; it must run after setContentView.
     */
    private void findMyViews() {
        closeBtn = (Button) findViewById(R.id.viewer_effect_setting_close_btn);
        previewText = (TextView) findViewById(R.id.viewer_effect_setting_preview);
        backgroundLayout = (LinearLayout) findViewById(R.id.viewer_effect_setting_background);
        backgroundLine = findViewById(R.id.viewer_effect_setting_background_line);
        scrollViewLayout = (RelativeLayout) findViewById(R.id.viewer_effect_scroll_view_layout);
        scrollValue = (ToggleButton) findViewById(R.id.viewer_effect_setting_set_scroll_view_value);
        scrollViewTextView = (TextView) findViewById(R.id.viewer_effect_setting_set_scroll_view);
        scrollViewSubTextView = (TextView) findViewById(R.id.viewer_effect_setting_set_scroll_view_sub);
        scrollViewLine = findViewById(R.id.viewer_effect_setting_set_scroll_view_value_line);
        pageLayout = (LinearLayout) findViewById(R.id.viewer_effect_setting_set_page_layout);
        pageSetTextView = (TextView) findViewById(R.id.viewer_effect_setting_set_page);
        pageEffectValue = (TextView) findViewById(R.id.viewer_effect_setting_set_page_value);
        pageLine = findViewById(R.id.viewer_effect_setting_set_page_line);
        regionTypeLayout = (LinearLayout) findViewById(R.id.viewer_effect_setting_set_region_type_layout);
        regionTypeTextView = (TextView) findViewById(R.id.viewer_effect_setting_set_region_type);
        regionValueTextView = (TextView) findViewById(R.id.viewer_effect_setting_set_region_value);
        gestureBrightLayout = (RelativeLayout) findViewById(R.id.viewer_effect_gesture_bright_layout);
        gestureBrightValue = (ToggleButton) findViewById(R.id.viewer_effect_setting_set_gesture_bright_value);
        gestureBrightTextView = (TextView) findViewById(R.id.viewer_effect_setting_set_gesture_bright);
        gestureBrightSubTextView = (TextView) findViewById(R.id.viewer_effect_setting_set_gesture_bright_sub);
        gestureLine = findViewById(R.id.viewer_effect_setting_set_gesture_line);
        magnifierLayout = (LinearLayout) findViewById(R.id.viewer_effect_setting_magnifier_layout);
        magnifierValue = (ToggleButton) findViewById(R.id.viewer_effect_setting_set_magnifier_value);
        volumeKeyLayout = (LinearLayout) findViewById(R.id.viewer_effect_setting_volumkey);
        volumeKeyValue = (ToggleButton) findViewById(R.id.viewer_effect_setting_set_volumkey_value);
        volumeKeyTextView = (TextView) findViewById(R.id.viewer_effect_setting_set_volumkey);
        volumeKeyLine = findViewById(R.id.viewer_effect_setting_set_volumkey_line);
        soundLayout = (LinearLayout) findViewById(R.id.viewer_effect_setting_set_sound_layout);
        soundValue = (ToggleButton) findViewById(R.id.viewer_effect_setting_set_sound_value);
        soundTextView = (TextView) findViewById(R.id.viewer_effect_setting_set_sound);
        landPageLayout = (LinearLayout) findViewById(R.id.viewer_effect_setting_landpage2);
        landPageTextView = (TextView) findViewById(R.id.viewer_effect_setting_set_landpage2);
        landPageValue = (ToggleButton) findViewById(R.id.viewer_effect_setting_set_landpage2_value);
        landPageLine = findViewById(R.id.viewer_effect_setting_set_landpage2_line);
        bottomInfoLayout = (LinearLayout) findViewById(R.id.viewer_effect_setting_bottom_info_layout);
        bottomInfoValue = (TextView) findViewById(R.id.viewer_effect_setting_bottom_info_value);
    }

    private void setupVolumeKey() {
        volumeKeyValue.setOnCheckedChangeListener(new VolumeKeyCheckedListener());
        volumeKeyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message;
                if (fixedLayout) {
                    message = getString(R.string.viewer_alert_txt_fiexdLyaout);
                } else if ("3".equals(scrollMode)) {
                    message = getString(R.string.do_not_action_on_scroll_mode);
                } else {
                    volumeKeyValue.setChecked(!volumeKeyValue.isChecked());
                    return;
                }
                ToastHelper.showToastWithDuration(ViewerSettingActivity.this, message, Toast.LENGTH_LONG);
            }
        });
        // Rows here are disabled only through setTogglesEnabled. The click listener still runs the
        // fixed-layout and scroll-mode checks in case the row receives a click.
        setTogglesEnabled(volumeKeyValue, volumeKeyLayout, volumeKeyTextView);
        volumeKeyValue.setChecked(volumeKeySetting.equals("true"));
    }

    private void onRegionClick(View view) {
        if ("3".equals(scrollMode)) {
            ToastHelper.showToastWithDuration(this, getString(R.string.do_not_action_on_scroll_mode), Toast.LENGTH_LONG);
            return;
        }
        Intent intent = new Intent(getApplicationContext(), RegionSettingActivity.class);
        intent.putExtra("fixedLayout", fixedLayout);
        // Request code 2000 selects the region branch in onActivityResult.
        startActivityForResult(intent, 2000);
    }

    /**
     * Static helper so the lambda in setupColorButtons can forward touches without capturing the
     * activity.
     */
    private static boolean onPreviewTouch(AlertDialog.Builder dialogBuilder, View v, MotionEvent event) {
        return ReadingTimeTracker.onTouch(v, event, dialogBuilder);
    }

    private void onGestureBrightClick(View v) {
        final String message;

        if (fixedLayout) {
            message = getString(R.string.viewer_alert_txt_fiexdLyaout);
        } else if ("3".equals(scrollMode)) {
            message = getString(R.string.do_not_action_on_scroll_mode);
        } else {
            // When the system-brightness preference is on, the tap is ignored silently, with no
            // toast and no toggle.
            if (!AppPreferences.Companion.getInstance().getSystemBrightnessCheck()) {
                gestureBrightValue.setChecked(!gestureBrightValue.isChecked());
            }
            return;
        }
        ToastHelper.showToastWithDuration(this, message, Toast.LENGTH_LONG);
    }

    private void onPageClick(View v) {
        String message;

        if (fixedLayout) {
            message = getString(R.string.viewer_alert_txt_fiexdLyaout);
        } else if ("3".equals(scrollMode)) {
            message = getString(R.string.do_not_action_on_scroll_mode);
        } else {
            Intent intent = new Intent(getApplicationContext(), PageSettingActivity.class);
            intent.putExtra("fixedLayout", fixedLayout);
            // Request code 1000 selects the page-effect branch in onActivityResult.
            startActivityForResult(intent, 1000);
            return;
        }
        ToastHelper.showToastWithDuration(this, message, Toast.LENGTH_LONG);

    }

    private void onPageInfoClick(View v) {
        Intent intent = new Intent(getApplicationContext(), PageInfoSettingActivity.class);
        // Request code 3000 selects the page-info branch in onActivityResult.
        startActivityForResult(intent, 3000);
    }

    private void onScrollClick(View v) {
        if (fixedLayout) {
            final String message = getString(R.string.viewer_alert_txt_fiexdLyaout);
            ToastHelper.showToastWithDuration(this, message, Toast.LENGTH_LONG);
        } else {
            // Scroll mode itself does not block this row, so the user can always turn scroll off
            // again. The flip fires ScrollCheckedListener.
            scrollValue.setChecked(!scrollValue.isChecked());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                // Any result other than RESULT_OK leaves state and labels untouched. An OK result is
                // expected to carry data.
                if (resultCode != RESULT_OK) {
                    return;
                }
                // The page-setting screen returns its effect in the extra, while the region type
                // for the current direction is re-read from ViewerSettings2.
                pageEffectFlag = data.getStringExtra("pgEffectFlg");
                if (pageDirection == ViewerContainer.PageDirection.LTR) {
                    regionType = ViewerSettings2.getInstance().getRegionType(this);
                } else {
                    reverseRegionType = ViewerSettings2.getInstance().getReverseRegionType(this);
                }
                break;
            case 2000:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // The region screen returns only region types in extras, so page effect and, for
                // reflowable books, scroll mode are re-read from ViewerSettings2. Both region
                // types are taken from the result, so either may become null if the extra is
                // absent.
                pageEffectFlag = ViewerSettings2.getInstance().getPageEffect(this);
                if (!fixedLayout) {
                    scrollMode = ViewerSettings2.getInstance().getScrollEffect(this);
                }
                regionType = data.getStringExtra("regionTypeFlg");
                reverseRegionType = data.getStringExtra("reverseRegionTypeFlg");
                break;
            case 3000:
                if (resultCode != RESULT_OK) {
                    return;
                }
                pageInfoMode = data.getStringExtra("pageInfoMode");
                break;
            default:
                // Unknown request codes return before refreshLabels, so nothing on screen changes.
                return;
        }
        refreshLabels();
    }

    // 변경된 요소로 라벨을 갱신하는 함수
    private void refreshLabels() {
        // Fixed layouts show the no-effect label and the region label only. Enabled states and row
        // visibility are not recomputed here; they keep what the setup methods set.
        if (fixedLayout) {
            pageEffectValue.setText(R.string.viewer_setting_not_effect);
            if (pageDirection == ViewerContainer.PageDirection.LTR) {
                // A region value matching no case leaves the previous label text in place.
                switch (regionType) {
                    case "TopOrBottom":
                        regionValueTextView.setText(R.string.viewer_region_top_bottom);
                        break;
                    case "LeftOrRight_NEXT_PREV":
                        regionValueTextView.setText(R.string.viewer_region_next_prev);
                        break;
                    case "LeftOrRight_NEXT_NEXT":
                        regionValueTextView.setText(R.string.viewer_region_next_next);
                        break;
                    case "LeftOrRight_PREV_NEXT":
                        regionValueTextView.setText(R.string.viewer_region_default);
                        break;
                }
            } else {
                switch (reverseRegionType) {
                    case "TopOrBottom":
                        regionValueTextView.setText(R.string.viewer_region_top_bottom);
                        break;
                    case "LeftOrRight_NEXT_PREV":
                        regionValueTextView.setText(R.string.viewer_region_next_prev);
                        break;
                    case "LeftOrRight_NEXT_NEXT":
                        regionValueTextView.setText(R.string.viewer_region_next_next);
                        break;
                    case "LeftOrRight_PREV_NEXT":
                        regionValueTextView.setText(R.string.viewer_region_default);
                        break;
                }
            }
        } else {
            // Flags outside "0" to "2" leave the current label text unchanged.
            switch (pageEffectFlag) {
                case "0":
                    pageEffectValue.setText(R.string.viewer_setting_not_effect);
                    break;
                case "1":
                    pageEffectValue.setText(R.string.viewer_setting_slide_effect);
                    break;
                case "2":
                    pageEffectValue.setText(R.string.viewer_setting_slowly_effect);
                    break;
            }
            if (pageDirection == ViewerContainer.PageDirection.LTR) {
                switch (regionType) {
                    case "TopOrBottom":
                        regionValueTextView.setText(R.string.viewer_region_top_bottom);
                        break;
                    case "LeftOrRight_NEXT_PREV":
                        regionValueTextView.setText(R.string.viewer_region_next_prev);
                        break;
                    case "LeftOrRight_NEXT_NEXT":
                        regionValueTextView.setText(R.string.viewer_region_next_next);
                        break;
                    case "LeftOrRight_PREV_NEXT":
                        regionValueTextView.setText(R.string.viewer_region_default);
                        break;
                }
            } else {
                switch (reverseRegionType) {
                    case "TopOrBottom":
                        regionValueTextView.setText(R.string.viewer_region_top_bottom);
                        break;
                    case "LeftOrRight_NEXT_PREV":
                        regionValueTextView.setText(R.string.viewer_region_next_prev);
                        break;
                    case "LeftOrRight_NEXT_NEXT":
                        regionValueTextView.setText(R.string.viewer_region_next_next);
                        break;
                    case "LeftOrRight_PREV_NEXT":
                        regionValueTextView.setText(R.string.viewer_region_default);
                        break;
                }
            }

            // Re-applies enabled states after a change. For example, turning scroll on ("3")
            // disables the region, page, volume-key, sound and land-page rows and gesture
            // brightness, while the scroll row stays enabled because updateScrollEnabled checks
            // only fixedLayout.
            setTogglesEnabled(null, regionTypeLayout, regionTypeTextView, regionValueTextView);
            updateScrollEnabled();

            setTogglesEnabled(null, pageLayout, pageEffectValue, pageSetTextView);
            updateGestureBrightEnabled();

            setTogglesEnabled(volumeKeyValue, volumeKeyLayout, volumeKeyTextView);
            setTogglesEnabled(soundValue, soundLayout, soundTextView);
            setTogglesEnabled(landPageValue, landPageLayout, landPageTextView);

            // Visibility of the eight setting rows is recomputed only on this non-fixed path.
            updateLayoutVisibility();
        }
        // Runs for both layouts, since page info can change from either.
        refreshPageInfoLabel();
    }

    private void refreshPageInfoLabel() {
        // Modes "0" to "4" each pick a label; any other value leaves the text unchanged.
        switch (pageInfoMode) {
            case "1":
                bottomInfoValue.setText(R.string.viewer_setting_page_number);
                break;
            case "2":
                bottomInfoValue.setText(R.string.viewer_setting_page_number_page_percent);
                break;
            case "0":
                bottomInfoValue.setText(R.string.viewer_setting_page_percent);
                break;
            case "3":
                bottomInfoValue.setText(R.string.viewer_setting_timestamp);
                break;
            case "4":
                bottomInfoValue.setText(R.string.viewer_setting_none);
                break;
        }
    }


    private void updateLayoutVisibility() {
        final View[] VIEWS_VISIBLE_IF_PROJECT_TYPE_ISNOT_EINK = {
                pageLayout,
                regionTypeLayout,
                gestureBrightLayout,
                magnifierLayout,
                volumeKeyLayout,
                soundLayout,
                landPageLayout,
                bottomInfoLayout,
        };

        // StoreLauncher.setLayoutVisibility decides the visibility of every row in the array,
        // using the context field.
        StoreLauncher.setLayoutVisibility(context, VIEWS_VISIBLE_IF_PROJECT_TYPE_ISNOT_EINK);
    }

    /**
     * The parameter backgroundColor shadows the static field, hence the class-qualified assignment
     * below. The preview always updates, but the code, text colour and static colour are stored
     * only for reflowable books.
     */
    private void applyPreviewColor(String backgroundCode, int backgroundColor, String textColor, int drawable) {
        previewText.setBackground(ContextCompat.getDrawable(context, drawable));
        previewText.setTextColor(Color.parseColor(textColor));

        if (!fixedLayout) {
            ViewerSettings2.getInstance().setBackgroundColor(this, backgroundCode);
            this.textColor = textColor;
            ViewerSettingActivity.backgroundColor = backgroundColor;
        }
    }

    private void updateSwipeBrightness() {
        // Reads the persisted gesture setting rather than the toggle, so it matches what
        // GestureBrightCheckedListener last saved.
        applySwipeBrightness(ViewerSettings2.getInstance().getGestureBright(this).equals("true"));
    }

    private void applySwipeBrightness(boolean enabled) {
        final boolean swipe;
        // Reads scroll mode from ViewerSettings2, not the static field, so it relies on
        // ScrollCheckedListener saving before it calls this. For example, gesture on with a stored
        // scroll effect of "3" gives false.
        swipe = enabled && !ViewerSettings2.getInstance().getScrollEffect(context).equals("3");
        ViewerEpubMainActivity.viewerContainer.setSwipeBrightnessAvailability(swipe);
        if (swipe) {
            // The angle threshold is pushed only when swipe brightness is turned on; turning it
            // off leaves the previous threshold.
            ViewerEpubMainActivity.viewerContainer.setSwipeBrightnessAngleThreshold(AppPreferences.Companion.getInstance().getBrightnessAngle());
        }
    }

    private void setTogglesEnabled(ToggleButton toggle, View... viewsAsImageView) {
        // Disabled in scroll mode ("3") and for fixed layouts
        boolean enabled = !"3".equals(scrollMode) && !fixedLayout;
        // Row enabling for toggles that obey both scroll mode and fixed layout; the toggle may be
        // null for rows without one.
        setEnabledWithViews(enabled, toggle, viewsAsImageView);
    }

    private void setEnabledWithViews(boolean clickable, ToggleButton toggle, View... views) {
        // Null entries in the array are skipped, and a null array skips the views and their
        // pointer icons, while the toggle is still handled.
        if (views != null) {
            for (View view : views) {
                if (view != null) {
                    view.setEnabled(clickable);
                }
            }
            // Called after the enabled flags are set, so StoreLauncher receives the views in their
            // new state.
            StoreLauncher.applyPointerIconByState(context, views);
        }

        if (toggle != null) {
            // Both flags are set, so a disabled toggle neither looks active nor reacts to direct
            // taps.
            toggle.setClickable(clickable);
            toggle.setEnabled(clickable);
        }
    }

    private void updateGestureBrightEnabled() {
        // All three must hold. For example, system brightness off, scrollMode "0" and a reflowable
        // book enable it, while any one of them failing disables the toggle and its texts.
        boolean enabled = !AppPreferences.Companion.getInstance().getSystemBrightnessCheck()
                && !"3".equals(scrollMode) && !fixedLayout;
        setEnabledWithViews(enabled, gestureBrightValue, gestureBrightLayout, gestureBrightTextView, gestureBrightSubTextView);
    }

    private void updateScrollEnabled() {
        // Only fixed layout blocks the scroll row; scroll mode does not, so the user can turn it
        // off again.
        boolean enabled = !fixedLayout;
        setEnabledWithViews(enabled, scrollValue, scrollViewLayout, scrollViewTextView, scrollViewSubTextView);
    }

    @Override
    public void onBackPressed() {
        AppLog.infoTagged(LOG_TAG, "ViewerSettingActivity backpressed");

        // super.onBackPressed is not called, because applySettingsAndFinish sets the result and
        // finishes.
        applySettingsAndFinish();
    }

    public boolean checkBackgroundColorChanged() {
        // Compares the code captured at open with the one stored now, as strings. For example,
        // opening on "03" and tapping gray stores "05" and reports a change.
        if (!savedBackgroundCode.equals(ViewerSettings2.getInstance().getBackgroundColor(this))) {
            colorChanged = true;
            AppLog.infoTagged(LOG_TAG, "changed Color");
        }

        // The flag is sticky, so a later call still returns true even if the stored code matches
        // again.
        return colorChanged;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when a sub-screen opens, and saves the page passed in at
        // launch together with the current book id and title from ReaderState.
        ViewerBridge.getInstance().saveReadPosition(true, currentReadPage, ReaderState.getBookId(),
                ReaderState.getBookTitle());
        // Read-time records are discarded whenever this screen pauses.
        ReadingTimeTracker.clearRecords();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the application's current activity each time it comes to the
        // front.
        EBookCaseApplication.getInstance().setCurrentActivity(this);
        // Brightness is restored on each resume, following the system-brightness preference.
        BrightnessHelper.restoreBrightness(this,  AppPreferences.Companion.getInstance().getSystemBrightnessCheck());
    }

    private class VolumeKeyCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            EBookCaseApplication.getInstance().logFirebaseEvent("VolumeKeyPagingUseCount");
            // Only persists the value; nothing here changes the running viewer.
            ViewerSettings2.getInstance().setVolumekeyEffect(ViewerSettingActivity.this, isChecked ? "true" : "false");
        }
    }

    private class ScrollCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            EBookCaseApplication.getInstance().logFirebaseEvent("ScrollUseCount");
            EBookCaseApplication.getInstance().logEvent("ViewerScrollUse", isChecked ? "on" : "off");
            // Turning scroll off always writes "0", whatever non-scroll value was stored before.
            // The value is saved before refreshLabels and updateSwipeBrightness, because the
            // latter reads it back from ViewerSettings2.
            scrollMode = isChecked ? "3" : "0";
            ViewerSettings2.getInstance().setScrollEffect(ViewerSettingActivity.this, scrollMode);
            refreshLabels();
            // Re-evaluates swipe brightness from the stored gesture setting, since scroll mode "3"
            // forces it off.
            updateSwipeBrightness();
        }
    }

    private class LandPageCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            EBookCaseApplication.getInstance().logFirebaseEvent("LandscapeMode2PageViewUseCount");
            EBookCaseApplication.getInstance().logEvent("ViewerLandscape2Page", isChecked ? "on" : "off");
            ViewerSettings2.getInstance().setLandPage(ViewerSettingActivity.this, isChecked ? "true" : "false");
            // Applied live to the shared viewer container: two columns in landscape when checked,
            // one otherwise.
            ViewerEpubMainActivity.viewerContainer.setPageColumnOnLandscape(isChecked ? 2 : 1);
        }
    }

    private class GestureBrightCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            EBookCaseApplication.getInstance().logFirebaseEvent("GestureBrightUseCount");
            ViewerSettings2.getInstance().setGestureBright(ViewerSettingActivity.this, isChecked ? "true" : "false");
            // Passes the new state directly, and applySwipeBrightness still vetoes it when the
            // stored scroll effect is "3".
            applySwipeBrightness(isChecked);
        }
    }

    private class SoundCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            EBookCaseApplication.getInstance().logFirebaseEvent("SoundEffectUseCount");
            ViewerSettings2.getInstance().setSoundEffect(ViewerSettingActivity.this, isChecked ? "true" : "false");
        }
    }

    private class BackgroundColorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (fixedLayout) {
                String message = getString(R.string.viewer_alert_txt_fiexdLyaout);
                ToastHelper.showToastWithDuration(ViewerSettingActivity.this, message, Toast.LENGTH_LONG);
                return;
            }

            // These defaults are used only if the clicked view's id matches none of the ten
            // preview buttons.
            String colorName = "";
            String backgroundCode = "0";
            switch (v.getId()) {
                case R.id.viewer_effect_setting_preview_color0:
                    colorName = context.getString(R.string.viewer_setting_background_color_brown);
                    backgroundCode = "00";
                    break;
                case R.id.viewer_effect_setting_preview_color1:
                    colorName = context.getString(R.string.viewer_setting_background_color_darkgreen);
                    backgroundCode = "01";
                    break;
                case R.id.viewer_effect_setting_preview_color2:
                    colorName = context.getString(R.string.viewer_setting_background_color_blacklight);
                    backgroundCode = "02";
                    break;
                case R.id.viewer_effect_setting_preview_color3:
                    colorName = context.getString(R.string.viewer_setting_background_color_black);
                    backgroundCode = "03";
                    break;
                case R.id.viewer_effect_setting_preview_color4:
                    colorName = context.getString(R.string.viewer_setting_background_color_white);
                    backgroundCode = "04";
                    break;
                case R.id.viewer_effect_setting_preview_color5:
                    colorName = context.getString(R.string.viewer_setting_background_color_gray);
                    backgroundCode = "05";
                    break;
                case R.id.viewer_effect_setting_preview_color6:
                    colorName = context.getString(R.string.viewer_setting_background_color_beige);
                    backgroundCode = "06";
                    break;
                case R.id.viewer_effect_setting_preview_color7:
                    colorName = context.getString(R.string.viewer_setting_background_color_green);
                    backgroundCode = "07";
                    break;
                case R.id.viewer_effect_setting_preview_color8:
                    colorName = context.getString(R.string.viewer_setting_background_color_skyblue);
                    backgroundCode = "08";
                    break;
                case R.id.viewer_effect_setting_preview_color9:
                    colorName = context.getString(R.string.viewer_setting_background_color_pink);
                    backgroundCode = "09";
                    break;
            }
            // The event is logged with the localized colour name, not the code, so its value
            // depends on the device language.
            EBookCaseApplication.getInstance().logEvent("ViewerBackgroundColor", colorName);
            // The two-digit code goes through the shared preset path, which updates the preview,
            // stores the code and counts the use.
            setBackgroundColorPreset(backgroundCode, true);
        }
    }
}
