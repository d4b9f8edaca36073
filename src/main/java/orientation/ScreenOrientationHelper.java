/*
 * Sets an activity's requested orientation from the project type and the AppConfig biometrics and
 * desk-mode flags.
 */
package orientation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.common.AppConfig;

import logging.AppLog;

public class ScreenOrientationHelper {

    public static void applyOrientation(Activity activity) {
        // E-ink builds are always portrait and skip the checks below.
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // fix screen orientation
            return;
        }

        try {
            // Without biometrics the screen stays portrait. With them it is landscape for the
            // model check or desk mode, otherwise SCREEN_ORIENTATION_USER.
            if (AppConfig.isBiometricsAvailable()) {
                if (Build.MODEL.equals("") || AppConfig.isDeskMode()) {
                    // Landscape when Build.MODEL is empty or in desk mode
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            // Any exception from the checks is logged with its stack trace and not rethrown.
            AppLog.errorWithTrace(null, e);
        }
    }
}
