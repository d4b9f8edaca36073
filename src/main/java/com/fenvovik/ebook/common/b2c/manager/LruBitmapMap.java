/*
 * Bitmap map keyed by string whose size limit is read from the owning BitmapCache on each insert.
 */
package com.fenvovik.ebook.common.b2c.manager;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

class LruBitmapMap extends LinkedHashMap<String, Bitmap> {

	private static final long serialVersionUID = 8238802921068515733L;

	final BitmapCache outer;

	LruBitmapMap(BitmapCache outer) {
		// The default LinkedHashMap constructor keeps insertion order, so the eldest entry is the
		// first one put.
		super();
		this.outer = outer;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
		// Runs after each put. With maxSize 3, the third put brings size to 3, so the first entry
		// is dropped and two remain.
		return size() >= outer.maxSize;
	}

}
