/*
 * Gson model for one annotation sync record: a sync flag, a registration time, the sending device,
 * and a list of comment entries under the JSON key commentList. Only @Expose fields are mapped.
 * The getters for the device fields and the time never return null.
 */
package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AnnotationDataInfo implements Serializable {
    @Expose
    @SerializedName("antnSyncYn")
    private String antnSyncYn;
    @Expose
    @SerializedName("rsgtDttm")
    private String rsgtDttm;
    @Expose
    @SerializedName("deviceTypeName")
    private String deviceTypeName;
    @Expose
    @SerializedName("deviceModel")
    private String deviceModel;
    @Expose
    @SerializedName("commentList")
    private List<AnnotationDataListInfo> annotationDataListInfos = null;

    public String getAntnSyncYn() {
        return antnSyncYn;
    }

    public void setAntnSyncYn(String antnSyncYn) {
        this.antnSyncYn = antnSyncYn;
    }

    /**
     * Parses the raw value with transFormat and reformats it as yyyy.MM.dd HH:mm in the Korean
     * locale. A null value is passed to the parser as empty input. On ParseException the current
     * time is returned in the same format, so callers always get a formatted string.
     */
    public String getRsgtDttm() {
        String tmp = "";
        SimpleDateFormat transFormat = new SimpleDateFormat("", Locale.KOREA);
        SimpleDateFormat sdf_2  = new SimpleDateFormat("yyyy.MM.dd HH:mm",Locale.KOREA);
        try {
            String rsgtDttmTemp = rsgtDttm == null ? "" : rsgtDttm;
            tmp = sdf_2.format(transFormat.parse(rsgtDttmTemp));
        } catch (ParseException e) {
            e.printStackTrace();
            tmp = sdf_2.format(new Date());
        }
        return tmp;
    }

    public void setRsgtDttm(String rsgtDttm) {
        this.rsgtDttm = rsgtDttm;
    }

    /**
     * A missing device type or model reads as "no_data" rather than null.
     */
    public String getDeviceTypeName() {
        return deviceTypeName == null ? "no_data" : deviceTypeName;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    public String getDeviceModel() {
        return deviceModel == null ? "no_data" : deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public List<AnnotationDataListInfo> getAnnotationDataListInfos() {
        return annotationDataListInfos;
    }

    public void setAnnotationDataListInfos(List<AnnotationDataListInfo> annotationDataListInfos) {
        this.annotationDataListInfos = annotationDataListInfos;
    }
}
