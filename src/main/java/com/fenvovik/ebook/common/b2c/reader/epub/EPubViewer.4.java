package com.fenvovik.ebook.common.b2c.reader.epub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garnobex.pageflip.curl.CurlView;
import com.garnobex.pageflip.curl.OnPageFlipDone;
import com.garnobex.pageflip.curl.PageWatcher;
import com.garnobex.pageflip.curl.WaitScrollAfter;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderDebug;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderPreference;
import com.fenvovik.ebook.common.b2c.reader.common.RecycleUtils;
import com.fenvovik.ebook.common.b2c.reader.epub.data.ChapterData;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.AdManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.LoadManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.PopupManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.ReadingDataManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.StateManager;

public class EPubViewer extends Activity implements CurlView.SizeChangedObserver, WaitScrollAfter.ScrollAfterListener, LoadManager.LoadStateListener{
	public static PopupManager popupManager = null;

	private GestureDetector mGestureDetector;
	
	private FrameLayout mViewer_root_layout;
	private FrameLayout mViewer_control_layout;
	private FrameLayout mViewer_bookinfo_layout;
	private LinearLayout mViewer_Top_Layout;
	private ImageView mViewer_Back_Img;
	private ImageView mViewer_shadow_bg_land;
	private ImageView mViewer_shadow_bg_port;

	public PageWatcher pageWatcher;
	public CurlView mCurlView;
	private ImageView imgView1;
	private ImageView imgView2;
	private ViewFlipper switcher;
	private LinearLayout mViewer_page_info_layout;
	
	private CustomWebView mMainWebView;
	private ReadingDataManager mReadingMgr;
	Intent intentWebViewer;

	private ImageButton mAddBookmarkImg;
	private ImageButton mBookInfoBtn;
	private ImageButton mBookmarkBtn;
	private ImageView mBookmarkCheckingImg;
	private FrameLayout mBookmarkCheckingLayout;
	private View mBookmarkNoInfoMode;
	private ImageButton mFontBtn;
	private ImageButton mModeLockBtn;
	private ImageButton mMyLibraryBtn;
	private ImageButton mSearchBtn;
	private ImageButton mSetupBtn;
	private ImageButton mcontentsBtn;

	private TextView mBookTitleTxt;
	private TextView mBookAuthorTxt;
	private TextView mBookNowPageTxt; 
	private TextView mBookChapterTxt;
	private TextView mBookMenuModeNowPageTxt; 
	private SeekBar mBookSeekBar;
	
	public int defaultFontSize;

	private Boolean controlViewShowing;
	private int mLanscapeMargin;
	private int mPortraitMargin;

	private Boolean isFixedViewMode;
	private Configuration mCurrentconfiguration;

	CustomWebView.OnSizeChangeListener mWebViewSizeChangeListener;
	View.OnClickListener viewerBtnCilckListener;
	View.OnClickListener viewerPopupBtnOnClick;
	GestureDetector.OnGestureListener listenerOnGestureHook;
	GestureDetector.OnDoubleTapListener doubleTabListener;

	private boolean openPopup;
	private Point tabPoint;

	View.OnTouchListener listenerOnTouch;
	private Handler mPageTurnEffectHandler;
	SeekBar.OnSeekBarChangeListener seekBarListener;
	AdManager adController;

	
	@Override
	protected void onDestroy() {
		reSetDisplayLockShort();
		ReaderDebug.Debug("READER_DEBUG", "WebViewer.onDestroy()");
		try {
			printMemory("onDestroy() start");
			
			closeProgressDialog();
			if (StateManager.mAdState) {
				adController.destroyAdAlive();
			}
			
			switcher.stopFlipping();
			
			if (mMainWebView != null) {
				mMainWebView.stopLoading();
			}
			mMainWebView.freeMemory();
			mMainWebView.clearCache(true);

			// Views are recycled and the shared popup manager is released only when the activity
			// is really finishing, not when it is only being recreated.
			if (isFinishing()) {
				RecycleUtils.recursiveRecycle(mViewer_root_layout);
				clearPopupView();
			}
			
			System.gc();

			printMemory("onDestroy() start");

		} catch (Exception e) {
			ReaderDebug.Error("READER_DEBUG", "WebViewer.onDestroy() " + e.getMessage());
			e.printStackTrace();
		}

		super.onDestroy();
	}

	private void clearDrawCache(View view) {
		view.clearAnimation();
		view.setBackgroundDrawable(null);
		view.destroyDrawingCache();
	}
	

	/**
	 * popupManager is static and would otherwise keep a reference to this activity's popups after
	 * the activity is gone.
	 */
	private void clearPopupView() {
		if (popupManager != null) {
			popupManager = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ReaderDebug.Debug("READER_DEBUG", "onSaveInstanceState(Bundle)");
		// The launching intent is kept so that it is still available if the activity is recreated.
		intentWebViewer = getIntent();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		ReaderDebug.Debug("READER_DEBUG", "onRestoreInstanceState(Bundle)");
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		mCurrentconfiguration = newConfig;
		ReaderDebug.Debug("READER_DEBUG", "onConfigurationChanged getKeyboardState : " + newConfig.hardKeyboardHidden);
		ReaderDebug.Debug("READER_DEBUG", "onConfigurationChanged getKeyboardState : " + newConfig.keyboardHidden);

		ReaderDebug.debug("3DPageTurn", "onConfigurationChanged ");
		switcher.setVisibility(View.INVISIBLE);
		mBookSeekBar.setVisibility(View.GONE);
		if (ReaderPreference.getScrollEffect() == 2 && mCurlView != null) {
			mCurlView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The rotation preference maps to an orientation: 0 follows the sensor, 1 is portrait, 2 is
	 * landscape, 3 is reverse portrait and 4 is reverse landscape. Any other value leaves the
	 * orientation unchanged.
	 */
	private void initRotationMode() {
		try {
			int isAutoRotateOn = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
			
			switch (ReaderPreference.getRotationMode()) {
				case 0:   //자동
					isFixedViewMode = false;
					// With system auto-rotate off, automatic mode still fixes the screen to
					// portrait instead of following the sensor.
					if (isAutoRotateOn == 0) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
					
					break;
					
				case 1:  //세로
					isFixedViewMode = true;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
					
				case 2:  //90
					isFixedViewMode = true;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
					
				case 3:  //180
					isFixedViewMode= true;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
					
				case 4:  //270
					isFixedViewMode = true;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
	
				default:
					break;
			}
		} catch (Settings.SettingNotFoundException e) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			e.printStackTrace();
		}
	}

	private void initPageTurn() {
		// The curl view is set up only when the page-turn effect preference is 2 (3D) and the
		// total page count is neither calculated nor still being worked out by a full-contents
		// load.
		if (ReaderPreference.getScrollEffect() == 2 && (StateManager.isCalculatedTotalPage == false && StateManager.mCurrentLoadingState != StateManager.LoadingState.TOTAL_CONTENTS_LOAD) ) {
			mCurlView = (CurlView) findViewById(R.id.flip);
			mCurlView.setVisibility(View.VISIBLE);
			mCurlView.setBackgroundColor(Color.WHITE);
			mCurlView.setAllowLastPageCurl(false);
			
			pageWatcher = new PageWatcher(this, mCurlView);
			// -1 means the total page count is not known yet
			if(mReadingMgr.getCurrentBookData().getBookTotalPageCount() != -1){
				pageWatcher.setPageCount(mReadingMgr.getCurrentBookData().getBookTotalPageCount());
			}
			mCurlView.setPageProvider(pageWatcher);
			
			mCurlView.setSizeChangedObserver(EPubViewer.this);
			mCurlView.setOnPageFlipDone(new OnPageFlipDone() {

				@Override
				public void onPageFlipRightDoneAfter(CurlView view) {

				}

				@Override
				public void onPageFlipRightDone() {
					try {
						pageWatcher.flipRightDone();
						ReaderDebug.Debug("Currentpage", "setOnPageFlipDone onPageFlipRightDone");
						setPageIn3DMode(1);
					} catch (Exception e) {
						ReaderDebug.Debug("READER_DEBUG", "onPageFlipRightDone " + e.getMessage());
						
						prevent3DPageTurn();
						// If the curl view cannot finish the flip, 3D turning is switched off and
						// the web view is sent back to the current page. The script's setPageIndex
						// takes a 0-based index, while the reader keeps a 1-based one.
						mMainWebView.loadUrl("javascript:setPageIndex(" + (mReadingMgr.getCurrentBookData().getNowPageIndex() - 1) + ");");
					}
				}

				@Override
				public void onPageFlipLeftDoneAfter(CurlView view) {

				}

				@Override
				public void onPageFlipLeftDone() {
					try {
						pageWatcher.flipLeftDone();
						ReaderDebug.Debug("Currentpage", "setOnPageFlipDone onPageFlipLeftDone");
						setPageIn3DMode(0);
					} catch (Exception e) {
						ReaderDebug.Debug("READER_DEBUG", "onPageFlipRightDone " + e.getMessage());
						
						prevent3DPageTurn();
						mMainWebView.loadUrl("javascript:setPageIndex(" + (mReadingMgr.getCurrentBookData().getNowPageIndex() - 1) + ");");
					}	

				}

			});

			mCurlView.setOnTouchEvent(new CurlView.OnTouchEvent() {
				@Override
				public void onTapUp(int x, int y) {
					ReaderDebug.debug("READER_DEBUG", "onTapUp x = " );
					// The result records whether this tap closed an open popup, so the hit-test
					// reply from findTagUnderPoint can tell a dismissing tap from a tap on the
					// content.
					openPopup = popupManager.closePopup();
					
					tabPoint = new Point(x, y);

					// The tap point is given in screen pixels, but the page script works in
					// unscaled content coordinates, so both axes are divided by the web view's
					// current scale.
					mMainWebView.loadUrl("javascript:findTagUnderPoint(" 
							+ (x / mMainWebView.getScale()) 
							+ "," + (y / mMainWebView.getScale()) + ");");
					
				}

				@Override
				public void onLongPress(int x, int y) {

				}
			});
			mCurlView.setOnPageStartEnd(new CurlView.OnPageStartEnd() {
				@Override
				public void onStart() {
				}

				@Override
				public void onEnd() {
					ReaderDebug.Debug("READER_DEBUG", "OnPageStartEnd onEnd");
					showLastPagePopup();
				}
			});

			pageWatcher.setOnRequestPage(new PageWatcher.OnRequestPage() {
				@Override
				public void request(int index) {
					ReaderDebug.debug("3DPageTurn", "setOnRequestPage request");
					
					if (index >= 0 && index <= mReadingMgr.getCurrentBookData().getBookTotalPageCount()) {
						mPageTurnEffectHandler.sendMessage(mPageTurnEffectHandler.obtainMessage(1, index));
					}
				}

				@Override
				public void pageReady() {
					ReaderDebug.debug("3DPageTurn", "setOnRequestPage pageReady");
					mCurlView.setVisibility(View.VISIBLE);
					switcher.setVisibility(View.VISIBLE);
					setPageInfo();
					if (controlViewShowing) {
						mBookSeekBar.setVisibility(View.VISIBLE);
						
					}
					closeProgressDialog();
					StateManager.isMoveSearchPage = false;
					// Rotation is unlocked again only after a page is ready, and only in automatic
					// mode. A fixed orientation chosen in the settings is left as it is.
					if (!isFixedViewMode) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
				}
			});
			StateManager.is3DPageTurn = true;

			// The chapter and page shown when 3D mode starts are stored as the reference point
			// that the curl view's page indexes are counted from.
			mReadingMgr.getCurrentBookData().set3DControlChapterIndex(mReadingMgr.getCurrentBookData().getNowChapterIndex());
			mReadingMgr.getCurrentBookData().set3DControlPageIndex(mReadingMgr.getCurrentBookData().getNowPageIndex());
		}
	}
	

	// mode: 0 = previous page, 1 = next page
	private void setPageIn3DMode(int mode) {
		popupManager.closePopup();
		ReaderCommon.effectSound();
		switch (mode) {
		case 0:
			// Page indexes within a chapter start at 1, so only an index above 1 can simply be
			// decremented. On page 1 of chapter 0 nothing changes.
			if (mReadingMgr.getCurrentBookData().getNowPageIndex() > 1) {
				mReadingMgr.getCurrentBookData().setNowPageIndexDecrease();
			} else {
				if (mReadingMgr.getCurrentBookData().getNowChapterIndex() != 0) {
					int nowChapterId = mReadingMgr.getCurrentBookData().getNowChapterIndex();
					// Stepping back from the first page of a chapter lands on the previous
					// chapter's last page, taken as the gap between the two chapters' start pages.
					// For example, start pages 40 and 25 give page index 15 in the previous
					// chapter.
					mReadingMgr.getCurrentBookData().setNowPageIndex(((ChapterData) mReadingMgr.getCurrentBookData().getChapterDataList().get(nowChapterId)).getStartPage() - ((ChapterData) mReadingMgr.getCurrentBookData().getChapterDataList().get(nowChapterId - 1)).getStartPage());
					mReadingMgr.getCurrentBookData().setNowChapterIndex(nowChapterId - 1);
				} 
			}
			break;
		case 1:
			// getHavePage() is the number of pages in the current chapter. Past its last page the
			// reader moves to page 1 of the next chapter, and on the last page of the last chapter
			// only the last-page popup is shown.
			if (mReadingMgr.getCurrentBookData().getNowPageIndex() < mReadingMgr.getNowChapterData().getHavePage()) {
				mReadingMgr.getCurrentBookData().setNowPageIndexIncrease();
			} else {
				if (mReadingMgr.getCurrentBookData().getNowChapterIndex() != mReadingMgr.getCurrentBookData().getChapterDataList().size() -1) {
					int nowChapterId = mReadingMgr.getCurrentBookData().getNowChapterIndex();
					mReadingMgr.getCurrentBookData().setNowPageIndex(1);
					mReadingMgr.getCurrentBookData().setNowChapterIndex(nowChapterId + 1);
				} else {
					showLastPagePopup();
				}
			}
			
			break;
		}
		ReaderDebug.Debug("Currentpage", "setPageIn3DMode Current page : " + mReadingMgr.getCurrentBookData().getNowPageIndex());
		ReaderDebug.Debug("Currentpage", "setPageIn3DMode Current page(T) : " + (mReadingMgr.getCurrentBookData().getNowPageIndex() + mReadingMgr.getNowChapterData().getStartPage()));
		ReaderDebug.Debug("Currentpage", "setPageIn3DMode CurlView page : " + pageWatcher.getIndex());
		
		updateReadPosition();
		setPageInfo();
	}

	public void setBackgroundIn3DMode() {
		// A GONE curl view means 3D drawing was stopped. The curl view is rewound behind a
		// progress dialog, and the flipper is hidden until pageReady shows both views again.
		if (ReaderPreference.getScrollEffect() == 2 && mCurlView.getVisibility() == View.GONE) {
			showProgressDialog();
			pageWatcher.rewind(false);
			switcher.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only tablet and phone layouts exist. On any other device type the activity finishes before
	 * any view field is assigned.
	 */
	private void initContentView() {
		printMemory("initContentView() start");
		ReaderDebug.debug("READER_DEBUG", "initContentView() StateManager.mCurrentDevice : " + StateManager.mCurrentDevice);
		if (StateManager.mCurrentDevice == StateManager.DeviceState.TABLET_DEVICE) {
			setContentView(R.layout.reader_viewer_control_tablet);
		} else if (StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE) {
			setContentView(R.layout.reader_viewer_control_phone);

			// On phones the page margins are zero in both orientations.
			mPortraitMargin = 0;
			mLanscapeMargin = 0;

		} else {
			finish();
			return;
		}

		mViewer_Back_Img = (ImageView) findViewById(R.id.reader_viewer_back_img);
		mViewer_bookinfo_layout = (FrameLayout) findViewById(R.id.reader_viewer_bookinfo_layout);
		mViewer_Top_Layout = (LinearLayout) findViewById(R.id.reader_viewer_top_layout);
		mViewer_shadow_bg_port = (ImageView) findViewById(R.id.reader_viewer_shadow_bg_port);
		mViewer_shadow_bg_land = (ImageView) findViewById(R.id.reader_viewer_shadow_bg_land);
		mViewer_root_layout = (FrameLayout) findViewById(R.id.reader_viewer);
		mViewer_control_layout = (FrameLayout) findViewById(R.id.reader_viewer_control);
		mViewer_page_info_layout = (LinearLayout) findViewById(R.id.reader_page_info_view);
		

		mBookSeekBar = (SeekBar) findViewById(R.id.reader_seekbar);
		// seekBarListener and the click, touch and gesture listeners must already be built before
		// this method runs. Otherwise null listeners are registered here.
		mBookSeekBar.setOnSeekBarChangeListener(seekBarListener);
		mBookTitleTxt = (TextView) findViewById(R.id.reader_viewer_title_txt);
		mBookTitleTxt.setSelected(true);
		mBookTitleTxt.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mBookTitleTxt.setFocusable(false);

		mBookAuthorTxt = (TextView) findViewById(R.id.reader_viewer_author_txt);
		mBookNowPageTxt = (TextView) findViewById(R.id.reader_viewer_page_txt);
		mBookMenuModeNowPageTxt = (TextView) findViewById(R.id.reader_viewer_page_txt_menu);
		mBookChapterTxt = (TextView) findViewById(R.id.reader_viewer_chapter_txt);
		mFontBtn = (ImageButton) findViewById(R.id.reader_viewer_font_btn);
		mBookInfoBtn = (ImageButton) findViewById(R.id.reader_viewer_title_btn);
		mMyLibraryBtn = (ImageButton) findViewById(R.id.reader_viewer_mylibrary_btn);
		mcontentsBtn = (ImageButton) findViewById(R.id.reader_viewer_contents_btn);
		mBookmarkBtn = (ImageButton) findViewById(R.id.reader_viewer_bookmark_btn);
		mSearchBtn = (ImageButton) findViewById(R.id.reader_viewer_search_btn);
		mAddBookmarkImg = (ImageButton) findViewById(R.id.reader_viewer_bookmark_img);
		mBookmarkCheckingLayout = (FrameLayout) findViewById(R.id.reader_viewer_bookmark_checking_layout);
		mBookmarkCheckingImg = (ImageView)findViewById(R.id.reader_viewer_bookmark_checking_img);
		mBookmarkCheckingImg.setVisibility(View.GONE);
		mModeLockBtn = (ImageButton) findViewById(R.id.reader_viewer_lock_btn);
		mSetupBtn = (ImageButton) findViewById(R.id.reader_viewer_setup_btn);
		mBookmarkNoInfoMode = findViewById(R.id.reader_viewer_bookmark_noinfomode);

		
		mFontBtn.setOnClickListener(viewerPopupBtnOnClick);
		mBookInfoBtn.setOnClickListener(viewerPopupBtnOnClick);
		mMyLibraryBtn.setOnClickListener(viewerBtnCilckListener);
		mcontentsBtn.setOnClickListener(viewerPopupBtnOnClick);
		mBookmarkBtn.setOnClickListener(viewerPopupBtnOnClick);
		mSearchBtn.setOnClickListener(viewerPopupBtnOnClick);
		mAddBookmarkImg.setOnClickListener(viewerPopupBtnOnClick);
		mModeLockBtn.setOnClickListener(viewerPopupBtnOnClick);
		mSetupBtn.setOnClickListener(viewerPopupBtnOnClick);
		mBookmarkCheckingImg.setOnClickListener(viewerBtnCilckListener);
		mBookmarkNoInfoMode.setOnClickListener(viewerBtnCilckListener);
		
		imgView1 = (ImageView) findViewById(R.id.reader_viewer_slideimage1);
		imgView2 = (ImageView) findViewById(R.id.reader_viewer_slideimage2);

		switcher = (ViewFlipper) findViewById(R.id.reader_viewer_switcher);
		

		mMainWebView = (CustomWebView) findViewById(R.id.reader_viewer_webview);
		updateBackgroundColor();

		// The web view's built-in default font size is kept as the base for later font-size
		// changes.
		defaultFontSize = mMainWebView.getSettings().getDefaultFontSize();
		mMainWebView.getSettings().setJavaScriptEnabled(true);

		// Caching is turned off and the cache is cleared, so content from an earlier book or
		// layout is never shown from cache.
		mMainWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mMainWebView.clearCache(true);
		mMainWebView.setVerticalScrollBarEnabled(false);
		mMainWebView.setHorizontalScrollBarEnabled(false);
		mMainWebView.setWebViewClient(new MyWebViewClient());
		// The page scripts call back into the app through the name "JSObject".
		mMainWebView.addJavascriptInterface(new MyJavaScriptObject(), "JSObject");
			mMainWebView.setOnTouchListener(listenerOnTouch);
		mMainWebView.setOnSizeChangeListener(mWebViewSizeChangeListener);
		

		// The web view is laid out at the full device size before it is first measured, so early
		// script calls see the real page size.
		mMainWebView.layout(0, 0, getDeviceWidth(), getDeviceHeight());

		mGestureDetector = new GestureDetector(listenerOnGestureHook);
		mGestureDetector.setOnDoubleTapListener(doubleTabListener);

		printMemory("initContentView() end");
	}
}
