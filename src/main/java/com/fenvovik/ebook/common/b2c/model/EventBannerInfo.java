/*
 * Gson mapping of one event banner. Each JSON key binds to the field of the same name, and every
 * value is kept as a string, including dates, URLs and the background color. The first seven
 * fields match EventInfo, and three more carry display data for the banner. toString prints a
 * compact one-line summary.
 */
package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 이벤트 배너의 데이터 구조
 */
public class EventBannerInfo{

    @Expose
    @SerializedName("eventSeq")
    private String eventSeq;                // 이벤트 시퀀스

    @Expose
    @SerializedName("title")
    private String title;                   // 이벤트 제목

    @Expose
    @SerializedName("startDate")
    private String startDate;               // 이벤트 시작일시

    @Expose
    @SerializedName("endDate")
    private String endDate;                 // 이벤트 완료일시

    @Expose
    @SerializedName("imgUrl")
    private String imgUrl;                  // 이미지 URL

    @Expose
    @SerializedName("locationUrl")
    private String locationUrl;             // 이벤트 페이지 URL

    /**
     * The category code has no meaning assigned in this class and is kept as the raw string from
     * the payload.
     */
    @Expose
    @SerializedName("categoryCd")
    private String categoryCd;

    /**
     * This field and the next two are raw strings that this class never reads or interprets. They
     * are only stored and returned.
     */
    @Expose
    @SerializedName("mobileUrlYn")
    private String mobileUrlYn;

    @Expose
    @SerializedName("mbgYn")
    private String mbgYn;

    @Expose
    @SerializedName("mbgColor")
    private String mbgColor;

    /**
     * Gson fills the fields directly, so an object built here has every field null until the JSON
     * or the setters supply values.
     */
    public EventBannerInfo() { }

    public String getEventSeq() {
        return eventSeq;
    }

    public String getTitle() {
        return title;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLocationUrl() {
        return locationUrl;
    }

    public String getCategoryCd() {
        return categoryCd;
    }

    public String getMobileUrlYn() {
        return mobileUrlYn;
    }

    public String getMbgYn() {
        return mbgYn;
    }

    public String getMbgColor() {
        return mbgColor;
    }

    public void setCategoryCd(String categoryCd) {
        this.categoryCd = categoryCd;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEventSeq(String eventSeq) {
        this.eventSeq = eventSeq;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLocationUrl(String locationUrl) {
        this.locationUrl = locationUrl;
    }

    public void setMbgColor(String mbgColor) {
        this.mbgColor = mbgColor;
    }

    public void setMbgYn(String mbgYn) {
        this.mbgYn = mbgYn;
    }

    public void setMobileUrlYn(String mobileUrlYn) {
        this.mobileUrlYn = mobileUrlYn;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "s = " + eventSeq +  "   S = " + startDate + "   E = " + endDate + "   I = " + imgUrl + "   T = " + title + "   L = " + locationUrl +
                "   M = " + mobileUrlYn + "   bg = " + mbgYn + "   col = " + mbgColor;
    }
}
