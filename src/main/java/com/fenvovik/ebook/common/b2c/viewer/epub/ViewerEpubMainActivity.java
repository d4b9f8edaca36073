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
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.handler.MessageListener;
import com.fenvovik.ebook.common.b2c.model.ContentItem2;
import com.fenvovik.ebook.common.b2c.model.BookItem;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.util.ScreenUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.Coachmark;
import com.fenvovik.ebook.common.b2c.viewer.common.data.ViewerData;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerContentManager;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerPopupManager;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings;
import com.fenvovik.ebook.common.b2c.viewer.common.util.FullscreenUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.util.ToolbarController;
import com.fenvovik.ebook.common.b2c.viewer.common.util.LoadingDialog;
import com.fenvovik.ebook.common.b2c.viewer.common.util.LoadingTimer;
import com.fenvovik.ebook.module.util.AppLog;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ViewerEpubMainActivity extends Activity implements Runnable {

    /**
     * Holds the activity weakly, so queued messages don't keep a destroyed activity alive. A
     * message arriving after the activity is collected does nothing.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<ViewerEpubMainActivity> activityRef;

        ActivityHandler(ViewerEpubMainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ViewerEpubMainActivity activity = activityRef.get();
            if (activity != null) {
                activity.applySystemUiVisibility();
            }
        }
    }

    /**
     * Static so the container can be reached without an activity instance; the lint warning about
     * a context held in a static field is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public static ViewerContainer viewerContainer;
    public static com.fenvovik.ebook.common.b2c.handler.WeakMessageHandler mainHandler;
    private static int displayMode2;
    public static int displayMode = 1;

    Dialog dialog;
    private boolean isMediaControlEnabled;
    private String bookPath;
    private String contentsPath;
    private String bookName;
    private int currentPage;
    private int pageCount;
    private ImageView loadingImage;
    private ImageView thumbnailView;
    private int pageHeight;
    private View overlayView;
    private ImageView highlightBadge;
    private com.fenvovik.ebook.common.b2c.viewer.common.util.HistoryManager historyManager;
    private LoadingDialog fontSetting;
    private ImageView noteBadge;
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
    private ViewerData viewerData;
    private RelativeLayout backgroundLayout;
    private ImageButton backButton;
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
    media.speech.audio.AudioPosition audioContent;
    private TextView titleText;
    private ImageButton paperButton;
    private TextView authorView;
    private ImageButton fontButton;
    private TextView addressText;
    private ImageButton ttsSettingButton;
    private ImageButton playButton;
    boolean isAutoScroll;
    private TextView fontSizeText;
    private ImageButton bookStyleButton;
    int currentPosition;
    private TextView colorPreview;
    private ImageButton hearButton;
    private ImageView bookmarkIcon;
    private ImageButton audioMenuButton;
    private Dialog loadingDialog;
    private ImageView noteIcon;
    ImageButton eInkHideButton;
    private ImageView pageImage;
    private ImageButton nextButton;
    private com.fenvovik.ebook.common.b2c.common.lifecycle.ProgressDialogFragment chapterHelper;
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
    private int lastSavedPage;
    private TextView bookmarkText;
    private ActivityHandler activityHandler;
    RelativeLayout audioPanel2;
    private int lastSeekProgress;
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
    private double readingProgress;
    private SeekBar audioSeekBar;
    private MediaControllerCompat.a_2 mediaCallback;
    private TextView continueHighlightText;
    private int horizontalScrollX;
    private RelativeLayout controlLayout;
    private AudioService.PlaybackCallback audioCallback;
    private TextView authorText;
    private int verticalScrollY;
    private String chapterTitle;
    private AlertDialog alertDialog;
    private ImageButton closeButton;
    private ArrayList<media.speech.tts.TtsData> ttsDataList;
    private ImageButton searchButton;
    private TextView bookTitleText;
    private Highlight lastHighlight;
    private ImageButton audioButton;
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
    private boolean isHistoryNavigating;
    private ImageButton shareButton;
    private boolean endOfBook;
    private ViewerPopupManager popupManager;
    private int memoScrollOffset;
    private ViewerContentManager contentManager;
    private boolean isInitialized = false;
    final String logTag = ViewerEpubMainActivity.class.getSimpleName();
    private int pendingPage = 0;
    private boolean isToolbarVisible = true;
    private Handler clickHandler = new Handler();
    private Dialog progressDialog = null;
    boolean isExiting = false;
    private double lastScrollRatio = 0.0;
    private Handler handler = new Handler();
    private Handler uiHandler = new Handler();
    private boolean clickDelayed = false;
    private boolean isAudioReady = false;
    private boolean bookInfoReady = false;
    private boolean pendingPlay = false;
    private PopupWindow popupWindow = null;
    private ArrayList<ContentItem2> highlightList = new ArrayList<>();
    private ArrayList<BookItem> bookmarks = new ArrayList<>();
    com.norronex.epub.viewer.model.ChapterInfo chapterInfo = null;
    Bookmark selectedBookmark = null;
    Highlight selectedHighlight = null;
    SearchResult lastSearchResult = null;
    private int speechPosition = -1;
    boolean isTtsActive = false;
    private boolean isMediaMode = false;
    private boolean isAudioStarted = false;
    private Coachmark coachMarkManager = null;
    private Coachmark coachmarkPopup = null;
    private Coachmark bookmarkCoach = null;
    private boolean autoPlay = true;
    Boolean isFixedLayout = Boolean.FALSE;
    private Boolean forceStart = Boolean.FALSE;
    private Handler delayHandler = new Handler();
    private boolean isReady = false;
    private LoadingTimer bookSession = new LoadingTimer();
    private long _dateTime = 0L;
    private boolean _autoTurned = false;
    private Handler sleepHandler = new Handler();
    HashMap<String, media.speech.audio.AudioPosition> audioCache = new HashMap<>();
    AudioService.AudioType audioType = AudioService.AudioType.NONE;
    String audioKey = "";
    boolean settingsSheet = true;
    private boolean isAutoBookmark = true;
    boolean isSaved = true;
    private boolean isPageAnimation = true;
    private boolean isFullScreen = false;
    private Dialog confirmDialog = null;
    private boolean autoTurning = false;
    private boolean audioEnabled = false;
    private boolean isDragging = false;
    private int brightness = 2;

    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() { viewerContainer.hideLoadingView();
        }
    };
    private Runnable hideTopBarTask = new Runnable() {
        @Override
        public void run() {
            // Fullscreen is reapplied and the notch backing view hidden only when a status bar is
            // present. isExiting is cleared in every case, so the next settings toggle opens
            // navigation.
            if (ScreenUtil.hasStatusBar(null)) {
                FullscreenUtil.applyFullscreen(ViewerEpubMainActivity.this);
                dimView.setVisibility(View.GONE);
            }
            audioMenuButton.setVisibility(View.GONE);
            eInkHideButton.setVisibility(View.GONE);
            isExiting = false;
        }

    };
    private Runnable hideBottomBarTask = new Runnable() {
        @Override
        public void run() {
            touchGuideLayout.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
        }
    };

    private MessageListener messageHandler = new MessageListener() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 103:
                    // 책 열기 완료 후 설정 반영 및 화면 구성
                    if (viewerContainer != null) {
                        // Settings are stored as strings; only the exact value "true" gives two
                        // columns in landscape, and anything else gives one.
                        boolean twoPage = ViewerSettings.getInstance()
                                .getLandscapeTwoPage(ViewerEpubMainActivity.this).equals("true");
                        viewerContainer.setPageColumOnLandscape(twoPage ? 2 : 1);
                        isPageAnimation = ViewerSettings.getInstance()
                                .getPageAnimation(ViewerEpubMainActivity.this).equals("true");
                        updatePageInfoText();
                        String title = "";
                        // getCategory is used as the on-screen title. An empty category leaves the
                        // title as "", and a null category would throw here.
                        if (bookInfo != null && !bookInfo.getCategory().equals("")) {
                            AppLog.infoIfEnabled(logTag, "#  # change : " + bookInfo.getCategory());
                            title = bookInfo.getCategory();
                        }
                        AppLog.infoIfEnabled(logTag, "# " + title);
                        isFixedLayout = viewerContainer.getViewerLayoutMode() == ViewerContainer.LayoutMode.FixedLayout;
                        showViewerGuide();
                        forceStart = viewerContainer.isTtsEnabledBook();
                        titleView.setText(title);
                        onGlobalHighlightChanged();
                        onGlobalBackgroundChanged();
                        onGlobalScrollEffectChanged();
                        resetViewerState();
                        initTouchGuideViews();
                        setDefaultBookFlags();
                        BookHelper.bookLoaded = true;
                        // With no saved last position there is nothing to restore, so any earlier
                        // bookmark state is cleared.
                        if (BookHelper.lastPosition == null) {
                            bookmarkState = null;
                        }
                        viewerContainer.loadContent();
                    }
                    break;
                case 105:
                    reportLoadError(null, bookInfo);
                    return;
                // Returning here has the same effect as break, since nothing follows the switch.
                case 107:
                    loadingImage.setVisibility(View.VISIBLE);
                    setLoadingVisible(true);
                    break;
                case 108:
                    toggleSettingsPopup();
                    // isExiting is set only after toggleSettingsPopup, so the toggle acts on the
                    // value it had before this message arrived.
                    isExiting = true;
                    popupManager = new ViewerPopupManager(ViewerEpubMainActivity.this, bookInfo);
                    ToolbarController.getInstance().show(toolbarLayout, bottomBar);
                    eInkHideButton.setVisibility(View.INVISIBLE);
                    popupManager.showPopup(ViewerPopupManager.POPUP_TYPE.VIEWER_SETTING_POPUP);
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
                    applyDefaultReadingStyle();
                    // A plain concatenation, so bookPath must end with a separator, e.g. "/books/"
                    // + "a.epub" gives "/books/a.epub".
                    String path = bookPath + bookName;
                    // When opening fails, 105 reports the error and 103 is never sent, so the
                    // settings and layout stage does not run.
                    if (!viewerContainer.openBook(path)) {
                        mainHandler.sendEmptyMessage(105);
                        break;
                    }
                    mainHandler.sendEmptyMessage(103);
                    break;
                case 110:
                    if (backgroundLayout != null) {
                        backgroundLayout.setBackgroundColor(Color.WHITE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void shareText(){
        EBookCaseApplication.getInstance().logEvent("AText_SNSShareCount");
        controlLayout.setVisibility(View.GONE);

        String barCodeInfo;
        // Memo "G" uses the book URL as the barcode; any other memo uses the file path. The value
        // is appended to the link without encoding.
        if(bookInfo.getMemo().equals("G")){
            barCodeInfo = bookInfo.getBookUrl();
        }else {
            barCodeInfo = bookInfo.getFilePath();
        }

        String url = "http://m.bookstore.example/digital/ebook/ebookContents.ink?barcode=" + barCodeInfo;
        String text = getString(R.string.share_text_context, chapterTitle, bookInfo.getCategory(), url);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    private void pauseMediaMode() {
        // pendingPage tracks media playback state: enterMediaMode sets 1, this method sets 2 and
        // exitMediaMode sets 0, so 2 always means paused, not stopped.
        pendingPage = 2;
        viewerContainer.pauseMediaPlayback();
    }

    // 북마크 아이콘 표시(슬라이드) / 숨김(페이드)
    private void showBookmarkIcon(boolean show) {
        AppLog.infoIfEnabled(logTag, "bShow " + show + " bookmark isshown " + bookmarkIcon.isShown());
        // Hiding an icon that is already not visible returns early, so no fade plays on a hidden
        // icon.
        if (!show && !bookmarkIcon.isShown() && bookmarkIcon.getVisibility() != View.VISIBLE) {
            return;
        }
        if (!show) {
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.1f);
            fadeOut.setDuration(200);
            bookmarkIcon.startAnimation(fadeOut);
            // Visibility is set right after the animation starts; the running animation keeps
            // drawing the icon until its 200 ms fade ends.
            bookmarkIcon.setVisibility(View.INVISIBLE);
            bookmarkIcon.setContentDescription("북마크 삭제");
        } else {
            // Starts fully above the icon's own area and slides down to its top padding, e.g.
            // height 40 and padding 8 slide from -48 to 8 over 500 ms.
            int fromY = -bookmarkIcon.getHeight() - bookmarkIcon.getPaddingTop();
            float toY = bookmarkIcon.getPaddingTop();
            TranslateAnimation slideIn = new TranslateAnimation(0.0f, 0.0f, fromY, toY);
            slideIn.setDuration(500);
            bookmarkIcon.startAnimation(slideIn);
            bookmarkIcon.setVisibility(View.VISIBLE);
            bookmarkIcon.setContentDescription("북마크 추가");
        }
    }

    private void refreshContent() {
        finishWithReadingNoteHistory();
    }

    private void enterMediaMode() {
        viewerContainer.setMediaPlaying(true);
        isMediaMode = true;
        toolbarLayout.setVisibility(View.INVISIBLE);
        eInkHideButton.setVisibility(View.INVISIBLE);
        pendingPage = 1;
        viewerContainer.startMediaPlayback();
        ViewerBridge.getInstance().registerMediaButton(this);
    }

    private void toggleSettingsPopup() {
        // isExiting picks the action: when false the navigation is toggled open; when true the
        // visible bars are hidden.
        if (!isExiting) {
            toggleNavigation();
        }
        else {
            toggleHide();
        }
    }

    private void startTtsPlayback() {
            // TTS is allowed when the owner id is "Y" or the book itself is TTS-enabled
            // (forceStart). A TTS-enabled book also needs the current page to support speech.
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

    private void exitMediaMode() {
        viewerContainer.setMediaPlaying(false);
        isMediaMode = false;
        // The toolbar is hidden and the e-ink button refreshed only while the bars are showing
        // (isExiting true).
        if(isExiting) {
            ToolbarController.getInstance().hide(toolbarLayout,null);
            updateEInkButtonVisibility();
        }
        pendingPage = 0;
        viewerContainer.clearMediaHighlight();
        viewerContainer.stopMediaPlayback();
    }

    private void setLoadingVisible(final boolean visible) {
        runOnUiThread(() -> {
            // Runs on the UI thread, so this method can be called from any thread. bringToFront
            // keeps the overlay above the viewer while it is shown.
            overlayView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if(visible)
                overlayView.bringToFront();
        });
    }

    private void toggleMenu() {
        showControls();
    }

    private void seekAudioSeconds(int seconds) {
        if (audioService != null) {
            // Converts seconds to milliseconds, e.g. 90 becomes 90000. An int overflows above
            // 2,147,483 seconds. Nothing happens until the service is bound.
            audioService.seekToPosition(seconds * 1000);
        }
    }

    private void setupStatusBar() {
        dimView = findViewById(R.id.status_back_view);
        ViewGroup.LayoutParams statusBarParams = dimView.getLayoutParams();
        // The status-bar backing view is sized to the notch height and starts hidden. On e-ink
        // builds it is white; elsewhere it uses the grey color.
        statusBarParams.height = ScreenUtil.getNotchSize(this);
        dimView.setBackgroundResource(EBookCaseApplication.getInstance()
                .isProjectType(EBookCaseApplication.ProjectType.EINK) ? R.color.color_ffffff : R.color.color_888993);
        dimView.setLayoutParams(statusBarParams);
        dimView.setVisibility(View.GONE);
    }

    private void showReadComplete() {
        if (isExiting) {
            toggleHide();
        }
        openReadCompleteOrPopup(true);
    }

    /**
     * An argument of 7000 selects forced TTS start; any other value takes the normal startTts
     * path.
     */
    private void startTtsService(final int i) {
		audioType = AudioService.AudioType.TTS_TYPE;
        Intent serviceIntent = new Intent(this, AudioService.class);
        serviceIntent.putExtra("audioType", audioType);
        serviceIntent.putExtra("audio_cover", bookInfo.getCoverUrl());
        serviceIntent.putExtra("audio_title", bookInfo.getCategory());      // 책 제목
        serviceIntent.putExtra("audio_author", bookInfo.getTocPath());     // 저자
        // Binding completes asynchronously, so audioService can still be null right after this
        // call and even when the delayed task below runs.
        bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        isTtsActive = true;

        menuButton.setVisibility(View.GONE);
        bottomButton.setVisibility(View.GONE);

        toolbarLayout.setVisibility(View.INVISIBLE);
        eInkHideButton.setVisibility(View.INVISIBLE);
        viewerContainer.setPreventMediaControl(true);
        ttsToggle.setEnabled(false);
        // ttsDataList must not be null, because its size is logged on the next lines.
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
        // The 500 ms delay gives the service binding and TTS data setup time to finish. Only the
        // forced path (i == 7000) checks audioService; if it is still null, pendingPlay is set and
        // playback is left for later.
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

    private void saveScreenshot() {
        try {
            // Named by local time to the second, so two captures within the same second share one
            // file name, and the later one overwrites the earlier.
            String suffix = "ebook_" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
            File path = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM), "screenshots");
            if (!path.exists()) {
                path.mkdirs();
                AppLog.debugIfEnabled(logTag, "Directory Created");
            }
            File file = null;
            // The drawing cache must be enabled before getDrawingCache returns a bitmap. It is
            // disabled again on both the normal path and the error path.
            viewerContainer.setDrawingCacheEnabled(true);
            Bitmap drawingCache = viewerContainer.getDrawingCache();

            drawingCache = addWatermark(drawingCache);
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(
                        file = new File(path.getPath() + "/" + suffix + ".png"));
                drawingCache.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                // The media scanner broadcast makes the saved PNG show up in gallery apps without
                // waiting for a rescan.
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
     * Re-registers the background music, media overlay, media control and no-chapter listeners in
     * this fixed order.
     */
    private void refreshAllViews() {
        setupBgmListener();
        registerMediaOverlayListener();
        registerMediaControlListener();
        registerLinearNoChapterListener();
    }
}
