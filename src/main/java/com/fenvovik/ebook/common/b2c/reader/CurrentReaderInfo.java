package com.fenvovik.ebook.common.b2c.reader;

import java.util.ArrayList;
import java.util.List;

/**
 * 현재 클라이언트가 보여주고 있는 뷰어의 정보들을 담아두는 클래스 <br>
 * 클라이언트에서 액션이 있을때 뷰어의 정보를 변경해준다.
 */
public class CurrentReaderInfo
{
	/**
	 **********************************************************************************************************************************************************************************************
	 **** Field
	 **********************************************************************************************************************************************************************************************
	 */
	/** 현재 로드된 책의 페이지 수 */
	private int mInt_BookTotalPageCount = 0;

	/** 현재 로드된 책의 챕터 리스트 중 현재 로딩된 챕터 인덱스*/
	private int mInt_NowLoadChapterIndex = 0;

	/** 현재 로드된 책의 페이지 */
	private int mInt_BookNowViewPageIndex = 1;

	/** 현재 로드된 책의 사이즈 */
	private double mDouble_BookFileTotalSize = 0;

	/** 현재 로딩된 Chapter Title */
	private String mStr_NowLoadChapterTitle = "";

	/** 현재 로딩된 Chapter 파일명 리스트 */
	private List<String> mFileNameList = new ArrayList<String>();

	/** 현재 로딩된 Chapter의 Title */
	private String mChapterTitleList[] = null;

	/** 현재 로딩된 Chapter별 원본 Size */
	private List<Double> mDoubleArray_fileListOriSize = new ArrayList<Double>();

	/** 현재 로딩된 Chapter별 Per Size */
	private List<Double> mDoubleArray_fileListPerSize = new ArrayList<Double>();

	/** 현재 로드된 책의 목차 리스트 */
	private String[] mTocTitleList = null;

	/**
	 **********************************************************************************************************************************************************************************************
	 **** get / set method
	 **********************************************************************************************************************************************************************************************
	 */

	/** 현재 로드된 책의 페이지 수 */
	public synchronized int getBookTotalPageCount()
	{
		return mInt_BookTotalPageCount;
	}

	/** 현재 로드된 책의 페이지 수 */
	public synchronized void setBookTotalPageCount(int data)
	{
		mInt_BookTotalPageCount = data;
	}

    /** 현재 로드된 책의 챕터 리스트 중 현재 로딩된 챕터 인덱스*/
    public synchronized int getNowLoadChapterIndex()
    {
        return mInt_NowLoadChapterIndex;
    }
    
    /** 현재 로드된 책의 챕터 리스트 중 현재 로딩된 챕터 인덱스*/
    public synchronized void setNowLoadChapterIndex( int data )
    {
    	mInt_NowLoadChapterIndex = data;
    }

	/** 현재 로드된 책의 사이즈 */
	public synchronized double getBookFileTotalSize()
	{
		return mDouble_BookFileTotalSize;
	}
	
	/** 현재 로드된 책의 사이즈  */
	public synchronized void setBookFileTotalSize( double data )
	{
		mDouble_BookFileTotalSize = data;
	}
	
	/** 현재 로드된 책의 사이즈 */
	public synchronized void addBookFileTotalSize(double data)
	{
		// Accumulates rather than replaces, so a caller that adds each chapter's size must reset
		// to zero with setBookFileTotalSize before loading another book, or the old total carries
		// over.
		mDouble_BookFileTotalSize += data;
	}

	/** 현재 로드된 책의 현재 페이지 */
	public synchronized int getBookNowViewPageIndex()
	{
		return mInt_BookNowViewPageIndex;
	}

	/** 현재 로드된 책의 현재 페이지 */
	public synchronized void setBookNowViewPageIndex(int data)
	{
		mInt_BookNowViewPageIndex = data;
	}
	
	/** 현재 로드된 책의 현재 페이지 */
	public synchronized void setBookNowViewPageIndexDecrease()
	{
		// No lower bound is checked; the page index starts at 1 and this can take it to 0 or below
		// if the caller does not stop at the first page.
		mInt_BookNowViewPageIndex--;
	}
	
	/** 현재 로드된 책의 현재 페이지 */
	public synchronized void setBookNowViewPageIndexIncrease()
	{
		// No upper bound is checked against getBookTotalPageCount(); the caller must stop at the
		// last page.
		mInt_BookNowViewPageIndex++;
	}

	/** 현재 로딩된  챕터 타이틀*/
	public synchronized String getNowLoadChapterTitle()
	{
		return mStr_NowLoadChapterTitle;
	}
	
	/** 현재 로딩된  챕터 타이틀*/
	public synchronized void setNowLoadChapterTitle(String data)
	{
		mStr_NowLoadChapterTitle = data;
	}
	
	/** 현재 로딩된 Chapter 파일명 리스트 */
	public synchronized void setFileNameList(ArrayList<String> _list)
	{
		// Stores the caller's list itself, so later changes the caller makes to that list show up
		// here; the lock covers only the field swap, not access to the list's contents.
		mFileNameList = _list;
	}
	
	/** 현재 로딩된 Chapter 파일명 리스트 */
	public synchronized List<String> getFileNameList()
	{
		// Returns the live list, not a copy, so callers that iterate it while another thread calls
		// setFileNameList can see either the old or the new list.
		return mFileNameList;
	}
	
	/** 현재 로딩된 Chapter의 Title */
	public synchronized void setChapterTitleList(String [] _list)
	{
		// Stays null until set; callers that index into getChapterTitleList() must set it first.
		mChapterTitleList = _list;
	}
	
	/** 현재 로딩된 Chapter의 Title */
	public synchronized String [] getChapterTitleList()
	{
		return mChapterTitleList;
	}
	
	/** 현재 로딩된 Chapter의 별 원본 Size */
	public synchronized void setArrayFileOriSize(List<Double> _list)
	{
		// Per-chapter original sizes; expected to line up index for index with getFileNameList(),
		// though nothing here enforces equal lengths.
		mDoubleArray_fileListOriSize = _list;
	}
	
	/** 현재 로딩된 Chapter의 별 원본 Size */
	public synchronized List<Double> getArrayFileOriSize()
	{
		return mDoubleArray_fileListOriSize;
	}
	
	/** 현재 로딩된 Chapter별 Per Size */
	public synchronized void setArrayFilePerSize(List<Double> _list)
	{
		mDoubleArray_fileListPerSize = _list;
	}
	
	/** 현재 로딩된 Chapter별 Per Size */
	public synchronized List<Double> getArrayFilePerSize()
	{
		return mDoubleArray_fileListPerSize;
	}
	
	/**
	 * Unlike the other accessors these are not synchronized, so a value set on one thread may not
	 * be seen on another without outside locking.
	 */
	public String[] getTocTitleList() {
		return mTocTitleList;
	}

	public void setTocTitleList(String[] mTocTitleList) {
		this.mTocTitleList = mTocTitleList;
	}
	
}
