/*
 * Plain Gson-mapped record holding a book's barcode and subBarcode, title, author, the date-time
 * strings delDttm and expyDttm, an order number and sequence, and a service type. Gson fills the
 * private fields through their serialized names, and callers read them back through the getters.
 * There is no validation, defaulting or conversion, so any field is null when its JSON key is
 * missing.
 */
package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RestoreSearchInfo {
    @SerializedName("barcode")
    @Expose
    private String barcode;
    /**
     * delDttm and expyDttm are kept as raw strings, so any date parsing or comparison has to
     * happen in the caller.
     */
    @SerializedName("delDttm")
    @Expose
    private String delDttm;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("subBarcode")
    @Expose
    private String subBarcode;
    @SerializedName("author")
    @Expose
    private String author;
    @SerializedName("expyDttm")
    @Expose
    private String expyDttm;
    /**
     * orderNo and orderSeq are held as text, so numeric ordering needs parsing first; compared as
     * strings, "10" sorts before "9".
     */
    @SerializedName("orderNo")
    @Expose
    private String orderNo;
    @SerializedName("orderSeq")
    @Expose
    private String orderSeq;
    @SerializedName("serviceType")
    @Expose
    private String serviceType;

    public String getAuthor() {
        return author;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getDelDttm() {
        return delDttm;
    }

    public String getExpyDttm() {
        return expyDttm;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderSeq() {
        return orderSeq;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getSubBarcode() {
        return subBarcode;
    }

    public String getTitle() {
        return title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setDelDttm(String delDttm) {
        this.delDttm = delDttm;
    }

    public void setExpyDttm(String expyDttm) {
        this.expyDttm = expyDttm;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderSeq(String orderSeq) {
        this.orderSeq = orderSeq;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setSubBarcode(String subBarcode) {
        this.subBarcode = subBarcode;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
