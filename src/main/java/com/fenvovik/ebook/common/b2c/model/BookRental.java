package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * resultData of the SAM rental answer the shelf and the search screen read (book, its new end date, unlimited flag).
 */
public class BookRental {
    @SerializedName("barcode")
    @Expose
    private String barcode;

    @SerializedName("subBarcode")
    @Expose
    private String subBarcode;

    @SerializedName("endDate")
    @Expose
    private String endDate;

    @SerializedName("samUnlimitedYn")
    @Expose
    private String samUnlimitedYn;

    public String getBarcode() {
        return barcode;
    }

    public String getSubBarcode() {
        return subBarcode;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getSamUnlimitedYn() {
        return samUnlimitedYn;
    }
}
