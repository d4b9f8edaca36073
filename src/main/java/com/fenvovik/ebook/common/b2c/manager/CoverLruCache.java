package com.fenvovik.ebook.common.b2c.manager;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

class CoverLruCache extends LinkedHashMap<String, Bitmap> {
	
	private static final long serialVersionUID = 8238802921068515733L;
	
	final BookShelfCoverManager owner;

	CoverLruCache(BookShelfCoverManager owner) {
		super();
		this.owner = owner;
	}
	
	// Drops the eldest cover once the cache reaches its size limit.
	@Override
	protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
		return size() >= BookShelfCoverManager.maxSize;
	}
}
