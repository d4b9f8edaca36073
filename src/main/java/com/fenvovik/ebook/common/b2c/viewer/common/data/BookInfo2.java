/*
 * Holds one book's metadata as a single shared, mutable record, and also travels between Android
 * components as a Parcelable. getInstance returns the same holder-created object on every call,
 * while CREATOR builds a new, separate object from each Parcel, so unparcelled books are never the
 * shared one. Several accessors reuse fields under other names (getTitle reads category, getAuthor
 * reads tocPath, getBarcode reads filePath), so a setter and a differently named getter can touch
 * the same value. writeToParcel and readFromParcel must keep the same field order and types,
 * because the Parcel carries no field names.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BookInfo2 implements Parcelable {
	/**
	 * Lazy holder idiom: the JVM creates the shared instance the first time getInstance touches
	 * this class, and class initialisation guarantees that happens once even with several threads.
	 */
	private static final class InstanceHolder {
		private static final BookInfo2 instance = new BookInfo2();
	}

	/**
	 * Written by both setBookStatus and setBookNo, so whichever runs last wins.
	 */
	private int bookStatus;
	private int bookType;
	/**
	 * Parcelled after filePath and bookTitle, not in declaration order.
	 */
	private String bookId;
	private String filePath;
	private String bookTitle;              //책제목
	private String coverUrl;
	private long fileSize;                 //책용량
	private String downloadUrl;
	private String sourceUrl;
	private String fontName;               //폰트이름
	/**
	 * 목차에서 필요한 정보
	 */
	private String tocPath;                //목차를 가져오기 위한 경로
	/**
	 * Also returned by getTitle.
	 */
	private String category;               //카테고리
	private String url;
	/**
	 * Also returned, through getMemo, by getDeviceType.
	 */
	private String memo;                   //메모
	/**
	 * Also returned by getDeviceKindValue.
	 */
	private String coverPath;
	private String ownerId;                //주인아이디
	private String subtitle;               //부제목
	private String language;               //언어
	/**
	 * Also returned by getFileType; clear() does not reset it.
	 */
	private String pubDate;
	private String version;
	private String isFree;
	private String encoding;               //인코딩분석
	private String groupName;
	private String description;            //책설명
	private String imagePath;              //이미지 경로
	private String zipPath;
	/**
	 * 대출기간
	 */
	private String startDate;
	private String endDate;
	/**
	 * sdcard 유무
	 */
	private String sdCardPath;
	/**
	 * 진행률
	 */
	private double progressRate;

	private String fontType;
	private String bookUrl;                //표지 이미지 URL

	private long lastReadTime;             //최종 읽은 시간
	private long updateTime;               //업데이트 시간


	/**
	 * Private, so the only instances are the shared one and those created by CREATOR.
	 */
	private BookInfo2() {    }

	/**
	 * Reached only through CREATOR; it fills every parcelled field in the order writeToParcel
	 * wrote them.
	 */
	private BookInfo2(Parcel write) {
		readFromParcel(write);
	}

	public static BookInfo2 getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Resets the shared record, but not every field goes back to null: version, groupName,
	 * description, imagePath, startDate and endDate become empty strings, isFree and fontType
	 * become "N", and the numbers become zero. pubDate and the seven fields from contentId to
	 * bookKind are not touched, so they keep the values of the book held before.
	 */
	public void clear() {

		bookStatus = 0;
		bookType = 0;
		bookId = null;
		filePath = null;
		bookTitle = null;
		coverUrl = null;
		fileSize = 0;
		downloadUrl = null;
		sourceUrl = null;
		fontName = null;
		lastReadTime = 0;
		tocPath = null;
		category = null;
		updateTime = 0;
		url = null;
		memo = null;
		coverPath = null;
		ownerId = null;
		subtitle = null;
		language = null;
		version = "";
		isFree = "N";
		encoding = null;
		groupName = "";
		description = "";
		imagePath = "";
		zipPath = null;
		startDate = "";
		endDate = "";
		sdCardPath = null;
		progressRate = 0.0;
		fontType = "N";
		bookUrl = null;
        
    }


	//Getter, Setter
	public int getBookStatus() {
		return bookStatus;
	}

	public void setBookStatus(int s) {
		bookStatus = s;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int s) {
		bookType = s;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String s) {
		bookId = s;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public void setBookTitle(String s) {
		bookTitle = s;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String s) {
		coverUrl = s;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String s) {
		downloadUrl = s;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String s) {
		sourceUrl = s;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String s) {
		fontName = s;
	}

	public long getLastReadTime() {
		return lastReadTime;
	}

	public void setLastReadTime(long s) {
		lastReadTime = s;
	}

	public String getTocPath() {
		return tocPath;
	}

	public void setTocPath(String s) {
		tocPath = s;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String s) {
		category = s;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long s) {
		updateTime = s;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String s) {
		url = s;
	}

	public String getMemo() {
		// Never returns null: a memo that is null, as after clear() or after unparcelling a null
		// string, reads as "".
		return memo == null ? "" : memo;
	}

	public void setMemo(String s) {
		// A null argument is stored as "", so once this setter has run the field is never null
		// until clear() or readFromParcel sets it again.
		if (s == null) {
			memo = "";
		} else {
			memo = s;
		}
	}

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String s) {
		coverPath = s;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String s) {
		ownerId = s;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String s) {
		subtitle = s;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String s) {
		pubDate = s;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String s) {
		groupName = s;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String s) {
		description = s;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String s) {
		imagePath = s;
	}

	public void setFilePath(String s) {
		filePath = s;
	}

	public String getZipPath() {
		return zipPath;
	}

	public void setZipPath(String s) {
		zipPath = s;
	}

	public void setStartDate(String s) {
		startDate = s;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setEndDate(String s) {
		endDate = s;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setLanguage(String s) {
		language = s;
	}

	public String getLanguage() {
		return language;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String s) {
		version = s;
	}

	public String getIsFree() {
		return isFree;
	}

	public void setIsFree(String s) {
		isFree = s;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long s) {
		fileSize = s;
	}

	public void setProgressRate(double s) {
		progressRate = s;
	}

	public double getProgressRate() {
		return progressRate;
	}

	public void setSdCardPath(String s) {
		sdCardPath = s;
	}

	public String getSdCardPath() {
		return sdCardPath;
	}

	public void setFontType(String s) {
		fontType = s;
	}

	public String getFontType() {
		return fontType;
	}



	public String getBookUrl() {
		return bookUrl;
	}

	public void setBookUrl(String s) {
		bookUrl = s;
	}

	/*
	 * ViewerBridge.setBookInfo stores the book's id, barcodes, type codes, title and author in
	 * these fields; the viewers and the sync read them back under the names below.
	 */
	public void setBookNo(int s) {
		// Same field as setBookStatus; the name differs but the value is shared.
		bookStatus = s;
	}

	public String getTitle() {
		// Returns category, the field setCategory writes.
		return category;
	}

	public String getAuthor() {
		// Returns tocPath, the field setTocPath writes.
		return tocPath;
	}

	public String getBarcode() {
		// Returns filePath, the field setFilePath writes.
		return filePath;
	}

	public String getSubBarcodeValue() {
		// Returns bookTitle, so getBookTitle and this getter give the same value.
		return bookTitle;
	}

	public String getFileType() {
		// Returns pubDate, the field setPubDate writes.
		return pubDate;
	}

	// sd ("A" for an audio book)
	public String getDeviceType() {
		// Goes through getMemo, so it yields "" rather than null when no memo is set.
		return getMemo();
	}

	// stp ("002" for an audio book)
	public String getDeviceKind() {
		// Returns url, the field setUrl writes.
		return url;
	}

	// rep_barcode, the series key
	public String getDeviceKindValue() {
		// Returns coverPath, the field setCoverPath writes.
		return coverPath;
	}

	@Override
	public int describeContents() {
		// Zero means the Parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		// This sequence is the Parcel format: two ints, then filePath, bookTitle, bookId and
		// onward. readFromParcel must read the same types in the same order. Swapping two string
		// writes would not fail; it would quietly put each value into the other field. The fields
		// from contentId to bookKind are not written, so a parcelled copy does not carry them.
		arg0.writeInt(bookStatus);
		arg0.writeInt(bookType);
		arg0.writeString(filePath);
		arg0.writeString(bookTitle);
		arg0.writeString(bookId);
		arg0.writeString(coverUrl);
		arg0.writeLong(fileSize);
		arg0.writeString(downloadUrl);
		arg0.writeString(sourceUrl);
		arg0.writeString(fontName);
		arg0.writeLong(lastReadTime);
		arg0.writeString(tocPath);
		arg0.writeString(category);
		arg0.writeLong(updateTime);
		arg0.writeString(url);
		arg0.writeString(memo);
		arg0.writeString(coverPath);
		arg0.writeString(ownerId);
		arg0.writeString(subtitle);
		arg0.writeString(language);
		arg0.writeString(pubDate);
		arg0.writeString(version);
		arg0.writeString(isFree);
		arg0.writeString(encoding);
		arg0.writeString(groupName);
		arg0.writeString(description);
		arg0.writeString(imagePath);
		arg0.writeString(zipPath);
		arg0.writeString(startDate);
		arg0.writeString(endDate);
		arg0.writeString(sdCardPath);
		arg0.writeDouble(progressRate);
		arg0.writeString(fontType);
		arg0.writeString(bookUrl);
	}

	public static final Parcelable.Creator<BookInfo2> CREATOR = new Parcelable.Creator<BookInfo2>() {
		// Returns a new object each time, never the getInstance singleton.
		public BookInfo2 createFromParcel(Parcel in) {
			return new BookInfo2(in);
		}

		public BookInfo2[] newArray(int size) {
			return new BookInfo2[size];
		}
	};

	private void readFromParcel(Parcel in) {
		// Mirrors writeToParcel line for line. A new field has to be added at the same position in
		// both methods, or every later field shifts.
		bookStatus = in.readInt();
		bookType = in.readInt();
		filePath = in.readString();
		bookTitle = in.readString();
		bookId = in.readString();
		coverUrl = in.readString();
		fileSize = in.readLong();
		downloadUrl = in.readString();
		sourceUrl = in.readString();
		fontName = in.readString();
		lastReadTime = in.readLong();
		tocPath = in.readString();
		category = in.readString();
		updateTime = in.readLong();
		url = in.readString();
		memo = in.readString();
		coverPath = in.readString();
		ownerId = in.readString();
		subtitle = in.readString();
		language = in.readString();
		pubDate = in.readString();
		version = in.readString();
		isFree = in.readString();
		encoding = in.readString();
		groupName = in.readString();
		description = in.readString();
		imagePath = in.readString();
		zipPath = in.readString();
		startDate = in.readString();
		endDate = in.readString();
		sdCardPath = in.readString();
		progressRate = in.readDouble();
		fontType = in.readString();
		bookUrl = in.readString();
	}

	// Book data the PDF viewer copies in at the last page (showLastPage) that has no field above.
	private String contentId = "";
	/**
	 * These fields start as empty strings, are set only through the setters below, and are left
	 * out of both clear() and the Parcel format.
	 */
	private String coverImage = "";
	private String saleType = "";
	private String bookFormat = "";
	private String isbn = "";
	private String translator = "";
	private String bookKind = "";

	/**
	 * Stores the argument as given, null included, unlike setMemo.
	 */
	public void setContentId(String s) {
		contentId = s;
	}

	public void setCoverImage(String s) {
		coverImage = s;
	}

	public void setSaleType(String s) {
		saleType = s;
	}

	public void setBookFormat(String s) {
		bookFormat = s;
	}

	public void setIsbn(String s) {
		isbn = s;
	}

	public void setTranslator(String s) {
		translator = s;
	}

	public void setBookKind(String s) {
		bookKind = s;
	}
}
