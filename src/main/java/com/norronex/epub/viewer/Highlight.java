package com.norronex.epub.viewer;

import java.io.Serializable;

/**
 * A highlight of a text range in one chapter; with a memo it is an annotation. The range is kept
 * as node path, child index and character offset of its start and end.
 */
public class Highlight implements Serializable {

	private static final long serialVersionUID = 1L;

	public String highlightID = "";
	public long uniqueID;
	public String chapterFile = "";
	public String chapterName = "";
	public String startPath = "";
	public String endPath = "";
	public int startChild;
	public int startChar;
	public int endChild;
	public int endChar;
	public String text = "";
	public String memo = "";
	public String spanId = "";
	public String type = "";
	public String creationTime = "";
	public String extra1 = "";
	public String extra2 = "";
	public String extra3 = "";
	public String deviceModel = "";
	public String osVersion = "";
	public boolean annotation;
	public boolean deleted;
	public int colorIndex;
	public int page;
	public double percent;
	public double percentInBook;
}
