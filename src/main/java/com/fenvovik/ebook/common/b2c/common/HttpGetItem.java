/*
 * Carries the values parsed from a query string, from order and book data to login fields, and can
 * be passed between Android components as a Parcelable. Every field starts as "" in the
 * no-argument constructor. writeToParcel and readFromParcel move all 22 strings in one fixed
 * order, and CREATOR rebuilds an item through the private Parcel constructor. The getters and
 * setters only read and store fields.
 */
package com.fenvovik.ebook.common.b2c.common;

import android.os.Parcel;
import android.os.Parcelable;

public class HttpGetItem implements Parcelable
{
  /**
   * Fields are package-private, so classes in this package can read or set them directly,
   * bypassing the setters.
   */
  String saveId;
  /**
   * userId backs getLoginId and setLoginId. It is separate from user_id, which HttpGetHelper fills
   * from either "userId" or "user_id".
   */
  String userId;
  String savePassword;
  String userPassword;
  String logout;

  String url;

  String order_no;
  String order_seq;
  String barcode;
  String class_code;
  String title;
  String author;
  String publisher;
  String page;
  String cover_url;
  String user_id;
  String passwd;
  String class_name;
  String file_size;
  String param;
  String cate_code;
  String sub_barcode;
 
  /**
   * These defaults keep a fresh item free of nulls. Setters and readFromParcel can still store
   * null, since readString returns null for a null that was written.
   */
  public HttpGetItem()
  {
    saveId = "";
    userId = "";
    savePassword = "";
    userPassword = "";
    
    url = "";
    
    order_no = "";
    order_seq = "";
    barcode = "";
    class_code = "";
    title = "";
    author = "";
    publisher = "";
    page = "";
    cover_url = "";
    user_id = "";
    passwd = "";
    class_name ="";
    logout = "";
    file_size = "";
    param ="";
    cate_code = "";
    sub_barcode = "";
  }

  /**
   * Used only by CREATOR; every field comes from the parcel.
   */
  private HttpGetItem(Parcel in)
  {
    readFromParcel(in);
  }

  /**
   * Returns 0, declaring no special contents such as file descriptors.
   */
  public int describeContents() {
    return 0;
  }

  /**
   * The write order is a contract with readFromParcel. A field added, removed or moved here must
   * change there at the same position, or every later field is read into the wrong slot. Note that
   * logout is not written in declaration order.
   */
  public void writeToParcel(Parcel out, int flags)
  {
    out.writeString(this.saveId);
    out.writeString(this.userId);
    out.writeString(this.savePassword);
    out.writeString(this.userPassword);
    
    out.writeString(this.url);
    
    out.writeString(this.order_no);
    out.writeString(this.order_seq);
    out.writeString(this.barcode);
    out.writeString(this.class_code);
    out.writeString(this.title);
    out.writeString(this.author);
    out.writeString(this.publisher);
    out.writeString(this.page);
    out.writeString(this.cover_url);
    out.writeString(this.user_id);
    out.writeString(this.passwd);
    out.writeString(this.class_name);
    out.writeString(this.logout);
    out.writeString(this.file_size);
    out.writeString(this.param);
    out.writeString(this.cate_code);
    out.writeString(this.sub_barcode);
  }

  /**
   * Reads the 22 strings back in the order writeToParcel wrote them and overwrites every field,
   * including ones set before the call.
   */
  public void readFromParcel(Parcel in)
  {
    this.saveId = in.readString();
    this.userId = in.readString();
    this.savePassword = in.readString();
    this.userPassword = in.readString();
    
    this.url = in.readString();
    
    this.order_no = in.readString();
    this.order_seq = in.readString();
    this.barcode = in.readString();
    this.class_code = in.readString();
    this.title = in.readString();
    this.author = in.readString();
    this.publisher = in.readString();
    this.page = in.readString();
    this.cover_url = in.readString();
    this.user_id = in.readString();
    this.passwd = in.readString();
    this.class_name = in.readString();
    this.logout = in.readString();
    this.file_size = in.readString();
    this.param = in.readString();
    this.cate_code = in.readString();
    this.sub_barcode = in.readString();
  }

  /**
   * createFromParcel uses the private constructor; newArray returns an array of nulls of the
   * requested size.
   */
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
  {
    public HttpGetItem createFromParcel(Parcel in) {
      return new HttpGetItem(in);
    }

    public HttpGetItem[] newArray(int size)
    {
      return new HttpGetItem[size];
    }
  };
  
  public String getLogout() {
	return logout;
  }

  public void setLogout(String logout) {
	this.logout = logout;
  }

  public String getSaveId() {
    return saveId;
  }

  public void setSaveId(String saveId) {
    this.saveId = saveId;
  }

  public String getLoginId() {
    return userId;
  }

  public void setLoginId(String loginId) {
    this.userId = loginId;
  }

  /**
   * savePassword and userPassword back getSavePw and getLoginPw; the separate passwd field has its
   * own accessors.
   */
  public String getSavePw() {
    return savePassword;
  }

  public void setSavePw(String savePw) {
    this.savePassword = savePw;
  }

  public String getLoginPw() {
    return userPassword;
  }

  public void setLoginPw(String loginPw) {
    this.userPassword = loginPw;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getOrderNo() {
    return order_no;
  }

  public void setOrderNo(String order_no) {
    this.order_no = order_no;
  }

  public String getOrderSeq() {
    return order_seq;
  }

  public void setOrderSeq(String order_seq) {
    this.order_seq = order_seq;
  }

  public String getBarCode() {
    return barcode;
  }

  public void setBarCode(String barcode) {
    this.barcode = barcode;
  }

  public String getClassCode() {
    return class_code;
  }

  public void setClassCode(String class_code) {
    this.class_code = class_code;
  }

  public String getTitle() {
    return title;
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

  public String getPublisher() {
    return publisher;
  }

  public void setPublisher(String publisher) {
    this.publisher = publisher;
  }

  public String getPage() {
    return page;
  }

  public void setPage(String page) {
    this.page = page;
  }

  public String getCoverUrl() {
    return cover_url;
  }
  public void setCoverUrl(String cover_url) {
    this.cover_url = cover_url;
  }
  /**
   * Reads user_id, the field HttpGetHelper fills, not the userId returned by getLoginId.
   */
  public String getUser_Id() {
	    return user_id;
  }
  public void setUser_Id(String user_id) {
	    this.user_id = user_id;
  }
  public String getPasswd() {
	    return passwd;
  }
  public void setPasswd(String passwd) {
	    this.passwd = passwd;
  }
  public String getClassName() {
	    return class_name;
  }
  public void setClassName(String class_name) {
	    this.class_name = class_name;
  }
  /**
   * Filled from the "epubFileSize" parameter and kept as text; no number parsing happens here.
   */
  public String getFileSize() {
	    return file_size;
  }
  public void setFileSize(String file_size) {
	    this.file_size = file_size;
  }
  public String getParam() {
	    return param;
  }
  public void setParam(String param) {
	    this.param = param;
  }
  
  public String getCateCode() {
	    return cate_code;
  }
  public void setCateCode(String cate_code) {
	    this.cate_code = cate_code;
  }
  
  public String getSubBarcode() {
	    return sub_barcode;
  }
  public void setSubBarcode(String sub_barcode) {
	    this.sub_barcode = sub_barcode;
  }
}
