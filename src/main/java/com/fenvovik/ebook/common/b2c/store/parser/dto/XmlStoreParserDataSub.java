/*
 * Holds one parsed store XML response: status code, message, elapsed time, title, description and
 * age strings, plus an XmlItmes and an XmlItem. It implements Parcelable so it can be passed
 * between Android components. writeToParcel and readFromParcel must use the same order: the two
 * nested parcelables first, then the six strings. CREATOR rebuilds an instance through the private
 * constructor.
 */
package com.fenvovik.ebook.common.b2c.store.parser.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * XmlStoreParserDataSub.java
 * - Parcelable 인터페이스를 이용하여 XmlItem, XmlItmes 데이터 모델 매퍼 클래스
 * - Activity간 전송을 위한 인터페이스
 **/
public class XmlStoreParserDataSub implements Parcelable {
	/**
	 * Holds the body status without the "00" prefix; UserSaveFlagSend adds the prefix before
	 * comparing.
	 */
	public String strCode        = ""; 
	public String strMessage     = "";
	public String strElapsedtime = "";
	public String strTitle       = "";
	public String strDescription = "";
	public String strAge         = "";
	
	public XmlItmes mXis = new XmlItmes();
	public XmlItem mXi   = new XmlItem();
	
	public XmlStoreParserDataSub(){
	}

	private XmlStoreParserDataSub(final Parcel in) {
		readFromParcel(in);
	}
	
	// Parcelable 의무구현 
	public int describeContents() {
		// Nothing here writes a file descriptor, so no content flags are reported.
		return 0;
	}
	
	// Parcelable 의무구현 
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(mXis, 0);
		out.writeParcelable(mXi, 0);
		out.writeString(strCode);
		out.writeString(strMessage);
		out.writeString(strElapsedtime);
		out.writeString(strTitle);
		out.writeString(strDescription);
		out.writeString(strAge);
	}
	
    // Parcelable 구현 
	public void readFromParcel(Parcel in) { 
		// Each nested object is read with its own class's loader so the Parcel can create it.
		ClassLoader loader  = XmlItmes.class.getClassLoader();
		ClassLoader loader2 = XmlItem.class.getClassLoader();
		
		mXis = (XmlItmes)in.readParcelable(loader);
		mXi  = (XmlItem)in.readParcelable(loader2);
		strCode        = in.readString();
		strMessage     = in.readString();
		strElapsedtime = in.readString();
		strTitle       = in.readString();
		strDescription = in.readString();
		strAge         = in.readString();
	}
	
	// Parcelable 구현
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public XmlStoreParserDataSub createFromParcel(Parcel in) {
			return new XmlStoreParserDataSub(in);
		}

		public XmlStoreParserDataSub[] newArray(int size) {
			return new XmlStoreParserDataSub[size];
		}
	};

	public void printXmlStoreParserData(){
	}
}
