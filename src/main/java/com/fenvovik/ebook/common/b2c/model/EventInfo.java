/*
 * Gson mapping of one event with a sequence, title, start and end date, image and page URLs, and a
 * category code, all as strings. It carries the same first seven fields as EventBannerInfo but has
 * no banner display fields and no toString, so printing it shows Object's default text.
 */
package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 이벤트의 데이터 구조
 */
public class EventInfo {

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
     * Bound to the JSON key "categoryCd". The class does not interpret the code, and it is null
     * when the key is missing.
     */
    @Expose
    @SerializedName("categoryCd")
    private String categoryCd;


    /**
     * Leaves every field null. Gson or the setters must fill in values before the getters return
     * anything useful.
     */
    public EventInfo() { }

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

    /**
     * The setters store values with no checks, so dates and URLs keep whatever format the caller
     * supplies.
     */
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

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
