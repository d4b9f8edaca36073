/*
 * Reapplies the viewer's saved screen brightness to an activity's window, or hands the window back
 * to system brightness, then writes the chosen level to both preference stores.
 */
package viewer;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

import app.prefs.AppPreferences;

import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2;

public class BrightnessHelper
{
    public static void restoreBrightness(Activity activity, boolean isDefault)
    {
        try
        {
            int defaultBr = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);

            // The stored level is a string: "-1" means take the current system brightness,
            // otherwise 2 or less becomes 2, e.g. "1" gives 2, applied as 2/255. A non-numeric
            // string throws before anything changes, and the catch swallows it.
            String strBr = ViewerSettings2.getInstance().getBrightLevel(activity);
            int nowBr = Integer.valueOf(strBr);
            if (strBr.equals("-1"))
            {
                nowBr = Integer.parseInt(String.valueOf(Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS)));
            }
            else if (nowBr <= 2)
            {
                nowBr = 2;
            }

            AppPreferences.Companion.getInstance().setBrightnessLevel(nowBr);

            if (isDefault)
            {
                //디바이스 설정 밝기
                setWindowBrightness(activity, Float.parseFloat(String.valueOf(defaultBr)), true);
            }
            else
            {
                if (nowBr < 2)
                    nowBr = 2;
                setWindowBrightness(activity, Float.parseFloat(String.valueOf(nowBr)), false);
            }

            int tempBr = nowBr;
            if (nowBr < 2)
                tempBr = 2;

            // Once "-1" has been replaced by the system value, that number is what gets saved, so
            // later calls no longer see "-1".
            ViewerSettings2.getInstance().setBrightLevel(activity, String.valueOf(tempBr));

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * @param brightness 0~255
     */
    public static void setWindowBrightness(Activity activity, float brightness, boolean isSystemSet)
    {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // -1 makes the window follow system brightness and ignores brightness; otherwise the 0–255
        // level is scaled to 0–1, e.g. 128 gives about 0.5.
        lp.screenBrightness = isSystemSet ? -1f : brightness / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
