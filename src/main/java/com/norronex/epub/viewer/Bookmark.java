package com.norronex.epub.viewer;

import java.io.Serializable;

/**
 * A bookmark, also used for the read position: the chapter file, the node path of the first
 * visible element and the position in percent of the chapter and of the book.
 */
public class Bookmark implements Serializable {

	private static final long serialVersionUID = 1L;

	public long uniqueID;
	public String chapterFile = "";
	public String chapterId = "";
	public String chapterName = "";
	public String path = "";
	public String text = "";
	public String type = "";
	public String creationTime = "";
	public String extra1 = "";
	public String extra2 = "";
	public String extra3 = "";
	public String deviceModel = "";
	public String osVersion = "";
	public int page;
	public int color;
	public int startCharOffset;
	public double percent;
	public double percentInBook;

	public Bookmark(String text, int page, String path) {
		this.text = text;
		this.page = page;
		this.path = path;
	}

	public int getPage() {
		return page;
	}
}
