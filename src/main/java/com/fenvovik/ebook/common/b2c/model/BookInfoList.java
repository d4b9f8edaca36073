/*
 * Holds the app-wide book list in a static raw Vector with index-based remove, set and size passed
 * straight to it; last_book starts at -1.
 */
package com.fenvovik.ebook.common.b2c.model;

import java.util.Vector;

public class BookInfoList {
	static public Vector bookList = new Vector();
	static public long last_book = -1;
	
	static public void remove(int idx) {
		bookList.remove(idx);
	}
	
	static public void set(int idx, BookInfo info) {
		bookList.set(idx,info);	
	}
	
	static public int size() {
		return bookList.size();
	}
}
