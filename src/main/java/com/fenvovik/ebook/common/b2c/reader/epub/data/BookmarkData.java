/*
 * Holds one bookmark's reading position: total percentage, chapter title, percentage within the
 * chapter and chapter index, plus optional time, color and id strings. A process-wide shared
 * instance is also kept. It is created on the first getInstance call and swapped by
 * setBookmarkData, while other code builds separate instances with the constructors.
 */
package com.fenvovik.ebook.common.b2c.reader.epub.data;

import com.fenvovik.ebook.common.b2c.reader.common.ReaderDebug;

public class BookmarkData {
	  
	private double mBookmarkTotalPer;
	private String mBookmarkChapterTitle;
	private double mBookmarkPerInChapter;
	private int mBookmarkChapterIndex;	
	private String mBookmarkTime;
	private String mBookmarkColor;	
	private String mBookmarkId;
	
	/**
	 * Shared instance read by getInstance; calling setBookmarkData on any object replaces it.
	 */
	private static BookmarkData instance;
	public static synchronized BookmarkData getInstance() {
		if(instance == null){
			synchronized (BookmarkData.class) {
				instance = new BookmarkData();
			}
		}
		return instance;
	}	
	
	/**
	 * Defaults to 0.0 total, a null title, 0.0 within the chapter and chapter index 0; time, color
	 * and id stay null until set.
	 */
	public BookmarkData()
	{
		this(0.0d, null, 0.0d, 0);
	}
	/**
	 * Bookmark 감싸는 클래스
	 * @param _bookmarkTotalPer
	 * @param _chapterTitle
	 * @param _PerInChapter
	 * @param _chapterIndex
	 */
	public BookmarkData(double _bookmarkTotalPer,String _chapterTitle,double _PerInChapter,int _chapterIndex)
	{
		mBookmarkTotalPer = _bookmarkTotalPer;
		mBookmarkChapterTitle = _chapterTitle;
		mBookmarkPerInChapter = _PerInChapter;
		mBookmarkChapterIndex = _chapterIndex;
		// Each construction writes a separator and the total percentage to the reader debug log.
		ReaderDebug.Debug("READER_DEBUG", "-------------------------");
		ReaderDebug.Debug("READER_DEBUG", "mBookmarkTitle : "+mBookmarkTotalPer);
	}	
	
	
	/**
	 * Changes the shared static instance, not the fields of the object it is called on; a null
	 * argument installs a fresh default bookmark instead.
	 */
	public void setBookmarkData(BookmarkData _data)
	{
		if (_data == null)
			instance = new BookmarkData();
		else
			instance = _data;
	}
	
	public void setBookmarkTotalPer(double _totalPer)
	{
		mBookmarkTotalPer = _totalPer;
	}
	
	public void setChapterTitle(String _title)
	{
		mBookmarkChapterTitle = _title;
	}	
	
	public void setBookmarkPerInChapter(double _per)
	{
		mBookmarkPerInChapter = _per;
	}
	
	public double getBookmarkTotalPer()
	{
		return mBookmarkTotalPer;
	}
		
	
	public String getChapterTitle()
	{
		return mBookmarkChapterTitle;
	}	
	
	public double getBookmarkPerInChapter()
	{
		return mBookmarkPerInChapter;
	}
	
	public int getBookmarkChapterIndex() {
		return mBookmarkChapterIndex;
	}
	
	public void setBookmarkChapterIndex(int mBookmarkChapterIndex) {
		this.mBookmarkChapterIndex = mBookmarkChapterIndex;
	}
	
	
	public String getBookmarkTime() {
		return mBookmarkTime;
	}
	public void setBookmarkTime(String mBookmarkTime) {
		this.mBookmarkTime = mBookmarkTime;
	}
	public String getBookmarkColor() {
		return mBookmarkColor;
	}
	public void setBookmarkColor(String mBookmarkColor) {
		this.mBookmarkColor = mBookmarkColor;
	}
	public String getBookmarkId() {
		return mBookmarkId;
	}
	public void setBookmarkId(String mBookmarkId) {
		this.mBookmarkId = mBookmarkId;
	}
	
}
