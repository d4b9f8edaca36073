/*
 * Picks a requested orientation for an activity from its device class. E-ink project builds and
 * phones get portrait. Tablets of one listed model or in desk mode get landscape, and other
 * tablets get the orientation the user chooses. An exception from the tablet checks or the request
 * is logged and leaves the orientation as it was.
 */
package com.fenvovik.ebook.common.b2c.common.orientation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.module.util.AppLog;

public class OrientationHelper {

    public static void lockOrientation(Activity activity) {
        // The e-ink check sits outside the try, so it applies before any tablet detection runs.
        if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            try {
                if (AppConfig.isTabletDevice()) {
                    if(Build.MODEL.equals("SM-T677")||AppConfig.isDeskMode()){
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }catch(Exception e){
                AppLog.error2(null, e);
            }
        }
    }
}
