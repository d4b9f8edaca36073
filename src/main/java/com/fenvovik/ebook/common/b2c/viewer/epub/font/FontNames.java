/*
 * Plain holder pairing a font's display name with its file path; setFontNote accepts a note but
 * stores nothing.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub.font;

public class FontNames {

	private String fontPath;
	private String fontName;
	
	public String getFontName()
	{
		return fontName;
	}
	public String getFontPath()
	{
		return fontPath;
	}
	public void setFontName(String m_fontName)
	{
		this.fontName = m_fontName;
	}
	public void setFontNote(String m_fontNote)
	{
	}
	public void setFontPath(String m_fontPath)
	{
		this.fontPath = m_fontPath;
	}
}
