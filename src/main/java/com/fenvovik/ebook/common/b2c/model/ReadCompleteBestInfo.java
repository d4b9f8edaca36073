package com.fenvovik.ebook.common.b2c.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Parcel strings are positional, so the constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
public class ReadCompleteBestInfo implements Parcelable {

    @Expose
    @SerializedName("barcode")
    private String barcode; // 도서 바코드

    @Expose
    @SerializedName("subBarcode")
    private String subBarcode; // 도서 하위 바코드

    @Expose
    @SerializedName("title")
    private String title; // 도서 제목

    @Expose
    @SerializedName("coverUrl")
    private String coverUrl; // 도서 표지 이미지

    @Expose
    @SerializedName("nsfuYn")
    private String nsfuYn; // 열람 제한 여부

    @Expose
    @SerializedName("author")
    private String author; // 저자

    /**
     * Parcel로부터 복원
     * @param in
     */
    protected ReadCompleteBestInfo(Parcel in) {
        // Order: barcode, subBarcode, title, coverUrl, nsfuYn, author. Swapping two reads swaps
        // the values with no error. Null strings come back as null.
        barcode = in.readString();
        subBarcode = in.readString();
        title = in.readString();
        coverUrl = in.readString();
        nsfuYn = in.readString();
        author = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * @return the author
     */
    public String getAuthor() {
        return author;
    }

    /**
     * @return the barcode
     */
    public String getBarcode() {
        return barcode;
    }

    /**
     * @return the coverUrl
     */
    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * @return the nsfuYn
     */
    public String getNsfuYn() {
        return nsfuYn;
    }

    /**
     * @return the subBarcode
     */
    public String getSubBarcode() {
        return subBarcode;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param author the author to set
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * @param barcode the barcode to set
     */
    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * @param coverUrl the coverUrl to set
     */
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * @param nsfuYn the nsfuYn to set
     */
    public void setNsfuYn(String nsfuYn) {
        this.nsfuYn = nsfuYn;
    }

    /**
     * @param subBarcode the subBarcode to set
     */
    public void setSubBarcode(String subBarcode) {
        this.subBarcode = subBarcode;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Fields are separated by tabs, and null values print as "null".
        sb.append("barcode : ").append(barcode)
                .append("\tsubBarcode : ").append(subBarcode)
                .append("\ttitle : ").append(title)
                .append("\tcoverUrl : ").append(coverUrl)
                .append("\tnsfuYn : ").append(nsfuYn)
                .append("\tauthor : ").append(author);
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field needs a write here and a read at the same position in the constructor.
        dest.writeString(barcode);
        dest.writeString(subBarcode);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeString(nsfuYn);
        dest.writeString(author);
    }

    /**
     * Android finds this field by its exact name when unparceling, so it must stay public, static,
     * final and named CREATOR.
     */
    public static final Parcelable.Creator<ReadCompleteBestInfo> CREATOR = new Parcelable.Creator<ReadCompleteBestInfo>() {
        @Override
        public ReadCompleteBestInfo createFromParcel(Parcel in) {
            return new ReadCompleteBestInfo(in);
        }

        @Override
        public ReadCompleteBestInfo[] newArray(int size) {
            return new ReadCompleteBestInfo[size];
        }
    };
}
