/*
 * Converts between reading positions and percentages of the whole book. BookmarkData holds a list
 * whose entry i is the percentage at which chapter i ends, so chapter i runs from entry i-1, or 0,
 * to entry i. Each chapter is split into _totalPage equal slices, one per page. From that, the
 * class gives a page's start and end percentage, finds the chapter and page for a stored start
 * percentage, and checks whether any saved bookmark starts on the current page.
 */
package com.fenvovik.ebook.common.b2c.reader;

import com.fenvovik.ebook.common.b2c.common.BookmarkInfo;
import com.fenvovik.ebook.common.b2c.common.BookmarkInfoList;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;

public class BookmarkCtl {
	
	/**********************************************************************************************************
	* 
	* 챕터 전체의 Percent Value값을 구하는 함수
	* 
	**********************************************************************************************************/
	public static double getChaptersHavePercentage(BookmarkData data, int _chapterIndex, int _totalPage){
		// Chapter width is the gap between adjacent entries; e.g. with entries [10, 25, 60],
		// chapter 1 covers 25-10 = 15 and chapter 0 covers 10. _totalPage is not used here.
		return ReaderCommon.getDoubleValue((_chapterIndex > 0 ? (data.getArrayFilePerSize().get(_chapterIndex) - data.getArrayFilePerSize().get(_chapterIndex-1)) :  data.getArrayFilePerSize().get(0) ));
	}
	
	/**********************************************************************************************************
	* 
	* 챕터 시작부분의 Percent Value값을 구하는 함수
	* 
	**********************************************************************************************************/
	public static double getChaptersStartPercentage(BookmarkData data, int _chapterIndex, int _totalPage){		
		// A chapter starts where the previous one ends, or at 0 for the first; with [10, 25, 60],
		// chapter 2 starts at 25.
		return ReaderCommon.getDoubleValue((_chapterIndex > 0 ? data.getArrayFilePerSize().get(_chapterIndex-1) :  0));
	}
	
	/**********************************************************************************************************
	* 
	* 현재페이지의 시작과 끝 Percent값을 구하는 함수
	* 
	**********************************************************************************************************/
	public static double[] getPercentageNowPage(BookmarkData data, int _chapterIndex, int _totalPage, int _nowPage){
		double[] _retValue = new double[2];
		double _chaptersHavePercentage = getChaptersHavePercentage(data, _chapterIndex, _totalPage);
		double _chaptersStartPercentage = getChaptersStartPercentage(data, _chapterIndex, _totalPage);
		
		// _nowPage is 1-based, so page n starts (n-1)/_totalPage of the way into the chapter; e.g.
		// chapter 1 above with 5 pages gives page 2 a start of 15/5*1+10 = 13.
		_retValue[0] = ReaderCommon.getDoubleValue((_chaptersHavePercentage / (double)_totalPage ) * (double)(_nowPage-1) + _chaptersStartPercentage);
		// The end stops just below the next page's start so neighbouring pages share no boundary
		// value; page 2 ends just under 15/5*2+10 = 16.
		_retValue[1] = ReaderCommon.getDoubleValue((_chaptersHavePercentage / (double)_totalPage ) * (double)(_nowPage) - 0.0000001 + _chaptersStartPercentage); 
		
		return _retValue;
	}
	
	/**********************************************************************************************************
	* 
	* 현재페이지의 시작 Percent값을 구하는 함수
	* 
	**********************************************************************************************************/
		
	public static double getPercentageNowPageOnlyStart(BookmarkData data, int _chapterIndex, int _totalPage, int _nowPage){
		return ReaderCommon.getDoubleValue(getPercentageNowPage(data, _chapterIndex, _totalPage, _nowPage)[0]);
	}
	
	/**********************************************************************************************************
	* 
	* 현재페이지의 끝 Percent값을 구하는 함수
	* 
	**********************************************************************************************************/
	public static double getPercentageNowPageOnlyEnd(BookmarkData data, int _chapterIndex, int _totalPage, int _nowPage){
		return ReaderCommon.getDoubleValue(getPercentageNowPage(data, _chapterIndex, _totalPage, _nowPage)[1]);
		
	}
	
	/**********************************************************************************************************
	* 
	* 챕터 Index를 구하는 함수
	* 
	**********************************************************************************************************/
	public static int getChapterIndex4BookmarkItem(BookmarkData data, BookmarkItem _item, int _chapterIndex, int _totalPage, int _nowPage){
		// Stays 0 when no chapter range matches, e.g. for a start at or beyond the last entry.
		int _retValue = 0;
		for(int i = 0; i < data.getArrayFilePerSize().size(); i++){
				// Matches the chapter whose range from its start up to, but not including, the
				// next chapter's start holds the bookmark start; with [10, 25, 60], 30 falls in
				// chapter 2.
				if(ReaderCommon.getDoubleValue(_item.getBookmarkStartPer()) >= getChaptersStartPercentage(data, i, _totalPage) && ReaderCommon.getDoubleValue(_item.getBookmarkStartPer()) < getChaptersStartPercentage(data, i + 1, _totalPage) ){
					_retValue = i;
					break;
				}
		}
		return _retValue;
	}
	
	/**********************************************************************************************************
	* 
	* 페이지 Index를 구하는 함수
	* 
	**********************************************************************************************************/
	public static int getPageIndex4BookmarkItem(BookmarkData data, BookmarkItem _item, int _chapterIndex, int _totalPage, int _nowPage){
		int _retValue = 0;
		
		double _tempValue = 0;
		
		double _chaptersHavePercentage = getChaptersHavePercentage(data, _chapterIndex, _totalPage);
		double _chaptersStartPercentage = getChaptersStartPercentage(data, _chapterIndex, _totalPage);
		
		// The result is a 0-based slice index, unlike the 1-based _nowPage taken by
		// getPercentageNowPage.
		for(int i = 0; i < _totalPage; i++){
			// With chapter 1 above and 5 pages, the slice starts are 10, 13, 16, 19 and 22.
			_tempValue = ReaderCommon.getDoubleValue((_chaptersHavePercentage / (double)_totalPage ) * (double)i + _chaptersStartPercentage);	
			
			// Returns the last slice whose start is at or before the bookmark start.
			if(_tempValue > _item.getBookmarkStartPer() ){
				break;
			}
			_retValue = i;
			
		}
		
		return _retValue;
	}
	
	
	/**********************************************************************************************************
	* 
	* 챕터 Index를 구하는 함수
	* 
	**********************************************************************************************************/
	public static int getChapterIndex4StartPer(BookmarkData data, double _startper, int _chapterIndex, int _totalPage, int _nowPage){

		int _retValue = 0;

		ReaderCommon.debug("BookmarkCtl.getChapterIndex4StartPer() " + _startper + ":" + data.getArrayFilePerSize().size() );
		
		for(int i = 0; i < data.getArrayFilePerSize().size(); i++){	
			
			ReaderCommon.debug("BookmarkCtl.getChapterIndex4StartPer() " + i + ":" + data.getArrayFilePerSize().get(i) );
			
			// Same range test as getChapterIndex4BookmarkItem but on a raw percentage; no match
			// leaves 0.
			if(_startper >= getChaptersStartPercentage(data, i, _totalPage) && _startper < getChaptersStartPercentage(data, i + 1, _totalPage)){
				_retValue = i;
				break;
			}
			
		}

		return _retValue;
	}
	

	/**********************************************************************************************************
	* 
	* 페이지 Index를 구하는 함수
	* 
	**********************************************************************************************************/
	public static int getPageIndex4StartPer(BookmarkData data, double _startper, int _chapterIndex, int _totalPage, int _nowPage){
		int _retValue = 0;
		
		double _tempValue = 0;
		
		double _chaptersHavePercentage = getChaptersHavePercentage(data,_chapterIndex, _totalPage);
		double _chaptersStartPercentage = getChaptersStartPercentage(data,_chapterIndex, _totalPage);
		
		ReaderCommon.debug("BookmarkCtl.getPageIndex4StartPer() " + _startper + ":" + _chaptersHavePercentage + ":" + _chaptersStartPercentage + ":" + _totalPage  );
		
		// A value past the start of the last slice maps straight to the last page; with slice
		// starts 10, 13, 16, 19, 22, a value of 23 gives 4.
		if( !(_startper > ReaderCommon.getDoubleValue((_chaptersHavePercentage / (double)_totalPage ) * (double)(_totalPage - 1) + _chaptersStartPercentage))){
			
			for(int i = 0; i < _totalPage; i++){
				_tempValue = ReaderCommon.getDoubleValue((_chaptersHavePercentage / (double)_totalPage ) * (double)i + _chaptersStartPercentage);	
				
				// Otherwise it takes the first slice starting at or after _startper, rounding up:
				// 14 gives 2 (start 16), whereas getPageIndex4BookmarkItem gives 1 (start 13).
				if(_tempValue >= _startper ){
					_retValue = i;
					break;
				} 
			}
		}else {
			
			ReaderCommon.debug("BookmarkCtl.getPageIndex4StartPer() _startper is big endpage");
			_retValue = _totalPage - 1;
		}
		
		return _retValue;
	}
	
	
	/**********************************************************************************************************
	* 
	* 북마크의 % 정합에 의해서 실제 북마크  유무를 판별하는 함수
	* 
	* @param long bookID 현재 보고있는 파일의 ID
	* @param double[] _percentagePage 위치값
	* @return boolean 
	* 
	**********************************************************************************************************/
			
	public static boolean isBookmarkpageWithStartPer(long bookID, double[] _percentagePage){
		boolean _ret = false;

		// Called before the loop, which reads the first bookmarkCount entries of the shared
		// BookmarkInfoList.bookmarkList by position.
		long bookmarkCount = SQLiteBooksDatabase.getInstance().selectBookmarkInfoListExt(bookID);
		
		if (bookmarkCount > 0) {			

			for (int i = 0; i < bookmarkCount; i++) {

				// A page counts as bookmarked when a stored start lies between the page's start
				// and end, both included; for a page from 13 to just under 16, a bookmark starting
				// at 14 matches.
				if ((_percentagePage[0] <= ((BookmarkInfo) BookmarkInfoList.bookmarkList.elementAt(i)).start && _percentagePage[1] >= ((BookmarkInfo) BookmarkInfoList.bookmarkList.elementAt(i)).start)) {
					_ret = true;
					break;
				}
			}
		}

		return _ret;
		
	}

	
}
