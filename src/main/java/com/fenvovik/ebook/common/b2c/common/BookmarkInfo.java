/*
 * Holds a bookmark's range and label, timestamped with its creation time.
 */
package com.fenvovik.ebook.common.b2c.common;

import java.util.Date;

public class BookmarkInfo {

	public long bookmarkID;
	public long bookID;
	public String title;
	public String name;

	public Date importDate;
	public double start;
	public double end;

	public BookmarkInfo(long bookID, String name, String title, double start,
			double end) {
		this.bookID = bookID;
		this.name = name;

		// A null name falls back to the start position with a percent sign, so start 12.5 gives
		// "12.5%".
		if (this.name == null)
			this.name = String.valueOf(start) + "%";
		
		this.title = title;
		this.start = start;
		this.end = end;

		this.importDate = new Date(System.currentTimeMillis());
	}
}
