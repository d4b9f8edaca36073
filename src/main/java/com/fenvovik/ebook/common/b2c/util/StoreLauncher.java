package com.fenvovik.ebook.common.b2c.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.view.PointerIcon;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.ui.main.KStoreHubActivity;

import app.prefs.AppPreferences;
import logging.AppLog;
import viewer.ToastHelper;

import java.text.DecimalFormat;
import java.util.List;

public class StoreLauncher {

    private static final DecimalFormat priceFormat = new DecimalFormat("0.00");

    /**
     * 링크 형태로 들어온 외부 앱을 실행한다. 설치되어 있지 않거나 버전이 낮으면 마켓으로 이동한다.
     */
    public static void launchExternalApp(Activity activity, String strURL) {
        // The package to check is chosen from the URL's prefix, and any other prefix leaves it
        // empty.
        String pName = "";
        if (strURL.startsWith("kyobobook")) {
            pName = "mok.android";
        } else if (strURL.startsWith("tocsoda")) {
            pName = "com.fenvovik.tocsoda";
        }
        try {
            PackageInfo packageinfo = activity.getPackageManager().getPackageInfo(pName, 0);
            // && binds tighter than ||, so the link opens only for the first package above version
            // 129 or the second above 137. For example, version 130 of the first opens the URL,
            // while 129 goes to the market with the app_version_down message.
            if (packageinfo.packageName.equals("mok.android") && packageinfo.versionCode > 129 || packageinfo.packageName.equals("com.fenvovik.tocsoda") && packageinfo.versionCode > 137) {
                openUrl(activity, strURL);
            } else openMarket(activity, pName, activity.getString(R.string.app_version_down));
        } catch (PackageManager.NameNotFoundException e) {
            // The package is not installed, so the user is sent to its market page after a toast.
            openMarket(activity, pName, "앱이 설치되어 있지 않아 스토어로 이동합니다.");
        }
    }

    /**
     * 디버깅 여부를 확인한다.
     */
    public static boolean isDebugging() {
        return checkDebugger();
    }

    /**
     * 디버깅 여부를 확인한다.
     */
    private static boolean checkDebugger() {
        // Each outcome logs its own marker tag before the result is returned.
        if (Debug.isDebuggerConnected()) {
            AppLog.infoTagged("", "kd_1");
            return true;
        }

        AppLog.infoTagged("", "kd_1_1");
        return false;
    }

    /**
     * Opens this app's own store page, trying the store app's scheme first and falling back to an
     * https page in the browser.
     */
    public static void openStorePage(Context context) {
        try {
            // Try the store app first
            Intent appStoreIntent = new Intent(Intent.ACTION_VIEW);
            if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG))
                appStoreIntent.setData(Uri.parse("samsungapps://ProductDetail/" + AppPreferences.Companion.getInstance().getAppPackageName()));
            else if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)) {
                appStoreIntent.setData(Uri.parse("onestore://common/product/ONESTORE_PRODUCT_ID"));
            } else
                appStoreIntent.setData(Uri.parse("market://details?id=" + AppPreferences.Companion.getInstance().getAppPackageName()));
            // If no installed app handles the scheme this throws ActivityNotFoundException, which
            // leads to the browser fallback below.
            context.startActivity(appStoreIntent);
        } catch (ActivityNotFoundException e) {
            // If the store app is not installed, open in browser
            AppLog.errorWithTrace("ActivityNotFoundException error", e);
            // The project type is checked again in the same order, so the web page matches the
            // store scheme that failed.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG)) {
                browserIntent.setData(Uri.parse("https://apps.samsung.com/appquery/appDetail.as?appId=" + AppPreferences.Companion.getInstance().getAppPackageName()));
            } else if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)) {
                browserIntent.setData(Uri.parse("https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=ONESTORE_PRODUCT_ID"));
            } else {
                browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + AppPreferences.Companion.getInstance().getAppPackageName()));
            }
            context.startActivity(browserIntent);
        } catch (Exception e) {
            // Other failures of the first attempt are only logged, and this clause does not catch
            // exceptions thrown inside the fallback branch above.
            AppLog.errorWithTrace("store error", e);
        }
    }

    public static Uri buildLinkUri(Context context, String isbn, String mode, String categoryCode) {
        Uri ebookUri = null;
        String server = "";
        String path = "";

        // categoryCode must be non-null. "006" selects the store server and scholar path, and any
        // other code selects the e-book product server and detail path.
        if (categoryCode.equals("006")) {
            server = DevSettings.storeServer;
            path =  DevSettings.scholarDetailPath;
        }else {
            server = DevSettings.ebookProductServer;
            path = DevSettings.ebookDetailPath;
        }
        ebookUri = buildStoreUri(server,context, path, isbn, mode);
        return ebookUri;
    }

    /**
     * 전자책 store 링크 uri 를 생성한다.
     *
     * @param server
     * @param context
     * @param path
     * @param isbn
     * @param mode
     * @return
     */
    public static Uri buildStoreUri(String server, Context context, String path, String isbn, String mode) {
        String serverUrl = "";
        Uri uri = null;
        String symbol;

        // An empty server falls back to storeServer, but the e-book and sam detail paths always
        // switch to ebookProductServer, whatever server was passed.
        if (server.equals("")) {
            server = DevSettings.storeServer;
        }
        if (DevSettings.ebookDetailPath.equals(path) || DevSettings.samDetailPath.equals(path)) {
            server =  DevSettings.ebookProductServer;
        }
        // The scholar path uses "&" before the added query parameters, and every other path uses
        // "?".
        if (path.equals(DevSettings.scholarDetailPath)) {
            symbol = "&";
        } else {
            symbol = "?";
        }
        // EINK appends only isbn and mode, giving "S"+"P"+"123"+"M" = "SP123M" for server S, path
        // P, isbn 123 and mode M. SAMSUNG and ONESTORE add fixed appLink flags, and every other
        // build adds the user ticket as auth_token.
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            serverUrl = server + path + isbn + mode;
        } else if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG)) {
            serverUrl = server + path + isbn + symbol + "appLink=KEFS&sAppYn=Y&sPreloadYn=N" + mode;
        } else if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)) {
            serverUrl = server + path + isbn + symbol + "appLink=KEFO&sAppYn=Y&sPreloadYn=N" + mode;
        } else {
            serverUrl = server + path + isbn + symbol + "auth_token=" + AppPreferences.Companion.getInstance().getUserTicket() + "&appLink=And&sAppYn=N&sPreloadYn=N" + mode;
        }

        uri = Uri.parse(serverUrl);
        return uri;
    }

    /**
     * 키보드를 감춘다.
     *
     * @param view
     * @return 키보드가 코드로 감춰졌다면 true
     */
    public static boolean hideKeyboard(View view) {
        InputMethodManager imm;
        try {
            imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Returns true only when the keyboard was actually hidden, and any exception, such as
            // a null view, yields false.
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * uri 링크를 처리한다
     *
     * @param activity
     */
    public static String handleIntent(Activity activity, Intent intent) {
        // Returns a status string: "low version" when an outdated known app was sent to the
        // market, "pass" once the intent is started, and "NameNotFoundException" for both caught
        // failures.
        String pName = "";
        try {
            pName = intent.getPackage();
            // Constant-first equals accepts a null package, and a package other than the two known
            // ones skips the version check.
            if ("mok.android".equals(pName) || "com.fenvovik.tocsoda".equals(pName)) {
                PackageInfo packageinfo = activity.getPackageManager().getPackageInfo(pName, 0);
                // These limits mirror launchExternalApp: version 129 or lower of the first
                // package, or 137 or lower of the second, is treated as outdated.
                if (packageinfo.packageName.equals("mok.android") && packageinfo.versionCode <= 129 || packageinfo.packageName.equals("com.fenvovik.tocsoda") && packageinfo.versionCode <= 137) {
                    openMarket(activity, pName, activity.getString(R.string.app_version_down));
                    return "low version";
                }
            }
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // setFlags replaces any flags the intent already had.
            // FLAG_ACTIVITY_REQUIRE_NON_BROWSER makes the start throw ActivityNotFoundException
            // when only a browser could handle it, which leads to the market fallback.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
            activity.startActivity(intent);
            return "pass";
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            openMarket(activity, pName, "앱이 설치되어 있지 않아 스토어로 이동합니다.");
            return "NameNotFoundException";
        }
    }

    public static boolean isSyncServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list of running services, and the loop stops at the
        // first match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // True if either SyncService or DownloadService is running.
            // Named by class name so this helper builds before the services (build order only).
            if (SYNC_SERVICE.equals(service.service.getClassName()) || DOWNLOAD_SERVICE.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 현재 화면이 보여지는 상황인지 아닌지 구분. 즉, 현재화면이 top인지 아닌지 단순히 액티비티명만 비교한다.
     * 단, 동일 task 내에서 처리.
     *
     * @param activity
     * @return
     */
    public static boolean isActivityOnTop(Activity activity) {
        String strClassName = "";
        ActivityManager mActivityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            // Only the class name is compared. A null manager yields false.
            List<ActivityManager.RunningTaskInfo> routeInfos = mActivityManager.getRunningTasks(1);
            // getRunningTasks(1) returns only the top task, and its top activity's fully qualified
            // class name is compared with this activity's class.
            strClassName = routeInfos.get(0).topActivity.getClassName();
        }

        return strClassName.equals(activity.getClass().getName());
    }

    /**
     * 현재 앱의 task가 실행 중인지 확인한다.
     *
     * @param context App의 context
     * @return
     */
    public static boolean isAppTaskRunning(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> taskList = mActivityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : taskList) {
            // Returns true as soon as any task's base activity belongs to this app's package,
            // compared without regard to case.
            if (context.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()))
                return true;
        }
        return false;
    }

    /**
     * uri주소로 ACTION_VIEW 인텐트를 실행한다
     *
     * @param activity
     * @param uriURL
     */
    public static void openUrl(Activity activity, String uriURL) {
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(uriURL));
        // No handler check is made, so an ActivityNotFoundException reaches the caller.
        activity.startActivity(in);
    }

    public static Uri getHomeUri() {
        Uri UrlUri = null;
        UrlUri = Uri.parse(DevSettings.samServer + DevSettings.samIntroPath);
        return UrlUri;
    }

    public static String buildUtmParams(String param) {
        String utmParam = "";
        String projectType = "";
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG)) {
            projectType = "kefs";
        } else if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.B2C)) {
            projectType = "and";
        } else if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)) {
            projectType = "kefo";
        } else {
            // Project types other than SAMSUNG, B2C and ONESTORE get an empty string.
            return utmParam;
        }
        // For example, a B2C build with param "main" yields
        // "&utm_source=ebook_app&utm_medium=and&utm_campaign=main&utm_content=".
        utmParam = "&utm_source=ebook_app&utm_medium=" + projectType + "&utm_campaign=" + param + "&utm_content=";
        return utmParam;
    }

    public static void applyPointerIcon(Context context, boolean isHandStyle, View... views) {
        // Pointer icons need API 24 (N) or later, and on older releases or with a null context or
        // array nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && views != null && context != null) {
            int TYPE_HAND = android.view.PointerIcon.TYPE_HAND;
            int TYPE_DEFAULT = android.view.PointerIcon.TYPE_ARROW;

            // One system icon is fetched and shared by every non-null view.
            android.view.PointerIcon pointerIcon = android.view.PointerIcon.getSystemIcon(context, isHandStyle ? TYPE_HAND : TYPE_DEFAULT);
            for (View view : views) {
                if (view != null) {
                    view.setPointerIcon(pointerIcon);
                }
            }
        }
    }

    public static void applyHandPointer(Context context, View... views) {
        applyPointerIcon(context, true, views);
    }

    public static void applyPointerIconByState(Context context, View... views) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && views != null) {
            int TYPE_HAND = android.view.PointerIcon.TYPE_HAND;
            int TYPE_DEFAULT = android.view.PointerIcon.TYPE_ARROW;

            for (View view : views) {
                if (view != null) {
                    // The icon follows each view's enabled state at call time and is not updated
                    // when that state later changes.
                    int typeToUse = view.isEnabled() ? TYPE_HAND : TYPE_DEFAULT;
                    view.setPointerIcon(android.view.PointerIcon.getSystemIcon(context, typeToUse));
                }
            }
        }
    }

    /**
     * 메시지를 보여준 뒤 마켓으로 이동한다.
     */
    public static boolean openMarket(final Activity activity, String pName, String msg) {
        try {
            ToastHelper.showToast(activity, msg);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + pName));
            // NEW_TASK opens the market in its own task rather than on top of this activity's
            // stack.
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(marketIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Screens and services this helper names, by class name (same component as X.class).
    private static final String SYNC_SERVICE = "com.fenvovik.ebook.common.b2c.service.SyncService";
    private static final String DOWNLOAD_SERVICE = "com.fenvovik.ebook.common.b2c.service.DownloadService";
    private static final String EINK_STORE_ACTIVITY = "com.fenvovik.ebook.common.b2c.eink.EinkStoreActivity";

    /**
     * EINK builds get an explicit intent for the store activity, named by class, with the URL in
     * "load_url". SAMSUNG and ONESTORE get a plain ACTION_VIEW intent, and every other build gets
     * KStoreHubActivity with the URL in "URL". The caller must start the intent.
     */
    public static Intent createViewIntent(Context context, Uri uri) {
        Intent intent = null;
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            intent = new Intent().setClassName(context, EINK_STORE_ACTIVITY);
            intent.putExtra("load_url", uri.toString());
        } else if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG) || (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE))) {
            return new Intent(Intent.ACTION_VIEW, uri);
        } else {
            intent = new Intent(context, KStoreHubActivity.class);
            intent.putExtra("URL", uri.toString());
        }
        return intent;
    }

    /** Rows that E-ink builds do not offer: hidden there, shown on every other build. */
    public static void setLayoutVisibility(Context context, View... views) {
        // The visibility is decided once and applied to every non-null view.
        int visibility = EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK) ? View.GONE : View.VISIBLE;
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }
}
