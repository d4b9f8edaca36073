/*
 * Holds two lists of Doubles about the book's content files; BookmarkCtl reads the second as the
 * percentage at which each chapter ends. The accessors are synchronized on the instance but store
 * and return the list objects themselves, so a caller changing a returned list changes this
 * object's data.
 */
package com.fenvovik.ebook.common.b2c.reader;

import java.util.ArrayList;
import java.util.List;

/**********************************************************************************************************
 * 
 * 내  용 : 북마크 데이터
 * 
 **********************************************************************************************************/
public class BookmarkData {
		
	//======================================================
	//================= Content 파일 사이즈 관련 ===============
	//======================================================
	
	private List<Double> mDoubleArray_fileListOriSize = new ArrayList<Double>();
	
	/**
	 * Indexed by chapter; it needs at least one entry before BookmarkCtl computes chapter widths,
	 * since chapter 0 reads entry 0.
	 */
	private List<Double> mDoubleArray_fileListPerSize = new ArrayList<Double>();
	
	public synchronized void setArrayFileOriSize(List<Double> _list)
	{
		mDoubleArray_fileListOriSize = _list;
	}
	public synchronized List<Double> getArrayFileOriSize()
	{
		return mDoubleArray_fileListOriSize;
	}
	public synchronized void setArrayFilePerSize(List<Double> _list)
	{
		mDoubleArray_fileListPerSize = _list;
	}
	public synchronized List<Double> getArrayFilePerSize()
	{
		return mDoubleArray_fileListPerSize;
	}

}
