/*
 * Holds shared static state for bitmap work (a 1024-byte buffer, a counter, and two string-keyed
 * maps of bitmaps and flags) plus an enum of image types.
 */
package com.fenvovik.ebook.common.b2c.common;

import android.graphics.Bitmap;

import java.util.HashMap;

public class BitmapManager {

    private static final byte[] buffer = new byte[1024];
    private static int refCount = 0;
    
    private static final HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    private static final HashMap<String, Boolean> statusCache = new HashMap<String, Boolean>();
    
    public enum ImageType {
    	REFLECTION, NONE_REFLECTION
    };
}
