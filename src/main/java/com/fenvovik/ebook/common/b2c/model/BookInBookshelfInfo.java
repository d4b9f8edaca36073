/*
 * Gson model linking one bookshelf entry to a book by repBarcode. It holds device-side and
 * server-side change times and a deletion flag, all as raw strings except the numeric shelf
 * sequence.
 */
package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookInBookshelfInfo implements Serializable {
    /**
     * A primitive long, so a missing key leaves 0 rather than null.
     */
    @Expose
    @SerializedName("bookshelfSeq")
    private long bookshelfSeq;

    @Expose
    @SerializedName("repBarcode")
    private String repBarcode;

    /**
     * Both change times are kept exactly as received; nothing in this class compares them.
     */
    @Expose
    @SerializedName("deviceChgeDttm")
    private String deviceChgeDttm;

    @Expose
    @SerializedName("serverChgeDttm")
    private String serverChgeDttm;

    /**
     * dltYn is stored as given; this class does not interpret its value.
     */
    @Expose
    @SerializedName("dltYn")
    private String dltYn;

    public long getBookshelfSeq() {
        return bookshelfSeq;
    }

    public void setBookshelfSeq(long bookshelfSeq) {
        this.bookshelfSeq = bookshelfSeq;
    }

    public String getRepBarcode() {
        return repBarcode;
    }

    public void setRepBarcode(String repBarcode) {
        this.repBarcode = repBarcode;
    }

    public String getDeviceChgeDttm() {
        return deviceChgeDttm;
    }

    public void setDeviceChgeDttm(String deviceChgeDttm) {
        this.deviceChgeDttm = deviceChgeDttm;
    }

    public String getServerChgeDttm() {
        return serverChgeDttm;
    }

    public void setServerChgeDttm(String serverChgeDttm) {
        this.serverChgeDttm = serverChgeDttm;
    }

    public String getDltYn() {
        return dltYn;
    }

    public void setDltYn(String dltYn) {
        this.dltYn = dltYn;
    }
}
