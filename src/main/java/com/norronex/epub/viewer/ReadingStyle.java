package com.norronex.epub.viewer;

/**
 * A reading style the viewer falls back on where the user set none (null = keep the book's own).
 * The margins are given top, bottom, right, left.
 */
public class ReadingStyle {

	final Integer fontSize;
	final String fontName;
	final String faceName;
	final String fontPath;
	final Integer lineSpace;
	final Integer paraSpace;
	final int marginTop;
	final int marginBottom;
	final int marginRight;
	final int marginLeft;

	public ReadingStyle(Integer fontSize, String fontName, String faceName, String fontPath, Integer lineSpace, Integer paraSpace,
			int marginTop, int marginBottom, int marginRight, int marginLeft) {
		this.fontSize = fontSize;
		this.fontName = fontName;
		this.faceName = faceName;
		this.fontPath = fontPath;
		this.lineSpace = lineSpace;
		this.paraSpace = paraSpace;
		this.marginTop = marginTop;
		this.marginBottom = marginBottom;
		this.marginRight = marginRight;
		this.marginLeft = marginLeft;
	}
}
