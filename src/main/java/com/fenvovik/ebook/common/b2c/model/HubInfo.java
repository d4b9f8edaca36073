package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable with no serialVersionUID, so any change to the fields changes the default one.
 * Previously serialized instances then no longer read back.
 */
public class HubInfo implements Serializable {
    @Expose
    @SerializedName("deviceCd")
    private String deviceCd; // 단말기 코드
    @Expose
    @SerializedName("execExpYn")
    private String execExpYn; // 예외기기 여부
    /**
     * The Yn flags are plain strings. They may be null when the key is absent and are not checked
     * against "Y" or "N".
     */
    @Expose
    @SerializedName("hubYn")
    private String hubYn; // 해당 서비스 동작 여부
    /**
     * Kept as a raw string with no format check, so parse it before comparing it with another
     * time.
     */
    @Expose
    @SerializedName("startDate")
    private String startDate; // 해당 기능의 사용 시작 일시
    @Expose
    @SerializedName("title")
    private String title; // 사용자 알림용 메세지

    /**
     * @return the deviceCd
     */
    public String getDeviceCd() {
        return deviceCd;
    }

    /**
     * @return the execExpYn
     */
    public String getExecExpYn() {
        return execExpYn;
    }

    /**
     * @return the hubYn
     */
    public String getHubYn() {
        return hubYn;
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
     * @param deviceCd the deviceCd to set
     */
    public void setDeviceCd(String deviceCd) {
        this.deviceCd = deviceCd;
    }

    /**
     * @param execExpYn the execExpYn to set
     */
    public void setExecExpYn(String execExpYn) {
        this.execExpYn = execExpYn;
    }

    /**
     * @param hubYn the hubYn to set
     */
    public void setHubYn(String hubYn) {
        this.hubYn = hubYn;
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
