package com.fenvovik.ebook.common.b2c.reader.epub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.reader.common.EffectUtil;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderDebug;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderFileUtil;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderPreference;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderStringUtil;
import com.fenvovik.ebook.common.b2c.reader.common.RecycleUtils;
import com.fenvovik.ebook.common.b2c.reader.epub.adapter.BookmarkAdapter;
import com.fenvovik.ebook.common.b2c.reader.epub.adapter.SearchListAdapter;
import com.fenvovik.ebook.common.b2c.reader.epub.adapter.SeparatedListAdapter;
import com.fenvovik.ebook.common.b2c.reader.epub.data.BookmarkData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.ChapterData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.CurrentBookData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.SearchData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.SearchListIndexorData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.UserData;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.AdManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.LoadManager.LoadState;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.LoadManager.LoadingMode;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.LoadManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.PopupManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.ReadingDataManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.StateManager.DeviceState;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.StateManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.UserDataManager;
import com.garnobex.pageflip.curl.CurlView;
import com.garnobex.pageflip.curl.OnPageFlipDone;
import com.garnobex.pageflip.curl.PageWatcher;
import com.garnobex.pageflip.curl.WaitScrollAfter;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * The activity is its own CurlView size observer, its own WaitScrollAfter listener and its own
 * LoadManager listener, so the callbacks onSizeChanged, onAfter, onReady, onLoadStart,
 * onCalculatePage, onScroll and onLoadFinish below all act on this instance's fields.
 */
public class EPubViewer extends Activity implements CurlView.SizeChangedObserver, WaitScrollAfter.ScrollAfterListener,
        LoadManager.LoadStateListener {

    // View loading states held in mStatusViewLoad.
    static final int VIEW_LOAD_READY = 1;
    static final int VIEW_LOAD_PAGE_STARTED = 2;
    static final int VIEW_LOAD_PAGE_FINISHED = 3;
    static final int VIEW_LOAD_ENDED = 4;
    static final int VIEW_COLOR_CHAGNE = 5;
    static final int VIEW_PAGE_SETTING = 6;
    /**
     * While mStatusViewLoad equals VIEW_SEARCH_READY, onPageStarted skips its work, onPageFinished
     * asks for inner text instead of pagination, and MyWebChromeClient asks the back web view for
     * chapter text instead of a page calculation.
     */
    static final int VIEW_SEARCH_READY = 7;

    /**
     * Static, so the value is shared by every instance of the viewer and outlives any one
     * activity; listenerPicture only moves it from VIEW_LOAD_PAGE_FINISHED to VIEW_LOAD_ENDED, and
     * contentsViewingStart puts it back to VIEW_LOAD_READY.
     */
    public static int mStatusViewLoad = VIEW_LOAD_READY;
    /**
     * Side length in pixels of the square touch area at the top-left corner that setViewSize
     * builds for both orientations.
     */
    private static int BOOKMARK_TOUCH_OFFSET = 65;

    /**
     * Set to true in onPause when a loading dialog was still on screen and the activity is not
     * finishing, so the interrupted load can be told apart from a normal pause.
     */
    private static Boolean mPauseForLoading = false;
    /**
     * Static and public so that other classes can reach the popups; clearPopupView sets it to null
     * only when the activity is finishing, and most handlers here call it without a null check.
     */
    public static PopupManager popupManager = null;
    private ProgressDialog mLoadingProgressDlg;
    private LoadManager mLoadManager;

 /***************BookMark 관련 데이터***************/
    public static Button bookMarkEditButton;

    public static List<BookmarkData> bookMakrDeleteList;

    /**
     * printTimeLog reports (end - start) divided by 1000.0, so both values must be set in the same
     * time unit before it is called.
     */
    public static long start;
    public static long end;
    private static final int mInt_AnimationDuration = 230;

	/**
	 * Refreshed from getIntent() in onCreate, onSaveInstanceState and the web view size listener.
	 */
	Intent intentWebViewer = null;

    private BookmarkAdapter bookmarkAdapter;
    private int currentFontSize;
    private int fontSizeLevel;
    private int fontSizeValue;
    private ImageView guideView;
    private ImageView imgView1;
    private ImageView imgView2;
    private ImageButton mAddBookmarkImg;
    private CustomWebView mBackWebView;
    private ImageButton mBookInfoBtn;
    Rect mBookMarkAreaForLandscape;
    Rect mBookMarkAreaForPortrait;
    private ImageButton mBookmarkBtn;
    private ImageView mBookmarkCheckingImg;
    private FrameLayout mBookmarkCheckingLayout;
    private View mBookmarkNoInfoMode;
    public CurlView mCurlView;

	/**
	 * Read by getRotation() to decide whether the display's rotation value must be adjusted;
	 * onConfigurationChanged replaces it with the new configuration.
	 */
	private Configuration mCurrentconfiguration = null;
    private ImageButton mFontBtn;
    private GestureDetector mGestureDetector;
    private CustomWebView mMainWebView;
    private ImageButton mModeLockBtn;
    private ImageButton mMyLibraryBtn;
    protected PowerManager mPowerMgr;
    protected PowerManager.WakeLock mPowerMgrWakeLock;
    private ReadingDataManager mReadingMgr;
    private ImageButton mSearchBtn;
    private WebView mSearchWebView;
    private RelativeLayout mSetBgLayout;
    private ImageButton mSetupBtn;
    private UserDataManager mUserDataMgr;
    private ImageView mViewer_Back_Img;
    private LinearLayout mViewer_Top_Layout;
    private FrameLayout mViewer_bookinfo_layout;
    private FrameLayout mViewer_control_layout;
    private LinearLayout mViewer_page_info_layout;
    private FrameLayout mViewer_root_layout;
    private ImageView mViewer_shadow_bg_land;
    private ImageView mViewer_shadow_bg_port;
    private ImageButton mcontentsBtn;
    public PageWatcher pageWatcher;
    private ListView searchList;
    private ImageButton searchListContentsBtn;
    private ImageButton searchListDictionaryBtn;
    private LinearLayout searchListScrollbar;
    private LinearLayout searchListScrollbarTouch;
    private EditText searchText;
    private TextView settingPreview;
	private ViewFlipper switcher = null;

	private AlertDialog.Builder syncDialog = null;
    private View viewPass;
    private ImageView webPreView;
    private float webkitWidth;

	/**
	 * Message codes for mTotalPageCalculateHandler: start the total-page pass, load the next
	 * chapter into the back web view, or finish the pass.
	 */
	final int TOTALPAGE_START = 0;
	final int TOTALPAGE_NEXT_CHAPTER = 1;
	final int TOTALPAGE_FINISH = 2;
	/**
	 * Index of the chapter currently loaded in the back web view during a total-page or search
	 * pass; a negative value makes both the handler and BackWebViewJSObject.setHtmlPageCount
	 * ignore their input.
	 */
	private int mBackLoadChapterIndex = 0;
	/**
	 * Set by changeFontSizeNReLoading and consumed once by setPageControl, which then restores the
	 * position from the percent read so far in the chapter and clears it again.
	 */
	private boolean mIsChangeFontSize = false;

	private TextView mBookTitleTxt = null;
	private TextView mBookAuthorTxt = null;
	private TextView mBookNowPageTxt = null;
	private TextView mBookMenuModeNowPageTxt = null;
	private TextView mBookChapterTxt = null;
	private SeekBar mBookSeekBar = null;

	/**
	 * Runs the outcome of a tap on the page: what 1 shows the tapped image (msg.obj is its Uri) in
	 * a full-size popup, what 2 reloads after an internal link chose a new chapter, and what 3
	 * treats the tap as a page-turn or menu action at tabPoint. controlContentsClick posts all
	 * three.
	 */
	private Handler mContentsClickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				final ImageView imagePopup = (ImageView)findViewById(R.id.reader_viewer_image_popup);
				// The popup stays visible until it is tapped; the click listener hides it again.
				imagePopup.setVisibility(View.VISIBLE);
				Uri uri = (Uri)msg.obj;
				imagePopup.setImageURI(uri);
				imagePopup.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						v.setVisibility(View.GONE);
					}
				});
			} else if(msg.what == 2) {
				// In 3D mode, outside a total-page pass, the PageWatcher setup flag is cleared
				// first so the curl view does not act on the old chapter while the new one loads.
				if (ReaderPreference.getScrollEffect() == 2 && !StateManager.isCalculatedTotalPage) {
					prevent3DPageTurn();
				}
				mLoadManager.setLoadState(LoadManager.LoadState.LOAD, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
			} else if(msg.what == 3) {
				// tabPoint was stored by the touch listener or the CurlView tap callback before
				// the page script reported what lay under the tap, so it still holds that tap's
				// position.
				handlePageAction(tabPoint);
			}
		}
	};

	/**
	 * Carries 3D page-turn work to the main thread: what 1 comes from PageWatcher's page request
	 * and scrolls the web view to that book page; what 2 comes from scrollAfter with the absolute
	 * page now shown, which is captured for the curl view.
	 */
	private Handler mPageTurnEffectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				scrollToPage((int)msg.obj);
			} else if (msg.what == 2) {
				if (StateManager.is3DPageTurn) {
					ReaderDebug.debug("3DPageTurn", "scrollAfter 3D nowChapter : " + mReadingMgr.getCurrentBookData().get3DControlChapterIndex());
					ReaderDebug.debug("3DPageTurn", "scrollAfter 3D nowChapter startpage : " + mReadingMgr.getCurrentBookData().getChapterDataList().get(mReadingMgr.getCurrentBookData().get3DControlChapterIndex()).getStartPage());
					ReaderDebug.debug("3DPageTurn", "scrollAfter pageIndex : " + (int)msg.obj);
					// Only when pageWatcher.setup accepts the page index is anything captured;
					// then either the current web view drawing becomes the watcher's page bitmap
					// or the watcher is moved on to its next page.
					if(pageWatcher.setup((int)msg.obj)) {
						if(pageWatcher.needCapture()) {
							Bitmap b = screenShot();
							ReaderDebug.debug("3DPageTurn", "scrollAfter screenShot :" + (int)msg.obj);
							pageWatcher.setPage(b);
						} else {
							pageWatcher.nextPage();
							screenShot();
						}
					}
				}
			}
		}
	};

	private Handler mTotalPageCalculateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {


			// Messages can still arrive after closeView has set mReadingMgr to null or after the
			// back chapter index was made negative; those are dropped here.
			if (mReadingMgr == null || mReadingMgr.getCurrentBookData() == null || mBackLoadChapterIndex < 0) {
				return;
			}

			if (msg.what == TOTALPAGE_START) {
				startTotalPageCalculate();
			} else if (msg.what == TOTALPAGE_NEXT_CHAPTER) {
				// Progress is the share of chapters already counted, cut to a whole number: with
				// 12 chapters and mBackLoadChapterIndex 3 it shows 25, and with index 7 it shows
				// 58 (58.33 truncated).
				int progress = (int) ((double)mBackLoadChapterIndex / mReadingMgr.getCurrentBookData().getChapterDataList().size() * 100);
				ReaderDebug.debug("READER_DEBUG", "mTotalPageCountingHandler progress : " + progress);
				mBookNowPageTxt.setText("페이지 계산 중입니다.. " + progress+"%");
				if (StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE) {
					mBookMenuModeNowPageTxt.setText("페이지 계산 중입니다.. " + progress+"%");
				}
				// Asking for LOAD in TOTAL_CONTENTS_MODE leads to startLoad, which loads chapter
				// mBackLoadChapterIndex into the back web view.
				mLoadManager.setLoadState(LoadManager.LoadState.LOAD, LoadManager.LoadingMode.TOTAL_CONTENTS_MODE);
			} else if (msg.what == TOTALPAGE_FINISH) {
				finishTotalPageCalculate();
			}
		};

	};
    /**
     * Each call to searchListScrollBar replaces this with a new Runnable, so removeCallbacks only
     * cancels the one most recently posted.
     */
    private Runnable scrollBarRunnable;
	/**
	 * Filled from the main web view's settings in initContentView; it stays -1 until then.
	 */
	public int defaultFontSize = -1;
	private WebView mSearchDictionary = null;

	private List<PopupWindow> mPopupWindowList = new ArrayList<PopupWindow>();
	private List<ImageButton> mBtnList = new ArrayList<ImageButton>();
	/**
	 * Whether the top and bottom control layouts are on screen; menuControl flips it, and
	 * setPageInfo and setViewSize read it to choose which bookmark marker and author text to show.
	 */
	private Boolean controlViewShowing = false;
	private Boolean isDrm = false;
	/**
	 * Orientation lock: when false, the end of a load (contentsViewingStart, pageReady,
	 * finishTotalPageCalculate) gives orientation back to the sensor; when true the locked
	 * orientation is kept.
	 */
	private Boolean isFixedViewMode = false;
	private HtmlStringMaker mHtmlStringMaker = null;

	private List<SearchData> mSearchDatas = new ArrayList<SearchData>();
	private boolean mBlackMode = false;
	private boolean mBookmarkEditMode = false;
	/**
	 * Page layout mode passed to the page script; requestCalculatePage sets 0 on phones and on
	 * tablets in portrait, and 1 on tablets in landscape.
	 */
	private int mPageMode = 0;
	private String changeString = "";
	private String searchWord = "";
	private WindowManager.LayoutParams lp = null;
	private SearchListAdapter searchListAdapter = null;
	private SeparatedListAdapter separatedListAdapter = null;
	/**
	 * Side paddings for the page-info and control layouts; initContentView sets both to 0 on
	 * phones.
	 */
	private int mPortraitMargin = 20;
	private int mLanscapeMargin = 20;
	private int mTempHeight = 0;
	/**
	 * One Toast is kept and reused, so its duration is fixed by the first showToast call and later
	 * calls only replace its view.
	 */
	private Toast toast = null;

	/**
	 * Reacts only when the load state is FINISH, so a size change during a load does nothing. It
	 * sets the orientation from the new size, re-lays out the controls, and forces a fresh chapter
	 * load by going from READY to LOAD; it always returns false.
	 */
	CustomWebView.OnSizeChangeListener mWebViewSizeChangeListener = new CustomWebView.OnSizeChangeListener () {
		@Override
		public boolean onWebViewSizeChanged(int w, int h) {
			int ww = EPubViewer.this.getWindowManager().getDefaultDisplay().getWidth();
			int wh = EPubViewer.this.getWindowManager().getDefaultDisplay().getHeight();
			ReaderDebug.debug("READER_DEBUG", "------------------------------mWebViewSizeChangeListener ww : "+ww + ", wh : "+wh);
			ReaderDebug.debug("READER_DEBUG", "------------------------------mWebViewSizeChangeListener w : "+w + ", h : "+h);
			/*
			 * 회전 이전 webview size chage사이즈가 load상태가 finish 일때, ready 상태로 바꿔주고 , load로 바꿔 주고
			 */
			if(mLoadManager.getLoadState() == LoadManager.LoadState.FINISH) {

				// A width greater than the height counts as landscape, for example 1280 x 800; a
				// square view counts as portrait.
				if(w > h) {
					StateManager.mCurrentOrientation = StateManager.OrientationState.LANDSCAPE;
				} else {
					StateManager.mCurrentOrientation = StateManager.OrientationState.PORTRAIT;
				}

				setViewSize();
				popupManager.updatePopupWindow();

				intentWebViewer = getIntent();

				// When the first-page ad is on screen, the ad manager is told about the new size
				// before the reload starts.
				if(isShowingAd) {
					adController.configurationChanged();
				}
				// Setting READY right before LOAD makes the loader start over even though it was
				// in FINISH.
				mLoadManager.setLoadState(LoadManager.LoadState.READY, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
				mLoadManager.setLoadState(LoadManager.LoadState.LOAD, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
			}
			return false;
		}
	};

	boolean isPopConfigurationWindow = false;

	private float webViewScale = -1;
	/**
	 * After a page has finished loading, the first new picture of the web view requests CALCULATE
	 * for the chapter and marks the view as VIEW_LOAD_ENDED, so later pictures do nothing until
	 * the status is reset.
	 */
	WebView.PictureListener listenerPicture = new WebView.PictureListener() {
		@Override
		public void onNewPicture(WebView view, Picture picture) {
			ReaderDebug.Debug("READER_DEBUG", "EpubViewer.onNewPicture() "+mStatusViewLoad);
			if(mStatusViewLoad != VIEW_LOAD_ENDED) {
				if(mStatusViewLoad == VIEW_LOAD_PAGE_FINISHED) {
					mLoadManager.setLoadState(LoadManager.LoadState.CALCULATE, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
					mStatusViewLoad = VIEW_LOAD_ENDED;
				}
			}
		}
	};

	/**
	 * Handles the library button, which closes the viewer, and the two bookmark markers:
	 * manageBookmark's result decides the marker state, with true hiding the marker and
	 * deselecting the add-bookmark button, and false showing both.
	 */
	View.OnClickListener viewerBtnCilckListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.reader_viewer_mylibrary_btn) {
				closeView();
			} else if(v.getId() == R.id.reader_viewer_bookmark_checking_img || v.getId() == R.id.reader_viewer_bookmark_noinfomode) {
				if(mUserDataMgr.manageBookmark(mReadingMgr.getCurrentBookData())) {
					mBookmarkCheckingImg.setVisibility(View.GONE);
					mAddBookmarkImg.setSelected(false);
				} else {
					mBookmarkCheckingImg.setVisibility(View.VISIBLE);
					mAddBookmarkImg.setSelected(true);
				}
			}
		}
	};
	/* 상단 메뉴 버튼 Click Listener */
	View.OnClickListener viewerPopupBtnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A click is acted on only when closePopup() returns false; when it returns true the
			// click is consumed by closing the open popup, and clicks on the popup info layout are
			// never acted on here.
			if(v.getId() != R.id.popup_info_layout && !popupManager.closePopup()) {

				// Opening any popup first reveals the control layouts if they were hidden, so the
				// popup has its anchor button on screen.
				if (!controlViewShowing) {
					controlViewShowing = !controlViewShowing;
					setBookinfoLayoutVisibility(controlViewShowing);
				}

				if (v.getId() == R.id.reader_viewer_title_btn) {
					popupManager.showPopup(PopupManager.PopupType.BOOKINFO_POPUP, v, mReadingMgr.getCurrentBookData());
					printMemory("show BookInfo Popup");
				} else if (v.getId() == R.id.reader_viewer_contents_btn) {
					popupManager.showPopup(PopupManager.PopupType.CONTENT_POPUP, v, mReadingMgr.getCurrentBookData());
				} else if (v.getId() == R.id.reader_viewer_font_btn) {

					// isCalculatedTotalPage is true from startTotalPageCalculate until
					// finishTotalPageCalculate; during that pass the font, bookmark, search, lock
					// and setup popups are refused with a short toast.
					if (StateManager.isCalculatedTotalPage) {
						showToast(EPubViewer.this, 
								getApplication().getString(R.string.reader_background_alert_msg),
								"", 
								Toast.LENGTH_SHORT);
					} else {

						// On phones the page-info and seek bar rows are hidden while the font
						// popup is open.
						if(StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE) {
							findViewById(R.id.pageinfo_layout).setVisibility(View.INVISIBLE);
							findViewById(R.id.seekbar_layout).setVisibility(View.INVISIBLE);
						}
						// In 3D mode the curl view is hidden and its watcher setup cleared while
						// fonts change; changeFontSizeNReLoading shows it again when the size did
						// not change.
						if (ReaderPreference.getScrollEffect() == 2) {
							prevent3DPageTurn();
							mCurlView.setVisibility(View.GONE);
						}

						popupManager.showPopup(PopupManager.PopupType.FONT_POPUP, v, mReadingMgr.getCurrentBookData());

					}

				} else if (v.getId() == R.id.reader_viewer_bookmark_btn) {

					if (StateManager.isCalculatedTotalPage) {
						showToast(EPubViewer.this, 
								getApplication().getString(R.string.reader_background_alert_msg),
								"", 
								Toast.LENGTH_SHORT);
					} else {

						popupManager.showPopup(PopupManager.PopupType.BOOKMARK_POPUP, v, mReadingMgr.getCurrentBookData());

					}

				} else if (v.getId() == R.id.reader_viewer_search_btn) {

					if (StateManager.isCalculatedTotalPage) {
						showToast(EPubViewer.this, 
								getApplication().getString(R.string.reader_background_alert_msg),
								"", 
								Toast.LENGTH_SHORT);
					} else {

						boolean show = popupManager.showPopup(PopupManager.PopupType.SEARCH_POPUP, v, mReadingMgr.getCurrentBookData());
						ReaderDebug.Debug("READER_DEBUG", "show : "+show);

					}

				} else if (v.getId() == R.id.reader_viewer_bookmark_img) {
					if(mUserDataMgr.manageBookmark(mReadingMgr.getCurrentBookData())) {
						mBookmarkCheckingImg.setVisibility(View.GONE);
						mAddBookmarkImg.setSelected(false);
					} else {
						// Unlike the other bookmark click paths, the checking marker is shown only
						// on tablets here; the add button is selected on both.
						if (StateManager.mCurrentDevice == StateManager.DeviceState.TABLET_DEVICE)
							mBookmarkCheckingImg.setVisibility(View.VISIBLE);
						mAddBookmarkImg.setSelected(true);
					}
				} else if (v.getId() == R.id.reader_viewer_lock_btn) {

					if (StateManager.isCalculatedTotalPage) {
						showToast(EPubViewer.this, 
								getApplication().getString(R.string.reader_background_alert_msg),
								"", 
								Toast.LENGTH_SHORT);
					} else {

						// Toggles the lock flag and its icon (an image resource on tablets, a
						// background resource on phones); applyRotate then either pins the current
						// orientation or hands it back to the sensor.
						if (StateManager.mCurrentDevice == StateManager.DeviceState.TABLET_DEVICE) {
							if (isFixedViewMode) {
								isFixedViewMode = false;
								mModeLockBtn.setImageResource(R.drawable.reader_viewer_unlock_btn);
							} else {
								isFixedViewMode = true;
								mModeLockBtn.setImageResource(R.drawable.reader_viewer_lock_btn);
							}
						} else if (StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE) {
							if (isFixedViewMode) {
								isFixedViewMode = false;
								mModeLockBtn.setBackgroundResource(R.drawable.reader_viewer_unlock_btn_phone);
							} else {
								isFixedViewMode = true;
								mModeLockBtn.setBackgroundResource(R.drawable.reader_viewer_lock_btn_phone);
							}
						}

						applyRotate();
					}

				} else if (v.getId() == R.id.reader_viewer_setup_btn) {

					if (StateManager.isCalculatedTotalPage) {
						showToast(EPubViewer.this, 
								getApplication().getString(R.string.reader_background_alert_msg),
								"", 
								Toast.LENGTH_SHORT);
					} else {

						popupManager.showPopup(PopupManager.PopupType.SETTING_POPUP, v, mReadingMgr.getCurrentBookData());

					}

				} else if (v.getId() == R.id.popup_close_btn) {
					((PopupWindow) v.getTag()).dismiss();

				} else if (v.getId() == R.id.popup_info_main_layout) {
					((PopupWindow) v.getTag()).dismiss();
				}
			}
		}
	};

	/**
	 * The fast-scroll strip of the search list appears on a fling, stays while the finger drags,
	 * and is hidden 1.5 seconds after scrolling stops.
	 */
	AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				searchListScrollBar();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				searchListScrollBarHandler.removeCallbacks(scrollBarRunnable);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				searchListScrollbarTouch.setVisibility(View.VISIBLE);
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Main-thread handler that posts the delayed hiding of the search list's scroll strip.
	 */
	private Handler searchListScrollBarHandler = new Handler();


	/* Touch,Gesture Listener Start */
	GestureDetector.OnGestureListener listenerOnGestureHook = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// A fling turns a page only when this touch did not close a popup and no slide
			// animation is attached, and only when the horizontal speed is larger than the
			// vertical one and beyond 200 pixels per second: velocityX -350 turns forward, 350
			// turns back, and 150 does nothing.
			if(!openPopup && mMainWebView.getAnimation() == null) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					if (velocityX < -200) {
						onNextPageTurn();
					} else if (velocityX > 200) {
						onPrevPageTurn();
					}
				}
			}

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	};

	/**
	 * Taps are not turned into page actions directly; the point is converted to page coordinates
	 * and sent to the page script's findTagUnderPoint, whose answer comes back through
	 * HitTestResult and, for plain text, ends in handlePageAction.
	 */
	GestureDetector.OnDoubleTapListener doubleTabListener = new GestureDetector.OnDoubleTapListener() {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			ReaderDebug.Debug("READER_DEBUG",
					"OnDoubleTapListener onSingleTapConfirmed : " + e.getAction());
			if(!openPopup && mMainWebView.getAnimation() == null) {
				// Dividing by the web view scale turns screen pixels into page coordinates: a tap
				// at x 300 with scale 1.5 is sent as 200.
				float x = e.getX() / mMainWebView.getScale();
				float y = (e.getY()) / mMainWebView.getScale();
				mMainWebView.loadUrl("javascript:findTagUnderPoint(" + x + "," + y + ");");
			}
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {

			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				ReaderDebug.Debug(
						"READER_DEBUG",
						"OnDoubleTapListener onDoubleTapEvent : "
								+ e.getAction());
			} else if (e.getAction() == MotionEvent.ACTION_UP) {
				// The up event of the second tap in a double tap is hit-tested like a single tap,
				// so two quick taps are not lost.
				if(!openPopup && mMainWebView.getAnimation() == null) {
					float x = e.getX() / mMainWebView.getScale();
					float y = (e.getY()) / mMainWebView.getScale();
					mMainWebView.loadUrl("javascript:findTagUnderPoint(" + x + "," + y + ");");
				}
			}

			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			ReaderDebug.Debug("READER_DEBUG",
					"OnDoubleTapListener onDoubleTap : " + event.getAction());

			return false;
		}
	};
	/**
	 * True when the current touch's ACTION_DOWN closed a popup; the fling and tap handlers then
	 * skip their action for that touch.
	 */
	private boolean openPopup = false;
	private Point tabPoint = null;
	/**
	 * Always consumes the event. In 3D mode, outside a total-page pass, events are not given to
	 * the gesture detector; only the view is kept, and taps arrive through the CurlView callbacks
	 * instead.
	 */
	View.OnTouchListener listenerOnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ReaderDebug.Debug("READER_DEBUG", "MotionEvent.ACTION_DOWN : " + MotionEvent.ACTION_DOWN + "MotionEvent.ACTION_MOVE : " + MotionEvent.ACTION_MOVE);
			ReaderDebug.Debug("READER_DEBUG", "onTouch event : " + event.getAction());
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				openPopup = popupManager.closePopup();
			}
			ReaderDebug.Debug("READER_DEBUG", "onTouch no closePopup ");
			// Rewritten on every event of the touch, so it ends up holding the last reported
			// position, which handlePageAction later uses.
			tabPoint = new Point((int) event.getX(), (int) event.getY());

			if(ReaderPreference.getScrollEffect() == 2 && !StateManager.isCalculatedTotalPage) {
				viewPass = v;
			} else {
				mGestureDetector.onTouchEvent(event);
			}

			return true;
		}
	};
	/* Touch,Gesture Listener End */

	boolean pageRefresh = false;
	/* Handler Start */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if(msg.what == 0) {
				popupManager.updateSearchAdapter();
				closeProgressDialog();
				if (ReaderPreference.getScrollEffect() == 2) {
					// The script counts pages from 0 while getNowPageIndex counts from 1, hence
					// the minus one; page 5 of the chapter is index 4. Refreshing the watcher
					// keeps the curl view on the same page after the search.
					mMainWebView.loadUrl("javascript:setPageIndex(" + (mReadingMgr.getCurrentBookData().getNowPageIndex() - 1) + ");");
					pageWatcher.refreshPage();
				}
				mLoadManager.setLoadState(LoadManager.LoadState.FINISH, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
			} else if(msg.what == 1) {
				ReaderDebug.debug("READER_DEBUG", "mHandler mStatusViewLoad  1 : " + mStatusViewLoad);
				mLoadManager.setLoadState(LoadManager.LoadState.LOAD, LoadManager.LoadingMode.TOTAL_CONTENTS_MODE);
			} else if(msg.what == 2) {
				closeProgressDialog();
				// End of the text-collection pass: loading returns to chapter mode, search data is
				// marked ready, and the back web view is destroyed and dropped.
				mStatusViewLoad = VIEW_LOAD_READY;
				ReaderDebug.debug("READER_DEBUG", "mHandler mStatusViewLoad 2 : " + mStatusViewLoad);
				StateManager.mCurrentLoadingState = StateManager.LoadingState.CHAPTER_CONTENTS_LOAD;
				StateManager.mSearchDataState = true;
				mBackWebView.freeMemory();
				mBackWebView.destroy();
				mBackWebView = null;
				mLoadManager.setLoadState(LoadManager.LoadState.FINISH, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
			} else if(msg.what == 3) {
				// setPercentageById already stored the new 1-based page index; here the web view
				// is moved to it and the position is saved and shown.
				mMainWebView.loadUrl("javascript:setPageIndex(" + (mReadingMgr.getCurrentBookData().getNowPageIndex() - 1) + ");");
				updateReadPosition();
				setPageInfo();
			} else if(msg.what == 4) {
				mLoadManager.setLoadState(LoadManager.LoadState.SCROLL, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
			} else if(msg.what == 5) {
				mLoadManager.setLoadState(LoadManager.LoadState.FINISH, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
			} else if(msg.what == 6) {
				startLoad((LoadManager.LoadingMode) msg.obj);
			} else if(msg.what == 7) {
				popupManager.showPopup(PopupManager.PopupType.LAST_PAGE_POPUP, mMainWebView, mReadingMgr.getCurrentBookData());
			}
		}
	};

	/**
	 * Seek bar progress is a 0-based page number in the whole book: setPageInfo sets it to the
	 * chapter's start page plus the 1-based page index minus 1.
	 */
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		private int selectIndex = 0;

		/** 변경이 끝나는 시점 **/
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// On release the 3D flag is set again and the chosen page is opened, which reloads
			// another chapter when the page lies outside the current one.
			if (selectIndex >= 0) {
				StateManager.is3DPageTurn = true;
				goToPage(selectIndex);
			}
		}


		/** 변경이 시작되는 시점 **/
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

			popupManager.closePopup();
			// Dragging closes any popup; in 3D mode the 3D flag and the watcher setup are cleared
			// so the curl view does not follow the page moves made while dragging.
			if (ReaderPreference.getScrollEffect() == 2) {
				StateManager.is3DPageTurn = false;
				prevent3DPageTurn();
			} 
		}

		/** 변경될 때 progress가 변경될 때 사용 **/
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			selectIndex = progress;

			if (fromUser) {

				// Finds the chapter whose page range holds the dragged page to update the chapter
				// title and page text. A chapter starting at 40 with 12 pages covers 40 to 51, so
				// progress 45 shows "46/" and the book's total page count.
				for (int i = 0; i < mReadingMgr.getCurrentBookData()
						.getChapterDataList().size(); i++) {
					if (selectIndex >= mReadingMgr.getCurrentBookData()
							.getChapterDataList().get(i).getStartPage()) {
						int startPage = mReadingMgr.getCurrentBookData()
								.getChapterDataList().get(i).getStartPage();
						int endPage = startPage
								+ mReadingMgr.getCurrentBookData()
								.getChapterDataList().get(i)
								.getHavePage();
						if (selectIndex >= startPage
								&& selectIndex < endPage) {
							mBookChapterTxt.setText(mReadingMgr
									.getCurrentBookData().getChapterDataList().get(i).getTitle());
							mBookNowPageTxt.setText((progress + 1) + "/"
									+ mReadingMgr.getCurrentBookData()
									.getBookTotalPageCount());

							if (StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE) {
								mBookMenuModeNowPageTxt.setText((progress + 1) + "/"
										+ mReadingMgr.getCurrentBookData()
										.getBookTotalPageCount());
							}
						}
					}
				}

				// While dragging, pages inside the current chapter are shown at once; a page in
				// another chapter waits for the release, since that needs a chapter reload.
				if (selectIndex >= mReadingMgr.getNowChapterData().getStartPage() && 
						selectIndex < mReadingMgr.getNowChapterData().getStartPage()+mReadingMgr.getNowChapterData().getHavePage()) {
					goToPage(selectIndex);
				}
			}
		}
	};


	AdManager adController = null;
	private Boolean isShowingAd = false;

    // Turns scan codes 105 and 106 into simulated horizontal swipes.
    private boolean fairworld(KeyEvent event){
        // Only the first key-down of scan code 105 or 106 is handled. Code 105 sends a drag from x
        // 0 to x 200 at y 100, which onFling reads as a backward swipe if its speed passes the
        // threshold, and code 106 sends the opposite drag; the three events are 100 ms apart in
        // event time but dispatched at once. dispatchKeyEvent ignores the returned value.
        int sCode = event.getScanCode();
        Log.w("FAIRWORLD" , "scanCode : " + sCode);
        Log.w("FAIRWORLD" , "THIS IS dispatchKeyEvent()");
            if (sCode == 105 && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
                final long down = SystemClock.uptimeMillis();
                final long eventTime = SystemClock.uptimeMillis();

                MotionEvent mEventDown = MotionEvent.obtain(down, eventTime, MotionEvent.ACTION_DOWN, 0f, 100f, 0);
                MotionEvent mEventMove = MotionEvent.obtain(down + 100l, eventTime + 100l, MotionEvent.ACTION_MOVE, 200f, 100f, 0);
                MotionEvent mEventUp = MotionEvent.obtain(down + 200l, eventTime + 200l, MotionEvent.ACTION_UP, 200f, 100f, 0);

                dispatchTouchEvent(mEventDown);
                dispatchTouchEvent(mEventMove);
                dispatchTouchEvent(mEventUp);
                return true;
            }
            else if (sCode == 106 && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                final long down = SystemClock.uptimeMillis();
                final long eventTime = SystemClock.uptimeMillis();

                MotionEvent mEventDown = MotionEvent.obtain(down, eventTime, MotionEvent.ACTION_DOWN, 200f, 100f, 0);
                MotionEvent mEventMove = MotionEvent.obtain(down + 100l, eventTime + 100l, MotionEvent.ACTION_MOVE, 0f, 100f, 0);
                MotionEvent mEventUp = MotionEvent.obtain(down + 200l, eventTime + 200l, MotionEvent.ACTION_UP, 0f, 100f, 0);

                dispatchTouchEvent(mEventDown);
                dispatchTouchEvent(mEventMove);
                dispatchTouchEvent(mEventUp);
                return true;
            }

        return false;
    }

	/**
	 * Screen keep-on time: 5 minutes minus the system screen-off timeout
	 */
	private int getBrightnessTimeout()
	{
		// With a system screen-off timeout of 60000 ms the result is 240000 ms; a timeout above
		// 300000 ms gives 1 ms; when the setting cannot be read the result stays 0.
		int BRIGHTNESS_TIMEOUT = 300000;
		final ContentResolver cr = getContentResolver();
		int brightnessTimeout = 0;
		try
		{
			final int system_timeout = Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT);
			if (BRIGHTNESS_TIMEOUT >= system_timeout)
			{
				brightnessTimeout = BRIGHTNESS_TIMEOUT - system_timeout;
			}
			else
			{
				brightnessTimeout = 1;
			}
		}
		catch (Settings.SettingNotFoundException e)
		{
			ReaderDebug.Error("READER_DEBUG", "WebViewer.getSystemTimeout() " + e.getMessage());
		}
		return brightnessTimeout;
	}

	private void initDisplayLock()
	{
		// The wake lock keeps the screen bright and, through ON_AFTER_RELEASE, keeps it on for a
		// while after release; it is only created here, and setDisplayLock acquires it.
		mPowerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mPowerMgrWakeLock = mPowerMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "My Tag");
	}

	private void setDisplayLock()
	{
		ReaderDebug.Debug("READER_DEBUG", "WebViewer.setDisplayLock()");
		if (mPowerMgrWakeLock != null)
		{
			// The lock is reference counted and acquired with a timeout, so each call, which
			// onUserInteraction makes on every touch or key, adds one more timed hold.
			mPowerMgrWakeLock.setReferenceCounted(true);
			mPowerMgrWakeLock.acquire(getBrightnessTimeout());
		}
	}

	private void reSetDisplayLock()
	{
		ReaderDebug.Debug("READER_DEBUG", "WebViewer.reSetDisplayLock()");
		if (mPowerMgrWakeLock != null)
		{
			// Turning reference counting off before release drops every hold at once; a fresh lock
			// is then made and acquired once, so onResume starts from a single timed hold.
			mPowerMgrWakeLock.setReferenceCounted(false);
			mPowerMgrWakeLock.release();
			mPowerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mPowerMgrWakeLock = mPowerMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "My Tag");
			mPowerMgrWakeLock.setReferenceCounted(true);
			mPowerMgrWakeLock.acquire(getBrightnessTimeout());
		}
	}

	private void reSetDisplayLockShort()
	{
		ReaderDebug.Debug("READER_DEBUG", "WebViewer.reSetDisplayLock()");
		if (mPowerMgrWakeLock != null)
		{
			// Same reset as reSetDisplayLock but with a fixed 5000 ms hold and without
			// ON_AFTER_RELEASE; onDestroy uses it so the screen stays on briefly while the viewer
			// closes.
			mPowerMgrWakeLock.setReferenceCounted(false);
			mPowerMgrWakeLock.release();
			mPowerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mPowerMgrWakeLock = mPowerMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
			mPowerMgrWakeLock.setReferenceCounted(true);
			mPowerMgrWakeLock.acquire(5000);
		}
	}

	private void setDisplayRelease()
	{
		ReaderDebug.Debug("READER_DEBUG", "WebViewer.setDisplayRelease()");
		if (mPowerMgrWakeLock != null)
		{
			// With reference counting off, one release frees the lock no matter how many times it
			// was acquired.
			mPowerMgrWakeLock.setReferenceCounted(false);
			mPowerMgrWakeLock.release();
		}
	}

	private Bitmap getPageBitmap(int index)
	{
		// The index only decides whether a capture is made, for 0 up to the chapter's page count
		// minus 1 (0 to 9 for 10 pages); captureWebView draws whatever the view currently shows,
		// and out-of-range indexes give null.
		int totalPage = mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount();
		return (index >= 0 && index <= (totalPage - 1)) ? captureWebView(mMainWebView, index) : null;
	}

	public void onPrevPageTurn()
	{
		ReaderDebug.Debug("READER_DEBUG", "WebViewer.PrevPageTurn " + mReadingMgr.getCurrentBookData().getNowPageIndex());
		// Inside the chapter, page 1 is the lower limit; from page 1 the previous chapter is
		// loaded instead, and on the first page of the first chapter nothing happens.
		if (mReadingMgr.getCurrentBookData().getNowPageIndex() > 1)
		{
			ReaderCommon.effectSound();
			switch (ReaderPreference.getScrollEffect())
			{
				case 0:
					// Effect 0 moves straight to the page without animation.
					mReadingMgr.getCurrentBookData().setNowPageIndexDecrease();
					mMainWebView.loadUrl("javascript:setPageIndex(" + (mReadingMgr.getCurrentBookData().getNowPageIndex() - 1) + ");");
					updateReadPosition();
					setPageInfo();
					break;
				case 1:
					// Effects 1 and 2 slide: from page 5 the script is sent index 3 and the page
					// index becomes 4.
					ScrollAndSlidePage(mMainWebView, mReadingMgr.getCurrentBookData().getNowPageIndex()-2, mReadingMgr.getCurrentBookData().getNowPageIndex()-1, 0);
					break;
				case 2:
					ScrollAndSlidePage(mMainWebView, mReadingMgr.getCurrentBookData().getNowPageIndex()-2, mReadingMgr.getCurrentBookData().getNowPageIndex()-1, 0);
					break;
			}
		}
		else if (mReadingMgr.getCurrentBookData().getNowChapterIndex() > 0){
			ReaderCommon.effectSound();
			// The last-page flag makes setPageControl open the previous chapter on its final page
			// once its page count is known.
			mReadingMgr.getCurrentBookData().setLastPage(true);
			mReadingMgr.getCurrentBookData().setUpdateReadPosition(true);
			mReadingMgr.getCurrentBookData().setNowChapterIndex(mReadingMgr.getCurrentBookData().getNowChapterIndex() - 1);
			mLoadManager.setLoadState(LoadManager.LoadState.LOAD, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
		}
	}

	public void onNextPageTurn()
	{
		ReaderDebug.Debug("READER_DEBUG", "WebViewer.NextPageTurn " + mReadingMgr.getCurrentBookData().getNowPageIndex());
		
		// Inside the chapter, moving forward is allowed until the chapter's page count; from page
		// 5 a slide sends script index 5 and sets the page index to 6.
		if (mReadingMgr.getCurrentBookData().getNowPageIndex() < mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount()){
			ReaderCommon.effectSound();
			switch (ReaderPreference.getScrollEffect())
			{
				case 0:
					mReadingMgr.getCurrentBookData().setNowPageIndexIncrease();
					mMainWebView.loadUrl("javascript:setPageIndex(" + (mReadingMgr.getCurrentBookData().getNowPageIndex() - 1) + ");");
					ReaderDebug.Debug("READER_DEBUG", "onNextPageTurn webview scale : "+mMainWebView.getScale());
					updateReadPosition();
					setPageInfo();
					break;
				case 1:
					ScrollAndSlidePage(mMainWebView, mReadingMgr.getCurrentBookData().getNowPageIndex(), mReadingMgr.getCurrentBookData().getNowPageIndex() + 1, 1);
					break;
				case 2:
					ScrollAndSlidePage(mMainWebView, mReadingMgr.getCurrentBookData().getNowPageIndex(), mReadingMgr.getCurrentBookData().getNowPageIndex() + 1, 1);
					break;
			}
		}
		else if (mReadingMgr.getCurrentBookData().getNowChapterIndex() < mReadingMgr.getCurrentBookData().getChapterDataList().size() - 1)
		{
			ReaderCommon.effectSound();
			mReadingMgr.getCurrentBookData().setUpdateReadPosition(true);
			mReadingMgr.getCurrentBookData().setNowChapterIndex(mReadingMgr.getCurrentBookData().getNowChapterIndex() + 1);
			// The next chapter opens at 0 percent, its first page; past the last chapter the
			// last-page popup is offered instead.
			mReadingMgr.getCurrentBookData().setNowBookStartPer(0);
			mLoadManager.setLoadState(LoadManager.LoadState.LOAD, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);			
		}
		else
		{
			showLastPagePopup();
		}
	}

	public void onUpdatePage()
	{
	}

	public void onCurrPageTurn()
	{
		ReaderDebug.Debug("READER_DEBUG", "WebViewer.CurrPageTurn");
	}

	public void loadPrevPage()
	{
		ReaderDebug.Debug("READER_DEBUG", "WebViewer.LoadPrevPage");
	}

	/**
	 * webview 애니메이션
	 */
	private void ScrollAndSlidePage(final View v, final int _curPage, final int toCurPageCount, final int _slideDes)
	{
		// The new page index is stored before the animation starts, so the saved state leads the
		// display. When the 230 ms out-animation ends, the script moves to _curPage (the 0-based
		// form of the new page), the position is saved and shown, an in-animation is prepared, and
		// the touch listener is attached again.
		mReadingMgr.getCurrentBookData().setNowPageIndex(toCurPageCount);

		mMainWebView.clearAnimation();
		if (_slideDes == 0)
		{
			mMainWebView.setAnimation(AnimationUtils.loadAnimation(mMainWebView.getContext(), R.anim.reader_ani_push_right_in));
			mMainWebView.setAnimation(AnimationUtils.loadAnimation(mMainWebView.getContext(), R.anim.reader_ani_push_right_out));
		}
		else
		{
			mMainWebView.setAnimation(AnimationUtils.loadAnimation(mMainWebView.getContext(), R.anim.reader_ani_push_left_in));
			mMainWebView.setAnimation(AnimationUtils.loadAnimation(mMainWebView.getContext(), R.anim.reader_ani_push_left_out));
		}

		mMainWebView.getAnimation().setDuration(230);
		mMainWebView.startAnimation(mMainWebView.getAnimation());
		mMainWebView.getAnimation().setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationEnd(Animation arg0)
			{
				ReaderDebug.Debug("", "ScrollAndSlidePage >> -----getInAnimationA onAnimationEnd Call ");
				mMainWebView.clearAnimation();
				mMainWebView.loadUrl("javascript:setPageIndex(" + _curPage + ");");
				updateReadPosition();
				setPageInfo();
				if (_slideDes == 0)
				{
					mMainWebView.setAnimation(AnimationUtils.loadAnimation(mMainWebView.getContext(), R.anim.reader_ani_push_right_in));
				}
				else
				{
					mMainWebView.setAnimation(AnimationUtils.loadAnimation(mMainWebView.getContext(), R.anim.reader_ani_push_left_in));
				}
				mMainWebView.getAnimation().setDuration(230);
				mMainWebView.setOnTouchListener(listenerOnTouch);
				mMainWebView.setFocusableInTouchMode(true);

			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{
			}

			@Override
			public void onAnimationStart(Animation arg0)
			{
			}

		});

	}

	/**
	 * The drawing cache is copied into a mutable ARGB_4444 bitmap and then dropped, so the
	 * returned bitmap does not depend on the cache. If the cache cannot be built the copy throws
	 * and null is returned; an OutOfMemoryError also gives null after a gc request.
	 */
	private Bitmap captureWebView(WebView view, int page)
	{
		Bitmap bitmap = null;
		View drawView = null;

		try
		{
			ReaderDebug.Debug("READER_DEBUG", "WebViewer.CaptureWebView " + page);
			drawView = view;
			drawView.setDrawingCacheEnabled(true);
			drawView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
			bitmap = drawView.getDrawingCache().copy(Bitmap.Config.ARGB_4444, true);
			drawView.destroyDrawingCache();
		}
		catch (Exception e)
		{
			ReaderDebug.Error("READER_DEBUG", "WebViewer.CaptureWebView() " + e.getMessage());
			bitmap = null;
		}
		catch (OutOfMemoryError e)
		{
			System.gc();
			e.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * Draws the main web view into a display-sized RGB_565 bitmap. The canvas is moved left by the
	 * horizontal scroll offset, so the part of the page being shown lands at the origin: with a
	 * scroll offset of 2160 on a 1080-pixel display the third screen-width is drawn.
	 */
	public Bitmap screenShot()
	{
		Bitmap bitmap = null;
		try
		{
			int width = getDeviceWidth();
			int height = getDeviceHeight();

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);

			mMainWebView.layout(0, 0, width, height);

			canvas.translate(-mMainWebView.getScrollX(), 0);

			mMainWebView.draw(canvas);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * A percentInTotal other than -1.0 is turned into a chapter position; otherwise the position
	 * is read from the saved file. The value is then set to -2.0 so later checks such as
	 * checkSyncData's OK button can tell it was handled, and bookmarks are merged from server
	 * data.
	 */
	private void convertReadingData()
	{
		if (mReadingMgr.getCurrentBookData().getPercentInTotal() != -1.0)
		{
			mUserDataMgr.setPercentInChapterFromPercentInTotal(mReadingMgr.getCurrentBookData(), mReadingMgr.getCurrentBookData().getPercentInTotal());
		}
		else
		{
			mUserDataMgr.setReadPositionFromFile(mReadingMgr.getCurrentBookData());
		}

		mReadingMgr.getCurrentBookData().setPercentInTotal(-2.0);

		mUserDataMgr.setBookmarkDataFromServerData(mReadingMgr.getCurrentBookData());
	}

	private void checkSyncData()
	{
		// The prompt is shown only when percentInTotal is above -1.0.
		if (mReadingMgr.getCurrentBookData().getPercentInTotal() > -1.0)
		{
			// check local user data
			UserDataManager userData = new UserDataManager();
			// This writes the locally saved position into the shared book data, which is why the
			// chapter and percent read right after are the local values the cancel button
			// restores.
			userData.setReadPositionFromFile(mReadingMgr.getCurrentBookData());

			// back up the local position for the cancel button
			final int chapter = mReadingMgr.getCurrentBookData().getNowChapterIndex();
			final double perInChapter = mReadingMgr.getCurrentBookData().getPercentInChapter();
			syncDialog = new AlertDialog.Builder(EPubViewer.this);
			syncDialog.setMessage(R.string.exist_sync_data);
			syncDialog.setPositiveButton(R.string.alert_txt_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// OK keeps the position already set and shows the loading dialog unless the
					// value has been marked -2.0.
					if (mReadingMgr.getCurrentBookData().getPercentInTotal() != -2.0)
					{
						showProgressDialog();
					}
					dialog.dismiss();
				}
			});
			syncDialog.setNegativeButton(R.string.alert_txt_cancle, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Cancel marks the value -2.0, puts back the local chapter and percent, and
					// reloads the chapter so it opens at the local position.
					mReadingMgr.getCurrentBookData().setPercentInTotal(-2.0);
					mReadingMgr.getCurrentBookData().setNowChapterIndex(chapter);
					mReadingMgr.getCurrentBookData().setPercentInChapter(perInChapter);
					mReadingMgr.getCurrentBookData().setNowBookStartPer(perInChapter);
					
					mLoadManager.setLoadState(LoadManager.LoadState.LOAD, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
					dialog.dismiss();
				}
			});
			syncDialog.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		System.gc();
		super.onCreate(savedInstanceState);

		try
		{
			printMemory("onCreate() onCreate pre");
			// Fullscreen, the wake lock, brightness and orientation are set before the layout is
			// inflated; the managers are created before initContentView because it applies the
			// book's background color, and initPageTurn follows it because it looks up the curl
			// view in the inflated layout.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			initDisplayLock();
			setDisplayLock();
			brightSet();
			initRotationMode();

			EffectUtil.isSoundEffect = ReaderPreference.getSoundEffect();
			intentWebViewer = getIntent();
			
			isDrm = StateManager.mDrmState;

			mCurrentconfiguration = getResources().getConfiguration();

			mHtmlStringMaker = new HtmlStringMaker(this);
			mReadingMgr = new ReadingDataManager();
			mUserDataMgr = new UserDataManager();
			popupManager = new PopupManager(this);
			mLoadManager = new LoadManager(this);

			// Requests that the first setPageControl saves the position and refreshes the page
			// info.
			mReadingMgr.getCurrentBookData().setUpdateReadPosition(true);

			/* View setting */
			initContentView();
			setBookinfoLayoutVisibility(false);
			initAd(mReadingMgr.getCurrentBookData().getBookBarCode());
			initPageTurn();

			checkSyncData();
			printMemory("onCreate()end");
		}
		catch (Exception e)
		{
			// Any failure during setup closes the activity rather than leaving a half-built
			// viewer.
			ReaderDebug.Debug("READER_DEBUG", "onCreate exception " + e.getMessage());
			finish();
		}
	}
	
    @Override
    protected void onStart() {
        ReaderDebug.Debug("READER_DEBUG", "EpubViewer.onStart()");
        super.onStart();
    }

    @Override
	protected void onRestart()
	{
		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.onRestart()");

		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		try
		{
			ReaderDebug.Debug("READER_DEBUG", "EpubViewer.onResume()");
			// The wake lock is rebuilt from scratch each time the viewer comes back to the front.
			reSetDisplayLock();
			super.onResume();
		}
		catch (Exception e)
		{
			ReaderDebug.Error("READER_DEBUG", "EpubViewer.onResume() " + e.getMessage());
		}
	}

	@Override
	protected void onPause()
	{
		// Bookmarks are written and the wake lock released on every pause; if a loading dialog was
		// showing, the interrupted load is remembered unless the activity is finishing.
		popupManager.clearKeyPad();

		if (mReadingMgr != null && mReadingMgr.getCurrentBookData() != null)
		{
			saveUserData();
		}
		setDisplayRelease();
		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.onPause()");
		if (mLoadingProgressDlg != null && mLoadingProgressDlg.isShowing())
		{
			if (isFinishing() == false)
			{
				mPauseForLoading = true;
			}
			closeProgressDialog();
		}
        super.onPause();
	}

	@Override
	protected void onStop()
	{
		ReaderDebug.Debug("READER_DEBUG", "WebViewer.onStop()");
		// The keypad and any loading dialog are closed when the activity leaves the screen.
		popupManager.clearKeyPad();
		closeProgressDialog();
		super.onStop();
	}
	
	@Override
	public void onDetachedFromWindow()
	{
		try
		{
			// An IllegalArgumentException from the framework is swallowed here and the view
			// flipper is stopped instead; unregisterReceiver below does the same.
			super.onDetachedFromWindow();
		}
		catch (IllegalArgumentException e)
		{
			switcher.stopFlipping();
		}
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
	    try {
	        super.unregisterReceiver(receiver);
	    }
	    catch (IllegalArgumentException e) {
	        switcher.stopFlipping();
	    }
	}

	private void printMemory(String tag)
	{
		// Logs Java heap figures from Runtime and native heap figures from Debug, each line
		// prefixed with the tag.
		Log.i("Memory",tag+" : "+"---------------------------------------------------------- ");
		Log.i("Memory",tag+" : "+" max " + Runtime.getRuntime().maxMemory());
		Log.i("Memory",tag+" : "+" total " + Runtime.getRuntime().totalMemory());
		Log.i("Memory",tag+" : "+" free " + Runtime.getRuntime().freeMemory());
		Log.i("Memory",tag+" : "+" total - free " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
		Log.i("Memory",tag+" : "+"---------------------------------------------------------- ");
		Log.i("Memory",tag+" : "+" getNativeHeapSize " + Debug.getNativeHeapSize());
		Log.i("Memory",tag+" : "+" getNativeHeapFreeSize " + Debug.getNativeHeapFreeSize());
		Log.i("Memory",tag+" : "+" getNativeHeapAllocatedSize " + Debug.getNativeHeapAllocatedSize());
		Log.i("Memory",tag+" : "+" --------------------------------------------------------- ");
		
	}

	
	@Override
	protected void onDestroy() {
		// The short wake lock is taken first so the screen stays on for about 5 seconds while
		// teardown runs.
		reSetDisplayLockShort();
		ReaderDebug.Debug("READER_DEBUG", "WebViewer.onDestroy()");
		try {
			printMemory("onDestroy() start");
			
			closeProgressDialog();
			// The ad view is torn down only when ads were enabled, matching initAd, which creates
			// the ad controller only in that case.
			if (StateManager.mAdState) {
				adController.destroyAdAlive();
			}
			
			switcher.stopFlipping();
			
			if (mMainWebView != null) {
				mMainWebView.stopLoading();
			}
			mMainWebView.freeMemory();
			mMainWebView.clearCache(true);

			// Views are recycled and the shared popup manager dropped only when the activity is
			// really finishing, not when it is destroyed for a configuration change.
			if (isFinishing()) {
				RecycleUtils.recursiveRecycle(mViewer_root_layout);
				clearPopupView();
			}
			
			System.gc();

			printMemory("onDestroy() start");

		} catch (Exception e) {
			// Any failure during teardown is logged, and super.onDestroy still runs afterwards.
			ReaderDebug.Error("READER_DEBUG", "WebViewer.onDestroy() " + e.getMessage());
			e.printStackTrace();
		}

		super.onDestroy();
	}

	private void clearDrawCache(View view) {
		// Removes the view's animation, background drawable and drawing cache.
		view.clearAnimation();
		view.setBackgroundDrawable(null);
		view.destroyDrawingCache();
	}
	

	private void clearPopupView() {
		if (popupManager != null) {
			popupManager = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ReaderDebug.Debug("READER_DEBUG", "onSaveInstanceState(Bundle)");
		// The intent is read again so intentWebViewer is current when state is saved.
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

		// Content is hidden here (flipper invisible, seek bar gone) until the size listener
		// reloads the chapter for the new size; in 3D mode the curl view is shown so it can be
		// rebuilt by onSizeChanged.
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
	
	private void initRotationMode() {
		try {
			// Rotation mode 0 follows the system auto-rotate setting (off means portrait, on means
			// sensor); modes 1 to 4 pin portrait, landscape, reverse portrait and reverse
			// landscape and set the lock flag. Another value leaves the lock flag and orientation
			// untouched, and a missing system setting falls back to portrait.
			int isAutoRotateOn = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
			
			switch (ReaderPreference.getRotationMode()) {
				case 0:   //자동
					isFixedViewMode = false;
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
		// The curl view is set up only for effect 2, and not during a total-page pass or while
		// whole-book contents are loading.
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
			// Finishing a right flip moves forward and a left flip moves back; if updating the
			// state fails, the watcher setup is cleared and the web view is moved back to the
			// stored page so the two stay in step.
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

			// A tap on the curl view closes any popup, keeps the point and hit-tests it in the
			// page script; plain text then ends in handlePageAction, which in 3D mode only toggles
			// the menu.
			mCurlView.setOnTouchEvent(new CurlView.OnTouchEvent() {
				@Override
				public void onTapUp(int x, int y) {
					ReaderDebug.debug("READER_DEBUG", "onTapUp x = " );
					openPopup = popupManager.closePopup();
					
					tabPoint = new Point(x, y);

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
					// Reaching the end of the curl pages offers the last-page popup, which only
					// appears on the book's final page.
					showLastPagePopup();
				}
			});

			pageWatcher.setOnRequestPage(new PageWatcher.OnRequestPage() {
				@Override
				public void request(int index) {
					ReaderDebug.debug("3DPageTurn", "setOnRequestPage request");
					
					// Requested page indexes from 0 up to and including the book's total page
					// count are passed to the handler; others are dropped.
					if (index >= 0 && index <= mReadingMgr.getCurrentBookData().getBookTotalPageCount()) {
						mPageTurnEffectHandler.sendMessage(mPageTurnEffectHandler.obtainMessage(1, index));
					}
				}

				@Override
				public void pageReady() {
					ReaderDebug.debug("3DPageTurn", "setOnRequestPage pageReady");
					// Called when the watcher has its pages: content and page info are revealed,
					// the seek bar returns if the controls are open, the search-move flag is
					// cleared, and the orientation is released unless locked.
					mCurlView.setVisibility(View.VISIBLE);
					switcher.setVisibility(View.VISIBLE);
					setPageInfo();
					if (controlViewShowing) {
						mBookSeekBar.setVisibility(View.VISIBLE);
						
					}
					closeProgressDialog();
					StateManager.isMoveSearchPage = false;
					if (!isFixedViewMode) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
				}
			});
			// Marks 3D turning active and anchors the control chapter and page at the current
			// position.
			StateManager.is3DPageTurn = true;

			mReadingMgr.getCurrentBookData().set3DControlChapterIndex(mReadingMgr.getCurrentBookData().getNowChapterIndex());
			mReadingMgr.getCurrentBookData().set3DControlPageIndex(mReadingMgr.getCurrentBookData().getNowPageIndex());
		}
	}
	

	// mode: 0 = previous page, 1 = next page
	private void setPageIn3DMode(int mode) {
		// Going back from page 1 of a chapter sets the page index to the difference between the
		// two chapters' start pages, which is the previous chapter's page count: start pages 40
		// and 28 give page 12 of the previous chapter. Going forward past the chapter's page count
		// opens page 1 of the next chapter, or offers the last-page popup in the final chapter.
		// The position is then saved and shown.
		popupManager.closePopup();
		ReaderCommon.effectSound();
		switch (mode) {
		case 0:
			if (mReadingMgr.getCurrentBookData().getNowPageIndex() > 1) {
				mReadingMgr.getCurrentBookData().setNowPageIndexDecrease();
			} else {
				if (mReadingMgr.getCurrentBookData().getNowChapterIndex() != 0) {
					int nowChapterId = mReadingMgr.getCurrentBookData().getNowChapterIndex();
					mReadingMgr.getCurrentBookData().setNowPageIndex(((ChapterData) mReadingMgr.getCurrentBookData().getChapterDataList().get(nowChapterId)).getStartPage() - ((ChapterData) mReadingMgr.getCurrentBookData().getChapterDataList().get(nowChapterId - 1)).getStartPage());
					mReadingMgr.getCurrentBookData().setNowChapterIndex(nowChapterId - 1);
				} 
			}
			break;
		case 1:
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
		// Runs only in 3D mode while the curl view is hidden: the loading dialog is shown, the
		// watcher is rewound and the content is hidden until pageReady reveals it.
		if (ReaderPreference.getScrollEffect() == 2 && mCurlView.getVisibility() == View.GONE) {
			showProgressDialog();
			pageWatcher.rewind(false);
			switcher.setVisibility(View.GONE);
		}
	}
	
	private void initContentView() {
		printMemory("initContentView() start");
		ReaderDebug.debug("READER_DEBUG", "initContentView() StateManager.mCurrentDevice : " + StateManager.mCurrentDevice);
		// Only the tablet and phone device states have a layout; any other state finishes the
		// activity and returns, leaving the view fields unset.
		if (StateManager.mCurrentDevice == StateManager.DeviceState.TABLET_DEVICE) {
			setContentView(R.layout.reader_viewer_control_tablet);
		} else if (StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE) {
			setContentView(R.layout.reader_viewer_control_phone);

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

		// Taken before any font change, so it is the web view's own default.
		defaultFontSize = mMainWebView.getSettings().getDefaultFontSize();
		mMainWebView.getSettings().setJavaScriptEnabled(true);

		// The page script is enabled and caching is off, so each chapter is loaded fresh; the
		// script reaches Java through the object named JSObject.
		mMainWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mMainWebView.clearCache(true);
		mMainWebView.setVerticalScrollBarEnabled(false);
		mMainWebView.setHorizontalScrollBarEnabled(false);
		mMainWebView.setWebViewClient(new MyWebViewClient());
		mMainWebView.addJavascriptInterface(new MyJavaScriptObject(), "JSObject");
			mMainWebView.setOnTouchListener(listenerOnTouch);
		mMainWebView.setOnSizeChangeListener(mWebViewSizeChangeListener);
		

		// Laying out at display size gives the web view its dimensions before the first layout
		// pass.
		mMainWebView.layout(0, 0, getDeviceWidth(), getDeviceHeight());

		mGestureDetector = new GestureDetector(listenerOnGestureHook);
		mGestureDetector.setOnDoubleTapListener(doubleTabListener);

		printMemory("initContentView() end");
	} //for three page turn
	
	private void setViewSize() { // 화면 크기가 변화됨에 따라 각 요소들의 사이즈를 맞춰줍니다.
		// Both rects are rebuilt at the same size on each call.
		mBookMarkAreaForPortrait = new Rect(0, 0, BOOKMARK_TOUCH_OFFSET, BOOKMARK_TOUCH_OFFSET);
		mBookMarkAreaForLandscape = new Rect(0, 0, BOOKMARK_TOUCH_OFFSET, BOOKMARK_TOUCH_OFFSET);
		
		mBookTitleTxt.setText(mReadingMgr.getCurrentBookData().getBookTitle());
		mBookAuthorTxt.setText(mReadingMgr.getCurrentBookData().getBookAuthor());
		guideView = (ImageView)findViewById(R.id.reader_viewer_guide);
		// The guide overlay is shown once: its flag is cleared right away, and a tap hides it.
		if(ReaderPreference.isGuideVisible()){
			guideView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
				}
			});
			guideView.setVisibility(View.VISIBLE);
			ReaderPreference.setGuideVisible(false);
		}
		else{
			guideView.setVisibility(View.GONE);
		}

		if(StateManager.mCurrentDevice == StateManager.DeviceState.TABLET_DEVICE ) {
			if(isFixedViewMode){
				mModeLockBtn.setImageResource(R.drawable.reader_viewer_lock_btn);
			}
			else{
				mModeLockBtn.setImageResource(R.drawable.reader_viewer_unlock_btn);
			}
		}
		else if(StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE ) {
			if(isFixedViewMode){
				mModeLockBtn.setBackgroundResource(R.drawable.reader_viewer_lock_btn_phone);
			}
			else{
				mModeLockBtn.setBackgroundResource(R.drawable.reader_viewer_unlock_btn_phone);
			}
		}
		
		//// 방향에 따른 사이즈 보정
		/////////////////////////////////////////////////////////////////////////////////////////
		ReaderDebug.Debug("READER_DEBUG","setViewSize() getRotation : " + getRotation());
		if (StateManager.mCurrentOrientation == StateManager.OrientationState.PORTRAIT) {
			guideView.setBackgroundResource(R.drawable.view_guide_port);
			mViewer_page_info_layout.setPadding(mPortraitMargin, 0, 0,0);
			mViewer_control_layout.setPadding(mPortraitMargin, 0,mPortraitMargin, 0);

			mBookAuthorTxt.setVisibility(View.GONE);

			if (StateManager.mCurrentDevice == StateManager.DeviceState.TABLET_DEVICE) {
				mViewer_shadow_bg_port.setVisibility(View.VISIBLE);
				mViewer_shadow_bg_land.setVisibility(View.GONE);
				
				// Tablet seek bar widths are fixed pixel values, 454 in portrait and 934 in
				// landscape, with margins of 5 on the right and 15 at the bottom.
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(454,  ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
				param.setMargins(0, 0, 5, 15);	
				mBookSeekBar.setLayoutParams(param);
				
				mBookmarkCheckingLayout.setPadding(0, 0, mPortraitMargin-5, 0);

				mBookTitleTxt.setMaxWidth(450);
				mBookNowPageTxt.setPadding(40, 0, 0, 0);
			}
			else if(StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE) {
				// On phones the title may use the screen width less 284 pixels: 796 on a
				// 1080-pixel screen.
				mBookTitleTxt.setMaxWidth(getDeviceWidth()-284);
				mBookmarkCheckingLayout.setPadding(0, 0, 15, 0);
			}
		}
		else {
			guideView.setBackgroundResource(R.drawable.view_guide_land);
			mViewer_page_info_layout.setPadding(mLanscapeMargin, 0, 0,0);
			mViewer_control_layout.setPadding(mLanscapeMargin, 0, mLanscapeMargin, 0);

			if(StateManager.mCurrentDevice == StateManager.DeviceState.TABLET_DEVICE) {
				mViewer_shadow_bg_port.setVisibility(View.GONE);
				mViewer_shadow_bg_land.setVisibility(View.VISIBLE);
				
				if(controlViewShowing){
					mBookAuthorTxt.setVisibility(View.VISIBLE);
				}
				else{
					mBookAuthorTxt.setVisibility(View.GONE);
				}
				
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(934,  ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
				param.setMargins(0, 0, 5, 15);	
				mBookSeekBar.setLayoutParams(param);

				mBookmarkCheckingLayout.setPadding(0, 0, mLanscapeMargin-5, 0);
				mBookTitleTxt.setMaxWidth(300);
				mBookNowPageTxt.setPadding(20, 0, 0, 0);
			}
			else if(StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE) {
				mBookAuthorTxt.setVisibility(View.GONE);
				mBookTitleTxt.setMaxWidth(getDeviceWidth()-284);
				mBookmarkCheckingLayout.setPadding(0, 0, 15, 0);
			}
		}
	}

	protected void showToast(final Context context, String mainText, String subText, int time) {
		TextView tv_1 = new TextView(context);
		TextView tv_2 = new TextView(context);
		tv_1.setText(mainText);
		tv_2.setText(subText);
		
		tv_1.setGravity(Gravity.CENTER);
		tv_1.setMaxLines(3);
		tv_1.setEllipsize(TextUtils.TruncateAt.END);
		tv_2.setGravity(Gravity.CENTER);
		
		
		tv_1.setTextSize(18);
		tv_2.setTextSize(12);
		
		float toastWidth;
		float toastHeight;
		int sizeWidth;
		int sizeHeight;

		// The toast box is sized from the shorter screen side: tablets use 40 percent by 10
		// percent, phones 60 percent by 20 percent, so a phone 1080 pixels wide in portrait gets a
		// 648 x 216 box.
		if (StateManager.mCurrentDevice == StateManager.DeviceState.TABLET_DEVICE) {
			toastWidth =0.40f;
			toastHeight = 0.1f;
		}
		else {
			toastWidth =0.60f;
			toastHeight = 0.2f;
		}

		if(getDeviceHeight() > getDeviceWidth()) {
			sizeWidth = (int)(getDeviceWidth() * toastWidth);
			sizeHeight = (int)(getDeviceWidth() * toastHeight);
		}
		else{
			sizeWidth = (int)(getDeviceHeight() * toastWidth);
			sizeHeight = (int)(getDeviceHeight() * toastHeight);
		}

		LinearLayout layer = new LinearLayout(context);
		LinearLayout.LayoutParams laypam = new LinearLayout.LayoutParams(sizeWidth, sizeHeight);
		layer.setBackgroundResource(R.drawable.reader_configuratoin_roundback);
		layer.setOrientation(LinearLayout.VERTICAL);
		layer.setGravity(Gravity.CENTER);
		layer.setPadding(20, 5, 20, 5);
		layer.setLayoutParams(laypam);
		layer.addView(tv_1);
		// The second line is added only when the sub text is not blank.
		if(!subText.trim().equals("")){
			layer.addView(tv_2);
		}

		LinearLayout view = new LinearLayout(context);
		LinearLayout.LayoutParams laypam2 = new LinearLayout.LayoutParams(300, 100);
		view.setLayoutParams(laypam2);
		view.addView(layer);
		view.setGravity(Gravity.CENTER);

		// The toast is created on the first call with that call's duration; later calls reuse it
		// and only swap its view.
		if(toast==null) {
			if(time == Toast.LENGTH_SHORT)
				toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
			else if(time == Toast.LENGTH_LONG)
				toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
			toast.setView(view);
		}
		else {
			toast.setView(view);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Only the progress-bar id builds a dialog, reusing mLoadingProgressDlg; other ids return
		// null.
		case ReaderCommon.ID_PROGRESS_BAR: {
			mLoadingProgressDlg.setMessage(getResources().getString(R.string.reader_loading_comment));
			mLoadingProgressDlg.setIndeterminate(true);
			mLoadingProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mLoadingProgressDlg.setCancelable(false);
			dialog = mLoadingProgressDlg;
		} break;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case ReaderCommon.ID_PROGRESS_BAR:
			mLoadingProgressDlg.setMessage(getResources().getString(R.string.reader_loading_comment));
			mLoadingProgressDlg.setIndeterminate(true);
			mLoadingProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mLoadingProgressDlg.setCancelable(false);
			break;
		}
	}
	
	@Override
	public void onUserInteraction() {
		ReaderDebug.Debug("READER_DEBUG","WebViewer.onUserInteraction");
		// Every touch or key press adds another timed wake lock hold, keeping the screen on while
		// the reader is used.
		setDisplayLock();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ReaderDebug.Debug("READER_DEBUG","WebViewer.onWindowFocusChanged()");
	}
	

	public void webViewChange() {
		ReaderDebug.Debug("READER_DEBUG","webViewChange()");

		// Three cases in order: the scroll effect changed (tear down or build the curl view), the
		// background color changed (apply it), or neither, in which case a pending bookmark jump
		// or table-of-contents choice is carried out.
		if ( mReadingMgr.getCurrentBookData().getPageScrollMode() != ReaderPreference.getScrollEffect()) {
			if(ReaderPreference.getScrollEffect() != 2){
				if(mCurlView!= null) {
					pageWatcher.rewind(false);
					mCurlView.clearPage();
					mCurlView.setVisibility(ViewGroup.GONE);
					mCurlView.requestLayout();
				}

				clear3DView();
			} else {
				///////////////////////////////////////////////////////////////////////////////// 3D Curl Setting
				showProgressDialog();
				initPageTurn();
				ReaderDebug.Debug("3DPageTurn","webViewChange() now page :  "+mReadingMgr.getCurrentBookData().getNowPageIndex());
				
				mReadingMgr.getCurrentBookData().set3DControlChapterIndex(mReadingMgr.getCurrentBookData().getNowChapterIndex());
				mReadingMgr.getCurrentBookData().set3DControlPageIndex(mReadingMgr.getCurrentBookData().getNowPageIndex() - 1);
				// The script index is 0-based, so the current 1-based page minus one keeps the
				// same page while the curl view is rebuilt.
				mMainWebView.loadUrl("javascript:setPageIndex("+ (mReadingMgr.getCurrentBookData().getNowPageIndex()-1) +")");
			}
			mReadingMgr.getCurrentBookData().setPageScrollMode(ReaderPreference.getScrollEffect());
		} 
		else if (mReadingMgr.getCurrentBookData().getBackgroundColorIndex() != ReaderPreference.getBackgroundColor() ) {
			mReadingMgr.getCurrentBookData().setBackgroundColorIndex(ReaderPreference.getBackgroundColor());
			updateBackgroundColor();

			if(ReaderPreference.getScrollEffect() == 2){
				///////////////////////////////////////////////////////////////////////////////////////////////////////////////// 3D 전용.
				prevent3DPageTurn();
				mCurlView.setVisibility(ViewGroup.GONE);
			}
		}
		else {
			///////////////////////////////////////////////////////////// 3D 전용.
			if(ReaderPreference.getScrollEffect() == 2){
				prevent3DPageTurn();
			}

			// A non-null chapter title in the BookmarkData singleton marks a pending jump;
			// setPageControl finishes it by converting the bookmark's percent to a page and
			// clearing the singleton.
			if(BookmarkData.getInstance().getChapterTitle() != null) {

				popupManager.closePopup();
				mReadingMgr.getCurrentBookData().setNowBookStartPer(0.0);
				mReadingMgr.getCurrentBookData().setUpdateReadPosition(true);
				mReadingMgr.getCurrentBookData().setNowChapterIndex( 
						BookmarkData.getInstance().getBookmarkChapterIndex() );

				mReadingMgr.getCurrentBookData().set3DControlChapterIndex(
						BookmarkData.getInstance().getBookmarkChapterIndex() );
				
				mLoadManager.setLoadState(LoadManager.LoadState.LOAD, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
				
				mBookmarkBtn.setSelected(false);
			}

			// -1 means no chapter was chosen. Choosing the current chapter moves in place, to the
			// section id (escaped for the quoted script string) or to its first page; another
			// chapter is loaded with a start percent of 0 without a section id, or -1 with one, so
			// setPageControl skips its percent branch and moves to the section.
			if(mReadingMgr.getCurrentBookData().getSelectedChapterIndex() != -1) {
				mcontentsBtn.setSelected(false);

				popupManager.closePopup(); // 해당 ContentsView 선택시 ContentView 닫음.

				mReadingMgr.getCurrentBookData().set3DControlChapterIndex(
						mReadingMgr.getCurrentBookData().getSelectedChapterIndex() ); // ContentsView 에서 선택한 챕터 인덱스를 저장.
				if(mReadingMgr.getCurrentBookData().getSelectedChapterIndex() == mReadingMgr.getCurrentBookData().getNowChapterIndex() ) {
					if(!mReadingMgr.getCurrentBookData().getSelectedSectionId().equals("")) {
						mMainWebView.loadUrl("javascript:moveById('"+ mReadingMgr.getCurrentBookData().getSelectedSectionId().replace("\\", "\\\\").replace("'", "\\'") +"')");
					}
					else {
						mMainWebView.loadUrl("javascript:setPageIndex(0)");
					}
					mReadingMgr.getCurrentBookData().setSelectedSectionId("");
					mReadingMgr.getCurrentBookData().setSelectedChapterIndex(-1);
				} else {
					mReadingMgr.getCurrentBookData().setNowChapterIndex(
							mReadingMgr.getCurrentBookData().getSelectedChapterIndex());
					mReadingMgr.getCurrentBookData().setSelectedChapterIndex(-1);
					mReadingMgr.getCurrentBookData().setNowBookStartPer(-1.0);

					if(mReadingMgr.getCurrentBookData().getSelectedSectionId().equals("")) {
						mReadingMgr.getCurrentBookData().setNowBookStartPer(0.0);
					}

					mLoadManager.setLoadState(LoadManager.LoadState.LOAD, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
				}
			}
		}
	}
	
	private void updateReadPosition() {
		try {
			if(mReadingMgr.getCurrentBookData() != null && mReadingMgr.getCurrentBookData().getChapterDataList() != null && 
					mReadingMgr.getCurrentBookData().getChapterDataList().size() > 0 ) {
				// The percent within the chapter comes from the current page and the chapter's
				// page count.
				double _readPosition = PercentageCtrl.getPercentageNowPageOnlyStart(
						mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount(), mReadingMgr.getCurrentBookData().getNowPageIndex());
				_readPosition = ReaderCommon.getDoubleValue(_readPosition);

				double _readPercent;
				// During a total-page pass the book-wide percent is read from the saved data;
				// otherwise the last page of the last chapter is 100, the first page of the first
				// chapter is 0, and anything else is computed from the book data.
				if(StateManager.isCalculatedTotalPage) {
					_readPercent = mUserDataMgr.getPercentInTotal(mReadingMgr.getCurrentBookData().getBookBarCode());
				}
				else {
					if(	mReadingMgr.getCurrentBookData().getNowChapterIndex() == (mReadingMgr.getCurrentBookData().getChapterDataList().size()-1) &&
							mReadingMgr.getCurrentBookData().getNowPageIndex() == mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount() ) {
						_readPercent = 100.0;
					}
					else if( mReadingMgr.getCurrentBookData().getNowChapterIndex() == 0 && mReadingMgr.getCurrentBookData().getNowPageIndex() == 1 ) {
						_readPercent = 0.0;
					}
					else {
						_readPercent = PercentageCtrl.getPercentageInTotal(
							mReadingMgr.getCurrentBookData(), mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount());
					}
				}
				ReaderDebug.Debug("READER_DEBUG","updateReadPosition_readPercent : " + _readPercent);

				// The chapter percent is stored in the book data, and the book key, book-wide
				// percent, chapter percent and chapter index are written to the position file.
				mReadingMgr.getCurrentBookData().setPercentInChapter(_readPosition);		
				mUserDataMgr.saveReadPositionFile(mReadingMgr.getCurrentBookData().getBookBarCode(), 
						_readPercent, _readPosition, mReadingMgr.getCurrentBookData().getNowChapterIndex() ); // 북키, 전체퍼센트 설정.
			}
		} catch (Exception e) {
			e.printStackTrace();
			ReaderDebug.Error("READER_DEBUG","WebViewer.updateReadPosition() "+e.getMessage());
		}
	}

	public void setPageInfo() { // 화면 과 함께 밑에 보여질 요소들을 설정해줍니다.
		//// 북마크 적용 여부 설정
		/////////////////////////////////////////////////////////////////////////////////////////
		if(mUserDataMgr.checkNowPageisBookMark(mReadingMgr.getCurrentBookData())) {
			mBookmarkCheckingImg.setVisibility(ViewGroup.VISIBLE);
			mAddBookmarkImg.setSelected(true);

			if(StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE && controlViewShowing) {
				mBookmarkCheckingImg.setVisibility(ViewGroup.GONE);
			}
		}
		else {
			mBookmarkCheckingImg.setVisibility(ViewGroup.GONE);
			mAddBookmarkImg.setSelected(false);
		}

		//// 각 타이틀 설정
		/////////////////////////////////////////////////////////////////////////////////////////
		mBookChapterTxt.setText(mReadingMgr.getNowChapterData().getTitle());

			
		if(!StateManager.isCalculatedTotalPage) {
			if(StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE) {
				// The two ints are added before the string is joined, so a chapter starting at 40
				// on page 6 shows 46 and then "/" and the total; the seek bar gets 45 because its
				// progress is 0-based. Page text, seek bar and ad are only updated outside a
				// total-page pass.
				mBookMenuModeNowPageTxt.setText(mReadingMgr.getNowChapterData().getStartPage()+
						mReadingMgr.getCurrentBookData().getNowPageIndex()+"/"+mReadingMgr.getCurrentBookData().getBookTotalPageCount());
			}
			
			mBookNowPageTxt.setText(mReadingMgr.getNowChapterData().getStartPage()+
					mReadingMgr.getCurrentBookData().getNowPageIndex()+"/"+mReadingMgr.getCurrentBookData().getBookTotalPageCount());

			mBookSeekBar.setProgress(mReadingMgr.getNowChapterData().getStartPage() +
					mReadingMgr.getCurrentBookData().getNowPageIndex() - 1);

			showAd();
		}

    }

	public void loadChapterHtmlPage(int _chapterIndex, boolean isDrm, WebView webView){

			ReaderDebug.Debug("READER_DEBUG", "EpubViewer.loadChapterHtmlPage() ");

			if( mReadingMgr != null && mReadingMgr.getCurrentBookData() != null ) {

				CurrentBookData bookData = mReadingMgr.getCurrentBookData();

				// Negative chapter indexes are treated as 0; an empty chapter list or an index
				// past its end closes the viewer.
				if( _chapterIndex <= 0 ) {
					_chapterIndex = 0;
				}

				if( bookData == null ) {
					ReaderDebug.Debug("READER_DEBUG", "EpubViewer.loadChapterHtmlPage() CurrentBookData is null");
					closeView();
				}

				if( bookData.getChapterDataList().size() == 0 || _chapterIndex >= bookData.getChapterDataList().size() ) {
					ReaderDebug.Debug("READER_DEBUG", "EpubViewer.loadChapterHtmlPage() CurrentBookData.ChapterDatas is wrong");
					closeView();
					return;
				}

				String htmlFileName = ((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(_chapterIndex)).getFileName();

				ReaderDebug.Debug("READER_DEBUG", "EpubViewer.loadChapterHtmlPage() " + htmlFileName +":"+_chapterIndex);

				if( !ReaderFileUtil.checkFile(mReadingMgr.getCurrentBookData().getWorkPath(), htmlFileName) ) {

					ReaderDebug.Error("READER_DEBUG", "EpubViewer.loadChapterHtmlPage() file is not exist! " + mReadingMgr.getCurrentBookData().getWorkPath() + " : "+ htmlFileName);
					closeView();

				} else {

					// The base URL points at the chapter file's folder so relative images and
					// styles resolve: "Text/ch1.xhtml" gives "/Text/"; a name with no slash, or
					// whose only slash is at position 0, gives "/".
					String link = "/";
					int pos = htmlFileName.lastIndexOf("/");
					if(htmlFileName.lastIndexOf("/") > 0) {
						link = "/" + htmlFileName.substring(0, pos).trim()+"/";
					}

					String htmlContents;

					// HTML already kept in the chapter data is reused; otherwise the content is
					// built through setContentsString and HtmlStringMaker, and a failure to build
					// it closes the viewer.
					if( ((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(_chapterIndex)).getHtmlContents() != "" ){
						// 파일명과 소스를 가지고 있으면 패스함.
						htmlContents = ((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(_chapterIndex)).getHtmlContents();
					} else {
						if( mReadingMgr.setContentsString(this, _chapterIndex) ){
							htmlContents = mHtmlStringMaker.getChapterHtmlContent();
						}else{
							closeView();
							return;
						}
					}

					// The same method feeds both the main web view and the off-screen back web
					// view, depending on the caller.
					webView.loadDataWithBaseURL("file:////"+mReadingMgr.getCurrentBookData().getWorkPath()+link, htmlContents, "text/html", "utf-8", null);

					ReaderDebug.Debug("READER_DEBUG", "EpubViewer.loadChapterHtmlPage().End");

				}

			} else {

				finish();

			}
	}

	public void loadTotalHtmlPage(boolean isDrm){

		// With a null list the viewer is closed and the method returns before getNowChapterData.
		if (mReadingMgr.getCurrentBookData().getChapterDataList() == null) {
			ReaderDebug.Debug("READER_DEBUG", "loadTotalHtmlPage getChapterDataList() is null");
			closeView();
			return;
		}

		String htmlFileName = mReadingMgr.getNowChapterData().getFileName();

		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.loadTotalHtmlPage() " + htmlFileName + ":" + mReadingMgr.getCurrentBookData().getNowChapterIndex());

		// A missing file only triggers closeView; the total HTML is still loaded
		// afterwards.
		if (!ReaderFileUtil.checkFile(mReadingMgr.getCurrentBookData().getWorkPath(), htmlFileName)) {
			ReaderDebug.Error("READER_DEBUG", "EpubViewer.loadTotalHtmlPage() file is not exist! " + mReadingMgr.getCurrentBookData().getWorkPath() + " : " + htmlFileName);
			closeView();
		}

		// Same base-folder rule as loadChapterHtmlPage, based on the current chapter's file name,
		// while the HTML itself is the whole-book content.
		String link = "/";
		int pos = htmlFileName.lastIndexOf("/");
		if(htmlFileName.lastIndexOf("/") > 0) {
			link = "/" + htmlFileName.substring(0, pos).trim() + "/";
		}

		String htmlContents = mHtmlStringMaker.getTotalHtmlContent();

		mMainWebView.loadDataWithBaseURL("file:////" + mReadingMgr.getCurrentBookData().getWorkPath() + link, htmlContents, "text/html", "utf-8", null);

		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.loadTotalHtmlPage().End");
	}

	private void setWebkitWidth(float _width){
	  webkitWidth = _width;
	}

	private int getWebkitWidth(){
		// Stored as a float and rounded on read, so 719.6 reads as 720.
		return Math.round(webkitWidth);
	}

	private int getRealPageWidth(int pageNum){
		// Pixel offset of a page: page 3 at a width of 720 is 2160.
		return pageNum * getWebkitWidth();
	}

	public String getBackgroundColor(int idx){
		// Indexes the reader's background color table; the index must be inside that table.
		return ReaderCommon.getReaderBackgroundColorValue()[idx];
	}

	private void updateBackgroundColor(){

		int colorIdx = mReadingMgr.getCurrentBookData().getBackgroundColorIndex();

		String titleColor,bottomColor;

		// Index 0 gets white text on its background and every other index black text with grey
		// page info; the same colors go to the page through updateBodyStyle.
		if( colorIdx == 0 ) {
			mMainWebView.loadUrl("javascript:updateBodyStyle( '"+ getBackgroundColor(colorIdx) + "' , '#FFFFFF' );");
			titleColor = "#ffffff";
			bottomColor = "#ffffff";
			mBlackMode = true;

		} else {
			mMainWebView.loadUrl("javascript:updateBodyStyle( '"+ getBackgroundColor(colorIdx) + "' , '#000000' );");
			titleColor = "#000000";
			bottomColor = "#474747";
		}

		mBookNowPageTxt.setTextColor(Color.parseColor(bottomColor));

		// On phones the title, author and chapter text are always white, while the page number
		// keeps the color chosen above.
		if( StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE ){
			titleColor = "#ffffff";
			bottomColor = "#ffffff";
		}

		mBookTitleTxt.setTextColor(Color.parseColor(titleColor));
		mBookAuthorTxt.setTextColor(Color.parseColor(titleColor));
		mBookChapterTxt.setTextColor(Color.parseColor(bottomColor));

		mMainWebView.setBackgroundColor(Color.parseColor(getBackgroundColor(colorIdx)));

		mViewer_Back_Img.setBackgroundColor(Color.parseColor(getBackgroundColor(colorIdx)));

		mBlackMode = false;
	}

	/**
	 * The id is not used. The dialog is created lazily and shown only if it is not already
	 * showing, so repeated calls do not stack dialogs.
	 */
	private void showProgressDialog(int _id){
		try {
			if( mLoadingProgressDlg == null ) mLoadingProgressDlg = new ProgressDialog(this);

			if(mLoadingProgressDlg != null && !mLoadingProgressDlg.isShowing()){
				mLoadingProgressDlg.setMessage(getResources().getString(R.string.reader_loading_comment));
				mLoadingProgressDlg.setCancelable(false);
				mLoadingProgressDlg.show();
			}
		} catch (Exception e) {
			ReaderDebug.Error("READER_DEBUG", "WebViewer.viewProgressDialog(int) " + e.getMessage());
		}
	}

	private void showProgressDialog(){
		try {
			showProgressDialog(9);
		} catch (Exception e) {
			ReaderDebug.Error("READER_DEBUG", "WebViewer.viewProgressDialog() " + e.getMessage());
		}
	}

	private void closeProgressDialog(){
		try {
			if(mLoadingProgressDlg != null && mLoadingProgressDlg.isShowing()){
				mLoadingProgressDlg.dismiss();
			}
	  	  // The dialog reference is cleared on every call, so the next showProgressDialog builds a
	  	  // new one.
	  	  mLoadingProgressDlg = null;
		} catch (Exception e) {
			ReaderDebug.Error("READER_DEBUG", "WebViewer.closeProgressDialog() " + e.getMessage());
		}
	}

	private int getRotation(){

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getOrientation();
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

		// Portrait configurations adjust even rotation values (0 becomes 3, 2 becomes 1) and keep
		// odd ones; landscape configurations turn odd values down by one (1 becomes 0, 3 becomes
		// 2), or give 0 below SDK 9. The result is 1 or 3 in portrait and 0 or 2 in landscape, and
		// -1 when the orientation is neither.
		if(mCurrentconfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {

			if(rotation % 2 != 1) {
				if(rotation == 0) {
					// 정방향일 경우
					rotation = 3;
				} else {
					// 역방향일 경우
					rotation = rotation - 1;
				}
			}

		}else if(mCurrentconfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			if(sdkVersion < Build.VERSION_CODES.GINGERBREAD) {
				// SDK 9 미만 버전 대응
				rotation = 0;
			} else if(rotation % 2 != 0) {
				rotation = rotation - 1;
			}

		}else{
			rotation = -1;
		}

		return rotation;
	}

	private void applyRotate() {

		String lockMsg = "화면잠금 상태";
		String unlockMsg = "화면잠금 해제";

		// The adjusted rotation is pinned: 0 to landscape, 1 to reverse portrait, 2 to reverse
		// landscape, 3 to portrait, and the matching rotation mode 2, 3, 4 or 1 is saved for
		// initRotationMode. A rotation of -1 pins nothing and shows no toast.
		if(isFixedViewMode) {

			switch (getRotation()) {
			case 0:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				showToast(this, lockMsg, "", Toast.LENGTH_SHORT);
				ReaderPreference.setRotationMode(2);
				break;
			case 1:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				showToast(this, lockMsg, "", Toast.LENGTH_SHORT);
				ReaderPreference.setRotationMode(3);
				break;
			case 2:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				showToast(this, lockMsg, "", Toast.LENGTH_SHORT);
				ReaderPreference.setRotationMode(4);
				break;
			case 3:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				showToast(this, lockMsg, "", Toast.LENGTH_SHORT);
				ReaderPreference.setRotationMode(1);
				break;
			}

		} else {
			// Unlocking hands orientation to the sensor and saves rotation mode 0.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			showToast(this, unlockMsg, "", Toast.LENGTH_SHORT);
			ReaderPreference.setRotationMode(0);
		}
	}

	private int getDeviceHeight() {
	    // Both size getters read the default display's current metrics, which follow the
	    // orientation.
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);

	    return dm.heightPixels;
	}

	private int getDeviceWidth() {
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);

	    return dm.widthPixels;
	}

	public float getWebviewScale(){
		return mMainWebView.getScale();
	}

	public int getWebviewWidth(){
		return mMainWebView.getWidth();
	}

	public void setWebviewScale(float oldScale, float newScale){

		// Keeps the page width in step with a zoom change: width 1000 at old scale 2.0 and new
		// scale 1.5 becomes 500 times 1.5, or 750.
		float oldWidth = getWebkitWidth()/oldScale;

		ReaderDebug.Debug("READER_DEBUG", "setWebviewScale oldWidth : " + oldWidth);
		ReaderDebug.Debug("READER_DEBUG", "setWebviewScale newWidth : " + oldWidth * newScale);

		setWebkitWidth(oldWidth * newScale);
	}

	private void setPageControl(){

		int _movePageIndex = 0;

		ReaderDebug.Debug("3DPageTurn", "setPageControl  ");

		// Chooses where a freshly paginated chapter opens, checking in order: the last-page flag,
		// a pending bookmark, a font size change, a start percent of 0 or more, a section id, and
		// in 3D mode a stored control page. Each branch clears its own trigger so it acts once.
		if( mReadingMgr.getCurrentBookData().isLastPage() ) { // 마지막 페이지
			mReadingMgr.getCurrentBookData().setNowPageIndex(mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount());
			mMainWebView.loadUrl("javascript:setPageIndex("+(mReadingMgr.getCurrentBookData().getNowPageIndex()-1)+");");
			mReadingMgr.getCurrentBookData().setLastPage(false);
		} else if( BookmarkData.getInstance().getChapterTitle() != null ){

			// The bookmark's percent becomes a 0-based page index for the script, and the stored
			// page index is that plus one.
			_movePageIndex = PercentageCtrl.getPageIndex4StartPer(BookmarkData.getInstance().getBookmarkPerInChapter(), mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount());

			mMainWebView.loadUrl("javascript:setPageIndex("+_movePageIndex+");");

			BookmarkData.getInstance().setBookmarkData(null);
			mReadingMgr.getCurrentBookData().setNowPageIndex(_movePageIndex+1);

			mReadingMgr.getCurrentBookData().set3DControlPageIndex(_movePageIndex+1);

		} else if( mIsChangeFontSize ){
			ReaderDebug.Debug("READER_DEBUG", "setPageControl >> Type4 >> Call ");

			_movePageIndex = PercentageCtrl.getPageIndex4StartPer(mReadingMgr.getCurrentBookData().getPercentInChapter(), mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount());

			// The start percent is set to -1 so the percent branch does not run again on the next
			// call.
			mReadingMgr.getCurrentBookData().setNowBookStartPer(-1f);

			mReadingMgr.getCurrentBookData().setNowPageIndex(_movePageIndex + 1);
			mReadingMgr.getCurrentBookData().set3DControlPageIndex(_movePageIndex + 1);

			mMainWebView.loadUrl("javascript:setPageIndex("+_movePageIndex+");");

			mReadingMgr.getCurrentBookData().setUpdateReadPosition(true);

			mIsChangeFontSize = false;

		} else if( mReadingMgr.getCurrentBookData().getNowBookStartPer() >= 0 ) {
			ReaderDebug.Debug("READER_DEBUG", "setPageControl >> Type5 >> Call ");
			ReaderDebug.Debug("3DPageTurn", "setPageControl percentage : "+mReadingMgr.getCurrentBookData().getNowBookStartPer());

			_movePageIndex = PercentageCtrl.getPageIndex4StartPer(mReadingMgr.getCurrentBookData().getNowBookStartPer(), mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount());
			mReadingMgr.getCurrentBookData().setNowPageIndex(_movePageIndex + 1);
			mReadingMgr.getCurrentBookData().set3DControlPageIndex(_movePageIndex + 1);
			mReadingMgr.getCurrentBookData().setNowBookStartPer(-1f);

			mMainWebView.loadUrl("javascript:setPageIndex("+_movePageIndex +");");
		} else if (!mReadingMgr.getCurrentBookData().getSelectedSectionId().equals("")) {
			mMainWebView.loadUrl("javascript:moveById('" + mReadingMgr.getCurrentBookData().getSelectedSectionId().replace("\\", "\\\\").replace("'", "\\'") + "')");
			mReadingMgr.getCurrentBookData().setSelectedSectionId("");
		}  else if( ReaderPreference.getScrollEffect() == 2 && mReadingMgr.getCurrentBookData().get3DControlPageIndex() != -1 ){
			mMainWebView.loadUrl("javascript:setPageIndex("+mReadingMgr.getCurrentBookData().get3DControlPageIndex()+");");
		}

		// The position is saved and the page info refreshed only once per load, when the update
		// flag was set.
		if( mReadingMgr.getCurrentBookData().isUpdateReadPosition() ) {
			mReadingMgr.getCurrentBookData().setUpdateReadPosition(false);
			updateReadPosition();
			setPageInfo();
		}

		ReaderDebug.Debug("READER_DEBUG", "setPageControl webview scale : " + mMainWebView.getScale());
		ReaderDebug.Debug("READER_DEBUG", "setPageControl End");
	}

	private void calculatePageFromViewSize(){

		mTempHeight = getDeviceHeight();

		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.calculatePageFromViewSize() tempHeight : " + mTempHeight);

		int rotation = Integer.parseInt(Build.VERSION.SDK);

		int webviewHeight;
		int webviewWidth;

		webviewHeight = getDeviceHeight();
		webviewWidth = getDeviceWidth();

		// SDK 11, 12버전일 경우 webviewHeight에서 48을 뺌.
		if(rotation == 11 || rotation == 12) {
			webviewHeight -= 48;
		}

		float tmpHeight = webviewHeight;
		float tmpWidth = webviewWidth;

		webViewScale = mMainWebView.getScale();

		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.calculatePageFromViewSize() mWebViewMain.getScale() : " + webViewScale);

		// Sizes are divided by the web view scale before being sent, so the script gets page
		// coordinates.
		if((float)webviewWidth % webViewScale != 1) {
			tmpWidth = (float)webviewWidth / webViewScale;
			tmpHeight = (float)webviewHeight / webViewScale;
		}

		String fontValue = ReaderCommon.getReaderFontSize(ReaderPreference.getFontSize());

		int handedness = 1;

		if( StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE ) handedness = 0;

		// Page mode here is 1 for chapter loads and 0 while whole-book contents are loaded; phones
		// send handedness 0 and tablets 1.
		if ( StateManager.mCurrentLoadingState != StateManager.LoadingState.TOTAL_CONTENTS_LOAD ) {
			mPageMode = 1;
		} else {
			mPageMode = 0;
		}

		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.calculatePageFromViewSize() : webviewHeight="+tmpHeight +" : webviewWidth="+tmpWidth);

		mMainWebView.loadUrl("javascript:getWindowWidth(" + mHtmlStringMaker.getHtmlHeightMargin() / webViewScale + "," + mHtmlStringMaker.getHtmlWidthMargin() / webViewScale + "," + tmpHeight + "," + tmpWidth + "," + getRotation() + "," + mPageMode + ",'" + fontValue + "',"+handedness+");");

		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.calculatePageFromViewSize() End");
	}

	private void requestCalculatePage(LoadManager.LoadingMode mode){

		int rotation = Integer.parseInt(Build.VERSION.SDK);

		int webviewHeight;
		int webviewWidth;

		webviewHeight = getDeviceHeight();
		webviewWidth = getDeviceWidth();

		if(rotation == 11 || rotation == 12) {
			webviewHeight -= 48;
		}

		float tmpHeight = webviewHeight;
		float tmpWidth = webviewWidth;

		// The scale is taken from the web view being paginated, the main one for a chapter and the
		// back one for a total-page pass, and it is used to convert the HTML margins.
		if( mode == LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE )
			webViewScale = mMainWebView.getScale();
		else if( mode == LoadManager.LoadingMode.TOTAL_CONTENTS_MODE )
			webViewScale = mBackWebView.getScale();

		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.requestCalculatePage() mMainWebView.getScale() : "+webViewScale);
		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.requestCalculatePage() : webviewHeight="+tmpHeight +" : webviewWidth="+tmpWidth);

		String fontValue = ReaderCommon.getReaderFontSize(ReaderPreference.getFontSize());

		float scale = getResources().getDisplayMetrics().density;

		if( StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE ) {
			mPageMode = 0;
		} else {
			// Tablets get two-column mode 1 only when the adjusted rotation is even (landscape);
			// odd rotations and all phones get single mode 0.
			if( getRotation() % 2 != 0 ) {
				// Portrait Mode
				mPageMode = 0;
			} else {
				// Landscape Mode
				mPageMode = 1;
			}
		}

		String searchKeyword = "";
		// The search keyword is sent only when opening a search result; quotes and backslashes are
		// escaped so it stays inside the quoted script argument.
		if( StateManager.isMoveSearchPage ) searchKeyword = popupManager.mSearchEditText.getText().toString();
		// 자바스크립트 문자열 안에 넣기 위해 이스케이프함.
		searchKeyword = searchKeyword.replace("\\", "\\\\").replace("'", "\\'");

		if( mode == LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE )
			mMainWebView.loadUrl("javascript:calculatePageChapterMode("+tmpWidth+","+ tmpHeight+","+ mHtmlStringMaker.getHtmlWidthMargin() / webViewScale +","+ mHtmlStringMaker.getHtmlHeightMargin()/ webViewScale +","+ mPageMode +",'"+ fontValue +"',"+ scale+",'"+searchKeyword+"');");
		else if( mode == LoadManager.LoadingMode.TOTAL_CONTENTS_MODE )
			mBackWebView.loadUrl("javascript:calculatePageTotalMode("+tmpWidth+","+tmpHeight+","+ mHtmlStringMaker.getHtmlWidthMargin() / webViewScale +","+ mHtmlStringMaker.getHtmlHeightMargin() / webViewScale +","+ mPageMode +",'"+ fontValue +"',"+ scale  +");");


		ReaderDebug.Debug("READER_DEBUG", "EpubViewer.requestCalculatePage() End");
	}
		
	//***********************************************************
	// Class & Object
	//***********************************************************

	private class MyWebChromeClient extends WebChromeClient {
		/**
		 * Set only on the back web view. When a chapter reaches 100 percent, search mode asks the
		 * page for its inner text and returns early; otherwise a page calculation in
		 * total-contents mode is requested.
		 */
		@Override
		public void onProgressChanged(WebView view, int progress) {
			if (progress == 100) {
				if (mStatusViewLoad == VIEW_SEARCH_READY) {
					view.loadUrl("javascript:getChapterInnerText();");
					return;
				} else {
					mLoadManager.setLoadState(LoadState.CALCULATE, LoadingMode.TOTAL_CONTENTS_MODE);
				}
			}
			super.onProgressChanged(view, progress);
		}
	}
		
	private void contentsViewingStart() {
		ReaderDebug.Debug("READER_DEBUG", "contentsViewingStart() ");
		// Final step of a chapter load. The 3D flag and control chapter are set again unless a
		// search result is being opened.
		mStatusViewLoad  = VIEW_LOAD_READY;
		if (!StateManager.is3DPageTurn && !StateManager.isMoveSearchPage) {
			mReadingMgr.getCurrentBookData().set3DControlChapterIndex(mReadingMgr.getCurrentBookData().getNowChapterIndex());
			StateManager.is3DPageTurn = true;
		}
		
		if (controlViewShowing) {
			mBookSeekBar.setVisibility(View.VISIBLE);
		}
		
		// Outside 3D mode, or during a total-page pass, content is revealed here; in 3D mode the
		// watcher's pageReady callback does it instead.
		if (ReaderPreference.getScrollEffect() != 2 || StateManager.isCalculatedTotalPage) {
			switcher.setVisibility(View.VISIBLE);
			setPageInfo();
			
			closeProgressDialog();
		}
		
		// The orientation locked by startLoad is released here for non-3D reading, unless the user
		// locked it.
		if (ReaderPreference.getScrollEffect() != 2 && !StateManager.isCalculatedTotalPage && !isFixedViewMode) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		
		updateReadPosition();
	}
	
	public void showLastPagePopup() {
		// Only the last page of the last chapter qualifies; the popup is posted through mHandler
		// so it is shown from the main thread.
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
		// Order matters: popups close, position and bookmarks are saved, the book is closed
		// through ViewHelper, the data is cleared and mReadingMgr is set to null before finishing.
		// The listener callbacks check for that null and return early afterwards. A
		// NullPointerException at any step still finishes the activity.
		printMemory("closeView start");
		try {
			popupManager.setCurrentShowingPopupType(null);
			popupManager.closePopup();
			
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
		// Drops the references to the curl view and its watcher without removing the view from the
		// layout.
		if (mCurlView != null) {
			mCurlView=null;
			pageWatcher=null;
		}
	}
	
	public void saveUserData() {
		// Writes the bookmark file for the current book's key.
		mUserDataMgr.saveBookmarkFile(mReadingMgr.getCurrentBookData().getBookBarCode());
	}
	
	public void syncBookmarkData() {
		mUserDataMgr.saveBookmarkFile(mReadingMgr.getCurrentBookData().getBookBarCode());
		// The sync flag is set before asking ViewHelper to sync, and complateBookmarkSync reloads
		// the file afterwards.
		StateManager.mBookmarkSyncState = true;
		IViewHelper helper = new ViewHelper();
		helper.syncBookmark(mReadingMgr.getCurrentBookData().getBookBarCode(), mReadingMgr.getCurrentBookData().getRootPath());
	}
	
	public void changeFontSize(int mode) {
		int curFontIdx = mReadingMgr.getCurrentBookData().getFontSizeIndex();
		int fontSize = 0;
		
		// Mode 1 enlarges and any other mode shrinks, within 0 and the font table's last index: at
		// the largest size another enlarge returns without changing anything. Only the page's font
		// changes here; changeFontSizeNReLoading saves it and repaginates.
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
		// Starts the text-collection pass for search: the back web view loads each chapter from
		// index 0, the chrome client asks each for its text, and setChapterInnerText steps to the
		// next chapter until mHandler message 2 ends the pass.
		mStatusViewLoad = VIEW_SEARCH_READY;
		
		showProgressDialog();
		
		StateManager.mCurrentLoadingState = StateManager.LoadingState.TOTAL_CONTENTS_LOAD;
		initBackWebView();
		mBackLoadChapterIndex = 0;
		mLoadManager.setLoadState(LoadState.LOAD, LoadingMode.TOTAL_CONTENTS_MODE);
	}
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
			
			// Each label shows the result's page number plus one.
			textView.setText(String.valueOf(mSearchDatas.get(i).getPage()+1));
			
			searchListScrollbar.addView(textView);
			searchListScrollbarTouch.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
						
						int i = 0;
						int listSize = mSearchDatas.size();
						int scrollHeight = 500;
						int standard;
						
						if(event.getY()>0 || event.getY()<500){
							
							// pixels of the scroll strip per list entry, at least one
							standard = Math.max(1, scrollHeight/listSize);
							i = (int) event.getY()/standard;
						}
						
						// The list only jumps when the touch is inside the strip, x between 0 and
						// 45 and y between 0 and 500.
						if(event.getX()>0 && event.getX()<45 && event.getY()>0 && event.getY()<500){
							searchList.setSelectionFromTop(i, 0);
						}
						searchListScrollbarTouch.setVisibility(View.VISIBLE);
						
						searchListScrollBarHandler.removeCallbacks(scrollBarRunnable);
					}else{
						searchListScrollBar();
					}
					return false;
				}
			});
		}
		searchListContentsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The contents and dictionary buttons behave as a pair: clicking one moves the
				// selection to it only when the other was selected.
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
				// Posted 1.5 seconds later to hide the strip; scroll and touch handlers cancel it
				// while the user is still scrolling.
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
		// Back key down closes an open popup, or the viewer when none was open; back key up is
		// consumed without reaching super.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(event.getAction()==KeyEvent.ACTION_DOWN){
				ReaderDebug.debug("READER_DEBUG", "dispatchKeyEvent BackKey Down");
				if(!popupManager.closePopup()){
					closeView();
					return result;
				}
			}else{
				ReaderDebug.debug("READER_DEBUG", "dispatchKeyEvent BackKey Else");
				return result;
			}

		} else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){
			// The menu key toggles the controls on key up only when no popup is showing; menu key
			// events never reach super.
			if(event.getAction()==KeyEvent.ACTION_UP){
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
		// Taps within 90 pixels of the top or bottom edge do nothing. For a width of 900, x below
		// 300 turns back, x between 300 and 600 toggles the menu, and anything else, including
		// exactly 300, turns forward. In 3D mode the side areas do nothing because the curl view
		// handles flips.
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
	private void menuControl(){
		
		// Besides toggling the controls, the bookmark markers are refreshed for the current page,
		// with the phone marker hidden while the controls show.
		controlViewShowing = !controlViewShowing;
		
		
		setBookinfoLayoutVisibility(controlViewShowing);
		
		if(mUserDataMgr.checkNowPageisBookMark(mReadingMgr.getCurrentBookData())){
			mBookmarkCheckingImg.setVisibility(View.VISIBLE);
			mAddBookmarkImg.setSelected(true);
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
			// Showing the controls leaves fullscreen so the status bar returns, hides the bookmark
			// tap area used in reading mode, and shows the seek bar only outside a total-page
			// pass; hiding restores fullscreen and the reading-mode area.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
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
	public void controlContentsClick(int _type, Object _typeValue){
		switch(_type){
		case 1:
			String filePath = String.valueOf(_typeValue);
			// Type 1 is an image: its path is joined to the book's work folder and every "../" is
			// removed before building the Uri.
			filePath = (mReadingMgr.getCurrentBookData().getWorkPath()+"/"+filePath).replaceAll("\\.\\./", "");
			ReaderDebug.debug("READER_DEBUG", "controlContentsClick filePath : " + filePath);
			mContentsClickHandler.sendMessage(mContentsClickHandler.obtainMessage(_type, Uri.parse(filePath)));
			break;
		case 2:
			LinkValue lv = (LinkValue) _typeValue;
			// Link type 1 is opened outside the reader with an ACTION_VIEW intent; type 2 is
			// looked up among the chapter files.
			if(lv.getType()==1){
				String url = lv.getUrl();
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(url);
				i.setData(u);
				startActivity(i);
			}else if(lv.getType()==2){
				String url = lv.getUrl();
				// A single trailing slash is removed so the URL can match a chapter file name
				// exactly. An empty URL is left as it is.
				if(url.length() > 0 && url.charAt(url.length()-1)=='/'){
					url = url.substring(0, url.length()-1);
				}
				url = url.replaceAll("\\.\\./", "");
				ReaderDebug.debug("READER_DEBUG", "controlContentsClick url : " + url);
				ReaderDebug.debug("READER_DEBUG", "controlContentsClick lv.getId() : " + lv.getId());
				for( int i=0; i<mReadingMgr.getCurrentBookData().getChapterDataList().size(); i++ ){
					ChapterData tempChapter = (ChapterData) mReadingMgr.getCurrentBookData().getChapterDataList().get(i);
					// Only an exact file name match loads a chapter; a link matching no chapter
					// does nothing. A non-empty id is kept so setPageControl moves to that section
					// after the load.
					if( tempChapter.getFileName().equals(url) ){
						mReadingMgr.getCurrentBookData().setNowChapterIndex(i);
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
			// Type 3 is a tap on plain content and becomes a page-turn or menu action at the
			// stored tap point.
			mContentsClickHandler.sendMessage(mContentsClickHandler.obtainMessage(_type));
			break;
		default:
			break;
		}
		
	}
	private void initBackWebView(){
		// The back web view is sized to the display and laid out by hand so pagination has
		// dimensions, and its page script reaches Java through the object named BackViewObject.
		mBackWebView = new  CustomWebView(EPubViewer.this);
		mBackWebView.setLayoutParams(new WindowManager.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight()));
		mBackWebView.layout(0, 0,  getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
		
		mBackWebView.getSettings().setJavaScriptEnabled(true);
		mBackWebView.getSettings().setCacheMode(2);
		
		mBackWebView.setVerticalScrollBarEnabled(false);
		mBackWebView.setHorizontalScrollBarEnabled(false);
		
		mBackWebView.setWebChromeClient(new MyWebChromeClient());
		mBackWebView.addJavascriptInterface(new BackWebViewJSObject(), "BackViewObject");
		
	}
	
	public void startTotalPageCalculate(){
		ReaderDebug.debug("READER_DEBUG", "startTotalPageCalculate()");
		// The flag set here blocks the settings popups and page turns in 3D mode until
		// finishTotalPageCalculate clears it.
		StateManager.isCalculatedTotalPage = true;
		if (ReaderPreference.getScrollEffect() == 2 && mCurlView != null) {
			StateManager.is3DPageTurn = false;
			mCurlView.setVisibility(View.GONE);
			prevent3DPageTurn();
		}
		mBackLoadChapterIndex = 0;
		initBackWebView();
		// The orientation is pinned to the current rotation, using the same mapping as
		// applyRotate, so the screen size stays the same for every counted chapter.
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
		// The page text shows a 0 percent progress message, which the handler updates per chapter.
		mBookNowPageTxt.setText("페이지 계산 중입니다...0%");
		if (StateManager.mCurrentDevice == DeviceState.PHONE_DEVICE) {
			mBookMenuModeNowPageTxt.setText("페이지 계산 중입니다...0%");
			findViewById(R.id.seekbar_layout).setVisibility(View.GONE);
		}
		
		
		
		mLoadManager.setLoadState(LoadState.LOAD, LoadingMode.TOTAL_CONTENTS_MODE);
	}
	
	public void finishTotalPageCalculate(){
		ReaderDebug.debug("READER_DEBUG", "mTotalPageCountingHandler calculate end ");
		// The back web view's cache is cleared and the view destroyed once every chapter has been
		// counted.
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
		
		// Totals are computed from the per-chapter counts and written to the book data file, and
		// the seek bar range becomes 0 to total minus 1.
		mReadingMgr.setTotalPageData();
		mReadingMgr.addToBookDataXMLFile();
		mBookSeekBar.setMax(mReadingMgr.getCurrentBookData().getBookTotalPageCount()-1);
		
		closeProgressDialog();
		
		// In 3D mode the curl view is built again with the new total page count.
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
	
	private void contentsSearch(final double[] maPercent,final String []maSentence){
		// Runs off the main thread and appends to the shared UserData lists; mHandler message 0
		// refreshes the list afterwards. The current chapter uses the percentages and sentences
		// already found by the page script, read from the last entry to the first; every other
		// chapter is searched in its stored inner text.
		new Thread(new Runnable(){
			public void run(){
				try
				{
					for (int i=0;i<mReadingMgr.getCurrentBookData().getChapterDataList().size();i++)
					{
						if (i==mReadingMgr.getCurrentBookData().getNowChapterIndex())
						{
							if (maPercent.length>0)
							{
								SearchListIndexorData mIndexorData=new SearchListIndexorData();
								mIndexorData.setChapterIndex(i);
								// An index entry records where a chapter's results start in the
								// flat list, taken before they are added, and only for chapters
								// with results.
								mIndexorData.setListPosition(UserData.searchDatas.size());
								UserData.searchListIndexorDatas.add(mIndexorData);
							}

							List<SearchData> mList=new ArrayList<SearchData>();
							for (int j=maPercent.length-1;j>=0;j--)
							{
								SearchData mSearchData=new SearchData();
								// The percentage is turned into a page within the chapter and then
								// offset by the chapter's start page to give a book page.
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
			// Newlines are removed from both copies so offsets in the shrinking text and in the
			// full text match.
			sTagTmp=sTagTmp.replaceAll("\\n","");
			_sTagPre=_sTagPre.replaceAll("\\n","");
			// _sTagPre is consumed match by match; sTagTmp keeps the full text for the result sentences
			while (_sTagPre.contains(sSearchWord))
			{
				SearchData mSearchData=new SearchData();
				// temp is the match offset in the full text. The remaining text starts right after
				// the last match, so from the second match on the word length is added back: for
				// "abXabYab" and "ab", offsets 0, 3 and 6 are found.
				if (resultpoint==0)
					temp+=_sTagPre.indexOf(sSearchWord);
				else
					temp+=_sTagPre.indexOf(sSearchWord)+sSearchWord.length();
				String sResultSen=null;
				// The snippet is the whole remaining text when it is short; otherwise it starts at
				// the match near the start, runs to the end when the match is close to the end,
				// and in other cases spans 5 characters before the match to 15 after the word.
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
				_sTagPre=_sTagPre.substring(_sTagPre.indexOf(sSearchWord)+sSearchWord.length());
				// The offset as a percent of the chapter text becomes a page within the chapter,
				// then a book page by adding the chapter's start page.
				double mPercentage=(temp/(double)contentslength)*100;
				int page=PercentageCtrl.getPageIndex4StartPer(mPercentage,
														((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(index)).getHavePage());
				page+=((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(index)).getStartPage();
				mSearchData.setChapterIndex(index);
				mSearchData.setChapterTitle(((ChapterData)mReadingMgr.getCurrentBookData().getChapterDataList().get(index)).getTitle());
				mSearchData.setPage(page);
				mSearchData.setPercentage(mPercentage);
				mSearchData.setSentence(sResultSen);
				mList.add(mSearchData);
				resultpoint++;
			}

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
	public void startSearch(String sWord){
		// Old highlights are removed first; the escaped word goes to flkHighlightSearchString, and
		// searchWord is kept for stringSearch over the other chapters.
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

		// A result in the current chapter is shown in place: page 45 with a start page of 40 gives
		// script index 5 and page index 6. A result in another chapter reloads that chapter at the
		// result's percentage, with isMoveSearchPage set so searchListDisplay ignores the new
		// highlights.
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
			StateManager.isMoveSearchPage=true;
			mReadingMgr.getCurrentBookData().setNowBookStartPer(mSearchData.getPercentage());
			mReadingMgr.getCurrentBookData().setUpdateReadPosition(true);
			mReadingMgr.getCurrentBookData().setNowChapterIndex(mSearchData.getChapterIndex());
			mLoadManager.setLoadState(LoadManager.LoadState.LOAD,LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
		}
		popupManager.closePopup();
	}
	public void removeSearchHighlight(){
		// Asks the page to remove its search highlights.
		mMainWebView.loadUrl("javascript:flkRemoveSearchHighlights()");
	}
	public void complateBookmarkSync(){
		// The bookmark file is read again and merged with server data after a sync.
		mUserDataMgr.loadBookmarkFile(mReadingMgr.getCurrentBookData().getBookBarCode());
		mUserDataMgr.setBookmarkDataFromServerData(mReadingMgr.getCurrentBookData());
	}
	private void initializeViewerData(){
		ReaderDebug.Debug("READER_DEBUG","EpubViewer.initializeViewerData() Start");
		ReaderDebug.Debug("READER_DEBUG","StateManager.Orientation : "+StateManager.mCurrentOrientation);
		// Book data is loaded and server position data converted; in chapter mode the watcher and
		// seek bar get the book's page count, with the seek bar maximum one lower because progress
		// is 0-based.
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
		
			case TOTAL_CONTENTS_MODE:
		       // Total-contents mode loads the chapter at the back index into the off-screen web
		       // view.
		       loadChapterHtmlPage(mBackLoadChapterIndex,isDrm,mBackWebView);
		       break;
		       
			case CHAPTER_CONTENTS_MODE:
				// A chapter load shows the loading dialog, hides the content and applies colors
				// before loading.
				showProgressDialog();
				switcher.setVisibility(View.INVISIBLE);
				updateBackgroundColor();
				{
					// Unless the user locked it, the orientation is pinned to the current
					// rotation, as in applyRotate, and contentsViewingStart or pageReady releases
					// it again.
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
					
					loadChapterHtmlPage(mReadingMgr.getCurrentBookData().getNowChapterIndex(),isDrm,mMainWebView);
					break;

				}
			default:
				break;
		
		}
	}
	
	
	private void brightSet(){
		
		int		tmpBright = ReaderPreference.getViewerBrightLevel();
		// Levels of 3 or less are raised to 3 and saved; the level is then scaled to 0..1 for the
		// window, so 128 becomes about 0.502.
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
	

	
	public void changeFontSizeNReLoading(){
		// A font index that differs from the saved preference is saved, marks a font change for
		// setPageControl and forces a reload from READY to LOAD, clearing the curl pages in 3D
		// mode; with no change the curl view hidden by the font popup is shown again. The controls
		// are hidden in both cases.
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
	private void scrollToPage(int _lastPageIndex){
		ReaderDebug.debug("3DPageTurn", "------------------------------------------------------scrollToPage : " + _lastPageIndex);
		// The page comes from PageWatcher as a book page. Inside the control chapter the web view
		// only scrolls: page 43 with a start page of 40 is index 3. Otherwise the chapter that
		// holds the page becomes the control chapter, its page offset is stored for
		// setPageControl's 3D branch, and it is loaded; a page in no chapter does nothing.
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
		// Example: with chapters starting at 0 (30 pages) and 30 (20 pages), page 35 from the
		// first chapter selects chapter 1 with page index 6, stores a start percent of 5 / 20 x
		// 100 = 25, and reloads; setPageControl turns 25 percent back into a page. If no chapter
		// holds the page, the current chapter is reloaded.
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
			double per=((mReadingMgr.getCurrentBookData().getNowPageIndex()-1)/(double)((ChapterData)mReadingMgr.getCurrentBookData()
								.getChapterDataList().get(mReadingMgr.getCurrentBookData().getNowChapterIndex())).getHavePage())*100;
			mReadingMgr.getCurrentBookData().setNowBookStartPer(per);
			mReadingMgr.getCurrentBookData().setUpdateReadPosition(true);
			mLoadManager.setLoadState(LoadManager.LoadState.LOAD,LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
		}
	}
	public void initAd(String _barcodeId){
		// The ad controller exists only when ads are on, attached to the root layout and keyed by
		// the book's barcode.
		if(StateManager.mAdState){
			adController = new AdManager(this);	
			adController.setFrameParent(mViewer_root_layout);
			adController.setMediaID(_barcodeId);
			adController.initAdView();
		}
	}
	public void showAd(){
		if(StateManager.mAdState){
			// Ads are shown only on page 1 of the chapter at index 1; every other page clears the
			// flag the size listener reads.
			if((mReadingMgr.getCurrentBookData().getNowChapterIndex() == 1)&&(mReadingMgr.getCurrentBookData().getNowPageIndex() == 1)){
				adController.onLoadAdPage(1);
				isShowingAd = true;
			}
			else
				isShowingAd = false;
		}
	}
	public void printTimeLog(String msg){
		DebugSet.Debug("TimeLog",msg + " Time : "+((end-start)/1000.0));
	}
   
	@Override
	public void onSizeChanged(int width_, int height_)
	{
		ReaderDebug.debug("3DPageTurn", "onSizeChanged width : "+width_+", height : "+height_);
		try{
			// Tablets in landscape show two curl pages, everything else one; the pages are then
			// cleared and the watcher's setup and ready flags reset so it rebuilds them at the new
			// size.
			if (StateManager.mCurrentDevice ==StateManager.DeviceState.TABLET_DEVICE&&width_>height_)
				mCurlView.setViewMode(CurlView.SHOW_TWO_PAGES);
			else
				mCurlView.setViewMode(CurlView.SHOW_ONE_PAGE);
			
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
		// Result code 1 carries a screen point, which is scaled to page coordinates and hit-tested
		// like a tap.
		if(_resCode == 1){
			
			Point pt = (Point)obj;
			float x = (float)pt.x/(float)mMainWebView.getScale();
			float y = (float)pt.y/(float)mMainWebView.getScale();
			ReaderDebug.debug("READER_DEBUG", "onAfter pt.x : "+pt.x+", pt.y : "+pt.y);
			mMainWebView.loadUrl("javascript:findTagUnderPoint("+x+","+y+");");
		}
	}
	public void prevent3DPageTurn(){
		// Clearing the watcher's setup flag stops the scrollAfter path from capturing pages until
		// the watcher is set up again.
		if(ReaderPreference.getScrollEffect() == 2&&mCurlView!=null)
			pageWatcher.__setup = false;
	}
	@Override
	public void onReady()
	{
		// onReady, onLoadStart and onCalculatePage do nothing once closeView has cleared the
		// reading data.
		if(mReadingMgr!=null&&mReadingMgr.getCurrentBookData()!=null){
			ReaderDebug.debug("LoadManager","LoadStateListener.onReady()");
			initializeViewerData();
		}
	}
	@Override
	public void onLoadStart(LoadManager.LoadingMode _loadMode)
	{
		if(mReadingMgr!=null&&mReadingMgr.getCurrentBookData()!=null){
			ReaderDebug.debug("LoadManager","LoadStateListener.onLoadStart()");
			// The load is posted through mHandler message 6, so startLoad runs from the main
			// thread's queue.
			mHandler.sendMessage(mHandler.obtainMessage(6, _loadMode));
		}
	}
	@Override
	public void onCalculatePage(LoadManager.LoadingMode _loadMode)
	{
		
		if(mReadingMgr!=null&&mReadingMgr.getCurrentBookData()!=null){
			ReaderDebug.debug("LoadManager","LoadStateListener.onCalculatePage()");
			// Colors are applied again before pagination is requested; outside 3D mode the
			// search-move flag is cleared here, while in 3D mode pageReady clears it.
			updateBackgroundColor();
			requestCalculatePage(_loadMode);
			
			if (StateManager.isMoveSearchPage&&ReaderPreference.getScrollEffect()!=2)
				StateManager.isMoveSearchPage=false;
		}
	}
	
	@Override
	public void onScroll() {
		if(mReadingMgr == null || mReadingMgr.getCurrentBookData() == null) {
			return;
		}
			
		ReaderDebug.debug("LoadManager", "LoadStateListener.onScroll()");
		// Runs once the page count is known and puts the web view on the chosen page.
		setPageControl();
	}

	@Override
	public void onLoadFinish() {
		if(mReadingMgr == null || mReadingMgr.getCurrentBookData() == null) {
			return;
		}
			
		ReaderDebug.debug("LoadManager", "LoadStateListener.onLoadFinish()");
		// Last step of a load; contentsViewingStart reveals the content.
		contentsViewingStart();
	}
	
	public void changeIndent(int para){
		// These five setters only pass the value to the page script; nothing here repaginates or
		// saves the position.
		mMainWebView.loadUrl("javascript:changeIndent("+para+");");
	}
	public void changeLineSpace(int para){
		mMainWebView.loadUrl("javascript:changeLineSpace("+para+");");
	}
	public void changeLetterSpcae(int para){
		mMainWebView.loadUrl("javascript:changeLetterSpace("+para+");");
	}
	public void changeUnitSpcae(int para){
		mMainWebView.loadUrl("javascript:changeUnitSpace("+para+");");
	}
	public void changeMargin(int para){
		mMainWebView.loadUrl("javascript:changeMargin("+para+");");
	}
	
	
	/** 총 페이지를 계산 하기위해 chapter 별로 계산하는 webView **/
	class BackWebViewJSObject {
		/**
		 * Called by the back web view's page script during a total-page pass; page counts and
		 * chapter text are stored on the chapter at mBackLoadChapterIndex.
		 */
		public void jsDebug(String s){
			ReaderDebug.debug("READER_DEBUG", "BackWebViewJSObject.jsDebug() : " + s);
		}
		/** html 읽어 들이고 페이지 수 받아오는 함수 **/
		@JavascriptInterface
		public void setHtmlPageCount(int pageCount, String chapterInnerText) {
			ReaderDebug.debug("READER_DEBUG", "setHtmlPageCount() pageCount : " + pageCount);
			if(mReadingMgr == null || mReadingMgr.getCurrentBookData() == null) {
				return;
			}
			if(mBackLoadChapterIndex < 0) {
				return;
			}
			
			// Stores the count and text for the chapter just paginated and moves to the next; with
			// 12 chapters, storing chapter 11 moves the index to 12 and sends TOTALPAGE_FINISH
			// instead of loading another chapter.
			mReadingMgr.getCurrentBookData().getChapterDataList().get(mBackLoadChapterIndex).setHavePage(pageCount);
			mReadingMgr.getCurrentBookData().getChapterDataList().get(mBackLoadChapterIndex).setInnerText(chapterInnerText);
			mBackLoadChapterIndex++;
			/** 다음 챕터 카운터 **/
			if(mBackLoadChapterIndex < mReadingMgr.getCurrentBookData().getChapterDataList().size()) {
				mTotalPageCalculateHandler.sendMessage(mTotalPageCalculateHandler.obtainMessage(TOTALPAGE_NEXT_CHAPTER));
			} else {
				mTotalPageCalculateHandler.sendMessage(mTotalPageCalculateHandler.obtainMessage(TOTALPAGE_FINISH));
			}
		}
		
		@JavascriptInterface
		public void setChapterInnerText(String chapterInnerText) {
			ReaderDebug.debug("READER_DEBUG", "setChapterInnerText() mBackLoadChapterIndex : " + mBackLoadChapterIndex);
			if(mBackLoadChapterIndex < mReadingMgr.getCurrentBookData().getChapterDataList().size()) {
				mReadingMgr.getCurrentBookData().getChapterDataList().get(mBackLoadChapterIndex).setInnerText(chapterInnerText);
			}
			mBackLoadChapterIndex++;
			
			if(mBackLoadChapterIndex < mReadingMgr.getCurrentBookData().getChapterDataList().size()) {
				mHandler.sendMessage(mHandler.obtainMessage(1));
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(2));
			}
		}
	}
	
	/** 뷰멤버 WebViewClient **/
	private class MyWebViewClient extends WebViewClient { 
		
		/**
		 * Always returns true, so the web view never navigates by itself; a link is loaded in
		 * place only when its scheme and host match the current page, as with two file pages,
		 * while an http link from a file page is dropped.
		 */
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { 
             if(isSameOrigin(view.getUrl(), url)) {
                 view.loadUrl(url);
             }
             return true;
        }

		private boolean isSameOrigin(String currentUrl, String targetUrl) {
			// A null target is never allowed; a null current URL allows any target.
			if(targetUrl == null) {
				return false;
			}
			if(currentUrl == null) {
				return true;
			}
			Uri current = Uri.parse(currentUrl);
			Uri target = Uri.parse(targetUrl);
			return TextUtils.equals(current.getScheme(), target.getScheme())
					&& TextUtils.equals(current.getAuthority(), target.getAuthority());
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// During the search pass nothing happens here; otherwise the status becomes
			// page-started and the flipper shows its second child.
			if(mStatusViewLoad != VIEW_SEARCH_READY) {
				mStatusViewLoad = VIEW_LOAD_PAGE_STARTED;
				switcher.setDisplayedChild(1);
				super.onPageStarted(view, url, favicon);
			}
		}

		/** webView finish **/
		@Override
		synchronized public void onPageFinished(WebView view, String url) {
			ReaderDebug.Debug("WebViewRoad", "EpubViewer.MyWebViewClient.onPageFinished() url : " + url);
			// The about:blank page is ignored, so clearing a web view does not trigger pagination.
			if(url.equals("about:blank")){
				return;
			} else {
				ReaderDebug.Debug("WebViewRoad", "EpubViewer.MyWebViewClient.onPageFinished()");
				if(mStatusViewLoad == VIEW_SEARCH_READY) {
					mSearchWebView.loadUrl("javascript:getInnerTextList();");
				} else {
					// A finished chapter requests pagination; if whole-book contents are loading
					// and no total-page pass is running, that pass is started too.
					mLoadManager.setLoadState(LoadManager.LoadState.CALCULATE, LoadManager.LoadingMode.CHAPTER_CONTENTS_MODE);
					if(StateManager.mCurrentLoadingState == StateManager.LoadingState.TOTAL_CONTENTS_LOAD && !StateManager.isCalculatedTotalPage) {
						mTotalPageCalculateHandler.sendMessage(mTotalPageCalculateHandler.obtainMessage(TOTALPAGE_START));
					}
					printMemory("load finish");
				}
			}
		}
	}
	
	/** webView js interface object **/
	class MyJavaScriptObject {
		/**
		 * Receives calls from the main web view's page script under the name JSObject; these run
		 * on the bridge thread, so view work is posted to handlers.
		 */
		public void htmlDebug(String message){
			ReaderDebug.Debug("READER_DEBUG", "MyJavaScriptObject.htmlDebug >> " + message);
		}
		public void htmlDebug2(String tag, String message){
			ReaderDebug.Debug(tag, message);
		}
		/** 페이지 턴이 끝난후 해당 페이지를 찾아 전달 해주는 콜백(callback) **/
		@JavascriptInterface
		public void scrollAfter(String pageJson) {
			// Called by the page script after it moves to a page; a load still in progress is
			// marked finished through mHandler message 5.
			if(mLoadManager.getLoadState() != LoadManager.LoadState.FINISH) {
				mHandler.sendMessage(mHandler.obtainMessage(5));
			}
			
			/** 3D pageTurn effect **/
			/** 2면 3d 이펙과 관련 된 flog 3D EFFECT 정보 받는다. **/
			if(ReaderPreference.getScrollEffect() == 2
					&& !StateManager.isCalculatedTotalPage) {
				ReaderDebug.debug("3DPageTurn", "scrollAfter page :" + pageJson);
				try {
					JSONObject json = new JSONObject(pageJson);
					/** 하나의 챕터의 좌표로 변환하여 전달된다 따라서 로딩중인 챕터 부터의 좌표 전달되기 때문에 다음과 같이 계산 **/
					int page = json.getInt("pos");
					// In 3D mode the position arrives relative to the control chapter, so its
					// start page is added: pos 3 in a chapter starting at 40 gives book page 43,
					// which the 3D handler captures.
					int p = mReadingMgr.getCurrentBookData().getChapterDataList().get(mReadingMgr.getCurrentBookData().get3DControlChapterIndex()).getStartPage() + page;
					ReaderDebug.debug("3DPageTurn", "scrollAfter T page :" + p);
					mPageTurnEffectHandler.sendMessage(mPageTurnEffectHandler.obtainMessage(2, p));	// 페이지 정보 전달
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * <ul>하이퍼링크, 이미지 클릭 될 때 
		 * @param url 이미지/링크 url
		 * @param i 1 : 클릭된 곳이 이미지 / 2 : 클릭된 곳이 사이트 링크
		 */
		@JavascriptInterface
		public void HitTestResult(String url, int i) {
			// Reports what was tapped: 0 is plain content, 1 an image, 2 a link; anything else, an
			// empty url, or a value too short to hold an address becomes a plain tap.
			ReaderDebug.debug("READER_DEBUG", "HitTestResult url : " + url);
			String filePath = "";
			String value = "";
			/** HrefLinkValue 객체 **/
			LinkValue linkValue;
			switch (i) {
				case 0 :
					controlContentsClick(3, null);
					break;
				case 1 : 
					if(url == null || url.length() <= 0) {
						controlContentsClick(3, null);
						break;
					}
					// url 값중  URL주소만 발체 해내기 src=" ", src=' '
					value = ReaderStringUtil.getMatcherText("src=\".*?\"", url);
					if(value.length() <= 0) {
						value = ReaderStringUtil.getMatcherText("src='.*?'", url);
					}
					ReaderDebug.debug("READER_DEBUG", "HitTestResult value : " + value);
					if(value.length() > 6) {
						int start = value.indexOf("=");
						if(start == -1) {
							start = 6;
						} else {
							start += 2;
						}
						String fileName = value.substring(start, value.length() - 1);
						Uri mUri = Uri.parse(fileName);
						filePath = mUri.getPath();
						ReaderDebug.debug("READER_DEBUG", "HitTestResult filePath : " + filePath);
						controlContentsClick(i, filePath);
						break;
					}
					// src 가 없으면 링크로 처리
				case 2 : 
					if(url == null || url.length() <= 0) {
						controlContentsClick(3, null);
						break;
					}
					// url 값중  URL주소만 발체 해내기 href=" ", href=' '
					value = ReaderStringUtil.getMatcherText("href=\".*?\"", url);
					if(value.length() <= 0) {
						value = ReaderStringUtil.getMatcherText("href='.*?'", url);
					}
					ReaderDebug.debug("READER_DEBUG", "HitTestResult value : " + value);
					if(value.length() <= 7) {
						controlContentsClick(3, null);
						break;
					}
					int hrefvStart = value.indexOf("=");
					if(hrefvStart == -1) {
						hrefvStart = 7;
					} else {
						hrefvStart += 2;
					}
					String hrefvValue = value.substring(hrefvStart, value.length() - 1);
					linkValue = new LinkValue();
					
					// Addresses starting with http, mailto or tel open outside the reader;
					// anything else is an in-book link, split at "#": "ch2.xhtml#sec1" gives file
					// ch2.xhtml and id sec1.
					if(hrefvValue.startsWith("http") || hrefvValue.startsWith("mailto") || hrefvValue.startsWith("tel")) {	// 외부 링크
						linkValue.setType(1);	// external link
						linkValue.setUrl(hrefvValue);
						linkValue.setId("");
						
					} else {	// 내부 링크 url#id
						linkValue.setType(2);	// internal link
						int index = hrefvValue.indexOf("#");
						if(index != -1) {	// id 있는 경우
							linkValue.setUrl(hrefvValue.substring(0, index));
							linkValue.setId(hrefvValue.substring(index + 1));
						} else {			// id 없는 경우
							linkValue.setUrl(hrefvValue);
							linkValue.setId("");
						}
					}
					controlContentsClick(i, linkValue);
					break;
				default : 
					controlContentsClick(3, null);
					break;
			}
		}
		
		/** 
		 * 검색 내용 View 보여주는 쓰레드 계층
		 * @param sentence 각 페이지 검색 후 보여줄 sentence */
		@JavascriptInterface
		synchronized public void searchListDisplay(double[] percentage, String[] sentence) {
			// Highlights reported while opening a search result are ignored, so moving to a result
			// does not rebuild the result list.
			if(!StateManager.isMoveSearchPage) {
				contentsSearch(percentage, sentence);
			}
		}
		
		/**
		 * 강제로 페이지 이동하게 하는 값 0~1.0 사이의 값
		 * @param percentage
		 */
		@JavascriptInterface
		public void setPercentageById(final double percentage) {
			// The percentage is turned into a 0-based page on a new thread, stored as a 1-based
			// index, and mHandler message 3 moves the web view there.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int movePageIndex;
					try {
						ReaderDebug.debug("READER_DEBUG", "setPercentageById percentage : " + percentage);
						movePageIndex = PercentageCtrl.getPageIndex4StartPer(percentage, mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount());
						mReadingMgr.getCurrentBookData().setNowPageIndex(movePageIndex + 1);
						mHandler.sendMessage(mHandler.obtainMessage(3));
				    } catch (Exception e) {
				    	e.printStackTrace();
				    }
				}
			}).start();
		}
		
		/**
		 * 상세 검색에서 컨텐츠에 대한 innerText 담기위해 seartchWebView로부터의 호출
		 * @param innerText html 내부의 text
		 */
		@JavascriptInterface
		public void setInnerTextList(final String[] innerText) {
			// Stores each text on the chapter at the same array position on a new thread, then
			// marks search data ready and ends the pass through mHandler message 2.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ReaderDebug.Debug("READER_DEBUG", "setInnerText() start");
						for(int i = 0; i < innerText.length; i++) {
							ChapterData chapterData;
							chapterData = mReadingMgr.getCurrentBookData().getChapterDataList().get(i);
							chapterData.setInnerText(innerText[i]);
						}
						StateManager.mSearchDataState = true;
						mHandler.sendMessage(mHandler.obtainMessage(2));
				    } catch (Exception e) {
				    	e.printStackTrace();
				    }
				}
			}).start();
		}
		
		
		@JavascriptInterface
		public void totalPageLoadingData(String page, String startPer, String totalInnerText) {
			// The three JSON arrays are read by position: page counts, start percentages and inner
			// texts, for example "[12,8,20]" for three chapters. Totals are computed after the
			// first two; malformed JSON is printed and updates already made stay.
			mStatusViewLoad = VIEW_PAGE_SETTING;	// totalPageLoadingData
			StateManager.mCurrentLoadingState = StateManager.LoadingState.CHAPTER_CONTENTS_LOAD;
			ReaderDebug.Debug("READER_DEBUG", "totalPageLoadingData StateManager.mCurrentLoadingState : " + StateManager.mCurrentLoadingState);
			try {
				ReaderDebug.Debug("READER_DEBUG", "totalPageLoadingData Start");
				// With a missing book the viewer is closed and the method returns.
				if(mReadingMgr == null || mReadingMgr.getCurrentBookData() == null ||
						mReadingMgr.getCurrentBookData().getChapterDataList().size() < 1) {
					closeView();
					return;
				}
				JSONArray chapterValues = new JSONArray(page);
				ReaderDebug.Debug("READER_DEBUG", "JS PageArr Length : " + chapterValues.length());
				ReaderDebug.Debug("READER_DEBUG", "bookData ChapterList size : " + mReadingMgr.getCurrentBookData().getChapterDataList().size());
				for(int i = 0; i < chapterValues.length(); i++) {
					mReadingMgr.getCurrentBookData().getChapterDataList().get(i).setHavePage(chapterValues.getInt(i));
				}
				chapterValues = new JSONArray(startPer);
				for(int i = 0; i < chapterValues.length(); i++) {
					mReadingMgr.getCurrentBookData().getChapterDataList().get(i).setStartPercentage(chapterValues.getDouble(i));
				}
				/* 총페이지 받은 시점 ! **/
				mReadingMgr.setTotalPageData();
				
				chapterValues = new JSONArray(totalInnerText);
				for(int i = 0; i < chapterValues.length(); i++) {
					mReadingMgr.getCurrentBookData().getChapterDataList().get(i).setInnerText(chapterValues.getString(i));
				}
				
				if(mReadingMgr.getCurrentBookData().getChapterDataList().size() <= 0) {
					ReaderDebug.Debug("READER_DEBUG", "totalPageLoadingData chapterHtmlString is null");
					closeView();// 읽기 종료 시켜 버리기
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		synchronized public void setHtmlPageCount(int pageCount) {
			ReaderDebug.Debug("READER_DEBUG", "MyJavaScriptObject.setHtmlPageCount() pageCount : " + pageCount);
			mReadingMgr.getCurrentBookData().setNowChapterTotalPageCount(pageCount);
			// A chapter count above 50000 pages is treated as a broken layout and closes the
			// reader, and the steps below are skipped.
			if(mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount() > 50000) {
				/** 5만 페이지 넘는 비정상적인 경우 발생 ... 읽기 종료 **/
				ReaderDebug.Debug("READER_DEBUG", "MyJavaScriptObject.setHtmlPageCount() mInt_BookTotalPageCount "
						+ mReadingMgr.getCurrentBookData().getNowChapterTotalPageCount());
				closeView();
				return;
			}
			/** 간혹 총페이지 구하지 않고 이 부분 가끔 실행되는 경우 3면 마넘기기 효과에서 오류 발생 ,,, 그러므로 3D 이펙트에 대해서 따로 체크 작업한다.**/
			if(ReaderPreference.getScrollEffect() == 2 &&
					!StateManager.isCalculatedTotalPage && 
					StateManager.mCurrentLoadingState == StateManager.LoadingState.CHAPTER_CONTENTS_LOAD) {
				pageWatcher.setPageCount(mReadingMgr.getCurrentBookData().getBookTotalPageCount());
			}
			mBookSeekBar.setMax(mReadingMgr.getCurrentBookData().getBookTotalPageCount() - 1);
			mHandler.sendMessage(mHandler.obtainMessage(4));
			ReaderDebug.Debug("READER_DEBUG", "MyJavaScriptObject.setHtmlPageCount() END ");
		}

	}



}
