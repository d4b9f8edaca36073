package com.fenvovik.ebook.common.b2c.viewer.pdf.model;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;

/**
 * The book the PDF viewer shows, read from the intent that ViewerBridge starts the viewer with
 * (extra "VIEWER_BOOKINFOVO", a BookInfo2 filled by ViewerBridge.setBookInfo, whose fields hold
 * other values than their names say: getFilePath holds the barcode, getDownloadUrl the book
 * folder, getFileSize the DRM type and so on).
 */
public class ViewerConfig {

	private static ViewerConfig instance;

	private String barcode = "";
	private String subBarcode = "";
	private String userId = "";
	private String orderNo = "";
	private String fileType = "";
	private String title = "";
	private String author = "";
	private int serviceType;
	private String publisher = "";
	private String rootPath = "";
	private long drmType;
	private String tts = "";
	private String category = "";
	private String language = "";
	private int bookType;
	private String freeCategoryCd = "";
	private String repBarcode = "";
	private String pageDirection = "";
	private String groupName = "";
	private String description = "";
	private String fontType = "";

	public static synchronized ViewerConfig getInstance() {
		if (instance == null) {
			instance = new ViewerConfig();
		}
		return instance;
	}

	/**
	 * Takes the book from the intent; false when it holds none.
	 */
	public boolean loadFromIntent(Intent intent, Context context) {
		BookInfo2 info = intent == null ? null : (BookInfo2) intent.getParcelableExtra("VIEWER_BOOKINFOVO");
		if (info == null) {
			return false;
		}
		barcode = nz(info.getFilePath());
		subBarcode = nz(info.getBookTitle());
		userId = nz(info.getBookId());
		orderNo = nz(info.getCoverUrl());
		fileType = nz(info.getPubDate());
		title = nz(info.getCategory());
		author = nz(info.getTocPath());
		serviceType = (int) info.getLastReadTime();
		publisher = nz(info.getFontName());
		rootPath = nz(info.getDownloadUrl());
		drmType = info.getFileSize();
		tts = nz(info.getOwnerId());
		category = nz(info.getSubtitle());
		language = nz(info.getLanguage());
		bookType = info.getBookType();
		freeCategoryCd = nz(info.getVersion());
		repBarcode = nz(info.getCoverPath());
		pageDirection = nz(info.getStartDate());
		return true;
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	public String getBarcode() {
		return barcode;
	}

	public String getSubBarcode() {
		return subBarcode;
	}

	public String getUserId() {
		return userId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getFileType() {
		return fileType;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public int getServiceType() {
		return serviceType;
	}

	public String getPublisher() {
		return publisher;
	}

	/**
	 * The folder that holds the book file and its user data.
	 */
	public String getContentPath() {
		return rootPath;
	}

	public String getRootPath() {
		return rootPath;
	}

	public String getBookPath() {
		return rootPath;
	}

	public String getDownloadPath() {
		return rootPath;
	}

	public long getDrmType() {
		return drmType;
	}

	public String getTtsSupport() {
		return tts;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * The book's category code (BookInfo.category).
	 */
	public String getContentCode() {
		return category;
	}

	public String getLanguage() {
		return language;
	}

	public int getBookType() {
		return bookType;
	}

	public String getBookId() {
		return userId;
	}

	/**
	 * The free-event category; "" for a bought book.
	 */
	public String getFreeBookFlag() {
		return freeCategoryCd;
	}

	public String getRepBarcode() {
		return repBarcode;
	}

	public String getPageDirection() {
		return pageDirection;
	}

	public String getDeviceName() {
		return Build.MODEL;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFontType() {
		return fontType;
	}

	public void setFontType(String fontType) {
		this.fontType = fontType;
	}

	// Not carried by the BookInfo2 the viewer is started with: empty until known.
	private String saleType = "";
	private String bookKind = "";
	private String bookFormat = "";
	private String contentId = "";
	private String coverImage = "";
	private String isbn = "";
	private String translator = "";
	private String readDate = "";
	private String syncSkipYn = "";
	private String extraInfo = "";
	private String groupId = "";
	private String resultCode = "";
	private String resultExtra = "";

	public String getSaleType() {
		return saleType;
	}

	public String getBookKind() {
		return bookKind;
	}

	public String getBookFormat() {
		return bookFormat;
	}

	public String getContentId() {
		return contentId;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public String getIsbn() {
		return isbn;
	}

	public String getTranslator() {
		return translator;
	}

	public String getReadDate() {
		return readDate;
	}

	public String getSyncSkipYn() {
		return syncSkipYn;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	/**
	 * The last sync result of the session (code and extra), empty until a sync reports one.
	 */
	public String getResultCode() {
		return resultCode;
	}

	public String getResultExtra() {
		return resultExtra;
	}

	public String getGroupId() {
		return groupId;
	}

	/**
	 * The store the book comes from, the same code as getContentCode.
	 */
	public String getStoreCode() {
		return getContentCode();
	}

	/**
	 * Keeps what the session changed of the book (group, description, font type) in the app's
	 * preferences under the book's barcode.
	 */
	public void save(Context context) {
		context.getSharedPreferences("viewer_session", Context.MODE_PRIVATE).edit()
				.putString(barcode + "_group", groupName)
				.putString(barcode + "_description", description)
				.putString(barcode + "_font", fontType)
				.apply();
	}
}
