/*
 * Holds a flat record of text fields, each starting as an empty string, that callers fill and read
 * through plain getters and setters, and carries that record between Android components as a
 * Parcelable. writeToParcel flattens a fixed subset of the fields in one order, and CREATOR
 * rebuilds an item through the private constructor, which calls readFromParcel to read them back
 * in that same order. The two sequences are the contract the class depends on: they must list the
 * same fields in the same order, and a field outside them does not survive a parcel round trip. No
 * setter checks, trims or converts anything, so each value stays exactly the text, or null, that
 * was stored.
 */
package com.fenvovik.ebook.common.b2c.store.parser.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mutable with no synchronization: every setter writes its field directly, so an item shared
 * between threads needs locking outside this class.
 */
public class XmlItem implements Parcelable{
	// 상품정보
	private String title = "";
	private String author = "";
	private String publisher = "";
	private String reviewLimit = "";
	private String price = "";
	private String salePrice = "";
	private String disPoint = "";
	private String listPrice = "";
	private String paymentPrice = "";
	private String paymentMeans = "";
	private String cash = "";
	private String cachRate = "";
	private String deposit ="";
	private String usingMileage = "";
	private String usableMileage = "";
	private String usingFenvovikCash = "";
	private String usableFenvovikCash = "";
	private String usingDeposit = "";
	private String usableDeposit = "";
	private String coverUrl = "";
	private String bookInfo = "";
	private String authorInfo = "";
	private String toc = "";
	
	// 대여 이력 리스트
	private String orderNo = "";
	private String orderSeq = "";
	private String downCount = "";
	private String maxDownCount = "";
	private String downStartDate = "";
	private String downEndDate = "";
	private String downFileType = "";
	private String downFileSize = "";
	private String regDate = "";
	private String saleCount = "";
	
	// 받기 정보
	private String billKey = "";
	private String limitPrice = "";
	private String paymentCode = "";
	private String paymentMessage = "";
	private String customInfo = "";
	private String barCode = "";
	private String id = "";
	private String purchaseYn = "";
	private String className = "";
	private String pageCount = "";
	
	// 이용권 정보
	private String useInfomationSeq = "";
	private String useInfomationContents = "";
	/**
	 * appVersion and newVersionYn are the only fields of this group that writeToParcel and
	 * readFromParcel carry.
	 */
	private String appVersion = "";
	private String newVersionYn = "";
	private String classCode = "";
	private String joinUrl = "";
	private String author1 = "";
	private String author2 = "";
	private String author3 = "";
	private String author4 = "";
	
	// 쿠폰 정보
	private String coupon = "";
	private String walet_id = "";
	private String couponId = "";
	private String couponName = "";
	private String coupon_gb = "";
	private String couponAmt = "";
	private String couponStartYmd = "";
	private String couponEndYmd = "";
	private String couponType = "";
	private String rate = "";
	private String avaDate = "";
	private String usingCoupon = "";
	
	//캐시 정보
	private String kyobocashType ="";
	private String kyobocashContent ="";
	
	private String newYn = "";
	private String bestYn = "";
	private String recommend = "";
	private String result = "";
	private String okCnt = "";
	/**
	 * okCnt and ok_barcode, like notCnt and nok_barcode, are independent strings; nothing here
	 * ties either count to the matching barcode field.
	 */
	private String ok_barcode ="";
	private String notCnt ="";
	private String nok_barcode ="";
	private String mobSeq = "";
	private String startYmd = "";
	private String endYmd = "";
	private String content_type = "";
	private String content = "";
	private String event_img_url = "";   // event 썸네일 이미지.
	private String contentInfo = "";
	private String keyword = "";
	private String currentDownFileSize = "";
	private String currentProgress = "";
	private String user_id = "";
	private String current_progress_save_flag = "";
	private String comment_file_save_flag = "";
	private String device_type = "";
    private String seq = "";
    private String notice_reg_date ="";
    private String contents ="";
    /**
     * new_flag is declared before top_yn, but declaration order plays no part in parceling; only
     * the write and read sequences decide where each value lands.
     */
    private String new_flag ="";
    private String top_yn ="";
    private String cate_code ="";
    private String cate_name ="";
    private String sub_barcode ="";
    private String status ="";
    private String show_end_date_yn ="";
    private String epub_file_size = "";
    private String epub_file_yn = "";
    private String device_version = "";
    private String force_yn = "";
    private String update_msg = "";
    
	/**
	 * Parcelable requires a static field named exactly CREATOR, which the platform looks up by
	 * reflection when it rebuilds an XmlItem from a Parcel, for example from an Intent extra or
	 * Bundle.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		// Reading starts at the parcel's current position, so that position must be where a
		// matching writeToParcel began writing, or every field is shifted.
		public XmlItem createFromParcel(Parcel in) {
			return new XmlItem(in);
		}

		// Returns an array of the requested length with every slot null; a size of zero gives an
		// empty array.
		public XmlItem[] newArray(int size) {
			return new XmlItem[size];
		}
	};
	
	/**
	 * Leaves every field at its empty-string initializer; callers fill the item through setters.
	 */
	public XmlItem() 
	{
		
	}
	
	/**
	 * Field initializers run before readFromParcel, which is why fields that are not read here
	 * keep "" instead of null in a rebuilt item.
	 */
	private XmlItem(Parcel in) 
	{
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() 
	{
		// Zero tells the platform the flattened form holds no file descriptors, since only strings
		// are written.
		return 0;
	}

	/**
	 * Writes bare strings one after another, with no field names or count, and ignores flags; a
	 * null field goes out as Parcel's null marker and reads back as null.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This sequence must match readFromParcel entry for entry: adding, removing or swapping
		// one write shifts every later value into the wrong field. With price "1000" and salePrice
		// "900", reading those two in swapped order would give price "900".
		out.writeString(title);
		out.writeString(author);
		out.writeString(publisher);
		out.writeString(reviewLimit);
		out.writeString(price);
		out.writeString(salePrice);
		out.writeString(disPoint);
		out.writeString(listPrice);
		out.writeString(paymentPrice);
		out.writeString(paymentMeans);
		out.writeString(cash);
		out.writeString(cachRate);
		out.writeString(deposit);
		out.writeString(usingMileage);
		out.writeString(usableMileage);
		out.writeString(usingFenvovikCash);
		out.writeString(usableFenvovikCash);
		out.writeString(usingDeposit);
		out.writeString(usableDeposit);
		out.writeString(coverUrl);
		out.writeString(bookInfo);
		out.writeString(authorInfo);
		out.writeString(toc);
		
		out.writeString(orderNo);
		out.writeString(orderSeq);
		out.writeString(downCount);
		out.writeString(maxDownCount);
		out.writeString(downStartDate);
		out.writeString(downEndDate);
		out.writeString(downFileType);
		out.writeString(downFileSize);
		out.writeString(regDate);
		out.writeString(saleCount);
		
		out.writeString(billKey);
		out.writeString(limitPrice);
		out.writeString(paymentCode);
		out.writeString(paymentMessage);
		out.writeString(customInfo);
		out.writeString(barCode);
		out.writeString(id);
		out.writeString(purchaseYn);
		out.writeString(className);
		out.writeString(pageCount);
		
		// Of its declared group only appVersion and newVersionYn are written here, directly after
		// the payment block.
		out.writeString(appVersion);
		out.writeString(newVersionYn);

		out.writeString(coupon);
		out.writeString(walet_id);
		out.writeString(couponId);
		out.writeString(couponName);
		out.writeString(coupon_gb);
		out.writeString(couponAmt);
		out.writeString(couponStartYmd);
		out.writeString(couponEndYmd);
		out.writeString(couponType);
		out.writeString(rate);
		out.writeString(avaDate);
		out.writeString(usingCoupon);
		// kyobocashType is written last in the coupon block, right after usingCoupon, and
		// readFromParcel reads it at the same spot.
		out.writeString(kyobocashType);
		
		out.writeString(newYn);
		out.writeString(bestYn);
		out.writeString(recommend);
		out.writeString(result);
		out.writeString(okCnt);
		out.writeString(ok_barcode);
		out.writeString(notCnt);
		out.writeString(nok_barcode);
		out.writeString(mobSeq);
		out.writeString(startYmd);
		out.writeString(endYmd);
		out.writeString(content_type);
		out.writeString(content);
		out.writeString(event_img_url);
		out.writeString(contentInfo);
		out.writeString(keyword);
		out.writeString(currentDownFileSize);
		out.writeString(currentProgress);
		out.writeString(user_id);
		out.writeString(current_progress_save_flag);
		out.writeString(comment_file_save_flag);
		out.writeString(device_type);
        out.writeString(seq);
        out.writeString(notice_reg_date);
        out.writeString(contents);
        // top_yn is written before new_flag, the reverse of their declaration order;
        // readFromParcel keeps this write order, which is what keeps the two values apart.
        out.writeString(top_yn);
        out.writeString(new_flag);
        out.writeString(cate_code);
        out.writeString(cate_name);
        out.writeString(sub_barcode);
        out.writeString(status);
        out.writeString(show_end_date_yn);
        out.writeString(epub_file_size);
        out.writeString(epub_file_yn);
        out.writeString(device_version);
        out.writeString(force_yn);
        // update_msg is the last value written; a field added later belongs after it here and
        // after the matching read at the end of readFromParcel.
        out.writeString(update_msg);

	}

	/**
	 * Public, so it can also refill an existing item; it overwrites only the fields in the parcel
	 * sequence and leaves every other field as it was. Each readString consumes the next string in
	 * the parcel, so the call order below is the field order.
	 */
	public void readFromParcel(Parcel in) {
		// Round trip example: with title "A" and author null, writeToParcel emits "A" and then a
		// null marker, and these two reads restore title "A" and author null, not "".
		title = in.readString();
		author = in.readString();
		publisher = in.readString();
		reviewLimit = in.readString();
		price = in.readString();
		salePrice = in.readString();
		disPoint = in.readString();
		listPrice = in.readString();
		paymentPrice = in.readString();
		paymentMeans = in.readString();
		cash = in.readString();
		cachRate = in.readString();
		deposit = in.readString();
		usingMileage = in.readString();
		usableMileage = in.readString();
		usingFenvovikCash = in.readString();
		usableFenvovikCash = in.readString();
		usingDeposit = in.readString();
		usableDeposit = in.readString();
		coverUrl = in.readString();
		bookInfo = in.readString();
		authorInfo = in.readString();
		toc = in.readString();
		
		orderNo = in.readString();
		orderSeq = in.readString();
		downCount = in.readString();
		maxDownCount = in.readString();
		downStartDate = in.readString();
		downEndDate = in.readString();
		downFileType = in.readString();
		downFileSize = in.readString();
		regDate = in.readString();
		saleCount = in.readString();
		
		billKey = in.readString();
		limitPrice = in.readString();
		paymentCode = in.readString();
		paymentMessage = in.readString();
		customInfo = in.readString();
		barCode = in.readString();
		id = in.readString();
		purchaseYn = in.readString();
		className = in.readString();
		pageCount = in.readString();
		
		// Read straight after pageCount, as writeToParcel wrote them, so the skipped fields of
		// this group keep their current values.
		appVersion = in.readString();
		newVersionYn = in.readString();
		
		coupon = in.readString();
		walet_id = in.readString();
		couponId = in.readString();
		couponName = in.readString();
		coupon_gb = in.readString();
		couponAmt = in.readString();
		couponStartYmd = in.readString();
		couponEndYmd = in.readString();
		couponType = in.readString();
		rate = in.readString();
		avaDate = in.readString();
		usingCoupon =  in.readString();
		// Read after usingCoupon and before newYn, matching the write side.
		kyobocashType = in.readString();
		
		newYn = in.readString();
		bestYn = in.readString();
		recommend = in.readString();
		result = in.readString();
		okCnt = in.readString();
		ok_barcode = in.readString();
		notCnt = in.readString();
		nok_barcode = in.readString();
		mobSeq = in.readString();
		startYmd = in.readString();
		endYmd = in.readString();
		content_type = in.readString();
		content = in.readString();
		event_img_url = in.readString();
		contentInfo = in.readString();
		keyword = in.readString();
		currentDownFileSize = in.readString();
		currentProgress = in.readString();
		user_id = in.readString();
		current_progress_save_flag = in.readString();
		comment_file_save_flag = in.readString();
		device_type = in.readString();
        seq = in.readString();
        notice_reg_date =in.readString();
        contents =in.readString();
        // top_yn first, then new_flag, mirroring writeToParcel; swapping these two lines would
        // exchange their values on every received item.
        top_yn =in.readString();
        new_flag =in.readString();
        cate_code =in.readString();
        cate_name =in.readString();
        sub_barcode =in.readString();
        status =in.readString();
        show_end_date_yn =in.readString();
        epub_file_size = in.readString();
        epub_file_yn = in.readString();
        device_version = in.readString();
        force_yn = in.readString();
        // Final read; anything written after update_msg must be read after this line in the same
        // order.
        update_msg = in.readString();
	}
	

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getOkCnt() {
		return okCnt;
	}

	public void setOkCnt(String okCnt) {
		this.okCnt = okCnt;
	}

	public String getOk_barcode() {
		return ok_barcode;
	}

	public void setOk_barcode(String ok_barcode) {
		this.ok_barcode = ok_barcode;
	}

	public String getNotCnt() {
		return notCnt;
	}

	public void setNotCnt(String notCnt) {
		this.notCnt = notCnt;
	}

	public String getNok_barcode() {
		return nok_barcode;
	}

	public void setNok_barcode(String nok_barcode) {
		this.nok_barcode = nok_barcode;
	}

	/**
	 * Not parceled, so on an item built through CREATOR this returns "" even if the sender had set
	 * a value.
	 */
	public String getUseInfomationContents() {
		return useInfomationContents;
	}

	public void setUseInfomationContents(String useInfomationContents) {
		this.useInfomationContents = useInfomationContents;
	}

	public String getNewVersionYn() {
		return newVersionYn;
	}

	public void setNewVersionYn(String newVersionYn) {
		this.newVersionYn = newVersionYn;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * Like useInfomationContents, this value is not carried through a parcel.
	 */
	public String getUseInfomationSeq() {
		return useInfomationSeq;
	}

	public void setUseInfomationSeq(String useInfomationSeq) {
		this.useInfomationSeq = useInfomationSeq;
	}

	public String getCash() {
		return cash;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}

	public String getCachRate() {
		return cachRate;
	}

	public void setCachRate(String cachRate) {
		this.cachRate = cachRate;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getTitle() {
		return title;
	}
	
	public String getPurchaseYn() {
		return purchaseYn;
	}

	public void setPurchaseYn(String purchaseYn) {
		this.purchaseYn = purchaseYn;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
	
	/**
	 * author1 to author4 are fields separate from author, and only author is parceled.
	 */
	public String getAuthor1() {
		return author1;
	}

	/**
	 * The parameter is named author but the value goes into author1; setAuthor2 to setAuthor4
	 * follow the same pattern for their own fields.
	 */
	public void setAuthor1(String author) {
		this.author1 = author;
	}

	public String getAuthor2() {
		return author2;
	}

	public void setAuthor2(String author) {
		this.author2 = author;
	}

	public String getAuthor3() {
		return author3;
	}

	public void setAuthor3(String author) {
		this.author3 = author;
	}

	public String getAuthor4() {
		return author4;
	}

	public void setAuthor4(String author) {
		this.author4 = author;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getReviewLimit() {
		return reviewLimit;
	}

	public void setReviewLimit(String reviewLimit) {
		this.reviewLimit = reviewLimit;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public String getDisPoint() {
		return disPoint;
	}

	public void setDisPoint(String disPoint) {
		this.disPoint = disPoint;
	}

	public String getListPrice() {
		return listPrice;
	}

	public void setListPrice(String listPrice) {
		this.listPrice = listPrice;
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

	public String getUsingMileage() {
		return usingMileage;
	}

	public void setUsingMileage(String usingMileage) {
		this.usingMileage = usingMileage;
	}

	public String getUsingFenvovikCash() {
		return usingFenvovikCash;
	}

	public void setUsingFenvovikCash(String usingFenvovikCash) {
		this.usingFenvovikCash = usingFenvovikCash;
	}

	public String getUsingDeposit() {
		return usingDeposit;
	}

	public void setUsingDeposit(String usingDeposit) {
		this.usingDeposit = usingDeposit;
	}

	
	public String getUsableMileage() {
		return usableMileage;
	}
	
	public void setUsableMileage(String usableMileage) {
		this.usableMileage = usableMileage;
	}

	public String getUsableFenvovikCash() {
		return usableFenvovikCash;
	}

	public void setUsableFenvovikCash(String usableFenvovikCash) {
		this.usableFenvovikCash = usableFenvovikCash;
	}

	public String getUsableDeposit() {
		return usableDeposit;
	}

	public void setUsableDeposit(String usableDeposit) {
		this.usableDeposit = usableDeposit;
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

	public String getToc() {
		return toc;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setToc(String toc) {
		this.toc = toc;
	}

	public String getOrderSeq() {
		return orderSeq;
	}

	public void setOrderSeq(String orderSeq) {
		this.orderSeq = orderSeq;
	}

	/**
	 * Returned as stored text; a caller that parses it as a number has to handle "" on an unfilled
	 * item and null after a null was set or parceled.
	 */
	public String getDownCount() {
		return downCount;
	}

	public void setDownCount(String downCount) {
		this.downCount = downCount;
	}

	public String getDownStartDate() {
		return downStartDate;
	}

	public String getMaxDownCount() {
		return maxDownCount;
	}

	public void setMaxDownCount(String maxDownCount) {
		this.maxDownCount = maxDownCount;
	}

	public void setDownStartDate(String downStartDate) {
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
	
	public String getBillKey() {
		return billKey;
	}

	public String getSaleCount() {
		return saleCount;
	}

	public void setSaleCount(String saleCount) {
		this.saleCount = saleCount;
	}
	
	public void setBillKey(String billKey) {
		this.billKey = billKey;
	}

	public String getLimitPrice() {
		return limitPrice;
	}

	public void setLimitPrice(String limitPrice) {
		this.limitPrice = limitPrice;
	}

	public String getCustomInfo() {
		return customInfo;
	}

	public String getPaymentCode() {
		return paymentCode;
	}

	public void setPaymentCode(String paymentCode) {
		this.paymentCode = paymentCode;
	}

	public String getPaymentMessage() {
		return paymentMessage;
	}

	public void setPaymentMessage(String paymentMessage) {
		this.paymentMessage = paymentMessage;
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

	/**
	 * Not parceled, so a rebuilt item returns "" here.
	 */
	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}
	
	/**
	 * Not parceled, like classCode.
	 */
	public String getJoinUrl() {
		return joinUrl;
	}

	public void setJoinUrl(String joinUrl) {
		this.joinUrl = joinUrl;
	}

	/**
	 * Unlike classCode, className is part of the parcel sequence and survives a round trip.
	 */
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

	public void printXmlItem() 
	{
		
	}

	public String getDeposit() {
		return deposit;
	}

	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}
	

	public String getWalet_id() {
		return walet_id;
	}

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public void setWalet_id(String walet_id) {
		this.walet_id = walet_id;
	}

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}
	

	public String getCoupon_gb() {
		return coupon_gb;
	}

	public void setCoupon_gb(String coupon_gb) {
		this.coupon_gb = coupon_gb;
	}

	public String getCouponType() {
		return couponType;
	}

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}

	public String getCouponAmt() {
		return couponAmt;
	}

	public void setCouponAmt(String couponAmt) {
		this.couponAmt = couponAmt;
	}

	public String getCouponStartYmd() {
		return couponStartYmd;
	}

	public void setCouponStartYmd(String couponStartYmd) {
		this.couponStartYmd = couponStartYmd;
	}

	public String getCouponEndYmd() {
		return couponEndYmd;
	}

	public void setCouponEndYmd(String couponEndYmd) {
		this.couponEndYmd = couponEndYmd;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getAvaDate() {
		return avaDate;
	}

	public void setAvaDate(String avaDate) {
		this.avaDate = avaDate;
	}

	public String getUsingCoupon() {
		return usingCoupon;
	}

	public void setUsingCoupon(String usingCoupon) {
		this.usingCoupon = usingCoupon;
	}

	public String getKyobocashType() {
		return kyobocashType;
	}

	public void setKyobocashType(String kyobocashType) {
		this.kyobocashType = kyobocashType;
	}
	public String getNewYn() {
		return newYn;
	}

	public void setNewYn(String newYn) {
		this.newYn = newYn;
	}

	public String getBestYn() {
		return bestYn;
	}

	public void setBestYn(String bestYn) {
		this.bestYn = bestYn;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getMobSeq() {
		return mobSeq;
	}

	public void setMobSeq(String mobSeq) {
		this.mobSeq = mobSeq;
	}

	public String getStartYmd() {
		return startYmd;
	}

	public void setStartYmd(String startYmd) {
		this.startYmd = startYmd;
	}

	public String getEndYmd() {
		return endYmd;
	}

	public void setEndYmd(String endYmd) {
		this.endYmd = endYmd;
	}

	/**
	 * Reads content_type; accessors for this field, event_img_url and the fields from top_yn
	 * onward drop the underscore from the field name, while getUser_id, getOk_barcode and
	 * getDevice_type keep it.
	 */
	public String getContentType() {
		return content_type;
	}

	public void setContentType(String content_type) {
		this.content_type = content_type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEventImgUrl() {
		return event_img_url;
	}
	public void setEventImgUrl(String event_img_url) {
		this.event_img_url = event_img_url;
	}

	public String getContentInfo() {
		return contentInfo;
	}

	public void setContentInfo(String contentInfo) {
		this.contentInfo = contentInfo;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Kept separate from downFileSize; both are parceled, at different places in the sequence.
	 */
	public String getCurrentDownFileSize() {
		return currentDownFileSize;
	}

	public void setCurrentDownFileSize(String currentDownFileSize) {
		this.currentDownFileSize = currentDownFileSize;
	}

	/**
	 * Stored as text with no range check; a caller that treats it as a number must handle "" and
	 * null itself.
	 */
	public String getCurrentProgress() {
		return currentProgress;
	}

	public void setCurrentProgress(String currentProgress) {
		this.currentProgress = currentProgress;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * Like every flag here, this is a plain string; no accessor limits it to particular values.
	 */
	public String getCurrent_progress_save_flag() {
		return current_progress_save_flag;
	}

	public void setCurrent_progress_save_flag(String current_progress_save_flag) {
		this.current_progress_save_flag = current_progress_save_flag;
	}
	public String getComment_file_save_flag() {
		return comment_file_save_flag;
	}

	public void setComment_file_save_flag(String comment_file_save_flag) {
		this.comment_file_save_flag = comment_file_save_flag;
	}
	public String getDevice_type() {
		return device_type;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}
	/**
	 * seq is a field of its own, distinct from orderSeq, mobSeq and useInfomationSeq.
	 */
	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}
	/**
	 * Distinct from getContent: contents and content are separate fields, each parceled at its own
	 * position.
	 */
	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getTopYn() {
		return top_yn;
	}

    public void setTopYn(String top_yn) {
		this.top_yn = top_yn;
	}

    public String getNewFlag() {
        return new_flag;
    }

    public void setNewFlag(String new_flag) {
        this.new_flag = new_flag;
    }
	/**
	 * Backed by notice_reg_date, a different field from regDate returned by getRegDate.
	 */
	public String getNoticeRegDate() {
		return notice_reg_date;
	}

	public void setNoticeRegDate(String notice_reg_date) {
		this.notice_reg_date = notice_reg_date;
	}
	public String getCateCode() {
		return cate_code;
	}

	public void setCateCode(String cate_code) {
		this.cate_code = cate_code;
	}
	public String getCateName() {
		return cate_name;
	}

	public void setCateName(String cate_name) {
		this.cate_name = cate_name;
	}
	/**
	 * sub_barcode is separate from barCode, ok_barcode and nok_barcode and is parceled on its own.
	 */
	public String getSubBarcode() {
		return sub_barcode;
	}

	public void setSubBarcode(String sub_barcode) {
		this.sub_barcode = sub_barcode;
	}
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	public String getShowEndDateYn() {
		return show_end_date_yn;
	}

	public void setShowEndDateYn(String show_end_date_yn) {
		this.show_end_date_yn = show_end_date_yn;
	}

	/**
	 * A size kept as text; comparing it with downFileSize or currentDownFileSize means parsing
	 * each value and handling "" and null first.
	 */
	public String getEpubFileSize() {
		return epub_file_size;
	}

	public void setEpubFileSize(String epub_file_size) {
		this.epub_file_size = epub_file_size;
	}
	public String getEpubFileYn() {
		return epub_file_yn;
	}

	public void setEpubFileYn(String epub_file_yn) {
		this.epub_file_yn = epub_file_yn;
	}
	/**
	 * device_version is a separate field from appVersion; both travel in the parcel.
	 */
	public String getDeviceVersion() {
		return device_version;
	}

	public void setDeviceVersion(String device_version) {
		this.device_version = device_version;
	}

	/**
	 * Returned as given; no accessor maps it to a boolean, so callers compare the text themselves.
	 */
	public String getForceYn() {
		return force_yn;
	}

	public void setForceYn(String force_yn) {
		this.force_yn = force_yn;
	}

	public String getUpdateMsg() {
		return update_msg;
	}

	/**
	 * update_msg sits at the end of both parcel sequences, so it is the last value restored when
	 * an item is rebuilt.
	 */
	public void setUpdateMsg(String update_msg) {
		this.update_msg = update_msg;
	}

}
