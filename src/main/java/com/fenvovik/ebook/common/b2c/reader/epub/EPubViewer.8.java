package com.fenvovik.ebook.common.b2c.reader.epub;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import com.garnobex.pageflip.curl.CurlView;
import com.garnobex.pageflip.curl.PageWatcher;
import com.garnobex.pageflip.curl.WaitScrollAfter;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderDebug;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderPreference;
import com.fenvovik.ebook.common.b2c.reader.epub.data.ChapterData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.SearchData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.SearchListIndexorData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.UserData;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.AdManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.LoadManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.PopupManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.ReadingDataManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.StateManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.UserDataManager;

import java.util.ArrayList;
import java.util.List;

public class EPubViewer  extends Activity implements CurlView.SizeChangedObserver, WaitScrollAfter.ScrollAfterListener
,LoadManager.LoadStateListener{
	private ReadingDataManager mReadingMgr;
	private UserDataManager 	mUserDataMgr;
	private CustomWebView mMainWebView;
	private CustomWebView mBackWebView;
	private LoadManager mLoadManager;
   
	private Boolean isFixedViewMode;
	private Boolean isDrm;
	
	private ViewFlipper switcher;
	private FrameLayout mViewer_root_layout;
	public static PopupManager popupManager = null;
	private Boolean controlViewShowing;
	
	private String searchWord;
	private SeekBar mBookSeekBar;
	private Handler mHandler;
	private boolean mIsChangeFontSize;
	
	public CurlView mCurlView;
	public PageWatcher pageWatcher;
	private int mBackLoadChapterIndex;
	
	/**
	 * Runs on a worker thread. For the open chapter it uses the percentages and sentences already
	 * found by the web view, and for every other chapter it scans the inner text with
	 * stringSearch. Results go to UserData in chapter order, and message 0 is posted when the scan
	 * is done.
	 */
	private void contentsSearch(final double[] maPercent,final String []maSentence){
		new Thread(new Runnable(){
			public void run(){
				try
				{
					for (int i=0;i<mReadingMgr.getCurrentBookData().getChapterDataList().size();i++)
					{
						if (i==mReadingMgr.getCurrentBookData().getNowChapterIndex())
						{
							// An indexor entry is added only when the open chapter had hits,
							// matching the rule used in stringSearch.
							if (maPercent.length>0)
							{
								SearchListIndexorData mIndexorData=new SearchListIndexorData();
								mIndexorData.setChapterIndex(i);
								mIndexorData.setListPosition(UserData.searchDatas.size());
								UserData.searchListIndexorDatas.add(mIndexorData);
							}

							List<SearchData> mList=new ArrayList<SearchData>();
							// The arrays are walked from the last element to the first, so the
							// stored order is the reverse of the order in which they were
							// received. maSentence must be at least as long as maPercent.
							for (int j=maPercent.length-1;j>=0;j--)
							{
								SearchData mSearchData=new SearchData();
								int page=PercentageCtrl.getPageIndex4StartPer(maPercent[j],
															mReadingMgr.getNowChapterData().getHavePage());
								page+=mReadingMgr.getNowChapterData().getStartPage();
								mSearchData.setChapterIndex(i);
								mSearchData.setChapterTitle(((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(i)).getTitle());
								mSearchData.setPercentage(maPercent[j]);
								mSearchData.setPage(page);
								mSearchData.setSentence(maSentence[j]);
								mList.add(mSearchData);
							}
							UserData.searchDatas.addAll(mList);
						}
						else
						{
							ReaderDebug.Debug("READER_DEBUG","stringSearch() index : "+i);
							stringSearch(i,((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(i)).getInnerText());
						}
					}
					mHandler.sendMessage(mHandler.obtainMessage(0));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		}).start();
	}

	/**
	 * Collects every occurrence of searchWord in one chapter's inner text, appending one
	 * SearchData per match and, when there is at least one, an indexor entry that records where
	 * this chapter's results begin in UserData.searchDatas.
	 */
	private void stringSearch(int index,String _sTagPre){
		try
		{
			ReaderDebug.Debug("READER_DEBUG","stringSearch() come");
			String sTagTmp=_sTagPre;
			String sSearchWord=searchWord;
			int temp=0;
			int contentslength=_sTagPre.length();
			int resultpoint=0;
			List<SearchData> mList=new ArrayList<SearchData>();
			sTagTmp=sTagTmp.replaceAll("\\n","");
			_sTagPre=_sTagPre.replaceAll("\\n","");
			// _sTagPre is consumed match by match; sTagTmp keeps the full text for the result sentences
			while (_sTagPre.contains(sSearchWord))
			{
				SearchData mSearchData=new SearchData();
				// temp tracks the match offset in the newline-stripped text. The first match adds
				// only the index; later matches also add the word length skipped by the previous
				// cut. With word "ab" in "xxabyyab", the offsets are 2, then 2+2+2=6.
				if (resultpoint==0)
					temp+=_sTagPre.indexOf(sSearchWord);
				else
					temp+=_sTagPre.indexOf(sSearchWord)+sSearchWord.length();
				String sResultSen=null;
				// When the remaining text is shorter than the word plus 25 characters, the
				// remaining text itself becomes the result sentence. Otherwise a window of about 5
				// characters before and 15 to 20 after the match is cut from the full text.
				if (_sTagPre.length()<sSearchWord.length()+25)
					sResultSen=_sTagPre;
				else
			{
				if (temp<5)
					sResultSen=sTagTmp.substring(temp,temp+sSearchWord.length()+20);
				else
					if (_sTagPre.length()-temp<25)
						sResultSen=sTagTmp.substring(temp-5,sTagTmp.length()-1);
					else
						sResultSen=sTagTmp.substring(temp-5,temp+sSearchWord.length()+15);

			}
				ReaderDebug.Debug("READER_DEBUG","stringSearch() count : "+resultpoint+", resultSentence : "+sResultSen);
				// Drops everything up to and including this match, so the loop ends once no
				// further occurrence remains.
				_sTagPre=_sTagPre.substring(_sTagPre.indexOf(sSearchWord)+sSearchWord.length());
				// The match position becomes a percentage of the chapter length as measured before
				// newlines were removed. With temp 50 and length 200, this gives 25.0, which is
				// then mapped to a page within the chapter.
				double mPercentage=(temp/(double)contentslength)*100;
				int page=PercentageCtrl.getPageIndex4StartPer(mPercentage,
														((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(index)).getHavePage());
				// Page numbers are book-wide, so the chapter's start page is added to the page
				// inside the chapter.
				page+=((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(index)).getStartPage();
				mSearchData.setChapterIndex(index);
				mSearchData.setChapterTitle(((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(index)).getTitle());
				mSearchData.setPage(page);
				mSearchData.setPercentage(mPercentage);
				mSearchData.setSentence(sResultSen);
				mList.add(mSearchData);
				resultpoint++;
			}

			// A chapter with no matches gets no indexor entry. Its list position is read before
			// addAll, so it points at this chapter's first result.
			if (mList.size()>0)
			{
				SearchListIndexorData mIndexorData=new SearchListIndexorData();
				mIndexorData.setChapterIndex(index);
				mIndexorData.setListPosition(UserData.searchDatas.size());
				UserData.searchListIndexorDatas.add(mIndexorData);
			}
			UserData.searchDatas.addAll(mList);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			closeProgressDialog();
		}
	}
	/**
	 * Clears the old highlights before the new search, and stores the word for the worker-thread
	 * scan of the other chapters.
	 */
	public void startSearch(String sWord){
		removeSearchHighlight();
		showProgressDialog();
		// escape the word so it stays inside the single-quoted JavaScript string
		String escapedWord=sWord==null?null:sWord.replace("\\","\\\\").replace("'","\\'");
		mMainWebView.loadUrl("javascript:flkHighlightSearchString('"+escapedWord+"')");
		searchWord=sWord;
	}
	public void moveSearchPage(SearchData mSearchData){
		if (ReaderPreference.getScrollEffect()==2)
			prevent3DPageTurn();
		if (ReaderPreference.getScrollEffect()==2)
			mReadingMgr.getCurrentBookData().set3DControlChapterIndex(mSearchData.getChapterIndex());

		// A result in the open chapter only scrolls the web view, using a 0-based index inside the
		// chapter. The stored page index is 1-based, hence the +1. Any other chapter is reloaded
		// at the result's percentage.
		if (mReadingMgr.getCurrentBookData().getNowChapterIndex()==mSearchData.getChapterIndex())
		{
			int idx=((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(mSearchData.getChapterIndex())).getStartPage();
			StateManager.is3DPageTurn=true;
			mMainWebView.loadUrl("javascript:setPageIndex("+(mSearchData.getPage()-idx)+");");
			mReadingMgr.getCurrentBookData().setNowPageIndex(mSearchData.getPage()-idx+1);
			mReadingMgr.getCurrentBookData().set3DControlPageIndex(mSearchData.getPage()-idx);
			updateReadPosition();
			setPageInfo();
		}
		else
		{
			// Marks the load as a search jump; onCalculatePage clears this flag again unless the
			// 3D effect is active.
			StateManager.isMoveSearchPage=true;
			mReadingMgr.getCurrentBookData().setNowBookStartPer(mSearchData.getPercentage());
			mReadingMgr.getCurrentBookData().setUpdateReadPosition(true);
			mReadingMgr.getCurrentBookData().setNowChapterIndex(mSearchData.getChapterIndex());
			mLoadManager.setLoadState(LoadManager.LoadState.LOAD,LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
		}
		popupManager.closePopup();
	}
	public void removeSearchHighlight(){
		mMainWebView.loadUrl("javascript:flkRemoveSearchHighlights()");
	}
	public void complateBookmarkSync(){
		mUserDataMgr.loadBookmarkFile(mReadingMgr.getCurrentBookData().getBookBarCode());
		mUserDataMgr.setBookmarkDataFromServerData(mReadingMgr.getCurrentBookData());
	}
	private void initializeViewerData(){
		ReaderDebug.Debug("READER_DEBUG","EpubViewer.initializeViewerData() Start");
		ReaderDebug.Debug("READER_DEBUG","StateManager.Orientation : "+StateManager.mCurrentOrientation);
		mReadingMgr.setBookData();
		mReadingMgr.convertServerData();
	
		if (StateManager.mCurrentLoadingState==StateManager.LoadingState.CHAPTER_CONTENTS_LOAD)
		{
			if (ReaderPreference.getScrollEffect()==2&&mCurlView!=null)
			{
				pageWatcher.setPageCount(mReadingMgr.getCurrentBookData().getBookTotalPageCount());
			}
			mBookSeekBar.setMax(mReadingMgr.getCurrentBookData().getBookTotalPageCount()-1);
		}
		ReaderDebug.Debug("READER_DEBUG","EpubViewer.initializeViewerData() End");
	}
	private void startLoad(LoadManager.LoadingMode _loadMode){
		switch (_loadMode)
		{
		
			case CHAPTER_BACK_MODE:
		       loadChapterHtmlPage(mBackLoadChapterIndex,isDrm,mBackWebView);
		       break;
		       
			case CHAPTER_CONTENTS_MODE:
				showProgressDialog();
				switcher.setVisibility(View.INVISIBLE);
				updateBackgroundColor();
				{
					// Outside fixed view mode, the requested orientation is set from the current
					// rotation while the chapter loads.
					if (!isFixedViewMode)
					{
						if (getRotation()==Surface.ROTATION_0)
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						else
							if (getRotation()==Surface.ROTATION_90)
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
							else
								if (getRotation()==Surface.ROTATION_180)
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
								else
									if (getRotation()==Surface.ROTATION_270)
										setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					
					// The break sits inside the block, so CHAPTER_CONTENTS_MODE does not fall
					// through to default.
					loadChapterHtmlPage(mReadingMgr.getCurrentBookData().getNowChapterIndex(),isDrm,mMainWebView);
					break;

				}
			default:
				break;
		
		}
	}
	
	
	/**
	 * Brightness levels of 3 or below are raised to 3 and saved. The level is then scaled from
	 * 0-255 to the 0-1 window brightness, so 128 gives about 0.50.
	 */
	private void brightSet(){
		
		int		tmpBright = ReaderPreference.getViewerBrightLevel();
		if (tmpBright <= 3) {
			tmpBright = 3; 
			ReaderPreference.setViewerBrightLevel(tmpBright);
		}
		
		final float	bright = tmpBright / 255f;

		WindowManager.LayoutParams lp;
		lp = getWindow().getAttributes();
		lp.screenBrightness = bright; 
		getWindow().setAttributes(lp);
	}
	

	
	/**
	 * Reloads the chapter only when the chosen font size differs from the saved one. Setting READY
	 * before LOAD restarts the loading cycle even if it was already loading. With the 3D effect
	 * on, cached curl pages are cleared because the pagination changes.
	 */
	public void changeFontSizeNReLoading(){
		if(ReaderPreference.getFontSize() != mReadingMgr.getCurrentBookData().getFontSizeIndex()){
			ReaderPreference.setFontSize(mReadingMgr.getCurrentBookData().getFontSizeIndex());
			mIsChangeFontSize = true;
			mLoadManager.setLoadState(LoadManager.LoadState.READY, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
			mLoadManager.setLoadState(LoadManager.LoadState.LOAD, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
			if (ReaderPreference.getScrollEffect() == 2)
				mCurlView.clearPage();
		}
		else{
			if (ReaderPreference.getScrollEffect() == 2){
				StateManager.is3DPageTurn = true;
				mCurlView.setVisibility(View.VISIBLE);
			}
		}
		setBookinfoLayoutVisibility(false);
		controlViewShowing = false;
	}
	/**
	 * With a page inside the 3D control chapter, only the web view is scrolled. Otherwise the
	 * chapter that holds the page becomes the 3D control chapter and is loaded with the page
	 * offset inside it. A page outside every chapter does nothing.
	 */
	private void scrollToPage(int _lastPageIndex){
		ReaderDebug.debug("3DPageTurn", "------------------------------------------------------scrollToPage : " + _lastPageIndex);
		if((_lastPageIndex >= ((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(mReadingMgr.getCurrentBookData().get3DControlChapterIndex())).getStartPage())
			&&(_lastPageIndex < ((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(mReadingMgr.getCurrentBookData().get3DControlChapterIndex())).getStartPage()+((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(mReadingMgr.getCurrentBookData().get3DControlChapterIndex())).getHavePage())){
			
			ReaderDebug.debug("3DPageTurn", "scrollToPage page move");
			int idx = ((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(mReadingMgr.getCurrentBookData().get3DControlChapterIndex())).getStartPage();
			mMainWebView.loadUrl("javascript:setPageIndex("+(_lastPageIndex-idx)+");");
			return;
		}
		else if((_lastPageIndex >= ((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(mReadingMgr.getCurrentBookData().get3DControlChapterIndex())).getStartPage())
			&&(_lastPageIndex < ((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(mReadingMgr.getCurrentBookData().get3DControlChapterIndex())).getStartPage()+((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(mReadingMgr.getCurrentBookData().get3DControlChapterIndex())).getHavePage()))
			return;

		for(int i=0; i<mReadingMgr.getCurrentBookData().getChapterDataList().size(); i++){
			if((_lastPageIndex >= ((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(i)).getStartPage())&& (_lastPageIndex < ((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(i)).getStartPage()+((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(i)).getHavePage())){
				mReadingMgr.getCurrentBookData().set3DControlChapterIndex(i);
				mReadingMgr.getCurrentBookData().set3DControlPageIndex(_lastPageIndex - ((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(i)).getStartPage());
				loadChapterHtmlPage(i, isDrm, mMainWebView);
				break;
			}
		}
	}
	/**
	 * Moves to the given book page; inside the current chapter it scrolls the web view,
	 * otherwise it reloads the chapter that holds the page.
	 */
	public void goToPage(int lastPageIndex_){
		if ((lastPageIndex_>=mReadingMgr.getNowChapterData().getStartPage())&&
				lastPageIndex_<(mReadingMgr.getNowChapterData().getStartPage()+mReadingMgr.getNowChapterData().getHavePage()))
		{
			int idx=mReadingMgr.getNowChapterData().getStartPage();
			mMainWebView.loadUrl("javascript:setPageIndex("+(lastPageIndex_-idx)+");");
			mReadingMgr.getCurrentBookData().setNowPageIndex(lastPageIndex_-idx+1);
			updateReadPosition();
			setPageInfo();
		}
		else
		{
			// Every chapter is checked without a break, so the last chapter whose range holds the
			// page wins. If none does, the current chapter and page stay unchanged.
			for (int i=0;i<mReadingMgr.getCurrentBookData().getChapterDataList().size();i++)
			{
				if (lastPageIndex_>=((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(i)).getStartPage()
					&&lastPageIndex_<((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(i)).getStartPage()
												+((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(i)).getHavePage())
				{
					mReadingMgr.getCurrentBookData().setNowChapterIndex(i);
					mReadingMgr.getCurrentBookData().set3DControlChapterIndex(i);
					mReadingMgr.getCurrentBookData().setNowPageIndex(lastPageIndex_
													-((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(i)).getStartPage()+1);
				}
			}
			// The 1-based page index becomes the chapter's start percentage. Page 3 of a 10-page
			// chapter gives (3-1)/10*100 = 20.0.
			double per=((mReadingMgr.getCurrentBookData().getNowPageIndex()-1)/(double)((ChapterData)mReadingMgr.getCurrentBookData()
								.getChapterDataList().get(mReadingMgr.getCurrentBookData().getNowChapterIndex())).getHavePage())*100;
			mReadingMgr.getCurrentBookData().setNowBookStartPer(per);
			mReadingMgr.getCurrentBookData().setUpdateReadPosition(true);
			mLoadManager.setLoadState(LoadManager.LoadState.LOAD,LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
		}
	}
	AdManager adController;
	private Boolean isShowingAd;
	public void initAd(String _barcodeId){
		if(StateManager.mAdState){
			adController = new AdManager(this);	
			adController.setFrameParent(mViewer_root_layout);
			adController.setMediaID(_barcodeId);
			adController.initAdView();
		}
	}
	public void showAd(){
		if(StateManager.mAdState){
			// An ad is shown only on page 1 of chapter index 1. Only when ads are enabled, initAd
			// must have run first so that adController exists.
			if((mReadingMgr.getCurrentBookData().getNowChapterIndex() == 1)&&(mReadingMgr.getCurrentBookData().getNowPageIndex() == 1)){
				adController.onLoadAdPage(1);
				isShowingAd = true;
			}
			else
				isShowingAd = false;
		}
	}
	public static long start, end;
	public void printTimeLog(String msg){
		DebugSet.Debug("TimeLog",msg + " Time : "+((end-start)/1000.0));
	}
   
	@Override
	public void onSizeChanged(int width_, int height_)
	{
		ReaderDebug.debug("3DPageTurn", "onSizeChanged width : "+width_+", height : "+height_);
		try{
			// A tablet in landscape uses two-page view mode 2, and everything else uses
			// single-page view mode 1. After a size change the curl pages are cleared and the page
			// watcher is marked not set up and not ready, so it rebuilds for the new size.
			if (StateManager.mCurrentDevice ==StateManager.DeviceState.TABLET_DEVICE&&width_>height_)
				mCurlView.setViewMode(2);
			else
				mCurlView.setViewMode(1);
			
			mCurlView.clearPage();
			pageWatcher.__setup = false;
			
			pageWatcher.__ready = false;
		}
		catch(Exception ex_){
			ReaderDebug.Error("READER_ERROR", "CurlView onSizeChanged() "+ex_.getMessage() );
		}
	}
	@Override
	public void onAfter(int _resCode, Object obj)
	{
		ReaderDebug.debug("3DPageTurn", "onAfter resCode : "+_resCode);
		// Result code 1 carries a screen Point. It is divided by the web view scale to turn it
		// into page coordinates before the tag lookup.
		if(_resCode == 1){
			
			Point pt = (Point)obj;
			float x = (float)pt.x/(float)mMainWebView.getScale();
			float y = (float)pt.y/(float)mMainWebView.getScale();
			ReaderDebug.debug("READER_DEBUG", "onAfter pt.x : "+pt.x+", pt.y : "+pt.y);
			mMainWebView.loadUrl("javascript:findTagUnderPoint("+x+","+y+");");
		}
	}
	/**
	 * Marks the page watcher as not set up so a 3D turn is not done while the page is being moved
	 * programmatically.
	 */
	public void prevent3DPageTurn(){
		if(ReaderPreference.getScrollEffect() == 2&&mCurlView!=null)
			pageWatcher.__setup = false;
	}
	@Override
	public void onReady()
	{
		if(mReadingMgr!=null&&mReadingMgr.getCurrentBookData()!=null){
			ReaderDebug.debug("LoadManager","LoadStateListener.onReady()");
			initializeViewerData();
		}
	}
	@Override
	public void onLoadStart(LoadManager.LoadingMode _loadMode)
	{
		// The load is handed to the handler as message 6 so it starts on the handler's thread.
		if(mReadingMgr!=null&&mReadingMgr.getCurrentBookData()!=null){
			ReaderDebug.debug("LoadManager","LoadStateListener.onLoadStart()");
			mHandler.sendMessage(mHandler.obtainMessage(6, _loadMode));
		}
	}
	@Override
	public void onCalculatePage(LoadManager.LoadingMode _loadMode)
	{
		
		if(mReadingMgr!=null&&mReadingMgr.getCurrentBookData()!=null){
			ReaderDebug.debug("LoadManager","LoadStateListener.onCalculatePage()");
			updateBackgroundColor();
			requestCalculatePage(_loadMode);
			
			if (StateManager.isMoveSearchPage&&ReaderPreference.getScrollEffect()!=2)
				StateManager.isMoveSearchPage=false;
		}
	}
}
