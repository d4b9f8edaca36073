/*
 * Keeps one process-wide list of books in a static Vector; set and remove throw
 * ArrayIndexOutOfBoundsException for an index outside the list.
 */
package com.fenvovik.ebook.common.b2c.common;

import java.util.Vector;

public class BookInfoList {

	public static Vector<BookInfo> bookList = new Vector<BookInfo>();
	public static long last_book = -1;

	public static void set(int index, BookInfo val) {
		bookList.set(index, val);
	}

	public static void remove(int index) {
		bookList.remove(index);
	}

	public static int size() {
		return bookList.size();
	}
}
