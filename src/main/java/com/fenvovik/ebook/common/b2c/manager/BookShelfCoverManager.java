/*
 * Keeps one lazily created shared instance holding a string-keyed map of cover bitmaps; removal
 * and clearing do nothing when the map is null.
 */
package com.fenvovik.ebook.common.b2c.manager;

import android.graphics.Bitmap;

import java.util.Map;

public class BookShelfCoverManager {

	private Map<String, Bitmap> cache;
	
	/**
	 * Read by CoverLruCache, which drops its eldest entry once its size reaches this count.
	 */
	static int maxSize = 30;

	public static BookShelfCoverManager getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	public void removeCover(String id) {
		if (null != cache) {
			if (cache.containsKey(id)) {
				cache.remove(id);
			}
		}
	}

	public void clearCovers() {
		if (null != cache) {
			if (!cache.isEmpty()) {
				cache.clear();
			}
		}
	}

	private static final class InstanceHolder {

		private static final BookShelfCoverManager INSTANCE = new BookShelfCoverManager();
	}
}
