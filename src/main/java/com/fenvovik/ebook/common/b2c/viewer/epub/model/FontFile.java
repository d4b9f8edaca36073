/*
 * Mutable holder for a font file's name, its URL and a tag. Callers fill it through the setters,
 * and the name and URL can be read back.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub.model;

public class FontFile {
	private String fontFileName;
	private String fontUrl;
	private String fontTag;
	
	public String getFontFileName() {
		return fontFileName;
	}
	
	public void setFontFileName(String fontFileName) {
		this.fontFileName = fontFileName;
	}
	
	public String getFontUrl() {
		return fontUrl;
	}
	
	public void setFontUrl(String fontUrl) {
		this.fontUrl = fontUrl;
	}

	public void setFontTag(String fontTag) {
		this.fontTag = fontTag;
	}

}
