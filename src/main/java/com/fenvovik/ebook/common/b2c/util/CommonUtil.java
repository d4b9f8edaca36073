/*
 * Small static helpers. They build the viewer page URI with the user ticket and barcode in its
 * query, report whether a debugger is attached, and hide the soft keyboard for a view.
 */
package com.fenvovik.ebook.common.b2c.util;

import android.content.Context;
import android.net.Uri;
import android.os.Debug;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvovik.ebook.common.b2c.common.ServerConfig;
import com.fenvovik.ebook.common.b2c.samsung.samsungaccount.DeviceHelper;
import com.fenvovik.ebook.module.util.AppLog;

import java.text.DecimalFormat;

/**
 * Common 공용 함수
 */
public class CommonUtil {
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * Uri 생성 하여 반환
     */
    public static Uri buildViewerUri(String mobileBaseUrl, Context mContext, String progId, String barcode) {

        Uri uri;

        // An empty base URL falls back to ServerConfig.mobileBaseUrl, while a null one throws
        // NullPointerException from equals.
        if (mobileBaseUrl.equals("")) {
            mobileBaseUrl = ServerConfig.mobileBaseUrl;
        }

        // Only when the package name matches the one hard-coded here and the device account is
        // signed in is sAppYn set to Y and the account user id appended. Every other case sends
        // sAppYn=N without a user id.
        if (AppPreferences.getAppPackageName().equals("com.fenvovik.ebook.samsung") && DeviceHelper.isSignedIn(mContext)) {
            uri = Uri.parse(mobileBaseUrl + progId + "?auth_token=" + AppPreferences.getUserTicket() + "&sAppYn=" + "Y" + "&sPreloadYn=" + "N" + "&barcode=" + barcode + "&ssUser_id=" + DeviceHelper.getUserId(mContext));
        } else {
            uri = Uri.parse(mobileBaseUrl + progId + "?auth_token=" + AppPreferences.getUserTicket() + "&sAppYn=" + "N" + "&sPreloadYn=" + "N" + "&barcode=" + barcode);
        }

        return uri;
    }

    public static boolean isDebuggerConnected() {
        boolean kd_1;

        if (Debug.isDebuggerConnected()) {
            kd_1 = true;
            // Each branch logs its own trace marker before the result is returned.
            AppLog.trace("", "kd_1");
        } else {
            kd_1 = false;
            AppLog.trace("", "kd_1_1");
        }

        return kd_1;
    }

    public static boolean hideKeyboard(View mView) {

        try {
            // Returns the result of hideSoftInputFromWindow. Any exception, such as one from a
            // null view, gives false.
            return ((InputMethodManager) mView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(mView.getWindowToken(), 0);

        } catch (Exception e) {

        }

        return false;
    }

    /**
     * app 디버깅 모드 리턴
     */
    public static boolean isDebugMode() {
        // Gives the same result as isDebuggerConnected, so it reflects an attached debugger rather
        // than the build type.
        return isDebuggerConnected();
    }
}
