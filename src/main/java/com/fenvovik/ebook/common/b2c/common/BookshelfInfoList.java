/*
 * Keeps one process-wide list of shelves in a static Vector, with last_book starting at -1; set
 * and remove throw for an index outside the list.
 */
package com.fenvovik.ebook.common.b2c.common;

import java.util.Vector;

public class BookshelfInfoList {

	public static Vector<BookshelfInfo> bookShelfList = new Vector<BookshelfInfo>();
	public static long last_book = -1;

	public static void set(int index, BookshelfInfo val) {
		bookShelfList.set(index, val);
	}

	public static void remove(int index) {
		bookShelfList.remove(index);
	}

	public static int size() {
		return bookShelfList.size();
	}
}
