/*
 * Runs the EPUB reading screen: it opens a book in the shared ViewerContainer, answers the
 * engine's callbacks, and drives the bars, selection menus, history, sharing and three listen
 * sources (the TTS service, the book's media overlay and embedded audio clips). onCreate builds
 * the views and the viewer, then startSync runs this Runnable on a new thread, either directly or
 * after a sync dialog, and run() posts 103 or 105 to mainHandler. Listen state is shared through
 * speechPosition with its marker values, through pendingPage, and through string tags put on
 * ttsToggle just before setChecked, so ListenCheckedListener2 knows what caused the change.
 * onPause stores reading time, and onDestroy releases the engine and audio and then starts
 * SyncService or saves the book info.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.norronex.epub.parser.ocf.EpubFileSystemException;
import com.norronex.epub.parser.ocf.XmlContainerException;
import com.norronex.epub.parser.opf.XmlPackageException;
import com.norronex.epub.viewer.BookHelper;
import com.norronex.epub.viewer.Bookmark;
import com.norronex.epub.viewer.Highlight;
import com.norronex.epub.viewer.SearchResult;
import com.norronex.epub.viewer.ViewerContainer;
import ebook.viewer.media.AudioPosition;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.handler.MessageListener;
import com.fenvovik.ebook.common.b2c.model.ReadCompleteBestInfo;
import com.fenvovik.ebook.common.b2c.model.ReadCompleteNextInfo;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.CoachmarkPopup;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerPopupManager;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings;
import viewer.WindowHelper;
import viewer.SlideAnimator;
import com.fenvovik.ebook.common.b2c.viewer.common.util.LoadingDialog;
import com.fenvovik.ebook.common.b2c.viewer.common.util.LoadingTimer;
import com.fenvovik.ebook.common.b2c.viewer.common.util.ViewUtil;
import com.fenvovik.ebook.module.util.AppLog;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import android.content.DialogInterface;
import android.webkit.WebView;
import com.norronex.epub.parser.ops.XmlNavigationException;
import com.norronex.epub.viewer.TouchHandler;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import endpoints.ApiCallback;
import endpoints.ApiClient;
import endpoints.Endpoint;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import app.db.BookDao;
import com.fenvovik.ebook.common.b2c.handler.WeakMessageHandler;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.ReadingTimeTracker;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerState;
import com.fenvovik.ebook.common.b2c.viewer.common.util.FormatUtil;
import viewer.PageFlipSound;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Locale;
import org.json.JSONObject;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import viewer.ToastHelper;
import android.os.NetworkOnMainThreadException;
import android.util.Log;
import com.fenvovik.ebook.common.b2c.drm.dalrinex.DRMException;
import app.drm.DrmUtil;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.SynchronizationManager;
import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.SyncListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import android.view.LayoutInflater;
import android.view.WindowManager;
import com.norronex.tts.TtsData;
import com.norronex.tts.TtsDataInfoListener;
import com.norronex.tts.TtsHighlighterListener;
import com.fenvovik.ebook.common.b2c.viewer.common.CoachmarkStep;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ReadCompletePopup;
import viewer.HistoryStack;
import gb.ViewUtil2;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import viewer.NumberUtil;
import android.graphics.Rect;
import com.norronex.epub.parser.common.ItemList;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.ui.main.MainActivity;
import com.fenvovik.ebook.common.b2c.util.TimeUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.NotePopup;
import java.net.URLDecoder;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.IBinder;
import android.support.v4.media.session.PlaybackStateCompat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.CompoundButton;
import com.fenvovik.ebook.common.b2c.model.DeviceInfo;
import viewer.BrightnessHelper;
import android.view.Gravity;
import com.fenvovik.ebook.common.b2c.viewer.common.ImageShareActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.ReadCompleteActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.tts.TtsPopupController;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.content.res.Configuration;
import android.provider.Settings;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.JsonFileReader;
import com.fenvovik.ebook.common.b2c.viewer.common.setting.ViewerSettingActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.util.FileUtil;
import java.text.ParseException;
import org.json.JSONException;
import android.view.Window;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.norronex.epub.viewer.LogUtil2;
import app.reader.ZipUtils;
import com.norronex.epub.viewer.data.ChapterInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvovik.ebook.common.b2c.common.lifecycle.ProgressDialogFragment;
import com.fenvovik.ebook.common.b2c.service.SyncService;
import viewer.ViewerStyleSaver;
import com.fenvovik.ebook.common.b2c.ui.member.LoginActivity;

/**
 * One instance per open book. startSync and the sync dialog hand the activity itself to new
 * Thread, so run() executes off the main thread and reports back only through mainHandler
 * messages.
 */
public class ViewerEpubMainActivity extends Activity implements Runnable {

    /**
     * Holds the activity weakly, so a delayed message does not keep a closed screen alive. Any
     * message just reapplies the system bar flags; onActivityResult posts one 150 ms after a
     * search result comes back.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<ViewerEpubMainActivity> activityRef;

        ActivityHandler(ViewerEpubMainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected, in which case the message is dropped.
            ViewerEpubMainActivity activity = activityRef.get();
            if (activity != null) {
                activity.applySystemUiVisibility();
            }
        }
    }

    /**
     * Static and public, hence the lint suppression. initViewer assigns it and onDestroy sets it
     * back to null at its very end, so it is null before setup and after teardown.
     */
    @SuppressLint("StaticFieldLeak")
    public static ViewerContainer viewerContainer;
    /** The open viewer, for the annotation list (CommentsListActivity) that works on its annotations. */
    public static ViewerEpubMainActivity currentActivity;
    /**
     * Wraps messageHandler and is created anew in loadBookInfo, before anything can post to it.
     * run(), the parse path (109) and onDestroy (110) send their results here.
     */
    public static com.fenvovik.ebook.common.b2c.handler.WeakMessageHandler mainHandler;
    /**
     * The what code of the last message the audio service delivered to onMessage; getDisplayMode
     * returns it.
     */
    private static int displayMode2;
    /**
     * Starts at 1. onConfigurationChanged sets it to configuration.orientation when the keyboard
     * value did not change.
     */
    public static int displayMode = 1;
    Dialog dialog = null;
    private boolean isMediaControlEnabled;
    private String bookPath;
    private String contentsPath;
    private String bookName;
    /**
     * showPopupAt also stores here the lowest top at which the bottom memo popup still fits
     * (viewer height minus popup height). The memo popup's onDismiss and dismissContextPopup
     * compare currentScrollY with it to decide whether to scroll back.
     */
    private int currentPage = 0;
    /**
     * Page count from the last onScrollAfter. For fixed layout it is also the total in page
     * labels, and it is passed to the search and annotation list screens.
     */
    private int pageCount;
    private ImageView loadingImage;
    private ImageView thumbnailView;
    /**
     * pageHeight and menuHeight keep the last values from onShowSelectionMenu, so
     * CommentColorClickListener can show a replacement popup at the same place.
     */
    private int pageHeight;
    private View overlayView;
    private ImageView highlightBadge;
    /**
     * Back and forward stack of Bookmark positions, with capacity 4 set in initLayout. The page
     * info listener pushes to it, and goHistoryBack and goHistoryNext move its index.
     */
    private HistoryStack historyManager;
    private LoadingDialog fontSetting;
    private ImageView noteBadge;
    /**
     * Passed to showPopupAt as the horizontal centre of the selection menu, with pageHeight as its
     * top.
     */
    private int menuHeight;
    private ImageView coverView;
    private PopupWindow menuPopup;
    private LinearLayout dimLayout;
    private ImageView moreIcon;
    private BookInfo2 bookInfo;
    private RelativeLayout touchGuideLayout;
    LinearLayout bottomLayout;
    private RelativeLayout bottomPanel;
    RelativeLayout audioPanel;
    private RelativeLayout searchLayout;
    RelativeLayout bottomSeekbarLayout;
    private RelativeLayout bottomGuideArea;
    private RelativeLayout brightnessBar;
    private RelativeLayout backgroundLayout;
    private ImageButton backButton;
    /**
     * The last delayed stop posted by skipTts. It is removed before a new one is posted, so
     * several quick skips lead to a single stop(103).
     */
    private Runnable pendingRunnable;
    private RelativeLayout overlayLayout;
    private ImageButton lockButton;
    RelativeLayout toolbarLayout;
    private ImageButton captureButton;
    private View dimView;
    private LinearLayout bottomBar;
    private ImageButton lineSpacingButton;
    private TextView titleView;
    private ImageButton colorButton;
    /**
     * The embedded audio clip the bottom bar controls. setPlayAudio sets it from audioCache, and
     * it is used for seeking, the repeat toggle and saving its position on pause.
     */
    AudioPosition audioContent;
    private TextView titleText;
    private ImageButton paperButton;
    private TextView authorView;
    private ImageButton fontButton;
    private TextView addressText;
    private ImageButton ttsSettingButton;
    private ImageButton playButton;
    /**
     * Read as a destroyed flag. onDestroy sets it and returns at once if it is already set,
     * wasDestroyed returns it, onPause skips saving reading history when it is set, and a DRM
     * failure in the decode callback skips finish when it is set.
     */
    private boolean isAutoScroll = false;
    private TextView fontSizeText;
    private ImageButton bookStyleButton;
    int currentPosition;
    private TextView colorPreview;
    private ImageButton hearButton;
    private ImageView bookmarkIcon;
    private ImageButton audioMenuButton;
    /**
     * Starts as the LoadingDialog from initLayout and is replaced by the Wi-Fi advice popup in
     * showSnsShareDialog. onDestroy dismisses whichever one is showing.
     */
    private Dialog loadingDialog = null;
    private ImageView noteIcon;
    ImageButton eInkHideButton;
    private ImageView pageImage;
    private ImageButton nextButton;
    private com.fenvovik.ebook.common.b2c.common.lifecycle.ProgressDialogFragment chapterHelper;
    /**
     * Font size waiting to be applied while the font slider or an e-ink drag is in progress; null
     * means nothing is pending. When the drag or slider touch ends it goes to
     * BookHelper.setFontSize and is cleared. It is also cleared when the book opens without a last
     * position, or when a settings change leaves no saved font size.
     */
    private Integer bookmarkState;
    private ImageView reviewButton;
    private ImageButton outlineButton;
    private ImageButton menuButton;
    private ImageView backgroundImage;
    private LinearLayout countdownLayout;
    private ImageButton bottomButton;
    private TextView countdownText;
    private LinearLayout coachMarkLayout;
    ToggleButton ttsToggle;
    private int lineCount;
    private LinearLayout menuLayout;
    private ToggleButton autoPlayToggle;
    /**
     * BookHelper.currentPage captured when the settings screen opens. On return it is compared
     * with the chosen effect number to decide whether to show the flick toast.
     */
    private int lastSavedPage;
    private TextView bookmarkText;
    private ActivityHandler activityHandler;
    RelativeLayout audioPanel2;
    /**
     * Baseline subtracted from the released media seek bar position; the difference is the
     * relative seek sent for embedded audio.
     */
    int lastSeekProgress;
    private TextView listenText;
    SeekBar pageSeekBar;
    private BookHelper.ContextMenuType contextMenuType;
    private TextView chapterText;
    TextView durationText;
    private TextView highlightText;
    private TextView totalDurationText;
    private TextView pageText;
    private TextView pageCountText;

    //음성 오디오 관련 ==================================
    private AudioService audioService;
    private TextView nextHighlightText;
    /**
     * Reading progress in percent (0 to 100) from the last onScrollAfter. It drives the page
     * labels and the seek bar, and it is handed to the list and settings screens and saved on
     * pause and destroy.
     */
    private double readingProgress;
    private SeekBar audioSeekBar;
    private MediaControllerCompat.Callback mediaCallback;
    private TextView continueHighlightText;
    private int horizontalScrollX;
    private RelativeLayout controlLayout;
    private AudioService.PlaybackCallback audioCallback;
    private TextView authorText;
    private int verticalScrollY;
    private String chapterTitle;
    private AlertDialog alertDialog;
    private ImageButton closeButton;
    /**
     * Sentences of the current chapter from makeTtsDataInfo; speechPosition is the index of the
     * next one to speak. It is null when listen mode is off.
     */
    private ArrayList<TtsData> ttsDataList;
    private ImageButton searchButton;
    private TextView bookTitleText;
	Highlight lastHighlight = null;
    private ImageButton audioButton;
    /**
     * Raw screen coordinates of the last touch down. The brightness swipe measures from them and
     * moves touchStartY after each step so the next step starts from there.
     */
    private float touchStartX;
    private ImageButton subMenuButton;
    private float touchStartY;
    private RelativeLayout headerLayout;
    private ImageButton prevButton;
    private ServiceConnection audioServiceConnection;
    private SeekBar brightnessSeekBar;
    private ImageButton settingButton;
    private boolean titleType;
    private ImageButton audioIconButton;
	/**
	 * True while goHistoryBack waits for the engine to report the last position. The page info
	 * listener then steps back one entry instead of recording a new one, and clears the flag.
	 */
	private boolean isHistoryNavigating = false;
    private ImageButton shareButton;
    /**
     * Set when the page seek bar is released at a new position. The next page info callback clears
     * it and applies setZoomPercent(lastScrollRatio); openReadCompleteOrPopup also accepts it in
     * place of bookInfoReady.
     */
    private boolean endOfBook = false;
    private ViewerPopupManager popupManager;
    private int memoScrollOffset;
    /**
     * While true, volume-key paging and the top bar slide-in are skipped. Listen-mode teardown in
     * showControls, handleMediaMessage and onDestroy sets it back to false.
     */
    private boolean isInitialized = false;
    final String logTag = ViewerEpubMainActivity.class.getSimpleName();
    /**
     * Media overlay state: 1 playing (enterMediaMode, didMediaOverlayPlay), 2 paused
     * (pauseMediaMode, didMediaOverlayPause), 0 stopped (exitMediaMode). Pause, search and share
     * paths pause the overlay only when it is 1.
     */
    private int pendingPage = 0;
    private boolean isToolbarVisible = true;
    /**
     * Runs the timer that clears clickDelayed for debounceClick.
     */
    private Handler clickHandler = new Handler();
    private Dialog progressDialog = null;
    /**
     * Used for two things. onPause sets it true and onResume false, and message 108 also sets it
     * true when it opens the settings popup. toggleSettingsPopup hides the bars while it is true,
     * finishWithReadingNoteHistory does not finish while it is true, and the TTS paths take their
     * background branches while it is true.
     */
    boolean isExiting = false;
    /**
     * Page seek bar progress (0 to 9999) when a drag starts. On release a different value calls
     * moveToProgress and becomes the new baseline.
     */
    private double lastScrollRatio = 0.0;
    private Handler handler = new Handler();
    /**
     * Posts hideLoadingTask and hideTopBarTask, so removeCallbacks on this handler cancels them.
     */
    private Handler uiHandler = new Handler();
    /**
     * True while debounceClick's lockout window is open.
     */
    private boolean clickDelayed = false;
    private boolean isAudioReady = false;
    /**
     * Becomes true 1.5 s after the recommendation list response arrives. openReadCompleteOrPopup
     * waits for it, or for endOfBook, before it builds the read-complete popup.
     */
    private boolean bookInfoReady = false;
    /**
     * Set when the forced TTS start finds no bound service. onServiceConnected clears it and calls
     * requestSpeech.
     */
    private boolean pendingPlay = false;
    private PopupWindow popupWindow = null;
    /**
     * Recommendation list (ReadCompleteBestInfo) from requestBookInfoList, handed to
     * ReadCompletePopup.
     */
    private ArrayList<ReadCompleteBestInfo> highlightList = new ArrayList<>();
    /**
     * Related-book list (ReadCompleteNextInfo) from requestNextBook, handed to ReadCompletePopup.
     */
    private ArrayList<ReadCompleteNextInfo> bookmarks = new ArrayList<>();
    /**
     * chapterInfo, selectedBookmark, lastHighlight (declared earlier) and lastSearchResult are
     * jump targets set from activity results. The next page info callback moves to each non-null
     * one and clears it.
     */
    com.norronex.epub.viewer.data.ChapterInfo chapterInfo = null;
    Bookmark selectedBookmark = null;
    Highlight selectedHighlight = null;
    SearchResult lastSearchResult = null;
    /**
     * Index of the next TTS sentence, -1 when there is none. Three values are markers rather than
     * indexes: 9999 (SPEECH_POSITION_MOVE_PAGE) after a page turn for more text, 8000
     * (SPEECH_POSITION_INITIALIZE_PAGE) after a jump while speaking, and 7000, which skipTts also
     * leaves untouched.
     */
    private int speechPosition = -1;
    /**
     * True from startTtsService until stopMediaPlayback. Page, popup, link and key paths check it
     * so they can stop or skip TTS first.
     */
    boolean isTtsActive = false;
    private boolean isMediaMode = false;
    private boolean isAudioStarted = false;
    private CoachmarkPopup coachMarkManager = null;
    private CoachmarkPopup coachmarkPopup = null;
    private NotePopup bookmarkCoach = null;
    /**
     * When true, startAutoPlay is requested after each scroll.
     */
    private boolean autoPlay = true;
    /**
     * Holds the system-brightness setting read in refreshSystemSetting; the fixed-layout state
     * used elsewhere is isFixedLayout2.
     */
    Boolean isFixedLayout = Boolean.FALSE;
    /**
     * Set from isTtsEnabledBook when the book opens. When true, the listen controls drive the
     * book's media overlay instead of the TTS service.
     */
    private Boolean forceStart = Boolean.FALSE;
    private Handler delayHandler = new Handler();
    /**
     * True while the bars are shown: toggleNavigation sets it and toggleHide clears it. Many
     * actions call runPendingRefresh or toggleHide first when it is true.
     */
    boolean isReady = false;
    /**
     * Started in onCreate and stopped when the engine reports the first page ready. isLoaded gates
     * finishing on back and the rotation handling.
     */
    private LoadingTimer bookSession = new LoadingTimer();
    private long _dateTime = 0L;
    private boolean _autoTurned = false;
    /**
     * Runs the delayed stop that skipTts posts.
     */
    private Handler sleepHandler = new Handler();
    /**
     * Embedded audio clips by id; setPlayAudio looks the clicked id up here.
     */
    HashMap<String, AudioPosition> audioCache = new HashMap<>();
    AudioService.AudioType audioType = AudioService.AudioType.NONE;
    /**
     * The path loadAudio keeps while the service is still binding. onServiceConnected passes it
     * back to loadAudio, which then loads it directly.
     */
    String audioKey = "";
    boolean audioCallbacksEnabled = true;
    /**
     * Page-info setting. When true, the seek preview adds a "(page/total)" part, and FormatUtil
     * receives it as its last argument.
     */
    private boolean isAutoBookmark = true;
    boolean isSeekBarIdle = true;
    private boolean isPageAnimation = true;
    private boolean isFullScreen = false;
    private Dialog confirmDialog = null;
    /**
     * Set by setTtsData and cleared by the next onScrollAfter. While it is set,
     * moveToNextForHighlighter does not turn the page.
     */
    private boolean autoTurning = false;
    /**
     * Set when a jump comes from a list, a search, the seek bar or the back key. The next
     * onChangeBefore shows the veil even for viewer type 3 and clears it.
     */
    private boolean audioEnabled = false;
    /**
     * True during an e-ink font-size drag. The end of the drag applies bookmarkState only when
     * this is set.
     */
    private boolean isDragging = false;
    /**
     * Swipe brightness level, kept within 0 to 253 and changed in steps of 10. The level that is
     * stored and applied is this value plus 2.
     */
    private int brightness = 2;

    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Posted one second after a fixed-layout chapter change while the overlay plays and TTS is not
     * available. The next handleChangeAfter removes it first, so an old task cannot hide the
     * loading view of a newer load.
     */
    private Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() { viewerContainer.hideLoadingView();
        }
    };
    /**
     * Posted one second after the bars are shown in the locked state, and by lockScreen2. It hides
     * the lock and capture buttons, restores full screen on notched displays and clears isExiting.
     */
    private Runnable hideTopBarTask = new Runnable() {
        @Override
        public void run() {
            if (WindowUtil.hasNotch(ViewerEpubMainActivity.this)) {
                WindowHelper.setFullScreen(ViewerEpubMainActivity.this);
                dimView.setVisibility(View.GONE);
            }
            audioMenuButton.setVisibility(View.GONE);
            eInkHideButton.setVisibility(View.GONE);
            isExiting = false;
        }

    };
    /**
     * Posted two seconds after updateTouchGuide shows the page-turn guide; it hides both guide
     * layouts.
     */
    private Runnable hideBottomBarTask = new Runnable() {
        @Override
        public void run() {
            touchGuideLayout.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
        }
    };

    /**
     * Handles the what codes posted to mainHandler: 103 book opened, 105 load failed, 107 show
     * loading, 108 open the settings popup, 109 parse and open, 110 whiten the background during
     * destroy.
     */
    private MessageListener messageHandler = new MessageListener() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 103:
                    // 책 열기 완료 후 설정 반영 및 화면 구성
                    if (viewerContainer != null) {
                        // Settings are stored as strings: "true" gives two columns in landscape,
                        // anything else one.
                        boolean twoPage = ViewerSettings.getInstance()
                                .getLandscapeTwoPage(ViewerEpubMainActivity.this).equals("true");
                        viewerContainer.setPageColumnOnLandscape(twoPage ? 2 : 1);
                        isPageAnimation = ViewerSettings.getInstance()
                                .getPageAnimation(ViewerEpubMainActivity.this).equals("true");
                        updatePageInfoText();
                        // The title comes from getCategory when it is not empty; otherwise the
                        // title view is set to an empty string.
                        String title = "";
                        if (bookInfo != null && !bookInfo.getCategory().equals("")) {
                            AppLog.infoIfEnabled(logTag, "#  # change : " + bookInfo.getCategory());
                            title = bookInfo.getCategory();
                        }
                        AppLog.infoIfEnabled(logTag, "# " + title);
                        // Set before showViewerGuide and onGlobalScrollEffectChanged, which both
                        // read it; fixed layout forces effect 1 in both.
                        isFixedLayout2 = viewerContainer.getViewerLayoutMode() == ViewerContainer.LayoutMode.FixedLayout;
                        showViewerGuide();
                        // From here on the listen controls know whether the book has its own
                        // overlay.
                        forceStart = viewerContainer.isTtsEnabledBook();
                        titleView.setText(title);
                        // Applies the stored highlight colour, background and page effect to the
                        // newly opened book.
                        onGlobalHighlightChanged();
                        onGlobalBackgroundChanged();
                        onGlobalScrollEffectChanged();
                        releaseViewerResources();
                        initTouchGuideViews();
                        setDefaultBookFlags();
                        BookHelper.bookLoaded = true;
                        // Without a saved last position, any pending font size is dropped.
                        if (BookHelper.lastPosition == null) {
                            bookmarkState = null;
                        }
                        // Content loads last, after every setting above is in place.
                        viewerContainer.loadContent();
                    }
                    break;
                case 105:
                    // reportLoadError reports the failure and calls finish; the return skips the
                    // shared break.
                    reportLoadError(null, bookInfo);
                    return;
                case 107:
                    backgroundImage.setVisibility(View.VISIBLE);
                    setLoadingVisible(true);
                    break;
                case 108:
                    // toggleSettingsPopup runs while isExiting still has its old value. isExiting
                    // is then set, so the next toggle hides the bars.
                    toggleSettingsPopup();
                    isExiting = true;
                    popupManager = new ViewerPopupManager(ViewerEpubMainActivity.this, bookInfo, true);
                    SlideAnimator.getInstance().slideIn(topNavLayout, bottomBar2);
                    eInkHideButton.setVisibility(View.INVISIBLE);
                    popupManager.showPopupOfType(ViewerPopupManager.POPUP_TYPE.VIEWER_SETTING_POPUP);
                    // Text selection stays off while the settings popup is open; toggleHide and
                    // refreshViewerAfterPopup turn it back on.
                    viewerContainer.setSelectionDisabled(true);
                    break;
                case 109:
                    // 책 파싱 후 경로로 열기, 실패 시 105 전송
                    try {
                        viewerContainer.parseBook();
                    } catch (XmlPackageException | EpubFileSystemException | XmlContainerException e) {
                        e.printStackTrace();
                        mainHandler.sendEmptyMessage(105);
                    }
                    // The default reading style is set before openBook. openBook returning false
                    // posts 105; true posts 103.
                    applyDefaultReadingStyle();
                    String path = bookPath + bookName;
                    if (!viewerContainer.openBook(path)) {
                        mainHandler.sendEmptyMessage(105);
                        break;
                    }
                    mainHandler.sendEmptyMessage(103);
                    break;
                case 110:
                    // Sent from onDestroy. The null check covers a layout that was never bound.
                    if (backgroundLayout != null) {
                        backgroundLayout.setBackgroundColor(Color.WHITE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shares the chosen text as plain text through the system chooser, together with getCategory
     * and a store link. For memo "G" the link uses getBookUrl as its barcode, otherwise
     * getFilePath.
     */
    private void shareText(){
        EBookCaseApplication.getInstance().logFirebaseEvent("AText_SNSShareCount");
        controlLayout.setVisibility(View.GONE);

        String barCodeInfo;
        if(bookInfo.getMemo().equals("G")){
            barCodeInfo = bookInfo.getBookUrl();
        }else {
            barCodeInfo = bookInfo.getFilePath();
        }

        String url = "http://m.bookstore.example/digital/ebook/ebookContents.ink?barcode=" + barCodeInfo;
        // shareText is the text picked in showShareDialog, at most 999 characters.
        String text = getString(R.string.share_text_context, shareText, bookInfo.getCategory(), url);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    /**
     * Marks the overlay paused (2) before asking the engine to pause, so callbacks that follow see
     * the new state.
     */
    private void pauseMediaMode() {
        pendingPage = 2;
        viewerContainer.pauseMediaOverlay();
    }

    // 북마크 아이콘 표시(슬라이드) / 숨김(페이드)
    private void showBookmarkIcon(boolean show) {
        // Hiding returns early when the icon is already invisible, so no fade runs on a view that
        // is not shown. Showing slides the icon in from above, and each case sets the matching
        // accessibility description.
        AppLog.infoIfEnabled(logTag, "bShow " + show + " bookmark isshown " + bookmarkIcon.isShown());
        if (!show && !bookmarkIcon.isShown() && bookmarkIcon.getVisibility() != View.VISIBLE) {
            return;
        }
        if (!show) {
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.1f);
            fadeOut.setDuration(200);
            bookmarkIcon.startAnimation(fadeOut);
            bookmarkIcon.setVisibility(View.INVISIBLE);
            bookmarkIcon.setContentDescription("북마크 삭제");
        } else {
            // Starts just above the view: with height 40 and top padding 8 the icon moves from -48
            // to 8.
            int fromY = -bookmarkIcon.getHeight() - bookmarkIcon.getPaddingTop();
            float toY = bookmarkIcon.getPaddingTop();
            TranslateAnimation slideIn = new TranslateAnimation(0.0f, 0.0f, fromY, toY);
            slideIn.setDuration(500);
            bookmarkIcon.startAnimation(slideIn);
            bookmarkIcon.setVisibility(View.VISIBLE);
            bookmarkIcon.setContentDescription("북마크 추가");
        }
    }

    /**
     * Both the title text and the library button close the book through the path that stores
     * reading time.
     */
    private void refreshContent() {
        finishWithReadingNoteHistory();
    }

    /**
     * Marks media playing, sets pendingPage to 1, hides the top bar and capture button, starts the
     * overlay, and registers this activity with ViewerBridge for media buttons.
     */
    private void enterMediaMode() {
        viewerContainer.setMediaPlaying(true);
        isMediaMode = true;
        topNavLayout.setVisibility(View.INVISIBLE);
        eInkHideButton.setVisibility(View.INVISIBLE);
        pendingPage = 1;
        viewerContainer.playMediaOverlay();
        ViewerBridge.getInstance().registerMediaButton(this);
    }

    /**
     * Single entry point for showing or hiding the bars: isExiting false shows them, true hides
     * them.
     */
    private void toggleSettingsPopup() {
        if (!isExiting) {
            toggleNavigation();
        }
        else {
            toggleHide();
        }
    }

    /**
     * Listen is allowed when the owner flag is "Y" or the book has its own overlay; with an
     * overlay the current page must also support speech. The second switchListenMode argument, 0,
     * selects a normal startTts rather than the 7000 forced start.
     */
    private void startTtsPlayback() {
            if (!bookInfo.getOwnerId().equals("Y") && !forceStart) {
                Toast.makeText(this, "TTS를 지원하지 않는 도서 입니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (forceStart && !viewerContainer.isSpeechSupported()) {
                Toast.makeText(this, "음성재생을 지원하지 않는 페이지 입니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            switchListenMode(1, 0);
    }

    /**
     * Reverses enterMediaMode. The top bar slides out only when isExiting is set, and the overlay
     * highlight is cleared before the overlay stops.
     */
    private void exitMediaMode() {
        viewerContainer.setMediaPlaying(false);
        isMediaMode = false;
        if(isExiting) {
            SlideAnimator.getInstance().slideOut(topNavLayout,null);
            updateEInkButtonVisibility();
        }
        pendingPage = 0;
        viewerContainer.clearMediaHighlight();
        viewerContainer.stopMediaOverlay();
    }

    /**
     * Posted to the UI thread because run() and the TTS data thread call it from background
     * threads. bringToFront keeps the spinner above the viewer.
     */
    private void setLoadingVisible(final boolean visible) {
        runOnUiThread(() -> {
            overlayView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if(visible)
                overlayView.bringToFront();
        });
    }

    /**
     * The read button of the listen bar leaves listen mode through showControls.
     */
    private void toggleMenu() {
        showControls();
    }

    /**
     * Converts seconds to the milliseconds the service expects, so 12 becomes 12000. Before the
     * service is bound the call is ignored.
     */
    private void seekAudioSeconds(int seconds) {
        if (audioService != null) {
            audioService.seekToPosition(seconds * 1000);
        }
    }

    /**
     * Sizes the status bar backing view to the notch height and colours it white on e-ink builds.
     * It starts hidden; toggleNavigation and lockScreen show it.
     */
    private void setupStatusBar() {
        dimView = findViewById(R.id.status_back_view);
        ViewGroup.LayoutParams statusBarParams = dimView.getLayoutParams();
        statusBarParams.height = WindowUtil.getNotchSize(this);
        dimView.setBackgroundResource(EBookCaseApplication.getInstance()
                .isProjectType(EBookCaseApplication.ProjectType.EINK) ? R.color.color_ffffff : R.color.color_888993);
        dimView.setLayoutParams(statusBarParams);
        dimView.setVisibility(View.GONE);
    }

    /**
     * The review button hides the bars first and then opens the read-complete screen directly
     * (onlyKlover true).
     */
    private void showReadComplete() {
        if (isExiting) {
            toggleHide();
        }
        openReadCompleteOrPopup(true);
    }

    /**
     * Binds AudioService in TTS mode, switches the bottom bar to the listen controls, builds the
     * chapter's sentences and starts speaking 500 ms later. Argument 7000 takes the forced-start
     * path, which needs the bound service; any other value calls startTts.
     */
    private void startTtsService(final int i) {
		audioType = AudioService.AudioType.TTS_TYPE;
        Intent serviceIntent = new Intent(this, AudioService.class);
        serviceIntent.putExtra("audioType", audioType);
        serviceIntent.putExtra("audio_cover", bookInfo.getCoverUrl());
        serviceIntent.putExtra("audio_title", bookInfo.getCategory());      // 책 제목
        serviceIntent.putExtra("audio_author", bookInfo.getTocPath());     // 저자
        bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        isTtsActive = true;

        menuButton.setVisibility(View.GONE);
        bottomButton.setVisibility(View.GONE);

        topNavLayout.setVisibility(View.INVISIBLE);
        eInkHideButton.setVisibility(View.INVISIBLE);
        viewerContainer.setPreventMediaControl(true);
        ttsToggle.setEnabled(false);
        // Built on the main thread before the delayed start; speechPosition indexes this list from
        // now on.
        ttsDataList = viewerContainer.makeTtsDataInfo();
        setLoadingVisible(true);

        AppLog.debugIfEnabled(logTag, "makeTTSDataInfo = " + ttsDataList.size());

        bottomSeekbarLayout.setVisibility(View.VISIBLE);
        audioPanel2.setVisibility(View.GONE);
        bookStyleButton.setVisibility(View.VISIBLE);
        hearButton.setVisibility(View.VISIBLE);
        autoPlayToggle.setVisibility(View.GONE);

        countdownLayout.setVisibility(View.VISIBLE);

        ttsSettingButton.setVisibility(View.VISIBLE);
        // If the forced path still has no service after the 500 ms, pendingPlay lets
        // onServiceConnected start the speech instead.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(7000 != i) {
                    viewerContainer.startTts();
                }else {
                    // 서비스 바인딩이 아직 안 됐으면 플래그만 세우고 리턴
                    if (audioService == null) {
                        pendingPlay = true;
                        return;
                    }
                    viewerContainer.forceStartTts();
                }
            }
        },500);


        viewerContainer.setMediaPlaying(true);
    }

    /**
     * Saves the visible viewer as a PNG named "ebook_" plus a yyyyMMdd-HHmmss timestamp in the
     * public DCIM/screenshots folder, with a watermark, and asks the media scanner to index it.
     */
    private void saveScreenshot() {
        try {
            String suffix = "ebook_" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
            File path = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM), "screenshots");
            if (!path.exists()) {
                path.mkdirs();
                AppLog.debugIfEnabled(logTag, "Directory Created");
            }
            File file = null;
            // The drawing cache is turned off again on both the success path and the failure path.
            viewerContainer.setDrawingCacheEnabled(true);
            Bitmap drawingCache = viewerContainer.getDrawingCache();

            drawingCache = addWatermark(drawingCache);
            try (FileOutputStream fileOutputStream = new FileOutputStream(
                        file = new File(path.getPath() + "/" + suffix + ".png"))) {
                drawingCache.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                // The scan broadcast makes the new file visible to gallery apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Toast.makeText(this.getApplicationContext(), "Screenshot 폴더에 캡처된 이미지가 저장되었습니다.", Toast.LENGTH_LONG).show();
            viewerContainer.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            AppLog.errorIfEnabled(logTag, "" + e.toString());
            viewerContainer.setDrawingCacheEnabled(false);
        }
    }

    /**
     * Registers the background music, media overlay, media control and linear-no-chapter
     * listeners; initViewer calls it once during setup.
     */
    private void refreshAllViews() {
        setupBgmListener();
        registerMediaOverlayListener();
        registerMediaControlListener();
        registerLinearNoChapterListener();
    }
    /** 메모 태그 영역 */
    private RelativeLayout tagLayout;
    /** 음성듣기 */
    private ImageButton hearIcon;
    private TextView currentPageText;
    private TextView totalPageText;

	/**
	 * Last configuration.keyboard value. onConfigurationChanged treats a change in it as a
	 * keyboard change and skips the rotation handling.
	 */
	private int currentPage2 = 0;
    /**
     * Page number from the last onScrollAfter; fixed-layout labels and progress use it.
     */
    private int currentPage3;
    /**
     * True while an embedded audio clip is the listen source. Listen teardown, chapter changes and
     * the mode-switch dialog clear it.
     */
    boolean audioActive;
    /**
     * Bound to the bottom "previous page" view. Its click goes back in history, and
     * updateNavigationButtons enables it from hasNextPage.
     */
    private ImageButton brightnessButton;
    private boolean chapterChanged = false;
    RelativeLayout pageNoLinearLayout;
    private TextView titleText2;
    /**
     * Colour index of the highlight the menu was opened for, -1 when none. Menus rebuilt by
     * CommentColorClickListener use it to show the right colour button.
     */
    private int contextMenuPosition;
    private float fontScale;
    /**
     * True when the engine reports FixedLayout; set when the book opens (message 103).
     */
    Boolean isFixedLayout2 = false;
    /**
     * Total used in page labels: the page count for fixed layout, otherwise
     * bookInfo.getUpdateTime(). Zero leaves the page part out of the labels.
     */
    private long elapsedTime = 0L;
    private SeekBar sbProgressInfo;
    /**
     * The first chapter load shows the viewer guide once, unless it has already been seen.
     */
    private boolean isFirstChapterLoad = true;
    /**
     * Whether the current chapter supports TTS, refreshed after each chapter load.
     */
    private boolean ttsAvailable = true;

    /**
     * 멀티미디어 전용 컨트롤러 제거
     * - 멀티미디어 컨트롤 제거 및 플레이어 메모리 해제
     */
    private void stopMediaPlayback(){
        //멀티미디어 초기화
        audioType = AudioService.AudioType.NONE;
        // Resets the listen state and markers, then releases the service in order: stop, unbind,
        // stopSelf, remove the callback, and drop the reference, so later null checks treat TTS as
        // unbound.
        isTtsActive = false;
        viewerContainer.setPreventMediaControl(false);
        viewerContainer.setMediaActive(false);
        viewerContainer.stopMediaOverlay();
        ttsToggle.setEnabled(false);
        ttsDataList = null;
        speechPosition = -1;

        //media image clear
        viewerContainer.clearMediaImages();
        //백그라운드 플레이어 제거
        if (audioService != null) {
            audioService.stop(77);
            // Unbinding is skipped when no connection object exists.
            if (audioServiceConnection != null) {
                unbindService(audioServiceConnection);
            }
            audioService.stopSelf();
            audioService.removeCallback(mediaCallback);
            audioService = null;
        }
    }

    /**
     * openSearchResult
     * <pre>
     *    책 내용 검색활성화 버튼 클릭시 이벤트.
     *    내용검색 및 페이지 이동을 할수 있는 SearchResultActivity 를 활성화 요청한다.
     * </pre>
     */
    private void openSearchResult() {
        //음성재생 모드인 경우, 음성 동작을 중지한다.
        if(isTtsActive){
            // With TTS on, the service is stopped before the search screen opens; an overlay that
            // is playing is paused instead.
            audioService.stop(0);
        }

        if(pendingPage == 1){
            pauseMediaMode();
        }

        //내용 검색 activity call.
        hideToolbarButtons();
        Intent intent = new Intent(getApplicationContext(), SearchResultActivity.class);
        // -1 tells the search screen the book is reflowable; fixed layout passes its page count.
        intent.putExtra("fixedTotalPage", isFixedLayout2 ? pageCount : -1);
        // Request code 4; onActivityResult takes the found position from the focusText extra.
        startActivityForResult(intent, 4);
    }

    /**
     * updateFreeBookInfoForUser
     * <pre>
     *     현재 사용자 정보가 없으면 사용자 정보 없이 저장된 도서 정보를 현재 사용자로 옮기고
     *     다운로드 완료 상태로 업데이트한다.
     * </pre>
     */
    private void updateFreeBookInfoForUser() {
        try {
            // Runs only when the current user has no row yet. The row stored with an empty user id
            // is moved to this user and marked downloaded, then the viewer's book info takes its
            // bookID and userId.
            String userId = AppPreferences.getDecryptedDieffect();
            if (BookDao.getInstance().selectUserBookInfo(bookInfo.getBarcode(), bookInfo.getSubBarcodeValue(), bookInfo.getFileType(), userId) == null) {
                // If no such row exists this is null and the next statement throws; the catch
                // below logs it.
                BookInfo bookDao = BookDao.getInstance().selectUserBookInfo(bookInfo.getBarcode(), bookInfo.getSubBarcodeValue(), bookInfo.getFileType(), "");

                //modify uuid
                bookDao.userId = userId;
                BookDao.getInstance().saveBook(bookDao);

                BookInfo localBookInfo = BookDao.getInstance().selectUserBookInfo(bookDao.barCode, bookDao.subBarcode, bookDao.fileType, userId);
                if(localBookInfo != null){
                    localBookInfo.fileDownStatus = 7;
                    localBookInfo.progress = 101;
                    BookDao.getInstance().updateDownloadStatus(
                            localBookInfo.barCode
                            , localBookInfo.subBarcode
                            , localBookInfo.fileType
                            , localBookInfo.bookID
                            , localBookInfo.progress
                            , localBookInfo.fileDownStatus
                            , localBookInfo.fileDownUrl
                            , localBookInfo.fileDownSize
                            , localBookInfo.crttId
                            , ""
                    );

                    //local db.bookId 를 viewer 에 복사
                    bookInfo.setBookStatus((int)localBookInfo.bookID);
                    //책정보 userId 복사
                    bookInfo.setBookId(localBookInfo.userId);
                    ViewerState.setBookId(localBookInfo.bookID);
                }
            }
        } catch (Exception e) {
            AppLog.error("modifyFreeBookInfoByUserId : " + e.toString());
        }
    }

    /**
     * 이전 페이지와 다음페이지 버튼의 사용 가능 여부를 설정.
     */
    private void updateNavigationButtons() {
        // The back button's enabled state follows hasNextPage, and the forward button's follows
        // isLastPage.
        brightnessButton.setEnabled(hasNextPage());
        lockButton.setEnabled(isLastPage());
    }

    /**
     * onPageInfoChanged
     * <pre>
     *   TTS 재생 중이면 변경된 페이지의 백분율 정보를 음성으로 안내한다.
     * </pre>
     * @param per
     */
    private void onPageInfoChanged(double per) {
        try {
            AppLog.debug(logTag, "pageInfoDisplayChanged per : " + per);

            if (ViewerBridge.getInstance().isPlayingTts()) {
                String refChapterTitle = "";

                // With a page total known, the spoken text adds the same label as the indicator on
                // screen.
                if(elapsedTime > 0) {
                    refChapterTitle = FormatUtil.getPageLabel(readingProgress , elapsedTime  , isFixedLayout2  ? currentPage3: 0, isAutoBookmark);
                }

                // Rounded to a whole percent with the device locale, so 42.6 is spoken as "43%".
                String str = String.format(Locale.getDefault(), "%.0f%%", per);
                String ttsText = "";
                ttsText = str + " " + refChapterTitle;
                ViewerBridge.getInstance().speakText(ttsText);
            }

            AppLog.verbose(logTag, "String format per : " + String.format(Locale.getDefault(), "%.0f%%", per));
        } catch (Exception e) {
            AppLog.exception(logTag, e);
        }
    }

    /**
     * handleExit
     * <pre>
     *   효과음 설정이 켜져 있고 듣기 모드, 고정 레이아웃, 뷰어 타입 3 이 아니면 명령을 해제한 후
     *   화면 Lock 을 해제한다.
     * </pre>
     */
    private void handleExit() {
        // PageFlipSound.release() is called only when the sound-effect setting is "true" and the
        // screen is not in listen mode, fixed layout or viewer type 3. The display lock is reset
        // in every case.
        String playCancelSound = ViewerSettings.getInstance().getSoundEffect(this);
        if (playCancelSound.equals("true")) {
            // listen mode 상태에서는 생략
            if (!ttsToggle.isChecked() && !isFixedLayout2 && BookHelper.viewerType != 3) {
                PageFlipSound.getInstance().release();
            }
        }
        //화면 Lock 해제
        ViewerBridge.getInstance().setDisplayLock(this);

    }

    /**
     * 터치 및 키 입력 리스너 설정
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListeners() {
        // One TouchHandler serves both the touch and the key events of the container.
        TouchHandler touchHandler = new TouchHandler(this, viewerContainer);
        viewerContainer.setOnTouchListener(touchHandler);
        viewerContainer.setOnKeyListener(touchHandler);
    }

    /**
     * 0 ~ 10000 범위의 위치 값을 백분율로 변환하여 페이지 정보 변경을 알린다.
     * @param position
     */
    private void onPagePositionChanged(int position) {
        // Widened to double so the division keeps fractions: 2500 gives 25.0 percent.
        double value = position;
        onPageInfoChanged(value / 10000.0 * 100.0);
    }

    /**
     * Clears the memo tag views drawn over the page. It is called before layouts that move them:
     * rotation, settings changes and redraws.
     */
    private void removeMemoTagAll() {
        AppLog.info(logTag, "removeMemoTagAll()");
        headerLayout.removeAllViews();
    }

    /**
     * 장 이동이 끝난 후 UI 상태를 갱신한다.
     */
    private void handleChangeAfter() {
        // Runs on the UI thread because the chapter callback may arrive from elsewhere.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancels a hide-loading task left over from an earlier fixed-layout chapter.
                uiHandler.removeCallbacks(hideLoadingTask);
                AppLog.info(logTag, "onChangeAfter");
                // Once set, showControls keeps the embedded audio highlight, and onScrollAfter
                // skips its TTS page-reading check.
                chapterChanged = true;
                // Only the first chapter load, and only until the guide has been seen once.
                if (isFirstChapterLoad && !AppPreferences.isViewerEpubInfo()) {
                    isFirstChapterLoad = false;
                    clearPageTurnGuide();
                    showViewerGuide();
                }
                backgroundImage.setVisibility(View.GONE);
                setLoadingVisible(false);
                updatePageInfoText();
                // Treated as unavailable until updateChapterState reports otherwise.
                ttsAvailable = false;
                viewerContainer.updateChapterState();
                // For overlay books this check also picks the active or disabled listen icon;
                // overlay auto-play starts here.
                if (viewerContainer.isTtsAvailable()) {
                    if (forceStart) {
                        hearIcon.setImageResource(R.drawable.viewertablet_pdf_icon_tts_selector);
                    }
                    ttsAvailable = true;
                    if (viewerContainer.isMediaAutoPlay()) {
                        viewerContainer.playMediaOverlay();
                    }
                } else {
                    if (forceStart) {
                        hearIcon.setImageResource(R.drawable.res_7f0801e5);
                    }
                    // A fixed-layout chapter without TTS while the overlay plays (pendingPage 1)
                    // hides the loading view after one second.
                    if (viewerContainer.getViewerLayoutMode() == ViewerContainer.LayoutMode.FixedLayout
                            && pendingPage == 1) {
                        uiHandler.postDelayed(hideLoadingTask, 1000L);
                    }
                }
            }
        });
    }

    /**
     * initViewer
     * <pre>
     * - 뷰어 각 기능 초기화
     * </pre>
     */
    private void initViewer() {
        // Binds the container and configures it before opening: selection colour, memo icon,
        // insets, user agent, decode listener and viewer generation. It then opens the book and
        // registers every engine listener.
        viewerContainer = (ViewerContainer) findViewById(R.id.ePubViewer1);
        viewerContainer.setTextSelectionColor(0x300087FF);
        viewerContainer.setMemoIconPath("file:///android_asset/btn_body_memo_nor.png");

        //화면 크기 설정
        WindowUtil.applyWindowInsetsDefault(this, viewerContainer);

        //webView 사용자에이전트 설정
        String userAgent = new WebView(getBaseContext()).getSettings().getUserAgentString();
        // The system WebView's user agent is stored, and its Chrome major version is logged as an
        // event: "Chrome/96.0.4664.45" yields 96 and the event AWebview_VersionCount96. A user
        // agent without "Chrome/" makes substring throw here.
        AppLog.info(logTag, "userAgent ==> " + userAgent);
        AppPreferences.setUserAgent(userAgent);
        String chromeVersion = userAgent.substring(userAgent.indexOf("Chrome/"));
        int fromIdx = chromeVersion.indexOf("/");
        int toIdx = chromeVersion.indexOf(".");
        int mversionCnt = Integer.parseInt(chromeVersion.substring(fromIdx + 1, toIdx));
        EBookCaseApplication.getInstance().logFirebaseEvent("AWebview_VersionCount"+mversionCnt);

        // The decode callback must be in place before openBook reads any content.
        registerDecodeListener();
        // getLastReadTime() equal to 3 selects the EPUB 3 viewer without DRM decoding; any other
        // value uses the EPUB 2 viewer with DRM decoding.
        if (bookInfo.getLastReadTime() == 3L) {
            viewerContainer.setUseEPUB3Viewer(true);                         // Request to use epub 3 viewer, default is epub2 viewer
            viewerContainer.setIgnoreDrm(true);
        } else {
            viewerContainer.setUseEPUB3Viewer(false);
            viewerContainer.setIgnoreDrm(false);
        }

        // Get epub file path
        String fileName = bookName;
        String fullName = bookPath + fileName;
        AppLog.debug(logTag, "fullName=" + fullName);

        try {
            // A file path starting with "47" turns preloading on.
            if (bookInfo.getFilePath().startsWith("47")) {
                viewerContainer.setPreload(true);
            }else {
                viewerContainer.setPreload(false);
            }

            // openBook and then loadBook. Parser exceptions go to reportLoadError, which finishes
            // the activity.
            viewerContainer.openBook(fullName);
            viewerContainer.loadBook();

            // Right-to-left books rotate the seek bar 180 degrees so it fills in the reading
            // direction.
            if (viewerContainer.getViewerPageDirection().equals(ViewerContainer.PageDirection.RTL)) {
                pageSeekBar.setRotation(180);
            } else {
                pageSeekBar.setRotation(0);
            }

        } catch (EpubFileSystemException | XmlPackageException | XmlContainerException | XmlNavigationException e){
            reportLoadError(e, bookInfo);
        }

        // 이전이동, 다음이동 버튼형태 설정
        viewerContainer.setPageButtonImages(getResources().getDrawable(R.drawable.btn_width_viewer_prev_nor), getResources().getDrawable(R.drawable.btn_width_viewer_next_nor));
        viewerContainer.setPageButtonPosition(36, 10, 5); //이동 버튼 위치
        // All engine callbacks are registered after the book opens. setupFontListener needs
        // brightnessBar2, which initLayout bound through initFontPopupViews before calling this
        // method.
        registerPageInfoListener();
        bindTextSelectionListener();
        initTtsHighlighter();
        registerMemoSelectionListener();
        bindTagClickListener();
        registerVideoInfoListener();

        //책 시작,끝 리스너 설정
        setupBookStartEndListener();

        initTtsListener();
        refreshAllViews();
        registerPageScrollListener();
        bindTouchListener();

        setupChapterListener();
        registerBookmarkListener();
        bindViewerStateListener();
        initSelectionMenu();
        setupPopupListener();
        initErrorReporter();
        setupFontListener();

        setupTouchListeners();

        setupAnalyticsListener();

    }

    /**
     * modify apply api
     * @param shopCode
     * @param userId
     */
    private void requestBookInfoList(String shopCode, String userId) {
        // Fetches the recommendation list for the read-complete popup, with shopCode and userId as
        // path segments; refreshHighlights passes getFilePath and getBookTitle.
        ApiRequest request = new ApiRequest(Endpoint.ViewerEndpoints.perfactRecommend);
        request.addPath(shopCode);
        request.addPath(userId);
        ApiClient.request(this, request, false, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                try {
                    JSONObject responseObject = new JSONObject(apiResponse.getBody());
                    String resultCode = responseObject.getString("resultCode");
                    String resultMsg = responseObject.getString("resultMsg");
                    Gson gson = new GsonBuilder().create();
                    Type listType = new TypeToken<Collection<ReadCompleteBestInfo>>() {}.getType();
                    // resultData is parsed into highlightList whatever the result code. A code
                    // other than 0000 or 0001 also shows the server message.
                    highlightList = gson.fromJson(responseObject.optString("resultData"), listType);

                    if(!resultCode.equals("0000") && !resultCode.equals("0001")) {
                        Toast.makeText(ViewerEpubMainActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e) {
                    AppLog.exception(null, e);
                }

                // Posted even after a parse error, so bookInfoReady becomes true 1.5 s after any
                // response.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bookInfoReady = true;
                    }
                }, 1500);

            }

        }, true);
    }

    /**
     * setupAnalyticsListener
     * <pre>
     *     리플로우 빠른추가, 병합 작업에 대한 이벤트 로깅 리스너
     * </pre>
     */
    private void setupAnalyticsListener() {
        // Logs analytics events for highlight quick-add and merge actions.
        viewerContainer.setOnAnalyticsListener(new ViewerContainer.OnAnalyticsListener() {
            @Override
            public void onQuickAddTry() {
                // Quick-add attempts are counted only for reflowable books.
                if(!isFixedLayout2){
                    EBookCaseApplication.getInstance().logFirebaseEvent("AHighlightQuickAddTryingCount_Reflow");
                }
            }

            @Override
            public void onSelectionMerge() {
                EBookCaseApplication.getInstance().logFirebaseEvent("AHighlightSelectionMergeCount_Reflow");
            }

            @Override
            public void onQuickMerge() {
                EBookCaseApplication.getInstance().logFirebaseEvent("AHighlightQuickMergeCount");
            }
        });
    }

    /**
     * finishWithReadingNoteHistory
     * <pre>
     *    책 읽기를 끝낸 후 누적 독서 시간을 저장하고 종료한다.
     * </pre>
     */
    private void finishWithReadingNoteHistory() {
        // Stores the reading time, then closes the screen when it is not pausing.
        AppLog.notice(logTag, "===== finishWithTransReadingNoteHistory =====");

        // While pausing (isExiting) the audio keeps running; otherwise it stops before the
        // activity closes.
        if(!isExiting && audioService != null) {
            audioService.stop(0);
        }
        bookInfo.getBarcode();
        bookInfo.getSubBarcodeValue();
        try {

            // Adds the time from tracker slot 12 (started in onResume) to the stored total: stored
            // 300 plus 45 saves 345. onPause sets isExiting before it calls this method, so a
            // pause saves the time without finishing.
            int addedTime = ReadingTimeTracker.checkEndTime(12);
            long readTimeSum = BookDao.getInstance().getReadCompleteTime(bookInfo.getBookStatus());
            long saveTime = (int) readTimeSum;
            saveTime += addedTime;
            BookDao.getInstance().updateViewerReadTime(bookInfo.getBookStatus(), (int) saveTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 종료
        if (!isExiting)
            finish();
    }

    /**
     * requestNextBook
     * 본 컨텐츠와 관련된 다음 컨텐츠 정보를 요청한다.
     */
    private void requestNextBook(String shopCode, String userId) {
        // Memo "E" books make no related-book request.
        if (bookInfo.getMemo().equals("E")) {
            AppLog.debug("NextBook", " no book "+ bookInfo.getMemo());
            return;
        }

        ApiRequest request = new ApiRequest(Endpoint.ViewerEndpoints.perfactRelation);
        request.addPath(shopCode);
        request.addPath(userId);
        request.addParam("contentType", bookInfo.getMemo());
        request.addParam("repBarcode", bookInfo.getCoverPath());
        request.addParam("arngNo", "" + bookInfo.getBookType());
        // appFreeYn is "Y" when getVersion is not empty, "N" otherwise.
        request.addParam("appFreeYn", bookInfo.getVersion().equals("") ? "N" : "Y");

        ApiClient.request(this, request, false, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                try {
                    JSONObject responseObject = new JSONObject(apiResponse.getBody());
                    String resultCode = responseObject.getString("resultCode");
                    String resultMsg = responseObject.getString("resultMsg");
                    Gson gson = new GsonBuilder().create();
                    Type listType = new TypeToken<Collection<ReadCompleteNextInfo>>() {}.getType();
                    bookmarks = gson.fromJson(responseObject.optString("resultData"), listType);

                    // Here any code starting with "0" counts as success.
                    if(!resultCode.startsWith("0")) {
                        Toast.makeText(ViewerEpubMainActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e) {
                    AppLog.exception(logTag, e);
                }

                // isAudioStarted is set 1.5 s after any response.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAudioStarted = true;
                    }
                }, 1500);

            }

        }, true);
    }


    /**
     * Registers for media buttons while background music plays and unregisters when it stops; a
     * pause is only logged.
     */
    private void setupBgmListener() {
        // 배경음악 재생/정지에 맞춰 미디어 버튼 연동 설정
        viewerContainer.setOnBGMControlListener(new ViewerContainer.OnBGMControlListener() {
            @Override
            public void didBGMPlay() {
                ViewerBridge.getInstance().registerMediaButton(ViewerEpubMainActivity.this);
                AppLog.info(logTag, "didBGMPlayListener");
            }

            @Override
            public void didBGMStop() {
                ViewerBridge.getInstance().unregisterMediaButton(ViewerEpubMainActivity.this);
                AppLog.info(logTag, "didBGMStopListener");
            }

            @Override
            public void didBGMPause() {
                AppLog.info(logTag, "didBGMPauseListener");
            }
        });
    }

    /**
     * switchListenMode
     * <pre>
     *     listen mode 전환하기 위한 상태값을 변경한다.
     * </pre>
     * @param newIndex
     * @param refIndex
     */
    private void switchListenMode(final int newIndex, final int refIndex){
        // With no embedded audio and no AUDIO_TYPE service, the switch happens at once. Otherwise
        // the toggle is unchecked with tag "runMediaMode", which handleMediaMessage lets through,
        // so the current audio pauses, and a dialog asks before switching.
        if(!audioActive && !audioType.equals(AudioService.AudioType.AUDIO_TYPE)){
            refreshViewerAfterPopup(newIndex, refIndex);
        }else{
            ttsToggle.setTag("runMediaMode");
            AppLog.debug(logTag, "ListenSwitch runMediaMode");
            ttsToggle.setChecked(false);

            AlertDialog.Builder builder = new AlertDialog.Builder( this, R.style.DialogStyle);
            builder.setMessage(R.string.viewer_msg_change_tts_mode);
            builder.setCancelable(false);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                    }
                    catch (Exception e) {
                        // ignore
                    }

                    //listen mode 변경
                    if(audioActive) {
                        audioActive = false;
                    }else{
                        audioType = AudioService.AudioType.AUDIO_TYPE;
                    }
                    // Confirming first ends embedded audio if it was active, or else marks the
                    // service type AUDIO_TYPE, and then switches.
                    refreshViewerAfterPopup(newIndex, refIndex);

                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                    }
                    catch (Exception e) {
                        // ignore
                    }
                    // Cancelling with embedded audio re-checks the toggle under the same tag, so
                    // the checked listener resumes it. Otherwise the service state goes back to
                    // LOAD_OK.
                    if(audioActive) {
                        ttsToggle.setTag("runMediaMode");
                        ttsToggle.setChecked(true);
                        return;
                    }
                    audioService.setState(AudioService.State.LOAD_OK);
                }
            });

            builder.create().show();
        }
    }

    /**
     * EPUB 컨텐츠 시작, 끝 리스너
     */
    private void setupBookStartEndListener() {
        // Hides loading and the veil at either end of the book.
        viewerContainer.setOnBookStartEnd(new ViewerContainer.OnBookStartEndListener() {
            @Override
            public void onEnd() {
                setLoadingVisible(false);
                backgroundImage.setVisibility(View.GONE);
                // Reaching the end starts the read-complete flow: the popup or the last-page
                // dialog.
                openReadCompleteOrPopup(false);
            }

            @Override
            public void onStart() {
                setLoadingVisible(false);
                backgroundImage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Writes the same text to the indicator and the bottom counter: the progress rounded by
     * NumberUtil, "%", and a page label when elapsedTime is above zero.
     */
    private void updatePageInfoText(){
        String text = "";
        // 독서시간이 있을 때만 진행 정보를 함께 표시한다.
        if(elapsedTime > 0) {
            text = FormatUtil.getPageLabel(readingProgress, elapsedTime, isFixedLayout2 ? currentPage3 : 0, isAutoBookmark);
        }

        titleView.setText(NumberUtil.roundToTwoDecimals(readingProgress)+"%"+text);
        pageCountText.setText(NumberUtil.roundToTwoDecimals(readingProgress)+"%"+text);

    }

    /**
     * savePageIndex
     * 선택된 하이라이트 색상 인덱스를 적용하고 저장한다.
     *
     * @param param
     * @param newIO
     */

    private void savePageIndex(int param, int newIO) {
        // Without a visible colour preview, the colour popup is closed first.
        if (colorPreview == null || colorPreview.getVisibility() == View.GONE) {
            if (popupWindow != null && popupWindow.isShowing()) {
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        // param is the clicked button id and newIO the first id of its palette, so the difference
        // is the colour index: the third button gives 2.
        int index = param - newIO;

        try {
            selectHighlightColor(index);
        } catch (Exception e) {
            AppLog.exception(logTag, e);
            selectHighlightColor(0);
            index = 0;
        }

        // 형광펜 인덱스를 저장
        ViewerSettings.getInstance().setHighlightColor(this, String.valueOf(index));
        viewerContainer.setHighlightColor(index);
    }

    /**
     * setupChapterListener
     * <pre>
     *    EPUB 컨텐츠의 장 이동 이벤트에 반응한다.
     * </pre>
     */
    private void setupChapterListener() {
        // Chapter moves: before the move speech and audio stop and loading shows; after it
        // handleChangeAfter restores the page.
        viewerContainer.setOnChapterChange(new ViewerContainer.OnChapterChangeListener() {
            @Override
            public void onChangeAfter(int percent) {
                // handleChangeAfter does its UI work on the UI thread.
                handleChangeAfter();
            }

            @Override
            public void onChangeBefore() {
                // Starts reading-time slot 13; onScrollAfter ends it.
                ReadingTimeTracker.checkStartTime(13);

                audioActive = false;

                // With this tag, handleMediaMessage shows the controls when not listening and
                // swallows the uncheck, so no pause path runs.
                ttsToggle.setTag("onChangeBefore");
                AppLog.debug(logTag, "ListenSwitch onChangeBefore");

                // tts 기능 버튼 해제.
                ttsToggle.setChecked(false);
                AppLog.info(logTag, "onChangeBefore");

                // The veil covers the page during the load, except for viewer type 3 when no list
                // or search jump has set audioEnabled.
                if (BookHelper.viewerType != 3 || audioEnabled) {
                    audioEnabled = false;
                    backgroundImage.setVisibility(View.VISIBLE);
                }

                // 로딩표시
                setLoadingVisible(true);
            }

            @Override
            public void onPageReady(int i) {

                AppLog.info(logTag, "onPageReady");
                // Stops the session timer started in onCreate.
                bookSession.stopTiming();
            }
        });
    }
	/**
	 * The colour button fields are reassigned by whichever colour popup was built last.
	 */
	private ImageButton orangeColorButton;
	private ImageButton pinkColorButton;
	private ImageButton yellowColorButton;
	private ImageButton greenColorButton;
	private ImageButton purpleColorButton;
	private TextView chapterView;
	private TextView pageView;

	private boolean isLoaded = false; // 마지막 위치값을 기억하기 위함
	private double pageRatio;
	/**
	 * When set, the next resumeAfterPause only clears it instead of restarting TTS.
	 */
	private boolean skipTtsResume = false;
	/**
	 * Share text used when the share action is not the selection share.
	 */
	private String defaultShareText;
	private String shareText;
	private RelativeLayout sharePanel;
	private ArrayList<ReadCompleteNextInfo> bookItems = new ArrayList<>();
	/**
	 * Set when a jump is issued; the following onScrollAfter refreshes the page once and clears
	 * it.
	 */
	private boolean isPageChanged;
	/**
	 * Set before following an internal link; the next page info callback turns it into
	 * isPageChanged.
	 */
	private boolean isFontChanged;
	/**
	 * When true, "(" characters are removed from the sentence sent to TTS.
	 */
	private boolean isRemoveParenthesis = false;


	/**
	 * The service's getTitle. It re-reads the sentence before the current index and leaves
	 * speechPosition where it was: from 5 it highlights and returns sentence 4 and ends at 5; from
	 * 0 it returns sentence 0 and ends at 1. A failure advances the index and returns null.
	 */
	private String speakPrevious() {
		try {
			if (speechPosition > 0) {
				speechPosition--;
			}

			String getStopText = ttsDataList.get(speechPosition).getText();
			viewerContainer.highlightTtsText(ttsDataList.get(speechPosition));
			speechPosition++;

			com.fenvovik.ebook.module.util.AppLog.debugIfEnabled(logTag, "getStopText() = " + getStopText);
			com.fenvovik.ebook.module.util.AppLog.debugIfEnabled(logTag, "speechPosition = " + speechPosition);

			// The bridge keeps the text being spoken.
			ViewerBridge.getInstance().setCurrentSpeechText(getStopText);
			return getStopText;
		} catch (Exception e) {
			speechPosition++;
			com.fenvovik.ebook.module.util.AppLog.error2(logTag, e);
			return null;
		}
	}

	/**
	 * 하이라이트 색상 선택
	 */
	private void selectHighlightColor(int colorSelect) {
		// Exceptions are logged, so a popup whose buttons were never bound leaves the selection
		// unchanged.
		try {
			// All five buttons are cleared so only the chosen one stays selected. The buttons come
			// from whichever colour popup was built last.
			color2Button.setSelected(false);
			color3Button.setSelected(false);
			color4Button.setSelected(false);
			captureButton.setSelected(false);
			colorButton.setSelected(false);

			String backgroundColor;
			ImageButton selectedButton;
			// Index 1 is pink, 2 yellow, 3 green and 4 purple; 0, -1 and any other value fall to
			// orange. Each choice also logs an event and tints the preview.
			switch (colorSelect) {
			case 1:
				EBookCaseApplication.getInstance().logFirebaseEvent("AHighlightPinkColorCount");
				backgroundColor = "#fff7f8";
				selectedButton = color3Button;
				break;

			case 2:
				EBookCaseApplication.getInstance().logFirebaseEvent("AHighlightYellowColorCount");
				backgroundColor = "#f9f7ea";
				selectedButton = color4Button;
				break;

			case 3:
				EBookCaseApplication.getInstance().logFirebaseEvent("AHighlightGreenColorCount");
				backgroundColor = "#eef9f4";
				selectedButton = captureButton;
				break;

			case 4:
				EBookCaseApplication.getInstance().logFirebaseEvent("AHighlightPurpleColorCount");
				backgroundColor = "#f6f4fb";
				selectedButton = colorButton;
				break;

			default:
				EBookCaseApplication.getInstance().logFirebaseEvent("AHighlightOrangeColorCount");
				backgroundColor = "#fff7ee";
				selectedButton = color2Button;
				break;
			}

			selectedButton.setSelected(true);
			if (colorPreview != null) {
				colorPreview.setBackgroundColor(Color.parseColor(backgroundColor));
			}
		} catch (Exception e) {
			com.fenvovik.ebook.module.util.AppLog.error2(logTag, e);
		}
	}

	/**
	 * 현재 페이지 정보 Listener
	 */
	private void registerPageInfoListener() {
		// onGet reports the position reached after each move. It records history, performs at most
		// one pending jump of each kind, handles history stepping, and refreshes the history
		// buttons.
		viewerContainer.setOnCurrentPageInfo(new ViewerContainer.OnCurrentPageInfoListener() {
			@Override
			public void onGet(Bookmark bookmark) {
				try {
					if (bookmark != null) {
						com.fenvovik.ebook.module.util.AppLog.debug2(logTag, "currentPageInfoListener onGet : " + bookmark.text);
						com.fenvovik.ebook.module.util.AppLog.debug2(logTag, "currentPageInfoListener onGet : " + bookmark.path);
						com.fenvovik.ebook.module.util.AppLog.debug2(logTag, "currentPageInfoListener onGet : " + bookmark.chapterFile);
						int index = historyManager.getIndex();

						// Compared with the entry at the current history index: the chapter file,
						// and for reflow also the path.
						boolean isSame = false;
						if (index >= 0) {
							isSame = isSameBookmark(index, bookmark);
						}

						// Normal reading: a new position is pushed unless it equals the current
						// entry. An empty history (index below 0) always pushes.
						if (!isHistoryNavigating) {
							if (index >= 0) {
								// revision history
								if (isSame) {
									com.fenvovik.ebook.module.util.AppLog.debug2(logTag, "currentPageInfoListener add revisionHistory 3333");
								} else {
									com.fenvovik.ebook.module.util.AppLog.debug2(logTag, "currentPageInfoListener add history 1111");
									historyManager.push(bookmark);
								}
							} else {
								com.fenvovik.ebook.module.util.AppLog.debug2(logTag, "currentPageInfoListener add history 2222");
								historyManager.push(bookmark);
							}
						}

						// After a seek bar move, setZoomPercent divides lastScrollRatio by 100
						// before it calls setZoom.
						if (endOfBook) {
							endOfBook = false;
							isPageChanged = true;
							setZoomPercent(lastScrollRatio);
						}

						// Each pending target is moved to and cleared; isPageChanged asks the next
						// onScrollAfter to refresh.
						if (chapterInfo != null) {
							isPageChanged = true;
							viewerContainer.moveToChapter(chapterInfo);
							chapterInfo = null;

						}
						if (selectedBookmark != null) {
							isPageChanged = true;
							viewerContainer.moveToBookmark(selectedBookmark);
							selectedBookmark = null;
						}
						if (lastHighlight != null) {
							isPageChanged = true;
							viewerContainer.moveToHighlight(lastHighlight);
							lastHighlight = null;
						}
						if (lastSearchResult != null) {
							isPageChanged = true;
							viewerContainer.moveToSearchResult(lastSearchResult);
							lastSearchResult = null;
						}
						if (isFontChanged) {
							isFontChanged = false;
							isPageChanged = true;
						}
						// History back: if the reported position is the current entry, the index
						// steps down one and the viewer jumps there; otherwise the position is
						// pushed first. With index 2 the jump goes to entry 1.
						if (isHistoryNavigating) {
							if (isSame) {
								com.fenvovik.ebook.module.util.AppLog.debug2(logTag, "currentPageInfoListener go history : "
										+ ((Bookmark) historyManager.get(index)).text);

								historyManager.setIndex(index - 1);
								viewerContainer.moveToBookmark((Bookmark) historyManager.get(index - 1));
							} else {
								com.fenvovik.ebook.module.util.AppLog.debug2(logTag, "currentPageInfoListener add history : "
										+ ((Bookmark) historyManager.get(index)).text);
								historyManager.push(bookmark);
								historyManager.setIndex(index - 1);
								viewerContainer.moveToBookmark((Bookmark) historyManager.get(index - 1));
							}
							isHistoryNavigating = false;
						}
						// The listen toggle stays disabled until onSpeechPositionChanged enables
						// it again.
						ttsToggle.setEnabled(false);
					}
					// Runs for a null bookmark too.
					updateNavigationButtons();
				} catch (Exception e) {
					com.fenvovik.ebook.module.util.AppLog.error2(logTag, e);
				}
			}
		});
	}

	/**
	 * 챕터 끝에서 TTS 데이터를 다시 만든다
	 */
	private void startTtsDataLoad() {
		// Acts only while TTS is on and speechPosition is a chapter-end marker, 9999 or 8000.
		if (isTtsActive) {
			// The engine prepares TTS, the main thread waits 300 ms, and a worker thread builds
			// the sentences and starts TTS unless the app is in the background.
			if (speechPosition == 9999 || speechPosition == 8000) {// 챕터 끝이면
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						viewerContainer.prepareTts();
						com.fenvovik.ebook.module.util.AppLog.info2(logTag, "speechPosition = " + speechPosition);
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						new Thread(new Runnable() {
							public void run() {
								if (!isExiting) {
									ttsDataList = viewerContainer.makeTtsDataInfo();
									setLoadingVisible(true);

									com.fenvovik.ebook.module.util.AppLog.debugIfEnabled(logTag, "makeTTSDataInfo = " + ttsDataList.size());
									viewerContainer.startTts();
								}
								// Clears any tag left on the toggle, even when the background
								// check skipped the start.
								ttsToggle.setTag(null);
							}
						}).start();
					}

				});
			}
		}
	}

	/**
	 * TTS 스피커 색상 설정
	 */
	private void setSpeakerIcon(int colorSelect) {
		// Picks the colour button icon for a highlight colour.
		Drawable ttsIcon = null;
		// Same index mapping as selectHighlightColor; 0 and unknown values take the default icon.
		switch (colorSelect) {
		case 1:
			ttsIcon = getResources().getDrawable(R.drawable.res_7f080100);
			break;

		case 2:
			ttsIcon = getResources().getDrawable(R.drawable.res_7f080106);
			break;

		case 3:
			ttsIcon = getResources().getDrawable(R.drawable.res_7f0800fa);
			break;
		case 4:
			ttsIcon = getResources().getDrawable(R.drawable.res_7f080103);
			break;

		default:
			ttsIcon = getResources().getDrawable(R.drawable.res_7f0800fd);
			break;
		}

		this.audioIconButton.setImageDrawable(ttsIcon);
	}

	/**
	 * 미디어 실행시 호출
	 */
	private void registerMediaControlListener() {
		// Media the engine holds back is offered through a choice popup; audio events go to
		// AudioPlaybackListener.
		viewerContainer.setOnMediaControlListener(new ViewerContainer.OnMediaControlListener() {
			@Override
			public void didPlayPreventMedia(String type, String path) {
				// Fixed-layout books without TTS ignore these requests. Others show the choice
				// popup with path as its title and type as its message.
				if (isFixedLayout2 && !isTtsActive) {
					com.fenvovik.ebook.module.util.AppLog.info2(logTag, "didPlayPreventMedia [isFixedLayout , !isPlayMenuTTS]");
					return;
				} else {
					com.fenvovik.ebook.module.util.AppLog.info2(logTag, "didPlayPreventMedia [" + type + "][" + path + "]");
				}
				showMessage(path, type);

			}
		});

		// AudioPlaybackListener receives this activity.
		viewerContainer.setOnAudioListener(new AudioPlaybackListener(this));
	}

	/**
	 * TTS 재생 재개
	 */
	private void resumeAfterPause() {
		// Restarts TTS only after a jump marked 8000; other positions continue on their own.
		if (!skipTtsResume) {
			// skipTtsResume suppresses exactly one restart and is then cleared.
			if (isTtsActive && speechPosition == 8000) {
				viewerContainer.startTts();
			}
		} else {
			skipTtsResume = false;
		}
	}

	/**
	 * Searches the book for the selection, which needs at least two characters. Speech and the
	 * overlay pause, and the search screen opens with request 4 like the toolbar search.
	 */
	private void openSearchResult2() {
		if (viewerContainer.getSelectedText().length() < 2) {
			Toast.makeText(this, "두 글자 이상 선택해주세요.", Toast.LENGTH_LONG).show();
			return;
		}

		// TTS 중지
		if (isTtsActive) {
			audioService.pausePlayer(false, true);
		}
		if (pendingPage == 1) {
			pauseMediaMode();
		}
		hideToolbarButtons();

		try {
			popupWindow.dismiss();
		} catch (Exception e) {
		}
		viewerContainer.clearSelection();
		Intent searchResultIntent = new Intent(getApplicationContext(), SearchResultActivity.class);
		searchResultIntent.putExtra("fixedTotalPage", isFixedLayout2.booleanValue() ? pageCount : -1);
		searchResultIntent.putExtra("popupViewSearch", viewerContainer.getSelectedText());
		startActivityForResult(searchResultIntent, 4);
	}

	/**
	 * Media Overlay 영역
	 */
	private void registerMediaOverlayListener() {
		// Overlay state callbacks keep pendingPage in step with the engine.
		viewerContainer.setOnMediaOverlayStateListerner(new ViewerContainer.OnMediaOverlayStateListener() {

			@Override
			public void didMediaOverlayPlay() {
				com.fenvovik.ebook.module.util.AppLog.info2(logTag, "didMediaOverlayPlayListener");
				pendingPage = 1;
			}

			@Override
			public void didMediaOverlayPause() {
				com.fenvovik.ebook.module.util.AppLog.info2(logTag, "didMediaOverlayPauseListener");
				pendingPage = 2;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The tag is set only when the toggle is checked, because
						// setChecked(false) on an unchecked button does not call the listener and
						// the tag would wait for an unrelated change. With "pauseMediaOverlay" the
						// listener returns without pausing a second time.
						if (ttsToggle.isChecked()) {
							ttsToggle.setTag("pauseMediaOverlay");
						}
						ttsToggle.setChecked(false);
					}
				});
			}

			@Override
			public void selectedMediaOverlayPlaying() {
				com.fenvovik.ebook.module.util.AppLog.info2(logTag, "selectedMediaOverlayPlaying");
			}

			@Override
			public void didMediaOverlayStop() {
				com.fenvovik.ebook.module.util.AppLog.info2(logTag, "didMediaOverlayStopListener");
			}

			@Override
			public void setPositionOfMediaOverlayDone() {
				com.fenvovik.ebook.module.util.AppLog.info2(logTag, "setPositoinOfMediaOverlayDone");
				// After the overlay jumps, the progress text is refreshed; playback resumes if it
				// was playing, and otherwise the bars are shown when hidden.
				updateMediaOverlayUi();
				if (pendingPage == 1) {
					viewerContainer.playMediaOverlay();
				} else {
					if (!isReady) {
						toggleNavigation();
					}
				}
			}

			@Override
			public void finishMediaOverlayPlay() {
				com.fenvovik.ebook.module.util.AppLog.info2(logTag, "finishMediaOverlayPlay");
				// A finished page of narration turns to the next page.
				viewerContainer.goNextPage();
			}

			@Override
			public void existMediaOverlay(boolean isExist) {
				com.fenvovik.ebook.module.util.AppLog.info2(logTag, "existMediaOverlay = " + isExist);
				if (isExist) {
					viewerContainer.playMediaOverlay();
				}
			}

		});
	}

	/**
	 * The overlay moved to another place in the book: the progress shown follows it.
	 */
	private void updateMediaOverlayUi() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updatePageInfoText();
			}
		});
	}

	/**
	 * 공유하기
	 * 
	 * @param viewId
	 *            선택한 메뉴의 view id
	 */
	private void showShareDialog(int viewId) {
		// Takes the selection or defaultShareText and caps it at 999 characters (1200 becomes
		// 999). It then closes the menu, pauses speech and the overlay, and raises the share panel
		// that initShareLayout wired.
		shareText = viewId == R.id.viewer_comment_textShare ? viewerContainer.getSelectedText() : defaultShareText;
		if (shareText.length() > 999) {
			shareText = shareText.substring(0, 999);
		}

		try {
			popupWindow.dismiss();
		} catch (Exception e) {
		}

		// TTS 중지
		if (isTtsActive) {
			audioService.pausePlayer(false, true);
		}
		if (pendingPage == 1) {
			pauseMediaMode();
		}
		controlLayout.setVisibility(View.VISIBLE);
		controlLayout.bringToFront();
	}

	/**
	 * 메모
	 */
	private void registerMemoSelectionListener() {
		// Opens the memo screen for a selection.
		viewerContainer.setOnMemoSelection(new ViewerContainer.OnMemoSelectionListener() {
			@Override
			public void onMemoSelected(String memo) {
				// Memos over 2000 characters are refused with a toast. Otherwise the memo screen
				// opens with request 5, the selected highlight's id (empty when none is selected)
				// and the selected text.
				if (memo.length() > 2000) {
					// 메모입력 초과
					com.fenvovik.ebook.module.util.AppLog.info2(logTag, "memo over length");
					ToastHelper.showToast(ViewerEpubMainActivity.this, getString(R.string.viewer_memo_length_over));
				} else {
					com.fenvovik.ebook.module.util.AppLog.info2(logTag, "memo start");
					Intent memoIntent = new Intent(getApplicationContext(), ViewerMemoActivity.class);
					memoIntent.putExtra("MEMO_CONTENT", memo);
					String memoId = "";
					try {
						memoId = selectedHighlight.highlightID;
					} catch (NullPointerException e) {
					}
					memoIntent.putExtra("MEMO_ID", memoId);
					memoIntent.putExtra("SELECT_CONTENT", viewerContainer.getSelectedText());
					ViewerEpubMainActivity.this.startActivityForResult(memoIntent, 5);
				}
			}
		});
	}

	/**
	 * 다음 tts를 위한 내용 get
	 */
	private String getNextTtsText() {
		// The service's next-text source. It returns the sentence at speechPosition, highlights it
		// when in the foreground and advances the index; running past the list is handled in the
		// catch.
		try {
			String getText = null;
			// Parentheses are dropped only when isRemoveParenthesis is set.
			if (isRemoveParenthesis && ttsDataList.get(speechPosition).getText().contains("(")) {
				getText = ttsDataList.get(speechPosition).getText().replace("(", "");
			} else {
				getText = ttsDataList.get(speechPosition).getText();
			}
			
			// No highlight while the screen is in the background.
			if (!isExiting) {
				viewerContainer.highlightTtsText(ttsDataList.get(speechPosition));
			}

			speechPosition++;

			com.fenvovik.ebook.module.util.AppLog.debugIfEnabled(logTag, "getText() = " + getText);
			com.fenvovik.ebook.module.util.AppLog.debugIfEnabled(logTag, "speechPosition = " + speechPosition);

			ViewerBridge.getInstance().setCurrentSpeechText(getText);

			return getText;

		} catch (IndexOutOfBoundsException e) {
			com.fenvovik.ebook.module.util.AppLog.info3(logTag, "IndexOutOfBoundsException ==> " + e);
			try {
				// Last spine item: the last sentence is stored through setTtsData and the stop
				// text ends TTS.
				if (viewerContainer.getCurrentSpineIndex() + 1 == viewerContainer.getSpineCount()) {
					setTtsData(ttsDataList.get(speechPosition - 1));
					ViewerBridge.getInstance().setCurrentSpeechText("tts_stop_last_page");
					return "tts_stop_last_page";
				} else {
					// In the background (isExiting) the next chapter's sentences are loaded
					// directly, instead of turning the page, and playback restarts from index 0
					// after 300 ms.
					if (isExiting) {
						ArrayList<TtsData> postTtsList = new ArrayList<TtsData>(ttsDataList);
						viewerContainer.prepareTts();
						ttsDataList = viewerContainer.makeNextTtsDataInfo();
						if (ttsDataList == null) {
							// No next chapter: the old list is restored and this is treated as the
							// last page. -1 becomes 1 so that speechPosition - 1 is a valid index.
							ttsDataList = postTtsList;
							com.fenvovik.ebook.module.util.AppLog.info3(logTag, "tts data null = " + speechPosition);
							if (speechPosition == -1) {
								speechPosition = 1;
							}

							setTtsData(ttsDataList.get(speechPosition - 1));
							ViewerBridge.getInstance().setCurrentSpeechText("tts_stop_last_page");
							return "tts_stop_last_page";
						} else {
							com.fenvovik.ebook.module.util.AppLog.info3(logTag, "@@@@@@@@@@@ on Done ttsData @@@@@@@@@@@ ==> " + ttsDataList);
						}
						viewerContainer.clearTtsHighlight();
						speechPosition = 0;
						Thread.sleep(300);
						audioService.play(1000);
						return null;
					}
					// Foreground: the page turns and onScrollAfter takes over.
					viewerContainer.goNextPage();
				}
			} catch (Exception e1) {
				com.fenvovik.ebook.module.util.AppLog.info3(logTag, "Exception e1 :: " + e1);
				setTtsData(ttsDataList.get(speechPosition - 1));
				ViewerBridge.getInstance().setCurrentSpeechText("tts_stop_last_page");
				return "tts_stop_last_page";
			}
			// 9999 tells onScrollAfter and onSpeechPositionChanged to read the new page from its
			// start.
			speechPosition = 9999;
			viewerContainer.clearTtsHighlight();
			return null;
		} catch (Exception e) {
			com.fenvovik.ebook.module.util.AppLog.info3(logTag, "Exception :: " + e);
			return null;
		}

	}

	/**
	 * 오디오 패널 상태에 따라 재생을 멈추거나 듣기 모드로 전환
	 */
	private void onAudioButtonClicked() {
		// With the listen panel open on TTS (not embedded audio), this stops speech and its
		// highlight. Otherwise it switches to listen mode with the 7000 forced start.
		if (audioPanel.getVisibility() == View.VISIBLE && !audioActive && !audioType.equals(AudioService.AudioType.AUDIO_TYPE)) {
			audioService.stop(104);
			viewerContainer.clearTtsHighlight();
		} else {
			switchListenMode(1, 7000);
		}
	}

	/**
	 * linear no 챕터 이동 Listener
	 */
	private void registerLinearNoChapterListener() {
		viewerContainer.setMoveToLinearNoChapter(new ViewerContainer.OnMoveToLinearNoChapterListener() {
			@Override
			public void onMoveToLinearNoChapter(String sourcePageResultBack) {
			}
		});

	}
    RelativeLayout rootLayout;
    private ImageView bookmarkButton;
    private TextView leftArrowText;
    private Dialog dialog2 = null;
    private ImageButton optionButton;
    private RelativeLayout contentLayout;

    private void releaseViewerResources() {

    }

    /**
     * Binds the page-turn guide views and sets the screen regions that turn pages: the normal
     * setting for left-to-right books, the reverse setting otherwise.
     */
    private void initTouchGuideViews() {
        AppLog.info2(logTag, " globalPageRegionType ");
        touchGuideLayout = findViewById(R.id.viewer_touch_guide_layout);
        highlightBadge = findViewById(R.id.img_arrow_left);
        noteBadge = findViewById(R.id.img_arrow_right);

        leftArrowText = findViewById(R.id.txt_arrow_left);
        chapterText = findViewById(R.id.txt_arrow_right);

        bottomPanel = findViewById(R.id.viewer_touch_tb_guide_layout);
        searchLayout = findViewById(R.id.tb_left_guide_layout);
        bottomGuideArea = findViewById(R.id.tb_right_guide_layout);
        pageImage = findViewById(R.id.img_tb_arrow_left);
        thumbnailView = findViewById(R.id.img_tb_arrow_right);

        fontSizeText = findViewById(R.id.txt_tb_arrow_left);
        authorText = findViewById(R.id.txt_tb_arrow_right);

        final String pageDirection;
        if (viewerContainer.getViewerPageDirection().equals(ViewerContainer.PageDirection.LTR)) {
            pageDirection = ViewerSettings.getInstance().getRegionType(this);
        } else {
            pageDirection = ViewerSettings.getInstance().getReverseRegionType(this);
        }

        // valueOf throws when the stored string is not a PageTurnInputRegionType name.
        viewerContainer.setPageTurnInputRegionType(BookHelper.PageTurnInputRegionType.valueOf(pageDirection));
    }

    /**
     * Posts the share text as a sentence of this book. Result 0000 shows the success toast; other
     * codes show the server message.
     */
    private void sendSnsShareSentence() {
        ApiRequest request = new ApiRequest(Endpoint.ViewerEndpoints.bookOneLine);
        request.addParam("barcode", this.bookInfo.getFilePath());
        request.addParam("subBarcode", this.bookInfo.getBookTitle());
        request.addParam("content", shareText);

        ApiClient.send(this, request, true, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    EBookCaseApplication.getInstance().logFirebaseEvent("ABookinSentence_SNSShareCount");
                    JSONObject resultJson = new JSONObject(response.getBody());
                    String resultCode = resultJson.getString("resultCode");
                    String resultMsg = resultJson.getString("resultMsg");
                    if (response.getEndpoint() == Endpoint.ViewerEndpoints.bookOneLine) {
                        if (!resultCode.equals("0000")) {
                            Toast.makeText(ViewerEpubMainActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(ViewerEpubMainActivity.this, "책 속 한 문장 등록이 완료되었습니다.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    AppLog.error(logTag, e.getMessage());
                }
            }
        });
    }

    private void clearPageTurnGuide() {
    }

    /**
     * Maps the stored background code to a colour and day or night mode for the engine and the
     * surrounding views.
     */
    private void onGlobalBackgroundChanged() {
        AppLog.info2(logTag, "globalSettingBackgroundChanged");
        final String globalSettingBackground = ViewerSettings.getInstance().getBackgroundColor(this);
        AppLog.info2(logTag, "globalSettingBackgroundChanged backgroundColor= "+globalSettingBackground);
        int bgColor = 0xffffff;
        boolean isDay = true;

        // Only "04" (white) passes true to the container. Any other value passes false, and an unknown
        // value keeps white with day mode.
        if ("04".equals(globalSettingBackground)) {
            viewerContainer.setViewerBackground(0xffffff, true);
        } else {
            if ("03".equals(globalSettingBackground)) {
                bgColor = 0x100000;
                isDay = false;
            } else if ("05".equals(globalSettingBackground)) {
                bgColor = 0xd1d1d1;
            } else if ("09".equals(globalSettingBackground)) {
                bgColor = 0xf4e6e9;
            } else if ("08".equals(globalSettingBackground)) {
                bgColor = 0xe4e6f2;
            } else if ("07".equals(globalSettingBackground)) {
                bgColor = 0xddead6;
            } else if ("06".equals(globalSettingBackground)) {
                bgColor = 0xeee6ca;
            } else if ("00".equals(globalSettingBackground)) {
                bgColor = 0x584a3d;
                isDay = false;
            }
            viewerContainer.setViewerBackground(bgColor, false);
        }
        // Night mode is set only for "03" (black) and "00" (brown).
        BookHelper.nightMode = isDay ? 0 : 1;
        BookHelper.setBackgroundColor(bgColor);
        final int finalBgColor = bgColor;

        // OR with 0xFF000000 makes the colour opaque: 0xd1d1d1 becomes 0xFFD1D1D1.
        backgroundImage.setBackgroundColor(finalBgColor | 0xFF000000);

        contentLayout.setBackgroundColor(finalBgColor | 0xFF000000);
        viewerContainer.setBackgroundColor(finalBgColor | 0xFF000000);
    }

    /**
     * Starts a sync of the given type for a copy of this book's info. The progress callback is
     * empty, so nothing is shown here.
     */
    private void runSynchronization(SynchronizationManager.SYNC_TYPE sync_type) {
        SynchronizationManager synchronizationManager = new SynchronizationManager(this, new BookInfo(bookInfo), new SyncListener() {

            @Override
            public void synchronize(Context context, int progressValue,
                                    String addCount, String deleteCount,
                                    String updateCount, boolean isDemo) {

            }
        });
        synchronizationManager.startSync(sync_type, bookInfo);
    }

    /**
     * The video callback shows a toast that the feature is not supported on this Android version.
     */
    private void registerVideoInfoListener() {
        viewerContainer.setOnVideoInfoListener(new ViewerContainer.OnVideoInfoListener() {
            @Override
            public void onVideoInfo(String name) {
                ToastHelper.showToast(ViewerEpubMainActivity.this, "이용중인 Android 버전에서 지원하지 않는 기능입니다.");
            }
        });
    }

    /**
     * The stored index is parsed into BookHelper.highlightColor; a non-numeric value throws
     * NumberFormatException.
     */
    private void onGlobalHighlightChanged() {
        final String globalSettingHighlight = ViewerSettings.getInstance().getHighlightColor(this);
        AppLog.info2(logTag, "globalSettingHighlightChanged backgroundColor= " +globalSettingHighlight);
        BookHelper.highlightColor = Integer.parseInt(globalSettingHighlight);
    }

    /**
     * The capture button is hidden on e-ink builds and visible otherwise.
     */
    final void updateEInkButtonVisibility() {
		eInkHideButton.setVisibility(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)
				? View.GONE : View.VISIBLE);
    }

    private void setDefaultBookFlags() {
        // feature bit mask for the viewer engine
        BookHelper.viewerOptions = -2137943663;
    }

    /**
     * Tag 0 on the toolbar bookmark button marks a bookmarked page and 8 an unmarked one.
     * toggleBookmark and toggleNavigation read and write the same values.
     */
    private void registerBookmarkListener() {
        viewerContainer.setOnPageBookmark(new ViewerContainer.OnPageBookmarkListener() {
            @Override
            public void onAdd(Bookmark bookmark, boolean result) {
                onUpdate(result);
                AppLog.info2(logTag, "setOnPageBookmark::onAdd");
            }

            @Override
            public void onUpdate(boolean result) {
                AppLog.debug2(logTag, "setOnPageBookmark "+result);
                if (result) {
                    bookmarkButton.setTag(0);
                    bookmarkButton.setImageResource(R.drawable.res_7f0800ce);
                    EBookCaseApplication.getInstance().logFirebaseEvent("ABookmarkAddTryingCount");
                    bookmarkButton.setContentDescription("북마크 삭제");
                } else {
                    bookmarkButton.setTag(8);
                    bookmarkButton.setImageResource(R.drawable.viewer_btn_bookmark_selector);
                    bookmarkButton.setContentDescription("북마크 추가");
                }

				// An added bookmark whose corner icon is already visible skips the slide
				// animation.
				if (bookmarkIcon.getVisibility() == View.VISIBLE && result){
					AppLog.debug2(logTag, "setOnPageBookmark 3d nottrue");
				}else {
					showBookmarkIcon(result);
				}
            }
        });
    }

    private void updateScrollEffect() {

    }

    /**
     * Reads the page effect setting and applies it.
     */
    private void onGlobalScrollEffectChanged() {
        AppLog.info2(logTag, "globalSettingScrollEffectChanged ");
        String scrollEffect = ViewerSettings.getInstance().getScrollEffect(this);
        // Fixed layout forces effect "1" whatever the setting.
        if (isFixedLayout2)
            scrollEffect = "1";
        AppLog.info2(logTag, "scrollEffect = " + scrollEffect);

        applyPageEffect(scrollEffect);
    }

    /**
     * Supplies the decoded text of each book file. With a non-empty key s, .ncx files are read as
     * plain text, and other files (or an empty .ncx) are decrypted with FileUtil2 as UTF-8. With
     * an empty s the text comes from DrmUtil using a BookInfo built from this book. Failures
     * return null.
     */
    private void registerDecodeListener() {
        viewerContainer.setIgnoreDrm(false);
        viewerContainer.setOnDecodeContent(new ViewerContainer.OnDecodeContentListener() {
            @Override
            public String decode(String s, String file) {
                AppLog.debug2(logTag, "Viewer DecodeFile : " + file);
                BookInfo info = null;
                try {
                    String result;
                    if (!"".equals(s)) {
                        // A file name shorter than four characters makes substring throw; the
                        // general catch then finishes the activity.
                        Log.e("TAG", "returnString .ncx==>" + file.substring(file.length() - 4));
                        result = "";
                        if (file.substring(file.length() - 4).equals(".ncx")) {
                            try (BufferedReader ncx = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
                                String returnString;
                                while ((returnString = ncx.readLine()) != null) {
                                    result = result + returnString;
                                }
                            }
                        }

                        // Anything the plain read did not fill is decrypted.
                        if (result.equals("") && !result.contains("<?xm")) {
                            byte[] buffer = viewer.FileUtil2.readDecryptedFile(file, s, "");
                            result = new String(buffer, 0, buffer.length, StandardCharsets.UTF_8);
                        }
                    } else {
                        info = new BookInfo();
                        info.userId = bookInfo.getBookId();
                        info.barCode = bookInfo.getFilePath();
                        info.subBarcode = bookInfo.getBookTitle();
                        info.orderNo = bookInfo.getCoverUrl();
                        info.fileType = bookInfo.getPubDate();
                        info.service_type = bookInfo.getLastReadTime();
                        info.title = bookInfo.getCategory();
                        info.drmType = bookInfo.getFileSize();
                        File temp = new File(file);
                        result = DrmUtil.readDecryptedText(temp, info);
                    }
                    return result;
                } catch (DRMException e) {
                    // DRM errors are reported and close the viewer unless it is already destroyed.
                    ViewerBridge.getInstance().handleViewerError(e, info);
                    AppLog.info2(logTag, "setDRMFileOpen DRMException");
                    if (!isAutoScroll) {
                        finish();
                    }
                    return null;
                } catch (UnsupportedEncodingException e) {
                    AppLog.error2(logTag, e);
                    ViewerBridge.getInstance().handleViewerError(e, info);
                    AppLog.info2(logTag, "setDRMFileOpen UnsupportedEncodingException");
                    finish();
                    return null;
                } catch (NetworkOnMainThreadException e) {
                    // The message depends on whether a network is connected and available; the
                    // viewer then closes.
                    AppLog.info2(logTag, "eDALRINEX_CERT_FAIL_LIC_NO_EXCEPTION");
                    String msg;
                    if (NetworkUtils.isNetworkConnected() && NetworkUtils.isNetworkAvailable())
                        msg = "컨텐츠를 다시 한번 선택해 주세요.";
                    else
                        msg = "네트워크 연결이 불안정합니다.\n네트워크 정상 연결 하신 후 컨텐츠를 다시 한 번 선택해 주세요.";

                    Toast.makeText(ViewerEpubMainActivity.this, msg, Toast.LENGTH_LONG).show();

                    finish();
                    return null;
                } catch (Exception e) {
                    AppLog.error3(logTag, "Viewer", e);
                    ViewerBridge.getInstance().handleViewerError(e, info);
                    AppLog.info2(logTag, "setDRMFileOpen Exception");
                    finish();
                    return null;
                }
            }
        });
    }

    /**
     * onScrollAfter is the main progress update. It ends the reading-time slot, closes the menu,
     * drives TTS page reading, computes readingProgress, and refreshes the labels, seek bar and
     * loading state.
     */
    private void registerPageScrollListener() {
        viewerContainer.setOnPageScroll(new ViewerContainer.OnPageScrollListener() {
            @Override
            public void onScrollAfter(int page, int currentPage, int pagecount, double totalpossition) {
                AppLog.debug2(logTag, "onScrollAfter current page : " + page);
                AppLog.debug2(logTag, "onScrollAfter readingPage page : " + currentPage);
                AppLog.debug2(logTag, "onScrollAfter pageCount : " + pagecount);
                AppLog.debug2(logTag, "onScrollAfter currentPercent : " + totalpossition);

                // Ends reading-time slot 13, which onChangeBefore starts.
                ReadingTimeTracker.checkEndTime(13);

                if (popupWindow != null && popupWindow.isShowing()) {
                    try {
                        popupWindow.dismiss();
                    } catch (Exception e) {
                    }
                }

                // While speaking, a page whose sentences are finished, missing or marked 9999 is
                // read aloud from the start. On the last page 9999 is kept.
                if (!chapterChanged && isTtsActive) {
                    if (speechPosition == ttsDataList.size() || speechPosition == -1 || speechPosition == 9999) {
                        viewerContainer.readPageAloud();
                        // 9999 marks that reading aloud reached the last page
                        if (currentPage == pagecount) {
                            speechPosition = 9999;
                        }
                    }
                }

                // One refresh after a jump, then the flag is cleared.
                if (isPageChanged) {
                    isPageChanged = false;
                    viewerContainer.refreshPage();
                }
                currentPage3 = page;
                pageCount = pagecount;
                // The first fixed-layout scroll stores the page count as the elapsed time.
                if (isFixedLayout2 && elapsedTime == 0) {
                    ViewerState.setElapsedTime(pageCount);
                }

                elapsedTime = isFixedLayout2 ? pageCount : bookInfo.getUpdateTime();

                // Fixed layout uses page / pageCount * 100, so page 30 of 120 gives 25.0; reflow
                // takes the engine's percent.
                readingProgress = isFixedLayout2 ? (double) (currentPage3 / (double) pageCount * 100) : totalpossition;
                if (isReady) {
                    onPageInfoChanged(readingProgress);
                }

                AppLog.debug2(logTag, "onScrollAfter : " + page + " | " + currentPage);

                if (autoPlay) {
                    viewerContainer.startAutoPlay();
                }

                // 마지막 페이지에서 진행률는 100%로 표시
                if (isFixedLayout2 && page == pagecount) {
                    readingProgress = 100d;
                }
                updatePageInfoText();
                viewerContainer.updatePage();

                // The seek bar runs from 0 to 9999: 42.5 percent sets 4249, and 0 percent asks for
                // -1.
                pageSeekBar.setProgress((int) (NumberUtil.roundToTwoDecimals(readingProgress) * 100.0) - 1);

                // Only reflowable books resume speech after a jump.
                if (!isFixedLayout2) {
                    resumeAfterPause();
                }
                setLoadingVisible(false);
                ReadingTimeTracker.checkEndTime(11);
                backgroundImage.setVisibility(View.GONE);

                // With the progress text shown, the bridge gets the whole percent, a space, and
                // the page label.
                if (ViewerBridge.getInstance().isProgressVisible()) {
                    String readingTimeText = "";
                    if (elapsedTime > 0) {
                        readingTimeText = FormatUtil.getPageLabel(
                                readingProgress,
                                elapsedTime,
                                isFixedLayout2 ? currentPage3 : 0,
                                isAutoBookmark);
                    }
                    String progress = String.format(Locale.getDefault(), "%.0f%%", totalpossition);
                    ViewerBridge.getInstance().setProgressText(
                            progress + " " + readingTimeText);
                }

                // Clears the auto-turn flag set by setTtsData.
                if (autoTurning) {
                    autoTurning = false;
                }
            }

            @Override
            public void onScrollBefore(int arg0) {
                AppLog.debug2(logTag, "onScrollBefore current page : " + arg0);
            }

            @Override
            public void onPageEdge(int page) {
                // -1 at the first page shows the previous-chapter button and 1 at the last page
                // the next-chapter one; other values hide both. During TTS the buttons are left
                // alone.
                if (isTtsActive) {
                    return;
                }
                menuButton.setVisibility(page == -1 ? View.VISIBLE : View.GONE);
                bottomButton.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
                adjustButtonMargins(isReady);
            }
        });
    }

    /**
     * Stored in speechPosition when reading must continue on the next page;
     * onSpeechPositionChanged and getNextTtsText test for it.
     */
    private static final int SPEECH_POSITION_MOVE_PAGE = 9999;
    /**
     * Stored after a jump while speaking. resumeAfterPause and onSpeechPositionChanged restart
     * reading on the new page when they see it.
     */
    private static final int SPEECH_POSITION_INITIALIZE_PAGE = 8000;
    private ImageButton backButton2;
    private ImageButton color4Button;
    /**
     * TTS settings and countdown popup controller, created in initListenCallbacks; many stop paths
     * dismiss it.
     */
    private com.fenvovik.ebook.common.b2c.viewer.common.tts.TtsPopupController contextMenu;
    private TextView durationText2;
    /**
     * Read-complete popup. While it is non-null, volume keys do not turn pages, and key page turns
     * are blocked while it is showing.
     */
    private ReadCompletePopup viewerManager;
    /**
     * Runs hideBottomBarTask for the touch guide.
     */
    private Handler handler2 = new Handler();
    private boolean isPageTurnBlocked = false;
    /**
     * The last-page popup from createPopupWindow.
     */
    private PopupWindow currentPopup;

    /**
     * Returns false after an exception and true otherwise.
     */
    private boolean goHistoryBack() {
        try {

            AppLog.info(logTag, "goHistoryBack");

            int position = historyManager.getIndex();
            AppLog.debug(logTag,  " size :" + historyManager.size() + ", index : " + position);
            // At the last entry the engine returns to the last position and the page info listener
            // steps back. Otherwise the index moves down one and the viewer jumps there: size 3 at
            // index 1 goes to entry 0.
            if( position == (historyManager.size() - 1) ){  //  마지막 북마크인경우
                AppLog.info(logTag, "goHistoryBack lastItem ");
                isHistoryNavigating = true;
                viewerContainer.returnToLastPosition();
            } else { // 스택에서 빼고 가져옴
                AppLog.info(logTag, "goHistoryBack not lastItem");
                historyManager.setIndex(position - 1);
                if (historyManager.get(position - 1) != null) {
                    viewerContainer.goToBookmark((Bookmark) historyManager.get(position - 1));
                }
            }
            updateNavigationButtons();

            // Speech is reset with 8000, so reading restarts on the new page.
            if( isTtsActive ){
                speechPosition = SPEECH_POSITION_INITIALIZE_PAGE;
                viewerContainer.clearTtsState();
                audioService.stop(0);
                contextMenu.dismissPopup();
            }

            return true;
        } catch (Exception e) {
            AppLog.error2(logTag, e);
            return false;
        }
    }

    /**
     * Key page turns are ignored while a popup is shown, while listening, during embedded audio or
     * view mode 3, and while the share panel is open.
     */
    private void turnPage(String event, int i) {
        if ((this.currentPopup == null || !this.currentPopup.isShowing())
                && (this.viewerManager == null || !this.viewerManager.isPopupShowing())
                && !this.isTtsActive
                && !this.isPageTurnBlocked
                && BookHelper.viewMode != 3
                && !this.audioActive) {
            if (this.controlLayout.getVisibility() != View.VISIBLE) {
                // isReady is set before runPendingRefresh, so that call toggles the bars every
                // time.
                this.isReady = true;
                this.runPendingRefresh();
                this.dismissPopup(this.popupWindow);
                this.viewerContainer.clearSelection();
                if (!event.equals("prior")) {
                    if (event.equals("next")) {
                        // Right-to-left books swap the direction unless the key code is 21 for
                        // next or 22 for prior.
                        if (this.viewerContainer.getViewerPageDirection().equals(ViewerContainer.PageDirection.RTL)
                                && i != 21) {
                            this.viewerContainer.goPrevPage();
                        } else {
                            this.viewerContainer.goNextPage();
                        }
                    }
                } else if (this.viewerContainer.getViewerPageDirection().equals(ViewerContainer.PageDirection.RTL)
                        && i != 22) {
                    this.viewerContainer.goNextPage();
                } else {
                    this.viewerContainer.goPrevPage();
                }

                this.handleExit();
            }
        }
    }

    /**
     * Engine error codes: 0 closes the viewer, 1, 2, 3 and 5 show messages, and other codes do
     * nothing.
     */
    private void initErrorReporter() {
            this.viewerContainer.setOnReportError(new ViewerContainer.OnReportErrorListener() {
                @Override
                public void onReportError(int errorCode) {
                    switch (errorCode){
                        case 0:
                            AppLog.info(logTag, "setOnReportError code 0");
                            finish();
                            return;
                        case 1:
                            Toast.makeText(ViewerEpubMainActivity.this, "선택할 수 없는 텍스트 입니다.", Toast.LENGTH_LONG).show();
                            return;
                        case 2:
                            Toast.makeText(ViewerEpubMainActivity.this, "북마크 정보를 얻을 수 없습니다.", Toast.LENGTH_LONG).show();
                            return;
                        case 3:
                            Toast.makeText(ViewerEpubMainActivity.this, "선택한 텍스트 블럭이 너무 큽니다.", Toast.LENGTH_LONG).show();
                            return;
                        case 5:
                            Toast.makeText(ViewerEpubMainActivity.this, "주석 표시를 할 수 없습니다.", Toast.LENGTH_LONG).show();
                        default:
                    }
                }
            });
    }

    /**
     * Moves the history index up one and jumps there if an entry exists: index 0 goes to entry 1.
     * Speech is reset as in goHistoryBack. Returns false after an exception.
     */
    private boolean goHistoryNext() {
        try {

            AppLog.info(logTag, "goHistoryNext");
            int position = historyManager.getIndex();
            AppLog.debug(logTag,  " size :" + historyManager.size() + ", index : " + position);
            historyManager.setIndex( position + 1);
            if( historyManager.get(position + 1) != null ) viewerContainer.goToBookmark((Bookmark) historyManager.get(position + 1));

            updateNavigationButtons();

            if (isTtsActive) {
                speechPosition = SPEECH_POSITION_INITIALIZE_PAGE;
                viewerContainer.clearTtsState();
                audioService.stop(0);
                contextMenu.dismissPopup();
            }

            return true;
        } catch (Exception e) {
            AppLog.error2(logTag, e);
            return false;
        }
    }

    /**
     * Picks the popup for a selection: a default menu, the memo editor for an annotated highlight,
     * a coloured menu for a plain highlight, or the next-page menu for continue types. It then
     * registers the popup with the engine and shows it.
     */
    private void initSelectionMenu() {
        this.viewerContainer.setOnSelectionMenu(new ViewerContainer.OnSelectionMenuListener() {
            @Override
            public void onShowSelectionMenu(String highlightId, final com.norronex.epub.viewer.BookHelper.ContextMenuType type, int menuHeight, int pageHeight) {
                ViewerEpubMainActivity.this.menuHeight = menuHeight;
                ViewerEpubMainActivity.this.pageHeight = pageHeight;

                AppLog.debug(ViewerEpubMainActivity.this.logTag, "highlight id " + highlightId);
                boolean isCommentPopup = false;
                contextMenuPosition = -1;
                ViewerEpubMainActivity.this.contextMenuType = type;
                popupWindow = createContextMenuPopup(R.layout.viewer_comment_show_popup, type, -1);

                // For TYPE_MODIFY the highlight with the given id is looked up in the engine's
                // list.
                if (type == BookHelper.ContextMenuType.TYPE_MODIFY) {
                    WindowHelper.setFullScreen(ViewerEpubMainActivity.this);
                    ViewerEpubMainActivity.viewerContainer.getCurrentSpineFile().toLowerCase();
                    if (highlightId != null) {
                        for (Highlight highlight : viewerContainer.getHighlights()) {
                            if (highlightId.equals(highlight.highlightID)) {
                                ViewerEpubMainActivity.this.selectedHighlight = highlight;
                                // Annotated highlights show the memo editor, which showPopupAt
                                // places at the bottom.
                                if (highlight.annotation) {
                                    isCommentPopup = true;
                                    popupWindow = createMemoPopup(R.layout.viewer_comment_memo_edit_popup, highlight.memo, highlight.colorIndex);
                                } else {

                                    popupWindow = createContextMenuPopup(R.layout.viewer_comment_show_popup, type, highlight.colorIndex);
                                }
                                // Remembered so rebuilt menus show the same colour.
                                contextMenuPosition = highlight.colorIndex;
                                break;
                            }
                        }
                    } else {
                        ViewerEpubMainActivity.this.selectedHighlight = null;
                        popupWindow = createContextMenuPopup(R.layout.viewer_comment_show_popup, type, -1);
                    }
                } else if (type == BookHelper.ContextMenuType.TYPE_NEW_CONTINUE || type == BookHelper.ContextMenuType.TYPE_MODIFY_CONTINUE) {
                    ViewerEpubMainActivity.this.selectedHighlight = null;
                    popupWindow = createFontPopup(R.layout.viewer_comment_show_next_page);
                }

                if (popupWindow != null && ViewerEpubMainActivity.this.popupWindow.isShowing()) {
                    try {
                        popupWindow.dismiss();
                    } catch (Exception e) {
                    }
                }
                // The engine keeps the popup so it can close it on page turns (see
                // setupPopupListener).
                viewerContainer.setContextMenuPopup(popupWindow);
                // menuHeight and pageHeight from the engine go in as the popup's horizontal centre
                // and top.
                showPopupAt(popupWindow, menuHeight, pageHeight, isCommentPopup);
            }

            @Override
            public void onHideSelectionMenu() {
                dismissPopup(popupWindow);
            }
        });
    }

    /**
     * The page closes the selection menu itself when it turns: the highlight the menu was for is
     * then no longer selected, so a memo or colour of a later selection does not go to it.
     */
    private void setupPopupListener() {
        viewerContainer.setOnContextPopup(new ViewerContainer.OnContextPopupListener() {
            @Override
            public void onContextPopupClosed() {
                selectedHighlight = null;
                contextMenuPosition = -1;
            }
        });
    }

    /**
     * Percent to factor: 150 becomes 1.5.
     */
    private void setZoomPercent(double zoomPercent) {
        this.viewerContainer.setZoom(zoomPercent / 100);
    }

    /**
     * Points the engine's per-book files at a user sub-folder for books with an empty version and
     * lastReadTime other than 3 when device identifiers exist: names become "<id>/bookmark.flk"
     * and so on, and the folder is created. Without identifiers the names are left as they were;
     * other books use plain names.
     */
    private void setBookDataPaths() {
        String strLocPathNewUrl = "";
        // Per-user files are kept in a user sub-folder of the book directory
        if(bookInfo.getVersion().equals("")){
            if(bookInfo.getLastReadTime() != 3){
                if(AppPreferences.hasDeviceIdentifiers()){
                    strLocPathNewUrl = AppPreferences.getDecryptedDieffect() + File.separator;
                }
                if (!strLocPathNewUrl.equals("")) {
                    File path = new File(bookInfo.getDownloadUrl() + File.separator + strLocPathNewUrl);
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    BookHelper.bookmarkFile = strLocPathNewUrl + "bookmark.flk";
                    BookHelper.bookmarkHistoryFile = strLocPathNewUrl + "bookmarkhistory.flk";
                    BookHelper.readPositionFile = strLocPathNewUrl + "readposition.flk";
                    BookHelper.annotationFile = strLocPathNewUrl + "annotation.flk";
                    BookHelper.annotationHistoryFile = strLocPathNewUrl + "annotationhistory.flk";
                    BookHelper.optionsFile = strLocPathNewUrl + "options.flk";
                }
            }else{
                BookHelper.bookmarkFile = "bookmark.flk";
                BookHelper.bookmarkHistoryFile = "bookmarkhistory.flk";
                BookHelper.readPositionFile = "readposition.flk";
                BookHelper.annotationFile = "annotation.flk";
                BookHelper.annotationHistoryFile = "annotationhistory.flk";
                BookHelper.optionsFile = "options.flk";
            }
        }else{
            BookHelper.bookmarkFile = "bookmark.flk";
            BookHelper.bookmarkHistoryFile = "bookmarkhistory.flk";
            BookHelper.readPositionFile = "readposition.flk";
            BookHelper.annotationFile = "annotation.flk";
            BookHelper.annotationHistoryFile = "annotationhistory.flk";
            BookHelper.optionsFile = "options.flk";
        }
    }

    /**
     * Keeps speechPosition in step with the engine and starts or continues the service.
     */
    private void initTtsListener() {
        this.viewerContainer.setOnTTSDataInfoListener(new TtsDataInfoListener() {
            @Override
            public void onSpeechPositionChanged(final int position) {
                AppLog.verbose(ViewerEpubMainActivity.this.logTag, "onSpeechPositionChanged speechPosition = " + speechPosition);
                AppLog.verbose(ViewerEpubMainActivity.this.logTag, "onSpeechPositionChanged position = " + position);
                setLoadingVisible(false);

                // -1 means the engine gave no index. Without the 9999 marker, 8000 requests page
                // TTS and any other value turns the page; with 9999, reading restarts at index 0.
                if (position == -1) {
                    if (ViewerEpubMainActivity.this.speechPosition != SPEECH_POSITION_MOVE_PAGE) {
                        if (ViewerEpubMainActivity.this.speechPosition == SPEECH_POSITION_INITIALIZE_PAGE) {
                            viewerContainer.requestPageTts();
                        } else {
                            ViewerEpubMainActivity.viewerContainer.goNextPage();
                        }
                    } else {
                        ViewerEpubMainActivity.this.speechPosition = 0;
                        ViewerEpubMainActivity.this.audioService.play(1000);
                    }
                } else if (ViewerEpubMainActivity.this.speechPosition != SPEECH_POSITION_MOVE_PAGE) {
                    if (speechPosition != SPEECH_POSITION_INITIALIZE_PAGE) {
                        ViewerEpubMainActivity.this.speechPosition = position;
                        ViewerEpubMainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!ViewerEpubMainActivity.this.ttsToggle.isChecked()) {
                                    ViewerEpubMainActivity.this.ttsToggle.setChecked(true);
                                } else {
                                    ViewerEpubMainActivity.this.audioService.play(1001);
                                }
                            }
                        });
                    } else {
                        ViewerEpubMainActivity.this.speechPosition = position;
                    }
                } else {
                    // With 9999 and a real index, the index is stored and played.
                    ViewerEpubMainActivity.this.speechPosition = position;
                    ViewerEpubMainActivity.this.audioService.play(1000);
                }
                // The toggle is re-enabled in every case once the position is known.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ttsToggle.setEnabled(true);
                    }
                });
            }

            // A tapped sentence starts speech there: play(104) directly when the toggle is
            // checked, otherwise the toggle is checked with tag "selectionText", whose handler
            // also calls play(104).
            @Override
            public void ttsDataFromSelection(TtsData tts, final int position) {
                ViewerEpubMainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoadingVisible(false);
                        AppLog.verbose(ViewerEpubMainActivity.this.logTag, "ttsDataFromSelection index = " + position + "     speechPosition = " + ViewerEpubMainActivity.this.speechPosition);
                        ViewerEpubMainActivity.this.speechPosition = position;
                        if (ViewerEpubMainActivity.this.ttsToggle.isChecked() == true) {
                            ViewerEpubMainActivity.this.audioService.play(104);
                        } else {
                            ViewerEpubMainActivity.this.ttsToggle.setTag("selectionText");
                            ViewerEpubMainActivity.this.ttsToggle.setChecked(true);
                        }
                        ttsToggle.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Builds the screen-sized last-page popup with three buttons: go to the first page, close the
     * viewer, or dismiss. Both action buttons record the last-updated time first.
     */
    private PopupWindow createPopupWindow(int layoutId) {
        LayoutInflater inflater = this.getLayoutInflater();
        View contentView = inflater.inflate(layoutId, null, false);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        final PopupWindow popupWindow;
        contentView.measure(0, 0);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        // Not focusable; outside touches are allowed to dismiss it.
        popupWindow = new PopupWindow(contentView, width, height, false);
        popupWindow.setOutsideTouchable(true);

        contentView.findViewById(R.id.viewer_lastpopup_goto_firstpage_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewerState.setLastUpdated(new Date());
                dismissPopup();
                goToFirstPage();
            }
        });

        contentView.findViewById(R.id.viewer_lastpopup_close_viewer_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewerState.setLastUpdated(new Date());
                dismissPopup();
                AppLog.info(ViewerEpubMainActivity.this.logTag, "viewer_lastpopup_close_viewer_btn");
                finish();
            }
        });

        contentView.findViewById(R.id.viewer_popup_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
            }
        });

        return popupWindow;
    }

    /**
     * Page 0 is the first page.
     */
    private void goToFirstPage() {
        this.viewerContainer.goToPage(0);
    }

    /**
     * Hides the listen-mode controls before another screen opens.
     */
    private void hideToolbarButtons() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewerEpubMainActivity.this.autoPlayToggle.setVisibility(View.GONE);
                ViewerEpubMainActivity.this.hearButton.setVisibility(View.GONE);
                ViewerEpubMainActivity.this.bookStyleButton.setVisibility(View.GONE);
                ViewerEpubMainActivity.this.ttsSettingButton.setVisibility(View.GONE);
                ViewerEpubMainActivity.this.audioPanel2.setVisibility(View.GONE);
            }
        });
    }

    /**
     * When a TTS highlight runs past the page, the next page is turned on the view's queue, except
     * in the background or while an automatic turn from setTtsData is pending.
     */
    private void initTtsHighlighter() {
        this.viewerContainer.setOnTTSHighlighterListener(new TtsHighlighterListener() {
            @Override
            public void moveToNextForHighlighter() {
                if (!ViewerEpubMainActivity.this.isExiting && !ViewerEpubMainActivity.this.autoTurning) {
                    ViewerEpubMainActivity.viewerContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewerEpubMainActivity.viewerContainer.goNextPage();
                        }
                    });
                }

                AppLog.debug(ViewerEpubMainActivity.this.logTag, "moveToNextForHighlighter");
            }
        });
    }

    /**
     * Closes only currentPopup (the last-page popup) and drops it.
     */
    private void dismissPopup() {
        if (currentPopup != null && currentPopup.isShowing()) {
            try {
                currentPopup.dismiss();
                currentPopup = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Queues up to three guide steps not yet seen (the review step only when that button is
     * visible) and shows them.
     */
    private void showCoachMarks() {
        this.coachMarkManager = new CoachmarkPopup(this);
        if (this.reviewButton.getVisibility() == View.VISIBLE && !AppPreferences.isViewerEpubNavigatorCoachInfo1()) {
            CoachmarkStep difReReview1Region = new CoachmarkStep();
            View view = this.findViewById(R.id.viewer_top_review);
            difReReview1Region.setTargetView(view);
            difReReview1Region.setIconResId(R.drawable.res_7f0802b7);
            difReReview1Region.setMessage(this.getResources().getString(R.string.coachmark_guide1));
            this.coachMarkManager.addStep(difReReview1Region);
        }

        if (!AppPreferences.isViewerEpubNavigatorCoachInfo2()) {
            CoachmarkStep difReReview2Region = new CoachmarkStep();
            View view = this.findViewById(R.id.navi_icon_hear);
            difReReview2Region.setTargetView(view);
            difReReview2Region.setIconResId(R.drawable.res_7f0802aa);
            difReReview2Region.setMessage(this.getResources().getString(R.string.coachmark_guide2));
            this.coachMarkManager.addStep(difReReview2Region);
        }

        if (!AppPreferences.isViewerEpubNavigatorCoachInfo3()) {
            CoachmarkStep difReReview3Region = new CoachmarkStep();
            View view = this.findViewById(R.id.navi_icon_book_style);
            difReReview3Region.setTargetView(view);
            difReReview3Region.setIconResId(R.drawable.res_7f0802c8);
            difReReview3Region.setMessage(this.getResources().getString(R.string.coachmark_guide3));
            this.coachMarkManager.addStep(difReReview3Region);
        }

        this.coachMarkManager.showStepAt(-1, -1);
        // Finishing a step records it as seen by its view id.
        this.coachMarkManager.setListener(new CoachmarkPopup.CoachmarkListener() {
            @Override
            public void onStepCompleted(View view) {
                int index = view.getId();
                if (index == R.id.navi_icon_book_style) {
                    AppPreferences.setViewerEpubNavigatorCoachInfo3Shown();
                } else if (index == R.id.navi_icon_hear) {
                    AppPreferences.setViewerEpubNavigatorCoachInfo2Shown();
                } else if (index == R.id.viewer_top_review) {
                    AppPreferences.setViewerEpubNavigatorCoachInfo1Shown();
                }
            }
        });
        this.coachMarkManager.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewerEpubMainActivity.this.coachMarkLayout.setVisibility(View.GONE);
            }
        });
    }
    private LinearLayout infoBar;
    private RelativeLayout settingsLayout;
    private PopupWindow ttsPopup;
    RelativeLayout topBar;
    AudioPosition currentAudioContent;
    boolean isAudioPlaying;
    private TextView subTitleView;
    private ImageButton audioCloseButton;
    private ImageView coverImage;
    ImageButton quickMenuButton;
    private ImageButton topButton;
    ToggleButton audioPlayToggle;
    private ToggleButton audioRepeatToggle;
    private int audioIndex;
    private TextView audioDurationText;
    private TextView pageInfoText;
    private ViewerPopupManager menuManager;
    private int openCount = 0;
    HashMap<String, AudioPosition> audioClips = new HashMap<>();

    /**
     * External links (http, mailto, tel) need confirmation and open in another app. Internal links
     * split off the anchor and jump inside the book, resetting speech first.
     */
    private void bindTagClickListener() {
        viewerContainer.setOnTagClick(new ViewerContainer.OnTagClickListener() {
            @Override
            public void onLink(String url) {
                String decodedUrl = URLDecoder.decode(url);
                String anchorId = "";
                String linkPath = decodedUrl.replaceAll("file://", "");

                if (linkPath.startsWith("http") || (linkPath.startsWith("mailto") || (linkPath.startsWith("tel")))) {

                    Intent intent = null;

                    if (linkPath.startsWith("http")) {
                        Uri uri = Uri.parse(url);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    }
                    else if (linkPath.startsWith("mailto")) {
                        Uri uri = Uri.parse(url);
                        intent = new Intent(Intent.ACTION_SENDTO, uri);
                    }
                    else if (linkPath.startsWith("tel")) {
                        Uri uri = Uri.parse(url);
                        intent = new Intent(Intent.ACTION_DIAL, uri);
                    }

                    // The three popup callbacks are cancel, confirm and close; the confirm action
                    // shows a toast when no app can handle the intent.
                    final Intent f_intent = intent;
                    progressDialog = PopupDialogs.showConfirmCancelPopup(ViewerEpubMainActivity.this, true,
                            getString(R.string.noti_str),
                            getString(R.string.alert_outlink_msg),
                            getString(R.string.cancel_str),
                            getString(R.string.confirm_str),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    progressDialog.dismiss();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        startActivity(f_intent);
                                        progressDialog.dismiss();
                                    } catch (Exception e) {
                                        ToastHelper.showToast(ViewerEpubMainActivity.this, "해당 기능을 실행할 수 있는 앱이 없습니다.");
                                        progressDialog.dismiss();
                                    }
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    progressDialog.dismiss();
                                }
                            });

                } else {
                    // Split "file#anchor" into the file part and the anchor id
                    int indexOf = linkPath.indexOf("#");
                    // "ch02.xhtml#sec3" gives file ch02.xhtml and anchor sec3; "#sec3" alone keeps
                    // the whole string with an empty anchor.
                    if (indexOf != -1 && !linkPath.substring(0, indexOf).equals("")) {
                        anchorId = linkPath.substring(indexOf + 1);
                        linkPath = linkPath.substring(0, indexOf);
                    }

                    // Flags the page for a refresh when the link's target is reported.
                    isFontChanged = true;

                    AppLog.debugIfEnabled(logTag, "onLink url = " + url);
                    AppLog.debugIfEnabled(logTag, "onLink id = " + anchorId);

                    // Speech stops and is marked 8000 so it restarts on the target page.
                    if (isTtsActive) {
                        speechPosition = 8000;
                        viewerContainer.stopSpeaking();
                        audioService.stop(0);
                        contextMenu.dismissPopup();
                    }

                    viewerContainer.goToLink(linkPath, anchorId);
                }

            }

            @Override
            public void onImageClick(String src) {
                try {
                    // Taps within one second of the last are ignored.
                    if (!MainActivity.throttleClick(1000)) {
                        return;
                    }
                    ArrayList<String> arrayListImages;
                    ItemList<String> imgList = viewerContainer.getImageList();
                    arrayListImages = new ArrayList<String>();
                    for (int idx = 0; idx < imgList.size(); idx++) {
                        arrayListImages.add(imgList.get(idx));
                    }

                    Intent intent = new Intent(ViewerEpubMainActivity.this, ImageViewer.class);
                    // ImageViewer gets the tapped source through preferences.
                    AppPreferences.setImageViewerPath(src);

                    startActivity(intent);
                } catch (Exception e) {
                    AppLog.error2(logTag, e);
                }
            }

            @Override
            public void onNoteref(String id, String text, Rect rect) {
                // The bars are hidden first; the footnote text then shows in a NotePopup pointing
                // at the tapped rectangle.
                if (ViewerEpubMainActivity.this.isReady) toggleHide();
                AppLog.warn2(logTag, "onNoteref s : " + id + " | s1 : " + text + " | rect : " + rect);

                CoachmarkStep regionInfoData;
                regionInfoData = new CoachmarkStep();

                regionInfoData.setTargetView(findViewById(R.id.ePubViewer1));
                regionInfoData.setTargetRect(rect);
                regionInfoData.setArrowVisibility(View.VISIBLE);
                regionInfoData.setMessage(text);
                ViewerEpubMainActivity.this.bookmarkCoach = new NotePopup(ViewerEpubMainActivity.this, BookHelper.viewerTheme);
                ViewerEpubMainActivity.this.bookmarkCoach.init();
                ViewerEpubMainActivity.this.bookmarkCoach.setRegion(regionInfoData);
                ViewerEpubMainActivity.this.bookmarkCoach.show(-1, -1);
            }
        });
    }

    /**
     * Hides the bars and applies what the settings popup changed, then clears isReady.
     */
    private void toggleHide() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLog.info(logTag, "toggle hide");
                if (contextMenu != null && contextMenu.isShowing()) {
                    contextMenu.dismissPopup();
                }

                boolean hasStatusBar = WindowUtil.hasNotch(ViewerEpubMainActivity.this);
                int visibility = View.GONE;
                if (hasStatusBar) {
                    WindowHelper.setFullScreen(ViewerEpubMainActivity.this);
                    dimView.setVisibility(View.GONE);
                }

                ImageButton button;
                // If the top bar is already gone, closeButton is set to GONE. Otherwise both bars
                // slide out and the capture button becomes INVISIBLE.
                if (topNavLayout.getVisibility() == View.GONE) {
                    button = closeButton;
                } else {
                    adjustButtonMargins(false);
                    SlideAnimator.getInstance().slideOut(topNavLayout, bottomLayout);
                    button = eInkHideButton;
                    visibility = View.INVISIBLE;
                }

                button.setVisibility(visibility);

                // Changed settings clear the memo tags and refresh the page, a font size change
                // runs the WebView check, and the flags are reset for the next popup.
                if (popupManager != null) {
                    popupManager.applySettingsDelayed();
                    viewerContainer.setSelectionDisabled(false);
                    AppLog.debug2(logTag, "m_settingsChanged " + ViewerPopupManager.settingChanged);
                    if (ViewerPopupManager.settingChanged) {
                        removeMemoTagAll();
                        if (BookHelper.savedFontSize == null) bookmarkState = null;
                        viewerContainer.refresh();
                    }

                    if (ViewerPopupManager.fontSizeSettingChanged) {
                        ViewerPopupManager.fontSizeSettingChanged = false;
                        checkWebViewVersion();
                    }

                    ViewerPopupManager.settingChanged = false;
                    popupManager = null;
                }

                if (menuManager != null) menuManager = null;
                isReady = false;
            }
        });
    }

    /**
     * Starts an embedded audio clip by id on the UI thread. The top bar hides first, and an
     * unknown id stops there.
     */
    final void setPlayAudio(final String audioId, final double time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLog.info(logTag, "setPlayAudio [" + audioId + "][" + time + "]");
                ViewerBridge.getInstance().onAudioPlay(ViewerEpubMainActivity.this);
                isAudioPlaying = true;
                topNavLayout.setVisibility(View.INVISIBLE);
                eInkHideButton.setVisibility(View.INVISIBLE);
                audioContent = audioCache.get(audioId);
                AudioPosition clip = audioContent;
                // Returns before the listen controls change when the id is not in audioCache.
                if (clip == null) {
                    return;
                }
                double duration = clip.getDuration();
                boolean repeat = audioContent != null && audioContent.isLoop();
                audioMenuButton.setVisibility(View.VISIBLE);
                // Mark the toggle so its listener knows the check came from here
                if (!ttsToggle.isChecked()) {
                    ttsToggle.setTag("playAudio");
                }
                // With the "playAudio" tag, handleMediaMessage returns false, so the checked
                // listener still runs its normal start.
                ttsToggle.setChecked(true);
                closeButton.setVisibility(View.VISIBLE);
                if (viewerContainer.isRepeatSupported()) {
                    autoPlayToggle.setChecked(repeat);
                } else {
                    autoPlayToggle.setChecked(false);
                }
                // The seek bar counts whole seconds and the label is built from milliseconds: 95.4
                // s gives max 95 and formatDuration(95400).
                progressBar.setMax((int) duration);
                durationText2.setText(TimeUtil.formatDuration((int) (duration * 1000.0)));
                if (!isReady) {
                    showControls();
                }
                progressBar.setOnSeekBarChangeListener(new MediaSeekListener());
            }
        });
    }

    /**
     * Selection callbacks: the end closes the menu, the overflow cases show limits (2,000
     * characters for memos, 1,000 for highlights), and the start hides the bars.
     */
    private void bindTextSelectionListener() {
        viewerContainer.setOnTextSelection(new ViewerContainer.OnTextSelectionListener() {

            @Override
            public void onSelectionEnd() {
                AppLog.info(logTag, "onTextSelection end");
                dismissContextPopup();
            }

            @Override
            public void onMemoOverflow() {

                EBookCaseApplication.getInstance().logFirebaseEvent("AMemoTryingLimitCount");

                ToastHelper.showToast(ViewerEpubMainActivity.this, "메모는 2,000자를 초과할 수 없습니다");
            }

            @Override
            public void onSelectionError(BookHelper.SelectionErrorType errorType) {
                EBookCaseApplication.getInstance().logFirebaseEvent("AHighlightLimitCount");

                String msg = null;
                if (errorType == BookHelper.SelectionErrorType.TYPE_NEW_OVERFLOW || errorType == BookHelper.SelectionErrorType.TYPE_MERGE_OVERFLOW) {
                    msg = "최대 1,000자까지 선택 가능합니다.";
                }
                else if (errorType == BookHelper.SelectionErrorType.TYPE_CONTINUE_DISABLE) {
                    msg = "최대 1,000자까지만 형광펜이 가능하여 페이지 넘김이 제한됩니다";
                }
                if (msg != null) {
                    ToastHelper.showToast(ViewerEpubMainActivity.this, msg);
                }
            }

            @Override
            public void onSelectionStart() {
                AppLog.info(logTag, "onTextSelection start.");
                // Starting a selection while the bars are shown hides them.
                if (ViewerEpubMainActivity.this.isReady) toggleSettingsPopup();
            }

        });
    }

    /**
     * Null-safe close that also restores full screen.
     */
    private void dismissPopup(PopupWindow window) {
        if (window == null) return;

        try {
            window.dismiss();
            WindowHelper.setFullScreen(ViewerEpubMainActivity.this);
        } catch (Exception e) {

        }
    }

    /**
     * Applies a page effect number. The parse is outside the try, so a non-numeric value throws to
     * the caller.
     */
    private void applyPageEffect(String pageEffect) {

        // Effect 1 sets the push animations, effect 3 hides the indicator, and both chapter
        // buttons are hidden.
        int effect = Integer.parseInt(pageEffect);
        try {
            viewerContainer.setPageEffect(effect);
            if (effect == 1) {
                viewerContainer.setPageAnimation(true, R.anim.reader_ani_push_left_in, R.anim.reader_ani_push_left_out);
                viewerContainer.setPageAnimation(false, R.anim.reader_ani_push_right_in, R.anim.reader_ani_push_right_out);
            }

            titleView.setVisibility(effect == 3 ? View.GONE : View.VISIBLE);

            menuButton.setVisibility(View.GONE);
            bottomButton.setVisibility(View.GONE);

            viewerContainer.requestLayout();
        } catch (Exception e) {
            // An engine failure retries with effect "1".
            applyPageEffect("1");
        }
    }

    /**
     * Middle taps toggle the bars, the left corner toggles a bookmark, and other taps and swipes
     * run handleExit after the page turn. On e-ink, drag states change the font size.
     */
    private void bindTouchListener() {
        viewerContainer.setOnTouchEventListener(new ViewerContainer.OnTouchEventListener() {
            @Override
            public void onSwipe() {
                handleExit();
            }

            @Override
            public void onUp(BookHelper.ClickArea area) {

                AppLog.info(logTag, "EPubViewer::onUp");
                // The display lock is reset after the bars toggle.
                if (area == BookHelper.ClickArea.Middle) {
                    toggleSettingsPopup();

                    ViewerBridge.getInstance().setDisplayLock(ViewerEpubMainActivity.this);
                } else if (area == BookHelper.ClickArea.Left_Corner) {
                    viewerContainer.toggleBookmark();
                } else {
                    handleExit();
                }
            }

            @Override
            public void onDown(int x, int y) {
                AppLog.debug2(logTag, "EPubViewer:onDown : " + x + ", " + y);
                if (bookmarkCoach != null && bookmarkCoach.isShowing()) {
                    bookmarkCoach.showNextStep();
                }
            }

            @Override
            public void onDragStateChanged(final int state) {
                ViewerEpubMainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                            // State 0 ends the drag: the pending size is applied and the page
                            // refreshed, with the veil shown.
                            if (state == 0) {
                                overlayLayout.setVisibility(View.GONE);
                                if (topNavLayout.getVisibility() == View.VISIBLE && isDragging) {
                                    BookHelper.setFontSize(bookmarkState);
                                    bookmarkState = null;
                                    backgroundImage.setVisibility(View.VISIBLE);
                                    viewerContainer.refresh();
                                    checkWebViewVersion();
                                    isDragging = false;
                                }
                            } else if (topNavLayout.getVisibility() == View.VISIBLE) {
                                overlayLayout.setVisibility(View.VISIBLE);

                                // Steps within 30 ms of the previous one are dropped.
                                if (debounceClick(30)) return;

                                isDragging = true;

                                adjustFontSize(state);
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * More than one entry: whether the history can go forward; one entry: true; empty: false.
     */
    private boolean hasNextPage() {
        if (historyManager.size() > 1) {
            return historyManager.canGoForward();
        } else if (historyManager.size() == 1) return true;
        else return false;
    }

    /**
     * Moves the chapter buttons clear of the bars when isAdjust is true. With a 14 dp margin the
     * top button sits at the top bar height plus twice the margin (on e-ink, plus the notch and
     * one margin), and the bottom button at the bottom bar height plus the margin; otherwise both
     * use the plain margin.
     */
    private void adjustButtonMargins(boolean isAdjust) {
        if (isTtsActive) return;

        int marginDp = 14;
        int margin = WindowUtil.dpToPx(this, marginDp);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuButton.getLayoutParams();
        if (menuButton.getVisibility() == View.VISIBLE) {
            int hideHeight;
            if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                hideHeight = topNavLayout.getHeight() + WindowUtil.getNotchSize(this);
            }
            else {
                hideHeight = topNavLayout.getHeight() + margin;
            }
            layoutParams.topMargin = isAdjust ? hideHeight + margin : margin;
        } else {
            layoutParams.topMargin = margin;
        }
        menuButton.setLayoutParams(layoutParams);
        menuButton.invalidate();

        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomButton.getLayoutParams();
        if (bottomButton.getVisibility() == View.VISIBLE) {
            int bottomMargin = bottomLayout.getHeight() + margin;
            bottomLayoutParams.bottomMargin = isAdjust ? bottomMargin : margin;
        } else {
            bottomLayoutParams.bottomMargin = margin;
        }
        bottomButton.setLayoutParams(bottomLayoutParams);
        bottomButton.invalidate();
    }

    /**
     * onEnd marks the viewer as loaded; the list screens receive that flag.
     */
    private void bindViewerStateListener() {
        viewerContainer.setOnViewerState(new ViewerContainer.OnViewerStateListener() {

            @Override
            public void onEnd() {
                AppLog.info(logTag, "Viewer State : onEnd() ");
                viewerLoadingFinished = true;
            }

            @Override
            public void onStart() {
                AppLog.info(logTag, "Viewer State : onStart() ");
            }
        });
    }

    /**
     * True when the history cannot go forward.
     */
    private boolean isLastPage() {
        return !historyManager.canGoForward();
    }
	private String bookCover;
	RelativeLayout mainLayout;
	/**
	 * Media time seek bar, counted in seconds.
	 */
	SeekBar progressBar;
	private TextView highlightText2;
	private int selIndex;
	private float bookCoverProgress;
	private boolean isBusy = false;

	/**
	 * Points the selection guide at the centre of the menu. The menu items stay disabled until the
	 * guide closes; they are then enabled and the guide is recorded as seen.
	 */
	private void showCoachmark(int offsetX, int offsetY, int width,
							   final PopupWindow popupWindow_) {

		// A zero-size rectangle at the menu's horizontal centre: offset 100 and width 300 give x
		// 250.
		Rect frame = new Rect(offsetX + (width / 2), offsetY, offsetX
				+ (width / 2), offsetY);

		CoachmarkStep ri = new CoachmarkStep();
		ri.setTargetView(findViewById(R.id.ePubViewer1));
		ri.setTargetRect(frame);
		ri.setIconResId(0);
		ri.setMessage(getResources().getString(R.string.coachmark_guide5));
		ri.setArrowVisibility(View.GONE);

		if (coachmarkPopup != null)
			coachmarkPopup.dismiss();

		coachmarkPopup = new CoachmarkPopup(this);
		coachmarkPopup.addStep(ri);
		coachmarkPopup.showStepAt(offsetX, offsetY);

		coachmarkPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

				// Re-enables the items createContextMenuPopup disabled, if that menu was built.
				coachMarkLayout.setVisibility(View.GONE);
				if (nextHighlightText != null) {

					listenText.setEnabled(true);
					highlightText2.setEnabled(true);
					continueHighlightText.setEnabled(true);
					nextHighlightText.setEnabled(true);
					highlightText.setEnabled(true);
					titleText2.setEnabled(true);
					authorView.setEnabled(true);
					bookmarkText.setEnabled(true);
					moreButton.setEnabled(true);
					backButton2.setEnabled(true);
					audioIconButton.setEnabled(true);
					popupWindow_.setOutsideTouchable(true);
				}
				AppPreferences.setViewerEpubSelectionCoachInfoShown();
			}

		});

	}

	private void applyDefaultReadingStyle() {

		Rect padding = null;

		if (AppConfig.isTabletDevice()) {

			padding = new Rect(30, 20, 30, 20);
		} else {
			padding = new Rect(18, 18, 18, 20);
		}

		final com.norronex.epub.viewer.ReadingStyle readStyle = new com.norronex.epub.viewer.ReadingStyle(
				null, null, null, null, null, null, padding.top,
				padding.bottom, padding.right, padding.left);

		if (viewerContainer != null)
			viewerContainer.setDefaultReadingStyle(readStyle);

	}

	private void initServiceCallbacks() {
		mediaCallback = new MediaControllerCompat.Callback() {
			@Override
			public void onPlaybackStateChanged(final PlaybackStateCompat state) {
				AppLog.error4("onPlaybackStateChanged", "state = " + state.toString());
				switch (state.getState()) {
					case PlaybackStateCompat.STATE_PAUSED:
						ViewerBridge.getInstance().setSpeechEnabled(false);
						break;
					case PlaybackStateCompat.STATE_PLAYING:
						ViewerBridge.getInstance().setSpeechEnabled(true);
						break;
					case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
						if (audioType.equals(AudioService.AudioType.AUDIO_TYPE)) {
							return;
						}
						skipTts("next");
						break;
					case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS:
						if (audioType.equals(AudioService.AudioType.AUDIO_TYPE)) {
							return;
						}
						skipTts("prev");
						break;
				}
			}
		};

		audioCallback = new AudioService.PlaybackCallback() {

			@Override
			public void onComplete() {
				if (audioType.equals(AudioService.AudioType.AUDIO_TYPE)) {
					showControls();
				}
			}

			@Override
			public void onProgress(final int position) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressBar.setProgress(position / 1000);
						durationText.setText(TimeUtil.formatDuration(
								position));
					}
				});

			}

			@Override
			public void onPlaybackPrepared() {
			}

			@Override
			public String getTitle() {
				return speakPrevious();
			}

			@Override
			public void onForeground() {
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				if (am != null) {
					am.moveTaskToFront(getTaskId(), 0);
				}
			}

			@Override
			public void onStopped(int min, int max) {
			}

			@Override
			public void onMessage(Message paramMessage) {
				ViewerEpubMainActivity.displayMode2 = paramMessage.what;
				switch (paramMessage.what) {
					case 101:
						AppLog.errorIfEnabled(logTag, "TTS_CHANGE_ENGINE");
						audioService.resetTts();
						break;
					case 9002: {
						final int result = paramMessage.arg1;
						final int win = paramMessage.arg2;
						AppLog.errorIfEnabled(logTag, "TTS TTS_DONE Result = " + result);

						if (win == 88) {
							showControls();
							toggleHide();
							openReadCompleteOrPopup(false);
							return;
						}

						if (!ttsToggle.isChecked()) {
							ttsToggle.setTag("HANDLER_START_RESPONSE");
							AppLog.debug2(logTag, "HANDLER_START_RESPONSE");
						}
						ttsToggle.setChecked(true);

						if (result == 10 || result == 99)
							return;

						if (result == 2 || result == 0 || result == 4 || result == 11) {
							if (win == -105) {
								Toast.makeText(ViewerEpubMainActivity.this, "라이센스 인증코드 오류 [" + win + "]", Toast.LENGTH_LONG).show();
							} else if (win == -101) {
								Toast.makeText(ViewerEpubMainActivity.this, "TTS경로 오류 [" + win + "]", Toast.LENGTH_LONG).show();
							} else if (win == -102) {
								Toast.makeText(ViewerEpubMainActivity.this, "TTS 사용 기간 만료 [" + win + "]", Toast.LENGTH_LONG).show();
							} else if (win == -103) {
								Toast.makeText(ViewerEpubMainActivity.this, "라이센스키 매칭 오류 [" + win + "]", Toast.LENGTH_LONG).show();
							} else if (win == -104) {
								Toast.makeText(ViewerEpubMainActivity.this, "라이센스 키 오류 [" + win + "]", Toast.LENGTH_LONG).show();
							} else if (win == -13) {
								Toast.makeText(ViewerEpubMainActivity.this, "TTS 언어 지정 오류 [" + win + "]", Toast.LENGTH_LONG).show();
							} else if (win == -100) {
								Toast.makeText(ViewerEpubMainActivity.this, "초기화 오류 [" + win + "]", Toast.LENGTH_LONG).show();
							}
						}

						if (ttsToggle.isChecked()) {
							ttsToggle.setTag("ttsError");
							AppLog.debug2(logTag, "ttsError");
						}
						ttsToggle.setChecked(false);
						break;
					}
					case 9005:
						if (ttsToggle.isChecked()) {
							ttsToggle.setTag("HANDLER_PAUSE_RESPONSE");
							AppLog.debug2(logTag, "HANDLER_PAUSE_RESPONSE");
						}
						ttsToggle.setChecked(false);
						break;
					case 9008:
					case 9009:
						if (paramMessage.arg1 == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									setLoadingVisible(false);

									if (ttsToggle.isChecked()) {
										audioService.play(1001);
									} else
										speechPosition++;

								}
							});
						}
						break;
					case 9997:
					case 9998:
						AppLog.errorIfEnabled(logTag, "TTS TTS_DONE : isPlayClick = true");
						speechPosition--;
						break;
					case 9999: {
						final int mode = paramMessage.arg1;
						if (mode == 77) {
							AppLog.debug2(logTag, "TTS_MODE_OFF");
							if (ttsToggle.isChecked()) {
								ttsToggle.setTag("HANDLER_STOP_DONE");
							}
						} else if (mode == 103) {
							audioService.play(1001);
						}
						break;
					}
					case 10000: {
						AppLog.errorIfEnabled(logTag, "TTS TTS_DONE");

						final int state = paramMessage.arg1;

						if (state == 102) {
							if (ttsToggle.isChecked()) {
								ttsToggle.setTag("onTickCancel");
								AppLog.debug2(logTag, "onTickCancel");
							}
							ttsToggle.setChecked(false);
							return;
						}
						if (state == 103) {
							audioService.play(1001);
							return;
						}
						if (state == 104) {
							viewerContainer.requestSpeech();
							return;
						}
						if (state == 105) {
							return;
						}
						if (audioType.equals(AudioService.AudioType.AUDIO_TYPE)) {
							AppLog.debug2(logTag, "Audio play");
							return;
						}
						AppLog.debug2(logTag, "HANDLER_STOP_DONE");
						if (ttsToggle.isChecked()) {
							ttsToggle.setTag("HANDLER_STOP_DONE");
						}
						ttsToggle.setChecked(false);
						break;
					}
				}

			}

			@Override
			public String getPlaybackText() {
				return getNextTtsText();
			}

		};

		audioServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, final IBinder service) {
				AppLog.info3("onServiceConnected");
				AudioService.LocalBinder binder = (AudioService.LocalBinder) service;
				audioService = binder.getService();
				audioService.attachClient(audioType, mediaCallback, new Handler(), audioCallback);
				loadAudio(audioKey);
				audioService.setCoverUrl(bookInfo.getBookUrl());

				if (pendingPlay) {
					pendingPlay = false;
					viewerContainer.requestSpeech();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				AppLog.info3("onServiceDisconnected");
				audioService.removeCallback(mediaCallback);
				audioService = null;
			}

		};
	}

	// Turns pages with the volume keys when enabled; otherwise hands the key to the command dispatcher
	private boolean handleKeyNavigation(String paramString){
		if ((ViewerSettings.getInstance().getVolumekeyEffect(ViewerEpubMainActivity.this).equals("true")) && (BookHelper.pageTransitionMode != 3)
				&& (this.viewerManager == null)) {
			this.isReady = true;
			dismissPopup(this.popupWindow);
			if ((!this.isTtsActive) && (!this.isInitialized) && (!this.audioActive)) {
				viewerContainer.prepareForPageTurn();
				if (paramString.equals("up"))
					viewerContainer.goPrevPage();
				else
					viewerContainer.goNextPage();
				handleExit();
				return true;
			}
		} else if (this.viewerManager != null) {
			return true;
		}
		PageFlipSound.getInstance().adjustVolume(paramString, this);

		return true;
	}

	// Warns when the system WebView's Chrome version is 65 to 67 and scroll mode is not in use
	private void checkWebViewVersion() {
			if (bookInfo.getSubtitle().startsWith("47") || isFixedLayout2)
				return;
			try {
				String agent = AppPreferences.getEpubViewerWebkitVersion();
				String webVer = agent.substring(agent.indexOf("Chrome/"));
				webVer = webVer.substring(webVer.indexOf("/") + 1, webVer.indexOf("."));

				int webkitVer = Integer.parseInt(webVer);
				AppLog.error4(logTag, "webVersion ==> " + webkitVer);
				if (BookHelper.osVersionCode.intValue() / 10 - 8 < 5 || webkitVer <= 64 || webkitVer >= 68
						|| ViewerSettings.getInstance().getScrollEffect(ViewerEpubMainActivity.this).equals("3"))
					return;

				ToastHelper.showToastWithDuration(this, "현재 사용 중인 안드로이드 시스템 웹뷰 버전에서는 본문내용이 정상적으로 표현되지 않을 수 있습니다. 이상 현상 발생 시 [설정>넘김효과]를 \"상하스크롤\"모드로 변경하여 독서하시기를 권장 드립니다. ", Toast.LENGTH_LONG);
			} catch (Exception e) {
				// An unexpected user agent format skips the warning
			}


    }
    Boolean startOver;
    private boolean isInitialLoad = true;
    private ImageView imageView;
    private SeekBar brightnessBar2;

    RelativeLayout readingLayout;
    private ImageButton bookmarkButton2;
    private ImageButton annotationsButton;
    private ImageButton color2Button;
    private ImageButton color3Button;

    private void initViews() {
        brightnessBar = findViewById(R.id.viewerMenu);

        bottomSeekbarLayout = (RelativeLayout) findViewById(R.id.viewer_bottom_seekbar_layout);
        pageSeekBar = (SeekBar) findViewById(R.id.viewer_bottom_pageseekbar);
        pageCountText = (TextView) findViewById(R.id.viewer_bottom_pagecount);

        brightnessButton = (ImageButton) findViewById(R.id.viewer_bottom_previouspage);
        lockButton = (ImageButton) findViewById(R.id.viewer_bottom_nextpage);
        bottomLayout = (LinearLayout) findViewById(R.id.navi_hearing);
        audioPanel = (RelativeLayout) findViewById(R.id.navi_reading);
        nextButton = (ImageButton) findViewById(R.id.navi_icon_read);
        hearIcon = (ImageButton) findViewById(R.id.navi_icon_hear);
        ttsToggle = (ToggleButton) findViewById(R.id.navi_icon_start_and_pause);
        bookStyleButton = (ImageButton) findViewById(R.id.navi_icon_before);
        hearButton = (ImageButton) findViewById(R.id.navi_icon_next);
        ttsSettingButton = (ImageButton) findViewById(R.id.navi_icon_tts_setting);

        closeButton = (ImageButton) findViewById(R.id.navi_icon_countdown);
        countdownText = (TextView) findViewById(R.id.navi_icon_countdown_text);
        countdownLayout = (LinearLayout) findViewById(R.id.navi_icon_countdown_layout);

        audioPanel2 = (RelativeLayout) findViewById(R.id.viewer_bottom_media_time_layout);
        progressBar = (SeekBar) findViewById(R.id.viewer_bottom_media_time_pageseekbar);

        durationText = (TextView) findViewById(R.id.viewer_bottom_media_time_real);
        durationText2 = (TextView) findViewById(R.id.viewer_bottom_media_time_total);
        autoPlayToggle = (ToggleButton) findViewById(R.id.navi_icon_media_loop);

        outlineButton = (ImageButton) findViewById(R.id.navi_icon_outline);
        annotationsButton = (ImageButton) findViewById(R.id.navi_icon_annotations);
        bookmarkButton2 = (ImageButton) findViewById(R.id.navi_icon_book_style);
        lineSpacingButton = (ImageButton) findViewById(R.id.navi_icon_screenlock);
        playButton = (ImageButton) findViewById(R.id.navi_icon_setting);
        audioMenuButton = (ImageButton) findViewById(R.id.screen_lock_btn);
        eInkHideButton = (ImageButton) findViewById(R.id.screen_capture);

        brightnessButton.setOnClickListener(new NaviClickListener());
        lockButton.setOnClickListener(new NaviClickListener());
        nextButton.setOnClickListener(new NaviClickListener());
        hearIcon.setOnClickListener(new NaviClickListener());
        ttsSettingButton.setOnClickListener(new NaviClickListener());
        closeButton.setOnClickListener(new NaviClickListener());
        countdownText.setOnClickListener(new NaviClickListener());

        outlineButton.setOnClickListener(new NaviClickListener());
        annotationsButton.setOnClickListener(new NaviClickListener());
        bookmarkButton2.setOnClickListener(new NaviClickListener());
        lineSpacingButton.setOnClickListener(new NaviClickListener());

        playButton.setOnClickListener(new NaviClickListener());
        bookStyleButton.setOnClickListener(new NaviClickListener());
        hearButton.setOnClickListener(new NaviClickListener());
        audioMenuButton.setOnClickListener(new NaviClickListener());
        eInkHideButton.setOnClickListener(new NaviClickListener());

        ttsToggle.setOnCheckedChangeListener(new ListenCheckedListener2());
        pageSeekBar.setOnSeekBarChangeListener(new PageSeekListener());
        autoPlayToggle.setOnCheckedChangeListener(new ListenCheckedListener());

        updateNavigationButtons();

        pageSeekBar.setMax(9999);
        pageSeekBar.setProgress(0);

        boolean hasOwnership = bookInfo.getOwnerId().equals("Y") || forceStart;
        if (!hasOwnership) {
            hearIcon.setImageResource(R.drawable.res_7f0801e5);
        }
        if (isReady) {
            updateEInkButtonVisibility();
        }
    }

    private void showMessage(String title, String message) {
        runOnUiThread(new ChoiceMediaPopupRunnable(this, title, message));
    }

    private Bitmap addWatermark(Bitmap source) {
        int x = 0;
        int y = 0;
        int width = viewerContainer.getWidth();
        int height = viewerContainer.getHeight();
        getApplicationContext().getResources().getDisplayMetrics();

        Bitmap bmOverlay = Bitmap.createBitmap(width, height, source.getConfig());

        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(source, 0f, 0f, null);

        String wMark = "";
        if (AppPreferences.hasDeviceIdentifiers()) {
            wMark = AppPreferences.getDecryptedDeviceId();
        } else {
            wMark = DeviceInfo.getDevicesUUID(this);
        }

        int ccc = 0xd1, fontsize, alpha = 90;
        if (!AppPreferences.hasDeviceIdentifiers()) {
            fontsize = 40;
        } else {
            fontsize = 70;
        }

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(((ccc << 16) | (ccc << 8) | (ccc << 0)));
        mPaint.setAntiAlias(true);
        mPaint.setAlpha(alpha);

        Bitmap wMarkBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.res_7f08009c);
        canvas.drawBitmap(wMarkBitmap, (x + (width / 2)) - (wMarkBitmap.getWidth() / 2), (y + (height / 2)) - (wMarkBitmap.getHeight() / 2), mPaint);

        mPaint.setTextSize(fontsize);
        mPaint.setTextAlign(Paint.Align.CENTER);

        int space = 80;
        canvas.drawText(wMark, (x + (width / 2)), (y + (height / 2)) + (wMarkBitmap.getHeight() / 2) + space, mPaint);

        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK) && !ViewerSettings.getInstance().isPortrait(this)) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            canvas.concat(matrix);
        }

        return bmOverlay;
    }

    private void refreshSystemSetting() {
        isFixedLayout = AppPreferences.isSystemBrightnessCheck();
        AppLog.info2(logTag, "systemIsChecked = " + isFixedLayout);
        BrightnessHelper.restoreBrightness(this, isFixedLayout);
    }

    private PopupWindow createColorPopup(int layoutRes) {
        View controlsView = getLayoutInflater().inflate(layoutRes, null, false);
        controlsView.measure(0, 0);
        int cx = controlsView.getMeasuredWidth();
        int cy = controlsView.getMeasuredHeight();

        AppLog.debug2(logTag, "cx " + cx);
        AppLog.debug2(logTag, "cy " + cy);

        color2Button = (ImageButton) controlsView.findViewById(R.id.viewer_comment_color1);
        color3Button = (ImageButton) controlsView.findViewById(R.id.viewer_comment_color2);
        color4Button = (ImageButton) controlsView.findViewById(R.id.viewer_comment_color3);
        captureButton = (ImageButton) controlsView.findViewById(R.id.viewer_comment_color4);
        colorButton = (ImageButton) controlsView.findViewById(R.id.viewer_comment_color5);

        color2Button.setOnClickListener(new CommentColorClickListener());
        color3Button.setOnClickListener(new CommentColorClickListener());
        color4Button.setOnClickListener(new CommentColorClickListener());
        captureButton.setOnClickListener(new CommentColorClickListener());
        colorButton.setOnClickListener(new CommentColorClickListener());

        PopupWindow popupWindow = new PopupWindow(controlsView, cx, cy, false);
        popupWindow.setOutsideTouchable(true);

        return popupWindow;
    }

    private void startAudioMode(final CompoundButton button) {
        runOnUiThread(new Runnable() {
            public void run() {
                AppLog.debug2(logTag, "audioModeStart");
                topNavLayout.setVisibility(View.INVISIBLE);
                eInkHideButton.setVisibility(View.INVISIBLE);
                audioPanel2.setVisibility(View.VISIBLE);
                ttsSettingButton.setVisibility(View.GONE);
                bottomSeekbarLayout.setVisibility(View.GONE);
                countdownLayout.setVisibility(View.GONE);
                autoPlayToggle.setVisibility(View.GONE);
                audioPanel.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                bookStyleButton.setVisibility(View.VISIBLE);
                ttsToggle.setTag("playAudio");
                ttsToggle.setChecked(true);
                hearButton.setVisibility(View.VISIBLE);

                if (button.getTag(R.string.viewer_audio_key) != null && button.getTag(R.string.viewer_audio_start_time) != null) {
                    setPlayAudio((String) button.getTag(R.string.viewer_audio_key), ((Double) button.getTag(R.string.viewer_audio_start_time)).doubleValue());
                } else if (button.getTag(R.string.viewer_audio_content) != null) {
                    viewerContainer.playAudioContent((AudioPosition) button.getTag(R.string.viewer_audio_content));
                } else if (audioContent != null) {
                    viewerContainer.playAudioContent(audioContent);
                }

                if (audioService != null) {
                    int duration = audioService.getDuration();
                    progressBar.setMax(duration / 1000);

                    durationText2.setText(TimeUtil.formatDuration(duration));
                    durationText.setText(TimeUtil.formatDuration(0));
                } else {
                    ttsToggle.setTag(R.string.viewer_audio_key, null);
                    ttsToggle.setTag(R.string.viewer_audio_start_time, null);
                    ttsToggle.setTag(R.string.viewer_audio_content, null);
                }

                if (!isReady) {
                    toggleNavigation();
                }

                progressBar.setOnSeekBarChangeListener(new MediaSeekListener());
            }
        });
    }

    private void loadBookInfo() {
        Bundle bundle;
        mainHandler = new WeakMessageHandler(messageHandler);

        Intent intent = getIntent();
        if (intent != null) {
            String path = ViewerState.getBasePath();
            String currentPath = ViewerState.getCurrentPath();
            bundle = intent.getExtras();
            if (bundle != null) {
                bookInfo = bundle.getParcelable("VIEWER_BOOKINFOVO");
                try {
                    this.elapsedTime = Boolean.TRUE.equals(this.startOver) ? 0L : this.bookInfo.getUpdateTime();
                    ViewerState.setElapsedTime(this.elapsedTime);
                } catch (Exception e) {
                    AppLog.error2(this.logTag, e);
                }
            }

            if (path != null && currentPath != null) {
                if (bookPath == null) {
                    bookPath = path;
                    bookName = currentPath;
                }

                AppLog.debug2(logTag, "mPath " + bookPath);
                AppLog.debug2(logTag, "### mBookName " + bookName);
                SearchResultActivity.getInstance().resetSearch();
            } else {
                Toast.makeText(this, "invalid book filename or path", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private PopupWindow createFontPopup(int layoutRes) {
        View controlsView = getLayoutInflater().inflate(layoutRes, null, false);
        controlsView.measure(0, 0);
        int cx = controlsView.getMeasuredWidth();
        int cy = controlsView.getMeasuredHeight();

        AppLog.debug2(logTag, "cx " + cx);
        AppLog.debug2(logTag, "cy " + cy);

        continueHighlightText = (TextView) controlsView.findViewById(R.id.viewer_comment_text_continue_highlight);

        backButton2 = controlsView.findViewById(R.id.viewer_comment_prev);

        continueHighlightText.setOnClickListener(new CommentColorClickListener());
        backButton2.setOnClickListener(new CommentColorClickListener());

        int width = ViewUtil.getPopupWidth((ViewGroup) controlsView, viewerContainer.getWidth());
        PopupWindow popupWindow = new PopupWindow(controlsView, width, cy, false);
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    private void stopAudio() {
        audioType = AudioService.AudioType.NONE;
        ttsToggle.setEnabled(false);
        if (audioService != null) {
            audioService.stop(0);
            if(audioServiceConnection != null) {
                unbindService(audioServiceConnection);
            }
            audioService.stopSelf();
            audioService.removeCallback(mediaCallback);
            audioService = null;
        }
    }

    private void initFontPopupViews() {
        overlayLayout = (RelativeLayout) findViewById(R.id.viewer_font_change_popup);
        brightnessBar2 = (SeekBar) findViewById(R.id.viewer_font_change_popup_seek_bar);
    }

    /**
     * The seek bar of the font change popup sets the font size: progress p is size (p + 8) * 10,
     * the inverse of adjustFontSize. Letting go applies it as the end of a drag does.
     */
    private void setupFontListener() {
        brightnessBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    bookmarkState = (progress + 8) * 10;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (bookmarkState != null) {
                    BookHelper.setFontSize(bookmarkState);
                    bookmarkState = null;
                    viewerContainer.refresh();
                }
                overlayLayout.setVisibility(View.GONE);
            }
        });
    }
    private static final String TAG_SELECTED_TEXT = "selectedText";
    private static final String TAG_BARCODE = "barcode";
    private static final String TAG_TITLE = "title";
    private static final String TAG_AUTHOR = "author";

    private ImageButton moreButton;

    private int currentScrollY;

    private PopupWindow createContextMenuPopup(int layoutRes, BookHelper.ContextMenuType menuType, int selectedColor) {
        View menuView = getLayoutInflater().inflate(layoutRes, null, false);
        menuView.measure(0, 0);
        int popupWidth = menuView.getMeasuredWidth();
        int popupHeight = menuView.getMeasuredHeight();

        AppLog.debug2(logTag, "cx " + popupWidth);
        AppLog.debug2(logTag, "cy " + popupHeight);

        listenText = (TextView) menuView.findViewById(R.id.viewer_comment_textListen);
        nextHighlightText = (TextView) menuView.findViewById(R.id.viewer_comment_next_text_highlight);
        continueHighlightText = (TextView) menuView.findViewById(R.id.viewer_comment_text_continue_highlight);
        highlightText = (TextView) menuView.findViewById(R.id.viewer_comment_memo);
        titleText2 = (TextView) menuView.findViewById(R.id.viewer_comment_textShare);
        authorView = (TextView) menuView.findViewById(R.id.viewer_comment_textSearch);
        bookmarkText = (TextView) menuView.findViewById(R.id.viewer_comment_deleteAnnotation);
        moreButton = (ImageButton) menuView.findViewById(R.id.viewer_comment_more);
        backButton2 = (ImageButton) menuView.findViewById(R.id.viewer_comment_prev);
        highlightText2 = (TextView) menuView.findViewById(R.id.viewer_comment_highlight);
        audioIconButton = (ImageButton) menuView.findViewById(R.id.viewer_comment_selected_color);

        listenText.setOnClickListener(new CommentColorClickListener());
        nextHighlightText.setOnClickListener(new CommentColorClickListener());
        continueHighlightText.setOnClickListener(new CommentColorClickListener());
        highlightText.setOnClickListener(new CommentColorClickListener());
        titleText2.setOnClickListener(new CommentColorClickListener());
        authorView.setOnClickListener(new CommentColorClickListener());
        bookmarkText.setOnClickListener(new CommentColorClickListener());
        moreButton.setOnClickListener(new CommentColorClickListener());
        backButton2.setOnClickListener(new CommentColorClickListener());
        highlightText2.setOnClickListener(new CommentColorClickListener());
        audioIconButton.setOnClickListener(new CommentColorClickListener());

        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            audioIconButton.setVisibility(View.GONE);
        } else {
            if (selectedColor == -1) {
                audioIconButton.setVisibility(View.GONE);
                highlightText2.setVisibility(View.VISIBLE);
            } else {
                audioIconButton.setVisibility(View.VISIBLE);
                highlightText2.setVisibility(View.GONE);
                setSpeakerIcon(selectedColor);
            }
        }

        if (bookInfo.getLastReadTime() == 3) {
            titleText2.setVisibility(View.GONE);
        } else {
            titleText2.setVisibility(View.VISIBLE);
        }

        if (forceStart || bookInfo.getOwnerId().equals("N")) {
            listenText.setVisibility(View.GONE);
        } else {
            listenText.setVisibility(View.VISIBLE);
        }

        if (menuType == BookHelper.ContextMenuType.TYPE_NEW) {
            nextHighlightText.setVisibility(View.GONE);
            continueHighlightText.setVisibility(View.GONE);
            bookmarkText.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        } else if (menuType == BookHelper.ContextMenuType.TYPE_NEW_CONTINUE) {
            nextHighlightText.setVisibility(View.GONE);
            continueHighlightText.setVisibility(View.VISIBLE);
            bookmarkText.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
        } else if (menuType == BookHelper.ContextMenuType.TYPE_CONTINUE) {
            nextHighlightText.setVisibility(View.VISIBLE);
            continueHighlightText.setVisibility(View.GONE);
            listenText.setVisibility(View.GONE);
            highlightText.setVisibility(View.GONE);
            titleText2.setVisibility(View.GONE);
            authorView.setVisibility(View.GONE);
            bookmarkText.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            backButton2.setVisibility(View.GONE);
            highlightText2.setVisibility(View.GONE);
            audioIconButton.setVisibility(View.GONE);
        } else if (menuType == BookHelper.ContextMenuType.TYPE_MODIFY) {
            if (selectedColor == -1) {
                highlightText2.setVisibility(View.VISIBLE);
            } else {
                highlightText2.setVisibility(View.GONE);
            }
            nextHighlightText.setVisibility(View.GONE);
            continueHighlightText.setVisibility(View.GONE);
            bookmarkText.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
            authorView.setVisibility(View.GONE);
            EBookCaseApplication.getInstance().logFirebaseEvent("AHighlightRetouchCount");
        } else if (menuType == BookHelper.ContextMenuType.TYPE_MODIFY_CONTINUE) {
            nextHighlightText.setVisibility(View.GONE);
            continueHighlightText.setVisibility(View.VISIBLE);
            bookmarkText.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            authorView.setVisibility(View.GONE);
        }

        // Search is offered only for a new selection outside the continue mode
        if ((selectedHighlight == null || selectedHighlight.highlightID == null)
                && menuType != BookHelper.ContextMenuType.TYPE_CONTINUE) {
            authorView.setVisibility(View.VISIBLE);
        }

        int viewWidth = viewerContainer.getWidth();
        popupWidth = ViewUtil.getPopupWidth((ViewGroup) menuView, viewWidth);
        PopupWindow popupMenu = new PopupWindow(menuView, popupWidth, popupHeight, false);
        popupMenu.setOutsideTouchable(true);
        if (!AppPreferences.isViewerEpubSelectionCoachInfo()) {
            listenText.setEnabled(false);
            highlightText2.setEnabled(false);
            continueHighlightText.setEnabled(false);
            nextHighlightText.setEnabled(false);
            highlightText.setEnabled(false);
            titleText2.setEnabled(false);
            authorView.setEnabled(false);
            bookmarkText.setEnabled(false);
            moreButton.setEnabled(false);
            backButton2.setEnabled(false);
            audioIconButton.setEnabled(false);
            popupMenu.setOutsideTouchable(false);
        }
        return popupMenu;
    }

    private void handleBackPressed() {
        AppLog.info2(logTag, "onBackPressed ");
        isExiting = false;
        try {
            if ((popupManager != null
                    && popupManager.isPopupShowing()
                    && ViewerPopupManager.POPUP_TYPE.VIEWER_SETTING_POPUP.equals(popupManager
                    .getPopupType())) || (contextMenu != null && contextMenu.isShowing())) {
                audioEnabled = true;
                toggleSettingsPopup();
            } else if (popupManager != null
                    && popupManager.isPopupShowing()
                    && ViewerPopupManager.POPUP_TYPE.FONT_POPUP.equals(popupManager.getPopupType())) {
                if (isFixedLayout2)
                    Toast.makeText(this,
                            getString(R.string.viewer_alert_txt_fiexdLyaout),
                            Toast.LENGTH_LONG).show();
                popupManager.dismissAndSave();
                popupManager.showPopupOfType(ViewerPopupManager.POPUP_TYPE.VIEWER_SETTING_POPUP);
            } else if (popupWindow != null && popupWindow.isShowing()
                    && (coachmarkPopup == null || !coachmarkPopup.isShowing())) {
                try {
                    popupWindow.dismiss();
                    viewerContainer.clearSelection();
                } catch (Exception ignored) {
                }
            } else if (currentPopup != null && currentPopup.isShowing()) {
                try {
                    currentPopup.dismiss();
                    currentPopup = null;
                } catch (Exception ignored) {
                }
            } else if (viewerManager != null && viewerManager.isPopupShowing()) {
                viewerManager.dismissPopup();
                viewerManager = null;
            } else if (controlLayout.getVisibility() == View.VISIBLE) {
                controlLayout.setVisibility(View.GONE);
            } else if (isReady == true) {
                if (ttsToggle.isChecked()) {
                    showControls();
                } else {
                    toggleHide();
                }
            } else if (!ttsToggle.isChecked()) {
                if (bookSession.isLoaded()) {
                    finishWithReadingNoteHistory();
                }
            } else {
                showControls();
            }
        } catch (Exception e) {
            AppLog.error2(logTag, e);
        }
    }

    private void initListenCallbacks() {
        contextMenu = new TtsPopupController(this, new TtsPopupController.TtsPopupListener() {
            @Override
            public void onReadBracketChanged(boolean word) {
                audioService.setViewerFlag(word);
                isAudioReady = word;
            }

            @Override
            public void onSpeakerChanged(int sLang) {
                audioService.updateViewerPosition(sLang);
            }

            @Override
            public void onCountDownCancelled() {
                if (forceStart) {
                    exitMediaMode();
                    if (ttsToggle.isChecked()) {
                        ttsToggle.setTag("onTickCancel");
                        AppLog.debug2(logTag, "onTickCancel");
                    }
                    ttsToggle.setChecked(false);
                } else {
                    audioService.stop(102);
                }
                closeButton.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.GONE);
            }

            @Override
            public void clear() {
                dimLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSpeedChanged(int speed) {
                audioService.setPlaybackRate(speed);
            }

            @Override
            public void onPopupClosing() {
                ttsToggle.setEnabled(true);
                nextButton.setEnabled(true);
                closeButton.setEnabled(true);
                countdownText.setEnabled(true);
                ttsSettingButton.setEnabled(true);
                brightnessButton.setEnabled(true);
            }

            @Override
            public void onCountDownFinished() {
                if (countdownText.getVisibility() == View.VISIBLE) {
                    closeButton.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.GONE);
                }
                AppLog.debug2(logTag, "ListenSwitch onTickFinish");

                if (ttsToggle.isChecked()) {
                    ttsToggle.setTag("onTickFinish");
                }
                ttsToggle.setChecked(false);
            }

            @Override
            public void onCountDownStarted(long left) {
                closeButton.setVisibility(View.GONE);
                countdownText.setVisibility(View.VISIBLE);
                if (!ttsToggle.isChecked()) {
                    ttsToggle.setTag("setCountDown");
                    ttsToggle.setChecked(true);
                }
            }

            @Override
            public void onCountDownTick(String txt) {
                countdownText.setText(txt);
            }
        });
    }

    private void showScreenshotAlert() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog.show();
        } else {
            confirmDialog = PopupDialogs.showConfirmPopup(this, false,
                    getString(R.string.screenshot_notice_str),
                    getString(R.string.alert_screenshot_msg), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            viewerContainer.getChildAt(0).invalidate();
                            saveScreenshot();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    });
        }
    }

    private void dismissContextPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception ignored) {
            }

            if (isMediaControlEnabled && currentScrollY > currentPage) {
                viewerContainer.scrollBy(0, -memoScrollOffset);
            }
        }
    }

    private void refreshHighlights() {
        if (bookInfo.getLastReadTime() != 3) {
            requestNextBook(bookInfo.getFilePath(), bookInfo.getBookTitle());
            requestBookInfoList(bookInfo.getFilePath(), bookInfo.getBookTitle());
        }
    }

    private void openReadCompleteOrPopup(boolean onlyKlover) {
        if (onlyKlover) {
            Intent intent = new Intent(this, ReadCompleteActivity.class);
            intent.putExtra("onlyklover", "1");
            intent.putExtra(TAG_BARCODE, bookInfo.getFilePath());
            intent.putExtra("subBarcode", bookInfo.getBookTitle());
            intent.putExtra(TAG_TITLE, bookInfo.getCategory());
            intent.putExtra(TAG_AUTHOR, bookInfo.getTocPath());
            intent.putExtra("repBarcode", bookInfo.getCoverPath());
            intent.putExtra("sd", bookInfo.getMemo());
            startActivity(intent);
        } else if (bookInfo.getLastReadTime() != 3
                && !AppPreferences.getDecryptedDieffect().equals("")) {
            runPendingRefresh();
            if (viewerManager == null
                    && (bookInfoReady || endOfBook)) {
                viewerManager = new ReadCompletePopup(this,
                        true, this.highlightList, this.bookmarks, bookInfo);
                viewerManager.show2();
            } else if (viewerManager != null && !viewerManager.isPopupShowing()) {
                viewerManager = null;
            } else if (viewerManager != null && viewerManager.isPopupShowing()) {
                // 리뷰화면이 이미 떠있다면
            }
        } else {
            if (currentPopup != null && currentPopup.isShowing()) {
                return;
            }

            currentPopup = createPopupWindow(R.layout.viewer_lastpage_popup);

            View em = findViewById(R.id.ePubViewer1);
            em.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentPopup.showAtLocation(
                                (View) findViewById(R.id.ePubViewer1),
                                Gravity.CENTER, 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    private void adjustFontSize(int direction) {
        if (bookmarkState == null)
            bookmarkState = BookHelper.fontSize == null ? ViewerPopupManager.defaultFontSize
                    : BookHelper.fontSize;

        bookmarkState += direction * ViewerPopupManager.fontSizeStep;
        if (bookmarkState <= ViewerPopupManager.minFontSize) {
            bookmarkState = ViewerPopupManager.minFontSize;
        } else if (bookmarkState >= ViewerPopupManager.maxFontSize) {
            bookmarkState = ViewerPopupManager.maxFontSize;
        }

        brightnessBar2.setProgress(bookmarkState / 10 - 8);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initShareLayout() {
        controlLayout = (RelativeLayout) findViewById(R.id.viewer_share_layout);
        RelativeLayout shareLayout = (RelativeLayout) findViewById(R.id.share_layout);

        controlLayout.setOnTouchListener((view, event) -> {
            if (!isPointInView(shareLayout, (int) event.getX(), (int) event.getY())) {
                controlLayout.setVisibility(View.GONE);
            }
            return true;
        });

        ImageButton share_close_btn = (ImageButton) findViewById(R.id.btn_share_close);
        ImageButton share_img_btn = (ImageButton) findViewById(R.id.btn_share_img);
        ImageButton share_txt_btn = (ImageButton) findViewById(R.id.btn_share_txt);
        ImageButton btnShareSen = (ImageButton) findViewById(R.id.btn_share_sen);

        share_close_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                controlLayout.setVisibility(View.GONE);
            }
        });

        share_img_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                EBookCaseApplication.getInstance().logFirebaseEvent("AImage_SNSShareCount");
                controlLayout.setVisibility(View.GONE);
                Intent intent = new Intent(ViewerEpubMainActivity.this, ImageShareActivity.class);
                // The image share screen receives shareText under the selected-text key, along
                // with the book fields.
                intent.putExtra(TAG_SELECTED_TEXT, shareText);
                intent.putExtra(TAG_BARCODE, bookInfo.getFilePath());
                intent.putExtra(TAG_TITLE, bookInfo.getCategory());
                intent.putExtra(TAG_AUTHOR, bookInfo.getTocPath());
                startActivity(intent);
            }
        });

        share_txt_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                shareText();
            }
        });

        btnShareSen.setOnClickListener(new ShareClickListener());
    }

    RelativeLayout topNavLayout;
    private LinearLayout bottomBar2;
    private int loadCount = 0;
    private boolean isPending;

    private TextView completeMsgText;
    private Integer currentIndex;

    private class ChapterNavClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            if (arg0.getId() == R.id.scroll_view_chapter_pre) {
                viewerContainer.moveToPrevChapter();
            } else {
                viewerContainer.moveToNextChapter();
            }
            menuButton.setVisibility(View.GONE);
            bottomButton.setVisibility(View.GONE);
        }
    }

    private PopupWindow createMemoPopup(int layoutId, String commentText, int initialPosition) {
        View popupView = getLayoutInflater().inflate(layoutId, null, false);

        final int width = ((WindowManager) this.getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        popupView.measure(0, 0);
        final int height = popupView.getMeasuredHeight();
        PopupWindow popup = new PopupWindow(popupView, width, height, false);

        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AppLog.debug2(logTag, "popup showCommentMemoEditPopUp dimiss " + memoScrollOffset);
                if (currentScrollY > currentPage) {
                    viewerContainer.scrollBy(0, -memoScrollOffset);
                }
            }
        });

        titleText2 = (TextView) popupView.findViewById(R.id.viewer_comment_memo_text);
        titleText2.setText(commentText);

        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            popupView.findViewById(R.id.viewer_comment_edit_color_layout).setVisibility(View.GONE);
        }

        // set Color Button
        color2Button = (ImageButton) popupView.findViewById(R.id.viewer_comment_edit_color1);
        color3Button = (ImageButton) popupView.findViewById(R.id.viewer_comment_edit_color2);
        color4Button = (ImageButton) popupView.findViewById(R.id.viewer_comment_edit_color3);
        captureButton = (ImageButton) popupView.findViewById(R.id.viewer_comment_edit_color4);

        colorButton = (ImageButton) popupView.findViewById(R.id.viewer_comment_edit_color5);

        color2Button.setOnClickListener(new CommentColorClickListener());
        color3Button.setOnClickListener(new CommentColorClickListener());
        color4Button.setOnClickListener(new CommentColorClickListener());
        captureButton.setOnClickListener(new CommentColorClickListener());
        colorButton.setOnClickListener(new CommentColorClickListener());

        selectHighlightColor(initialPosition);

        // set editButton
        popupView.findViewById(R.id.viewer_comment_edit_edit)
                .setOnClickListener(new CommentColorClickListener());

        popupView.findViewById(R.id.viewer_comment_edit_memo_deleteAnnotation)
                .setOnClickListener(new CommentColorClickListener());

        // set closeButton
        popupView.findViewById(R.id.viewer_comment_edit_memo_close)
                .setOnClickListener(new CommentColorClickListener());

        return popup;
    }

    private void runPendingRefresh() {
        if (isReady) {
            toggleSettingsPopup();
        }
    }

    private void initTopButtons() {
        titleText = findViewById(R.id.viewer_top_booktitle);
        // 책장으로 돌아가기
        coverView = findViewById(R.id.viewer_top_goto_library);
        reviewButton = findViewById(R.id.viewer_top_review);
        // 돋보기 버튼 - 검색
        noteIcon = findViewById(R.id.viewer_top_search);
        // 책갈피 버튼 - 책갈피
        bookmarkButton = findViewById(R.id.viewer_top_bookmark);
        // 화면 회전
        moreIcon = findViewById(R.id.viewer_top_orientation);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshContent();
            }
        });
        // 각 버튼에 액션 추가
        coverView.setOnClickListener(new NaviClickListener());
        reviewButton.setOnClickListener(new NaviClickListener());
        noteIcon.setOnClickListener(new NaviClickListener());
        bookmarkButton.setOnClickListener(new NaviClickListener());
        moreIcon.setOnClickListener(new NaviClickListener());

        if (bookInfo.getVersion().equals("") && !bookInfo.getMemo().equals("D") && bookInfo.getLastReadTime() != 3L) {
            reviewButton.setVisibility(android.view.View.VISIBLE);
        } else {
            reviewButton.setVisibility(android.view.View.GONE);
        }
        // E-ink 기기에서만 화면 전환 버튼 표시
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            moreIcon.setVisibility(android.view.View.VISIBLE);
            if (ViewerSettings.getInstance().isPortrait(this)) {
                moreIcon.setImageResource(R.drawable.viewer_btn_landscape_selector);
            } else {
                moreIcon.setImageResource(R.drawable.viewer_btn_potrait_selector);
            }
        } else {
            moreIcon.setVisibility(android.view.View.GONE);
        }
    }

    private void toggleNavigation() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AppLog.info2(logTag, "toggle show");

                if (WindowUtil.hasNotch(ViewerEpubMainActivity.this)) {
                    WindowHelper.setFullScreen(ViewerEpubMainActivity.this);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topNavLayout.getLayoutParams();
                    setupStatusBar();
                    dimView.setVisibility(View.VISIBLE);
                    dimView.bringToFront();
                    topNavLayout.setVisibility(View.VISIBLE);
                    params.topMargin = WindowUtil.getNotchSize(ViewerEpubMainActivity.this);
                    topNavLayout.setLayoutParams(params);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (ViewerEpubMainActivity.this.isInMultiWindowMode()) {
                            WindowHelper.setImmersive(ViewerEpubMainActivity.this);
                            params.topMargin = 0;
                            dimView.setVisibility(View.GONE);
                            topNavLayout.setLayoutParams(params);
                        }
                    }
                }

                if (brightnessBar.getVisibility() == View.GONE) {
                    brightnessBar.setVisibility(View.GONE);
                    audioMenuButton.setVisibility(View.VISIBLE);
                    updateEInkButtonVisibility();
                    if (WindowUtil.hasNotch(ViewerEpubMainActivity.this)) {
                        WindowHelper.setImmersive(ViewerEpubMainActivity.this);
                        dimView.setVisibility(View.GONE);
                    }
                    if (hideTopBarTask != null) {
                        synchronized (hideTopBarTask) {
                            AppLog.errorIfEnabled(logTag, "TTS voiceRunnable removeCallbacks");
                            uiHandler.removeCallbacks(hideTopBarTask);
                            uiHandler.postDelayed(hideTopBarTask, 1000L);
                        }
                    }
                } else {
                    adjustButtonMargins(true);
                    if (!audioType.equals(AudioService.AudioType.AUDIO_TYPE) && !audioActive
                            && !isTtsActive && !isInitialized) {
                        SlideAnimator.getInstance().slideIn(topNavLayout, null);
                    }
                    updateEInkButtonVisibility();
                    SlideAnimator.getInstance().slideIn(null, bottomBar2);
                    AppPreferences.isMenuCoachPopupShown();

                    if (bookmarkIcon.isShown()) {
                        bookmarkButton.setTag(0);
                        bookmarkButton.setImageResource(R.drawable.viewer_ico_bookmark_selected);
                    } else {
                        bookmarkButton.setTag(8);
                        bookmarkButton.setImageResource(R.drawable.viewer_btn_bookmark_selector);
                    }
                    if (bottomSeekbarLayout.getVisibility() == View.INVISIBLE) {
                        bottomSeekbarLayout.setVisibility(View.VISIBLE);
                    }
                    pageSeekBar.setProgress((int) (NumberUtil.roundToTwoDecimals(readingProgress) * 100.0) - 1);
                }
                AppLog.debug2(logTag, "NavigatorCoach1 = " + AppPreferences.isViewerEpubNavigatorCoachInfo1());
                AppLog.debug2(logTag, "NavigatorCoach2 = " + AppPreferences.isViewerEpubNavigatorCoachInfo2());
                AppLog.debug2(logTag, "NavigatorCoach3 = " + AppPreferences.isViewerEpubNavigatorCoachInfo3());

                if ((reviewButton.getVisibility() == View.VISIBLE
                        && !AppPreferences.isViewerEpubNavigatorCoachInfo1())
                        || !AppPreferences.isViewerEpubNavigatorCoachInfo2() || !AppPreferences
                        .isViewerEpubNavigatorCoachInfo3()) {
                    coachMarkLayout.setVisibility(View.VISIBLE);
                    coachMarkLayout.bringToFront();
                    showCoachMarks();
                }


                isAutoBookmark = ViewerSettings.getInstance().getPageInfo(ViewerEpubMainActivity.this).equals("true");
                updatePageInfoText();
                onPageInfoChanged(readingProgress);
                dismissPopup();
                if (viewerManager != null) {
                    viewerManager = null;
                }
                isReady = true;

            }
        });
    }

    private boolean isSameBookmark(int index, Bookmark bookmark) {
        String bookmarkPage = ((Bookmark) historyManager.get(index)).chapterFile.toLowerCase();
        String bookmarkPath = ((Bookmark) historyManager.get(index)).path.toLowerCase();
        if (isFixedLayout2) {
            return bookmarkPage.equals(bookmark.chapterFile.toLowerCase());
        } else {
            return bookmarkPage.equals(bookmark.chapterFile.toLowerCase()) &&
                    bookmarkPath.equals(bookmark.path.toLowerCase());
        }
    }


    private void initLayout() {

        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            BookHelper.deviceMode = 3;
        }
        BookHelper.loadDelay = 100L;
        // 로딩창
        loadingDialog = new LoadingDialog(this);
        // 히스토리매니저 생성
        historyManager = new HistoryStack();
        historyManager.setCapacity(4);

        PageFlipSound.getInstance().load(this);
        coachMarkLayout = findViewById(R.id.viewer_coach_mark_trans_layout);
        coachMarkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (coachMarkManager != null && coachMarkManager.isShowing()) {
                    coachMarkManager.showNextStep();
                }
                if (coachmarkPopup != null && coachmarkPopup.isShowing()) {
                    coachmarkPopup.showNextStep();
                }
            }
        });
        dimLayout = findViewById(R.id.viewer_dim_layout);

        contentLayout = findViewById(R.id.viewerContainer);
        headerLayout = findViewById(R.id.memoContainer);
        // 상단 네비게이션 바 생성
        topNavLayout = findViewById(R.id.topNavLinear);

        menuButton = (ImageButton) findViewById(R.id.scroll_view_chapter_pre);
        bottomButton = (ImageButton) findViewById(R.id.scroll_view_chapter_next);
        menuButton.setOnClickListener(new ChapterNavClickListener());
        bottomButton.setOnClickListener(new ChapterNavClickListener());

        applySystemUiVisibility();

        // 상단 네비게이션 바 위치 조절
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topNavLayout.getLayoutParams();
        int barHeight = WindowUtil.getTopInset(ViewerEpubMainActivity.this);
        params.topMargin = barHeight;
        topNavLayout.setLayoutParams(params);

        // 하단 네비게이션 바 생성
        bottomBar2 = (LinearLayout) findViewById(R.id.bottomNavLinear);

        // 상,하단 네비게이션 바 표시/비표시 관리
        SlideAnimator.getInstance().bind(topNavLayout, bottomBar2);
        backgroundImage = findViewById(R.id.veilView);
        backgroundImage.setVisibility(View.VISIBLE);
        overlayView = findViewById(R.id.loading_bar);
        setLoadingVisible(true);

        titleView = (TextView) findViewById(R.id.bookIndicator);

        // 상단 메뉴버튼 초기화
        initTopButtons();
        initViews();
        initShareLayout();
        initFontPopupViews();
        bookmarkIcon = (ImageView) findViewById(R.id.bookMarkSelector);
        initViewer();


        viewerContainer.setViewerActive(false);
    }

    private void showPopupAt(final PopupWindow popup, final int startX, final int top,
                              final boolean highlightSelection) {
        if (popup == null) {
            return;
        }

        int popwidth = popup.getContentView().getMeasuredWidth();
        int popUpOffsetHalfPopupWidth = popup.getWidth() / 2;
        int pagesNavLeftMargin = startX - popUpOffsetHalfPopupWidth;
        if (pagesNavLeftMargin < 1) // too low
            pagesNavLeftMargin = 0;
        else if (pagesNavLeftMargin > viewerContainer.getWidth() - popup.getWidth()) { // too
            // high
            pagesNavLeftMargin = viewerContainer.getWidth() - popup.getWidth();
        }
        final int pagesNavLeftMarginSync = pagesNavLeftMargin;
        if (!highlightSelection) {
            findViewById(R.id.ePubViewer1).post(new Runnable() {
                public void run() {
                    try {

                        int nOffsetY = 0;

                        if (WindowHelper.getOrientation(ViewerEpubMainActivity.this) == 1 && WindowUtil.hasNotch(ViewerEpubMainActivity.this)) {
                            nOffsetY = WindowUtil.getNotchSize(ViewerEpubMainActivity.this);
                        }
                        popup.showAtLocation((View) findViewById(R.id.ePubViewer1), Gravity.NO_GRAVITY, pagesNavLeftMarginSync, top + nOffsetY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

            AppLog.debug2(logTag, "SelectionCoach = " + AppPreferences.isViewerEpubSelectionCoachInfo());

            if (!AppPreferences.isViewerEpubSelectionCoachInfo()) {
                coachMarkLayout.setVisibility(View.VISIBLE);
                coachMarkLayout.bringToFront();
                showCoachmark(pagesNavLeftMarginSync, top + popup.getHeight() + 50, popwidth, popup);
            }
        } else {
            this.currentScrollY = top;
            this.currentPage = viewerContainer.getHeight() - popup.getHeight();
            if (top > this.currentPage) {
                memoScrollOffset = (top - this.currentPage) + WindowUtil.dpToPx(getApplicationContext(), 10);
                viewerContainer.scrollBy(0, this.memoScrollOffset);
                AppLog.debug2(logTag, "top " + top);
                AppLog.debug2(logTag, "memoTextScrollPositon " + this.memoScrollOffset);
            }
            findViewById(R.id.ePubViewer1).post(new Runnable() {
                public void run() {
                    try {
                        popup.showAtLocation((View) findViewById(R.id.ePubViewer1), Gravity.BOTTOM, 0, 0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        runPendingRefresh();
    }

    // 책갈피 토글(추가, 삭제)
    private void toggleBookmark() {
        AppLog.info2(logTag, "clicked");
        // 뷰어 화면에 띄워진 팝업창이 있다면 닫는다
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {

            }
        }

        if (bookmarkButton.getTag().equals(0)) {
            bookmarkButton.setTag(8);
            bookmarkButton.setImageResource(R.drawable.viewer_btn_bookmark_selector);
        } else {
            bookmarkButton.setTag(0);
            bookmarkButton.setImageResource(R.drawable.viewer_ico_bookmark_selected);
        }
        toggleSettingsPopup();
        AppLog.info2(logTag, "# Bookmark");

        viewerContainer.toggleBookmark();
    }

    RelativeLayout pageContainer;

    private boolean viewerLoaded = false;
    private int pageIndex;
    private void showSnsShareDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setMessage(R.string.viewer_share_sns_fenvovik_alert);
        builder.setPositiveButton(R.string.viewer_alert_txt_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (NetworkUtils.isNetworkAvailable() && NetworkUtils.isWifiAvailable()) { // 정상인 경우 공유하기
                    sendSnsShareSentence();
                } else { // wifi 접속 권고
                    loadingDialog = PopupDialogs.showConfirmCancelPopup(ViewerEpubMainActivity.this, false, getString(R.string.noti_str),
                            getString(R.string.viewer_network_connection_error2),
                            getString(R.string.cancel_str),
                            getString(R.string.confirm_move_wifi),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadingDialog.dismiss();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // WiFi 설정 화면으로 이동
                                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    startActivity(intent);
                                    loadingDialog.dismiss();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadingDialog.dismiss();
                                }
                            }
                    );
                }
            }
        });
        builder.setNegativeButton(R.string.viewer_alert_txt_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(ViewerEpubMainActivity.this, "공유하기가 취소되었습니다.", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /***
     * 버튼 클릭 브레이크
     * @return 버튼클릭 break에 걸리면 : true
     */
    private boolean debounceClick(int sec) {
        if (clickDelayed) { // true인 경우 리턴
            AppLog.debug(logTag, "clickDelayed = true");
            return true;
        } else { // 첫 클릭
            clickDelayed = true;
            clickHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            clickDelayed = false;
                        }
                    },
                    sec == 0 ? 1500 : sec
            ); // 1.5초동안 클릭금지
            return false;
        }
    }

    private void updateTouchGuide() {
        runOnUiThread(() -> {

            String regionType = ViewerSettings.getInstance().getRegionType(this);
            String requestToPrev = ViewerSettings.getInstance().getReverseRegionType(this);
            touchGuideLayout.setVisibility(View.VISIBLE);

            // LTR
            if (viewerContainer.getViewerPageDirection().equals(ViewerContainer.PageDirection.LTR)) {
                if (regionType.equals(String.valueOf(BookHelper.PageTurnInputRegionType.LeftOrRight_PREV_NEXT))) {
                    leftArrowText.setText(getResources().getString(R.string.viewer_region_prev));
                    chapterText.setText(getResources().getString(R.string.viewer_region_next));
                    
                    highlightBadge.setBackgroundResource(R.drawable.img_direction_left);
                    
                    noteBadge.setBackgroundResource(R.drawable.img_direction_right);

                } else if (regionType.equals(String.valueOf(BookHelper.PageTurnInputRegionType.LeftOrRight_NEXT_PREV))) {
                    leftArrowText.setText(getResources().getString(R.string.viewer_region_next));
                    chapterText.setText(getResources().getString(R.string.viewer_region_prev));
                    
                    highlightBadge.setBackgroundResource(R.drawable.img_direction_right);
                    
                    noteBadge.setBackgroundResource(R.drawable.img_direction_left);

                } else if (regionType.equals(String.valueOf(BookHelper.PageTurnInputRegionType.LeftOrRight_NEXT_NEXT))) {
                    leftArrowText.setText(getResources().getString(R.string.viewer_region_next));
                    chapterText.setText(getResources().getString(R.string.viewer_region_next));
                    
                    highlightBadge.setBackgroundResource(R.drawable.img_direction_right);
                    
                    noteBadge.setBackgroundResource(R.drawable.img_direction_right);

                } else if (regionType.equals(String.valueOf(BookHelper.PageTurnInputRegionType.TopOrBottom))) {
                    touchGuideLayout.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.VISIBLE);
                    
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)searchLayout.getLayoutParams();
                        params.height = WindowUtil.dpToPx(this, 150);
                        searchLayout.setLayoutParams(params);

                        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)bottomGuideArea.getLayoutParams();
                        params2.height = WindowUtil.dpToPx(this, 150);
                        bottomGuideArea.setLayoutParams(params2);
                    }
                    
                    fontSizeText.setText(getResources().getString(R.string.viewer_region_prev));
                    authorText.setText(getResources().getString(R.string.viewer_region_next));
                    pageImage.setBackgroundResource(R.drawable.img_direction_left);
                    thumbnailView.setBackgroundResource(R.drawable.img_direction_right);

                }
                AppPreferences.setAppUpdateLtrBook(false);
                AppPreferences.setRegionType(regionType);
                AppPreferences.setForceFinish(false);

            } else {
                if (requestToPrev.equals(String.valueOf(BookHelper.PageTurnInputRegionType.LeftOrRight_NEXT_PREV))) {
                    leftArrowText.setText(getResources().getString(R.string.viewer_region_next));
                    chapterText.setText(getResources().getString(R.string.viewer_region_prev));
                    
                    highlightBadge.setBackgroundResource(R.drawable.img_direction_left);
                    
                    noteBadge.setBackgroundResource(R.drawable.img_direction_right);

                } else if (requestToPrev.equals(String.valueOf(BookHelper.PageTurnInputRegionType.LeftOrRight_PREV_NEXT))) {
                    leftArrowText.setText(getResources().getString(R.string.viewer_region_prev));
                    chapterText.setText(getResources().getString(R.string.viewer_region_next));
                    
                    highlightBadge.setBackgroundResource(R.drawable.img_direction_right);
                    
                    noteBadge.setBackgroundResource(R.drawable.img_direction_left);

                } else if (requestToPrev.equals(String.valueOf(BookHelper.PageTurnInputRegionType.LeftOrRight_NEXT_NEXT))) {
                    leftArrowText.setText(getResources().getString(R.string.viewer_region_next));
                    chapterText.setText(getResources().getString(R.string.viewer_region_next));
                    
                    highlightBadge.setBackgroundResource(R.drawable.img_direction_left);
                    
                    noteBadge.setBackgroundResource(R.drawable.img_direction_left);

                } else if (requestToPrev.equals(String.valueOf(BookHelper.PageTurnInputRegionType.TopOrBottom))) {
                    touchGuideLayout.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.VISIBLE);
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)searchLayout.getLayoutParams();
                        params.height = WindowUtil.dpToPx(this, 150);
                        searchLayout.setLayoutParams(params);

                        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)bottomGuideArea.getLayoutParams();
                        params2.height = WindowUtil.dpToPx(this, 150);
                        bottomGuideArea.setLayoutParams(params2);
                    }
                    fontSizeText.setText(getResources().getString(R.string.viewer_region_prev));
                    authorText.setText(getResources().getString(R.string.viewer_region_next));
                    pageImage.setBackgroundResource(R.drawable.img_direction_right);
                    thumbnailView.setBackgroundResource(R.drawable.img_direction_left);
                }

                AppPreferences.setAppUpdateRtlBook(false);
                AppPreferences.setReverseRegionType(requestToPrev);
                AppPreferences.setReverseForceFinish(false);
            }

            if (hideBottomBarTask != null) {
                synchronized (hideBottomBarTask) {
                    AppLog.debug(logTag, "touchGuideRunnable removeCallbacks");
                    handler2.removeCallbacks(hideBottomBarTask);
                    handler2.postDelayed(hideBottomBarTask, 2000);
                }
            }

        });
    }

    private void skipPrevious() {
        if (audioActive)
            viewerContainer.seekAudio(audioContent.getId(), -5);
        else if (isTtsActive)
            skipTts("prev");
    }

    private void showViewerGuide() {
        if (bottomBar == null) {
            bottomBar = (LinearLayout) findViewById(R.id.viewer_guide_layout);
            AppLog.info(logTag, "showViewerGuide = " + AppPreferences.isViewerEpubInfo());

            bottomBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFlickGuideToast();
                    bottomBar.setVisibility(View.GONE);
                    ViewUtil2.releaseViews(bottomBar);
                }
            });
        }

        int finalEffect = Integer.parseInt(ViewerSettings.getInstance().getScrollEffect(this));

        boolean isLtr = viewerContainer.getViewerPageDirection().equals(ViewerContainer.PageDirection.LTR);

        boolean updateValue = isLtr ? AppPreferences.isAppUpdateLtrBook() : AppPreferences.isAppUpdateRtlBook();

        if (isFixedLayout2) {
            finalEffect = 1;
        }

        boolean forceFinish = isLtr ? AppPreferences.isForceFinish() : AppPreferences.isReverseForceFinish();

        if (ViewerState.isReady() && !AppPreferences.isViewerEpubInfo()) {
            isToolbarVisible = false;
            bottomBar.setVisibility(View.VISIBLE);
            AppPreferences.setViewerEpubInfoShown();
        }

        if (updateValue || forceFinish) {
            if (finalEffect != 3) {
                updateTouchGuide();
            }
        }
    }

    private void showTtsCountdownPopup() {
        contextMenu.showPopup(bottomLayout, closeButton, R.layout.viewer_tts_countdwon_popup);
    }

    private void showFlickGuideToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int effect = Integer.parseInt(ViewerSettings.getInstance().getScrollEffect(ViewerEpubMainActivity.this));
                if (!isFixedLayout2 && effect == 3) {
                    final String msg = getResources().getString(R.string.viewer_flick_updown);
                    ToastHelper.showToastWithDuration(ViewerEpubMainActivity.this, msg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void skipNext() {
        if (audioActive)
            viewerContainer.seekAudio(audioContent.getId(), 5);
        else if (isTtsActive)
            skipTts("next");
    }

    private void saveLastTtsPosition() {
        try {
            AppLog.verbose(logTag, "TTS ttsRunnable saveLastPositionByTTSData");

            viewerContainer.saveLastPositionByTTSData(ttsDataList.get(speechPosition));
        } catch (Exception e) {
            AppLog.warn(logTag, "Exception :: " + e);
        }
    }

    private void skipTts(String direction) {
        if (speechPosition != 7000 && speechPosition != 8000 && speechPosition != 9999) {
            if (direction.equals("prev")) {
                speechPosition--;
                if (speechPosition < 0) {
                    speechPosition = 0;
                }
            } else if (direction.equals("next")) {
                if (ttsDataList.size() > speechPosition) {
                    speechPosition++;
                }
                if (speechPosition > ttsDataList.size()) {
                    speechPosition = ttsDataList.size() - 1;
                }
            }
        }
        if (audioService != null) {
            audioService.pausePlayer(false, false);
        }

        if (pendingRunnable != null) {
            AppLog.warn("TTS", "removeCallbacks");
            sleepHandler.removeCallbacks(pendingRunnable);
        }
        Runnable skipTTSRunnable = new Runnable() {
            @Override
            public void run() {
                AppLog.trace("TTS", "skipTTSRunnable run");
                if (audioService != null) {
                    audioService.stop(103);
                }
            }
        };
        pendingRunnable = skipTTSRunnable;
        sleepHandler.postDelayed(skipTTSRunnable, 300);
    }

    private void toggleTtsSettingPopup() {
        if (contextMenu.isShowing()) {
            contextMenu.dismissPopup();
        } else {
            contextMenu.showPopup(bottomLayout, ttsSettingButton, R.layout.viewer_tts_setting_popup);
            ttsToggle.setEnabled(false);
            nextButton.setEnabled(false);
            closeButton.setEnabled(false);
            countdownText.setEnabled(false);
            brightnessButton.setEnabled(false);
            dimLayout.setVisibility(View.VISIBLE);
        }
    }

    private void checkAudioPause() {
        AppLog.info(logTag, "listenCheckPause");
        if (!isTtsActive) {
            if (forceStart) {
                if (isInitialized) {
                    pauseMediaMode();
                }
            } else {
                if (audioService != null) {
                    audioService.pausePlayer(false, true);
                } else {
                    // reset tag
                    ttsToggle.setTag(R.string.viewer_audio_key, null);
                    ttsToggle.setTag(R.string.viewer_audio_start_time, null);
                    ttsToggle.setTag(R.string.viewer_audio_content, null);

                    if (audioContent != null) {
                        viewerContainer.clearAudioContent(audioContent);
                    }
                }
            }
        } else {
            audioService.pausePlayer(false, true);
            contextMenu.dismissPopup();
        }
    }

    private void applySystemUiVisibility() {
        if (ViewerSettings.getInstance().getSoftkeyHide(this).equals("true")) {
            contentLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (BookHelper.themeMode == 1) {
                    contentLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    getWindow().setNavigationBarColor(Color.BLACK);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        contentLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    }
                    getWindow().setNavigationBarColor(getResources().getColor(R.color.color_eeeeee));
                }
            }
        }
    }

    private void lockScreen() {
        EBookCaseApplication.getInstance().logFirebaseEvent("AViewSettingMenuLockUseCount");

        brightnessBar.setVisibility(View.VISIBLE);
        audioMenuButton.setVisibility(View.GONE);
        updateEInkButtonVisibility();
        uiHandler.removeCallbacks(hideTopBarTask);

        ToastHelper.showTwoLineToast(ViewerEpubMainActivity.this, getString(R.string.viewer_msg_screenlock_off), "");
        if (WindowUtil.hasNotch(ViewerEpubMainActivity.this)) {
            WindowHelper.setFullScreen(ViewerEpubMainActivity.this);
            dimView.setVisibility(View.VISIBLE);
            dimView.bringToFront();
        }
        adjustButtonMargins(true);
    }

    private void onTtsToggleChanged(CompoundButton buttonView) {
        contextMenu.dismissPopup();

        if (isTtsActive == false) {
            if (forceStart) {
                enterMediaMode();
                return;
            }
            startAudioMode(buttonView);
            if (audioService == null) {
                return;
            }
            audioService.play(0);
        } else {
            if (speechPosition == 8000) {
                return;
            }
            if (audioService == null) {
                return;
            }
            audioService.play(1001);
        }
    }

    private void refreshViewerAfterPopup(int formatType, int fontSize) {

        if (formatType == 0 && debounceClick(0)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popupManager != null) {
                    if (popupManager.isPopupShowing()) {
                        popupManager.applySettingsDelayed();

                        viewerContainer.setSelectionDisabled(false);

                        if (ViewerPopupManager.fontSizeSettingChanged) {
                            ViewerPopupManager.fontSizeSettingChanged = false;
                            checkWebViewVersion();
                        }

                        popupManager = null;
                    }
                }

                ttsToggle.setTag(null);
                bottomLayout.setVisibility(View.GONE);
                audioPanel.setVisibility(View.VISIBLE);
                if (forceStart) {
                    ttsSettingButton.setVisibility(View.GONE);
                    ttsToggle.setTag("startMediaSource");
                    ttsToggle.setChecked(true);
                } else {
                    startTtsService(fontSize);
                }
            }
        });
    }
    boolean stateFlag = false;

    private void showViewerSettingPopup() {

        if (isFixedLayout2) {
            ToastHelper.showTwoLineToast(this, getString(R.string.viewer_alert_txt_fiexdLyaout), "");
        }

        bottomSeekbarLayout.setVisibility(View.INVISIBLE);
        topNavLayout.setVisibility(View.INVISIBLE);

        if (popupManager == null) {
            popupManager = new ViewerPopupManager(this, bookInfo, true);
            SlideAnimator.getInstance().slideOut(topNavLayout, bottomBar2);
            eInkHideButton.setVisibility(View.INVISIBLE);
            popupManager.showPopupOfType(ViewerPopupManager.POPUP_TYPE.VIEWER_SETTING_POPUP);
            viewerContainer.setSelectionDisabled(true);
        } else {
            toggleSettingsPopup();
        }
    }

    private boolean handleMediaMessage(String message) {
        int messageType;
        switch (message) {
            case "setCountDown":
                messageType = 0;
                break;
            case "onTickFinish":
                messageType = 1;
                break;
            case "runMediaMode":
                messageType = 2;
                break;
            case "playAudio":
                messageType = 3;
                break;
            case "didPauseAudio":
                messageType = 4;
                break;
            case "pauseMediaOverlay":
                messageType = 5;
                break;
            case "onTickCancel":
                messageType = 6;
                break;
            case "HANDLER_STOP_DONE":
                messageType = 7;
                break;
            case "HANDLER_START_RESPONSE":
                messageType = 8;
                break;
            case "HANDLER_PAUSE_RESPONSE":
                messageType = 9;
                break;
            case "ttsError":
                messageType = 10;
                break;
            case "stopMediaSource":
                messageType = 11;
                break;
            case "startMediaSource":
                messageType = 12;
                break;
            case "selectionText":
                messageType = 13;
                break;
            case "onChangeBefore":
                messageType = 14;
                break;
            case "showChoiceMediaPopup TTS Resume":
                messageType = 15;
                break;
            case "showChoiceMediaPopup TTS Pause":
                messageType = 16;
                break;
            default:
                messageType = -1;
                break;
        }

        switch (messageType) {
            case 0:
                audioService.requestNext();
                return false;
            case 1: {

                if (forceStart) {
                    exitMediaMode();
                } else {
                    audioService.stop(0);

                }
                return true;
            }
            case 2:
            case 3:
            case 4:
                return false;
            case 11:
                if (forceStart) {
                    exitMediaMode();
                } else if (isTtsActive) {
                    stopMediaPlayback();
                } else if (audioActive) {
                    AudioPosition position = audioContent;
                    if (position != null) {
                        ViewerContainer container = viewerContainer;
                        container.removeAudioHighlight(position, position.getId());
                        viewerContainer.clearAudioPosition(audioContent);
                    }
                } else {
                    stopAudio();
                }

                contextMenu.hide();
                contextMenu.reset();
                isInitialized = false;
                return true;
            case 12:
                this.enterMediaMode();
                return true;
            case 13:
                audioService.play(104);

                return true;
            case 14:
                if (!isTtsActive && !isInitialized) {
                    showControls();
                }
                return true;
            case 15:
                audioService.play(1001);
                return true;
            case 16:
                audioService.pausePlayer(false, true);
                this.contextMenu.hide();
                return true;
            default:
                break;
        }

        return true;
    }

    private void startSync() {
        String syncDevice = bookInfo.getGroupName();
        String model = app.reader.ScreenUtils.getDeviceModel();
        String deviceModel = "(" + model + ")";
        AppLog.errorIfEnabled(logTag, "syncUserInfo_Device ==> " + syncDevice);
        AppLog.errorIfEnabled(logTag, "deviceInfo_Model ==> " + deviceModel);
        String syncData = bookInfo.getImagePath();

        try {
            if (syncData != null && !syncData.equals("")) {
                String syncFlag = bookInfo.getFontType();
                Thread thread;
                if (syncFlag.equals("Y")) {
                    thread = new Thread(this);
                    thread.start();
                } else {
                    this.showSyncDialog(syncData);
                }
            } else {
                Thread thread = new Thread(this);
                thread.start();
            }
        } catch (Exception e) {
            AppLog.error2(logTag, e);
            Thread thread = new Thread(this);
            thread.start();
        }

    }

    private void lockScreen2() {

        brightnessBar.setVisibility(View.GONE);
        audioMenuButton.setVisibility(View.VISIBLE);
        updateEInkButtonVisibility();

        if (WindowUtil.isFullScreen(ViewerEpubMainActivity.this)) {

            WindowHelper.setFullScreen(this);

            dimView.setVisibility(View.GONE);
        }

        String lockTitle = getString(R.string.viewer_msg_screenlock_on);
        String lockMessage = getString(R.string.viewer_msg_screenlock_on2);
        ToastHelper.showTwoLineToast(this, lockTitle, lockMessage);
        adjustButtonMargins(false);
        uiHandler.postDelayed(hideTopBarTask, 1000L);

    }

    final void loadAudio(String audioPath) {
        try {
            if (audioService == null) {
                audioKey = audioPath;
                audioType = AudioService.AudioType.AUDIO_TYPE;
                Intent intent = new Intent(ViewerEpubMainActivity.this, AudioService.class);
                intent.putExtra("audio_cover", bookInfo.getBookUrl());
                intent.putExtra("audio_title", bookInfo.getCategory());
                intent.putExtra("audio_author", bookInfo.getTocPath());
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                audioService.loadBook(audioPath, 0, null);
            }
        } catch (Exception e) {
            AppLog.error2("loadAudio", e);
        }
    }

    private void showSyncDialog(final String syncData) {
        String deviceName = bookInfo.getGroupName();
        String syncDate = bookInfo.getDescription();
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy년 MM월 dd일");

        try {
            syncDate = outputFormat.format(inputFormat.parse(syncDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String percent;
        try {
            percent = (new JSONObject(syncData)).getString("FLK_READPOSITION_TOTAL_PERCENT");
        } catch (JSONException e) {
            e.printStackTrace();
            percent = "";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);

        String message;
        if (percent.equals("")) {
            if (deviceName.equals("no_data")) {
                message = getString(R.string.viewer_alert_txt_exist_sync_data_no_devices);
            } else {
                message = getString(R.string.viewer_alert_txt_exist_sync_data_no_page, deviceName);
            }
        } else {
            double percentValue = Double.parseDouble(percent);
            String readTime = FormatUtil.getPageLabel(percentValue, elapsedTime, 0, false);

            String percentText;
            try {
                percentText = percent.substring(0, percent.indexOf(".")) + "% ";
            } catch (Exception e) {
                percentText = percent + "% ";
            }

            String progressText = percentText + readTime;
            if (deviceName.equals("no_data")) {
                message = getString(R.string.viewer_alert_txt_exist_sync_data_page_no_devices, new Object[]{syncDate, progressText});
            } else {
                message = getString(R.string.viewer_alert_txt_exist_sync_data_page, new Object[]{deviceName, syncDate, progressText});
            }
        }

        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    ;
                }

                String path = FileUtil.buildPath(ViewerState.getBookDir(), "readposition.flk");

                try {
                    JsonFileReader.getInstance().writeJsonFile(path, new JSONObject(syncData));
                    runSynchronization(SynchronizationManager.SYNC_TYPE.READ_POSITION_SERVER);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                new Thread(ViewerEpubMainActivity.this).start();
            }
        });
        builder.setNegativeButton(17039360, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    ;
                }


                ViewerEpubMainActivity.this.runSynchronization(SynchronizationManager.SYNC_TYPE.READ_POSITION_LOCAL);
                new Thread(ViewerEpubMainActivity.this).start();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();

    }

    /** The book is open in the viewer (its state listener's onEnd); the list screens accept taps from then on. */
    private boolean viewerLoadingFinished = false;

    private void openSubActivity(int requestCode) {
        runPendingRefresh();
        Intent intent = null;

        if (requestCode == 1) {
            intent = new Intent(getApplicationContext(), ContentsListActivity.class);
            intent.putExtra("VIEWER_BOOKINFOVO", this.bookInfo);
            intent.putExtra("onViewerLoadingFinished", viewerLoadingFinished);
        } else if (requestCode == 2) {
            intent = new Intent(getApplicationContext(), CommentsListActivity.class);
            intent.putExtra("VIEWER_BOOKINFOVO", this.bookInfo);
            intent.putExtra("CURRENT_READ_PAGE", this.readingProgress);
            intent.putExtra("pageCount", this.pageCount);
            intent.putExtra("fixedLayout", this.isFixedLayout2);
            intent.putExtra("onViewerLoadingFinished", viewerLoadingFinished);
        } else if (requestCode == 3) {
            this.lastSavedPage = BookHelper.currentPage;
            BookHelper.PageTurnInputRegionType inputRegionType = BookHelper.pageTurnInputRegionType;
            intent = new Intent(getApplicationContext(), ViewerSettingActivity.class);
            intent.putExtra("CURRENT_READ_PAGE", this.readingProgress);
            intent.putExtra("fixedLayout", this.isFixedLayout2);
            intent.putExtra("mediaOverlayType", this.forceStart);
            intent.putExtra("page_direction", viewerContainer.getViewerPageDirection());
            intent.putExtra("VIEWER_BOOKINFOVO", this.bookInfo);

        }
        startActivityForResult(intent, requestCode);
    }

    private void reportLoadError(Exception error, com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2 loadedBook) {
        BookInfo info = new BookInfo();
        info.userId = loadedBook.getBookId();
        info.barCode = loadedBook.getBarcode();
        info.subBarcode = loadedBook.getBookTitle();
        info.orderNo = loadedBook.getCoverUrl();
        info.fileType = loadedBook.getFileType();
        info.service_type = loadedBook.getLastReadTime();
        info.title = loadedBook.getCategory();
        ViewerBridge.getInstance().reportError(error, info);
        AppLog.info2(logTag, "loadError");
        finish();
    }

    final void showControls() {
        if (this.debounceClick(0)) {
            return;
        }

        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (bottomBar2.getVisibility() == View.VISIBLE) {
                    SlideAnimator.getInstance().slideOut(topNavLayout, null);
                    updateEInkButtonVisibility();
                }


                audioPanel2.setVisibility(View.GONE);
                bottomSeekbarLayout.setVisibility(View.VISIBLE);
                ttsSettingButton.setVisibility(View.VISIBLE);
                countdownLayout.setVisibility(View.VISIBLE);
                autoPlayToggle.setVisibility(View.GONE);
                audioPanel.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);

                if (!ttsToggle.isChecked()) {
                    if (forceStart) {
                        exitMediaMode();
                    } else if (isTtsActive) {
                        stopMediaPlayback();
                    } else if (audioActive) {
                        if (audioContent != null && !chapterChanged) {
                            ViewerContainer viewerContainer2 = ViewerEpubMainActivity.viewerContainer;
                            viewerContainer2.removeAudioHighlight(audioContent, audioContent.getId());
                            viewerContainer.clearAudioPosition(audioContent);
                        }
                    } else {
                        stopAudio();
                    }
                    contextMenu.hide();
                    contextMenu.reset();
                    audioActive = false;
                    isInitialized = false;
                } else {
                    ttsToggle.setTag("stopMediaSource");
                    AppLog.debug2(logTag, "ListenSwitch stopMediaSource");
                    ttsToggle.setChecked(false);
                }
            }
        });
    }


    public void onViewerPaused() {
        ViewerContainer container = viewerContainer;
        container.setPaused(true);

        if (this.pendingPage == 1) {
            viewerContainer.cancelPendingTask();
        }

        if (viewerContainer.isSpeaking()) {
            viewerContainer.stopSpeaking();
        }

        if (audioContent != null && audioActive) {
            viewerContainer.pauseAudio(audioContent);
        }

        if (this.audioService != null) {
            audioService.pausePlayer(false, false);
        }

    }

    public boolean isMediaOverlayActive() {
        return this.isTtsActive;
    }

    public int getDisplayMode() {
        return displayMode2;
    }

    public void setTtsData(TtsData ttsData) {
        if (ViewerBridge.getInstance().isTtsEnabled()) {
            AppLog.debug2(this.logTag, "setLastTtsData");
            this.autoTurning = true;
            viewerContainer.setLastTtsData(ttsData);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                if (this.popupWindow == null || !this.popupWindow.isShowing()) {
                    this.toggleSettingsPopup();
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                this.handleBackPressed();
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                return this.handleKeyNavigation("up");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                return this.handleKeyNavigation("down");
            } else if (event.getKeyCode() != KeyEvent.KEYCODE_DPAD_RIGHT && event.getKeyCode() != KeyEvent.KEYCODE_SPACE) {
                if (event.getKeyCode() != KeyEvent.KEYCODE_DPAD_LEFT && event.getKeyCode() != KeyEvent.KEYCODE_FORWARD_DEL && event.getKeyCode() != KeyEvent.KEYCODE_DEL) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
                        if (this.audioService != null) {
                            if (ViewerBridge.ttsPlaying) {
                                audioService.pausePlayer(false, true);
                            } else {
                                audioService.play(1001);
                            }
                        }
                        return false;
                    }
                } else {
                    this.turnPage("prior", event.getKeyCode());
                    return true;
                }
            } else {
                this.turnPage("next", event.getKeyCode());
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            this.onKeyDown(event.getKeyCode(), event);
            return true;
        }

        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {


        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                AppLog.info2(logTag, "TouchDown");
                touchStartY = motionEvent.getRawY();
                touchStartX = motionEvent.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                // 손가락을 떗을 때
                AppLog.info2(logTag, "TouchUp");
                break;
            case MotionEvent.ACTION_MOVE:
                // 손가락이 움직일 때
                AppLog.info2(logTag, "TouchMove");
                float distY = touchStartY - motionEvent.getY();

                AppLog.warn2(logTag, "distY ==> " + distY);

                int abX = (int) motionEvent.getRawX();
                int abY = (int) motionEvent.getRawY();
                final int touchSlop = ViewConfiguration.get(viewerContainer.getContext()).getScaledTouchSlop();

                if (Math.abs(abX - touchStartX) > touchSlop && Math.abs(abY - touchStartY) > touchSlop) {
                    AppLog.warn2(logTag, "swipe");
                    //밝기 조절 (설정에서 조정 허용)
                    if (!AppPreferences.isSystemBrightness() && ViewerSettings.getInstance().getGestureBright(this).equals("true") && !ViewerSettings.getInstance().getScrollEffect(this).equals("3") && !isFixedLayout2 && brightnessBar.getVisibility() == View.VISIBLE) {
                        if (distY > 0) {
                            brightness += 10;
                        } else {
                            brightness -= 10;
                        }
                        if (brightness < 0) {
                            brightness = 2;
                        }
                        if (brightness > 253) {
                            brightness = 253;
                        }
                        AppLog.warn2(logTag, "bright ==> " + brightness);

                        AppPreferences.setBrightness(brightness);

                        ViewerSettings.getInstance().setBrightLevel(this, String.valueOf(brightness + 2));
                        BrightnessHelper.setWindowBrightness(ViewerEpubMainActivity.this, brightness + 2, false);
                        touchStartY = (int) motionEvent.getY();
                    }
                }
                if (Math.abs(abY - touchStartY) < touchSlop && Math.abs(abX - touchStartX) < touchSlop) {
                    AppLog.warn2(logTag, "click");
                }
                break;
        }

        return super.dispatchTouchEvent(motionEvent);

    }

    @Override
    public void finish() {
        super.finish();
        AppLog.info2(logTag, "finish");

        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {}
    };
    private ProgressDialogFragment progressFragment;
    private Dialog activeDialog = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug(this.logTag, "onActivityResult resultCode = " + resultCode);

        if (data == null) {
            return;
        }

        if (resultCode == RESULT_OK) {
            String resultType = data.getStringExtra("resultType");
            String regionType = data.getStringExtra("regionType");
            String reverseType = data.getStringExtra("reverseRegionType");

            switch (requestCode) {
                case 1:
                    if (resultType.equals("MOVE_CHAPTER")) {
                        String chapterFilePath = data.getStringExtra("chapterFilePath");
                        String chapterName = data.getStringExtra("chapterName");
                        int chapterDepth = data.getIntExtra("chapterDepth", 0);
                        chapterInfo = new ChapterInfo(chapterFilePath, chapterName, chapterDepth);
                        this.viewerContainer.prepareMove();
                        if (!this.isReady) {
                            return;
                        }
                    } else {
                        return;
                    }
                    break;
                case 2:
                    if (resultType.equals("MOVE_Bookmark")) {
                        selectedBookmark = (Bookmark) data.getSerializableExtra("resultData");
                        this.audioEnabled = true;
                        this.viewerContainer.prepareMove();
                        if (!this.isReady) {
                            return;
                        }
                    } else if (resultType.equals("MOVE_HIGHLIGHT")) {
                        lastHighlight = (Highlight) data.getSerializableExtra("resultData");
                        this.audioEnabled = true;
                        this.viewerContainer.prepareMove();
                        if (!this.isReady) {
                            return;
                        }
                    } else {
                        return;
                    }
                    break;
                case 3:
                    if (!isFixedLayout2) {
                        int bgColor = 0xff000000 | data.getIntExtra("backgroundColor", -1);
                        backgroundImage.setBackgroundColor(bgColor);
                        contentLayout.setBackgroundColor(bgColor);
                    }

                    applyPageEffect(resultType);

                    int selectedPage = Integer.parseInt(resultType);
                    if (lastSavedPage < 3 && selectedPage == 3 || lastSavedPage == 3 && selectedPage < 3) {
                        showFlickGuideToast();
                    }

                    String oldRegion = AppPreferences.getRegionType();
                    String oldReverse = AppPreferences.getReverseRegionType();

                    AppLog.warn(logTag, "oldRegionType ==> " + oldRegion);
                    AppLog.warn(logTag, "oldReverseType ==> " + oldReverse);
                    AppLog.info(logTag, "newRegionType ==> " + regionType);
                    AppLog.info(logTag, "newReverseRegionType ==> " + reverseType);

                    if (viewerContainer.getViewerPageDirection() == ViewerContainer.PageDirection.LTR) {
                        if (!String.valueOf(oldRegion).equals(regionType) && selectedPage != 3) {
                            updateTouchGuide();
                        }
                    } else {
                        if (!String.valueOf(oldReverse).equals(reverseType) && selectedPage != 3) {
                            updateTouchGuide();
                        }
                    }

                    applySystemUiVisibility();
                    titleView.setVisibility(resultType.equals("3") ? View.GONE : View.VISIBLE);
                    backgroundImage.setVisibility(View.VISIBLE);
                    this.viewerContainer.refresh();
                    return;
                case 4:
                    this.activityHandler.removeMessages(0);
                    ActivityHandler activityHandler = this.activityHandler;
                    activityHandler.sendEmptyMessageDelayed(0, 150L);
                    this.audioEnabled = true;
                    lastSearchResult = (SearchResult) data.getSerializableExtra("focusText");
                    this.viewerContainer.prepareMove();
                    if (this.isTtsActive) {
                        this.viewerContainer.stopSpeech();
                        this.speechPosition = 8000;
                        return;
                    }
                    return;
                case 5:
                    if (resultType != null && !resultType.equals("")) {
                        Toast.makeText(this, resultType, Toast.LENGTH_SHORT).show();
                    }
                    dismissPopup(this.popupWindow);
                    this.viewerContainer.clearSelection();
                    return;
                case 1000:
                    //setting font
                    String fontPath = data.getStringExtra("path");
                    this.popupManager.addUserFont("", fontPath);
                    AppLog.info(logTag, "########### path ===> " + fontPath);
                    return;
                case 5000:
                    if (this.bookInfo.getLastReadTime() != 3L) {
                        updateFreeBookInfoForUser();
                    }
                    sendSnsShareSentence();
                    return;
                default:
                    return;
            }

            viewerContainer.prepareMove();
        } else if (resultCode == RESULT_CANCELED && requestCode == 1000) {
            //setting font
            this.popupManager.cancelUserFont();
            AppLog.info(logTag, "########### RESULT_CANCELED ###########");
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setupStatusBar();
        WindowUtil.applyWindowInsetsDefault(this, viewerContainer);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        setupStatusBar();
        WindowUtil.applyWindowInsetsDefault(this, viewerContainer);
        AppLog.verbose(this.logTag, "onConfigurationChanged");

        if (configuration.keyboard != currentPage2) {
            currentPage2 = configuration.keyboard;
        } else {
            if (this.isReady) {
                toggleHide();
            }

            displayMode = configuration.orientation;

            removeMemoTagAll();

            // Dismiss floating overlays whose layout would be wrong after rotation.
            if (popupWindow != null && popupWindow.isShowing()) {
                try {
                    popupWindow.dismiss();
                } catch (Exception e) { }
            }

            if (!this.bookSession.isLoaded()) {
                return;
            }

            if (this.popupManager != null) {
                if (this.popupManager.isPopupShowing() && ViewerPopupManager.POPUP_TYPE.VIEWER_SETTING_POPUP.equals(this.popupManager.getPopupType())) {
                    this.popupManager.dismissAndSave();
                    this.popupManager.showPopupOfType(ViewerPopupManager.POPUP_TYPE.VIEWER_SETTING_POPUP);
                } else if (this.popupManager.isPopupShowing() && ViewerPopupManager.POPUP_TYPE.FONT_POPUP.equals(this.popupManager.getPopupType())) {
                    this.popupManager.dismissAndSave();
                    this.popupManager.showPopupOfType(ViewerPopupManager.POPUP_TYPE.FONT_POPUP);
                }
            }

            TtsPopupController ttsPopupController = contextMenu;
            if (ttsPopupController != null && ttsPopupController.getTimerMode().equals("countdown")) {
                this.contextMenu.restartCountdown();
            }

            ReadCompletePopup readCompletePopup = viewerManager;
            if (readCompletePopup != null && readCompletePopup.isPopupShowing()) {
                this.viewerManager.dismissPopup();
                this.viewerManager.show2();
            }

            CoachmarkPopup coachmark = bookmarkCoach;
            if (coachmark != null && coachmark.isShowing()) {
                this.bookmarkCoach.dismiss();
            }

            this.viewerContainer.refresh();
        }
    }

    @Override
    public void onCreate(android.os.Bundle bundle) {
        Window window;
        super.onCreate(bundle);
        AppLog.verbose(logTag, "Activity Create");
        currentActivity = this;
        isExiting = false;

        WindowUtil.setSecureFlag(this);

        ViewerBridge.getInstance().onViewerCreated(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        if (bundle != null) {
            this.bookName = bundle.getString("bookName");
            this.bookPath = bundle.getString("bookPath");
            AppLog.debug(this.logTag, "mPath=" + this.bookPath + ",mBookName=" + this.bookName);
        }

        ViewerStyleSaver.restoreGlobalStyle();

        this.bookSession.startTiming();
        currentPage2 = getResources().getConfiguration().keyboard;

        LogUtil2.debugEnabled = false;

        setContentView(R.layout.viewer_epub_main);

        loadBookInfo();
        refreshHighlights();
        initLayout();
        initListenCallbacks();
        refreshSystemSetting();
        initServiceCallbacks();

        activityHandler = new ActivityHandler(this);

        setBookDataPaths();

        startSync();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppLog.verbose(this.logTag, "onDestroy");

        if (isAutoScroll) {
            return;
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(screenReceiver);

        this.isAutoScroll = true;
        this.bookSession.stopTiming();

        PageFlipSound.getInstance().release();

        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }

        if (this.isTtsActive) {
            saveLastTtsPosition();
        }

        try {
            // close viewer
            this.viewerContainer.close();
        } catch (Exception e) {
            AppLog.info(logTag, "onClose null");
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) { }
        }

        ViewerState.setReadingProgress(readingProgress);
        try {
            if (viewerContainer.getBookMarks() == null) {
                ViewerState.setBookmarkCount(0);
            } else {
                ViewerState.setBookmarkCount(viewerContainer.getBookMarks().size());
            }
        } catch (Exception e) {
            AppLog.info(logTag, "bookmark null");
        }

        if (bookInfo != null && bookInfo.getVersion().equals("") && bookInfo.getLastReadTime() != 3L) {
            Intent intent = new Intent(ViewerEpubMainActivity.this, SyncService.class);
            intent.putExtra("viewerBookInfoVO", bookInfo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } else {
            ViewerBridge.getInstance().saveBookInfo(bookInfo);
        }

        TtsPopupController ttsPopupController = this.contextMenu;
        if (ttsPopupController != null) {
            ttsPopupController.release();
        }

        if (this.audioService != null) {
            this.audioService.releasePlayer(-1);
        }

        mainHandler.sendMessage(mainHandler.obtainMessage(110));

        if (!isFixedLayout2) {
            // Disposing WebView resources
            try {
                ViewerContainer viewerContainer = this.viewerContainer;
                viewerContainer.destroy();
            } catch (Exception e) {
                AppLog.info(logTag, "destroy null");
            }
        }

        ViewerBridge viewerBridge = ViewerBridge.getInstance();
        ViewerEpubMainActivity activity = this;
        viewerBridge.onViewerDestroyed(activity);

        if (this.audioService != null) {
            this.audioService.setState(AudioService.State.LOAD_OK);

            if (this.audioServiceConnection != null) {
                unbindService(this.audioServiceConnection);
                this.audioService.stopSelf();
                this.audioService.removeCallback(mediaCallback);
                this.audioService = null;
            }
        }

        ViewerEpubMainActivity.viewerContainer = null;
        this.isInitialized = isTtsActive = audioActive = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLog.verbose(this.logTag, "getMetaState ==> " + event.getMetaState());
        AppLog.info(logTag, "KeyEvent.META_CTRL_ON ==> " + KeyEvent.META_CTRL_ON);
        String isAction = "";
        if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_A:
                    isAction = this.getResources().getString(R.string.next_page);
                    handleKeyNavigation("down");
                    break;
                case KeyEvent.KEYCODE_B:
                    isAction = this.getResources().getString(R.string.prev_page);
                    handleKeyNavigation("up");
                    break;
                case KeyEvent.KEYCODE_C:
                    isAction = this.getResources().getString(R.string.tts_play_pause);
                    if (this.isTtsActive) {
                        //음성중
                        if (!ttsToggle.isChecked()) {
                            this.audioService.play(1001);
                        } else {
                            this.audioService.pausePlayer(false, true);
                        }
                    } else {
                        this.startTtsPlayback();
                    }
                    break;
            }
        }

        AppLog.warn(this.logTag, "actionName ==> " + isAction);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.verbose(this.logTag, "onPause");
        try {
            if (isFixedLayout2 && !isTtsActive) {
                this.viewerContainer.setPreventMediaControl(true);
            }
        } catch (Exception e) {
            AppLog.error2("onPause 1", e);
        }

        this.isExiting = true;

        if (!isAutoScroll) {
            finishWithReadingNoteHistory();
            ViewerBridge.getInstance().saveReadingHistory(true, readingProgress, ViewerState.getReadingTime(), ViewerState.getLastPage());
        }

        ViewerBridge.getInstance().onViewerPaused(this);

        try {
            if (pendingPage == 1) {
                viewerContainer.stopAutoPlay();
            }

            if (this.viewerContainer.isMediaPlaying()) {
                viewerContainer.pauseMediaOverlay();
            }

            if (audioContent != null && audioActive) {
                viewerContainer.saveAudioPosition(audioContent);
            }
        } catch (Exception e) {
            AppLog.error2("onPause 2", e);
            reportLoadError(e, bookInfo);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        progressFragment = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("dialog");
        if(progressFragment!=null){
            progressFragment.dismiss();
        }
        if (isFixedLayout2 && !this.isTtsActive) {
            this.viewerContainer.setPreventMediaControl(false);
        }

        this.isExiting = false;

        EBookCaseApplication.getInstance().setCurrentActivity(this);

        AppLog.verbose(this.logTag, "onResume()");

        if (this.isTtsActive && ttsDataList != null && ttsToggle.getVisibility() == View.VISIBLE) {
            AppLog.debug(this.logTag, "onResume setLastTtsData");
            try {
                setTtsData(ttsDataList.get(speechPosition));
            } catch (IndexOutOfBoundsException e) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.log("ttsData size = " + ttsDataList.size());
                crashlytics.log("speechPosition = " + speechPosition);
                crashlytics.recordException(e);
            }

        }

        ReadingTimeTracker.setEnabled(true);
        ReadingTimeTracker.checkStartTime(12);

        if (isFixedLayout2) {
            this.backgroundImage.setVisibility(View.GONE);
        }
        String pageInfoSetting = ViewerSettings.getInstance().getPageInfo(this);
        isAutoBookmark = pageInfoSetting.equals("true");
        updatePageInfoText();
        initTouchGuideViews();

        ViewerBridge.getInstance().onViewerResumed(this);

        applySystemUiVisibility();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("bookName", this.bookName);
        outState.putString("bookPath", this.bookPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLog.verbose(this.logTag, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.verbose(this.logTag, "onStop");
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            applySystemUiVisibility();
        }
    }

    public boolean wasDestroyed() {
        return this.isAutoScroll;
    }

    public boolean isPointInView(View view, int pointX, int pointY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewRight = location[0] + view.getWidth();
        int viewBottom = location[1] + view.getHeight();
        return pointX >= location[0] && pointX <= viewRight && pointY >= location[1] && pointY <= viewBottom;
    }

    @Override
    public void run() {
        String path = this.bookName;
        String filePath = this.bookPath + path;
        int compIndex = -1;

        if (new File(filePath).isDirectory()) {
            AppLog.debug(this.logTag, "loadBook by Path ... " + path + " | " + this.bookPath);
            applyDefaultReadingStyle();
            if (this.viewerContainer.loadBook(filePath)) {
                mainHandler.sendEmptyMessage(103);
                return;
            }
        } else {
            AppLog.debug(this.logTag, "loadBook by FileName ... " + path + " | " + this.bookPath);
            compIndex = BookHelper.getFileType(path);
            String ePubFilePath;
            if (compIndex == 2 || compIndex == 3) {
                // a non-null result means the archive could not be extracted
                if (ZipUtils.unzipFile(filePath, this.bookPath, true, null) != null) {
                    setLoadingVisible(false);
                    runOnUiThread(() -> this.backgroundImage.setVisibility(View.GONE));
                    return;
                } else {
                    ePubFilePath = this.bookPath + BookHelper.getFolderName(path);
                    applyDefaultReadingStyle();
                    if (this.viewerContainer.loadBook(ePubFilePath)) {
                        mainHandler.sendEmptyMessage(103);
                        return;
                    }
                }
            }
        }
        mainHandler.sendEmptyMessage(105);
    }

	private CoachmarkPopup coachmarkPopup2 = null;
	private class ListenCheckedListener2 implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			AppLog.debug2(logTag, "OnListenCheckedChangeListenerNavi " + isChecked);

			if (ttsToggle.getTag() != null) {
				String ttsError = (String) ttsToggle.getTag();
				ttsToggle.setTag(null);
				AppLog.debug2(logTag, "Tag = " + ttsToggle.getTag() + "\t\ttype\t\t" + ttsError);

				if (handleMediaMessage(ttsError)) {

					return;
				}
			}

			if (isChecked) {
				onTtsToggleChanged(buttonView);
			} else {
				checkAudioPause();
			}

		}
	}

	private class ListenCheckedListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH) {
				Toast.makeText(ViewerEpubMainActivity.this,
						"이용중인 Android 버전에서 지원하지 않는 기능입니다.", Toast.LENGTH_SHORT).show();
				buttonView.setChecked(false);

			} else {
				if (audioContent != null) {
					if (audioContent.isRepeatLocked()) {
						Toast.makeText(ViewerEpubMainActivity.this,
								"해당 음원은 반복설정해제가 불가능 합니다.", Toast.LENGTH_SHORT).show();
						autoPlayToggle.setChecked(true);
					} else {
						viewerContainer.setAudioRepeat(audioContent, isChecked);
					}
				}
			}

		}
	}

	private class MediaSeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			AppLog.info2(logTag, "seekBar ==> " + seekBar.getProgress());
			AppLog.error4(logTag, "progress ==> " + progress);

			if (fromUser) {

				if (!audioActive) {
					seekAudioSeconds(progress);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// isSeekBarIdle stays false for the whole drag and is set back to true when the drag ends.
			isSeekBarIdle = false;

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			isSeekBarIdle = true;
			if (lastSeekProgress == seekBar.getProgress()) {
				return;
			}
			if (audioActive) {
				viewerContainer.seekAudio(audioContent.getId(), seekBar.getProgress() - lastSeekProgress);
			}

		}
	}

	private class PageSeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			AppLog.debugIfEnabled(logTag, "onProgressChanged");
			if (fromUser) {

				audioEnabled = true;

				if (!isFixedLayout2) {
					onPagePositionChanged(progress + 1);

					int roundPage;
					if (elapsedTime > 0) {

						Double calVar = Double.valueOf(elapsedTime);
						calVar = (calVar - 1) / 100;
						calVar = calVar * progress;
						roundPage = NumberUtil.roundToInt(calVar);
						roundPage = NumberUtil.roundToInt(roundPage + 1);
						AppLog.infoChunked(logTag, "roundPage ==>> " + roundPage);
						String page = String.valueOf(roundPage);
						if (page.length() == 5) {
							page = page.substring(0,3);
						} else if (page.length() == 4) {
							page = page.substring(0,2);
						} else if (page.length() == 3) {
							page = page.substring(0,1);
						} else {
							page = String.valueOf(roundPage);
						}

						String percentMessage = isAutoBookmark ? " " + "" + "(" + page + "/" + elapsedTime + ")" : "";
						pageCountText.setText(((int)((((Double) Double.valueOf(progress)) / 10000) * 100)) + "%" + percentMessage);
					} else {
						pageCountText.setText((int)((((Double) Double.valueOf(progress)) / 10000) * 100) + "%");
					}

				}
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			AppLog.debugIfEnabled(logTag, "onStartTrackingTouch");
			lastScrollRatio = seekBar.getProgress();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			AppLog.debugIfEnabled(logTag, "onStopTrackingTouch");

			if (isTtsActive) {
				speechPosition = 8000;
				viewerContainer.stopSpeech();
				audioService.stop(0);
				contextMenu.dismissPopup();
			} else {
				if (pendingPage == 1) {
					pauseMediaMode();
				}

			}

			double progress = seekBar.getProgress();
			if (progress != lastScrollRatio) {
				lastScrollRatio = progress;
				endOfBook = true;
				viewerContainer.moveToProgress();
			}
		}
	}

	private ImageButton ttsSettingButton2;

	private class NaviClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (view.equals(hearIcon)) {
				startTtsPlayback();
			} else if (view.equals(nextButton)) {
				toggleMenu();
			} else if (view.equals(bookStyleButton)) {
				skipPrevious();
			} else if (view.equals(hearButton)) {
				skipNext();
			} else if(view.equals(ttsSettingButton)) {
				toggleTtsSettingPopup();
			} else if (view.equals(closeButton) || view.equals(countdownText)) {
				showTtsCountdownPopup();
			} else if (view.equals(outlineButton)) {
				openSubActivity(1);
			} else if (view.equals(annotationsButton)) {
				openSubActivity(2);
			} else if (view.equals(lineSpacingButton)) {
				showViewerSettingPopup();
			} else if (view.equals(playButton)) {
				lockScreen2();
			} else if (view.equals(bookmarkButton2)) {
				openSubActivity(3);
			} else if (view.equals(brightnessButton)) {
				goHistoryBack();
			} else if (view.equals(lockButton)) {
				goHistoryNext();
			} else if (view.equals(audioMenuButton)) {
				lockScreen();
			} else if (view.equals(eInkHideButton)) {
				showScreenshotAlert();
			} else if (view.equals(coverView)) {
				refreshContent();
			} else if (view.equals(reviewButton)) {
				showReadComplete();
			} else if (view.equals(noteIcon)) {
				openSearchResult();
			} else if (view.equals(bookmarkButton)) {
				toggleBookmark();
			} else if (view.equals(moreIcon)) {
				ViewerSettings.getInstance().toggleOrientation(ViewerEpubMainActivity.this, view);
			}
		}
	}

	private boolean isDayMode = true;

    private Integer pendingValue;

	private class CommentColorClickListener implements View.OnClickListener {
		
	    @Override
	    public void onClick(View v) {
	    	
	    	if (v.getId() == R.id.viewer_comment_highlight) {
				EBookCaseApplication.getInstance().logFirebaseEvent("AHighlightSelectionAddTryingCount_" + (isFixedLayout2 ? "Fixed" : "Reflow"));
	    		viewerContainer.highlightSelection();
	    		
	    	} else if (v.getId() == R.id.viewer_comment_textListen) {
	    		
	    		onAudioButtonClicked();
	    		
	    	} else if (v.getId() == R.id.viewer_comment_textSearch) {
	    		
	    		openSearchResult2();

	    	} else if (v.getId() == R.id.viewer_comment_memo || v.getId() == R.id.viewer_comment_edit_edit) {
	    		
	    		if (v.getId() == R.id.viewer_comment_memo) {
	    			EBookCaseApplication.getInstance().logFirebaseEvent("AMemoAddTryingCount_" + (isFixedLayout2 ? "Fixed" : "Reflow"));

	    			if (contextMenuType == BookHelper.ContextMenuType.TYPE_NEW) {
	    				AppLog.info2(logTag, "memo start");

	    				Intent i2 = new Intent(getApplicationContext(), ViewerMemoActivity.class);
	    				i2.putExtra("MEMO_CONTENT", "");
	    				try {
	    					i2.putExtra("MEMO_ID", selectedHighlight.highlightID);
	    				}
	    				catch (NullPointerException npex) {
	    					i2.putExtra("MEMO_ID", "");
	    				}
	    				i2.putExtra("SELECT_CONTENT", viewerContainer.getSelectedText());
	    				startActivityForResult(i2, 5);
	    				return;
	    			}

	    		}
	    		else {
	    			EBookCaseApplication.getInstance().logFirebaseEvent("AMemoEditTryingCount");
	    		}
	    		
	    		viewerContainer.openMemoEditor();
	    		
	    	} else if (v.getId() == R.id.viewer_comment_textShare) {

	    		showShareDialog(v.getId());
	    	} else if (v.getId() == R.id.viewer_comment_deleteAnnotation) {

	    		viewerContainer.deleteMemo();
	    	} else if (v.getId() == R.id.viewer_comment_next_text_highlight) {
	    		
				EBookCaseApplication.getInstance().logFirebaseEvent("AHighlightAddTrying_PagingDrawingCount_Reflow");
				
	    		viewerContainer.continueHighlight(true);
			} else if (v.getId() == R.id.viewer_comment_text_continue_highlight) {
				
				EBookCaseApplication.getInstance().logFirebaseEvent("AHighlightAddTrying_PagingTurnOverCount_Reflow");
				
	    		viewerContainer.continueHighlight(false);
			} else if(v.getId() == R.id.viewer_comment_edit_memo_deleteAnnotation) {
				dialog = PopupDialogs.showConfirmCancelPopup(ViewerEpubMainActivity.this, true, getString(R.string.delete_str), getString(R.string.annotation_memo_delete), getString(R.string.cancel_str), getString(R.string.confirm_str),new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				},new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(ViewerEpubMainActivity.this, R.string.viewer_memo_delete_complete, Toast.LENGTH_SHORT).show();
			    		viewerContainer.deleteMemo();
			    		dialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}
	    	
	    	else {

	    		// the second argument is the first color id of the palette the clicked color belongs to
	    		if (v.getId() == R.id.viewer_comment_edit_color1 || v.getId() == R.id.viewer_comment_edit_color2 ||
	    	    		v.getId() == R.id.viewer_comment_edit_color3 || v.getId() == R.id.viewer_comment_edit_color4 ||
	    	    		v.getId() == R.id.viewer_comment_edit_color5) {
	    			
	    			savePageIndex(v.getId(), R.id.viewer_comment_edit_color1);
	    			return;
	    		} else if (v.getId() == R.id.viewer_comment_color1 || v.getId() == R.id.viewer_comment_color2 ||
	    	    		v.getId() == R.id.viewer_comment_color3 || v.getId() == R.id.viewer_comment_color4 ||
	    	    		v.getId() == R.id.viewer_comment_color5) {
	    			
	    			savePageIndex(v.getId(), R.id.viewer_comment_color1);
	    			return;
				} else if (v.getId() == R.id.viewer_comment_selected_color) {
					if (popupWindow != null && popupWindow.isShowing()) {
						try{popupWindow.dismiss();} catch (Exception ignore) {}
					} 
					popupWindow = createColorPopup(R.layout.viewer_comment_show_color);
				} else if (v.getId() == R.id.viewer_comment_more) {
					if (popupWindow != null && popupWindow.isShowing()) {
						try{popupWindow.dismiss();} catch (Exception ignore) {}
					} 	
					popupWindow = createFontPopup(R.layout.viewer_comment_show_next_page);
				} else if (v.getId() == R.id.viewer_comment_edit_memo_close || v.getId() == R.id.viewer_comment_prev) {
					if (popupWindow != null && popupWindow.isShowing()) {
						try{popupWindow.dismiss();} catch (Exception ignore) {}
					} 
					popupWindow = createContextMenuPopup(R.layout.viewer_comment_show_popup, contextMenuType, contextMenuPosition);
				} else {
					
					return;
				}
				
				// show the newly created popup
				viewerContainer.setContextPopup(popupWindow);
				showPopupAt(popupWindow, menuHeight, pageHeight, false);
	    	}

	    }
	}
	
	private class ShareClickListener implements View.OnClickListener {
		
		private Dialog dialog;

		@Override
		public void onClick(View v) {
			
			overlayLayout.setVisibility(View.GONE);

			if (AppPreferences.hasDeviceIdentifiers()) {
				showSnsShareDialog();
			} else {
				dialog = PopupDialogs.showConfirmCancelPopup(ViewerEpubMainActivity.this, false, "", getString(R.string.share_login), getString(R.string.cancel_str), getString(R.string.confirm_login), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						overlayLayout.setVisibility(View.GONE);
						// 로그인 화면으로 이동
						Intent intent = new Intent(ViewerEpubMainActivity.this, LoginActivity.class);
						startActivityForResult(intent, 5000);
						dialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}
		}
	}

    // ---- annotation list (CommentsListActivity) ----

    /** Memo tags of the page hidden while the list syncs the annotations, shown again after. */
    public void setAnnotationVisibility(boolean visible) {
        headerLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** A memo was edited from the list: the page shows the changed annotations. */
    public void onCommentEditResult() {
        redrawAnnotations();
    }

    /** Back from the list: the bookmark mark of the page may have changed. */
    public void onCommentsListClosed() {
        viewerContainer.refreshBookmark();
    }

    /** The list synced the annotations with the server: the chapter is shown again with them. */
    public void onCommentsSynced() {
        viewerContainer.refresh();
    }

    /** Reads the bookmarks and highlights again from the book folder (after a sync wrote them). */
    public void reloadAnnotations() {
        viewerContainer.loadAnnotations();
    }

    public void redrawAnnotations() {
        removeMemoTagAll();
        viewerContainer.refreshPage();
    }
}
