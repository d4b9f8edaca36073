/*
 * Chooses the default Random: PlatformRandom when the Android SDK level is 24 or higher, or cannot
 * be determined, and the superclass default otherwise. The level is read once, reflectively, in a
 * nested holder's static initializer, so a missing Build class yields null rather than an error.
 */
package app.random;

import app.platform.RandomProvider;
import app.rng.PlatformRandom;

import kotlin.random.Random;

public class CompatRandomProvider extends RandomProvider {

    private static final class SdkInfo {

        public static final SdkInfo instance = new SdkInfo();

        public static final Integer sdkInt;

        // Build.VERSION.SDK_INT read reflectively; null when unavailable or not positive
        static {
            Object value;

            try {
                value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            } catch (Throwable e) {
                value = null;
            }

            Integer num = value instanceof Integer ? (Integer) value : null;
            sdkInt = (num == null || num < 1) ? null : num;
        }
    }

    // An unknown SDK level counts as new enough
    private boolean isSdkAtLeast(int sdk) {
        Integer num = SdkInfo.sdkInt;
        return num == null || num >= sdk;
    }

    @Override
    public Random defaultRandom() {
        // Example: SDK_INT 23 gives super.defaultRandom(), while 24 or a null level gives
        // PlatformRandom.
        return isSdkAtLeast(24) ? new PlatformRandom() : super.defaultRandom();
    }
}
