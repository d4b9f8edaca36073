/*
 * Mutable holder for one bookmark: book ID, table index, bookmark and chapter titles, and start
 * and end positions as percentages of the book. The adapter builds items before they are stored
 * and sets the index from the insert result, while BookmarkCtl compares the start percentage with
 * chapter and page ranges.
 */
package com.fenvovik.ebook.common.b2c.reader;

/**********************************************************************************************************
 * 
 * 내  용 : 북마크 아이템 클래스
 * 
 **********************************************************************************************************/
public class BookmarkItem {
	private long mLong_BookSeqID = 0;
	/**
	 * Row index in the bookmark table; set from the insert result when the bookmark is added, then
	 * used by rename and delete.
	 */
	private long mLong_BookmarkIndex = 0;
	/**
	 * Shown as the row title; getView reads its length, so it must not be null when the row is
	 * drawn.
	 */
	private String mStr_BookmarkTitle = "";
	private String mStr_BookChapterTitle = "";
	private double mDouble_BookmarkStartPer = 0.0f;
	private double mDouble_BookmarkEndPer = 0.0f;

	/**
	 * Stores the values as given, with no checks, and logs the index and title.
	 */
	public BookmarkItem(long _bookID, long _index, String _bookmarkTitle, String _chapterTitle, double _startPer, double _endPer){
		this.mLong_BookSeqID = _bookID;
		this.mLong_BookmarkIndex = _index;
		this.mStr_BookmarkTitle = _bookmarkTitle;
		this.mStr_BookChapterTitle = _chapterTitle;
		this.mDouble_BookmarkStartPer = _startPer;
		this.mDouble_BookmarkEndPer = _endPer;
		
		ReaderCommon.debug("-------------------------");
		ReaderCommon.debug("mLong_BookmarkIndex : " + mLong_BookmarkIndex);
		ReaderCommon.debug("mStr_BookmarkTitle : " + mStr_BookmarkTitle);
	}
	/**
	 * Returns this same object, not a copy.
	 */
	public BookmarkItem getItem(){
		return this;
	}
	
	public void setBookID(long _id){
		this.mLong_BookSeqID = _id;
	}
	public void setBookmarkIndex(long _index){
		this.mLong_BookmarkIndex = _index;
	}
	public void setBookmarkTitle(String _title){
		this.mStr_BookmarkTitle = _title;
	}
	public void setChapterTitle(String _title){
		this.mStr_BookChapterTitle = _title;
	}
	public void setBookmarkStartPer(double _per){
		this.mDouble_BookmarkStartPer = _per;
	}
	public void setBookmarkEndPer(double _per){
		this.mDouble_BookmarkEndPer = _per;
	}
	
	public long getBookID(){
		return this.mLong_BookSeqID ;
	}
	public long getBookmarkIndex(){
		return this.mLong_BookmarkIndex ;
	}
	public String getBookmarkTitle(){
		return this.mStr_BookmarkTitle ;
	}
	public String getChapterTitle(){
		return this.mStr_BookChapterTitle ;
	}
	public double getBookmarkStartPer(){
		return this.mDouble_BookmarkStartPer ;
	}
	public double getBookmarkEndPer(){
		return this.mDouble_BookmarkEndPer ;
	}

}
