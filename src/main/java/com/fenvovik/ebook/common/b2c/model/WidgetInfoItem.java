/*
 * Holds nine text fields describing one book entry and carries them between Android components as
 * a Parcelable. The public constructor and setters fill an instance; writeToParcel flattens it;
 * CREATOR rebuilds it through the private constructor, which calls readFromParcel. The write and
 * read methods must list the fields in the same order, because a Parcel stores values by position
 * and not by name.
 */
package com.fenvovik.ebook.common.b2c.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WidgetInfoItem implements Parcelable {

    /**
     * Every field starts as an empty string, so an instance built with the public constructor
     * never returns null from a getter. A setter given null does store null, and the Parcel
     * carries that null through as null.
     */
    private String barcode = "";
    private String title= "";
    private String author= "";
    private String publisher= "";
    private String coverUrl= "";
    private String storeUrl= "";
    private String locationUrl= "";
    private String imgUrl= "";
    private String type = "";


    /**
     * Used only by CREATOR; it reads the fields in the order writeToParcel wrote them.
     */
    private WidgetInfoItem(Parcel in) {
        readFromParcel(in);
    }

    public WidgetInfoItem() {

    }

    /**
     * The Android framework looks up this static field to rebuild instances from a Parcel and to
     * size arrays of them.
     */
    public static final Creator<WidgetInfoItem> CREATOR = new Creator<WidgetInfoItem>() {
        @Override
        public WidgetInfoItem createFromParcel(Parcel in) {
            return new WidgetInfoItem(in);
        }

        @Override
        public WidgetInfoItem[] newArray(int size) {
            return new WidgetInfoItem[size];
        }
    };


    /**
     * The order is barcode, title, author, publisher, coverUrl, storeUrl, locationUrl, imgUrl,
     * type. Swapping two lines here without swapping them in writeToParcel puts each value into
     * the wrong field.
     */
    private void readFromParcel(Parcel in) {
        barcode = in.readString();
        title = in.readString();
        author = in.readString();
        publisher = in.readString();
        coverUrl = in.readString();
        storeUrl = in.readString();
        locationUrl = in.readString();
        imgUrl = in.readString();
        type = in.readString();
    }

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAuthor() {
        return author;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLocationUrl() {
        return locationUrl;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLocationUrl(String locationUrl) {
        this.locationUrl = locationUrl;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The write order must match readFromParcel exactly; the flags argument is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(barcode);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(publisher);
        dest.writeString(coverUrl);
        dest.writeString(storeUrl);
        dest.writeString(locationUrl);
        dest.writeString(imgUrl);
        dest.writeString(type);
    }
}
