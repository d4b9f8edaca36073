package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.norronex.epub.viewer.BookHelper;
import com.norronex.epub.viewer.Bookmark;
import com.norronex.epub.viewer.ViewerContainer;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.support.ViewerSupport;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.ScreenUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.Coachmark;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ReadCompletePopup;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings;
import com.fenvovik.ebook.common.b2c.viewer.common.util.FormatUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.util.FullscreenUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.util.HistoryManager;
import com.fenvovik.ebook.common.b2c.viewer.common.util.LoadingDialog;
import com.fenvovik.ebook.common.b2c.viewer.common.util.ToolbarController;
import com.fenvovik.ebook.common.b2c.viewer.common.util.ViewerCommandDispatcher;
import com.fenvovik.ebook.module.util.AppLog;
import java.lang.ref.WeakReference;

/**
 * Reader screen for EPUB books. It wires the top and bottom bars, the memo and selection popups,
 * coach marks and bookmark state around the shared viewerContainer.
 */
public class ViewerEpubMainActivity extends Activity implements Runnable {
    final String logTag = ViewerEpubMainActivity.class.getSimpleName();

    AudioService.AudioType audioType = AudioService.AudioType.NONE;
    private ReadCompletePopup viewerManager;
    private HistoryManager historyManager;
    private LoadingDialog loadingDialog;
    private SeekBar pageSeekBar;
    private boolean isAutoBookmark = true;

    private View overlayView;
    private ImageView coverView, reviewButton, noteIcon, bookmarkButton, moreIcon;
    private TextView titleText;
    private TextView chapterText, leftArrowText;
    private ImageView bookmarkIcon;
    private ImageView backgroundImage;

    RelativeLayout topNavLayout, bottomSeekbarLayout, audioPanel;
    LinearLayout bottomLayout;
    private LinearLayout bottomBar2;
    private TextView titleView, authorView;
    private RelativeLayout headerLayout, contentLayout;
    private RelativeLayout brightnessBar;

    private ImageButton color2Button, color3Button, color4Button, captureButton, colorButton, menuButton, bottomButton;
    private TextView titleText2;
    private PopupWindow popupWindow = null;

    /**
     * Static, so every instance of this activity shares one container and the last assignment
     * wins. It outlives any single activity instance.
     */
    @SuppressLint("StaticFieldLeak")
    public static ViewerContainer viewerContainer;
    private boolean isTtsActive = false;

    private double lastScrollRatio = 0.0d;
    private double readingProgress;
    private int currentPage;
    private int currentScrollY;
    private int memoScrollOffset;
    private int contextMenuPosition;

    private Handler uiHandler = new Handler();
    private Handler handler = new Handler();

    boolean audioActive;
    boolean isInitialized = false;
    private boolean isLoaded = false;
    private int loadCount = 0;
    private boolean isPending;
    private View dimView;

    private TextView completeMsgText;

    private LinearLayout coachMarkLayout, dimLayout;
    private Coachmark coachMarkManager = null;
    private Coachmark coachmarkPopup = null;
    private ImageButton audioMenuButton;
    private ImageButton backButton2;

    private Coachmark bookmarkCoach = null;
    private BookInfo bookInfo;
    private ViewerSupport viewerSupport;
    private Integer currentIndex;
    Boolean isFixedLayout2;

    private class ChapterNavClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.scroll_view_chapter_pre) {
                viewerContainer.movePrevChapter();
            } else {
                viewerContainer.moveNextChapter();
            }
            menuButton.setVisibility(android.view.View.GONE);
            bottomButton.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Builds the memo/highlight edit popup at full display width. measure(0, 0) measures with
     * unspecified size, so the height is the content's natural height.
     */
    private PopupWindow createMemoPopup(int layoutId, String commentText, int initialPosition) {
        View popupView = getLayoutInflater().inflate(layoutId, null, false);

        final int width = ((WindowManager) this.getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        popupView.measure(0, 0);
        final int height = popupView.getMeasuredHeight();
        PopupWindow popup = new PopupWindow(popupView, width, height, false);

        // A background drawable is set so that touches outside the popup can dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AppLog.debug2(logTag, "popup showCommentMemoEditPopUp dimiss " + memoScrollOffset);
                // Uses the popup top and threshold stored by showPopupAt. The scroll is reversed
                // only when showPopupAt actually scrolled.
                if (currentScrollY > currentPage) {
                    viewerContainer.scrollBy(0, -memoScrollOffset);
                }
            }
        });

        titleText2 = (TextView) popupView.findViewById(R.id.viewer_comment_memo_text);
        titleText2.setText(commentText);

        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            // E-ink devices get no colour choices in this popup.
            popupView.findViewById(R.id.viewer_comment_edit_color_layout).setVisibility(View.GONE);
        }

        // set Color Button
        color2Button = (ImageButton) popupView.findViewById(R.id.viewer_comment_edit_color1);
        color3Button = (ImageButton) popupView.findViewById(R.id.viewer_comment_edit_color2);
        color4Button = (ImageButton) popupView.findViewById(R.id.viewer_comment_edit_color3);
        captureButton = (ImageButton) popupView.findViewById(R.id.viewer_comment_edit_color4);

        colorButton = (ImageButton) popupView.findViewById(R.id.viewer_comment_edit_color5);

        // Each button gets its own listener instance of the same class.
        color2Button.setOnClickListener(new CommentColorClickListener());
        color3Button.setOnClickListener(new CommentColorClickListener());
        color4Button.setOnClickListener(new CommentColorClickListener());
        captureButton.setOnClickListener(new CommentColorClickListener());
        colorButton.setOnClickListener(new CommentColorClickListener());

        applyHighlightColor(initialPosition);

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

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity alive.
     * Message content is ignored and any message reapplies the system UI visibility.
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

        // The review button appears only when the version is empty, the memo is not "D" and the
        // last read time is not 3. getVersion() and getMemo() must not be null here.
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

    /**
     * Runs on the UI thread because it can be called from other threads.
     */
    private void toggleNavigation() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AppLog.info2(logTag, "toggle show");

                // With a status bar, the top bar is placed below the notch in fullscreen. In
                // multi-window mode (API 24+, where isInMultiWindowMode exists) fullscreen and the
                // margin are undone again.
                if (ScreenUtil.hasStatusBar(null)) {
                    FullscreenUtil.enterFullscreen(ViewerEpubMainActivity.this);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topNavLayout.getLayoutParams();
                    setupStatusBar();
                    dimView.setVisibility(View.VISIBLE);
                    dimView.bringToFront();
                    topNavLayout.setVisibility(View.VISIBLE);
                    params.topMargin = ScreenUtil.getNotchSize(ViewerEpubMainActivity.this);
                    topNavLayout.setLayoutParams(params);
                    if (Build.VERSION.SDK_INT >= 24) {
                        if (ViewerEpubMainActivity.this.isInMultiWindowMode()) {
                            FullscreenUtil.exitFullscreen(ViewerEpubMainActivity.this);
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
                    if (ScreenUtil.hasStatusBar(null)) {
                        FullscreenUtil.exitFullscreen(ViewerEpubMainActivity.this);
                        dimView.setVisibility(View.GONE);
                    }
                    // Removing before posting keeps at most one pending hideTopBarTask, due 1000
                    // ms from now.
                    if (hideTopBarTask != null) {
                        synchronized (hideTopBarTask) {
                            AppLog.errorIfEnabled(logTag, "TTS voiceRunnable removeCallbacks");
                            uiHandler.removeCallbacks(hideTopBarTask);
                            uiHandler.postDelayed(hideTopBarTask, 1000L);
                        }
                    }
                } else {
                    adjustButtonMargins(true);
                    // The top bar is not shown while audio, TTS or the isInitialized flag is
                    // active.
                    if (!audioType.equals(AudioService.AudioType.AUDIO_TYPE) && !audioActive
                            && !isTtsActive && !isInitialized) {
                        ToolbarController.getInstance().show(topNavLayout, null);
                    }
                    updateEInkButtonVisibility();
                    ToolbarController.getInstance().show(null, bottomBar2);
                    AppPreferences.isMenuCoachPopupShown();

                    // Tag 0 means the page shows a bookmark and 8 means it does not. These are the
                    // same numbers as View.VISIBLE and View.GONE. toggleBookmark reads this tag.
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
                    // For example, a toPercent result of 0.5 gives progress 49. A result of 0
                    // gives -1, which SeekBar clamps to 0.
                    pageSeekBar.setProgress((int) (FormatUtil.toPercent(readingProgress) * 100.0) - 1);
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


                // Auto bookmarking is on only when the stored page-info string is exactly "true".
                isAutoBookmark = ViewerSettings.getInstance().getPageInfo(ViewerEpubMainActivity.this).equals("true");
                updatePageInfoText();
                onPageInfoChanged(readingProgress);
                dismissPopup();
                if (viewerManager != null) {
                    viewerManager = null;
                }
                // Allows runPendingRefresh to act from now on.
                isReady = true;

            }
        });
    }

    boolean isReady = false;

    /**
     * Compares case-insensitively. Fixed-layout books match on chapter file only, and reflowable
     * books also need the same path. isFixedLayout2 must be set, because a null Boolean throws on
     * unboxing. index must exist in historyManager.
     */
    private boolean isSameBookmark(int index, Bookmark bookmark) {
        String bookmarkPage = ((Bookmark) historyManager.getBookmark(index)).chapterFile.toLowerCase();
        String bookmarkPath = ((Bookmark) historyManager.getBookmark(index)).path.toLowerCase();
        if (isFixedLayout2) {
            return bookmarkPage.equals(bookmark.chapterFile.toLowerCase());
        } else {
            return bookmarkPage.equals(bookmark.chapterFile.toLowerCase()) &&
                    bookmarkPath.equals(bookmark.path.toLowerCase());
        }
    }


    /**
     * The BookHelper statics are set before initViewer so the viewer is created with them.
     */
    private void initLayout() {

        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            BookHelper.deviceMode = 3;
        }
        BookHelper.loadDelay = 100L;
        // 로딩창
        loadingDialog = new LoadingDialog(this);
        // 히스토리매니저 생성
        historyManager = new HistoryManager();
        // History keeps at most 4 entries.
        historyManager.setMaxSize(4);

        ViewerCommandDispatcher.getInstance().register(this);
        coachMarkLayout = findViewById(R.id.viewer_coach_mark_trans_layout);
        coachMarkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (coachMarkManager != null && coachMarkManager.isShowing()) {
                    coachMarkManager.showNext();
                }
                if (coachmarkPopup != null && coachmarkPopup.isShowing()) {
                    coachmarkPopup.showNext();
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

        // Applied before the bar is measured and positioned below.
        applySystemUiVisibility();

        // 상단 네비게이션 바 위치 조절
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topNavLayout.getLayoutParams();
        int barHeight = ScreenUtil.getTopBarHeight(null);
        // The top bar starts below the system top bar.
        params.topMargin = barHeight;
        topNavLayout.setLayoutParams(params);

        // 하단 네비게이션 바 생성
        bottomBar2 = (LinearLayout) findViewById(R.id.bottomNavLinear);

        // 상,하단 네비게이션 바 표시/비표시 관리
        ToolbarController.getInstance().bind(topNavLayout, bottomBar2);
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
        // Needs the views found above, including bookmarkIcon.
        initViewer();


        // The viewer stays inactive after setup.
        viewerContainer.setViewerActive(false);
    }

    /**
     * Shows a popup centred on startX and clamped to the container width. For example, with startX
     * 100 and popup width 300 the left edge is 100 - 150 = -50, so it becomes 0. With container
     * width 1080 and startX 1000 the edge is 850, which is over 780, so it becomes 780.
     */
    private void showPopupAt(final PopupWindow popup, final int startX, final int top,
                              final boolean highlightSelection) {
        if (popup == null) {
            return;
        }

        // Measured content width, used only to place the coach mark. The clamping uses the popup's
        // own width.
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
            // Posted to the viewer view so the popup is shown after the current layout pass
            // instead of inside it.
            findViewById(R.id.ePubViewer1).post(new Runnable() {
                public void run() {
                    try {

                        int nOffsetY = 0;

                        // In display mode 1 on a notched screen the popup is pushed down by the
                        // notch height.
                        if (FullscreenUtil.getDisplayMode(ViewerEpubMainActivity.this) == 1 && ScreenUtil.hasNotch(ViewerEpubMainActivity.this)) {
                            nOffsetY = ScreenUtil.getNotchSize(ViewerEpubMainActivity.this);
                        }
                        popup.showAtLocation(findViewById(R.id.ePubViewer1), Gravity.NO_GRAVITY, pagesNavLeftMarginSync, top + nOffsetY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

            AppLog.debug2(logTag, "SelectionCoach = " + AppPreferences.isViewerEpubSelectionCoachInfo());

            if (!AppPreferences.isViewerEpubSelectionCoachInfo()) {
                coachMarkLayout.setVisibility(View.VISIBLE);
                coachMarkLayout.bringToFront();
                // The coach mark goes 50 px below the popup's bottom edge.
                showCoachmark(pagesNavLeftMarginSync, top + popup.getHeight() + 50, popwidth, popup);
            }
        } else {
            // Memo path: the popup sits at the screen bottom, so the page is scrolled up when the
            // selection's top falls under it. For example, container 1600 and popup 400 give a
            // threshold of 1200. A top of 1300 scrolls 100 px plus 10 dp. The dismiss listener in
            // createMemoPopup scrolls back by the same amount.
            this.currentScrollY = top;
            this.currentPage = viewerContainer.getHeight() - popup.getHeight();
            if (top > this.currentPage) {
                memoScrollOffset = (top - this.currentPage) + ScreenUtil.dpToPxCompact(getApplicationContext(), 10);
                viewerContainer.scrollBy(0, this.memoScrollOffset);
                AppLog.debug2(logTag, "top " + top);
                AppLog.debug2(logTag, "memoTextScrollPositon " + this.memoScrollOffset);
            }
            findViewById(R.id.ePubViewer1).post(new Runnable() {
                public void run() {
                    try {
                        popup.showAtLocation(findViewById(R.id.ePubViewer1), Gravity.BOTTOM, 0, 0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Acts only after toggleNavigation has set isReady.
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
            bookmarkButton.setImageResource(R.drawable.viewer_ico_bookmark_selected);
        } else {
            bookmarkButton.setTag(0);
            bookmarkButton.setImageResource(R.drawable.viewer_btn_bookmark_selector);
        }
        toggleSettingsPopup();
        AppLog.info2(logTag, "# Bookmark");

        viewerContainer.toggleBookmark();
    }

}
