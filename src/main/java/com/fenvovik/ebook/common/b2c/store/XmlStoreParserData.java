/*
 * Bundles one XmlList and one XmlItem so that both travel as a single Parcelable. writeToParcel
 * nests them with writeParcelable, and readFromParcel takes them back in the same order, list
 * first and then item.
 */
package com.fenvovik.ebook.common.b2c.store;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @해당클래스는 XmlList와 XmlItem 2가지 클래스를 묶어 Parcel로 전달한다.<br>
 */

public class XmlStoreParserData implements Parcelable {
	
	/** 주문결제 클래스 */
	public XmlList mXl = new XmlList();
	/** 도서정보 클래스 */
	public XmlItem mXi = new XmlItem();
	
	public XmlStoreParserData() {}

	/** Parcel을 위한 Parsing 생성자 */
	private XmlStoreParserData(Parcel in) {
		readFromParcel(in);
	}
	
	public int describeContents() {
		return 0;
	}

	/** Parcel을 위한 생성 */
	public void writeToParcel(Parcel out, int flags) {
		// writeParcelable records each object's class name ahead of its fields, which is why
		// readFromParcel passes a class loader for each one.
		out.writeParcelable(mXl, 0);
		out.writeParcelable(mXi, 0);
	}
	
	/** Parcel Usage */
	public static final Creator CREATOR = new Creator() {
		public XmlStoreParserData createFromParcel(Parcel in) {
			return new XmlStoreParserData(in);
		}

		public XmlStoreParserData[] newArray(int size) {
			return new XmlStoreParserData[size];
		}
	};

	public void readFromParcel(Parcel in) {
		ClassLoader mClLoader01 = XmlList.class.getClassLoader();
		ClassLoader mClLoader02 = XmlItem.class.getClassLoader();
		mXl = in.readParcelable(mClLoader01);
		mXi = in.readParcelable(mClLoader02);
	}
}
