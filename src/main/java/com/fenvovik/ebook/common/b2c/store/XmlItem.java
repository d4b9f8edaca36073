/*
 * Holds one book or purchase entry from a store XML response as 33 text fields, each defaulting to
 * an empty string, and carries it between Android components as a Parcelable. Callers fill it
 * through the setters, read it back through the getters, and can dump it to the debug log with
 * printXmlItem. writeToParcel and readFromParcel walk one fixed field sequence, and the private
 * Parcel constructor reached through CREATOR only runs readFromParcel, so those two lists must
 * always change together. No field is parsed or checked, so prices, counts and dates stay as the
 * raw strings they were given.
 */
package com.fenvovik.ebook.common.b2c.store;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvovik.ebook.common.b2c.common.DebugSet;

/**
 * @해당클래스는 스토어 XML 응답의 도서/결제 항목 정보를 담는다.<br>
 */

public class XmlItem implements Parcelable {

	/**
	 * Because every field starts as an empty string, an item built with the no-argument
	 * constructor returns "" rather than null from each getter until a setter or a parcel read
	 * replaces the value.
	 */
	private String title = "";// @제목

	private String author = "";// @저자

	private String publisher = "";// @출판사

	private String price = "";// @금액

	private String paymentPrice = "";// @결제금액

	private String paymentMeans = "";// @결제수단

	private String mileagePrice = "";// @마일리지금액

	/**
	 * This field is declared before mileagePercent but is written to and read from the parcel
	 * after it. The order that must stay in step is the one in writeToParcel and readFromParcel,
	 * not this declaration order.
	 */
	private String usingMileage = "";// @사용가능한마일리지금액

	private String mileagePercent = "";// @마일리지적립율

	private String imageUrl = "";// @이미지URL

	private String bookInfo = "";// @도서정보

	private String authorInfo = "";// @저자정보

	private String contentInfo = "";// @미리보기정보

	private String orderNum = "";// @주문번호

	private String orderSeq = "";// @구매항목

	private String downCount = "";// @총다운로드횟수

	private String enableDownCount = "";// @가능다운로드횟수

	private String downStartDate = "";// @다운로드시작날짜

	private String downEndDate = "";// @다운로드종료날짜

	private String downFileType = "";// @다운로드File타입

	private String downFileSize = "";// @다운로드File사이즈

	private String regDate = "";// @구매일

	private String buyCount = "";// @구매건수

	/**
	 * This is the only field that printXmlItem masks instead of printing in full.
	 */
	private String billKey = "";// @결제관련 Key값

	private String limitPrice = "";// @도서이용한도

	private String retCode = "";// @ResultCode

	private String retMsg = "";// @ResultMessage

	private String customInfo = "";// @CustomInfo

	private String barCode = "";// @BarCode

	private String id = "";// @Id

	private String buyProduct = "";// @BuyProduct

	private String className = "";// @ClassName

	private String pageCount = "";// @TotalPage

	/** 생성자 */
	public XmlItem() {
	}

	/** Parcel을 위한 Parsing 생성자 */
	private XmlItem(Parcel in) {
		// Every field value comes from readFromParcel, so whatever the sender wrote, nulls
		// included, replaces the empty-string defaults.
		readFromParcel(in);
	}

	public int describeContents() {
		// Returns 0 because only strings are written and no file descriptors travel in the parcel.
		return 0;
	}

	/** Parcel을 위한 생성 */
	public void writeToParcel(Parcel out, int flags) {
		// A Parcel stores values without names, so the position of each write is all that ties it
		// to a field. Inserting, dropping or swapping one write without the matching read shifts
		// every later value into the wrong field; with author's write removed, for example, the
		// publisher value would be read into author.
		out.writeString(title);
		out.writeString(author);
		out.writeString(publisher);
		out.writeString(price);
		out.writeString(paymentPrice);
		out.writeString(paymentMeans);
		out.writeString(mileagePrice);
		// mileagePercent is written before usingMileage, the reverse of their declaration order,
		// and readFromParcel reads them in this same order.
		out.writeString(mileagePercent);
		out.writeString(usingMileage);
		out.writeString(imageUrl);
		out.writeString(bookInfo);
		out.writeString(authorInfo);
		out.writeString(contentInfo);
		out.writeString(orderNum);
		out.writeString(orderSeq);
		out.writeString(downCount);
		out.writeString(enableDownCount);
		out.writeString(downStartDate);
		out.writeString(downEndDate);
		out.writeString(downFileType);
		out.writeString(downFileSize);
		out.writeString(regDate);
		out.writeString(buyCount);
		out.writeString(billKey);
		out.writeString(limitPrice);
		out.writeString(retCode);
		out.writeString(retMsg);
		out.writeString(customInfo);
		out.writeString(barCode);
		out.writeString(id);
		out.writeString(buyProduct);
		out.writeString(className);
		// pageCount is last in both the write list and the read list, so a new field added after
		// it in both methods leaves every earlier position unchanged.
		out.writeString(pageCount);
	}

	/** Parcel Usage */
	public static final Creator CREATOR = new Creator() {
		// Android looks up this static CREATOR to rebuild items. createFromParcel hands the parcel
		// to the private constructor, which reads the fields in writeToParcel's order.
		public XmlItem createFromParcel(Parcel in) {
			return new XmlItem(in);
		}

		public XmlItem[] newArray(int size) {
			// Returns an array of the requested length with every slot null, for the Parcelable
			// machinery to fill.
			return new XmlItem[size];
		}
	};

	public String getBuyProduct() {
		return buyProduct;
	}

	public void setBuyProduct(String buyProduct) {
		this.buyProduct = buyProduct;
	}

	/**
	 * Overwrites all 33 fields from the parcel's current read position, so it must be given data
	 * laid out by writeToParcel. Parcel.readString returns null for a string that was written as
	 * null, so fields can become null here even though they start as empty strings.
	 */
	public void readFromParcel(Parcel in) {
		title = in.readString();
		author = in.readString();
		publisher = in.readString();
		price = in.readString();
		paymentPrice = in.readString();
		paymentMeans = in.readString();
		mileagePrice = in.readString();
		mileagePercent = in.readString();
		usingMileage = in.readString();
		imageUrl = in.readString();
		bookInfo = in.readString();
		authorInfo = in.readString();
		contentInfo = in.readString();
		orderNum = in.readString();
		orderSeq = in.readString();
		downCount = in.readString();
		enableDownCount = in.readString();
		downStartDate = in.readString();
		downEndDate = in.readString();
		downFileType = in.readString();
		downFileSize = in.readString();
		regDate = in.readString();
		buyCount = in.readString();
		billKey = in.readString();
		limitPrice = in.readString();
		retCode = in.readString();
		retMsg = in.readString();
		customInfo = in.readString();
		barCode = in.readString();
		id = in.readString();
		buyProduct = in.readString();
		className = in.readString();
		pageCount = in.readString();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// The reference is stored as given, with no trimming or null check, so a null passed here
		// replaces the empty default and later shows up in getTitle and in printXmlItem.
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		// The price stays raw text. Nothing here parses it as a number, so any formatting in the
		// source string passes through unchanged.
		this.price = price;
	}

	public String getPaymentPrice() {
		return paymentPrice;
	}

	public void setPaymentPrice(String paymentPrice) {
		this.paymentPrice = paymentPrice;
	}

	public String getPaymentMeans() {
		return paymentMeans;
	}

	public void setPaymentMeans(String paymentMeans) {
		this.paymentMeans = paymentMeans;
	}

	public String getMileagePrice() {
		return mileagePrice;
	}

	public void setMileagePrice(String mileagePrice) {
		this.mileagePrice = mileagePrice;
	}

	public String getMileagePercent() {
		return mileagePercent;
	}

	public void setMileagePercent(String mileagePercent) {
		this.mileagePercent = mileagePercent;
	}

	public String getUsingMileage() {
		return usingMileage;
	}

	public void setUsingMileage(String usingMileage) {
		this.usingMileage = usingMileage;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getBookInfo() {
		return bookInfo;
	}

	public void setBookInfo(String bookInfo) {
		this.bookInfo = bookInfo;
	}

	public String getAuthorInfo() {
		return authorInfo;
	}

	public void setAuthorInfo(String authorInfo) {
		this.authorInfo = authorInfo;
	}

	public String getContentInfo() {
		return contentInfo;
	}

	public void setContentInfo(String contentInfo) {
		this.contentInfo = contentInfo;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOrderSeq() {
		return orderSeq;
	}

	public void setOrderSeq(String orderSeq) {
		this.orderSeq = orderSeq;
	}

	public String getDownCount() {
		return downCount;
	}

	public void setDownCount(String downCount) {
		this.downCount = downCount;
	}

	public String getEnableDownCount() {
		return enableDownCount;
	}

	public void setEnableDownCount(String enableDownCount) {
		this.enableDownCount = enableDownCount;
	}

	public String getDownStartDate() {
		return downStartDate;
	}

	public void setDownStartDate(String downStartDate) {
		// Download dates are kept as plain strings, and no code in this class compares the start
		// date with the end date.
		this.downStartDate = downStartDate;
	}

	public String getDownEndDate() {
		return downEndDate;
	}

	public void setDownEndDate(String downEndDate) {
		this.downEndDate = downEndDate;
	}

	public String getDownFileType() {
		return downFileType;
	}

	public void setDownFileType(String downFileType) {
		this.downFileType = downFileType;
	}

	public String getDownFileSize() {
		return downFileSize;
	}

	public void setDownFileSize(String downFileSize) {
		this.downFileSize = downFileSize;
	}

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public String getBuyCount() {
		return buyCount;
	}

	public void setBuyCount(String buyCount) {
		this.buyCount = buyCount;
	}

	public String getBillKey() {
		return billKey;
	}

	public void setBillKey(String billKey) {
		// A value stored here is logged only as "****" by printXmlItem, while getBillKey still
		// returns it in full.
		this.billKey = billKey;
	}

	public String getLimitPrice() {
		return limitPrice;
	}

	public void setLimitPrice(String limitPrice) {
		this.limitPrice = limitPrice;
	}

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public String getRetMsg() {
		return retMsg;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}

	public String getCustomInfo() {
		return customInfo;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getPageCount() {
		return pageCount;
	}

	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}

	/** Debug Method */
	public void printXmlItem() {

		// The same tag goes on every line so that one item's dump can be filtered from the log as
		// a block.
		String TAG = "#### XmlItem ###";

		DebugSet.Debug(TAG, "***************[ XmlItem ]*************************");
		// Fields are logged in mostly alphabetical order of name, not in declaration or parcel
		// order. Each getter result is joined to its label as is, so a null field prints as the
		// text null.
		DebugSet.Debug(TAG, "XmlItem.Author =" + this.getAuthor());
		DebugSet.Debug(TAG, "XmlItem.AuthorInfo =" + this.getAuthorInfo());
		DebugSet.Debug(TAG, "XmlItem.BarCode =" + this.getBarCode());
		// 결제 Key값은 로그에 노출하지 않는다
		DebugSet.Debug(TAG, "XmlItem.BillKey =" + (this.getBillKey() == null || this.getBillKey().length() == 0 ? "" : "****"));
		DebugSet.Debug(TAG, "XmlItem.BookInfo =" + this.getBookInfo());
		DebugSet.Debug(TAG, "XmlItem.BuyCount =" + this.getBuyCount());
		DebugSet.Debug(TAG, "XmlItem.BuyProduct =" + this.getBuyProduct());
		DebugSet.Debug(TAG, "XmlItem.ClassName =" + this.getClassName());
		DebugSet.Debug(TAG, "XmlItem.ContentInfo =" + this.getContentInfo());
		DebugSet.Debug(TAG, "XmlItem.CustomInfo =" + this.getCustomInfo());
		DebugSet.Debug(TAG, "XmlItem.DownCount =" + this.getDownCount());
		DebugSet.Debug(TAG, "XmlItem.DownEndDate =" + this.getDownEndDate());
		DebugSet.Debug(TAG, "XmlItem.DownFileSize =" + this.getDownFileSize());
		DebugSet.Debug(TAG, "XmlItem.DownFileType =" + this.getDownFileType());
		DebugSet.Debug(TAG, "XmlItem.DownStartDate =" + this.getDownStartDate());
		DebugSet.Debug(TAG, "XmlItem.EnableDownCount =" + this.getEnableDownCount());
		DebugSet.Debug(TAG, "XmlItem.Id =" + this.getId());
		DebugSet.Debug(TAG, "XmlItem.ImageUrl =" + this.getImageUrl());
		DebugSet.Debug(TAG, "XmlItem.LimitPrice =" + this.getLimitPrice());
		DebugSet.Debug(TAG, "XmlItem.MileagePercent =" + this.getMileagePercent());
		DebugSet.Debug(TAG, "XmlItem.MileagePrice =" + this.getMileagePrice());
		// UsingMileage is printed beside the other mileage fields rather than in its alphabetical
		// place among the U names.
		DebugSet.Debug(TAG, "XmlItem.UsingMileage =" + this.getUsingMileage());
		DebugSet.Debug(TAG, "XmlItem.OrderNum =" + this.getOrderNum());
		DebugSet.Debug(TAG, "XmlItem.OrderSeq =" + this.getOrderSeq());
		DebugSet.Debug(TAG, "XmlItem.PageCount =" + this.getPageCount());
		DebugSet.Debug(TAG, "XmlItem.Price =" + this.getPrice());
		DebugSet.Debug(TAG, "XmlItem.PaymentPrice =" + this.getPaymentPrice());
		DebugSet.Debug(TAG, "XmlItem.paymentMeans =" + this.getPaymentMeans());
		DebugSet.Debug(TAG, "XmlItem.Publisher =" + this.getPublisher());
		DebugSet.Debug(TAG, "XmlItem.RegDate =" + this.getRegDate());
		DebugSet.Debug(TAG, "XmlItem.RetCode =" + this.getRetCode());
		DebugSet.Debug(TAG, "XmlItem.RetMsg =" + this.getRetMsg());
		DebugSet.Debug(TAG, "XmlItem.Title =" + this.getTitle());
		// The closing banner marks the end of one item's dump when several items are logged one
		// after another.
		DebugSet.Debug(TAG, "****************************************");
	}
}
