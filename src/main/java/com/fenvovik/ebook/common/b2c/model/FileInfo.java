/*
 * Serializable, Gson-mapped description of one downloadable file: its type, change time, size,
 * download URL and two further flags, all held as strings. Getters and setters pass values through
 * unchanged, so any parsing of the size or time happens in the caller.
 */
package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 파일 정보를 저장한다.
 */
public class FileInfo implements Serializable {

    @Expose
    @SerializedName("fileType")
    private String fileType;                       // 파일 구분

    @Expose
    @SerializedName("fileChgeDttm")
    private String fileChgeDttm;                   // 파일 변경 일시

    /**
     * The size is text, so arithmetic needs parsing first, and a missing key leaves it null.
     */
    @Expose
    @SerializedName("fileSize")
    private String fileSize;                       // 파일 크기

    @Expose
    @SerializedName("dwldUrl")
    private String dwldUrl;                       // 다운로드 URL

    /**
     * This field and the next one are raw strings from the payload that this class only stores and
     * returns, without interpreting them.
     */
    @Expose
    @SerializedName("multiYn")
    private String multiYn;

    @Expose
    @SerializedName("dwldExcpYn")
    private String dwldExcpYn;


    /**
     * Used by Gson and plain construction alike. Every field stays null until it is set.
     */
    public FileInfo() { }

    public String getDwldExcpYn() {
        return dwldExcpYn;
    }

    public String getDwldUrl() {
        return dwldUrl;
    }

    public String getFileChgeDttm() {
        return fileChgeDttm;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public String getMultiYn() {
        return multiYn;
    }

    public void setDwldExcpYn(String dwldExcpYn) {
        this.dwldExcpYn = dwldExcpYn;
    }

    public void setDwldUrl(String dwldUrl) {
        this.dwldUrl = dwldUrl;
    }

    public void setFileChgeDttm(String fileChgeDttm) {
        this.fileChgeDttm = fileChgeDttm;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setMultiYn(String multiYn) {
        this.multiYn = multiYn;
    }
}
