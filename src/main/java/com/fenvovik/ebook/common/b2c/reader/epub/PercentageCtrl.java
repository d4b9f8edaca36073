/*
 * Converts between page positions and percentages (0 to 100) for the EPUB reader: a page within a
 * chapter to its start, middle or end percent, the current position to a whole-book percent, and a
 * percent back to a chapter index, an in-chapter percent or a page index. All methods are static
 * and keep no state. The CurrentBookData-based methods read its chapter list, current chapter and
 * page indexes and book page count, so those indexes must point into the chapter list.
 */
package com.fenvovik.ebook.common.b2c.reader.epub;

import com.fenvovik.ebook.common.b2c.reader.common.ReaderDebug;
import com.fenvovik.ebook.common.b2c.reader.epub.data.ChapterData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.CurrentBookData;

public class PercentageCtrl {
	
	/**
	 * Returns the middle and the end of page _nowPage as percentages. For example, 10 pages with
	 * _nowPage 3 gives [(3-0.5)/10*100, 3/10*100] = [25.0, 30.0]. The division is in double, so a
	 * _totalPage of 0 yields Infinity or NaN rather than an exception.
	 */
	public static double[] getPercentageForBookmark(int _totalPage, int _nowPage){
		double[] _retValue = new double[2];
		_retValue[0] = ((double)_nowPage - 0.5) / _totalPage * 100;
		_retValue[1] = ((double)_nowPage) / _totalPage * 100;
		
		return _retValue;
	}
	
	/**
	 * Returns the start and end percentages of page _nowPage, counted from 1, so page 1 starts at
	 * 0. For example, 4 pages with _nowPage 2 gives [25.0, 50.0].
	 */
	public static double[] getPercentageInChapter(int _totalPage, int _nowPage){
		double[] _retValue = new double[2];
		_retValue[0] = ((double)_nowPage - 1) / _totalPage * 100;
		_retValue[1] = ((double)_nowPage) / _totalPage * 100;
		
		return _retValue;
	}
	
	/**
	 * The result is (chapter start page + current page index) / book page count * 100. For
	 * example, start page 40, page index 5 and 200 pages give 22.5. The chapter lookup on the
	 * first line runs before the -1 check, so the current chapter index must be valid even then.
	 */
	public static double getPercentageInTotal(CurrentBookData data, int _totalPage){
		double _tempValue = data.getChapterDataList().get(data.getNowChapterIndex()).getHavePercentage();
		double _percentage = ((double)(data.getNowPageIndex() - 0.5) / _totalPage * 100d);
		
		double _retPercentage = 0;
		// A book page count of -1 yields 0 instead of a negative percentage.
		if(data.getBookTotalPageCount() == -1)
			_retPercentage = 0;
		else
			_retPercentage = ((double)((data.getChapterDataList().get(data.getNowChapterIndex()).getStartPage() + data.getNowPageIndex()) / (double) data.getBookTotalPageCount()) * 100d);

		return _retPercentage;
	}
	
	public static double getPercentageNowPageOnlyStart(int _totalPage, int _nowPage){
		
		return getPercentageInChapter(_totalPage, _nowPage)[0];
	}
	
	public static double getPercentageNowPageOnlyEnd(int _totalPage, int _nowPage){
		
		return getPercentageInChapter(_totalPage, _nowPage)[1];
	}
	
	/**
	 * Assumes the chapter start percentages ascend and returns the index i-1 whose range
	 * [start(i-1), start(i)) holds _startper. With starts [0, 30, 70], 50 gives 1. Any value at or
	 * above the last start returns the last index, which can happen on the first iteration: 80
	 * gives 2. A value below every start, or a list of fewer than two chapters, returns 0.
	 */
	public static int getChapterIndex4StartPer(CurrentBookData data, double _startper){
		int _retValue = 0;
		ReaderDebug.Debug("READER_DEBUG", "BookmarkCtl.getChapterIndex4StartPer() " + _startper + ":" + data.getChapterDataList().size());
		for(int i = 1; i < data.getChapterDataList().size(); i++){
			ReaderDebug.Debug("READER_DEBUG", "BookmarkCtl.getChapterIndex4StartPer() " + (i-1) + ":" + data.getChapterDataList().get(i-1).getStartPercentage());
			if(_startper >= data.getChapterDataList().get(i-1).getStartPercentage()
					&& _startper < data.getChapterDataList().get(i).getStartPercentage()){
				_retValue = i-1;
				break;
			} else {
				if(data.getChapterDataList().get(data.getChapterDataList().size()-1).getStartPercentage() <= _startper){
					_retValue = data.getChapterDataList().size()-1;
					break;
				}
			}
		}
		
		return _retValue;
	}
	
	public static double getPerInChapterFromPerInTotal(CurrentBookData data, double perInTotal, int chapterIndex){
		// 본문과 전체 페이지 % 차이 구하기
		double chaptersHavePercentage = data.getChapterDataList().get(chapterIndex).getHavePercentage(); 
		double chaptersStartPercentage = data.getChapterDataList().get(chapterIndex).getStartPercentage();
		
		int page = (int) (data.getBookTotalPageCount() * perInTotal / 100d);
		
		double startPer = (double)(page - data.getChapterDataList().get(chapterIndex).getStartPage()) / (double)(data.getChapterDataList().get(chapterIndex).getHavePage()) * 100d;
		
		// Rescales by the chapter's own share of the book. For example, start 30, share 40 and
		// perInTotal 50 give (50-30)/40*100 = 50.
		double perInChapter = ((perInTotal - chaptersStartPercentage)/ (chaptersHavePercentage)) * 100d;
		
		return perInChapter;
	}
	
	/**
	 * Returns the 0-based page whose band [(i-1)/total, i/total)*100 holds _startper. With 4
	 * pages, 60 falls in 50 to 75 and gives 2, and anything at or above 75 gives 3. A _totalPage
	 * of 1 or less skips the loop and returns 0.
	 */
	public static int getPageIndex4StartPer(double _startper, int _totalPage){
		int _retValue = 0;
		for(int i = 1; i < _totalPage; i++) {
			double _tempValue = ((double)i / _totalPage * 100d);
			double _tempValue2 = ((double)(i - 1) / _totalPage * 100d);
			double _lastPage = ((double)(_totalPage -1) / _totalPage * 100d);
			
			if(_tempValue > _startper && _tempValue2 <= _startper){
				_retValue = i - 1;
				break;
			} else {
				if(_startper >= _lastPage){
					_retValue = _totalPage - 1;
					break;
				}
			}
		}
		
		return _retValue;
	}
}
