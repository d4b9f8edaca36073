/*
 * Holds one book's identifiers, title, cover, author, several flag strings and price and rent
 * strings as a Gson-mapped record that can also travel inside an Android Parcel. Gson fills it by
 * the serialized name on each field, and the BookInfo constructor builds it from a local book.
 * writeToParcel, the Parcel constructor and CREATOR carry it between components. The two Parcel
 * methods must handle all fourteen fields in exactly the same order, because the stream carries no
 * field names.
 */
package com.fenvovik.ebook.common.b2c.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReadCompleteNextInfo implements Parcelable {
    /**
     * Each field below is a String copied as-is from the JSON key of the same name, and none is
     * parsed or checked here, so any of them is null when its key is absent.
     */
    @SerializedName("barcode")
    @Expose
    private String barcode;

    @SerializedName("subBarcode")
    @Expose
    private String subBarcode;

    @SerializedName("contentType")
    @Expose
    private String contentType;

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("coverUrl")
    @Expose
    private String coverUrl;
    @SerializedName("sbUseYn")
    @Expose
    private String sbUseYn;

    @SerializedName("trUseYn")
    @Expose
    private String trUseYn;

    @SerializedName("ebookHoldYn")
    @Expose
    private String ebookHoldYn;

    @SerializedName("nsfuYn")
    @Expose
    private String nsfuYn;

    @SerializedName("author")
    @Expose
    private String author;

    @SerializedName("rentUseYn")
    @Expose
    private String rentUseYn;

    /**
     * Prices and the rent term stay strings, so any numeric use has to parse them first, and the
     * BookInfo constructor leaves all three empty.
     */
    @SerializedName("salePrice")
    @Expose
    private String salePrice;

    @SerializedName("rentPrice")
    @Expose
    private String rentPrice;

    @SerializedName("rentTerm")
    @Expose
    private String rentTerm;

    /**
     * Reads the fields in the same order writeToParcel writes them. Adding, removing or moving a
     * field in one method without the other shifts every later value into the wrong field. A null
     * written by writeString comes back as null.
     */
    protected ReadCompleteNextInfo(Parcel in) {
        barcode = in.readString();
        subBarcode = in.readString();
        contentType = in.readString();
        title = in.readString();
        coverUrl = in.readString();
        sbUseYn = in.readString();
        trUseYn = in.readString();
        ebookHoldYn = in.readString();
        nsfuYn = in.readString();
        author = in.readString();
        rentUseYn = in.readString();
        salePrice = in.readString();
        rentPrice = in.readString();
        rentTerm = in.readString();
    }

    /**
     * Android looks up this field to rebuild instances when unparcelling, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<ReadCompleteNextInfo> CREATOR = new Creator<ReadCompleteNextInfo>() {
        @Override
        public ReadCompleteNextInfo createFromParcel(Parcel in) {
            return new ReadCompleteNextInfo(in);
        }

        @Override
        public ReadCompleteNextInfo[] newArray(int size) {
            return new ReadCompleteNextInfo[size];
        }
    };

    public String getAuthor() {
        return author;
    }

    public String getBarcode() {
        return barcode;
    }

    /**
     * The only getter here that maps null to an empty string, so callers can compare the result
     * without a null check. Every other getter returns null as stored.
     */
    public String getContentType() {
        return contentType == null ? "" : contentType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getEbookHoldYn() {
        return ebookHoldYn;
    }

    public String getNsfuYn() {
        return nsfuYn;
    }

    public String getRentPrice() {
        return rentPrice;
    }

    public String getRentTerm() {
        return rentTerm;
    }

    public String getRentUseYn() {
        return rentUseYn;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getSbUseYn() {
        return sbUseYn;
    }

    public String getSubBarcode() {
        return subBarcode;
    }

    public String getTitle() {
        return title;
    }

    public String getTrUseYn() {
        return trUseYn;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setEbookHoldYn(String ebookHoldYn) {
        this.ebookHoldYn = ebookHoldYn;
    }

    public void setNsfuYn(String nsfuYn) {
        this.nsfuYn = nsfuYn;
    }

    public void setRentPrice(String rentPrice) {
        this.rentPrice = rentPrice;
    }

    public void setRentTerm(String rentTerm) {
        this.rentTerm = rentTerm;
    }

    public void setRentUseYn(String rentUseYn) {
        this.rentUseYn = rentUseYn;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public void setSbUseYn(String sbUseYn) {
        this.sbUseYn = sbUseYn;
    }

    public void setSubBarcode(String subBarcode) {
        this.subBarcode = subBarcode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrUseYn(String trUseYn) {
        this.trUseYn = trUseYn;
    }

    /**
     * Copies barCode, subBarcode, fileType (as contentType), title, coverUrl, hdYn (as
     * ebookHoldYn), nsfuYn and author from the BookInfo. The remaining flag and price fields
     * become empty strings rather than null, so they print and parcel as empty. A null bookInfo
     * throws NullPointerException at the first read.
     */
    public ReadCompleteNextInfo(BookInfo bookInfo) {
        this.barcode = bookInfo.barCode;
        this.subBarcode = bookInfo.subBarcode;
        this.contentType = bookInfo.fileType;
        this.title = bookInfo.title;
        this.coverUrl = bookInfo.coverUrl;
        this.sbUseYn = "";
        this.trUseYn = "";
        this.ebookHoldYn = bookInfo.hdYn;
        this.nsfuYn = bookInfo.nsfuYn;
        this.author = bookInfo.author;
        this.rentUseYn = "";
        this.salePrice = "";
        this.rentPrice = "";
        this.rentTerm = "";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(barcode);
        dest.writeString(subBarcode);
        dest.writeString(contentType);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeString(sbUseYn);
        dest.writeString(trUseYn);
        dest.writeString(ebookHoldYn);
        dest.writeString(nsfuYn);
        dest.writeString(author);
        dest.writeString(rentUseYn);
        dest.writeString(salePrice);
        dest.writeString(rentPrice);
        dest.writeString(rentTerm);
    }

    @Override
    public String toString() {
        // Builds tab-separated name and value pairs for logging; a null field appears as the text
        // null through string concatenation.
        return "barcode : " + barcode
                + "\tsubBarcode : " + subBarcode
                + "\tcontentType : " + contentType
                + "\ttitle : " + title
                + "\tcoverUrl : " + coverUrl
                + "\tsbUseYn : " + sbUseYn
                + "\ttrUseYn : " + trUseYn
                + "\tebookHoldYn : " + ebookHoldYn
                + "\tnsfuYn : " + nsfuYn
                + "\tauthor : " + author
                + "\trentUseYn : " + rentUseYn
                + "\tsalePrice : " + salePrice
                + "\trentPrice : " + rentPrice
                + "\trentTerm : " + rentTerm;
    }
}
