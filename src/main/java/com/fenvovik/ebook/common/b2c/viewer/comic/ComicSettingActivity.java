/*
 * Runs the comic viewer's settings screen: it takes the viewer's ComicControlSetting and read
 * direction from the launching intent, reads stored preferences from ViewerSettings2, and shows
 * them as toggles, region and page-info rows and a background-color picker. Choices go out two
 * ways: some are written straight to ViewerSettings2 as "true"/"false" strings or two-digit color
 * codes, and others are written as enum names into resultBundle. That bundle is returned with
 * RESULT_OK when the screen closes by the back key, back press or close button. Region and
 * page-info choices come back from child activities launched with request codes 1000 and 3000 and
 * are merged in onActivityResult.
 */
package com.fenvovik.ebook.common.b2c.viewer.comic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.PageInfoSettingActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.RegionSettingActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2;
import com.garrevio.viewer.control.comic.data.ComicControlSetting;
import com.garrevio.viewer.framework.data.PageColorType;
import com.garrevio.viewer.framework.data.PageDisplaySettingType;
import com.garrevio.viewer.framework.data.PageReadDirectionType;
import com.garrevio.viewer.framework.data.PageTurnEffectType;
import com.garrevio.viewer.framework.data.PageTurnSoundEffectType;
import com.garrevio.viewer.framework.data.PageTurnStartType;
import com.garrevio.viewer.framework.data.PageTurnVolumeKey;

import app.prefs.AppPreferences;
import logging.AppLog;
import viewer.BrightnessHelper;
import androidx.core.content.ContextCompat;

public class ComicSettingActivity extends BaseAppCompatActivity {
    private static final String TAG = "ComicSettingActivity";

    private Button closeButton;
    private LinearLayout backgroundLayout;
    private TextView previewText;

    private LinearLayout pageTurnLayout;
    private LinearLayout regionTypeLayout;
    private TextView regionValueText;
    private LinearLayout pageLayout;
    private View pageLine;
    private ToggleButton pageTurnToggle;
    private LinearLayout volumeKeyLayout;
    private View volumeKeyLine;
    private ToggleButton volumeKeyToggle;
    private LinearLayout soundLayout;
    private View landPage2Line;
    private ToggleButton soundToggle;
    private ToggleButton landPage2Toggle;
    private LinearLayout landPage2Layout;
    private LinearLayout blankPageLayout;
    private View blankPageLine;
    private TextView blankPageText;
    private ToggleButton blankPageToggle;
    private LinearLayout pageInfoLayout;
    private TextView pageInfoText;
    private TextView pageInfoValueText;

    private RelativeLayout gestureBrightLayout;
    private View gestureLine;
    private TextView gestureBrightText;
    private TextView gestureBrightSubText;
    private ToggleButton gestureBrightToggle;

    /**
     * Snapshot passed in by the viewer; it gives the first state of most toggles and is forwarded
     * unchanged to RegionSettingActivity.
     */
    private ComicControlSetting comicControlSetting;

    /**
     * onCreate loads only the field that matches pageReadDirection, so the other stays null until
     * onActivityResult assigns both; updateRegionText switches on the matching one alone.
     */
    private String regionType;
    private String reverseRegionType;
    private PageReadDirectionType pageReadDirection;
    /**
     * These three flags hold preference strings and are compared with equals("true"), so any other
     * value counts as off.
     */
    private String gestureBrightEnabled;
    private String volumeKeyEnabled;
    private String soundEffectEnabled;
    /**
     * Collects the values handed back to the viewer; a later putString for the same key replaces
     * an earlier one, so the last write before the screen closes wins.
     */
    private final Bundle resultBundle = new Bundle();
    /**
     * Left null until setupColorButtons runs; index i holds the button for two-digit color code i,
     * e.g. index 3 for "03".
     */
    private Button[] colorButtons;
    /**
     * Either a one-digit or a two-digit code as stored; selectColorButton accepts both forms and
     * stores the two-digit form back.
     */
    private String savedPageColor;
    private String pageInfoMode;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        this.bindViews();

        // 뷰어 컨트롤 세팅 가져오기
        this.comicControlSetting = (ComicControlSetting) getIntent().getSerializableExtra("COMIC_CONTROL_SETTING");
        // The direction enum arrives as a serializable extra; getExtras() is dereferenced
        // directly, so the intent must carry extras.
        this.pageReadDirection = (PageReadDirectionType) getIntent().getExtras().get("COMIC_PAGE_DIRECTION");

        // Read once here; later color changes are saved by applyBackgroundColor but do not update
        // this field.
        this.savedPageColor = ViewerSettings2.getInstance().getBackgroundColor(ComicSettingActivity.this);

        // Only the region type for the current reading direction is loaded; both values are
        // replaced later if RegionSettingActivity returns a result.
        if (this.pageReadDirection == PageReadDirectionType.LTR) {
            this.regionType = ViewerSettings2.getInstance().getRegionType(ComicSettingActivity.this);
        } else {
            this.reverseRegionType = ViewerSettings2.getInstance().getReverseRegionType(ComicSettingActivity.this);
        }

        // One of the two logged values is null at this point, because only one branch above ran.
        AppLog.infoTagged(TAG, "LTR : " + this.regionType + ", RTL : " + this.reverseRegionType);

        this.gestureBrightEnabled = ViewerSettings2.getInstance().getGestureBright(ComicSettingActivity.this);
        this.volumeKeyEnabled = ViewerSettings2.getInstance().getVolumekeyEffect(ComicSettingActivity.this);
        this.soundEffectEnabled = ViewerSettings2.getInstance().getSoundEffect(ComicSettingActivity.this);
        this.pageInfoMode = ViewerSettings2.getInstance().getPageInfo(ComicSettingActivity.this);

        // Must run after all the reads above, because the setup methods it calls read these
        // fields.
        this.applySettings(comicControlSetting);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from a child settings screen, with the flag
        // currently stored in AppPreferences.
        BrightnessHelper.restoreBrightness(ComicSettingActivity.this, AppPreferences.Companion.getInstance().getSystemBrightnessCheck());
    }

    /**
     * Must run before applySettings, which sets listeners and visibility on these views; the ten
     * color buttons are looked up later in setupColorButtons.
     */
    private void bindViews() {
        this.closeButton = findViewById(R.id.viewer_effect_setting_close_btn);
        this.backgroundLayout = findViewById(R.id.viewer_effect_setting_background);
        this.previewText = findViewById(R.id.viewer_effect_setting_preview);
        this.pageTurnLayout = findViewById(R.id.ly_viewer_pageturn_setting_layout);

        this.regionTypeLayout = findViewById(R.id.viewer_effect_setting_set_region_type_layout);
        this.regionValueText = findViewById(R.id.viewer_effect_setting_set_region_value);
        this.pageLayout = findViewById(R.id.viewer_effect_setting_set_page_layout);
        this.pageLine = findViewById(R.id.viewer_effect_setting_set_page_line);
        this.pageTurnToggle = findViewById(R.id.viewer_effect_setting_set_page_value);
        this.volumeKeyLayout = findViewById(R.id.viewer_effect_setting_volumkey);
        this.volumeKeyLine = findViewById(R.id.viewer_effect_setting_set_volumkey_line);
        this.volumeKeyToggle = findViewById(R.id.viewer_effect_setting_set_volumkey_value);
        this.soundLayout = findViewById(R.id.viewer_effect_setting_set_sound_layout);
        this.soundToggle = findViewById(R.id.viewer_effect_setting_set_sound_value);
        this.landPage2Layout = findViewById(R.id.viewer_effect_setting_landpage2);
        this.landPage2Line = findViewById(R.id.viewer_effect_setting_set_landpage2_line);
        this.landPage2Toggle = findViewById(R.id.viewer_effect_setting_set_landpage2_value);
        this.blankPageLayout = findViewById(R.id.viewer_effect_setting_blank_page);
        this.blankPageLine = findViewById(R.id.viewer_effect_setting_set_blank_page_line);
        this.blankPageText = findViewById(R.id.viewer_effect_setting_set_blank_page);
        this.blankPageToggle = findViewById(R.id.viewer_effect_setting_set_blank_page_value);
        this.pageInfoLayout = findViewById(R.id.viewer_effect_setting_set_page_info_layout);
        this.pageInfoText = findViewById(R.id.viewer_effect_setting_set_page_info);
        this.pageInfoValueText = findViewById(R.id.viewer_effect_setting_set_page_info_value);

        this.gestureBrightLayout = findViewById(R.id.viewer_effect_setting_set_gesture_bright_layout);
        this.gestureLine = findViewById(R.id.viewer_effect_setting_set_gesture_line);
        this.gestureBrightText = findViewById(R.id.viewer_effect_setting_set_gesture_bright);
        this.gestureBrightSubText = findViewById(R.id.viewer_effect_setting_set_gesture_bright_sub);
        this.gestureBrightToggle = findViewById(R.id.viewer_effect_setting_set_gesture_bright_value);
    }

    /**
     * The closing puts at the end run after every setup method, so they replace any bundle values
     * the toggle listeners wrote while initial checked states were being set. The bundle therefore
     * starts out equal to the incoming setting, and only later user actions change it.
     */
    private void applySettings(final ComicControlSetting comicControlSetting) {
        this.closeButton.setOnClickListener(v -> ComicSettingActivity.this.onBackPressed());

        // On EINK builds the color picker and volume-key row are hidden, and the two-page and
        // blank-page rows stay visible only in landscape.
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            this.backgroundLayout.setVisibility(View.GONE);
            this.blankPageLine.setVisibility(View.GONE);
            this.volumeKeyLayout.setVisibility(View.GONE);
            this.volumeKeyLine.setVisibility(View.GONE);
            final int visibility = ViewerSettings2.getInstance().isPortrait(ComicSettingActivity.this) ? View.GONE : View.VISIBLE;
            this.blankPageLayout.setVisibility(visibility);
            this.landPage2Layout.setVisibility(visibility);
            this.landPage2Line.setVisibility(visibility);
        }

        // Runs for every display type, before the branch below decides which rows are wired or
        // hidden.
        applyLayoutSettings();

        // For SCROLL the page-turn section is made invisible and only the color picker is set up;
        // for a display type that is neither SCROLL nor PAGETURN no row is set up and colorButtons
        // stays null.
        if (comicControlSetting.getPageDisplaySettingType() == PageDisplaySettingType.SCROLL) {
            this.hidePageTurnLayout();
            setupColorButtons();
        } else if (comicControlSetting.getPageDisplaySettingType() == PageDisplaySettingType.PAGETURN) {
            setupColorButtons();
            setupPageInfo();
            setupRegionClicks();
            setupGestureBright();
            // setupBlankPage must run before setupLandPage2, because setupLandPage2 enables or
            // disables the blank-page toggle according to the two-page setting.
            setupBlankPage();
            setupPageTurnEffect();
            setupVolumeKey();
            setupSoundEffect();
            setupLandPage2();
        }

        // String.valueOf turns each enum into its name, or into "null" when a getter returns null.
        this.resultBundle.putString("PAGE_COLOR_TYPE", String.valueOf(comicControlSetting.getPageColorType()));
        this.resultBundle.putString("PAGETURN_INPUT_REGION_TYPE", String.valueOf(comicControlSetting.getPageTurnInputRegionType()));
        this.resultBundle.putString("PAGETURN_START_TYPE", String.valueOf(comicControlSetting.getPageTurnStartType()));
        this.resultBundle.putString("PAGETURN_EFFECT_TYPE", String.valueOf(comicControlSetting.getPageTurnEffectType()));
        this.resultBundle.putString("PAGETURN_SOUNDEFFECT_TYPE", String.valueOf(comicControlSetting.getPageTurnSoundEffectType()));
        this.resultBundle.putString("PAGETURN_VOLUME_KEY", String.valueOf(comicControlSetting.getPageTurnVolumeKey()));
    }

    /**
     * INVISIBLE keeps the section's space in the layout, unlike GONE used for EINK rows.
     */
    private void hidePageTurnLayout() {
        this.pageTurnLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the label on all ten buttons, then marks the chosen one, recolors the preview and
     * saves the code. For example "1" falls into the "03" case: the preview gets the black
     * drawable with #bebebe text, button 3 gets the label, and "03" is stored. A code that matches
     * no case leaves every button unlabeled and colorText empty.
     */
    private void selectColorButton(final String pageColor, final boolean forGA) {
        String colorText = "";
        // Both form pairs in the switch below lead to the same button, so a one-digit stored value
        // is shown and saved as its two-digit code.
        final Button[] buttons = this.colorButtons;
        final int count = buttons.length;

        for (int i = 0; i < count; ++i) {
            final Button colorButton = buttons[i];
            colorButton.setText("");
        }

        switch (pageColor) {
            case "7":
            case "00":
                // applyBackgroundColor also persists the code, so reaching any case here saves the
                // color even when the screen was only opened.
                this.applyBackgroundColor("00", R.drawable.ic_setting_bg_brown, "#bebebe");
                this.colorButtons[0].setText(R.string.viewer_setting_text_ga);
                this.colorButtons[0].setTextColor(Color.parseColor("#bebebe"));
                colorText = this.context.getString(R.string.viewer_setting_background_color_brown);
                break;
            case "01":
                this.applyBackgroundColor("01", R.drawable.ic_setting_bg_darkgreen, "#f5f5f5");
                this.colorButtons[1].setText(R.string.viewer_setting_text_ga);
                this.colorButtons[1].setTextColor(Color.parseColor("#f5f5f5"));
                colorText = this.context.getString(R.string.viewer_setting_background_color_darkgreen);
                break;
            case "02":
                this.applyBackgroundColor("02", R.drawable.ic_setting_bg_blacklight, "#f5f5f5");
                this.colorButtons[2].setText(R.string.viewer_setting_text_ga);
                this.colorButtons[2].setTextColor(Color.parseColor("#f5f5f5"));
                colorText = this.context.getString(R.string.viewer_setting_background_color_blacklight);
                break;
            case "1":
            case "03":
                this.applyBackgroundColor("03", R.drawable.ic_setting_bg_black, "#bebebe");
                this.colorButtons[3].setText(R.string.viewer_setting_text_ga);
                this.colorButtons[3].setTextColor(Color.parseColor("#bebebe"));
                colorText = this.context.getString(R.string.viewer_setting_background_color_black);
                break;
            case "0":
            case "04":
                this.applyBackgroundColor("04", R.drawable.ic_setting_bg_white, "#000000");
                this.colorButtons[4].setText(R.string.viewer_setting_text_ga);
                this.colorButtons[4].setTextColor(Color.parseColor("#000000"));
                colorText = this.context.getString(R.string.viewer_setting_background_color_white);
                break;
            case "2":
            case "05":
                this.applyBackgroundColor("05", R.drawable.ic_setting_bg_gray, "#000000");
                this.colorButtons[5].setText(R.string.viewer_setting_text_ga);
                this.colorButtons[5].setTextColor(Color.parseColor("#000000"));
                colorText = this.context.getString(R.string.viewer_setting_background_color_gray);
                break;
            case "6":
            case "06":
                this.applyBackgroundColor("06", R.drawable.ic_setting_bg_beige, "#000000");
                this.colorButtons[6].setText(R.string.viewer_setting_text_ga);
                this.colorButtons[6].setTextColor(Color.parseColor("#000000"));
                colorText = this.context.getString(R.string.viewer_setting_background_color_beige);
                break;
            case "5":
            case "07":
                this.applyBackgroundColor("07", R.drawable.ic_setting_bg_green, "#000000");
                this.colorButtons[7].setText(R.string.viewer_setting_text_ga);
                this.colorButtons[7].setTextColor(Color.parseColor("#000000"));
                colorText = this.context.getString(R.string.viewer_setting_background_color_green);
                break;
            case "4":
            case "08":
                this.applyBackgroundColor("08", R.drawable.ic_setting_bg_skyblue, "#000000");
                this.colorButtons[8].setText(R.string.viewer_setting_text_ga);
                this.colorButtons[8].setTextColor(Color.parseColor("#000000"));
                colorText = this.context.getString(R.string.viewer_setting_background_color_skyblue);
                break;
            case "3":
            case "09":
                this.applyBackgroundColor("09", R.drawable.ic_setting_bg_pink, "#000000");
                this.colorButtons[9].setText(R.string.viewer_setting_text_ga);
                this.colorButtons[9].setTextColor(Color.parseColor("#000000"));
                colorText = this.context.getString(R.string.viewer_setting_background_color_pink);
                break;
        }

        // The event name appends pageColor as passed in; the click listener always passes a
        // two-digit code, so a click on button 5 logs "ZIPViewerBackgroundColorUseCount05".
        if (forGA) {
            EBookCaseApplication.getInstance().logFirebaseEvent("ZIPViewerBackgroundColorUseCount" + pageColor);
            EBookCaseApplication.getInstance().setFirebaseUserProperty("ViewerBackgroundColor", colorText);
        }
    }

    /**
     * Called in both the SCROLL and PAGETURN branches; every button shares one listener that tells
     * the buttons apart by view id.
     */
    private void setupColorButtons() {
        this.colorButtons = new Button[10];

        // the ten color buttons have consecutive view ids starting at this one
        for (int i = 0; i < this.colorButtons.length; ++i) {
            this.colorButtons[i] = findViewById(R.id.viewer_effect_setting_preview_color0 + i);
            this.colorButtons[i].setOnClickListener(this.colorClickListener);
        }

        // The first selection shows the stored color without logging analytics.
        this.selectColorButton(this.savedPageColor, false);
    }

    private final View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Keeps "00" when the view id matches no case, which marks the brown button.
            String pageColorType = "00";
            final int id = view.getId();

            switch (id) {
                case R.id.viewer_effect_setting_preview_color0:
                    // The bundle gets the viewer's PageColorType name (the viewer reads it with
                    // valueOf), while preferences get the two-digit code. Darkgreen and blacklight
                    // have no PageColorType: the viewer shows their codes as WHITE.
                    ComicSettingActivity.this.resultBundle.putString("PAGE_COLOR_TYPE", String.valueOf(PageColorType.BROWN));
                    pageColorType = "00";
                    break;
                case R.id.viewer_effect_setting_preview_color1:
                    ComicSettingActivity.this.resultBundle.putString("PAGE_COLOR_TYPE", String.valueOf(PageColorType.WHITE));
                    pageColorType = "01";
                    break;
                case R.id.viewer_effect_setting_preview_color2:
                    ComicSettingActivity.this.resultBundle.putString("PAGE_COLOR_TYPE", String.valueOf(PageColorType.WHITE));
                    pageColorType = "02";
                    break;
                case R.id.viewer_effect_setting_preview_color3:
                    ComicSettingActivity.this.resultBundle.putString("PAGE_COLOR_TYPE", String.valueOf(PageColorType.BLACK));
                    pageColorType = "03";
                    break;
                case R.id.viewer_effect_setting_preview_color4:
                    ComicSettingActivity.this.resultBundle.putString("PAGE_COLOR_TYPE", String.valueOf(PageColorType.WHITE));
                    pageColorType = "04";
                    break;
                case R.id.viewer_effect_setting_preview_color5:
                    ComicSettingActivity.this.resultBundle.putString("PAGE_COLOR_TYPE", String.valueOf(PageColorType.GRAY));
                    pageColorType = "05";
                    break;
                case R.id.viewer_effect_setting_preview_color6:
                    ComicSettingActivity.this.resultBundle.putString("PAGE_COLOR_TYPE", String.valueOf(PageColorType.BEIGE));
                    pageColorType = "06";
                    break;
                case R.id.viewer_effect_setting_preview_color7:
                    ComicSettingActivity.this.resultBundle.putString("PAGE_COLOR_TYPE", String.valueOf(PageColorType.GREEN));
                    pageColorType = "07";
                    break;
                case R.id.viewer_effect_setting_preview_color8:
                    ComicSettingActivity.this.resultBundle.putString("PAGE_COLOR_TYPE", String.valueOf(PageColorType.BLUE));
                    pageColorType = "08";
                    break;
                case R.id.viewer_effect_setting_preview_color9:
                    ComicSettingActivity.this.resultBundle.putString("PAGE_COLOR_TYPE", String.valueOf(PageColorType.PINK));
                    pageColorType = "09";
                    break;
            }

            // 테마 색상이 변경되면 User property도 초기화
            EBookCaseApplication.getInstance().setFirebaseUserProperty("ViewerBackgroundColor", "");
            // Passing true here makes selectColorButton log the event and set the user property
            // again, this time with the chosen color's name.
            ComicSettingActivity.this.selectColorButton(pageColorType, true);
        }
    };


    // 레이아웃 터치 영역
    @SuppressLint("ClickableViewAccessibility")
    private void setupRegionClicks() {
        // Tapping either the row or its value text opens RegionSettingActivity; the value text
        // forwards to the row through performClick.
        regionTypeLayout.setOnClickListener(this::openRegionSetting);
        regionValueText.setOnClickListener(this::onRegionValueClick);

        // Also refreshes the page-info text, because refreshRegionTexts updates both labels.
        refreshRegionTexts();
    }

    /**
     * Sends the current setting and direction so the child screen can edit the right region type;
     * the result comes back to onActivityResult with request code 1000.
     */
    private void openRegionSetting(View v) {
        final Intent intent = new Intent(getApplicationContext(), RegionSettingActivity.class);
        intent.putExtra("COMIC_CONTROL_SETTING", this.comicControlSetting);
        intent.putExtra("COMIC_PAGE_DIRECTION", this.pageReadDirection);
        startActivityForResult(intent, 1000);
    }

    private void onRegionValueClick(View v) {
        regionTypeLayout.performClick();
    }

    /**
     * Applies to every row listed, including rows that the EINK and SCROLL branches hide.
     */
    private void applyLayoutSettings() {
        com.fenvovik.ebook.common.b2c.util.StoreLauncher
               .applyHandPointer(this.context,
                       regionTypeLayout,
                       pageLayout,
                       volumeKeyLayout,
                       soundLayout,
                       landPage2Layout,
                       blankPageLayout,
                       pageInfoLayout,
                       gestureBrightLayout);
    }

    /**
     * Shared by setup and onActivityResult, so both labels are redrawn after either child screen
     * returns.
     */
    private void refreshRegionTexts() {
        this.updateRegionText();
        this.updatePageInfoText();
    }

    /**
     * Maps the stored region string to a label and a short analytics tag. For example
     * "LeftOrRight_NEXT_PREV" shows viewer_region_next_prev and sends "Next_Prev". An unknown
     * value leaves the label unchanged and sends an empty tag.
     */
    private void updateRegionText() {
        String ga = "";
        if (this.pageReadDirection == PageReadDirectionType.LTR) {

            switch (this.regionType) {
                case "LeftOrRight_PREV_NEXT":
                    ga = "Prev_Next";
                    this.regionValueText.setText(R.string.viewer_region_default);
                    break;
                case "LeftOrRight_NEXT_PREV":
                    ga = "Next_Prev";
                    this.regionValueText.setText(R.string.viewer_region_next_prev);
                    break;
                case "LeftOrRight_NEXT_NEXT":
                    ga = "Next_Next";
                    this.regionValueText.setText(R.string.viewer_region_next_next);
                    break;
                case "TopOrBottom":
                    ga = "Top_Bottom";
                    this.regionValueText.setText(R.string.viewer_region_top_bottom);
                    break;

            }
        } else {
            switch (this.reverseRegionType) {
                case "LeftOrRight_PREV_NEXT":
                    ga = "Prev_Next";
                    this.regionValueText.setText(R.string.viewer_region_default);
                    break;
                case "LeftOrRight_NEXT_PREV":
                    ga = "Next_Prev";
                    this.regionValueText.setText(R.string.viewer_region_next_prev);
                    break;
                case "LeftOrRight_NEXT_NEXT":
                    ga = "Next_Next";
                    this.regionValueText.setText(R.string.viewer_region_next_next);
                    break;
                case "TopOrBottom":
                    ga = "Top_Bottom";
                    this.regionValueText.setText(R.string.viewer_region_top_bottom);
                    break;

            }
        }

        // LTR and RTL values use different bundle keys, so only the key for the current direction
        // changes here.
        if (this.pageReadDirection == PageReadDirectionType.LTR) {
            this.resultBundle.putString("PAGETURN_INPUT_REGION_TYPE", String.valueOf(this.regionType));
        } else {
            this.resultBundle.putString("PAGETURN_INPUT_REVERSE_REGION_TYPE", String.valueOf(this.reverseRegionType));
        }
        // Sent on every refresh, including the first one during setup.
        EBookCaseApplication.getInstance().setFirebaseUserProperty("ViewerRegionType", ga);


    }

    /**
     * Page-info mode codes "0" to "4" each pick one label; any other value leaves the text as the
     * layout set it.
     */
    private void updatePageInfoText() {
        switch (this.pageInfoMode) {
            case "4":
                this.pageInfoValueText.setText(R.string.viewer_setting_none);
                break;
            case "1":
                this.pageInfoValueText.setText(R.string.viewer_setting_page_number);
                break;
            case "2":
                this.pageInfoValueText.setText(R.string.viewer_setting_page_number_page_percent);
                break;
            case "0":
                this.pageInfoValueText.setText(R.string.viewer_setting_page_percent);
                break;
            case "3":
                this.pageInfoValueText.setText(R.string.viewer_setting_timestamp);
                break;
        }
    }

    /**
     * When the system-brightness flag is set, the row is disabled and the toggle is forced off
     * whatever the stored preference says.
     */
    private void setupGestureBright() {
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            this.gestureBrightLayout.setVisibility(View.GONE);
            this.gestureLine.setVisibility(View.GONE);
        }

        this.gestureBrightLayout.setOnClickListener(v -> ComicSettingActivity.this.gestureBrightToggle.performClick());
        // The listener is attached before setChecked below, so if the initial state differs from
        // the toggle's current one, the listener fires and rewrites the preference.
        this.gestureBrightToggle.setOnCheckedChangeListener(new ComicSettingActivity.GestureBrightCheckListener());
        final boolean on = !AppPreferences.Companion.getInstance().getSystemBrightnessCheck();
        this.setViewsEnabled(on, this.gestureBrightToggle, this.gestureBrightLayout, this.gestureBrightText, this.gestureBrightSubText);
        this.gestureBrightToggle.setChecked(on && this.gestureBrightEnabled.equals("true"));
    }

    /**
     * The toggle is inverted relative to the enum name: checked means NONE_BLANK and unchecked
     * means BLANK.
     */
    private void setupBlankPage() {
        this.blankPageLayout.setOnClickListener(v -> ComicSettingActivity.this.blankPageToggle.performClick());
        this.blankPageToggle.setOnCheckedChangeListener((buttonView, isChecked) -> ComicSettingActivity.this.resultBundle.putString("PAGETURN_START_TYPE", String.valueOf(isChecked ? PageTurnStartType.NONE_BLANK : PageTurnStartType.BLANK)));
        this.blankPageToggle.setChecked(this.comicControlSetting.getPageTurnStartType() == PageTurnStartType.NONE_BLANK);
    }

    /**
     * Opens the page-info chooser with no extras; its "pageInfoMode" result arrives in
     * onActivityResult under request code 3000.
     */
    private void setupPageInfo() {
        this.pageInfoLayout.setOnClickListener(view -> {
            final Intent intent = new Intent(getApplicationContext(), PageInfoSettingActivity.class);
            ComicSettingActivity.this.startActivityForResult(intent, 3000);
        });
        // The value text and the title both forward taps to the row, so all three open the same
        // screen.
        this.pageInfoValueText.setOnClickListener(v -> ComicSettingActivity.this.pageInfoLayout.performClick());
        this.pageInfoText.setOnClickListener(v -> ComicSettingActivity.this.pageInfoLayout.performClick());
    }

    /**
     * The row is hidden on EINK builds but still wired, so the bundle value from the setting stays
     * in place.
     */
    private void setupPageTurnEffect() {
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            this.pageLayout.setVisibility(View.GONE);
            this.pageLine.setVisibility(View.GONE);
        }

        this.pageLayout.setOnClickListener(v -> ComicSettingActivity.this.pageTurnToggle.performClick());
        // Logs an event on every state change, including the one caused by setChecked below when
        // it flips the initial state.
        this.pageTurnToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                ComicSettingActivity.this.resultBundle.putString("PAGETURN_EFFECT_TYPE", String.valueOf(PageTurnEffectType.SLIDE));
                EBookCaseApplication.getInstance().logFirebaseEvent("ZIPViewerSlidePagingEffectUseCount");
            } else {
                ComicSettingActivity.this.resultBundle.putString("PAGETURN_EFFECT_TYPE", String.valueOf(PageTurnEffectType.NONE));
                EBookCaseApplication.getInstance().logFirebaseEvent("ZIPViewerNonePagingEffectUserCount");
            }

        });
        this.pageTurnToggle.setChecked(this.comicControlSetting.getPageTurnEffectType() == PageTurnEffectType.SLIDE);
    }

    /**
     * The toggle is set twice. It first follows the incoming setting and that value is saved to
     * preferences, then it follows the preference read in onCreate. For example, with SOUND_ON in
     * the setting and "false" stored, the toggle goes on, the preference becomes "true", then the
     * toggle goes off and the listener saves "false" again.
     */
    private void setupSoundEffect() {
        this.soundLayout.setOnClickListener(view -> soundToggle.performClick());
        // Writes both the bundle and the preference, so a user change is kept even if the viewer
        // ignores the result.
        this.soundToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            EBookCaseApplication.getInstance().logFirebaseEvent("ZIPViewerSoundEffectUseCount");
            ComicSettingActivity.this.resultBundle.putString("PAGETURN_SOUNDEFFECT_TYPE", String.valueOf(isChecked ? PageTurnSoundEffectType.SOUND_ON : PageTurnSoundEffectType.SOUND_OFF));
            ViewerSettings2.getInstance().setSoundEffect(ComicSettingActivity.this, isChecked ? "true" : "false");
        });
        final boolean on = this.comicControlSetting.getPageTurnSoundEffectType() == PageTurnSoundEffectType.SOUND_ON;
        this.soundToggle.setChecked(on);
        ViewerSettings2.getInstance().setSoundEffect(ComicSettingActivity.this, on ? "true" : "false");
        this.soundToggle.setChecked(this.soundEffectEnabled.equals("true"));
    }

    /**
     * Same two-step order as setupSoundEffect: the incoming ENABLE/DISABLE value is applied and
     * saved first, then the preference read in onCreate decides the final checked state.
     */
    private void setupVolumeKey() {
        this.volumeKeyLayout.setOnClickListener(view -> volumeKeyToggle.performClick());
        this.volumeKeyToggle.setOnCheckedChangeListener(new ComicSettingActivity.VolumeKeyCheckListener());
        final boolean on = this.comicControlSetting.getPageTurnVolumeKey() == PageTurnVolumeKey.ENABLE;
        this.volumeKeyToggle.setChecked(on);
        ViewerSettings2.getInstance().setVolumekeyEffect(ComicSettingActivity.this, on ? "true" : "false");
        this.volumeKeyToggle.setChecked(this.volumeKeyEnabled.equals("true"));
    }

    /**
     * Reads the two-page preference directly instead of a field set in onCreate.
     */
    private void setupLandPage2() {
        this.landPage2Layout.setOnClickListener(view -> landPage2Toggle.performClick());
        this.landPage2Toggle.setOnCheckedChangeListener(new ComicSettingActivity.LandPage2CheckListener());
        final boolean on = ViewerSettings2.getInstance().getPdfLandTwopage(ComicSettingActivity.this).equals("true");
        this.landPage2Toggle.setChecked(on);
        // Called directly because setChecked fires the listener only when the state changes, so
        // the blank-page controls would otherwise keep their layout state when the toggle is
        // already correct.
        this.setViewsEnabled(on, this.blankPageToggle, this.blankPageLayout, this.blankPageText);
    }

    /**
     * Changes only the preview text view and the saved preference; the PAGE_COLOR_TYPE bundle key
     * is set by the click listener, not here.
     */
    private void applyBackgroundColor(final String pageColorType, final int resId, final String textColor) {
        this.previewText.setBackground(ContextCompat.getDrawable(this.context, resId));
        this.previewText.setTextColor(Color.parseColor(textColor));
        ViewerSettings2.getInstance().setBackgroundColor(ComicSettingActivity.this, pageColorType);
    }

    /**
     * Null-tolerant for both the array and its items; the toggle is passed separately so it also
     * loses clickability, not just its enabled state.
     */
    private void setViewsEnabled(final boolean enabled, final ToggleButton toggleButton, final View... view) {
        if (view != null) {
            for (final View v : view) {
                if (v != null) {
                    v.setEnabled(enabled);
                }
            }

            com.fenvovik.ebook.common.b2c.util.StoreLauncher.applyPointerIcon(this.context, enabled, view);
        }

        if (toggleButton != null) {
            toggleButton.setClickable(enabled);
            toggleButton.setEnabled(enabled);
        }

    }

    /**
     * Only a back-key release returns the bundle and finishes; the event still goes to super
     * afterwards.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            final Intent intent = new Intent();
            intent.putExtras(this.resultBundle);
            this.setResult(RESULT_OK, intent);
            finish();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * A result other than RESULT_OK leaves every field unchanged and skips the refresh.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                // Both fields are replaced; getStringExtra gives null for an extra the child did
                // not set.
                regionType = intent.getStringExtra("regionTypeFlg");
                reverseRegionType = intent.getStringExtra("reverseRegionTypeFlg");
            } else if (requestCode == 3000) {
                this.pageInfoMode = intent.getStringExtra("pageInfoMode");
            }

            this.refreshRegionTexts();
        }
    }

    /**
     * The close button also ends up here, so all three exits return the same bundle with
     * RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = new Intent();
        intent.putExtras(this.resultBundle);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Writes the enum name to the bundle and "true"/"false" to preferences, and logs one event for
     * each state change.
     */
    private class VolumeKeyCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            ComicSettingActivity.this.resultBundle.putString("PAGETURN_VOLUME_KEY", String.valueOf(isChecked ? PageTurnVolumeKey.ENABLE : PageTurnVolumeKey.DISABLE));
            EBookCaseApplication.getInstance().logFirebaseEvent("ZIPViewerVolumeKeyPagingUseCount");
            ViewerSettings2.getInstance().setVolumekeyEffect(ComicSettingActivity.this, isChecked ? "true" : "false");
        }
    }

    /**
     * Enabling two-page view makes the blank-page controls usable; turning it off disables them
     * but keeps their checked state.
     */
    private class LandPage2CheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            ComicSettingActivity.this.setViewsEnabled(isChecked, ComicSettingActivity.this.blankPageToggle, ComicSettingActivity.this.blankPageLayout, ComicSettingActivity.this.blankPageText);
            EBookCaseApplication.getInstance().logFirebaseEvent("LandscapeMode2PageViewUseCount");
            EBookCaseApplication.getInstance().setFirebaseUserProperty("ViewerLandscapeMode2PageView", isChecked ? "on" : "off");
            ViewerSettings2.getInstance().setPdfLandTwopage(ComicSettingActivity.this, isChecked ? "true" : "false");
        }
    }

    /**
     * Writes only the preference; nothing goes into resultBundle for gesture brightness.
     */
    private class GestureBrightCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            EBookCaseApplication.getInstance().logFirebaseEvent("GestureBrightUseCount");
            ViewerSettings2.getInstance().setGestureBright(ComicSettingActivity.this, isChecked ? "true" : "false");
        }
    }
}
