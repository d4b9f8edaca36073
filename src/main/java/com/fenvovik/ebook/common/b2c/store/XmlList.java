/*
 * Holds one order or payment entry from a store XML response as eight text fields, each defaulting
 * to an empty string, and passes it between Android components as a Parcelable. Values go in
 * through the setters and come out through the getters, and printXmlList writes all of them to the
 * debug log. writeToParcel and readFromParcel share one sequence, which here matches the
 * declaration order. The private Parcel constructor reached through CREATOR only calls
 * readFromParcel.
 */
package com.fenvovik.ebook.common.b2c.store;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvovik.ebook.common.b2c.common.DebugSet;

/**
 * @해당클래스는 스토어 XML 응답의 주문/결제 목록 정보를 담는다.<br>
 */
public class XmlList implements Parcelable {

    /**
     * Unset fields stay "" rather than null, so a freshly constructed list returns no null from
     * any getter until a setter or a parcel read supplies one.
     */
    private String name = "";             //@이름
    private String count = "";            //@수량
    private String totalCount = "";        //@TotalCount
    private String mileagePrice = "";    //@마일리지금액
    private String orderNum = "";        //@OrderNum
    private String regDate = "";        //@RegDate
    private String price = "";            //@금액
    private String payType = "";        //@PayType

    /** 생성자 */
    public XmlList() {
    }

    /** Parcel을 위한 Parsing 생성자 */
    private XmlList(Parcel in) {
        // Every field value comes from readFromParcel, replacing the empty-string defaults.
        readFromParcel(in);
    }

    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors travel in the parcel.
        return 0;
    }

    /** Parcel을 위한 생성 */
    public void writeToParcel(Parcel out, int flags) {
        // The values are written in declaration order. readFromParcel must read them in exactly
        // this order, since the parcel keeps no names and one mismatch would shift every later
        // value into the wrong field.
        out.writeString(name);
        out.writeString(count);
        out.writeString(totalCount);
        out.writeString(mileagePrice);
        out.writeString(orderNum);
        out.writeString(regDate);
        out.writeString(price);
        out.writeString(payType);
    }

    /** Parcel Usage */
    public static final Creator CREATOR = new Creator() {
        public XmlList createFromParcel(Parcel in) {
            // Rebuilds the list through the private constructor, which reads the fields in
            // writeToParcel's order.
            return new XmlList(in);
        }

        public XmlList[] newArray(int size) {
            return new XmlList[size];
        }
    };

    public void readFromParcel(Parcel in) {
        // The values are read back in writeToParcel's order. A string that was written as null
        // comes back as null, not as the empty default.
        name = in.readString();
        count = in.readString();
        totalCount = in.readString();
        mileagePrice = in.readString();
        orderNum = in.readString();
        regDate = in.readString();
        price = in.readString();
        payType = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getMileagePrice() {
        return mileagePrice;
    }

    public void setMileagePrice(String mileagePrice) {
        this.mileagePrice = mileagePrice;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    /** Debug Method */
    public void printXmlList() {

        String TAG = "#### XmlList ###";

        DebugSet.Debug(TAG, "***************[ XmlList ]*************************");
        // mileagePrice is logged last although it is the fourth field declared. Null values print
        // as the text null.
        DebugSet.Debug(TAG, "XmlList.name =" + this.getName());
        DebugSet.Debug(TAG, "XmlList.count =" + this.getCount());
        DebugSet.Debug(TAG, "XmlList.totalCount =" + this.getTotalCount());
        DebugSet.Debug(TAG, "XmlList.orderNum =" + this.getOrderNum());
        DebugSet.Debug(TAG, "XmlList.regDate =" + this.getRegDate());
        DebugSet.Debug(TAG, "XmlList.price =" + this.getPrice());
        DebugSet.Debug(TAG, "XmlList.payType =" + this.getPayType());
        DebugSet.Debug(TAG, "XmlList.mileagePrice =" + this.getMileagePrice());
        DebugSet.Debug(TAG, "****************************************");
    }
}
