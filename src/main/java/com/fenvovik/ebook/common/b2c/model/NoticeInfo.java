package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 공지사항
 */
public class NoticeInfo implements Serializable {

    /**
     * No serialVersionUID is declared, so changing the fields changes the default one and older
     * serialized copies fail to read.
     */
    @Expose
    @SerializedName("content")
    private String content;

    @Expose
    @SerializedName("endDate")
    private String endDate;

    /**
     * May be null when the notice carries no link, so check before opening it.
     */
    @Expose
    @SerializedName("linkUrl")
    private String linkUrl;

    @Expose
    @SerializedName("newYn")
    private String newYn;

    /**
     * This sequence is a string, so text ordering puts "10" before "9". Convert it before sorting
     * numerically.
     */
    @Expose
    @SerializedName("regSeq")
    private String regSeq;

    @Expose
    @SerializedName("rgstDate")
    private String rgstDate;

    @Expose
    @SerializedName("startDate")
    private String startDate;

    @Expose
    @SerializedName("title")
    private String title;

    private String readYn = "N"; // 디폴트는 읽지 않음
    private boolean isSelect = false; // 아이템을 선택했는지 여부

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @return the endDate
     */
    public String getEndDate() {
        return endDate;
    }

    /**
     * @return the linkUrl
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * @return the newYn
     */
    public String getNewYn() {
        return newYn;
    }

    /**
     * @return the readYn
     */
    public String getReadYn() {
        return readYn;
    }

    /**
     * @return the regSeq
     */
    public String getRegSeq() {
        return regSeq;
    }

    /**
     * @return the rgstDate
     */
    public String getRgstDate() {
        return rgstDate;
    }

    /**
     * @return the startDate
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the isSelect
     */
    public boolean isSelect() {
        // The boolean getter is isSelect and the setter is setSelect, so bean-style tools see a
        // property named select.
        return isSelect;
    }

    /**
     * @param content the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @param endDate the endDate to set
     */
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * @param linkUrl the linkUrl to set
     */
    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /**
     * @param newYn the newYn to set
     */
    public void setNewYn(String newYn) {
        this.newYn = newYn;
    }

    /**
     * @param readYn the readYn to set
     */
    public void setReadYn(String readYn) {
        // Accepts null. The getter then returns null instead of the initial "N".
        this.readYn = readYn;
    }

    /**
     * @param regSeq the regSeq to set
     */
    public void setRegSeq(String regSeq) {
        this.regSeq = regSeq;
    }

    /**
     * @param rgstDate the rgstDate to set
     */
    public void setRgstDate(String rgstDate) {
        this.rgstDate = rgstDate;
    }

    /**
     * @param isSelect the isSelect to set
     */
    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    /**
     * @param startDate the startDate to set
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
