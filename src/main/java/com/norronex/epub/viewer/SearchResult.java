package com.norronex.epub.viewer;

import java.io.Serializable;

/**
 * One hit of an in-book search: the chapter, the text around the keyword and where the keyword
 * stands in it, and the hit's number within its chapter (pageOffset).
 */
public class SearchResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public String keyword = "";
	public String text = "";
	public String chapterFile = "";
	public String chapterId = "";
	public String chapterName = "";
	public int spineIndex;
	public int pageOffset;
	public int currentKeywordIndex;
	public double percent;
}
