/*
 * Gson-mapped record pairing a book's barcode and subBarcode with a start date, an end date and a
 * samUnlimitedYn flag string. Gson fills the fields by their serialized names, and plain getters
 * and setters expose them with no checks, so each field stays null when the JSON omits it.
 */
package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SamDeduction {
    @SerializedName("barcode")
    @Expose
    private String barcode;
    @SerializedName("subBarcode")
    @Expose
    private String subBarcode;
    /**
     * Both dates are raw strings, and nothing here checks that startDate comes before endDate.
     */
    @SerializedName("endDate")
    @Expose
    private String endDate;
    @SerializedName("startDate")
    @Expose
    private String startDate;
    @SerializedName("samUnlimitedYn")
    @Expose
    private String samUnlimitedYn;

    public String getBarcode() {
        return barcode;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getSamUnlimitedYn() {
        return samUnlimitedYn;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getSubBarcode() {
        return subBarcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setSamUnlimitedYn(String samUnlimitedYn) {
        this.samUnlimitedYn = samUnlimitedYn;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setSubBarcode(String subBarcode) {
        this.subBarcode = subBarcode;
    }
}
