package com.garrevio.viewer.control.comic.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Screen and file helpers of the comic control. The insets are the bars around the viewer that
 * the host reports through ComicControl.setRegionBounds.
 */
public class ViewerUtils {
    public static int topInset = 0;
    public static int bottomInset = 0;
    public static int leftInset = 0;
    public static int rightInset = 0;
    public static int extraWidth = 0;
    public static int extraHeight = 0;
    // soft navigation bar shown
    public static boolean enabled = true;

    /**
     * The file's bytes, or null when it can't be read.
     */
    public static byte[] readFileBytes(String path) {
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int getAvailableWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels - leftInset - rightInset;
    }

    public static int getAvailableHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels - topInset - bottomInset;
    }
}
