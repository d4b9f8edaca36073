/*
 * Holds the header values of an <items> element as strings and passes them between Android
 * components through a Parcel. Every field starts as an empty string. The parcel constructor reads
 * the fields in exactly the order writeToParcel writes them, so adding or reordering a field needs
 * the same change in both places. Five fields have getters. The other eleven have only setters and
 * leave the object only through writeToParcel.
 */
package com.fenvovik.ebook.common.b2c.store.parser.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * XmlItmes.java
 * - <items> 머리 정보 (type 속성, count, totalCount, 페이지 위치, 주문/결제 합계) 데이터 모델
 **/
public class XmlItmes implements Parcelable {
	/**
	 * A new instance never holds null, but a setter or the parcel constructor can store null,
	 * since Parcel.writeString accepts null and readString returns it.
	 */
	private String type = "";
	private String count = "";
	private String totalCount = "";
	private String maxItemPosition = "";
	private String currentItemPosition = "";
	private String cash = "";
	private String content = "";
	private String coupon = "";
	private String couponType = "";
	private String deposit = "";
	private String eventImgUrlSub = "";
	private String fenvovikCash = "";
	private String orderNo = "";
	private String paymentType = "";
	private String price = "";
	private String regDate = "";

	public XmlItmes() {
	}

	/**
	 * This constructor is private and is reached only through CREATOR. The sixteen reads must stay
	 * in step with the sixteen writes in writeToParcel, or values land in the wrong fields.
	 */
	private XmlItmes(Parcel in) {
		type = in.readString();
		count = in.readString();
		totalCount = in.readString();
		maxItemPosition = in.readString();
		currentItemPosition = in.readString();
		cash = in.readString();
		content = in.readString();
		coupon = in.readString();
		couponType = in.readString();
		deposit = in.readString();
		eventImgUrlSub = in.readString();
		fenvovikCash = in.readString();
		orderNo = in.readString();
		paymentType = in.readString();
		price = in.readString();
		regDate = in.readString();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getMaxItemPosition() {
		return maxItemPosition;
	}

	public void setMaxItemPosition(String maxItemPosition) {
		this.maxItemPosition = maxItemPosition;
	}

	public String getCurrentItemPosition() {
		return currentItemPosition;
	}

	public void setCurrentItemPosition(String currentItemPosition) {
		this.currentItemPosition = currentItemPosition;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}

	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}

	public void setEventImgUrlSub(String eventImgUrlSub) {
		this.eventImgUrlSub = eventImgUrlSub;
	}

	public void setFenvovikCash(String fenvovikCash) {
		this.fenvovikCash = fenvovikCash;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	/**
	 * Returns 0 because only strings are written, with no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The order of these writes is the wire format that the private constructor reads back.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(type);
		out.writeString(count);
		out.writeString(totalCount);
		out.writeString(maxItemPosition);
		out.writeString(currentItemPosition);
		out.writeString(cash);
		out.writeString(content);
		out.writeString(coupon);
		out.writeString(couponType);
		out.writeString(deposit);
		out.writeString(eventImgUrlSub);
		out.writeString(fenvovikCash);
		out.writeString(orderNo);
		out.writeString(paymentType);
		out.writeString(price);
		out.writeString(regDate);
	}

	/**
	 * Android looks up a public static final field named CREATOR when it unparcels this type, so
	 * the field's name and modifiers must stay as they are.
	 */
	public static final Parcelable.Creator<XmlItmes> CREATOR = new Parcelable.Creator<XmlItmes>() {
		public XmlItmes createFromParcel(Parcel in) {
			return new XmlItmes(in);
		}

		// The returned array has size slots, all null, which the platform fills.
		public XmlItmes[] newArray(int size) {
			return new XmlItmes[size];
		}
	};
}
