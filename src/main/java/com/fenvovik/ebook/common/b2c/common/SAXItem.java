/*
 * Holds one parsed record as 49 string fields, each starting as an empty string, with getters,
 * setters and Android Parcelable support. writeToParcel and readFromParcel move the fields in one
 * fixed order, and CREATOR rebuilds an item from a Parcel through the private constructor. Two
 * accessor pairs trim their value, and several accessor names differ from the field they use.
 */
package com.fenvovik.ebook.common.b2c.common;

import android.os.Parcel;
import android.os.Parcelable;

public class SAXItem implements Parcelable{
	/**
	 * Filled by setSaveId; every field here is package-private, so same-package code can read or
	 * assign it directly.
	 */
	String saveId = "";
	/**
	 * Read and written through getLoginId and setLoginId; getUser_Id uses the separate user_id
	 * field instead.
	 */
	String userId = "";
	/**
	 * Backs getSavePw and setSavePw.
	 */
	String savePassword = "";
	/**
	 * Backs getLoginPw and setLoginPw.
	 */
	String userPassword = "";
	/**
	 * Declared fifth but written to the Parcel eighteenth, after class_name; the Parcel order, not
	 * this declaration order, is what must stay fixed.
	 */
	String logout = ""; 
	
	String url = "";
	String order_no = "";
	String order_seq = "";
	String barcode = "";
	String class_code = "";
	String title = "";
	String author = "";
	String publisher = "";
	String page = "";
	String cover_url = "";
	/**
	 * Separate from userId: MyDefaultHandler fills this from a user_id tag and userId from a
	 * userId tag.
	 */
	String user_id = "";
	String passwd = "";
	String class_name = "";
	/**
	 * MyDefaultHandler sets none of the fields from rw_id through ret_value, so after its parse
	 * they keep their empty defaults.
	 */
	String rw_id = "";
	String date = "";
	String result = "";
	String series = "";
	String book_code = "";
	String age = "";
	String series_code = "";
	String series_seq = "";
	/**
	 * Kept trimmed by setBookImg, and trimmed again by getBookImg.
	 */
	String book_img = "";
	String reading_page = "";
	String book_page = "";
	String current_download = "";
	String size = "";
	String del_flag = "";
	String price = "";
	String caterogy = "";
	String subcategory = "";
	String start_date = "";
	String end_date = "";
	String cp = "";
	String cp_url = "";
	String appid = "";
	String isbn = "";
	String link_url = "";
	String ret_value = "";
	String viewType = "";
	String msg_S = "";
	String msg_A = "";
	String urlType = "";
	String seq = "";
	String param = "";
	
	/**
	 * Leaves every field at its empty default.
	 */
	public SAXItem(){
		super();
	}
	
	/**
	 * Android reads this static field to rebuild items; createFromParcel goes through the private
	 * constructor, and newArray returns an array of the given size filled with null.
	 */
	public static final Parcelable.Creator CREATOR = new Creator() {
		public SAXItem createFromParcel(Parcel in){
			return new SAXItem(in);
		}
		
		public SAXItem[] newArray(int size){
			return new SAXItem[size]; 
		}
	};
	
	/**
	 * Called only from CREATOR; fills the fields in the order writeToParcel wrote them.
	 */
	private SAXItem(Parcel in){
		readFromParcel(in);
	}
	
	/**
	 * 0 means the flattened data carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Writes all 49 strings back to back with no names or count, so readFromParcel must read the
	 * same number in the same order; a new field has to be added at the same position in both
	 * methods. A null field is written as null and read back as null, and flags is not used.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags){
		out.writeString(saveId);
		out.writeString(userId);
		out.writeString(savePassword);
		out.writeString(userPassword);
		out.writeString(url);
		out.writeString(order_no);
		out.writeString(order_seq);
		out.writeString(barcode);
		out.writeString(class_code);
		out.writeString(title);
		out.writeString(author);
		out.writeString(publisher);
		out.writeString(page);
		out.writeString(cover_url);
		out.writeString(user_id);
		out.writeString(passwd);
		out.writeString(class_name);
		out.writeString(logout);
		out.writeString(rw_id);
		out.writeString(date);
		out.writeString(result);
		out.writeString(series);
		out.writeString(book_code);
		out.writeString(age);
		out.writeString(series_code);
		out.writeString(series_seq); 
		out.writeString(book_img);
		out.writeString(reading_page);
		out.writeString(book_page);
		out.writeString(current_download);
		out.writeString(size);
		out.writeString(del_flag); 
		out.writeString(price);
		out.writeString(caterogy);
		out.writeString(subcategory);
		out.writeString(start_date); 
		out.writeString(end_date);
		out.writeString(cp);
		out.writeString(cp_url);
		out.writeString(appid);
		out.writeString(isbn);
		out.writeString(link_url);	
		out.writeString(ret_value);
		out.writeString(viewType);
		out.writeString(msg_S);
		out.writeString(msg_A);
		out.writeString(urlType);
		out.writeString(seq);
		out.writeString(param);
	}
	
	/**
	 * Must mirror writeToParcel exactly: one read out of step moves every later value into the
	 * wrong field. Being public, it also overwrites all fields of an existing item.
	 */
	public void readFromParcel(Parcel in){
		saveId = in.readString();
		userId = in.readString();
		savePassword = in.readString();
		userPassword = in.readString();
		url = in.readString();
		order_no = in.readString();
		order_seq = in.readString();
		barcode = in.readString();
		class_code = in.readString();
		title = in.readString();
		author = in.readString();
		publisher = in.readString();
		page = in.readString();
		cover_url = in.readString();
		user_id = in.readString();
		passwd = in.readString();
		class_name = in.readString();
		logout = in.readString();
		rw_id = in.readString();
		date = in.readString();
		result = in.readString();
		series = in.readString();
		book_code = in.readString();
		age = in.readString();
		series_code = in.readString();
		series_seq = in.readString();
		book_img = in.readString();
		reading_page = in.readString();
		book_page = in.readString();
		current_download = in.readString();
		size = in.readString();
		del_flag = in.readString();
		price = in.readString();
		caterogy = in.readString();
		subcategory = in.readString();
		start_date = in.readString();
		end_date = in.readString();
		cp = in.readString();
		cp_url = in.readString();
		appid = in.readString();
		isbn = in.readString();
		link_url = in.readString();
		ret_value = in.readString();
		viewType = in.readString();
		msg_S = in.readString();
		msg_A = in.readString();
		urlType = in.readString();
		seq = in.readString();
		param = in.readString();
	}
	
	public String getParam(){
		return param;
	}
	/**
	 * Filled by MyDefaultHandler from a param tag, matched ignoring case.
	 */
	public void setParam(String param){
		this.param = param;
	}
	
	public String getLogout(){
		return logout;
	}
	public void setLogout(String logout){
		this.logout = logout;
	}
	
	public String getSaveId(){
		return saveId;
	}
	public void setSaveId(String saveId){
		this.saveId = saveId;
	}
	
	/**
	 * Uses the userId field, which MyDefaultHandler sets from a userId tag in any letter case.
	 */
	public String getLoginId(){
		return userId;
	}
	public void setLoginId(String userId){
		this.userId = userId;
	}
	
	/**
	 * Returns savePassword, set by the handler from a savePassword tag.
	 */
	public String getSavePw(){
		return savePassword;
	}
	public void setSavePw(String savePassword){
		this.savePassword = savePassword;
	}

	/**
	 * Returns userPassword, set by the handler from a userPassword tag.
	 */
	public String getLoginPw(){
		return userPassword;
	}
	public void setLoginPw(String userPassword){
		this.userPassword = userPassword;
	}
	
	public String getUrl(){
		return url;
	}
	public void setUrl(String url){
		this.url = url;
	}
	
	public String getOrderNo(){
		return order_no;
	}
	public void setOrderNo(String order_no){
		this.order_no = order_no;
	}
	
	public String getOrderSeq(){
		return order_seq;
	}
	public void setOrderSeq(String order_seq){
		this.order_seq = order_seq;
	}
	
	public String getBarCode(){
		return barcode;
	}
	public void setBarCode(String barcode){
		this.barcode = barcode;
	}
	
	public String getClassCode(){
		return class_code;
	}
	public void setClassCode(String class_code){
		this.class_code = class_code;
	}
	
	public String getTitle(){
		return title;
	}
	public void setTitle(String title){
		this.title = title;
	} 
	
	public String getAuthor(){
		return author;
	}
	public void setAuthor(String author){
		this.author = author;
	}
	
	public String getPublisher(){
		return publisher;
	}
	public void setPublisher(String publisher){
		this.publisher = publisher;
	}
	
	public String getPage(){
		return page;
	}
	public void setPage(String page){
		this.page = page;
	}
	
	public String getCoverUrl(){
		return cover_url;
	}
	public void setCoverUrl(String cover_url){
		this.cover_url = cover_url;
	}
	
	/**
	 * Reads user_id, not userId; getLoginId covers that other field.
	 */
	public String getUser_Id(){
		return user_id;
	}
	public void setUser_Id(String user_id){
		this.user_id = user_id;
	}
	
	public String getPasswd(){
		return passwd;
	}
	public void setPasswd(String passwd){
		this.passwd = passwd;
	}
	
	public String getClassName(){
		return class_name;
	}
	public void setClassName(String class_name){
		this.class_name = class_name;
	}
	
	public String getRwId(){
		return rw_id;
	}
	public void setRwId(String rw_id){
		this.rw_id = rw_id;
	}
	
	public String getDate(){
		return date;
	}
	public void setDate(String date){
		this.date = date;
	}
	
	public String getResult(){
		return result;
	}
	public void setResult(String result){
		this.result = result;
	}
	
	public String getSeries(){
		return series;
	}
	public void setSeries(String series){
		this.series = series;
	}
	
	public String getBookCode(){
		return book_code;
	}
	public void setBookCode(String book_code){
		this.book_code = book_code;
	}
	
	public String getAge(){
		return age;
	}
	public void setAge(String age){
		this.age = age;
	}
	
	public String getSeriesCode(){
		return series_code;
	}
	
	public void setSeriesCode(String series_code){
		this.series_code = series_code;
	}
	
	public String getSeriesSeq(){
		return series_seq;
	}
	public void setSeriesSeq(String series_seq){
		this.series_seq = series_seq;
	}
	
	/**
	 * Trims again on read, so the result has no outer whitespace even if the stored field does.
	 */
	public String getBookImg(){
		return book_img.trim();
	}
	/**
	 * Trims before storing, so " x " is kept as "x"; a null argument throws NullPointerException.
	 */
	public void setBookImg(String book_img){
		this.book_img = book_img.trim();
	}
	
	public String getReadingPage(){
		return reading_page;
	}
	
	public void setReadingPage(String reading_page){
		this.reading_page = reading_page;
	}
	
	public String getBookPage(){
		return book_page;
	}
	public void setBookPage(String book_page){
		this.book_page = book_page;
	}
	
	public String getCurrentDownload(){
		return current_download;
	}
	public void setCurrentDownload(String current_download){
		this.current_download = current_download;
	}
	
	public String getSize(){
		return size;
	}
	public void setSize(String size){
		this.size = size;
	}
	
	public String getDelFlag(){
		return del_flag;
	}
	public void setDelFlag(String del_flag){
		this.del_flag = del_flag;
	}
	
	public String getPrice(){
		return price;
	}
	public void setPrice(String price){
		this.price = price;
	}
	
	public String getCaterogy(){
		return caterogy;
	}
	public void setCaterogy(String caterogy){
		this.caterogy = caterogy;
	}
	
	public String getSubCategory(){
		return subcategory;
	}
	public void setSubCategory(String subcategory){		
		this.subcategory = subcategory;
	}
	
	public String getStartDate(){
		return start_date;
	}
	public void setStartDate(String start_date){
		this.start_date = start_date;
	}
	
	public String getEndDate(){
		return end_date;
	}
	public void setEndDate(String end_date){
		this.end_date = end_date;
	}	
	
	public String getCp(){
		return cp;
	}
	public void setCp(String cp){
		this.cp = cp;
	}
	
	public String getCpUrl(){
		return cp_url;
	}
	public void setCpUrl(String cp_url){
		this.cp_url = cp_url;
	}

	public String getAppid(){
		return appid;
	}
	public void setAppid(String appid){
		this.appid = appid;
	}
	
	public String getIsbn(){
		return isbn;
	}
	public void setIsbn(String isbn){
		this.isbn = isbn;
	}

	public String getLinkUrl(){
		return link_url;
	}
	public void setLinkUrl(String link_url){
		this.link_url = link_url;
	}
	
	/**
	 * Trimmed on read as well as on store, like book_img.
	 */
	public String getRetValue(){
		return ret_value.trim();
	}
	/**
	 * A null argument throws NullPointerException because of the trim.
	 */
	public void setRetValue(String ret_value){
		this.ret_value = ret_value.trim();
	}
	
	/**
	 * viewType, msg_S, msg_A, urlType and seq are set by the handler from tags of those names
	 * matched ignoring case.
	 */
	public String getViewType(){
		return viewType;
	}
	public void setViewType(String viewType){
		this.viewType = viewType;
	}
	
	public String getMsgS(){
		return msg_S;
	}
	public void setMsgS(String msg_S){
		this.msg_S = msg_S;
	}
	
	public String getMsgA(){
		return msg_A;
	}
	public void setMsgA(String msg_A){
		this.msg_A = msg_A;
	}
	
	public String getUrlType(){
		return urlType;
	}
	public void setUrlType(String urlType){
		this.urlType = urlType;
	}
	
	public String getSeq(){
		return seq;
	}
	public void setSeq(String seq){
		this.seq = seq;
	}
}
