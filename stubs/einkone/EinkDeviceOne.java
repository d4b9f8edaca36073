// STAND-IN for the Boyue E-ink device SDK (vendor library, not served): the app asks it whether
// it runs on such a reader and keeps the device handle. Here the device is recognised by the
// maker name Android reports; the handle is the device model name.
package einkone;

import android.os.Build;

public class EinkDeviceOne {
    private static final String MAKER = "Boyue";

    public static boolean isAvailable() {
        return MAKER.equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static Object getDevice() {
        return isAvailable() ? Build.MODEL : null;
    }
}
