package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Every field is a string bound to the JSON key of the same name. Only the two page layout getters
 * supply a fallback.
 */
public class FileZipInfo {

    @Expose
    @SerializedName("fileChgeDttm")
    private String fileChgeDttm;

    @Expose
    @SerializedName("fileSize")
    private String fileSize;

    @Expose
    @SerializedName("fileType")
    private String fileType;

    @Expose
    @SerializedName("pageDirection")
    private String pageDirection;

    @Expose
    @SerializedName("pageScroll")
    private String pageScroll;

    /**
     * @return the fileChgeDttm
     */
    public String getFileChgeDttm() {
        return fileChgeDttm;
    }

    /**
     * @return the fileSize
     */
    public String getFileSize() {
        return fileSize;
    }

    /**
     * @return the fileType
     */
    public String getFileType() {
        return fileType;
    }

    /**
     * @return the pageDirection
     */
    public String getPageDirection() {
        // A missing pageDirection reads as "N", so this getter never returns null. Passing null to
        // the setter brings the fallback back.
        return pageDirection == null ? "N" : pageDirection;
    }

    /**
     * @return the pageScroll
     */
    public String getPageScroll() {
        // A missing pageScroll reads as "LTR". FreeBookInfo and MyRoom have no such fallback and
        // can return null.
        return pageScroll == null ? "LTR" : pageScroll;
    }

    /**
     * @param fileChgeDttm the fileChgeDttm to set
     */
    public void setFileChgeDttm(String fileChgeDttm) {
        this.fileChgeDttm = fileChgeDttm;
    }

    /**
     * @param fileSize the fileSize to set
     */
    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * @param fileType the fileType to set
     */
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * @param pageDirection the pageDirection to set
     */
    public void setPageDirection(String pageDirection) {
        this.pageDirection = pageDirection;
    }

    /**
     * @param pageScroll the pageScroll to set
     */
    public void setPageScroll(String pageScroll) {
        this.pageScroll = pageScroll;
    }
}
