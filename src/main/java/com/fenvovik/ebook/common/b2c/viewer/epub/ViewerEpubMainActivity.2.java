package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norronex.epub.parser.ocf.EpubFileSystemException;
import com.norronex.epub.parser.ocf.XmlContainerException;
import com.norronex.epub.parser.opf.XmlPackageException;
import com.norronex.epub.parser.ops.XmlNavigationException;
import com.norronex.epub.viewer.BookHelper;
import com.norronex.epub.viewer.ViewerContainer;
import com.norronex.epub.viewer.TouchHandler;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.api.ApiCallback;
import com.fenvovik.ebook.common.b2c.api.ApiClient;
import com.fenvovik.ebook.common.b2c.api.ApiEndpoint;
import com.fenvovik.ebook.common.b2c.api.ApiRequest;
import com.fenvovik.ebook.common.b2c.api.ApiResponse;
import com.fenvovik.ebook.common.b2c.database.BookDao;
import com.fenvovik.ebook.common.b2c.handler.WeakMessageHandler;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.ContentItem2;
import com.fenvovik.ebook.common.b2c.model.BookItem;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.ElapsedTimer;
import com.fenvovik.ebook.common.b2c.util.ScreenUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerState;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings;
import com.fenvovik.ebook.common.b2c.viewer.common.util.FormatUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.util.LoadingTimer;
import com.fenvovik.ebook.common.b2c.viewer.common.util.ViewerCommandDispatcher;
import com.fenvovik.ebook.module.util.AppLog;
import media.tts.model.TtsData;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import org.json.JSONObject;

/**
 * EPUB 컨텐츠를 출력하기 위한 Viewer Activity 이다.
 *
 */
public class ViewerEpubMainActivity extends Activity implements Runnable {
    /** EPUB Viewer 라이브러리를 실행시키기 위한 기본 컨테이너 뷰 */
    @SuppressLint("StaticFieldLeak")
    public static ViewerContainer viewerContainer;

    /** 메시지 핸들러 */
    public static WeakMessageHandler mainHandler;
    /** 컨텐츠 파일명 */
    private String bookName;
    /** 파일이 저장된 경로 */
    private String bookPath;
    /** 도서 정보 */
    private BookInfo2 bookInfo;
    private RelativeLayout headerLayout;
    private ImageView moreIcon;
    /** 메모 태그 영역 */
    private RelativeLayout tagLayout;
    /** 음성듣기 */
    private ImageButton hearIcon;
    private TextView currentPageText;
    private TextView totalPageText;
    private ImageButton menuButton;
    /** 진행률 표시 */
    private TextView titleView;
    private Integer bookmarkState;
    private int pageCount;
    private int currentPage2;
    private int currentPage3;
    /** TTS 데이타 */
    private ArrayList<TtsData> ttsDataList;
    boolean audioActive;
    ToggleButton ttsToggle;
    private ImageButton brightnessButton;
    private ImageButton lockButton;
    private double lastScrollRatio = 0.0;
    private boolean isExiting = false;
    private boolean chapterChanged = false;
    RelativeLayout pageNoLinearLayout;
    private TextView titleText2;
    private int contextMenuPosition;
    private float fontScale;
    private AudioService audioService;
    private TextView colorPreview;
    boolean isTtsActive = false;
    private ImageButton backButton;
    private boolean endOfBook;
    private double readingProgress;
    private ImageView backgroundImage;
    Boolean isFixedLayout2;
    /**
     * The chained assignment sets both isFixedLayout2 and forceStart to FALSE. Both are Boolean
     * and are unboxed in conditions such as the one in openSearchResult, so neither may be left
     * null.
     */
    private Boolean forceStart = isFixedLayout2 = Boolean.FALSE;
    private boolean audioEnabled = false;
    private LoadingTimer bookSession = new LoadingTimer();
    private long elapsedTime = 0L;
    private boolean isAutoBookmark = true;
    private ServiceConnection audioServiceConnection;
    private MediaControllerCompat.a_2 mediaCallback;
    private Dialog loadingDialog = null;
    private SeekBar sbProgressInfo;
    private boolean bookInfoReady = false;
    private boolean isAudioStarted = false;
    final String logTag = ViewerEpubMainActivity.class.getSimpleName();
    private boolean isFirstChapterLoad = true;
    private Handler uiHandler = new Handler();
    private PopupWindow popupWindow = null;
    private ArrayList<ContentItem2> highlightList = new ArrayList<>();
    private ArrayList<BookItem> bookmarks = new ArrayList<>();
    private int speechPosition = -1;
    private boolean ttsAvailable = true;
    AudioService.AudioType audioType = AudioService.AudioType.NONE;
    private Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            viewerContainer.hideLoadingView();
        }
    };

    /**
     * 멀티미디어 전용 컨트롤러 제거
     * - 멀티미디어 컨트롤 제거 및 플레이어 메모리 해제
     */
    private void stopMediaPlayback(){
        //멀티미디어 초기화
        audioType = AudioService.AudioType.NONE;
        // isTtsActive is cleared together with audioService below, because openSearchResult calls
        // audioService guarded by this flag alone.
        isTtsActive = false;
        viewerContainer.setPreventMediaControl(false);
        viewerContainer.setMediaActive(false);
        viewerContainer.stopMedia();
        ttsToggle.setEnabled(false);
        ttsDataList = null;
        speechPosition = -1;

        //media image clear
        viewerContainer.clearMediaImages();
        //백그라운드 플레이어 제거
        if (audioService != null) {
            // Playback is stopped before the connection is unbound and the service stopped. The
            // reference is cleared last, so later null checks on audioService skip it.
            audioService.stopAudio(77);
            if (audioServiceConnection != null) {
                unbindService(audioServiceConnection);
            }
            audioService.stopSelf();
            audioService.registerCallback(mediaCallback);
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
            // Speech is stopped only while TTS is active, before another activity takes the
            // screen.
            audioService.stopAudio(0);
        }

        // A pending page move is cancelled before leaving for search.
        if(pendingPage == 1){
            cancelPendingPage();
        }

        //내용 검색 activity call.
        hideMenus();
        Intent intent = new Intent(getApplicationContext(), SearchResultActivity.class);
        // Reflowable books pass -1 because their total page count is not fixed.
        intent.putExtra("fixedTotalPage", isFixedLayout2 ? pageCount : -1);
        // Request code 4 identifies the search result when it comes back to this activity.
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
            String userId = AppPreferences.getDecryptedDieffect();
            // First look for the book under the current user. Only when none exists is the entry
            // saved with an empty user id moved over.
            if (BookDao.getInstance().findBookInfo(bookInfo.getBarcode(), bookInfo.getSubBarcode(), bookInfo.getFileType(), userId) == null) {
                // If no entry without a user exists either, this is null and the access below
                // lands in the catch, leaving the database unchanged.
                BookInfo bookDao = BookDao.getInstance().findBookInfo(bookInfo.getBarcode(), bookInfo.getSubBarcode(), bookInfo.getFileType(), "");

                //modify uuid
                bookDao.userId = userId;
                BookDao.getInstance().saveBookInfo(bookDao);

                // The entry is read back under the new user id so the bookID stored by the
                // database is the one copied into the viewer.
                BookInfo localBookInfo = BookDao.getInstance().findBookInfo(bookDao.barCode, bookDao.subBarcode, bookDao.fileType, userId);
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
                    bookInfo.setBookId((int)localBookInfo.bookID);
                    //책정보 userId 복사
                    bookInfo.setUserId(localBookInfo.userId);
                    // The viewer's bookInfo gets the id cast to int, while ViewerState receives
                    // the value as read.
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

            // The percentage is spoken only while TTS is playing. Otherwise it is just logged.
            if (ViewerBridge.getInstance().isPlayingTts()) {
                String refChapterTitle = "";

                if(elapsedTime > 0) {
                    // The current page is passed only for fixed layout; reflowable books pass 0.
                    refChapterTitle = FormatUtil.formatReadingInfo(readingProgress , elapsedTime  , isFixedLayout2  ? currentPage3: 0, isAutoBookmark);
                }

                // Rounded to a whole percent, e.g. 25.4 becomes "25%".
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
        String playCancelSound = ViewerSettings.getInstance().getSoundEffect(this);
        if (playCancelSound.equals("true")) {
            // listen mode 상태에서는 생략
            if (!ttsToggle.isChecked() && !isFixedLayout2 && BookHelper.viewerType != 3) {
                ViewerCommandDispatcher.getInstance().release();
            }
        }
        //화면 Lock 해제
        ViewerBridge.getInstance().setDisplayLock(this);

    }

    private int pendingPage = 0;

    /**
     * 터치 및 키 입력 리스너 설정
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListeners() {
        // One handler serves both touch and key input for the container.
        TouchHandler touchHandler = new TouchHandler(this, viewerContainer);
        viewerContainer.setOnTouchListener(touchHandler);
        viewerContainer.setOnKeyListener(touchHandler);
    }

    /**
     * 0 ~ 10000 범위의 위치 값을 백분율로 변환하여 페이지 정보 변경을 알린다.
     * @param position
     */
    private void onPagePositionChanged(int position) {
        // Widened to double first so the division below is not integer division.
        double value = position;
        // Scales a 0..10000 position to a percentage, e.g. 2500 becomes 25.0.
        onPageInfoChanged(value / 10000.0 * 100.0);
    }

    private void removeMemoTagAll() {
        AppLog.info(logTag, "removeMemoTagAll()");
        tagLayout.removeAllViews();
    }

    /**
     * 장 이동이 끝난 후 UI 상태를 갱신한다.
     */
    private void handleChangeAfter() {
        // Views are changed below, so the work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Drops any hide task still pending from an earlier chapter change, so at most one
                // delayed hide is queued at a time.
                uiHandler.removeCallbacks(hideLoadingTask);
                AppLog.info(logTag, "onChangeAfter");
                chapterChanged = true;
                // The guide is shown at most once per activity, on the first chapter load, and
                // only when enabled in preferences.
                if (isFirstChapterLoad && AppPreferences.isGuideEnabled()) {
                    isFirstChapterLoad = false;
                    prepareGuide();
                    showGuide();
                }
                backgroundImage.setVisibility(View.GONE);
                setLoadingVisible(false);
                refreshPageInfo();
                // Reset before updating chapter state, so ttsAvailable is true only when the new
                // chapter supports TTS.
                ttsAvailable = false;
                viewerContainer.updateChapterState();
                if (viewerContainer.isTtsAvailable()) {
                    if (forceStart) {
                        hearIcon.setImageResource(R.drawable.viewertablet_pdf_icon_tts_selector);
                    }
                    ttsAvailable = true;
                    if (viewerContainer.isMediaAutoPlay()) {
                        viewerContainer.playMedia();
                    }
                } else {
                    if (forceStart) {
                        hearIcon.setImageResource(2131231205);
                    }
                    if (viewerContainer.getViewerLayoutMode() == ViewerContainer.LayoutMode.FixedLayout
                            && pendingPage == 1) {
                        // Only for fixed layout with a pending page and no TTS support, the
                        // loading view is hidden after 1000 ms instead of right away.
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
        viewerContainer = (ViewerContainer) findViewById(R.id.ePubViewer1);
        // ARGB value: alpha 0x30 (48 of 255, about 19% opacity) over color 0x0087FF.
        viewerContainer.setTextSelectionColor(0x300087FF);
        viewerContainer.setMemoIconPath("file:///android_asset/btn_body_memo_nor.png");

        //화면 크기 설정
        ScreenUtil.applyScreenSize(this, viewerContainer);

        //webView 사용자에이전트 설정
        String userAgent = new WebView(getBaseContext()).getSettings().getUserAgentString();
        AppLog.info(logTag, "userAgent ==> " + userAgent);
        AppPreferences.setUserAgent(userAgent);
        // This requires the user agent to contain "Chrome/". Without it, indexOf returns -1,
        // substring throws, and initViewer stops before the book is opened. For "...
        // Chrome/120.0.6099.43 Mobile ..." the slice starts at "Chrome/120.0...", fromIdx is 6,
        // toIdx is 10 and the parsed major version is 120.
        String chromeVersion = userAgent.substring(userAgent.indexOf("Chrome/"));
        int fromIdx = chromeVersion.indexOf("/");
        int toIdx = chromeVersion.indexOf(".");
        int mversionCnt = Integer.parseInt(chromeVersion.substring(fromIdx + 1, toIdx));
        EBookCaseApplication.getInstance().logEvent("AWebview_VersionCount"+mversionCnt);

        // EPUB type 3 uses the EPUB 3 viewer with DRM ignored. Every other type uses the default
        // viewer with DRM applied.
        if (bookInfo.getEpubType() == 3L) {
            viewerContainer.setUseEPUB3Viewer(true);                         // Request to use epub 3 viewer, default is epub2 viewer
            viewerContainer.setIgnoreDrm(true);
        } else {
            viewerContainer.setUseEPUB3Viewer(false);
            viewerContainer.setIgnoreDrm(false);
        }

        initLayoutOptions();

        // Get epub file path
        String fileName = bookName;
        String fullName = bookPath + fileName;
        AppLog.debug(logTag, "fullName=" + fullName);

        try {
            // Preloading is turned on only for product codes starting with "47".
            if (bookInfo.getProductCode().startsWith("47")) {
                viewerContainer.setPreload(true);
            }else {
                viewerContainer.setPreload(false);
            }

            // openBook must come before loadBook. The page direction read below is only known
            // after loading.
            viewerContainer.openBook(fullName);
            viewerContainer.loadBook();

            // For right-to-left books the seek bar is turned 180 degrees so progress runs in the
            // reading direction.
            if (viewerContainer.getViewerPageDirection().equals(ViewerContainer.PageDirection.RTL)) {
                sbProgressInfo.setRotation(180);
            } else {
                sbProgressInfo.setRotation(0);
            }

        } catch (EpubFileSystemException | XmlPackageException | XmlContainerException | XmlNavigationException e){
            reportLoadError(e, bookInfo);
        }

        // 이전이동, 다음이동 버튼형태 설정
        viewerContainer.setPageButtonImages(getResources().getDrawable(R.drawable.btn_width_viewer_prev_nor), getResources().getDrawable(R.drawable.btn_width_viewer_next_nor));
        viewerContainer.setPageButtonPosition(36, 10, 5); //이동 버튼 위치
        setupPageMoveListener();
        setupSelectionListener();
        setupHighlightListener();
        setupMemoListener();
        setupLinkListener();
        setupMediaListener();

        //책 시작,끝 리스너 설정
        setupBookStartEndListener();

        setupSearchListener();
        setupNoteListener();
        setupScrollListener();
        initControlPanel();

        setupChapterListener();
        setupBookmarkListener();
        setupPageLoadListener();
        setupContextMenuListener();
        setupPopupListener();
        setupErrorListener();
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
        // Shop code and user id are added as path segments in this order.
        ApiRequest request = new ApiRequest(ApiEndpoint.ViewerEndpoints.perfactRecommend);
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
                    Type listType = new TypeToken<Collection<ContentItem2>>() {}.getType();
                    highlightList = gson.fromJson(responseObject.optString("resultData"), listType);

                    // For this request both "0000" and "0001" count as success. Any other code
                    // shows the server message, but the parsed list is kept either way.
                    if(!resultCode.equals("0000") && !resultCode.equals("0001")) {
                        Toast.makeText(ViewerEpubMainActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e) {
                    AppLog.exception(null, e);
                }

                // bookInfoReady is set 1500 ms after every response, including ones that failed to
                // parse.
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
        viewerContainer.setOnAnalyticsListener(new ViewerContainer.OnAnalyticsListener() {
            @Override
            public void onQuickAddTry() {
                if(!isFixedLayout2){
                    EBookCaseApplication.getInstance().logEvent("AHighlightQuickAddTryingCount_Reflow");
                }
            }

            @Override
            public void onSelectionMerge() {
                EBookCaseApplication.getInstance().logEvent("AHighlightSelectionMergeCount_Reflow");
            }

            @Override
            public void onQuickMerge() {
                EBookCaseApplication.getInstance().logEvent("AHighlightQuickMergeCount");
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
        AppLog.notice(logTag, "===== finishWithTransReadingNoteHistory =====");

        // Speech is not stopped again while the activity is already exiting.
        if(!isExiting && audioService != null) {
            audioService.stopAudio(0);
        }
        bookInfo.getBarcode();
        bookInfo.getSubBarcode();
        try {

            // The elapsed reading time is added to the stored total, e.g. a stored 3600 plus 120
            // saves 3720. The total is written back as an int.
            int addedTime = ElapsedTimer.getElapsed(12);
            long readTimeSum = BookDao.getInstance().getReadTime(bookInfo.getBookKey());
            long saveTime = (int) readTimeSum;
            saveTime += addedTime;
            BookDao.getInstance().setReadTime(bookInfo.getBookKey(), (int) saveTime);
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
        // Content type "E" has no related next book, so no request is sent.
        if (bookInfo.getContentType().equals("E")) {
            AppLog.debug("NextBook", " no book "+ bookInfo.getContentType());
            return;
        }

        ApiRequest request = new ApiRequest(ApiEndpoint.ViewerEndpoints.perfactRelation);
        request.addPath(shopCode);
        request.addPath(userId);
        request.addParam("contentType", bookInfo.getContentType());
        request.addParam("repBarcode", bookInfo.getRepBarcode());
        request.addParam("arngNo", "" + bookInfo.getArngNo());
        // Any non-empty app-free value is sent as "Y".
        request.addParam("appFreeYn", bookInfo.getAppFree().equals("") ? "N" : "Y");

        ApiClient.request(this, request, false, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                try {
                    JSONObject responseObject = new JSONObject(apiResponse.getBody());
                    String resultCode = responseObject.getString("resultCode");
                    String resultMsg = responseObject.getString("resultMsg");
                    Gson gson = new GsonBuilder().create();
                    Type listType = new TypeToken<Collection<BookItem>>() {}.getType();
                    bookmarks = gson.fromJson(responseObject.optString("resultData"), listType);

                    // Here any result code starting with "0" counts as success, which is looser
                    // than the check in requestBookInfoList.
                    if(!resultCode.startsWith("0")) {
                        Toast.makeText(ViewerEpubMainActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e) {
                    AppLog.exception(logTag, e);
                }

                // isAudioStarted is likewise set 1500 ms after any response, whatever the result
                // code.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAudioStarted = true;
                    }
                }, 1500);

            }

        }, true);
    }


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
        if(!audioActive && !audioType.equals(AudioService.AudioType.AUDIO_TYPE)){
            refreshViewerAfterPopup(newIndex, refIndex);
        }else{
            // The tag records why the toggle is being unchecked, so a change handler can tell this
            // programmatic change from a user tap.
            ttsToggle.setTag("runMediaMode");
            AppLog.debug(logTag, "ListenSwitch runMediaMode");
            ttsToggle.setChecked(false);

            AlertDialog.Builder builder = new AlertDialog.Builder( this, R.style.DialogStyle);
            builder.setMessage(R.string.viewer_msg_change_tts_mode);
            // Not cancelable, so the user must pick OK or Cancel and the mode state is always
            // settled by one of the two handlers.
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
                    // Cancel while audioActive re-checks the toggle under the same tag to restore
                    // the state unchecked above.
                    if(audioActive) {
                        ttsToggle.setTag("runMediaMode");
                        ttsToggle.setChecked(true);
                        return;
                    }
                    audioService.changeAudioState(0);
                }
            });

            builder.create().show();
        }
    }

    /**
     * EPUB 컨텐츠 시작, 끝 리스너
     */
    private void setupBookStartEndListener() {
        viewerContainer.setOnBookStartEnd(new ViewerContainer.OnBookStartEndListener() {
            @Override
            public void onEnd() {
                setLoadingVisible(false);
                backgroundImage.setVisibility(View.GONE);
                showBookEndPopup(false);
            }

            @Override
            public void onStart() {
                setLoadingVisible(false);
                backgroundImage.setVisibility(View.GONE);
            }
        });
    }

    private void updatePageInfoText(){
        String text = "";
        // 독서시간이 있을 때만 진행 정보를 함께 표시한다.
        if(elapsedTime > 0) {
            // Reading info is appended only after some reading time has been counted; otherwise
            // only the percentage is shown.
            text = FormatUtil.formatReadingInfo(readingProgress, elapsedTime, isFixedLayout2 ? currentPage3 : 0, isAutoBookmark);
        }

        // Both title views always show the same text.
        titleView.setText(FormatUtil.formatProgress(readingProgress)+"%"+text);
        titleText2.setText(FormatUtil.formatProgress(readingProgress)+"%"+text);

    }

    /**
     * savePageIndex
     * 선택된 하이라이트 색상 인덱스를 적용하고 저장한다.
     *
     * @param param
     * @param newIO
     */

    private void savePageIndex(int param, int newIO) {
        // The colour popup is closed only when the colour preview is absent or gone.
        if (colorPreview == null || colorPreview.getVisibility() == View.GONE) {
            if (popupWindow != null && popupWindow.isShowing()) {
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        // The colour index is the difference of the two arguments.
        int index = param - newIO;

        try {
            applyHighlightColor(index);
        } catch (Exception e) {
            AppLog.exception(logTag, e);
            // If applying the chosen colour throws, colour 0 is applied and saved instead, so the
            // stored index matches what is shown.
            applyHighlightColor(0);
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
        viewerContainer.setOnChapterChange(new ViewerContainer.OnChapterChangeListener() {
            @Override
            public void onChangeAfter(int percent) {
                handleChangeAfter();
            }

            @Override
            public void onChangeBefore() {
                ElapsedTimer.reset(13);

                audioActive = false;

                // Same tag convention as in switchListenMode, marking the uncheck that follows as
                // caused by a chapter change.
                ttsToggle.setTag("onChangeBefore");
                AppLog.debug(logTag, "ListenSwitch onChangeBefore");

                // tts 기능 버튼 해제.
                ttsToggle.setChecked(false);
                AppLog.info(logTag, "onChangeBefore");

                // The background image is shown on every chapter change except in viewer type 3.
                // There it is shown only once after audioEnabled was set, because the flag is
                // cleared here.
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
                // Ends the loading timing as soon as the first page of the new chapter is ready.
                bookSession.stop();
            }
        });
    }

}
