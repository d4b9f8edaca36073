/*
 * Keeps the viewer's reading options as strings in a JSON-backed preference file,
 * ViewerSetting.opt, in the app's files directory, reached through one shared instance. Most
 * methods call initSettingFile to point the shared JsonPrefStore at that file before a read or
 * write. Setters replace null or blank input with a default, and getters return the same default
 * when a key is missing or blank. A few getters ignore the stored value on e-ink builds or rewrite
 * old values. initDefaults seeds the file on first use by calling the setters in turn.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import app.prefs.AppPreferences;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import androidx.core.content.ContextCompat;
import logging.AppLog;

import java.io.File;

/**
 * Flags are stored as the strings "true" and "false" and numbers as decimal strings, so callers
 * parse what the getters return.
 */
public class ViewerSettings2 {

    /**
     * The JVM creates instance once, when getInstance first touches this holder class, so no
     * locking is written here.
     */
    private static final class SingletonHolder{
        private static final ViewerSettings2 instance = new ViewerSettings2();
    }

    /**
     * Private so getInstance is the only way to reach the object.
     */
    private ViewerSettings2(){}

    public static ViewerSettings2 getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * Points JsonPrefStore at filesDir/ViewerSetting.opt with the tag "ViewerSetting". It is
     * repeated before each access so every call works on this file, whatever the store was set to
     * before.
     */
    private void initSettingFile(Context context){
        JsonPrefStore.getInstance().init(context.getFilesDir().getPath() + File.separator, "ViewerSetting.opt", "ViewerSetting");
    }

    /**
     * getRegionType also calls this to write back a rewritten value.
     */
    public void setRegionType(Context context, String aData){
        if(aData == null || aData.trim().length() == 0)
            aData = "LeftOrRight_PREV_NEXT";

        initSettingFile(context);
        JsonPrefStore.getInstance().putValue("viewer_region_type", aData);
    }

    /**
     * Stored "TopOrBottom" is only replaced when isAppUpdateLtrBook is true. Otherwise it is
     * returned unchanged, and any other non-blank value is returned as stored.
     */
    public String getRegionType(Context context){
        initSettingFile(context);
        String result = JsonPrefStore.getInstance().getValue("viewer_region_type");
        // Empty and legacy "LeftOrRight" values fall back to the default
        if(result == null
                || result.trim().length() == 0
                || result.equals("LeftOrRight"))
            return "LeftOrRight_PREV_NEXT";

        // Legacy "TopOrBottom" is replaced by the default and stored
        if(result.equals("TopOrBottom")
                && AppPreferences.Companion.getInstance().isAppUpdateLtrBook()){
            result = "LeftOrRight_PREV_NEXT";
            // Writing the default back means later reads find "LeftOrRight_PREV_NEXT", which
            // passes both checks and is returned directly.
            setRegionType(context, result);
        }
        return result;
    }

    /**
     * Mirrors setRegionType for the reverse setting, with the sides of the default swapped.
     */
    public void setReverseRegionType(Context context, String aData){
        if(aData == null || aData.trim().length() == 0)
            aData = "LeftOrRight_NEXT_PREV";

        initSettingFile(context);
        JsonPrefStore.getInstance().putValue("viewer_reverse_region_type", aData);
    }

    public String getReverseRegionType(Context context){
        initSettingFile(context);
        String result = JsonPrefStore.getInstance().getValue("viewer_reverse_region_type");
        if(result == null || result.trim().length() == 0)
            result = "LeftOrRight_NEXT_PREV";

        return result;
    }

    /**
     * A blank value is stored as "04", the same default that getBackgroundColor and initDefaults
     * use.
     */
    public void setBackgroundColor(Context context, String aData){
        if(aData == null || aData.trim().length() == 0)
            aData = "04";

        initSettingFile(context);
        JsonPrefStore.getInstance().putValue("viewer_background_color", aData);
    }

    /**
     * The result is logged with the flag before and after any reset.
     */
    public String getBackgroundColor(Context context){
        initSettingFile(context);
        String result = JsonPrefStore.getInstance().getValue("viewer_background_color");
        if(result == null || result.trim().length() == 0)
            result = "04";

        AppLog.info5("getBackgroundColor type = " + AppPreferences.Companion.getInstance().isEpubBackgroundColor());
        // Until the flag is set, the stored color is reset to the default once
        if (!AppPreferences.Companion.getInstance().isEpubBackgroundColor()) {
            // The flag is marked before the file is rewritten, so a stored non-default color is
            // replaced by "04" in the file and in the return value.
            AppPreferences.Companion.getInstance().markEpubBackgroundColorSeen();
            setBackgroundColor(context, "04");
            result = "04";
        }
        AppLog.info5("getBackgroundColor value = " + result);
        return result;
    }

    /**
     * Unlike the other setters, this one does not replace a blank value and stores aData as given.
     * getScrollEffect then reads a blank as "2".
     */
    public void setScrollEffect(Context context, String aData){
        initSettingFile(context);
        JsonPrefStore.getInstance().putValue("viewer_scroll_effect", aData);
    }

    /**
     * On e-ink projects this returns "0" without opening the file, so a stored value has no effect
     * there. Elsewhere a missing value gives "2".
     */
    public String getScrollEffect(Context context){
        if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK))
            return "0";

        initSettingFile(context);
        String result = JsonPrefStore.getInstance().getValue("viewer_scroll_effect");
        if(result == null || result.trim().length() == 0)
            result = "2";

        return result;
    }

    /**
     * The default "2" matches getPageEffect's fallback for non-e-ink builds.
     */
    public void setPageEffect(Context context, String aData){
        if(aData == null || aData.trim().length() == 0)
            aData = "2";

        initSettingFile(context);
        JsonPrefStore.getInstance().putValue("viewer_page_effect", aData);
    }

    /**
     * Same rule as getScrollEffect: e-ink always gives "0", before initSettingFile is reached.
     */
    public String getPageEffect(Context context){
        if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK))
            return "0";

        initSettingFile(context);
        String result = JsonPrefStore.getInstance().getValue("viewer_page_effect");
        if(result == null || result.trim().length() == 0)
            result = "2";

        return result;
    }

    /**
     * Blank input becomes the string "false", not a boolean.
     */
    public void setSoundEffect(Context context, String aData){
        if(aData == null || aData.trim().length() == 0)
            aData = "false";

        initSettingFile(context);
        JsonPrefStore.getInstance().putValue("viewer_sound_effect", aData);
    }

    public String getSoundEffect(Context context){
        initSettingFile(context);
        String result = JsonPrefStore.getInstance().getValue("viewer_sound_effect");
        if(result == null || result.trim().length() == 0)
            result = "false";

        return result;
    }

    /**
     * Blank input is stored as "0", the value getTtsChange also returns when nothing is stored.
     */
    public void setTtsChange(Context context, String aData){
        if(aData == null || aData.trim().length() == 0)
            aData = "0";

        initSettingFile(context);
        JsonPrefStore.getInstance().putValue("viewer_tts_change", aData);
    }

    public String getTtsChange(Context context){
        initSettingFile(context);
        String result = JsonPrefStore.getInstance().getValue("viewer_tts_change");
        if(result == null || result.trim().length() == 0)
            result = "0";

        return result;
    }

    /**
     * Blank input is stored as "2", the value getHighlightColor also returns when nothing is
     * stored.
     */
    public void setHighlightColor(Context context, String aData){
        if(aData == null || aData.trim().length() == 0)
            aData = "2";

        initSettingFile(context);
        JsonPrefStore.getInstance().putValue("viewer_highlight_color", aData);
    }

    public String getHighlightColor(Context context){
        initSettingFile(context);
        String result = JsonPrefStore.getInstance().getValue("viewer_highlight_color");
        if(result == null || result.trim().length() == 0)
            result = "2";

        AppLog.info5("getBackgroundColor value = " + result);
        return result;
    }


    /**
     * With blank input, the current system SCREEN_BRIGHTNESS is read as a float and stored as its
     * string, for example 128 becomes "128.0". If that setting is not found, the exception is
     * printed and the original null or blank value is stored.
     */
    public void setBrightLevel(Context context, String aData){
        if(aData == null || aData.trim().length() == 0){
            try{
                aData = Float.toString(Settings.System.getFloat(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
            }catch(Settings.SettingNotFoundException e){
                e.printStackTrace();
            }
        }
        initSettingFile(context);
        JsonPrefStore.getInstance().putValue("viewer_bright_level", aData);
    }

    /**
     * "-1" is returned when nothing is stored. initDefaults writes "-1" explicitly, so the
     * system-brightness path is not taken at first start.
     */
    public String getBrightLevel(Context context){
        initSettingFile(context);
        String result = JsonPrefStore.getInstance().getValue("viewer_bright_level");
        if(result == null || result.trim().length() == 0)
            result = "-1";
        return result;
    }

    /**
     * Blank input is stored as "false", the value getGestureBright also returns when nothing is
     * stored.
     */
    public void setGestureBright(Context context, String aData){
        if(aData == null || aData.trim().length() == 0)
            aData = "false";

        initSettingFile(context);
        JsonPrefStore.getInstance().putValue("viewer_gesture_bright", aData);
    }

    public String getGestureBright(Context context){
        initSettingFile(context);
        String result = JsonPrefStore.getInstance().getValue("viewer_gesture_bright");
        if(result == null || result.trim().length() == 0)
            result = "false";
        return result;
    }

    // Switches between portrait and landscape and stores the requested orientation
    public void toggleOrientation(Activity activity, View aView) {
        // Starts from landscape and switches to portrait only when the stored orientation is not
        // portrait.
        int req = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        // The decision uses the stored value through isPortrait, not the screen's current
        // orientation. aView must be an ImageView, or the cast throws ClassCastException.
        if (isPortrait(activity)) {
            ((ImageView) aView).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.viewer_btn_potrait_selector));
        } else {
            req = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            ((ImageView) aView).setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.viewer_btn_landscape_selector));
        }
        activity.setRequestedOrientation(req);
        // The requested constant is stored as a decimal string so isPortrait can parse it back.
        JsonPrefStore.getInstance().putValue("viewer_orientation", String.valueOf(req));
    }

    public boolean isPortrait(Context context){
        initSettingFile(context);
        String orientation = JsonPrefStore.getInstance().getValue("viewer_orientation");
        // Missing or empty counts as portrait. Any other value must parse as an int, or parseInt
        // throws NumberFormatException, and only SCREEN_ORIENTATION_PORTRAIT gives true.
        boolean isPortrait = (orientation == null || orientation.equals("")) || Integer.parseInt(orientation) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        return isPortrait;
    }

    /**
     * Blank input is stored as "2", the same value initDefaults writes.
     */
    public void setPageInfo(Context context, String aData){
        if(aData == null || aData.trim().length() == 0)
            aData = "2";

        initSettingFile(context);
        JsonPrefStore.getInstance().putValue("viewer_page_info", aData);
    }

    public String getPageInfo(Context context){
        initSettingFile(context);
        String result = JsonPrefStore.getInstance().getValue("viewer_page_info");
        // A stored "true" or "false" is read as "2" but is not rewritten in the file.
        if(result == null || result.trim().length() == 0 || result.equals("true")  || result.equals("false"))
            result = "2";
        return result;
    }

    /**
     * Blank input is stored as "0" whatever the device. Only getRotationMode and initDefaults pick
     * "2" by device.
     */
    public void setRotationMode(Context context, String aData){
        if(aData == null || aData.trim().length() == 0)
            aData = "0";

        initSettingFile(context);
        JsonPrefStore.getInstance().putValue("viewer_rotation_mode", aData);
    }

    public String getRotationMode(Context context){
        initSettingFile(context);
        String result = JsonPrefStore.getInstance().getValue("viewer_rotation_mode");
        if(result == null || result.trim().length() == 0)
            result = (Build.MODEL.equals("SM-T677") || AppConfig.isDeskMode()) ? "2" : "0";

        return result;
    }

    /**
     * This class has no setter for the key, so "true" is returned unless the file holds another
     * value.
     */
    public String getMagnifier(Context context){
        initSettingFile(context);
        String result = JsonPrefStore.getInstance().getValue("viewer_magnifier");
        if(result == null || result.trim().length() == 0)
            result = "true";

        return result;
    }

    /**
     * Blank input is stored as "false", the value getLandPage also returns when nothing is stored.
     */
    public void setLandPage(Context context, String aData){
        if(aData == null || aData.trim().length() == 0)
            aData = "false";

        initSettingFile(context);
        JsonPrefStore.getInstance().putValue("viewer_land_page", aData);
    }

    // ePub two pages side by side in landscape
    public String getLandPage(Context context){
        initSettingFile(context);
        String result = JsonPrefStore.getInstance().getValue("viewer_land_page");
        if(result == null || result.trim().length() == 0)
            result = "false";
        return result;
    }

    /**
     * No setter either; the speech mode screen over the lock screen is on unless the file says
     * otherwise.
     */
    public String getSpeechViewLockscreenUse(Context context){
        initSettingFile(context);
        String result = JsonPrefStore.getInstance().getValue("viewer_speech_lockscreen_use");
        if(result == null || result.trim().length() == 0)
            result = "true";

        return result;
    }

    // Keeps the page effect that the migration at start replaces.
    public void setPageEffectBackup(Context context, String aData){
        initSettingFile(context);
        JsonPrefStore.getInstance().putValue("viewer_page_effect_backup", aData);
    }

    /**
     * Blank input is stored as "true", so the soft keys are hidden by default.
     */
    public void setSoftkeyHide(Context context, String aData){
        if(aData == null || aData.trim().length() == 0)
            aData = "true";

        initSettingFile(context);
        JsonPrefStore.getInstance().putValue("viewer_softkey_hide", aData);
    }

    public String getSoftkeyHide(Context context){
        initSettingFile(context);
        String result = JsonPrefStore.getInstance().getValue("viewer_softkey_hide");
        if(result == null || result.trim().length() == 0)
            result = "true";
        return result;
    }


    /**
     * Blank input is stored as "false", the value getPdfLandTwopage also returns when nothing is
     * stored.
     */
    public void setPdfLandTwopage(Context context, String aData){
        if(aData == null || aData.trim().length() == 0)
            aData = "false";

        initSettingFile(context);
        JsonPrefStore.getInstance().putValue("viewer_pdf_land_twopage", aData);
    }

    public String getPdfLandTwopage(Context context){
        initSettingFile(context);
        String result = JsonPrefStore.getInstance().getValue("viewer_pdf_land_twopage");
        if(result == null || result.trim().length() == 0)
            result = "false";
        return result;
    }

    /**
     * Blank input is stored as "BLANK", the value getBlankPageType also returns when nothing is
     * stored.
     */
    public void setBlankPageType(Context context, String aData){
        if(aData == null || aData.trim().length() == 0)
            aData = "BLANK";

        initSettingFile(context);
        JsonPrefStore.getInstance().putValue("viewer_blank_page_type", aData);
    }

    public String getBlankPageType(Context context){
        initSettingFile(context);
        String result = JsonPrefStore.getInstance().getValue("viewer_blank_page_type");
        if(result == null || result.trim().length() == 0)
            result = "BLANK";

        return result;
    }

    /**
     * The blank-input default depends on the build: "false" on e-ink and "true" elsewhere.
     */
    public void setVolumekeyEffect(Context context, String aData){
        if(aData == null || aData.trim().length() == 0)
            aData = EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK) ? "false" : "true";

        initSettingFile(context);
        JsonPrefStore.getInstance().putValue("viewer_volumekey_effect", aData);
    }

    /**
     * Unlike the effect getters, this opens the file before the e-ink check. On e-ink the stored
     * value is still ignored and "false" is returned.
     */
    public String getVolumekeyEffect(Context context){
        initSettingFile(context);
        if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK))
            return "false";

        String result = JsonPrefStore.getInstance().getValue("viewer_volumekey_effect");
        if(result == null || result.trim().length() == 0)
            result = "true";

        return result;
    }

    // Writes the default settings when the settings file does not exist yet
    void initDefaults(Context context) {
        // The path must match what initSettingFile builds, or this check and the store would look
        // at different files.
        String opt_file = context.getFilesDir().getPath() + File.separator + "ViewerSetting.opt";
        File opt_file_handle = new File(opt_file);
        // Runs only when no regular file exists at that path. An existing file, even a partial
        // one, is left untouched.
        if (!opt_file_handle.isFile()) {
            initSettingFile(context);
            // The store must be initialized before createEmptyFile so the empty file is made at
            // this path and the setters below write into it.
            JsonPrefStore.getInstance().createEmptyFile();
            
            setBackgroundColor(context, "04");
            setSoundEffect(context, "false");

            EBookCaseApplication app = EBookCaseApplication.getInstance();
            // E-ink builds get "false" for the volume key and "0" for scroll and page effects,
            // matching what their getters force at read time.
            setVolumekeyEffect(context, app.isProjectType(EBookCaseApplication.ProjectType.EINK) ? "false" : "true");

            // Only the keys written here are seeded. Keys such as TTS change, highlight color and
            // land page stay missing and fall back to their getter defaults.
            setBrightLevel(context, "-1");
            setGestureBright(context, "false");
            
            setRegionType(context, "LeftOrRight_PREV_NEXT");
            setReverseRegionType(context, "LeftOrRight_NEXT_PREV");
            setScrollEffect(context, EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK) ? "0" : "2");
            setPageEffect(context, EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK) ? "0" : "2");

            setRotationMode(context, (Build.MODEL.equals("SM-T677") || AppConfig.isDeskMode()) ? "2" : "0");
            setPdfLandTwopage(context, "false");
            setPageInfo(context, "2");
        }
    }
}
