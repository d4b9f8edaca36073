package com.fenvovik.ebook.common.b2c.reader.epub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garnobex.pageflip.curl.CurlView;
import com.garnobex.pageflip.curl.PageWatcher;
import com.garnobex.pageflip.curl.WaitScrollAfter;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderDebug;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderPreference;
import com.fenvovik.ebook.common.b2c.reader.epub.data.ChapterData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.SearchData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.UserData;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.LoadManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.LoadManager.LoadState;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.LoadManager.LoadingMode;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.PopupManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.ReadingDataManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.StateManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.StateManager.DeviceState;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.UserDataManager;
import java.util.List;

/**
 * Reader activity for EPUB books. It pages content in a main web view, uses a second, off-screen
 * web view to walk every chapter when counting total pages or gathering text for search, and
 * drives the curl view when the page-turn effect is 2.
 */
public class EPubViewer extends Activity implements CurlView.SizeChangedObserver, WaitScrollAfter.ScrollAfterListener, LoadManager.LoadStateListener{

	/**
	 * Shared load mode read by the chrome client. It is 1 while reading normally and 7 while
	 * chapter text is being gathered for search, which changes what a fully loaded page triggers.
	 */
	public static int mStatusViewLoad = 1;
	public static PopupManager popupManager = null;
	
	private LoadManager mLoadManager;
	
	//***********************************************************
	// System Variables
	//***********************************************************
	
	private ViewFlipper switcher;
	
	private CustomWebView mMainWebView;
	private CustomWebView mBackWebView;
	
	private Boolean isFixedViewMode;
	
	private ReadingDataManager mReadingMgr;
	private UserDataManager mUserDataMgr;
	
	private Handler mHandler;
	
	public CurlView mCurlView;
	public PageWatcher pageWatcher;
		
	//***********************************************************
	// Class & Object
	//***********************************************************

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			if (progress == 100) {
				// In search mode a finished load asks the page script for the chapter text and
				// returns before the super call, so no CALCULATE state is set for that chapter.
				if (mStatusViewLoad == 7) {
					view.loadUrl("javascript:getChapterInnerText();");
					return;
				} else {
					// Any other completed load of the back view moves the loader into page
					// calculation for the current chapter.
					mLoadManager.setLoadState(LoadState.CALCULATE, LoadingMode.TOTAL_CONTENTS_MODE);
				}
			}
			super.onProgressChanged(view, progress);
		}
	}
		
	private void contentsViewingStart() {
		ReaderDebug.Debug("READER_DEBUG", "contentsViewingStart() ");
		mStatusViewLoad  = 1;
		// Records the chapter where the 3D page turn begins, once. Skipped after a search jump so
		// the jump target is not taken as that chapter.
		if (!StateManager.is3DPageTurn && !StateManager.isMoveSearchPage) {
			mReadingMgr.getCurrentBookData().set3DControlChapterIndex(mReadingMgr.getCurrentBookData().getNowChapterIndex());
			StateManager.is3DPageTurn = true;
		}
		
		if (controlViewShowing) {
			mBookSeekBar.setVisibility(View.VISIBLE);
		}
		
		// With the curl effect (2) the page stays hidden until total pages are being counted.
		// Every other effect shows it and closes the dialog right away.
		if (ReaderPreference.getScrollEffect() != 2 || StateManager.isCalculatedTotalPage) {
			switcher.setVisibility(View.VISIBLE);
			setPageInfo();
			
			closeProgressDialog();
		}
		
		// Sensor rotation is restored only when the orientation was not locked for page counting
		// and the book is not in fixed view mode.
		if (ReaderPreference.getScrollEffect() != 2 && !StateManager.isCalculatedTotalPage && !isFixedViewMode) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		
		updateReadPosition();
	}
	
	public void showLastPagePopup() {
		// Fires only on the last chapter when the page index equals that chapter's page count. It
		// posts message 7 so the popup is shown on the handler's thread.
		if (mReadingMgr.getCurrentBookData().getNowChapterIndex() == mReadingMgr.getCurrentBookData().getChapterDataList().size()-1) {
			if (mReadingMgr.getCurrentBookData().getNowPageIndex() == mReadingMgr.getNowChapterData().getHavePage()) {
				mHandler.sendMessage(mHandler.obtainMessage(7));
				printMemory("show LastPage Popup");
			}
		}
	}
	/**
	 * 뷰어를 닫을 시 호출
	 */
	public void closeView() {
		printMemory("closeView start");
		try {
			popupManager.setCurrentShowingPopupType(null);
			popupManager.closePopup();
			
			// Order matters here. The read position and bookmarks are saved while mReadingMgr
			// still holds the book data, before it is cleared and set to null below.
			this.updateReadPosition();
			this.saveUserData();
			
			IViewHelper helper = new ViewHelper();
			helper.closeEpubBook(mReadingMgr.getCurrentBookData().getBookBarCode(), mReadingMgr.getCurrentBookData().getRootPath());
			UserData.clearUserData();
			mReadingMgr.clearReadingData();
			mReadingMgr = null;
			clear3DView();
			setResult(Activity.RESULT_OK);
			finish();
			printMemory("closeView end");
		} catch(NullPointerException e) {
			ReaderDebug.Error("READER_ERROR", "closeView() NullPointerException");
			finish();
		}
	}
	
	
	
	private void clear3DView() {
		// Drops only the references to the curl view and the page watcher. Nothing is released on
		// them here.
		if (mCurlView != null) {
			mCurlView=null;
			pageWatcher=null;
		}
	}
	
	public void saveUserData() {
		mUserDataMgr.saveBookmarkFile(mReadingMgr.getCurrentBookData().getBookBarCode());
	}
	
	public void syncBookmarkData() {
		mUserDataMgr.saveBookmarkFile(mReadingMgr.getCurrentBookData().getBookBarCode());
		StateManager.mBookmarkSyncState = true;
		IViewHelper helper = new ViewHelper();
		helper.syncBookmark(mReadingMgr.getCurrentBookData().getBookBarCode(), mReadingMgr.getCurrentBookData().getRootPath());
	}
	
	public void changeFontSize(int mode) {
		int curFontIdx = mReadingMgr.getCurrentBookData().getFontSizeIndex();
		int fontSize = 0;
		
		// Mode 1 moves up one step in the font size array and any other mode moves down one. At
		// either end of the array the method returns without reloading the page, so the stored
		// index stays within the array bounds.
		if(mode==1) {
			if ( curFontIdx < ReaderCommon.getReaderFontSizeArray().length-1 ){
				fontSize = curFontIdx+1;
				mReadingMgr.getCurrentBookData().setFontSizeIndex(fontSize);	
			}else{
				return;
			}
			
		}else{
			if ( curFontIdx > 0 ){
				fontSize = curFontIdx-1;
				mReadingMgr.getCurrentBookData().setFontSizeIndex(fontSize);	
			}else{
				return;
			}
		}		
		
		mMainWebView.loadUrl("javascript:setFontSize('" + ReaderCommon.getReaderFontSize(fontSize) + "');");
	}
	public void readySearchText() {
		// Set before the back view loads, so each completed chapter load returns text for search
		// instead of starting page calculation.
		mStatusViewLoad = 7;
		
		showProgressDialog();
		
		StateManager.mCurrentLoadingState = StateManager.LoadingState.TOTAL_CONTENTS_LOAD;
		initBackWebView();
		// Search always scans from the first chapter.
		mBackLoadChapterIndex = 0;
		mLoadManager.setLoadState(LoadState.LOAD, LoadingMode.TOTAL_CONTENTS_MODE);
	}
	private ListView searchList;
	private ImageButton searchListDictionaryBtn;
	private ImageButton searchListContentsBtn;
	private LinearLayout searchListScrollbar;
	private LinearLayout searchListScrollbarTouch;
	private Handler searchListScrollBarHandler;
	private Runnable scrollBarRunnable;
	private List<SearchData> mSearchDatas;
	private void searchListScrollbarList(){
		searchListScrollbar.removeAllViews();
		for(int i = 0; i<mSearchDatas.size(); i++){
			final TextView textView = new TextView(this); 
			textView.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 10, 0, 0);
			textView.setSingleLine();
			textView.setLayoutParams(layoutParams);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(12);
			
			// Pages are stored zero-based and shown one-based, so stored page 4 appears as "5".
			textView.setText(String.valueOf(mSearchDatas.get(i).getPage()+1));
			
			searchListScrollbar.addView(textView);
			// The same listener is set again on each pass through the loop, so only the last one
			// is kept. It reads mSearchDatas when touched, not the value from this pass.
			searchListScrollbarTouch.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
						
						int i = 0;
						int listSize = mSearchDatas.size();
						int scrollHeight = 500;
						int standard;
						
						// This condition is always true, because every float is either above 0 or
						// below 500.
						if(event.getY()>0 || event.getY()<500){
							
							// pixels of the scroll strip per list entry, at least one
							standard = Math.max(1, scrollHeight/listSize);
							i = (int) event.getY()/standard;
						}
						
						if(event.getX()>0 && event.getX()<45 && event.getY()>0 && event.getY()<500){
							searchList.setSelectionFromTop(i, 0);
						}
						searchListScrollbarTouch.setVisibility(View.VISIBLE);
						
						// While the finger is down or moving, the pending hide is cancelled so the
						// strip stays visible.
						searchListScrollBarHandler.removeCallbacks(scrollBarRunnable);
					}else{
						// On any other action the strip is hidden 1.5 s later.
						searchListScrollBar();
					}
					return false;
				}
			});
		}
		searchListContentsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(searchListDictionaryBtn.isSelected()){
					searchListDictionaryBtn.setSelected(false);
					searchListContentsBtn.setSelected(true);
				}
			}
		});
		searchListDictionaryBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(searchListContentsBtn.isSelected()){
					searchListContentsBtn.setSelected(false);
					searchListDictionaryBtn.setSelected(true);
				}
			}
		});
	}
	private void searchListScrollBar(){
		scrollBarRunnable = new Runnable() {
			
			@Override
			public void run() {
				searchListScrollbarTouch.setVisibility(View.GONE);
			}
		};
		searchListScrollBarHandler.postDelayed(scrollBarRunnable, 1500);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		fairworld(event);
		boolean result = false;
		ReaderDebug.debug("READER_DEBUG", "dispatchKeyEvent : "+event.getKeyCode());
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(event.getAction()==KeyEvent.ACTION_DOWN){
				ReaderDebug.debug("READER_DEBUG", "dispatchKeyEvent BackKey Down");
				// Back first closes any open popup. The viewer itself closes only when no popup
				// was open. Back key-up events are consumed here.
				if(!popupManager.closePopup()){
					closeView();
					return result;
				}
			}else{
				ReaderDebug.debug("READER_DEBUG", "dispatchKeyEvent BackKey Else");
				return result;
			}

		} else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){
			if(event.getAction()==KeyEvent.ACTION_UP){
				// The menu key toggles the controls only when no popup is showing, and only on
				// key-up. All menu key events are consumed here.
				if(popupManager.getCurrentShowingPopupType() == null){
					menuControl();
				}
			}
			
			return result;
		}
		
		result = super.dispatchKeyEvent(event);
		return result;
	}

	public void handlePageAction(Point p) {
		// Taps within 90 px of the top or bottom edge are ignored. The remaining area is split
		// into thirds: the left third goes to the previous page, the middle toggles the menu, and
		// the right third goes to the next page.
		if(p.y > 90 && p.y < (mMainWebView.getHeight()-90)) {
			if(p.x < mMainWebView.getWidth()/3) {
				if (ReaderPreference.getScrollEffect() != 2 || StateManager.isCalculatedTotalPage) {
					onPrevPageTurn();
				}
			} else if(p.x > mMainWebView.getWidth()/3 && p.x < mMainWebView.getWidth()/3 * 2) {
				menuControl();
			} else {
				if (ReaderPreference.getScrollEffect() != 2 || StateManager.isCalculatedTotalPage) {
					onNextPageTurn();
				}
			}
		}
	}
	
	private LinearLayout mViewer_Top_Layout;
	private FrameLayout mViewer_control_layout;
	private TextView mBookAuthorTxt;
	private TextView mBookChapterTxt;
	private TextView mBookNowPageTxt;
	private TextView mBookMenuModeNowPageTxt;
	private SeekBar mBookSeekBar;
	private Boolean controlViewShowing;
	private ImageButton mAddBookmarkImg;
	private ImageView mBookmarkCheckingImg;
	private View mBookmarkNoInfoMode;
	private void menuControl(){
		
		controlViewShowing = !controlViewShowing;
		
		
		setBookinfoLayoutVisibility(controlViewShowing);
		
		if(mUserDataMgr.checkNowPageisBookMark(mReadingMgr.getCurrentBookData())){
			mBookmarkCheckingImg.setVisibility(View.VISIBLE);
			mAddBookmarkImg.setSelected(true);
			// On phones the bookmark marker is hidden while the controls are shown, even when the
			// page has a bookmark.
			if (StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE && controlViewShowing) {
				mBookmarkCheckingImg.setVisibility(View.GONE);
			}
		}else{
			mBookmarkCheckingImg.setVisibility(View.GONE);
			mAddBookmarkImg.setSelected(false);
		}
		
	}
	
	private void setBookinfoLayoutVisibility(boolean isVisibility) {
		if (isVisibility) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			// Leaving fullscreen with the no-limits flag set lets the window keep drawing under
			// the system bars.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			
			mBookmarkNoInfoMode.setVisibility(View.GONE);
			mViewer_Top_Layout.setVisibility(View.VISIBLE);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				mBookAuthorTxt.setVisibility(View.GONE);
			} else if (StateManager.mCurrentDevice == DeviceState.TABLET_DEVICE) {
				mBookAuthorTxt.setVisibility(View.VISIBLE);
			} else if (StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE) {
				mBookAuthorTxt.setVisibility(View.GONE);
			}
			if (StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE) {
				findViewById(R.id.pageinfo_layout).setVisibility(View.VISIBLE);
				if (!StateManager.isCalculatedTotalPage) {
					findViewById(R.id.seekbar_layout).setVisibility(View.VISIBLE);
				}
			}
			if (!StateManager.isCalculatedTotalPage) {
				mBookSeekBar.setVisibility(View.VISIBLE);
			}
			mBookChapterTxt.setVisibility(View.VISIBLE);
			mViewer_control_layout.setVisibility(View.VISIBLE);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mBookmarkNoInfoMode.setVisibility(View.VISIBLE);
			mViewer_Top_Layout.setVisibility(View.GONE);
			mBookAuthorTxt.setVisibility(View.GONE);
			mBookChapterTxt.setVisibility(View.GONE);
			mViewer_control_layout.setVisibility(View.GONE);
		}
	}
	private Handler mContentsClickHandler;
	public void controlContentsClick(int _type, Object _typeValue){
		switch(_type){
		case 1:
			String filePath = String.valueOf(_typeValue);
			// The file path is built relative to the book's work path, with every "../" removed.
			filePath = (mReadingMgr.getCurrentBookData().getWorkPath()+"/"+filePath).replaceAll("\\.\\./", "");
			ReaderDebug.debug("READER_DEBUG", "controlContentsClick filePath : " + filePath);
			mContentsClickHandler.sendMessage(mContentsClickHandler.obtainMessage(_type, Uri.parse(filePath)));
			break;
		case 2:
			LinkValue lv = (LinkValue) _typeValue;
			if(lv.getType()==1){
				String url = lv.getUrl();
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(url);
				i.setData(u);
				startActivity(i);
			}else if(lv.getType()==2){
				String url = lv.getUrl();
				// A single trailing slash is removed so the URL can match a chapter file name
				// exactly. An empty URL would throw here.
				if(url.charAt(url.length()-1)=='/'){
					url = url.substring(0, url.length()-1);
				}
				url = url.replaceAll("\\.\\./", "");
				ReaderDebug.debug("READER_DEBUG", "controlContentsClick url : " + url);
				ReaderDebug.debug("READER_DEBUG", "controlContentsClick lv.getId() : " + lv.getId());
				for( int i=0; i<mReadingMgr.getCurrentBookData().getChapterDataList().size(); i++ ){
					ChapterData tempChapter = (ChapterData) mReadingMgr.getCurrentBookData().getChapterDataList().get(i);
					if( tempChapter.getFileName().equals(url) ){
						mReadingMgr.getCurrentBookData().setNowChapterIndex(i);
						// A link with an empty id opens the chapter without choosing a section.
						if(!lv.getId().equals("")) {
							mReadingMgr.getCurrentBookData().setSelectedSectionId(lv.getId());
						}
						mContentsClickHandler.sendMessage(mContentsClickHandler.obtainMessage(_type));
						break;
					}
				}
			}
			
			break;
		case 3:
			mContentsClickHandler.sendMessage(mContentsClickHandler.obtainMessage(_type));
			break;
		default:
			break;
		}
		
	}
	private int mBackLoadChapterIndex;
	private void initBackWebView(){
		mBackWebView = new  CustomWebView(EPubViewer.this);
		// The back view is given the full display size so it lays pages out the same way the
		// visible view does, even though it is never added to a layout.
		mBackWebView.setLayoutParams(new WindowManager.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight()));
		mBackWebView.layout(0, 0,  getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
		
		mBackWebView.getSettings().setJavaScriptEnabled(true);
		// Cache mode 2 is WebSettings.LOAD_NO_CACHE, so each chapter is loaded fresh.
		mBackWebView.getSettings().setCacheMode(2);
		
		mBackWebView.setVerticalScrollBarEnabled(false);
		mBackWebView.setHorizontalScrollBarEnabled(false);
		
		mBackWebView.setWebChromeClient(new MyWebChromeClient());
		mBackWebView.addJavascriptInterface(new BackWebViewJSObject(), "BackViewObject");
		
	}
	
	public void startTotalPageCalculate(){
		ReaderDebug.debug("READER_DEBUG", "startTotalPageCalculate()");
		StateManager.isCalculatedTotalPage = true;
		// Page counting turns off the curl effect and hides its view until counting finishes.
		if (ReaderPreference.getScrollEffect() == 2 && mCurlView != null) {
			StateManager.is3DPageTurn = false;
			mCurlView.setVisibility(View.GONE);
			prevent3DPageTurn();
		}
		mBackLoadChapterIndex = 0;
		initBackWebView();
		// While counting, the orientation is locked to one fixed orientation per display rotation
		// code, so the page layout does not change part way through.
		if (getRotation() == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (getRotation() == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		} else if (getRotation() == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		} else if (getRotation() == 3) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		
		mBookSeekBar.setVisibility(View.GONE);
		mBookNowPageTxt.setText("페이지 계산 중입니다...0%");
		if (StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE) {
			mBookMenuModeNowPageTxt.setText("페이지 계산 중입니다...0%");
			findViewById(R.id.seekbar_layout).setVisibility(View.GONE);
		}
		
		
		
		mLoadManager.setLoadState(LoadState.LOAD, LoadingMode.TOTAL_CONTENTS_MODE);
	}
	
	public void finishTotalPageCalculate(){
		ReaderDebug.debug("READER_DEBUG", "mTotalPageCountingHandler calculate end ");
		// The back view is destroyed here. Later counting or search runs create a new one through
		// initBackWebView.
		mBackWebView.clearCache(true);
		mBackWebView.destroy();
		
		if (StateManager.isCalculatedTotalPage) {
			StateManager.isCalculatedTotalPage = false;
		}
		
		StateManager.mCurrentLoadingState = StateManager.LoadingState.CHAPTER_CONTENTS_LOAD;
		
		StateManager.mSearchDataState = true;
		
		if(!isFixedViewMode){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		
		mBookSeekBar.setVisibility(View.VISIBLE);
		if (StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE) {
			findViewById(R.id.seekbar_layout).setVisibility(View.VISIBLE);
		}
		
		mReadingMgr.setTotalPageData();
		mReadingMgr.addToBookDataXMLFile();
		// Seek positions are zero-based, so a 300-page book gives positions 0 to 299.
		mBookSeekBar.setMax(mReadingMgr.getCurrentBookData().getBookTotalPageCount()-1);
		
		closeProgressDialog();
		
		// With the curl effect, the page turner is rebuilt with the new page count behind the
		// progress dialog.
		if (ReaderPreference.getScrollEffect() == 2) {
			showProgressDialog();
			
			initPageTurn();
			
			pageWatcher.setPageCount(mReadingMgr.getCurrentBookData().getBookTotalPageCount());
		}
		
		//Server Book Data Setting Check
		if(mReadingMgr.getCurrentBookData().getPercentInTotal()>-1.0){
			mReadingMgr.convertServerData();
			mLoadManager.setLoadState(LoadState.LOAD, LoadingMode.CHAPTER_CONTENTS_MODE);
		}else{
			mReadingMgr.convertServerData();
			mMainWebView.loadUrl("javascript:setPageIndex("+(mReadingMgr.getCurrentBookData().getNowPageIndex()-1)+");");
			updateReadPosition();
			setPageInfo();
		}
	}
	
}
