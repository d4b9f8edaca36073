/*
 * Gson-mapped pair of lists that carries bookshelf records and e-book entries in one object. When
 * Gson is built to require the Expose annotation, only these two fields are read or written.
 */
package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BookshelfNBooksInfo {
    @Expose
    @SerializedName("bookshelfSeq")
    private ArrayList<BookshelfNewInfoTemp> bookshelfList;

    @Expose
    @SerializedName("ebookList")
    private ArrayList<BookInBookshelfInfo> ebookList;

    public ArrayList<BookshelfNewInfoTemp> getBookshelfList() {
        return bookshelfList;
    }

    public ArrayList<BookInBookshelfInfo> getEbookList() {
        return ebookList;
    }

    public void setBookshelfList(ArrayList<BookshelfNewInfoTemp> bookshelfList) {
        this.bookshelfList = bookshelfList;
    }

    public void setEbookList(ArrayList<BookInBookshelfInfo> ebookList) {
        this.ebookList = ebookList;
    }
}
