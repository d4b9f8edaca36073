/*
 * Inflates the viewer settings panel into the parent view, reads each stored viewer setting, and
 * wires each toggle and its row so a change is written back through ViewerSettings2 and logged as
 * an analytics event. Construction runs initViews, which calls findViews first because every
 * option initializer reads the view fields it fills. Scroll mode is the master switch: while it is
 * on, the gesture brightness, volume key, sound effect, landscape and blank page rows are
 * disabled, and hide() pushes matching continuous-scroll settings to GlobalConfigurationService.
 * The back key and the top button send message 1001 to the host handler, and the backup row sends
 * 7301.
 */
package viewer.option;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.PageInfoSettingActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2;

import db.NavigatorContract;

import com.fenvovik.ebook.common.b2c.viewer.pdf.model.ViewerConfig;

import app.prefs.AppPreferences;

import gb.FileUtil2;
import gb.ViewUtil2;

import logging.AppLog;

import viewer.ToastHelper;
import viewer.WindowHelper;

import java.io.File;

import udk.android.reader.view.pdf.GlobalConfigurationService;

/**
 * View Option menu
 *
 */
public class ViewerOptionMenu implements NavigatorContract {

    /**
     * Static copy of the stored scroll effect. initViews overwrites it on each run and
     * initScrollModeOption reads it, so every instance shares the value last loaded.
     */
    private static String scrollEffect;

    /**
     * Points at the menu that ran initViews most recently. destroy clears it only while it still
     * points at that menu, so destroying an older menu leaves a newer menu's registration in
     * place.
     */
    @SuppressLint("StaticFieldLeak")
    private static ViewerOptionMenu instance;
    private final String tag = ViewerOptionMenu.class.getSimpleName();
    /**
     * Child 0 is the main settings page. A back key press while child 1 is shown returns to child
     * 0 instead of closing the menu.
     */
    private ViewSwitcher viewSwitcher;
    /**
     * When true, the landscape and blank page rows are hidden on every device type, not only on
     * E-ink devices in portrait.
     */
    private boolean hideLandscapeOptions;
    private ToggleButton scrollModeToggle, gestureBrightToggle, blankPageToggle, volumeKeyToggle, soundEffectToggle, landModeToggle;
    private TextView pageInfoText, gestureBrightText, gestureBrightSubText, volumeKeyText, soundEffectText, landModeText;
    private TextView blankPageText,pageInfoSubText, writeBackupText;

    private RelativeLayout scrollModeLayout, gestureBrightLayout, volumeKeyLayout, soundEffectLayout, landModeLayout;
    private RelativeLayout blankPageLayout, pageInfoLayout, writeBackupLayout;
    private Button topViewButton, sortButton;
    private TextView titleText;
    private View scrollModeLine, gestureBrightLine, volumeKeyLine, landModeLine, blankPageLine;
    /**
     * Set by show and hide and returned by isVisible. It is not updated if something else changes
     * the parent's visibility.
     */
    private boolean visible = false;
    /**
     * Only setMode writes this field, and it only ever writes true.
     */
    private boolean modeSelected = false;
    private final Context context;

    /**
     * These string snapshots are read once in initViews. The listeners write ViewerSettings2
     * directly and do not update them, so after a toggle they are stale until reload runs
     * initViews again.
     */
    private String volumeKeyValue;
    private String gestureBrightValue;
    private String soundEffectValue;
    private String landModeValue;
    private String blankPageValue;
    private String pageInfoType;
    private LinearLayout rootLayout;
    private final Handler handler;
    private final ViewGroup parentView;
    private boolean compactLayout;
    /**
     * True only while initScrollModeOption restores the saved toggle state. ScrollModeListener
     * then updates the dependent rows but skips the settings write and the analytics calls.
     */
    private boolean restoringScrollMode;

    /**
     * The Boolean arguments are unboxed into primitive fields, so passing null throws
     * NullPointerException. The context must be an Activity, because initViews casts it for the
     * window insets and the page-info row uses it to start an activity for a result.
     */
    protected ViewerOptionMenu(Context context, final Handler handler, ViewGroup parentView, Boolean hideLandscapeOptions, Boolean compactLayout) {
        this.context = context;
        this.handler = handler;
        this.parentView = parentView;
        this.hideLandscapeOptions = hideLandscapeOptions;
        this.compactLayout = compactLayout;

        WindowHelper.setImmersive(context);
        initViews();
    }

    /**
     * The toggle is enabled only when the scroll effect is not "3" and the system brightness check
     * is off. It is checked only if it is enabled and the stored value is "true". For example, a
     * stored "true" with scroll effect "3" gives a disabled, unchecked toggle while the stored
     * value stays "true". The listener is attached after setChecked, so this step writes nothing.
     */
    private void initGestureBrightOption() {
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            this.gestureBrightLayout.setVisibility(View.GONE);
            this.gestureBrightLine.setVisibility(View.GONE);
        }

        boolean enabled;

        this.gestureBrightLayout.setOnClickListener(new OptionClickListener());

        enabled = !ViewerSettings2.getInstance().getScrollEffect(this.context).equals("3") && !AppPreferences.companion.getInstance().getSystemBrightnessCheck();

        this.setOptionEnabled(enabled, this.gestureBrightToggle, this.gestureBrightLayout, this.gestureBrightText, this.gestureBrightSubText);

        this.gestureBrightToggle.setChecked(enabled && this.gestureBrightValue.equals("true"));
        this.gestureBrightToggle.setOnCheckedChangeListener(new GestureBrightListener());
    }

    /**
     * A checked blank-page toggle means "NONE_BLANK". The listener is attached after setChecked,
     * so restoring the state does not write the setting back.
     */
    private void initBlankPageOption() {
        this.blankPageLayout.setOnClickListener(new OptionClickListener());
        this.blankPageToggle.setClickable(true);
        this.blankPageToggle.setChecked(this.blankPageValue.equals("NONE_BLANK"));
        this.blankPageToggle.setOnCheckedChangeListener(new BlankPageListener());
        // The landscape row's click listener is attached here because the landscape and blank page
        // rows are set up together.
        this.landModeLayout.setOnClickListener(new OptionClickListener());

        // On E-ink devices in portrait, and separately whenever hideLandscapeOptions is set, both
        // the landscape and the blank page rows are hidden together with their divider lines.
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK) && ViewerSettings2.getInstance().isPortrait(this.context)) {
            this.landModeLayout.setVisibility(View.GONE);
            this.landModeLine.setVisibility(View.GONE);
            this.blankPageLayout.setVisibility(View.GONE);
            this.blankPageLine.setVisibility(View.GONE);
        }
        if (this.hideLandscapeOptions) {
            this.landModeLayout.setVisibility(View.GONE);
            this.landModeLine.setVisibility(View.GONE);
            this.blankPageLayout.setVisibility(View.GONE);
            this.blankPageLine.setVisibility(View.GONE);
        }

        this.setOptionEnabled(true, this.landModeToggle, this.landModeLayout, this.landModeText);
        boolean mLandscapeEnabled = this.landModeValue.equals("true");
        this.landModeToggle.setChecked(mLandscapeEnabled);
        this.landModeToggle.setOnCheckedChangeListener(new LandscapeModeListener());

        // The blank page option is usable only while landscape two-page view is on.
        // LandscapeModeListener keeps this rule after later changes, and it replaces the
        // unconditional setClickable(true) above.
        this.setOptionEnabled(mLandscapeEnabled, this.blankPageToggle, this.blankPageLayout, this.blankPageText);
    }

    /**
     * Setup runs in a fixed order: views are found first, the instance is registered, insets are
     * applied, the main page is shown, and the settings are read before any option initializer
     * uses them.
     */
    private void initViews() {
        this.findViews();

        ViewerOptionMenu.setInstance(this);

        WindowUtil.applyWindowInsets((Activity) this.context, this.rootLayout, this.compactLayout);

        // Starts on the main settings page so that the back key handling in dispatchKeyEvent sends
        // 1001 on the first press.
        this.viewSwitcher.setDisplayedChild(0);

        this.titleText.setText(this.context.getString(R.string.viewer_setting_title));

        this.topViewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Sends the same message as a back key press on the main page.
                handler.sendEmptyMessage(1001);
            }
        });

        this.sortButton.setVisibility(View.GONE);

        // Every snapshot must be loaded before the init methods below run, because those methods
        // call equals on them.
        scrollEffect = ViewerSettings2.getInstance().getScrollEffect(this.context);
        gestureBrightValue = ViewerSettings2.getInstance().getGestureBright(this.context);
        soundEffectValue = ViewerSettings2.getInstance().getSoundEffect(this.context);
        volumeKeyValue = ViewerSettings2.getInstance().getVolumekeyEffect(this.context);
        landModeValue = ViewerSettings2.getInstance().getPdfLandTwopage(this.context);
        blankPageValue = ViewerSettings2.getInstance().getBlankPageType(this.context);

        // Scroll mode is initialised after the volume key, blank page and sound effect rows. Those
        // methods enable their rows unconditionally, so running them later would undo the
        // disabling that ScrollModeListener applies when scroll mode is restored. Gesture
        // brightness comes after scroll mode and recomputes its own enabled state.
        this.initVolumeKeyOption();
        this.initBlankPageOption();
        this.initPageInfoOption();
        this.initSoundEffectOption();
        this.initScrollModeOption();
        this.initGestureBrightOption();
        this.initWriteBackupOption();
    }

    /**
     * Both the label and its sub-text open PageInfoSettingActivity with request code 3000, and a
     * click on the row is forwarded to the label. onResume fills in the label text from the
     * current setting.
     */
    private void initPageInfoOption() {
        this.pageInfoLayout.setOnClickListener(new OptionClickListener());
        StoreLauncher.applyPointerIconByState(this.context, this.pageInfoLayout);
        this.pageInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PageInfoSettingActivity.class);
                ((Activity) context).startActivityForResult(intent, 3000);
            }
        });
        this.pageInfoSubText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PageInfoSettingActivity.class);
                ((Activity) context).startActivityForResult(intent, 3000);
            }
        });
        this.onResume();
    }

    /**
     * Unlike the other options, the listener is attached before setChecked. When restoring the
     * state changes the toggle, the listener disables the dependent rows, while the
     * restoringScrollMode guard stops the setting from being rewritten and the change from being
     * logged.
     */
    private void initScrollModeOption() {
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            this.scrollModeLayout.setVisibility(View.GONE);
            this.scrollModeLine.setVisibility(View.GONE);
        }

        this.scrollModeLayout.setOnClickListener(new OptionClickListener());
        this.scrollModeToggle.setOnCheckedChangeListener(new ScrollModeListener());
        // Only the toggle and its row are enabled. Scroll mode has no separate text view.
        this.setOptionEnabled(true, this.scrollModeToggle, this.scrollModeLayout);
        this.restoringScrollMode = true;
        this.scrollModeToggle.setChecked(scrollEffect.equals("3"));
        this.restoringScrollMode = false;
    }

    /**
     * The listener is attached after setChecked, so restoring "true" does not write the setting
     * back.
     */
    private void initSoundEffectOption() {
        this.soundEffectLayout.setOnClickListener(new OptionClickListener());
        this.soundEffectToggle.setChecked(soundEffectValue.equals("true"));
        this.soundEffectToggle.setOnCheckedChangeListener(new SoundEffectListener());

        StoreLauncher.applyPointerIconByState(this.context, this.soundEffectLayout);
    }

    private void findViews() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // inflate with a non-null root attaches the layout to parentView and returns parentView
        // itself. rootLayout is therefore the parent, so the parent must be a LinearLayout, and
        // the lookups below search the whole parent.
        this.rootLayout = (LinearLayout) inflater.inflate(R.layout.viewerpdf_option_menu, this.parentView);
        this.viewSwitcher = this.rootLayout.findViewById(R.id.viewer_option_switch);

        this.topViewButton = this.rootLayout.findViewById(R.id.optionBtnSubTopView);
        this.sortButton = this.rootLayout.findViewById(R.id.optionBtnSubSort);
        this.titleText = this.rootLayout.findViewById(R.id.optionTopTitle);

        this.scrollModeLayout = this.rootLayout.findViewById(R.id.viewer_option_scrollmode_layout);
        this.scrollModeToggle = this.rootLayout.findViewById(R.id.viewer_option_scrollmode);
        this.scrollModeLine = this.rootLayout.findViewById(R.id.viewer_option_scrollmode_line);

        this.gestureBrightLayout = this.rootLayout.findViewById(R.id.viewer_option_gesture_bright_layout);
        this.gestureBrightToggle = this.rootLayout.findViewById(R.id.viewer_effect_setting_set_gesture_bright_value);
        this.gestureBrightText = this.rootLayout.findViewById(R.id.viewer_effect_setting_set_gesture_bright);
        this.gestureBrightSubText = this.rootLayout.findViewById(R.id.viewer_effect_setting_set_gesture_bright_sub);
        this.gestureBrightLine = this.rootLayout.findViewById(R.id.viewer_effect_setting_set_gesture_line);

        this.volumeKeyLayout = this.rootLayout.findViewById(R.id.viewer_option_volumnmode_layout);
        this.volumeKeyLine = this.rootLayout.findViewById(R.id.viewer_option_volumnmode_layout_line);
        this.volumeKeyToggle = this.rootLayout.findViewById(R.id.viewer_option_volumnmode);
        this.volumeKeyText = this.rootLayout.findViewById(R.id.viewer_option_volumnmode_txv);

        this.soundEffectLayout = this.rootLayout.findViewById(R.id.viewer_option_soundeffect_layout);
        this.soundEffectToggle = this.rootLayout.findViewById(R.id.viewer_option_soundeffect);
        this.soundEffectText = this.rootLayout.findViewById(R.id.viewer_option_soundeffect_txv);

        this.landModeLayout = this.rootLayout.findViewById(R.id.viewer_option_landmode_layout);
        this.landModeToggle = this.rootLayout.findViewById(R.id.viewer_option_landmode);
        this.landModeText = this.rootLayout.findViewById(R.id.viewer_option_landmode_txv);
        this.landModeLine = this.rootLayout.findViewById(R.id.viewer_option_landmode_line);

        this.blankPageLayout = this.rootLayout.findViewById(R.id.viewer_option_set_blank_page_layout);
        this.blankPageToggle = this.rootLayout.findViewById(R.id.viewer_option_set_blank_pag);
        this.blankPageText = this.rootLayout.findViewById(R.id.viewer_option_set_blank_page_txv);
        this.blankPageLine = this.rootLayout.findViewById(R.id.viewer_option_set_blank_line);

        this.pageInfoLayout = this.rootLayout.findViewById(R.id.viewer_option_pageinfo_layout);
        this.pageInfoText = this.rootLayout.findViewById(R.id.viewer_option_page_info);
        this.pageInfoSubText = this.rootLayout.findViewById(R.id.viewer_option_page_info_txv);

        this.writeBackupLayout = this.rootLayout.findViewById(R.id.viewer_option_write_backup_layout);
        this.writeBackupText = this.rootLayout.findViewById(R.id.viewer_option_write_backup_txv);
    }

    /**
     * The row is hidden on E-ink devices but still wired, and it is enabled here.
     * ScrollModeListener may disable it afterwards.
     */
    private void initVolumeKeyOption() {
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            this.volumeKeyLayout.setVisibility(View.GONE);
            this.volumeKeyLine.setVisibility(View.GONE);
        }

        this.volumeKeyLayout.setOnClickListener(new OptionClickListener());
        this.setOptionEnabled(true, this.volumeKeyToggle, this.volumeKeyLayout, this.volumeKeyText);
        this.volumeKeyToggle.setChecked(volumeKeyValue.equals("true"));
        this.volumeKeyToggle.setOnCheckedChangeListener(new VolumeKeyListener());
    }


    /**
     * The row is enabled only if annotationwriting.txt exists in the current book's directory when
     * the menu is initialised. The file name is appended directly, so the directory string must
     * already end with a separator. A disabled view does not deliver clicks, so message 7301 is
     * only reachable when the file existed at that moment.
     */
    private void initWriteBackupOption() {
        String fileDir = FileUtil2.getBookDirectory(ViewerConfig.getInstance().getContentPath());
        File annotationwritingTextFile = new File(fileDir + "annotationwriting.txt");

        boolean enabled = annotationwritingTextFile.exists();
        // There is no toggle for this row, so null is passed and only the row and its text change
        // state.
        this.setOptionEnabled(enabled, null, this.writeBackupLayout, this.writeBackupText);
        this.writeBackupLayout.setOnClickListener(new OptionClickListener());
    }

    public static void setInstance(ViewerOptionMenu _instance) {
        instance = _instance;
    }

    /**
     * Null views and a null toggle are skipped. The toggle is made both clickable and enabled (or
     * neither), and the pointer icon of every passed view follows the same enabled flag.
     */
    private void setOptionEnabled(boolean enabled, ToggleButton toggle, View... views) {
        if (views != null) {
            for (View view : views) {
                if (view != null) {
                    view.setEnabled(enabled);
                }
            }

            StoreLauncher.applyPointerIcon(this.context, enabled, views);
        }

        if (toggle != null) {
            toggle.setClickable(enabled);
            toggle.setEnabled(enabled);
        }
    }

    /**
     * Marks the menu visible and shows the parent container. The views themselves were attached at
     * construction.
     */
    @Override
    public void show() {
        this.visible = true;
        this.parentView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the argument. A true value is also stored in modeSelected, and a false value changes
     * nothing.
     */
    @Override
    public boolean setMode(boolean isMode) {
        AppLog.errorTagged(tag, "isMode ==> " + isMode);

        if (isMode) {
            this.modeSelected = isMode;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Releases the views under rootLayout and drops the static registration only if it belongs to
     * this menu.
     */
    @Override
    public void destroy() {
        ViewUtil2.releaseViews(this.rootLayout);
        if (instance == this) {
            setInstance(null);
        }
    }

    @Override
    public void onUpdate(Object... args) {
    }

    /**
     * Acts only on the release of the back key. On the second page it returns to the main page,
     * otherwise it asks the host to close through message 1001. In both cases it returns false,
     * and it returns true for every other event.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        AppLog.debug2("dispatchKeyEvent search : action : " + event.getAction() + ", keycode : " + event.getKeyCode());

        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (this.viewSwitcher.getDisplayedChild() == 1) {
                this.viewSwitcher.setDisplayedChild(0);
            } else {
                this.handler.sendEmptyMessage(1001);
            }

            return false;
        }

        return true;
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Tears down the current views and runs the full setup again, which re-inflates the layout and
     * rereads every setting.
     */
    @Override
    public void reload() {
        this.destroy();
        this.initViews();
    }

    /**
     * Rereads the page-info setting and maps codes "0" to "4" to their label strings. Any other
     * code leaves the current text unchanged, and a null setting would make the switch throw
     * NullPointerException.
     */
    @Override
    public void onResume() {
        this.pageInfoType = ViewerSettings2.getInstance().getPageInfo(this.context);
        switch (this.pageInfoType) {
            case "0":
                this.pageInfoText.setText(R.string.viewer_setting_page_percent);
                break;
            case "1":
                this.pageInfoText.setText(R.string.viewer_setting_page_number);
                break;
            case "2":
                this.pageInfoText.setText(R.string.viewer_setting_page_number_page_percent);
                break;
            case "3":
                this.pageInfoText.setText(R.string.viewer_setting_timestamp);
                break;
            case "4":
                this.pageInfoText.setText(R.string.viewer_setting_none);
                break;
        }
    }

    /**
     * Reads the scroll effect fresh from settings, not from the static snapshot, so a toggle made
     * while the menu was open takes effect when it closes. "3" selects continuous mode 2 with
     * seamless scrolling, smart navigation off and ratio 0; any other value selects mode 3 without
     * seamless scrolling, smart navigation on and ratio 0.1.
     */
    @Override
    public void hide() {
        visible = false;
        parentView.setVisibility(View.GONE);
        boolean enabledAniScroll = ViewerSettings2.getInstance().getScrollEffect(this.context).equals("3");
        if (enabledAniScroll) {
            GlobalConfigurationService.getInstance().setContinuousScrollMode(2);
            GlobalConfigurationService.getInstance().setSeamlessInContinuousScrollMode(true);
            GlobalConfigurationService.getInstance().setSmartNavigation(false);
            GlobalConfigurationService.getInstance().setSmartInteractionRatio(0f);
        } else {
            GlobalConfigurationService.getInstance().setContinuousScrollMode(3);
            GlobalConfigurationService.getInstance().setSeamlessInContinuousScrollMode(false);
            GlobalConfigurationService.getInstance().setSmartNavigation(true);
            GlobalConfigurationService.getInstance().setSmartInteractionRatio(0.1f);
        }
    }

    /**
     * Saves "3" when scroll mode is turned on and "0" when it is turned off, then recomputes which
     * rows are usable. Gesture brightness stays disabled while either scroll mode or the system
     * brightness check is on.
     */
    private class ScrollModeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!restoringScrollMode) {
                ViewerSettings2.getInstance().setScrollEffect(context, isChecked ? "3" : "0");
            }

            boolean turnOff = isChecked || AppPreferences.companion.getInstance().getSystemBrightnessCheck();
            setOptionEnabled(!turnOff, gestureBrightToggle, gestureBrightLayout, gestureBrightText, gestureBrightSubText);

            // Turning scroll mode on also unchecks gesture brightness. If it was checked,
            // GestureBrightListener fires and saves "false".
            if (isChecked) {
                gestureBrightToggle.setChecked(false);
            }

            setOptionEnabled(!isChecked, volumeKeyToggle, volumeKeyLayout, volumeKeyText);
            setOptionEnabled(!isChecked, soundEffectToggle, soundEffectLayout, soundEffectText);

            boolean landscapeMode = true;

            // The blank page row needs both scroll mode off and landscape checked. For example,
            // scroll off with landscape unchecked leaves it disabled. The branch for a missing
            // landscape toggle falls back to the inverse of the scroll state.
            if (landModeToggle != null) {
                landscapeMode = landModeToggle.isChecked();
            } else {
                landscapeMode = !isChecked;
            }

            setOptionEnabled(!isChecked, landModeToggle, landModeLayout, landModeText);
            setOptionEnabled(!isChecked && landscapeMode, blankPageToggle, blankPageLayout, blankPageText);

            // When the state is being restored at init, the logging below is skipped so that
            // reopening the menu is not counted as use.
            if (restoringScrollMode) {
                return;
            }
            EBookCaseApplication.getInstance().logFirebaseEvent("ScrollPagingEffectUseCount");
            EBookCaseApplication.getInstance().setFirebaseUserProperty("ViewerScrollUse", isChecked ? "on" : "off");
        }
    }

    /**
     * Saves gesture brightness as "true" or "false" on every change, including the forced uncheck
     * from ScrollModeListener.
     */
    private class GestureBrightListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ViewerSettings2.getInstance().setGestureBright(context, isChecked ? "true" : "false");
            EBookCaseApplication.getInstance().logFirebaseEvent("GestureBrightUseCount");
        }
    }

    /**
     * Saves the volume key paging state as "true" or "false" and counts the change.
     */
    private class VolumeKeyListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ViewerSettings2.getInstance().setVolumekeyEffect(context, isChecked ? "true" : "false");
            EBookCaseApplication.getInstance().logFirebaseEvent("VolumeKeyPagingUseCount");
        }
    }

    /**
     * Saves the sound effect state as "true" or "false" and counts the change.
     */
    private class SoundEffectListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ViewerSettings2.getInstance().setSoundEffect(context, isChecked ? "true" : "false");
            EBookCaseApplication.getInstance().logFirebaseEvent("SoundEffectUseCount");
        }
    }

    /**
     * Checked is stored as "NONE_BLANK" and unchecked as "BLANK", matching the comparison in
     * initBlankPageOption.
     */
    private class BlankPageListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ViewerSettings2.getInstance().setBlankPageType(context, isChecked ? "NONE_BLANK" : "BLANK");
            EBookCaseApplication.getInstance().logFirebaseEvent("LandscapeModeBlankViewUseCount");
        }
    }

    /**
     * Besides saving the two-page flag, this keeps the blank page row enabled only while landscape
     * two-page view is on.
     */
    private class LandscapeModeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ViewerSettings2.getInstance().setPdfLandTwopage(context, isChecked ? "true" : "false");
            setOptionEnabled(isChecked, blankPageToggle, blankPageLayout, blankPageText);
            EBookCaseApplication.getInstance().logFirebaseEvent("LandscapeMode2PageViewUseCount");
            EBookCaseApplication.getInstance().setFirebaseUserProperty("ViewerLandscapeMode2PageView", isChecked ? "on" : "off");
        }
    }

    /**
     * Row clicks are routed by view id to the matching toggle so that tapping anywhere on a row
     * works. Changing a toggle through setChecked or performClick fires its change listener, which
     * does the saving.
     */
    private class OptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            switch (id) {
                case R.id.viewer_option_pageinfo_layout:
                    pageInfoText.performClick();
                    break;
                case R.id.viewer_option_scrollmode_layout:
                    scrollModeToggle.setChecked(!scrollModeToggle.isChecked());
                    break;
                // After flipping the toggle, the system brightness check is stored as the inverse
                // of the new state. Turning gesture brightness on therefore clears the system
                // check, and turning it off sets the check.
                case R.id.viewer_option_gesture_bright_layout:
                    if (gestureBrightToggle.isEnabled()) {
                        gestureBrightToggle.setChecked(!gestureBrightToggle.isChecked());
                        AppPreferences.companion.getInstance().setSystemBrightnessCheck(!gestureBrightToggle.isChecked());
                    } else if (ViewerSettings2.getInstance().getScrollEffect(context).equals("3")) {
                        ToastHelper.showToastWithDuration(context, context.getString(R.string.do_not_action_on_scroll_mode),
                                Toast.LENGTH_LONG);
                    }
                    break;
                case R.id.viewer_option_volumnmode_layout:
                    if (volumeKeyToggle.isEnabled()) {
                        volumeKeyToggle.setChecked(!volumeKeyToggle.isChecked());
                    } else {
                        ToastHelper.showToastWithDuration(context, context.getString(R.string.do_not_action_on_scroll_mode),
                                Toast.LENGTH_LONG);
                    }
                    break;

                case R.id.viewer_option_soundeffect_layout:
                    if (soundEffectToggle.isEnabled()) {
                        // Unlike the other rows, this one uses performClick, which toggles the
                        // button through its own click handling.
                        soundEffectToggle.performClick();
                    } else {
                        ToastHelper.showToastWithDuration(context, context.getString(R.string.do_not_action_on_scroll_mode),
                                Toast.LENGTH_LONG);
                    }
                    break;
                case R.id.viewer_option_landmode_layout:
                    // The landscape and blank page rows ignore the click silently when their
                    // toggle is disabled. They show no toast.
                    if (landModeToggle.isEnabled()) {
                        landModeToggle.setChecked(!landModeToggle.isChecked());
                    }
                    break;
                case R.id.viewer_option_set_blank_page_layout:
                    if (blankPageToggle.isEnabled()) {
                        blankPageToggle.setChecked(!blankPageToggle.isChecked());
                    }
                    break;
                case R.id.viewer_option_write_backup_layout:
                    // This row only notifies the host handler; the backup itself is not done here.
                    handler.sendEmptyMessage(7301);
                    break;
                default:
                    break;
            }
        }
    }
}
