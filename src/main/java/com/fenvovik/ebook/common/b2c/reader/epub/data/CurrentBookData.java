/*
 * Keeps the state of the book currently open in the reader: identity and catalogue metadata, file
 * paths, the DRM key, display preferences, reading position, page counts, and the chapter and
 * table-of-contents lists. One shared instance comes from getInstance and is dropped by
 * setInstance, so the next getInstance starts again from constructor defaults. Setting a negative
 * book id resets the metadata and some preferences through initializeData. Only the accessors for
 * the current chapter page count, chapter index, page index and chapter title are synchronized;
 * every other field is read and written without locking.
 */
package com.fenvovik.ebook.common.b2c.reader.epub.data;

import com.fenvovik.ebook.common.b2c.reader.common.ParsingInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CurrentBookData
{
	
	/**
	 * Shared instance; null until the first getInstance call and again after setInstance.
	 */
	private static CurrentBookData instance;
	private long mBookID;
	private String mBookTitle;
	private String mBookCover;
	private String mBookAuthorStr;
	private String mBookPublisher;
	private String mBookGenre;
	private String mBookPublishDate;
	private String mBookTotalPage;
	private String mBookBarCode;
    
	private String mRootPath;
	private String mCachePath;
	private String mWorkPath;
	
	/**
	 * Starts empty and is not cleared by initializeData, so it survives a negative book id.
	 */
	private String mDrmKey;
	
    private boolean isLastPage;
    private long mBookSeqIndex;
    private int mSelectedChapterIndex;
    private String mSelectedSectionId;
    private int m3DControlPageIndex;
    private int m3DControlChapterIndex;
    private int mBackgroundColorIndex;
    private int mFontSizeIndex;
    private int mPageScrollMode;
	/**
	 * mPercentInTotal starts at -1 while mPercentInChapter starts at 0, so a total of 0 means a
	 * value was stored rather than the default.
	 */
	private double mNowBookStartPer;
	private double mPercentInChapter;
	private double mPercentInTotal;
    private boolean mIsUpdateReadPosition;
    private String mCurrentBookType_2D;
    private int mDisplayMode;
    
    /**
     * Portrait, landscape and whole-book page counts start at -1 until a setter stores a count.
     */
    private int mTotalPageCountPortrait;
	private int mTotalPageCountLandscape;
	private int mBookTotalPageCount;
    
	/**
	 * The current-position defaults are chapter 0 and page 1, so the two indexes start from
	 * different bases.
	 */
	private int mNowChapterTotalPageCount;
	private int mNowChapterIndex;
	private int mNowPageIndex; 
	private String mNowChapterTitleStr;
	
	/**
	 * The chapter and TOC lists start empty rather than null. Setters replace the reference, and
	 * getters return the stored list itself, so changes made through it are seen by every user of
	 * the shared instance.
	 */
	private ChapterData mNowChapterData;
	private List<ChapterData> mChapterDataList;
	private List<ParsingInfo> mTocDataList;
	
	public CurrentBookData()
	{
		mBookID = -1;
		mBookTitle = "";
        mBookCover = "";
        mBookAuthorStr = "";
        mBookPublisher = "";
        mBookGenre = "";
        mBookPublishDate = "";
        mBookTotalPage = "";
        mBookBarCode = "";
        
        mRootPath = "";
        mCachePath = "";
        mWorkPath = "";
                
        mDrmKey = "";
        
        isLastPage = false;
        mBookSeqIndex = 1;
        mSelectedChapterIndex = -1;
        mSelectedSectionId = "";
        m3DControlPageIndex = -1;
        m3DControlChapterIndex = -1;
        mBackgroundColorIndex = 0;
        // Font size index defaults to 2 and background index to 0, the same values initializeData
        // restores.
        mFontSizeIndex = 2;
        mPageScrollMode = 0;
        mNowBookStartPer = 0.0;
        mPercentInChapter = 0;
        mPercentInTotal = -1;
        mIsUpdateReadPosition = false;
        mCurrentBookType_2D = "";
        mDisplayMode = -1;
        
        mTotalPageCountPortrait = -1;
        mTotalPageCountLandscape = -1;
        mBookTotalPageCount = -1;
        
        mNowChapterTotalPageCount = 0;
        mNowChapterIndex = 0;
        mNowPageIndex = 1;
        mNowChapterTitleStr = "";
		
        mNowChapterData = new ChapterData();
        mChapterDataList = new ArrayList<ChapterData>();
        mTocDataList = new ArrayList<ParsingInfo>();	
	}
	
	
	
	
	public ChapterData getNowChapterData() {
		return mNowChapterData;
	}
	public String getDrmKey() {
		return mDrmKey;
	}
	public void setDrmKey(String mDrmKey) {
		this.mDrmKey = mDrmKey;
	}
	public int get3DControlPageIndex() {
		return m3DControlPageIndex;
	}
	public void set3DControlPageIndex(int m3dControlPageIndex) {
		m3DControlPageIndex = m3dControlPageIndex;
	}
	public int get3DControlChapterIndex() {
		return m3DControlChapterIndex;
	}
	public void set3DControlChapterIndex(int m3dControlChapterIndex) {
		m3DControlChapterIndex = m3dControlChapterIndex;
	}
	public void setNowChapterData(ChapterData mNowChapterData) {
		this.mNowChapterData = mNowChapterData;
	}
	public List<ChapterData> getChapterDataList() {
		return mChapterDataList;
	}
	public void setChapterDataList(List<ChapterData> mChapterDataList) {
		this.mChapterDataList = mChapterDataList;
	}
	public List<ParsingInfo> getTocDataList() {
		return mTocDataList;
	}
	public void setTocDataList(List<ParsingInfo> mTocDataList) {
		this.mTocDataList = mTocDataList;
	}
	public int getDisplayMode() {
		return mDisplayMode;
	}
	public void setDisplayMode(int mDisplayMode) {
		this.mDisplayMode = mDisplayMode;
	}
	public int getSelectedChapterIndex() {
		return mSelectedChapterIndex;
	}
	public void setSelectedChapterIndex(int mSelectedChapterIndex) {
		this.mSelectedChapterIndex = mSelectedChapterIndex;
	}
	public String getSelectedSectionId() {
		return mSelectedSectionId;
	}
	public void setSelectedSectionId(String selectedSectionId) {
		this.mSelectedSectionId = selectedSectionId;
	}
	public String getBookAuthor()
	{
		return mBookAuthorStr;
	}
	
	public void setBookAuthor(String _data)
	{
		mBookAuthorStr = _data;
	}
	
	public long getBookSeqIndex()
    {
    	return mBookSeqIndex;
    }
    
    public void setBookSeqIndex(long _data)
    {
    	mBookSeqIndex = _data;
    }
    
    public String getCurrentBookType()
    {
    	return mCurrentBookType_2D;
    }
    
    public void setCurrentBookType(String _data)
    {
    	mCurrentBookType_2D = _data;
    }

    
    public String getBookCover()
    {
    	return mBookCover;
    }
    
    public void setBookCover(String _data)
    {
    	mBookCover = _data;
    }
    
    public String getBookPublisher()
    {
    	return mBookPublisher;
    }
    
    public void setBookPublisher(String _data)
    {
    	mBookPublisher = _data;
    }
    
    public String getBookGenre()
    {
    	return mBookGenre;
    }
    
    public void setBookGenre(String _data)
    {
    	mBookGenre = _data;
    }
    
    public String getBookPublishDate()
    {
    	return mBookPublishDate;
    }
    
    public void setBookPublishDate(String _data)
    {
    	mBookPublishDate = _data;
    }
    
    
    
    public String getBookBarCode()
    {
    	return mBookBarCode;
    }
    
    public void setBookBarCode(String _data)
    {
    	mBookBarCode = _data;
    }
    
    
    
	public String getBookTotalPage()
	{
		return mBookTotalPage;
	}
	
	public void setBookTotalPage(String data)
	{
		mBookTotalPage = data;
	}
	
	public double getNowBookStartPer()
	{
		return mNowBookStartPer;
	}
	
	public void setNowBookStartPer(double data)
	{
		mNowBookStartPer = data;
	}
	
    public int getFontSizeIndex()
    {
    	return mFontSizeIndex;
    }
    
    public void setFontSizeIndex(int _data)
    {
    	mFontSizeIndex = _data;
    }
    

	public int getPageScrollMode() {
		return mPageScrollMode;
	}
	public void setPageScrollMode(int mPageScrollMode) {
		this.mPageScrollMode = mPageScrollMode;
	}
	public int getBackgroundColorIndex()
    {
    	return mBackgroundColorIndex;
    }
    
    public void setBackgroundColorIndex(int _data)
    {
    	mBackgroundColorIndex = _data;
    }
    
    
    public boolean isLastPage()
    {
    	return isLastPage;
    }
    
    public void setLastPage(boolean data)
    {
    	isLastPage = data;
    }
    
    
    public boolean isUpdateReadPosition() 
    {
		return mIsUpdateReadPosition;
	}
	public void setUpdateReadPosition(boolean data) 
	{
		mIsUpdateReadPosition = data;
	}
	
	public void setPercentInChapter(double _value)
	{
		mPercentInChapter = _value;
	}
	
	public double getPercentInChapter()
	{
		return mPercentInChapter;
	}

	public double getPercentInTotal() {
		return mPercentInTotal;
	}
	public void setPercentInTotal(double mPercentInTotal) {
		this.mPercentInTotal = mPercentInTotal;
	}
	public void setPageCountPortrait(int _count)
	{
		mTotalPageCountPortrait = _count;
	}
	
	public int getPageCountPortrait()
	{
		return mTotalPageCountPortrait;
	}	
	
	public void setPageCountLandscape(int _count)
	{
		mTotalPageCountLandscape = _count;
	}
	
	public int getPageCountLandscape()
	{
		return mTotalPageCountLandscape;
	}	
	
	
	public long getBookID(){
        return mBookID;
    }
	
	public void setRootPath(String _path)
	{
		mRootPath = _path;
	}
	
	public String getRootPath()
	{
		return mRootPath;
	}
	
	
	public void setCachePath(String _path)
	{
		mCachePath = _path;
	}
	
	public String getCachePath()
	{
		return mCachePath;
	}
	
	public void setBookTitle(String _path)
	{
		mBookTitle = _path;
	}
	
	public String getBookTitle()
	{
		return mBookTitle;
	}
	
	public void setWorkPath(String _path)
	{
		mWorkPath = _path;
	}
	
	public String getWorkPath()
	{
		return mWorkPath;
	}
	
	/**
	 * Synchronized on the instance, like the other current-position accessors below, so reads and
	 * steps of these fields from different threads are serialized; the fields above have no such
	 * lock.
	 */
	public synchronized int getNowChapterTotalPageCount() {
		return mNowChapterTotalPageCount;
	}

	public synchronized void setNowChapterTotalPageCount(int data) {
		this.mNowChapterTotalPageCount = data;
	}

	
	
	public int getBookTotalPageCount() {
		return mBookTotalPageCount;
	}


	public void setBookTotalPageCount(int mBookTotalPageCount) {
		this.mBookTotalPageCount = mBookTotalPageCount;
	}


	public synchronized int getNowChapterIndex() {
		return mNowChapterIndex;
	}

	public synchronized void setNowChapterIndex(int data) {
		this.mNowChapterIndex = data;
	}

	public synchronized int getNowPageIndex() {
		return mNowPageIndex;
	}

	public synchronized void setNowPageIndex(int data) {
		this.mNowPageIndex = data;
	}
	
	/**
	 * Steps the page index by one with no bounds check, so it can reach 0 or below, or pass the
	 * chapter page count.
	 */
	public synchronized void setNowPageIndexDecrease() {
		this.mNowPageIndex--;
	}
	
	public synchronized void setNowPageIndexIncrease() {
		this.mNowPageIndex++;
	}
	

	public synchronized String getNowChapterTitleStr() {
		return mNowChapterTitleStr;
	}

	public synchronized void setNowChapterTitleStr(String data) {
		this.mNowChapterTitleStr = data;
	}
	
	
	/**
	 * Returns the byte length of _fileName inside the rootName directory as a double, or 0 when
	 * the file does not exist; for example, a 2048-byte file gives 2048.0.
	 */
	public double getHtmlFileSize(String rootName, String _fileName)
    {
    	File file = new File(rootName, _fileName);
    	if ( file.exists() )
    		return file.length();
    	else
    		return 0d;
    }
    
	
	/**
	 * The int id widens to long, and the read position is stored as the percentage within the
	 * chapter, not the total; a negative id also triggers the reset in setBookID.
	 */
	public void setBookInfoDataInit(int _bookid, double _readPosition)
	{
		setBookID(_bookid);
		setPercentInChapter(_readPosition);
	}
	
	/**
	 * Stores the id first, then resets the metadata for any negative id. For example,
	 * setBookID(-1) leaves mBookID at -1 with title, author and preferences cleared, while
	 * setBookID(0) changes only the id.
	 */
	public void setBookID(long _bookID)
	{
		mBookID = _bookID;
		if(_bookID < 0)
		{
			initializeData();
		}
	}
	
	/**
	 * Restores title, cover, author, publisher, genre, date, page text, barcode, sequence index,
	 * last-page flag, background and font indexes and start percentage to constructor defaults.
	 * Paths, DRM key, position indexes, page counts and chapter lists keep their values.
	 */
	private void initializeData()
	{
		isLastPage = false;
        mBookSeqIndex = 1;
        mBookTitle = "";
        mBookCover = "";
        mBookAuthorStr = "";
        mBookPublisher = "";
        mBookGenre = "";
        mBookPublishDate = "";
        mBookTotalPage = "";
        mBookBarCode = "";
        mBackgroundColorIndex = 0;
        mFontSizeIndex = 2;
        mBookAuthorStr = "";
        mNowBookStartPer = 0.0;
	}
	
	/**
	 * Creates the instance on the first call; the method is already synchronized on the class, so
	 * the inner block adds no further exclusion.
	 */
	public static synchronized CurrentBookData getInstance() {
		if(instance == null){
			synchronized (CurrentBookData.class) {
				instance = new CurrentBookData();
			}
		}
		return instance;
	}
	
	/**
	 * Drops the shared instance so the next getInstance builds a fresh one with constructor
	 * defaults; objects already handed out keep their state.
	 */
	public static synchronized void setInstance() {
		if(instance != null){
			synchronized (CurrentBookData.class) {				
				instance = null;
			}
		}
		
	}
}
