/*
 * Gson mapping of one bookshelf record as it appears in BookshelfNBooksInfo's bookshelf list. Each
 * JSON key binds to the field of the same name, and every value, the e-book count included, is
 * held as a string. toString flattens the record into one line for logging.
 */
package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BookshelfNewInfoTemp {
    @Expose
    @SerializedName("bookshelfSeq")
    private String bookshelfSeq;

    @Expose
    @SerializedName("bookshelfName")
    private String bookshelfName;

    @Expose
    @SerializedName("arngNo")
    private String arngNo;

    /**
     * The deletion marker is a plain string, not a boolean, so callers compare its text. Nothing
     * here limits the values it may hold.
     */
    @Expose
    @SerializedName("dltYn")
    private String dltYn;

    @Expose
    @SerializedName("deviceChgeDttm")
    private String deviceChgeDttm;

    @Expose
    @SerializedName("serverChgeDttm")
    private String serverChgeDttm;

    /**
     * The count arrives as text, so any arithmetic needs parsing first. If the key is missing from
     * the JSON, Gson leaves it null.
     */
    @Expose
    @SerializedName("ebookCnt")
    private String ebookCnt;


    /**
     * The getters return the stored values unchanged, so a field absent from the payload comes
     * back null.
     */
    public String getArngNo() {
        return arngNo;
    }

    public String getBookshelfName() {
        return bookshelfName;
    }

    public String getBookshelfSeq() {
        return bookshelfSeq;
    }

    public String getDeviceChgeDttm() {
        return deviceChgeDttm;
    }

    public String getDltYn() {
        return dltYn;
    }

    public String getEbookCnt() {
        return ebookCnt;
    }

    public String getServerChgeDttm() {
        return serverChgeDttm;
    }

    public void setArngNo(String arngNo) {
        this.arngNo = arngNo;
    }

    public void setBookshelfName(String bookshelfName) {
        this.bookshelfName = bookshelfName;
    }

    public void setBookshelfSeq(String bookshelfSeq) {
        this.bookshelfSeq = bookshelfSeq;
    }

    public void setDeviceChgeDttm(String deviceChgeDttm) {
        this.deviceChgeDttm = deviceChgeDttm;
    }

    public void setDltYn(String dltYn) {
        this.dltYn = dltYn;
    }

    public void setEbookCnt(String ebookCnt) {
        this.ebookCnt = ebookCnt;
    }

    public void setServerChgeDttm(String serverChgeDttm) {
        this.serverChgeDttm = serverChgeDttm;
    }

    /**
     * The output is built by string concatenation, so null fields print as the word null. For
     * example, a shelf with sequence 5 and no name starts with "bookshelfSeq = 5     bookshelfName
     * = null".
     */
    @Override
    public String toString() {
        return "bookshelfSeq = " + bookshelfSeq + "     bookshelfName = " + bookshelfName + "     arngNo = " + arngNo + "     dltYn = " + dltYn + "     " +
                "deviceChgeDttm = " + deviceChgeDttm + "     serverChgeDttm = " + serverChgeDttm + "     ebookCnt = " + ebookCnt ;
    }
}
