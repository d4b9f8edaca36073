/*
 * Bookmark on a book id covering a start and end position, with a display name and a creation time
 * set at construction.
 */
package com.fenvovik.ebook.common.b2c.model;

import java.util.Date;

public class BookmarkInfo {
	public long bookmarkID;
	
	public long bookID;
	public String name;
	public String title;
	public double start;
	public double end;
	public Date importDate;
	
	public BookmarkInfo(long bookOID,String name, String title, double start, double end) {
		this.bookID = bookOID;
		this.name = name;
		// A null name becomes the start value plus "%"; for example, start 12.5 gives "12.5%".
		if(name == null) this.name = start + "%";
		this.title = title;
		this.start = start;
		this.end = end;
		importDate = new Date(System.currentTimeMillis());
	}
	
	
}
