/*
 * Holds one process-wide shared list of BookshelfNewInfo records behind static helpers that pass
 * each call straight to a Vector.
 */
package com.fenvovik.ebook.common.b2c.model;

import java.util.Vector;

public class BookshelfNewInfoList {
    /**
     * Public and static, so code can also reach it directly. Index errors pass through, e.g.
     * remove(3) on a three-item list throws.
     */
    public static Vector<BookshelfNewInfo> bookshelfNewInfoList = new Vector<>();

    public static void remove(int index) { bookshelfNewInfoList.remove(index); }

    public static void set(int index, BookshelfNewInfo item) {
        bookshelfNewInfoList.set(index, item);
    }

    public static int size() {
        return bookshelfNewInfoList.size();
    }
}
