/*
 * Works out window insets for the viewer views and answers screen questions for the rest of the
 * app. applyWindowInsets reads the display cutout, the rotation and the soft-key setting, picks
 * margins for each rotation, then passes them to setViewMargins and resizeViewerContainer. Top
 * insets come from getTopInset, which caches a measured content top in AppPreferences and falls
 * back to the status bar height. The remaining methods read display metrics, resource values and
 * window flags, and set or clear FLAG_SECURE from the screenshot preference.
 */
package com.fenvovik.ebook.common.b2c.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norronex.epub.viewer.ViewerContainer;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2;
import com.garrevio.viewer.control.comic.ComicControl;

import app.prefs.AppPreferences;
import logging.AppLog;

import udk.android.reader.view.pdf.PDFView;

public class WindowUtil {

    /**
     * Only acts on API 28 and above; on older versions the view's margins are left untouched.
     * Bottom is never changed here and stays 0.
     */
    public static void applyWindowInsets(Activity activity, View view, boolean isHorizontal) {

        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout displayCutout = windowInsets != null ? windowInsets.getDisplayCutout() : null;

            // The local flag is true when the soft-key-hide setting reads "false". A navigation
            // bar height is only counted when the device also has no hardware back key.
            boolean isFullScreen = ViewerSettings2.getInstance().getSoftkeyHide(activity).equals("false");
            int navigationBarHeight = hasNoBackKey() && isFullScreen ? getNavigationBarHeight(activity) : 0;
            // navigation bar height moved over to the padding argument of the comic view
            int navigationBarPadding = 0;

            // In rotations 0 and 180, the bar height always moves into navigationBarPadding and
            // the height passed on becomes 0. In 90 and 270 this move happens only on tablets. An
            // unrecognised rotation passes neither value.
            switch (getRotation(activity)) {
                case Surface.ROTATION_0:
                    if(displayCutout != null) {
                        int displayCutoutTopHeight = displayCutout.getSafeInsetTop();
                        // A cutout whose top safe inset is 0 still gets a top margin, taken from
                        // getTopInset(null).
                        top = displayCutoutTopHeight != 0 ? displayCutoutTopHeight : getTopInset(null);
                    } else if (isFullScreen(activity)) {
                        top = 0;
                    } else {
                        top = getTopInset(null);
                    }

                    AppLog.debugTagged("status","ROTATION_0 = " + top);
                    navigationBarPadding = navigationBarHeight;
                    navigationBarHeight = 0;
                    break;
                case Surface.ROTATION_90:
                    if(displayCutout != null) {
                        int displayCutoutLeftWidth = displayCutout.getSafeInsetLeft();
                        left = displayCutoutLeftWidth != 0 ? displayCutoutLeftWidth : getTopInset(null);
                    } else {
                        left = 0;
                    }

                    AppLog.debugTagged("status","ROTATION_90 = " + left);

                    // isTabletDevice reads a boolean resource. If that lookup throws, both
                    // navigation values drop to 0 so that no bar space is reserved.
                    try {
                        if (isTabletDevice()) {
                            navigationBarPadding = navigationBarHeight;
                            navigationBarHeight = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        navigationBarPadding = 0;
                        navigationBarHeight = 0;
                    }
                    // In landscape, a top margin is only added when the window is not fullscreen
                    // and either there is no hardware back key or the app is the EINK project
                    // type.
                    if(!isFullScreen(activity) && (hasNoBackKey() || EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK))) {
                        top = getTopInset(null);
                    }
                    break;
                case Surface.ROTATION_270:

                    if(displayCutout != null) {
                        int displayCutoutRightWidth = displayCutout.getSafeInsetRight();
                        right = displayCutoutRightWidth != 0 ? displayCutoutRightWidth : getTopInset(null);
                    } else {
                        right = 0;
                    }

                    AppLog.debugTagged("status","ROTATION_270 = " + right);

                    try {
                        if (isTabletDevice()) {
                            navigationBarPadding = navigationBarHeight;
                            navigationBarHeight = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        navigationBarPadding = 0;
                        navigationBarHeight = 0;
                    }
                    if(!isFullScreen(activity) && hasNoBackKey()) {
                        top = getTopInset(null);
                    }
                    break;
                case Surface.ROTATION_180:

                    if(displayCutout != null) {
                        int displayCutoutTopHeight = displayCutout.getSafeInsetTop();
                        top = displayCutoutTopHeight != 0 ? displayCutoutTopHeight : getTopInset(null);
                    } else if (isFullScreen(activity)) {
                        top = 0;
                    } else {
                        top = getTopInset(null);
                    }
                    AppLog.debugTagged("status","ROTATION_180 = " + top);
                    navigationBarPadding = navigationBarHeight;
                    navigationBarHeight = 0;

                    break;
                default:
                    navigationBarHeight = 0;
                    break;
            }
            // Horizontal mode clears only the side margins; the top margin computed above is kept.
            if (isHorizontal) {
                left = right = 0;
            }
            setViewMargins(view, left, top, right, bottom, navigationBarHeight, navigationBarPadding);

            resizeViewerContainer(activity, view, top, right, bottom, left);
        }
    }

    private static void setViewMargins(View view, int left, int top, int right, int bottom, int navigationBarHeight, int navigationBarPadding) {

        // A PDFView is cast to LinearLayout params along with any view that already has them, so a
        // PDFView needs a LinearLayout parent. Every other view is assumed to sit in a
        // RelativeLayout.
        if (view instanceof PDFView || view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();

            params.topMargin = top;
            params.bottomMargin = bottom;
            params.leftMargin = left;
            params.rightMargin = right;
            view.setLayoutParams(params);

        } else {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.topMargin = top;
            params.bottomMargin = bottom;
            params.leftMargin = left;
            params.rightMargin = right;

            // A ComicControl also gets the bounds, passed in top, bottom, left, right order,
            // together with the navigation bar height and padding used for its drawing region.
            if (view instanceof ComicControl) {

                ((ComicControl)view).setRegionBounds(top, bottom, left, right, navigationBarHeight, navigationBarPadding);
            }

            // Setting the params again is what makes the new margins take effect in the next
            // layout pass.
            view.setLayoutParams(params);
        }
    }

    public static void setScreenOrientation(Activity activity) {

        // The portrait setting maps to a fixed portrait orientation; anything else locks the
        // screen to landscape.
        activity.setRequestedOrientation(ViewerSettings2.getInstance().isPortrait(activity) ?
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static boolean isDeskMode() {

        // Masks out the UI mode type bits, so night-mode bits in uiMode do not affect the
        // comparison.
        return (EBookCaseApplication.getInstance().getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_DESK;
    }

    public static int dpToPx(Context context, int dp) {
        // The cast truncates: 10 dp at density 2.625 is 26.25 px, which becomes 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getVisibleTop(Activity activity) {

        int top = 0;

        try {
            Rect r = new Rect();
            Window window = activity.getWindow();
            // The visible display frame's top is the first row not covered by system bars such as
            // the status bar.
            window.getDecorView().getWindowVisibleDisplayFrame(r);
            top = r.top;
        } catch (Exception e) {

            // Falls back to the content view's top, which itself returns -1 on failure.
            top = getContentTop(activity);
        }

        return top;
    }

    public static int getContentTop(Activity activity) {

        int top = -1;

        try {
            // Any failure here, including a null activity, leaves -1, which callers treat as "not
            // measured".
            top = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        } catch (Exception e) {}

        return top;
    }

    public static int getDensityDpi(Activity activity) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        return metrics.densityDpi;
    }

    public static int getScreenHeight(Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getScreenWidth(Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Returns a top inset in pixels that is never negative. A cached value is used first; -1 in
     * the preference means nothing is cached yet.
     */
    public static int getTopInset(Activity activity) {
        int top = AppPreferences.Companion.getInstance().getContentMarginTop();

        if (top == -1) {
            // When called with a null activity, as applyWindowInsets does, both measurements fail
            // and yield -1. In that case the result comes only from the status bar fallback below,
            // and nothing is cached.
            top = getContentTop(activity);
            if (top == 0 || top == -1) {
                top = getVisibleTop(activity);
            }

            // a measured value of 0 is only cached when the config flag is set
            if(AppConfig.isBiometricsAvailable() ? top > -1 : top > 0) {
                AppPreferences.Companion.getInstance().setContentMarginTop(top);
            }
        }

        // Whichever branch of the config flag applies, a non-positive inset is replaced by the
        // status bar height. So a cached or measured 0 still ends up as the status bar height.
        if (top <= 0) {

            if (AppConfig.isBiometricsAvailable()) {

                top = getStatusBarHeightPx(activity);
            }

            if (!AppConfig.isBiometricsAvailable()) {

                top = getStatusBarHeightPx(activity);
            }
        }

        // getStatusBarHeightPx gives -1 when the resource is missing; this turns that into 0.
        if(top == -1) {

            top = 0;
        }

        return top;
    }

    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's own dimension by name, so the result is 0 when the system does
        // not define it.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getNotchSize(Activity activity) {
        int top = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout displayCutout = windowInsets != null ? windowInsets.getDisplayCutout() : null;

            if(displayCutout != null) {
                int cutoutTopHeight = displayCutout.getSafeInsetTop();
                top = cutoutTopHeight;

            }

        }

        int topInset = getTopInset(null);

        // The result is the larger of the cutout's top safe inset and the top inset. A cutout of
        // 80 px with a top inset of 63 gives 80, and no cutout gives 63.
        top = top < topInset ? topInset : top;

        AppLog.debugTagged("status", "getNotchSize = " + top);

        return top;
    }

    public static int getRotation(Activity activity) {

        // Stays 0, the value of Surface.ROTATION_0, when the display cannot be read.
        int rotation = 0;
        try {
            WindowManager manager = (WindowManager) activity
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();

            rotation = display.getRotation();

        } catch (Exception e) {
            AppLog.errorTaggedWithTrace("", "getRotation", e);
        }
        return rotation;
    }

    public static String getScreenSizeString() {

        return EBookCaseApplication.getInstance().getResources().getString(R.string.screenSize);
    }

    public static int getStatusBarHeightPx(Context context) {

        int heigntPx = -1;
        try {

            // getApplicationContext
            if(context == null) {

                // A null context is replaced by the application context, so callers such as
                // getTopInset(null) still get a real height.
                context = EBookCaseApplication.getInstance().getApplicationContext();
            }

            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

            if (resourceId > 0) {
                heigntPx = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {

        }

        AppLog.debugTagged("status","heigntPx = " + heigntPx);
        return heigntPx;
    }

    public static int getScreenSizeCode() {

        String screenSize = "";
        try {
            screenSize = getScreenSizeString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Maps the screenSize resource to a code: "120" gives 1, "240" gives 2, and "600" or "720"
        // give 4. Any other value, including the empty string left after a lookup failure, gives
        // 3.
        switch (screenSize) {
            case "120":
                return 1;
            case "240":
                return 2;
            case "600":
            case "720":
                return 4;
        }
        return 3;
    }

    /**
     * Only a ViewerContainer is resized. It gets the screen size minus the margins: a width of
     * 1080 with a right margin of 80 gives 1000.
     */
    private static void resizeViewerContainer(Activity activity, View view, int top, int right, int bottom, int left) {
        if (!(view instanceof ViewerContainer)) {
            return;
        }
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // size left once the margins are taken off
        int width = screenWidth - left - right;
        int height = screenHeight - top - bottom;

        // A non-positive width or height is reported as -1, -1 instead of as a real size.
        if (width > 0 && height > 0) {
            ((ViewerContainer) view).setViewerSize(width, height);
        } else {
            ((ViewerContainer) view).setViewerSize(-1, -1);
        }
    }

    public static boolean hasNoBackKey(){

        return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    public static boolean isFullScreen(Activity activity){
        // Tests the FLAG_FULLSCREEN bit in the window attributes. Fullscreen reached through
        // system UI visibility flags alone is not detected here.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    public static boolean hasNotch(Activity activity) {

        // Any nonzero top inset counts, including the status bar fallback from getTopInset.
        return getTopInset(activity) != 0;
    }

    public static boolean isTabletDevice(){
        return isTablet(EBookCaseApplication.getInstance());
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isLargeScreen(){

        boolean isLargeScreen = false;

        try {
            String screenSize = EBookCaseApplication.getInstance().getResources().getString(R.string.screenSize);

            // Parses the screenSize resource as an integer; a non-numeric value or a missing
            // resource gives false.
            if(Integer.parseInt(screenSize) >= 720) {

                isLargeScreen = true;
            }
        } catch (Exception e) {
            return false;
        }

        return isLargeScreen;
    }

    public static boolean hasDisplayCutout(Activity activity) {
        boolean istNotchDisplay = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout displayCutout = windowInsets != null ? windowInsets.getDisplayCutout() : null;
            // Any cutout object counts, whatever its safe insets are. The log line only runs when
            // the result is false.
            if (displayCutout != null) {
                return true;
            }

        }
        AppLog.debugTagged("status","istNotchDisplay = " + istNotchDisplay);
        return istNotchDisplay;
    }

    public static String getLayoutSize(Context context) {
        return context.getResources().getString(R.string.layoutSize);
    }

    public static int pxFromDipScaled(Context ctx, int dpi) {

        // adjust scale
        double p = 1.5;

        // Divides the dp value by 1.5 before converting it: 30 dp becomes 20 dp, which is 60 px at
        // density 3.0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi / (float) p, ctx.getResources().getDisplayMetrics());
    }

    public static void setSecureFlag(Activity activity) {
        boolean isScreenshotYn = AppPreferences.Companion.getInstance().isScreenshotYn();

        Window window = activity.getWindow();
        // When screenshots are allowed, FLAG_SECURE is cleared. Otherwise it is set, which blocks
        // screenshots and display on non-secure outputs.
        if (isScreenshotYn) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static void applyWindowInsetsDefault(Activity activity, View view) {
        applyWindowInsets(activity, view, false);
    }
}
