/*
 * True when the device's Android API level is at least v.
 */
package version;

import android.os.Build;

public class VersionCheck {

    public static boolean isAtLeastSdk(int v) {
        return Build.VERSION.SDK_INT >= v;
    }

}
