/*
 * Static bookmark list shared app-wide, with index-based remove, set and size forwarded to the
 * Vector.
 */
package com.fenvovik.ebook.common.b2c.model;

import java.util.Vector;

public class BookmarkInfoList {
	static public Vector bookmarkList; 
	
	static public void remove(int idx) {
		bookmarkList.remove(idx);
	}
	
	static public void set(int idx, BookmarkInfo info) {
		bookmarkList.set(idx,info);	
	}
	
	static public int size() {
		return bookmarkList.size();
	}
}
