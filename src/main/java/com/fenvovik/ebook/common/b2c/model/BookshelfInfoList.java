/*
 * Static app-wide list of bookshelves in a typed Vector. remove, set and size pass the index
 * straight through, so an index outside 0 to size-1 throws.
 */
package com.fenvovik.ebook.common.b2c.model;

import java.util.Vector;

public class BookshelfInfoList {

    static public Vector<BookshelfInfo> bookShelfList = new Vector<BookshelfInfo>();


    static public void remove(int idx) {
        bookShelfList.remove(idx);
    }

    static public void set(int idx, BookshelfInfo info) {
        bookShelfList.set(idx, info);
    }

    static public int size() {
        return bookShelfList.size();
    }
}
