/*
 * Holds one book's metadata as public mutable fields, with a second constructor for collection
 * items that also fills publisher, genre and page count.
 */
package com.fenvovik.ebook.common.b2c.common;

import java.util.Date;

public class BookInfo {
	public long bookID;
	public String barCode;

	public String title;
	public String author;
	public String genre = "";
	public String category = "";

	public Date importDate;
	public String rootPath;

	public Date accessDate;
	public double readPostion;
	public double readPercent;
	public long mysort;
	public String publishDate;
	public String expireDate;
	public long bookshelfOid;
    public Long longConvert;
    public String lockpw;
    public String subBarcode = ""; // 단행본barcode = 컬렉션 barcode + 단행본정보
    
	// 컬렉션용 정보입니다.
	public String publisher = "";
	public long totalPage;

	public BookInfo(String barCode, String title, String author, String rootPath) {
		this.barCode = barCode;
		this.title = title;
		this.author = author;
		this.rootPath = rootPath;
		// Both filling constructors stamp importDate with the current time; the no-argument one
		// leaves it null.
		this.importDate = new Date(System.currentTimeMillis());
	}
	// 컬렉션용
	public BookInfo(String barCode, String title, String author, String rootPath, String publisher, String genre, String totalPage) {
		this.barCode = barCode;
		this.title = title;
		this.author = author;
		this.rootPath = rootPath;
		this.importDate = new Date(System.currentTimeMillis());
		this.publisher = publisher;
		this.genre = genre;
		// Long.parseLong throws NumberFormatException if totalPage is null or not a whole number.
		this.totalPage = Long.parseLong(totalPage);
	}

	public BookInfo() {
	}

	/**
	 * Two books are equal when both bookID and barCode match; comparing the string forms of bookID
	 * gives the same result as comparing the numbers. A null barCode on this object throws
	 * NullPointerException.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof BookInfo) {
			BookInfo param = (BookInfo) obj;

			if (String.valueOf(bookID).equals(String.valueOf(param.bookID))
					&& barCode.equals(param.barCode)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Dates print as epoch milliseconds, or as null when unset; other fields print as stored.
	 */
	public String toString() {
		String result = "BookInfo " + bookID + ":" + barCode + ":" + title
				+ ":" + author + ":" + genre + ":" + category + ":"
				+ (importDate == null ? null : importDate.getTime()) + ";" + rootPath + ":"
				+ (accessDate == null ? null : accessDate.getTime()) + ":" + readPostion + ":" + readPercent
				+ ":" + mysort + ":" + publishDate + ":" + expireDate + ":"
				+ bookshelfOid + ":" + lockpw;
		return result;
	}
}
