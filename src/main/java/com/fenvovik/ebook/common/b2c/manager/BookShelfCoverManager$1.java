/*
 * Insertion-ordered LinkedHashMap of bitmaps that caps its size using BitmapCache.maxSize.
 */
package com.fenvovik.ebook.common.b2c.manager;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

class BookShelfCoverManager$1 extends LinkedHashMap<String, Bitmap> {
    private static final long serialVersionUID = 8238802921068515733L;
    final BitmapCache bitmapCache;

    BookShelfCoverManager$1(BitmapCache bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    @Override // java.util.LinkedHashMap
    protected boolean removeEldestEntry(Map.Entry<String, Bitmap> entry) {
        // Runs after each put: with maxSize 30, the put that makes 30 entries drops the oldest,
        // leaving 29.
        return size() >= BitmapCache.maxSize;
    }
}
