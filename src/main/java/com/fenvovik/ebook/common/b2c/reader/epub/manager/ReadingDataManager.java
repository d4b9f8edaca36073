/*
 * Gathers the open book's data into the shared CurrentBookData singleton and saves per-layout page
 * data through the JSON converter. setEpubInfo runs first: it copies the root path, barcode and
 * reader preferences, reads the DRM key, loads saved book info and builds the chapter and TOC
 * lists. setBookData then loads chapter page counts for the current font size and orientation, and
 * setTotalPageData turns them into start pages and percentages. convertServerData maps a stored
 * reading position into chapter terms. clearReadingData nulls both lists before calling
 * CurrentBookData.setInstance.
 */
package com.fenvovik.ebook.common.b2c.reader.epub.manager;

import android.content.Context;

import com.fenvovik.ebook.common.b2c.reader.common.ParsingEngine;
import com.fenvovik.ebook.common.b2c.reader.common.ParsingInfo;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderPreference;
import com.fenvovik.ebook.common.b2c.reader.common.TocInfo;
import com.fenvovik.ebook.common.b2c.reader.epub.BookDataConverter;
import com.fenvovik.ebook.common.b2c.reader.epub.HtmlStringMaker;
import com.fenvovik.ebook.common.b2c.reader.epub.JSONBookDataConverter;
import com.fenvovik.ebook.common.b2c.reader.epub.data.ChapterData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.CurrentBookData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 책 데이터와 관련된 사항들 중 컨버트 해야 하는 Data들을 하나의 interface로 
 * 통합
 */

public class ReadingDataManager {

	private BookDataConverter mBookDataConverter = null;
	private JSONBookDataConverter mJsonBookDataConverter = null;
	/**
	 * Stays null until setContentsString runs, and each call replaces it, which is why
	 * clearReadingData checks for null.
	 */
	private HtmlStringMaker mHtmlStringMaker =  null;
	private UserDataManager mUserDataManager = null;
	

	
	/**
	 * Cache Directory Path
	 */
	private String mCachePath = "";
	/**
	 * Temp Directory Path
	 */
	private String mWorkPath = "";
	
	
	public ReadingDataManager() {
		mJsonBookDataConverter = new JSONBookDataConverter();
		mUserDataManager = new UserDataManager();
	
	}
	
	private void setDirectoryPath() {
	}
	
	/**
	 * 책 정보 셋팅
	 * 
	 */
	public void addBookDataToFile(String rootPath, String barcode, String title, String author, String publisher, 
			String publishDate, String genre, String paperPage, String drmType, String mybook, String dummy) {

		mJsonBookDataConverter.setBookInfoFile(rootPath, barcode, title, author, publisher,
				publishDate, genre, paperPage, drmType, mybook, dummy);
	}
	
	/**
	 * 책 정보 셋팅
	 * 
	 */
	public void setEpubInfo(HashMap<String, String> dataDic) {
		
		setDirectoryPath();
		
		
		
		// HashMap.get returns null for a missing "rootPath" or "bookKey", and that null is then
		// passed on as the path or barcode.
		getCurrentBookData().setRootPath(dataDic.get("rootPath"));
		getCurrentBookData().setBookBarCode(dataDic.get("bookKey"));
		// Font size, background and scroll mode come from saved preferences, not from dataDic.
		getCurrentBookData().setFontSizeIndex(ReaderPreference.getFontSize());
		getCurrentBookData().setBackgroundColorIndex(ReaderPreference.getBackgroundColor());
		getCurrentBookData().setPageScrollMode(ReaderPreference.getScrollEffect());
		
		ParsingEngine engine = new ParsingEngine();
		engine.setRootPath(getCurrentBookData().getRootPath());
		engine.parsingEngine();
		
		// The key is only overwritten when the engine found a non-empty one, so an empty result
		// keeps any key already on the singleton. getDrmKey must not return null, or equals
		// throws.
		if(!engine.getDrmKey().equals("")) {
			getCurrentBookData().setDrmKey(engine.getDrmKey());
		}
		
		// The converter's data path is set from the root path and barcode before the next two
		// converter calls.
		mJsonBookDataConverter.setBookDataPath(getCurrentBookData().getRootPath(), getCurrentBookData().getBookBarCode());
		 
		mJsonBookDataConverter.setBookInfoFromFile(getCurrentBookData());
		
		mJsonBookDataConverter.checkbookDataFile();
		
		// Runs last because it builds the lists from the root path set above.
		setTocInfos();
	}
	
	public void setBookData() {
		
		// Portrait gives display mode 1. Landscape, or an orientation still null, gives 0.
		getCurrentBookData().setDisplayMode((StateManager.mCurrentOrientation==StateManager.OrientationState.PORTRAIT)?1:0);
		getCurrentBookData().setNowBookStartPer(getCurrentBookData().getPercentInChapter());
		
		// Chapter info is keyed by font size index and display mode, so each pairing has its own
		// stored page data.
		mJsonBookDataConverter.setChapterInfoFromFile(getCurrentBookData().getFontSizeIndex(), 
				getCurrentBookData().getDisplayMode(), getCurrentBookData());
		
		
		// Totals are computed here only in chapter-loading mode.
		if(StateManager.mCurrentLoadingState == StateManager.LoadingState.CHAPTER_CONTENTS_LOAD) {
			setTotalPageData();
		}
	}
	
	public void convertServerData() {
		// get(0) needs a non-empty chapter list. A first-chapter page count of -1 skips all
		// position conversion, just as it makes setTotalPageData return early.
		if(getCurrentBookData().getChapterDataList().get(0).getHavePage()!=-1) {
			// Any value above -1, including 0.0, counts as a usable total-book percentage.
			// Otherwise the position is read from file.
			if(getCurrentBookData().getPercentInTotal()>(-1)) {
				mUserDataManager.setPercentInChapterFromPercentInTotal(getCurrentBookData(), getCurrentBookData().getPercentInTotal());
			} 
			else {
				mUserDataManager.setReadPositionFromFile(getCurrentBookData());
			}
			
			// Setting -2.0, which is not above -1, makes a later call read the position from file
			// instead of reusing this percentage.
			getCurrentBookData().setPercentInTotal(-2.0);
		
			mUserDataManager.setBookmarkDataFromServerData(getCurrentBookData());
		}		
		
		// With continue-reading off, the position is reset to the start of chapter 0 whatever was
		// set above.
		if(!StateManager.mContinueReadState) {
			getCurrentBookData().setPercentInChapter(0.0);
			getCurrentBookData().setNowBookStartPer(0.0);
			getCurrentBookData().setNowChapterIndex(0);
		} 
	}
	
	/**
	 * 책 정보 셋팅
	 * 
	 */
	private void setTocInfos() {
	// Both lists are replaced with new ones, so calling this again does not add duplicate entries.
	getCurrentBookData().setChapterDataList(new ArrayList<ChapterData>());
	getCurrentBookData().setTocDataList(new ArrayList<ParsingInfo>());	
		
	TocInfo tocInfo = new TocInfo(getCurrentBookData().getRootPath());
	String workPath = getCurrentBookData().getRootPath()+tocInfo.GetOpsName();
	getCurrentBookData().setWorkPath(workPath);
	
	ChapterData cData;
	ParsingInfo _pinfo;
	ArrayList<Object> tocList = tocInfo.GetTocList();
	for(int i =0; i<tocList.size(); i++) {
	cData = new ChapterData();
	_pinfo = (ParsingInfo)tocList.get(i);
	// A "toc" entry goes only to the TOC list and a "chap" entry only to the chapter list. Any
	// other type goes to the chapter list, and also to the TOC list unless its title is "Unknown".
	if(_pinfo.getDataType().equals("toc")) {
		CurrentBookData.getInstance().getTocDataList().add(_pinfo);
	} else if(_pinfo.getDataType().equals("chap")) {
		cData.setFileName(_pinfo.getFileName());
		cData.setTitle((_pinfo).getChapTitle());
		getCurrentBookData().getChapterDataList().add(cData);
	} else {
			if(!_pinfo.getChapTitle().equals("Unknown")) {
				CurrentBookData.getInstance().getTocDataList().add(_pinfo);
			}
			
			cData.setFileName(_pinfo.getFileName());
			cData.setTitle((_pinfo).getChapTitle());
			getCurrentBookData().getChapterDataList().add(cData);
	  }
	}
	}
	
	/**
	 * 현재 읽고 있는 book data return
	 */
	public CurrentBookData getCurrentBookData() {
		return CurrentBookData.getInstance();
	}
	
	public void clearReadingData() {
		// The lists are nulled on the old instance first, so any code still holding that instance
		// sees null lists.
		getCurrentBookData().setTocDataList(null);
		getCurrentBookData().setChapterDataList(null);
		CurrentBookData.setInstance();
		
		if(mHtmlStringMaker != null) {
			mHtmlStringMaker.clearHtmlContent();
		}
		
	}
	
	/**
	 * 현재 chapterData return
	 */
	public ChapterData getNowChapterData() {
		// The index must lie within the chapter list, or get throws IndexOutOfBoundsException.
		int CurrentChapterIndex = getCurrentBookData().getNowChapterIndex();
		return getCurrentBookData().getChapterDataList().get(CurrentChapterIndex);
	}
	
	public void addToBookDataXMLFile() {		
		mJsonBookDataConverter.addToBookDataFile(getCurrentBookData().getFontSizeIndex(), getCurrentBookData().getDisplayMode(),
				getCurrentBookData());
	}
	
	public void updateBookDataFile(int changeIndex) {
		mJsonBookDataConverter.updateToBookDataFile(changeIndex, getCurrentBookData().getFontSizeIndex(), 
				getCurrentBookData().getDisplayMode(),getCurrentBookData());	
	}
	
	/**
	 * chapterData를 포함하고 있는 html을 만들어 줌
	 */
	public boolean setContentsString(Context context, int chapterIndex) {
		mHtmlStringMaker = new HtmlStringMaker(context);
		
		// Returns false when building the chapter HTML fails. The DRM flag comes from the static
		// StateManager.mDrmState.
		if(!mHtmlStringMaker.makeChapterHtmlContent(getCurrentBookData(), StateManager.mDrmState, chapterIndex)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * chapter별 start page와 // 책 전체 총 페이지 설정
	 */
	public void setTotalPageData() {
		int totalPage = 0;
		int havePage;
		
		// An empty chapter list makes the get(0) below throw.
		int[] startPage = new int[getCurrentBookData().getChapterDataList().size()];		
		// Returning here leaves start pages, percentages and the total count unchanged.
		if(getCurrentBookData().getChapterDataList().get(0).getHavePage()==-1) {
			return;
		}
		
			for(int i=0; i<startPage.length; i++) {
				havePage = getCurrentBookData().getChapterDataList().get(i).getHavePage();
				// Example: chapters of 10, 20 and 30 pages get start pages 0, 10 and 30, and the
				// total is 60.
				totalPage += havePage;
				
				if(i==0) {
					startPage[i] = 0;
					getCurrentBookData().getChapterDataList().get(i).setStartPage(startPage[i]);
				} else {
					startPage[i] = startPage[i-1]+getCurrentBookData().getChapterDataList().get(i-1).getHavePage();
					getCurrentBookData().getChapterDataList().get(i).setStartPage(startPage[i]);
				}
			}
			
			for(int i=0; i<startPage.length; i++) {
				havePage = getCurrentBookData().getChapterDataList().get(i).getHavePage();
				// With the same counts, the shares are about 16.67, 33.33 and 50 percent, with
				// start percentages 0, 16.67 and 50. If every count is 0, 0.0/0.0 gives NaN.
				getCurrentBookData().getChapterDataList().get(i).setHavePercentage((double)havePage/(double)totalPage*100.0);
				if(i==0) {
					getCurrentBookData().getChapterDataList().get(i).setStartPercentage(0.0);
				} else {
					double StartPercentage = getCurrentBookData().getChapterDataList().get(i-1).getStartPercentage()+getCurrentBookData().getChapterDataList().get(i-1).getHavePercentage();
					getCurrentBookData().getChapterDataList().get(i).setStartPercentage(StartPercentage);
				}
			}
			// The total is stored only after both passes have finished.
			getCurrentBookData().setBookTotalPageCount(totalPage);
	}
}
