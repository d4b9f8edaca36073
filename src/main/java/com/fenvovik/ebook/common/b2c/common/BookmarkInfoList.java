/*
 * Wraps a static bookmark Vector that starts null, so it must be assigned before set, remove or
 * size is called.
 */
package com.fenvovik.ebook.common.b2c.common;

import java.util.Vector;

public class BookmarkInfoList {

	public static Vector<BookmarkInfo> bookmarkList;

	public static void set(int index, BookmarkInfo val) {
		bookmarkList.set(index, val);
	}

	public static void remove(int index) {
		bookmarkList.remove(index);
	}

	public static int size() {
		return bookmarkList.size();
	}

}
