/*
 * Sets an activity window's full-screen or immersive-style flags, according to the viewer's
 * soft-key setting, and reads the current orientation. The window methods cast the context to
 * Activity; any other context throws, and the empty catch leaves the window unchanged.
 */
package viewer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2;

import logging.AppLog;

public class WindowHelper {
    private static final String TAG = "h";

    public static void setFullScreen(Context context) {
        try {
            Activity activity = (Activity) context;
            int flagStatusBar = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setFlags(flagStatusBar, flagStatusBar);
        } catch (Exception e) {
        }
    }

    public static void setImmersive(Context context) {
        try {
            Activity activity = (Activity) context;
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Only the exact string "true" picks FLAG_LAYOUT_NO_LIMITS, letting the window extend
            // past the screen decorations; anything else adds FLAG_TRANSLUCENT_STATUS. setFlags
            // only adds the chosen flag, so one set by an earlier call stays set.
            if (ViewerSettings2.getInstance().getSoftkeyHide(context).equals("true")) {
                int softkeyHide = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                activity.getWindow().setFlags(softkeyHide, softkeyHide);
            } else {
                int flagStatusBarTranslucent = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                activity.getWindow().setFlags(flagStatusBarTranslucent, flagStatusBarTranslucent);
            }
        } catch (Exception e) {
        }
    }

    public static int getOrientation(Context context) {
        int result = Configuration.ORIENTATION_PORTRAIT;  //기본:1(포트레이트)

        try {
            // Portrait remains the result only if reading the configuration throws, and that
            // exception is logged.
            result = context.getResources().getConfiguration().orientation;
        } catch (Exception e) {
            AppLog.errorWithTrace(TAG, e);
        }

        return result;
    }
}
