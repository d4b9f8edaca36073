/*
 * Static Java access to the app.prefs.AppPreferences singleton: each method fetches the instance
 * through prefs() and forwards one call, adding no state, checks or conversion of its own. Several
 * names here reach the same underlying getter, so a value written through one setter shows through
 * all of its aliases. Some stored values are only read through this class and others only written.
 */
package com.fenvovik.ebook.common.b2c.util;

/**
 * Static access to the app preferences: the same store as app.prefs.AppPreferences (one file,
 * "com.fenvovik.ebook.ebookcase"), under the names these callers use.
 */
public class AppPreferences {
    /**
     * Fetches the instance on every call instead of keeping a field, so this class holds nothing
     * that could go stale.
     */
    private static app.prefs.AppPreferences prefs() {
        return app.prefs.AppPreferences.Companion.getInstance();
    }

    /**
     * Forwarded as is; which keys it removes is decided by the store, not here.
     */
    public static void clearUserData() {
        prefs().clearUserData();
    }

    public static String getAlignViewType() {
        return prefs().getAlignViewType();
    }

    public static String getAppPackageName() {
        return prefs().getAppPackageName();
    }

    public static int getBrightness() {
        return prefs().getBrightness();
    }

    /**
     * Brightness and brightness level are two separate stored values, each with its own setter
     * below.
     */
    public static int getBrightnessLevel() {
        return prefs().getBrightnessLevel();
    }

    /**
     * Reads the set sort value, the same one getSetSortType returns and setCollectionSortBy
     * writes, so collection and set sorting share one setting.
     */
    public static String getCollectionSortBy() {
        return prefs().getSetSortBy();
    }

    public static boolean isScreenLock() {
        return prefs().isScreenLock();
    }

    public static String getComicCopyPath() {
        return prefs().getComicCopyPath();
    }

    public static String getComicFormatType() {
        return prefs().getComicFormatType();
    }

    /**
     * Returns getDeviceId as is, the same string getDeviceId below gives; nothing is decrypted in
     * this class.
     */
    public static String getDecryptedDeviceId() {
        return prefs().getDeviceId();
    }

    public static String getDecryptedDieffect() {
        return prefs().getDecryptedDieffect();
    }

    /**
     * Reads getDecryptedDieffect, as getDecryptedDieffect and getUserId do, so all three give the
     * same string.
     */
    public static String getDecryptedUserId() {
        return prefs().getDecryptedDieffect();
    }

    public static String getDeviceId() {
        return prefs().getDeviceId();
    }

    public static String getEpubViewerWebkitVersion() {
        return prefs().getEpubViewerWebkitVersion();
    }

    public static String getFilterBy() {
        return prefs().getFilterBy();
    }

    /**
     * Same value as getFilterBy; setFilterBy changes both.
     */
    public static String getFilterType() {
        return prefs().getFilterBy();
    }

    public static String getHistoryFirstTier() {
        return prefs().getHistoryFirstTier();
    }

    public static String getHistorySecondTier() {
        return prefs().getHistorySecondTier();
    }

    public static String getHistoryThirdTier() {
        return prefs().getHistoryThirdTier();
    }

    public static String getHistoryUserId() {
        return prefs().getHistoryUserId();
    }

    /**
     * Reads the store's getUseLastBook value, written through setLastBook.
     */
    public static long getLastBook() {
        return prefs().getUseLastBook();
    }

    /**
     * Reads the general sort value, so setSortBy changes this and getSortBy together.
     */
    public static String getMonoSortType() {
        return prefs().getSortBy();
    }

    public static String getPageReadType() {
        return prefs().getPageReadType();
    }

    public static String getPopupNoQuestion() {
        return prefs().getPopupNoQuestion();
    }

    public static String getRegionType() {
        return prefs().getRegionType();
    }

    public static String getReverseRegionType() {
        return prefs().getReverseRegionType();
    }

    public static String getSeriesSortBy() {
        return prefs().getSeriesSortBy();
    }

    /**
     * Same value as getSeriesSortBy; setSeriesSortBy changes both.
     */
    public static String getSeriesSortType() {
        return prefs().getSeriesSortBy();
    }

    public static String getSetSortType() {
        return prefs().getSetSortBy();
    }

    public static String getSortBy() {
        return prefs().getSortBy();
    }

    public static String getSyncExpirationYn() {
        return prefs().getSyncExpirationYn();
    }

    public static String getSyncYn() {
        return prefs().getSyncYn();
    }

    /**
     * Reads getUsePdf; this class has no setter for it.
     */
    public static int getUsePdfModeValue() {
        return prefs().getUsePdf();
    }

    public static String getUserAttend() {
        return prefs().getUserAttend();
    }

    /**
     * Reads getDecryptedDieffect2, a separate value from the one getUserId returns.
     */
    public static String getUserB2eId() {
        return prefs().getDecryptedDieffect2();
    }

    public static String getUserId() {
        return prefs().getDecryptedDieffect();
    }

    public static String getUserTicket() {
        return prefs().getUserTicket();
    }

    /**
     * Reads hasUserCredentials, as isLoggedIn and isLogin do, so all three answer alike.
     */
    public static boolean hasDeviceIdentifiers() {
        return prefs().hasUserCredentials();
    }

    public static boolean isAppLaunch() {
        return prefs().getAppLaunch();
    }

    public static boolean isAppUpdateLtrBook() {
        return prefs().isAppUpdateLtrBook();
    }

    public static boolean isAppUpdateRtlBook() {
        return prefs().isAppUpdateRtlBook();
    }

    public static boolean isCsUiActive() {
        return prefs().isCsUiActive();
    }

    /**
     * Reads the migration-done flag that setDrmPropertyMigration writes.
     */
    public static boolean isDrmPropertyMigration() {
        return prefs().isDrmPropertyMigrationDone();
    }

    public static boolean isForceFinish() {
        return prefs().getForceFinish();
    }

    public static boolean isLoggedIn() {
        return prefs().hasUserCredentials();
    }

    public static boolean isLogin() {
        return prefs().hasUserCredentials();
    }

    /**
     * Reads isMenuCoachPopupShow; like the viewer coach mark flags 1 to 3, it has no setter in
     * this class.
     */
    public static boolean isMenuCoachPopupShown() {
        return prefs().isMenuCoachPopupShow();
    }

    public static boolean isReportLogActive() {
        return prefs().isReportLogActive();
    }

    public static boolean isReverseForceFinish() {
        return prefs().getReverseForceFinish();
    }

    /**
     * Same flag as isSystemBrightnessCheck, written by setSystemBrightnessCheck.
     */
    public static boolean isSystemBrightness() {
        return prefs().getSystemBrightnessCheck();
    }

    public static boolean isSystemBrightnessCheck() {
        return prefs().getSystemBrightnessCheck();
    }

    public static boolean isUseLogging() {
        return prefs().getUseLogging();
    }

    public static boolean isViewerCoachMarkInfo1() {
        return prefs().isViewerCoachMarkInfo1();
    }

    public static boolean isViewerCoachMarkInfo2() {
        return prefs().isViewerCoachMarkInfo2();
    }

    public static boolean isViewerCoachMarkInfo3() {
        return prefs().isViewerCoachMarkInfo3();
    }

    /**
     * Reads the seen flag that setViewerEpubInfoShown sets; this class has no call to clear it
     * again.
     */
    public static boolean isViewerEpubInfo() {
        return prefs().getViewerEpubInfoSeen();
    }

    /**
     * The three navigator coach marks and the selection coach mark are separate flags, each marked
     * seen by its own setViewer...Shown method.
     */
    public static boolean isViewerEpubNavigatorCoachInfo1() {
        return prefs().isEpubNavigatorCoachMarkInfo1();
    }

    public static boolean isViewerEpubNavigatorCoachInfo2() {
        return prefs().isEpubNavigatorCoachMarkInfo2();
    }

    public static boolean isViewerEpubNavigatorCoachInfo3() {
        return prefs().isEpubNavigatorCoachMarkInfo3();
    }

    public static boolean isViewerEpubSelectionCoachInfo() {
        return prefs().isEpubSelectionCoachMarkInfo();
    }

    /**
     * Reads the flag setViewerPdfInfoShown sets.
     */
    public static boolean isViewerPdfInfo() {
        return prefs().getViewerPdfInfoSeen();
    }

    public static void setAlignViewType(String input) {
        prefs().setAlignViewType(input);
    }

    public static void setAppLaunch(boolean value) {
        prefs().setAppLaunch(value);
    }

    /**
     * Writes setAppUpdateChecked; this class reads it back nowhere.
     */
    public static void setAppUpdateIsCheck(boolean value) {
        prefs().setAppUpdateChecked(value);
    }

    public static void setAppUpdateLtrBook(boolean value) {
        prefs().setAppUpdateLtrBook(value);
    }

    public static void setAppUpdateRtlBook(boolean value) {
        prefs().setAppUpdateRtlBook(value);
    }

    /**
     * Takes a long, as setHubpageUserCheck does; neither has a getter in this class.
     */
    public static void setAppUpdateUserCheck(long value) {
        prefs().setAppUpdateUserCheck(value);
    }

    public static void setBrightness(int value) {
        prefs().setBrightness(value);
    }

    public static void setBrightnessLevel(int value) {
        prefs().setBrightnessLevel(value);
    }

    public static void setCollectionSortBy(String input) {
        prefs().setSetSortBy(input);
    }

    public static void setComicFormatType(String formatType) {
        prefs().setComicFormatType(formatType);
    }

    public static void setDrmPropertyMigration(boolean value) {
        prefs().setDrmPropertyMigration(value);
    }

    public static void setFilterBy(String input) {
        prefs().setFilterBy(input);
    }

    /**
     * Forced finish and reverse forced finish are separate flags with their own getters and
     * setters.
     */
    public static void setForceFinish(boolean value) {
        prefs().setForceFinish(value);
    }

    public static void setHistoryFirstTier(String first) {
        prefs().setHistoryFirstTier(first);
    }

    public static void setHistorySecondTier(String second) {
        prefs().setHistorySecondTier(second);
    }

    public static void setHistoryThirdTier(String third) {
        prefs().setHistoryThirdTier(third);
    }

    public static void setHistoryUserId(String userId) {
        prefs().setHistoryUserId(userId);
    }

    public static void setHubpageUserCheck(long value) {
        prefs().setHubpageUserCheck(value);
    }

    public static void setImageViewerPath(String imgPath) {
        prefs().setImageViewerPath(imgPath);
    }

    /**
     * Writes the value getLastBook reads, under the store's useLastBook name.
     */
    public static void setLastBook(long value) {
        prefs().setUseLastBook(value);
    }

    public static void setLastBookshelfKey(String key) {
        prefs().setLastBookshelfKey(key);
    }

    public static void setPageReadType(String formatType) {
        prefs().setPageReadType(formatType);
    }

    public static void setPopupNoQuestion(String popupNoQuestion) {
        prefs().setPopupNoQuestion(popupNoQuestion);
    }

    /**
     * Write-only from here, as are setRegistrationId, setUserAgent, setImageViewerPath and
     * setLastBookshelfKey.
     */
    public static void setRefreshCheck(boolean value) {
        prefs().setRefreshCheck(value);
    }

    /**
     * Region type and reverse region type are separate values with separate setters.
     */
    public static void setRegionType(String value) {
        prefs().setRegionType(value);
    }

    public static void setRegistrationId(String id) {
        prefs().setRegistrationId(id);
    }

    public static void setReverseForceFinish(boolean value) {
        prefs().setReverseForceFinish(value);
    }

    public static void setReverseRegionType(String value) {
        prefs().setReverseRegionType(value);
    }

    public static void setSeriesSortBy(String input) {
        prefs().setSeriesSortBy(input);
    }

    /**
     * Writes the flag NetworkUtils.isNetworkAvailable reads through isServerDownErrorYn; while it
     * is true that method returns false before any connectivity check.
     */
    public static void setServerDownError(boolean value) {
        prefs().setServerDownErrorYn(value);
    }

    public static void setSortBy(String input) {
        prefs().setSortBy(input);
    }

    /**
     * Takes the text form of the sync flag that getSyncYn returns; getSyncExpirationYn has no
     * setter here.
     */
    public static void setSyncYn(String sync_yn) {
        prefs().setSyncYn(sync_yn);
    }

    public static void setSystemBrightnessCheck(boolean value) {
        prefs().setSystemBrightnessCheck(value);
    }

    public static void setUserAgent(String userAgent) {
        prefs().setUserAgent(userAgent);
    }

    public static void setUserAttend(String attend) {
        prefs().setUserAttend(attend);
    }

    /**
     * Takes no argument, so from this class the EPUB info can only be marked seen.
     */
    public static void setViewerEpubInfoShown() {
        prefs().markViewerEpubInfoSeen();
    }

    public static void setViewerEpubNavigatorCoachInfo1Shown() {
        prefs().setEpubNavigatorCoachMarkInfo1Seen();
    }

    public static void setViewerEpubNavigatorCoachInfo2Shown() {
        prefs().setEpubNavigatorCoachMarkInfo2Seen();
    }

    public static void setViewerEpubNavigatorCoachInfo3Shown() {
        prefs().setEpubNavigatorCoachMarkInfo3Seen();
    }

    public static void setViewerEpubSelectionCoachInfoShown() {
        prefs().setEpubSelectionCoachMarkInfoSeen();
    }

    public static void setViewerPdfInfoShown() {
        prefs().markViewerPdfInfoSeen();
    }

    /**
     * Forwarded without arguments; how the stored device id changes is decided by the store.
     */
    public static void updateDeviceId() {
        prefs().updateDeviceId();
    }
}
