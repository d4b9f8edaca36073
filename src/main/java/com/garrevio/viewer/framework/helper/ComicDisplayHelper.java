package com.garrevio.viewer.framework.helper;

import android.os.Build;

/**
 * Device facts written into the comic's bookmark and read-position records.
 */
public class ComicDisplayHelper {
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
