/*
 * Central static configuration: string constants read from app resources, fixed numeric defaults,
 * biometric key and preference names, and helpers that pick server codes by the running project
 * type. The resource-backed fields are read through EBookCaseApplication.getInstance() when the
 * class is first loaded, so that instance must exist before any member here is touched.
 * getProjectCode, getLoginChannelCode and getLoginUrl each test project types in a fixed order,
 * and the first match wins.
 */
package com.fenvovik.ebook.common.b2c.common;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;

import android.content.res.Configuration;

import java.io.File;

public class AppConfig {
    
    public static final String downloadRoot = EBookCaseApplication.getInstance().getResources().getString(R.string.download_root);
    public static final String downloadBookDirectory = EBookCaseApplication.getInstance().getResources().getString(R.string.download_book_directory);
    public static final String schemeName = EBookCaseApplication.getInstance().getResources().getString(R.string.scheme_name);
    public static String bridgeName = EBookCaseApplication.getInstance().getResources().getString(R.string.bridge_name);
    public static String platformName = "Android";
    public static int versionCode = 1022;
    public static int pageMode = 2;
    public static int viewMode = 2;
    public static int readingMode = 1;
    public static int layoutType = 3;
    public static int orientationType = 4;
    public static int unsetValue = -1;

    public static final String deviceApplicationName = EBookCaseApplication.getInstance().getResources().getString(R.string.device_application_name);

    public static String useYnFlag = "N";

    public static final String[] supportedFileTypes = { "epub", "pdf" };

    public static String biometricsKeyAlias = "fenvovik_biometrics";
    public static String biometricsCiphertextWrapperName = "biometrics_ciphertext_wrapper";
    public static String biometricsPrefName = "biometrics_prefs";

    public static String getProjectCode() {
        // Checks run SAMSUNG, EINK, ONESTORE in turn. Any other type, such as a B2C build, falls
        // through to the biometrics test, which gives "7" where isBiometricsAvailable is true and
        // "2" otherwise.
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG)) {
            return "14";
        }
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            return "18";
        }
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)) {
            return "19";
        }
        return isBiometricsAvailable() ? "7" : "2";
    }

    public static String getDownloadBookPath () {
        // The SD card path is joined to downloadBookDirectory with no separator, so one of those
        // two values must supply it. Only the last segment is preceded by File.separator.
        return EBookCaseApplication.getInstance().getSdCardPath() + downloadBookDirectory
                + File.separator
                + EBookCaseApplication.getInstance().getResources().getString(R.string.current_download_book_directory);
    }

    public static String getLoginChannelCode() {
        // Uses the same codes that getLoginUrl appends, except that here every non-matching type,
        // B2C included, yields "110".
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG)) {
            return "114";
        }
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            return "119";
        }
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)) {
            return "135";
        }
        return "110";
    }

    public static String getLoginUrl() {
        StringBuilder result = new StringBuilder();

        result.append("&login-channel=");
        // If none of the four types matches, nothing follows "login-channel=". For a SAMSUNG
        // project the result is schemeName + "://loginforapp&login-channel=114".
        if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.B2C)) {
            result.append("110");
        } else if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG)) {
            result.append("114");
        } else if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            result.append("119");
        } else if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)) {
            result.append("135");
        }

        return AppConfig.schemeName + "://loginforapp" + result;
    }

    /**
     * Holds the last result of isBiometricsAvailable and stays false until a lookup succeeds.
     */
    private static boolean biometricsSupported = false;

    /**
     * Tablet layouts are chosen by resource (values-sw600dp and up set isTablet).
     */
    public static boolean isTabletDevice() {
        return EBookCaseApplication.getInstance().getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Desk UI mode (docked in a desk dock), as WindowUtil.isDeskMode.
     */
    public static boolean isDeskMode() {
        // UI_MODE_TYPE_MASK drops the night-mode bits of uiMode, so only the device type is
        // compared.
        return (EBookCaseApplication.getInstance().getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_DESK;
    }

    public static boolean isBiometricsAvailable() {
        try {
            // Availability follows the tablet resource flag. If reading that flag throws, the
            // previously cached value is returned, which is false before any successful read.
            biometricsSupported = isTabletDevice();
        } catch (Exception e) {
            // do nothing
        }
        return biometricsSupported;
    }
}
