// STAND-IN for the Haoqing E-ink device SDK (vendor library, not served): the app asks it whether
// it runs on such a reader and keeps the device handle. Here the device is recognised by the
// maker name Android reports; the handle is the device model name.
package einktwo;

import android.os.Build;

public class EinkDeviceTwo {
    private static final String MAKER = "Haoqing";

    public static boolean isAvailable() {
        return MAKER.equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static Object getDevice() {
        return isAvailable() ? Build.MODEL : null;
    }
}
