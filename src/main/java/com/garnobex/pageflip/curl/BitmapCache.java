/*
 * Holds page bitmaps keyed by page index in a LinkedHashMap, evicting from whichever end is
 * farther from a newly added index. getMax and getMin take the extreme keys, so they throw
 * NoSuchElementException on an empty cache.
 */
package com.garnobex.pageflip.curl;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.LinkedHashMap;

public class BitmapCache {
    int cacheSize = 0;

    LinkedHashMap<Integer, Bitmap> mBitmaps = new LinkedHashMap<Integer, Bitmap>();

    public BitmapCache(int size) {
        cacheSize = size;
    }

    public void clear() {
        if (mBitmaps.size() > 0) mBitmaps.clear();
    }

    public int getMax() {
        return Collections.max(mBitmaps.keySet());
    }

    public int getMin() {
        return Collections.min(mBitmaps.keySet());
    }

    public void put(int index, Bitmap bitmap) {
        // Eviction starts only once the map already holds more than cacheSize entries. An index
        // between the current min and max evicts nothing. Example: keys 3..9 with index 10 drops
        // key 3.
        if (mBitmaps.size() > cacheSize) {
            if (index > getMax()) {
                mBitmaps.remove(getMin());
            }
            if (index < getMin()) {
                mBitmaps.remove(getMax());
            }
        }
        // Removing first moves an existing key to the end of insertion order, which is the order
        // toString prints.
        if (mBitmaps.containsKey(index)) {
            mBitmaps.remove(index);
        }
        mBitmaps.put(index, bitmap);
    }

    public Bitmap get(int index) {
        return mBitmaps.get(index);
    }

    @Override
    public String toString() {
        String ret = "";
        for (int key : mBitmaps.keySet()) {
            ret += key;
            ret += ",";
        }
        return ret;
    }
};
