package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 메시지함 정보
 */
public class MessageInfo implements Serializable {

    @Expose
    @SerializedName("endDate")
    private String endDate;

    @Expose
    @SerializedName("newYn")
    private String newYn;

    @Expose
    @SerializedName("noticeId")
    private String noticeId;

    @Expose
    @SerializedName("rgstDate")
    private String rgstDate;

    @Expose
    @SerializedName("startDate")
    private String startDate;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("content")
    private String content;

    private String readYn = "N"; // 디폴트는 읽지 않음
    private boolean isSelect = false; // 아이템을 선택했는지 여부

    /**
     * @return the endDate
     */
    public String getEndDate() {
        return endDate;
    }

    /**
     * @return the newYn
     */
    public String getNewYn() {
        return newYn;
    }

    /**
     * @return the noticeId
     */
    public String getNoticeId() {
        return noticeId;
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
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @return the readYn
     */
    public String getReadYn() {
        return readYn;
    }

    /**
     * @return the isSelect
     */
    public boolean isSelect() {
        // The boolean getter is isSelect and the setter is setSelect, so bean-style tools see a
        // property named select, not isSelect.
        return isSelect;
    }

    /**
     * @param endDate the endDate to set
     */
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * @param newYn the newYn to set
     */
    public void setNewYn(String newYn) {
        this.newYn = newYn;
    }

    /**
     * @param noticeId the noticeId to set
     */
    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    /**
     * @param rgstDate the rgstDate to set
     */
    public void setRgstDate(String rgstDate) {
        this.rgstDate = rgstDate;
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

    /**
     * @param content the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @param readYn the readYn to set
     */
    public void setReadYn(String readYn) {
        // Accepts any string, including null. After setReadYn(null) the getter returns null rather
        // than the initial "N".
        this.readYn = readYn;
    }

    /**
     * @param isSelect the isSelect to set
     */
    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
