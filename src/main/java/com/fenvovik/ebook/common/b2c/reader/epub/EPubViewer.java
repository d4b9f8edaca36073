package com.fenvovik.ebook.common.b2c.reader.epub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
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

import com.garnobex.pageflip.curl.CurlView;
import com.garnobex.pageflip.curl.PageWatcher;
import com.garnobex.pageflip.curl.WaitScrollAfter;
import com.fenvovik.ebook.common.b2c.reader.epub.adapter.BookmarkAdapter;
import com.fenvovik.ebook.common.b2c.reader.epub.adapter.SearchListAdapter;
import com.fenvovik.ebook.common.b2c.reader.epub.adapter.SeparatedListAdapter;
import com.fenvovik.ebook.common.b2c.reader.epub.data.BookmarkData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.SearchData;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.AdManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.LoadManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.PopupManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.ReadingDataManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.UserDataManager;
import java.util.List;

public class EPubViewer extends Activity implements CurlView.SizeChangedObserver, WaitScrollAfter.ScrollAfterListener,
        LoadManager.LoadStateListener {

    // View loading states held in mStatusViewLoad.
    static final int VIEW_LOAD_READY = 1;
    static final int VIEW_LOAD_PAGE_STARTED = 2;
    static final int VIEW_LOAD_PAGE_FINISHED = 3;
    static final int VIEW_LOAD_ENDED = 4;
    static final int VIEW_COLOR_CHAGNE = 5;
    static final int VIEW_PAGE_SETTING = 6;
    static final int VIEW_SEARCH_READY = 7;

    /**
     * mStatusViewLoad is static and public, so it is shared by all instances and can be set from
     * outside this class. It holds one of the VIEW_* values above.
     */
    public static int mStatusViewLoad = VIEW_LOAD_READY;
    /**
     * BOOKMARK_TOUCH_OFFSET is a pixel distance. It is static but not final, so any code in this
     * class can change it for every instance.
     */
    private static int BOOKMARK_TOUCH_OFFSET = 65;

    private static Boolean mPauseForLoading = false;
    public static PopupManager popupManager = null;
    private ProgressDialog mLoadingProgressDlg;
    private LoadManager mLoadManager;

 /***************BookMark 관련 데이터***************/
    public static Button bookMarkEditButton;

    public static List<BookmarkData> bookMakrDeleteList;

    public static long start;
    public static long end;
    /**
     * The animation duration is given in milliseconds.
     */
    private static final int mInt_AnimationDuration = 230;
    Intent intentWebViewer;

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
    private Configuration mCurrentconfiguration;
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
    private ViewFlipper switcher;
    private AlertDialog.Builder syncDialog;
    private View viewPass;
    private ImageView webPreView;
    private float webkitWidth;
    /**
     * These three final ints have no initializer here, so every constructor must assign them
     * before it finishes.
     */
    final int TOTALPAGE_START;
    final int TOTALPAGE_NEXT_CHAPTER;
    final int TOTALPAGE_FINISH;
    private int mBackLoadChapterIndex;
    private boolean mIsChangeFontSize;
    private TextView mBookTitleTxt;
    private TextView mBookAuthorTxt;
    private TextView mBookNowPageTxt;
    private TextView mBookMenuModeNowPageTxt;
    private TextView mBookChapterTxt;
    private SeekBar mBookSeekBar;

    private Handler mContentsClickHandler;
    private Handler mPageTurnEffectHandler;
    private Handler mTotalPageCalculateHandler;
    private Runnable scrollBarRunnable;

    public int defaultFontSize;

    private WebView mSearchDictionary;

    private List<PopupWindow> mPopupWindowList;

    private List<ImageButton> mBtnList;

    private Boolean controlViewShowing;

    private Boolean isDrm;

    private Boolean isFixedViewMode;

    private HtmlStringMaker mHtmlStringMaker;

    private List<SearchData> mSearchDatas;
    private boolean mBlackMode;
    private boolean mBookmarkEditMode;
    private int mPageMode;
    private String changeString;
    private String searchWord;

    private WindowManager.LayoutParams lp;

    private SearchListAdapter searchListAdapter;
    private SeparatedListAdapter separatedListAdapter;
    private int mPortraitMargin;
    private int mLanscapeMargin;
    private int mTempHeight;

    private Toast toast;

    CustomWebView.OnSizeChangeListener mWebViewSizeChangeListener;

    boolean isPopConfigurationWindow;

    private float webViewScale;
    WebView.PictureListener listenerPicture;
    View.OnClickListener viewerBtnCilckListener;
    View.OnClickListener viewerPopupBtnOnClick;
    AbsListView.OnScrollListener listScrollListener;
    private Handler searchListScrollBarHandler;
    GestureDetector.OnGestureListener listenerOnGestureHook;
    GestureDetector.OnDoubleTapListener doubleTabListener;
    private boolean openPopup;
    private Point tabPoint;
    View.OnTouchListener listenerOnTouch;
    boolean pageRefresh;
    private Handler mHandler;
    SeekBar.OnSeekBarChangeListener seekBarListener;
    AdManager adController;

    private Boolean isShowingAd;

    // Turns scan codes 105 and 106 into simulated horizontal swipes.
    private boolean fairworld(KeyEvent event){
        int sCode = event.getScanCode();
        Log.w("FAIRWORLD" , "scanCode : " + sCode);
        Log.w("FAIRWORLD" , "THIS IS dispatchKeyEvent()");
            // Only the first ACTION_DOWN is handled. Auto-repeat and ACTION_UP return false, so
            // holding the key produces one swipe, not a stream of them.
            if (sCode == 105 && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
                // Both timestamps start from the same uptime reading, and the later events are
                // offset from it. This keeps down, move and up in ascending time order.
                final long down = SystemClock.uptimeMillis();
                final long eventTime = SystemClock.uptimeMillis();

                // Scan code 105 becomes a left-to-right swipe: down at x=0, move and up at x=200,
                // all at y=100. The event times are 0, 100 and 200 ms after the key press, so the
                // gesture reads as a 200 px drag lasting 200 ms.
                MotionEvent mEventDown = MotionEvent.obtain(down, eventTime, MotionEvent.ACTION_DOWN, 0f, 100f, 0);
                MotionEvent mEventMove = MotionEvent.obtain(down + 100l, eventTime + 100l, MotionEvent.ACTION_MOVE, 200f, 100f, 0);
                MotionEvent mEventUp = MotionEvent.obtain(down + 200l, eventTime + 200l, MotionEvent.ACTION_UP, 200f, 100f, 0);

                // The three events go through the activity's own dispatchTouchEvent, so they
                // travel the same path as real touches and reach the gesture detector and page
                // views in order. Changing the order or dropping the move step would give a tap
                // instead of a swipe.
                dispatchTouchEvent(mEventDown);
                dispatchTouchEvent(mEventMove);
                dispatchTouchEvent(mEventUp);
                return true;
            }
            else if (sCode == 106 && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                final long down = SystemClock.uptimeMillis();
                final long eventTime = SystemClock.uptimeMillis();

                // Scan code 106 is the mirror image of 105: the swipe goes from x=200 to x=0,
                // right to left, with the same y and timing.
                MotionEvent mEventDown = MotionEvent.obtain(down, eventTime, MotionEvent.ACTION_DOWN, 200f, 100f, 0);
                MotionEvent mEventMove = MotionEvent.obtain(down + 100l, eventTime + 100l, MotionEvent.ACTION_MOVE, 0f, 100f, 0);
                MotionEvent mEventUp = MotionEvent.obtain(down + 200l, eventTime + 200l, MotionEvent.ACTION_UP, 0f, 100f, 0);

                dispatchTouchEvent(mEventDown);
                dispatchTouchEvent(mEventMove);
                dispatchTouchEvent(mEventUp);
                return true;
            }

        // Any other scan code returns false, leaving the caller to handle the key as usual.
        return false;
    }



}
