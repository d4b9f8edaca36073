/*
 * Lazily created singleton wrapping a String-keyed bitmap map; remove and clear do nothing when
 * that map is null or lacks the entry.
 */
package com.fenvovik.ebook.common.b2c.manager;

import android.graphics.Bitmap;

import java.util.Map;

public class BitmapCache {
    /**
     * Shared limit read by BookShelfCoverManager$1, which evicts once its size reaches this value.
     */
    static int maxSize = 30;
    private Map<String, Bitmap> cache;
    private boolean enabled = true;

    public static BitmapCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void remove(String key) {
        Map<String, Bitmap> map = this.cache;
        if (map != null && map.containsKey(key)) {
            this.cache.remove(key);
        }
    }

    public void clear() {
        Map<String, Bitmap> map = this.cache;
        if (map != null && !map.isEmpty()) {
            this.cache.clear();
        }
    }

    private static final class InstanceHolder {
        private static final BitmapCache INSTANCE = new BitmapCache();
    }
}
