/*
 * All callers share one static, raw-typed Vector, and each helper passes its index straight to it,
 * so a bad index throws ArrayIndexOutOfBoundsException.
 */
package com.fenvovik.ebook.common.b2c.model;

import java.util.Vector;

public class SeriesBookInfoList {
    public static Vector seriesBookList = new Vector();
    public static void remove(int index) {
        seriesBookList.remove(index);
    }

    public static void set(int index, BookInfo bookInfo) {
        seriesBookList.set(index, bookInfo);
    }

    public static int size() {
        return seriesBookList.size();
    }
}
