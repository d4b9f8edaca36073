/*
 * Gson-mapped, Serializable record holding counts (total, used, remaining), an order number and
 * sequence, start and end dates, cmdtName, usePrdSeq, nextUsePrdSeq and usePrdStartDate, plus a
 * local isChecked flag. Gson fills the serialized fields by name. The flag is not named in the
 * JSON mapping and changes only through setIsChecked. Java serialization carries the whole object,
 * isChecked included.
 */
package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SamInfo implements Serializable {
    /**
     * The counts are strings, so arithmetic such as totalCount minus useCount needs parsing first,
     * and nothing here keeps remainCount consistent with the other two.
     */
    @SerializedName("remainCount")
    @Expose
    private String remainCount;

    @SerializedName("orderNo")
    @Expose
    private String orderNo;

    @SerializedName("startDate")
    @Expose
    private String startDate;

    @SerializedName("nextUsePrdSeq")
    @Expose
    private String nextUsePrdSeq;

    @SerializedName("orderSeq")
    @Expose
    private String orderSeq;

    @SerializedName("useCount")
    @Expose
    private String useCount;

    @SerializedName("usePrdStartDate")
    @Expose
    private String usePrdStartDate;

    @SerializedName("endDate")
    @Expose
    private String endDate;

    @SerializedName("totalCount")
    @Expose
    private String totalCount;

    @SerializedName("cmdtName")
    @Expose
    private String cmdtName;

    @SerializedName("usePrdSeq")
    @Expose
    private String usePrdSeq;

    private boolean isChecked = false;
    public String getRemainCount() { return remainCount; }
    public String getOrderNo() { return orderNo; }
    public String getStartDate() { return startDate; }
    public String getNextUsePrdSeq() { return nextUsePrdSeq; }
    public String getOrderSeq() { return orderSeq; }
    public String getUseCount() { return useCount; }
    public String getUsePrdStartDate() { return usePrdStartDate; }
    public String getEndDate() { return endDate; }
    public String getTotalCount() { return totalCount; }
    public String getCmdtName() { return cmdtName; }
    public String getUsePrdSeq() { return usePrdSeq; }
    public boolean getIsChecked() { return isChecked; }

    public void setCmdtName(String cmdtName) {
        this.cmdtName = cmdtName;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * No other setter resets this flag, so an object that is reused keeps its previous value.
     */
    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }

    public void setNextUsePrdSeq(String nextUsePrdSeq) {
        this.nextUsePrdSeq = nextUsePrdSeq;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderSeq(String orderSeq) {
        this.orderSeq = orderSeq;
    }

    public void setRemainCount(String remainCount) {
        this.remainCount = remainCount;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public void setUseCount(String useCount) {
        this.useCount = useCount;
    }

    public void setUsePrdSeq(String usePrdSeq) {
        this.usePrdSeq = usePrdSeq;
    }

    public void setUsePrdStartDate(String usePrdStartDate) {
        this.usePrdStartDate = usePrdStartDate;
    }
}
