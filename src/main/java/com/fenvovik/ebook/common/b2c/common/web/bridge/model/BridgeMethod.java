/*
 * Enumerates twenty fixed method names, each constant carrying a camel-case string read back
 * through getValue.
 */
package com.fenvovik.ebook.common.b2c.common.web.bridge.model;

public enum BridgeMethod {
    SET_MEMBER_INFO("setMemberInfo"),
    GET_MEMBER_INFO("getMemberInfo"),
    GET_DEVICE_INFO("getDeviceInfo"),
    GOOGLE_ACCESS("googleAccess"),
    SET_LOGIN_METHOD("setLoginMethod"),
    CHECK_AVAILABLE_BIOMETRICS("checkAvailableBiometrics"),
    AUTH_BIOMETRICS("authBiometrics"),
    SHOW_BIOMETRICS_SETTINGS("showBiometricsSettings"),
    CHECK_LOCATION_ENABLED("checkLocationEnabled"),
    SHOW_LOCATION_SETTINGS("showLocationSettings"),
    GET_LOCATION("getLocation"),
    GET_CONTACTS("getContacts"),
    SHOW_APP_SHARE("showAppShare"),
    OUT_LINK("outLink"),
    IN_APP_BILLING("inAppBilling"),
    SHOW_WEB_VIEWER("showWebViewer"),
    CLOSE_WEB_VIEWER("closeWebViewer"),
    APPENDIX_DOWNLOAD_ACTIVE("appendixDownLoadActive"),
    SET_AUTO_LOGIN("setAutoLogin"),
    SET_REFRESH_TOKEN("setRefreshToken");

    /**
     * Set once per constant and final. Most values are the constant name in camel case, but
     * APPENDIX_DOWNLOAD_ACTIVE maps to "appendixDownLoadActive", with a capital L in "DownLoad",
     * so the string cannot be derived from name().
     */
    private final String value;

    BridgeMethod(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
