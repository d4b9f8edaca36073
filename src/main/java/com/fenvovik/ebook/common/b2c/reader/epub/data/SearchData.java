/*
 * Holds one search hit: its percentage, page, matched sentence, chapter index and chapter title.
 */
package com.fenvovik.ebook.common.b2c.reader.epub.data;

public class SearchData {
	
	private double mPercentage;
	private int mPage;
	private String mSentence;
	private int mChapterIndex;
	private String mChapterTitle;
	
	
	/**
	 * Page starts at -1 and sentence at null; chapter index and title are not assigned here, so
	 * they keep the Java defaults 0 and null until set.
	 */
	public SearchData()
	{
		mPercentage = 0.0;
		mPage = -1;
		mSentence = null;
	}
	
	public int getChapterIndex() {
		return mChapterIndex;
	}

	public void setChapterIndex(int mChapterIndex) {
		this.mChapterIndex = mChapterIndex;
	}

	public String getChapterTitle() {
		return mChapterTitle;
	}

	public void setChapterTitle(String mChapterTitle) {
		this.mChapterTitle = mChapterTitle;
	}

	public double getPercentage() {
		return mPercentage;
	}

	public void setPercentage(double mPercentage) {
		this.mPercentage = mPercentage;
	}

	public int getPage() {
		return mPage;
	}

	public void setPage(int mPage) {
		this.mPage = mPage;
	}

	public String getSentence() {
		return mSentence;
	}
	
	public void setSentence(String mSentence) {
		this.mSentence = mSentence;
	}
}
