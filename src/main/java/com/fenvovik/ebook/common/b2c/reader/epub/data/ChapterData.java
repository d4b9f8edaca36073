/*
 * Mutable record for one chapter: its file name, title, start page, have-page, start and have
 * percentages, raw HTML and inner text, with plain getters and setters.
 */
package com.fenvovik.ebook.common.b2c.reader.epub.data;

public class ChapterData
{
	/**
	 * Strings start empty and numbers at -1, so a new chapter returns no null from its getters
	 * until a setter stores one, and -1 differs from any page 0 or 0% a setter might store.
	 */
	private String mFileName = "";
	private String mTitle = "";
	private int mStartPage = -1;
	private int mHavePage = -1;
	private double mStartPercentage = -1;
	private double mHavePercentage = -1;
	private String mHtmlContents = "";
	private String mInnerText = "";
	
	public ChapterData()
	{
	}
	
	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public int getStartPage() {
		return mStartPage;
	}

	public void setStartPage(int mStartPage) {
		this.mStartPage = mStartPage;
	}

	public int getHavePage() {
		return mHavePage;
	}

	public void setHavePage(int mHavePage) {
		this.mHavePage = mHavePage;
	}

	public double getStartPercentage() {
		return mStartPercentage;
	}

	public void setStartPercentage(double mStartPercentage) {
		this.mStartPercentage = mStartPercentage;
	}

	public double getHavePercentage() {
		return mHavePercentage;
	}

	public void setHavePercentage(double mHavePercentage) {
		this.mHavePercentage = mHavePercentage;
	}

	public String getHtmlContents() {
		return mHtmlContents;
	}

	public void setHtmlContents(String mHtmlContents) {
		this.mHtmlContents = mHtmlContents;
	}
	
	public String getInnerText() {
		return mInnerText;
	}

	public void setInnerText(String mInnerText) {
		this.mInnerText = mInnerText;
	}
}
