/*
 * Per-book viewer settings. Lock, font, line, padding and paragraph values are stored as strings
 * through the shared JsonPrefStore, in a file under a directory named by the current book id.
 * Because the store is one shared instance, every accessor first re-points it with initStorage.
 * getInstance recomputes that directory from ReaderState on each call, so the single instance
 * always works on the book whose id was set last. Settings for all books are forwarded to
 * ViewerSettings2; a few are turned into "true"/"false".
 */
package com.fenvovik.ebook.common.b2c.viewer.common.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.io.File;

public class ViewerSettings {
	private final String fileName = "ViewerBookSetting.opt";
	private final String sectionName = "ViewerBookSetting";
    /**
     * Static and overwritten on each getInstance. For example, book id "B123" gives "B123/" and
     * the file "B123/ViewerBookSetting.opt".
     */
    private static String basePath = "";

    /**
     * Holder
     */
    private static final class SettingsHolder {
        /**
         * One instance serves every book; only basePath changes between books.
         */
        private static final ViewerSettings INSTANCE = new ViewerSettings();
    }

    private ViewerSettings() {
    }

    public static ViewerSettings getInstance() {
    	basePath = ReaderState.getBookId()+ File.separator;

        return SettingsHolder.INSTANCE;
    }

    /**
     * Must run before each store call, since another caller may have pointed the shared store at a
     * different file or section.
     */
    private void initStorage() {
        final JsonPrefStore store = JsonPrefStore.getInstance();
        store.init(basePath, fileName, sectionName);
    }

    public String getViewerLock() {
        final String key = "viewer_lock";
    	initStorage();
    	String s = JsonPrefStore.getInstance().getValue(key);
        // The store returns "" for a missing file, section or key, so an unset setting reads as
        // "".
        return s != null ? s : "";
    }

    public String getFontValue() {
        final String key = "font_value";
        initStorage();
        String s = JsonPrefStore.getInstance().getValue(key);
        return s != null ? s : "";
    }

    public String getLineValue() {
        final String key = "line_value";
        initStorage();
        String s = JsonPrefStore.getInstance().getValue(key);
        return s != null ? s : "";
    }

    public String getPaddingValue() {
        final String key = "padding_value";
        initStorage();
        String s = JsonPrefStore.getInstance().getValue(key);
        return s != null ? s : "";
    }

    public String getParagraphValue() {
        final String key = "paragraph_value";
        initStorage();
        String s = JsonPrefStore.getInstance().getValue(key);
        return s != null ? s : "";
    }

    public void ensureFileExists() {
        // Uses isFile, so a directory with that name also counts as missing. The new file then
        // gets viewer_lock set to "", so it holds at least that key.
        if (!new File(basePath + fileName).isFile()) {
            initStorage();
            JsonPrefStore.getInstance().createEmptyFile();
            setViewerLock("");
        }
    }

    public void setViewerLock(String viewerLock) {
        final String key = "viewer_lock";
        initStorage();
        // putValue creates the file and section when missing, so setters work without calling
        // ensureFileExists first.
        JsonPrefStore.getInstance().putValue(key, viewerLock);
    }

    public void setFontValue(String fontValue) {
        final String key = "font_value";
        initStorage();
        JsonPrefStore.getInstance().putValue(key, fontValue);
    }

    public void setLineValue(String lineValue) {
        final String key = "line_value";
        initStorage();
        JsonPrefStore.getInstance().putValue(key, lineValue);
    }

    public void setPaddingValue(String paddingValue) {
        final String key = "padding_value";
        initStorage();
        JsonPrefStore.getInstance().putValue(key, paddingValue);
    }

    public void setParagraphValue(String paragraphValue) {
        final String key = "paragraph_value";
        initStorage();
        JsonPrefStore.getInstance().putValue(key, paragraphValue);
    }

    /*
     * The settings shared by all books live in ViewerSettings2 (ViewerSetting.opt in the app's
     * files directory); the viewers reach them through this per-book instance as well.
     */

    public void initDefaultsIfMissing(Context context) {
        // Forwards to ViewerSettings2, which keeps the defaults for the settings shared by all
        // books.
        ViewerSettings2.getInstance().initDefaults(context);
    }

    public String getScrollEffect(Context context) {
        return ViewerSettings2.getInstance().getScrollEffect(context);
    }

    public String getBrightLevel(Context context) {
        return ViewerSettings2.getInstance().getBrightLevel(context);
    }

    public void setBrightLevel(Context context, String aData) {
        ViewerSettings2.getInstance().setBrightLevel(context, aData);
    }

    public String getGestureBright(Context context) {
        return ViewerSettings2.getInstance().getGestureBright(context);
    }

    // The brightness slide on the viewer screen is the gesture brightness setting.
    public String getBrightnessSlide(Context context) {
        return ViewerSettings2.getInstance().getGestureBright(context);
    }

    // Its callers compare with "true": the page numbers shown (as getPageNumberDisplay).
    public String getPageInfo(Context context) {
        return getPageNumberDisplay(context);
    }

    // "true" when the page info setting shows page numbers ("1" page number, "2" percent and page).
    public String getPageNumberDisplay(Context context) {
        String pageInfo = ViewerSettings2.getInstance().getPageInfo(context);
        // Any other value, "0" or "" for example, gives "false".
        return (pageInfo.equals("1") || pageInfo.equals("2")) ? "true" : "false";
    }

    // Any page effect other than "0" (no effect) animates the page turn.
    public String getPageAnimation(Context context) {
        // For example, "0" gives "false", while "1" or "" gives "true".
        return ViewerSettings2.getInstance().getPageEffect(context).equals("0") ? "false" : "true";
    }

    public String getLandscapeTwoPage(Context context) {
        // ViewerSettings2 keeps this value under the name landPage.
        return ViewerSettings2.getInstance().getLandPage(context);
    }

    public String getPdfLandTwopage(Context context) {
        return ViewerSettings2.getInstance().getPdfLandTwopage(context);
    }

    public boolean isPortrait(Context context) {
        return ViewerSettings2.getInstance().isPortrait(context);
    }

    public void toggleOrientation(Activity activity, View aView) {
        // Both the activity and the view go to ViewerSettings2, which performs the orientation
        // change.
        ViewerSettings2.getInstance().toggleOrientation(activity, aView);
    }

    public String getVolumekeyEffect(Context context) {
        return ViewerSettings2.getInstance().getVolumekeyEffect(context);
    }

    public String getSoundEffect(Context context) {
        return ViewerSettings2.getInstance().getSoundEffect(context);
    }

    public String getSoftkeyHide(Context context) {
        return ViewerSettings2.getInstance().getSoftkeyHide(context);
    }

    public String getRegionType(Context context) {
        return ViewerSettings2.getInstance().getRegionType(context);
    }

    public String getReverseRegionType(Context context) {
        return ViewerSettings2.getInstance().getReverseRegionType(context);
    }

    public String getBackgroundColor(Context context) {
        return ViewerSettings2.getInstance().getBackgroundColor(context);
    }

    public String getHighlightColor(Context context) {
        return ViewerSettings2.getInstance().getHighlightColor(context);
    }

    public void setHighlightColor(Context context, String aData) {
        // Unlike the per-book setters, this value is stored once for all books.
        ViewerSettings2.getInstance().setHighlightColor(context, aData);
    }

    public String getBlankPageType(Context context) {
        return ViewerSettings2.getInstance().getBlankPageType(context);
    }

    public void setBlankPageType(Context context, String aData) {
        ViewerSettings2.getInstance().setBlankPageType(context, aData);
    }

    public String getSpeechViewLockscreenUse(Context context) {
        return ViewerSettings2.getInstance().getSpeechViewLockscreenUse(context);
    }
}
