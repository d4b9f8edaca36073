package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.norronex.epub.viewer.BookHelper;
import com.norronex.epub.viewer.Bookmark;
import com.norronex.epub.viewer.Highlight;
import com.norronex.epub.viewer.LogUtil2;
import com.norronex.epub.viewer.SearchResult;
import com.norronex.epub.viewer.ViewerContainer;
import com.norronex.epub.viewer.ZipExtractor;
import com.norronex.epub.viewer.toc.ChapterInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.lifecycle.ProgressDialogFragment;
import com.fenvovik.ebook.common.b2c.handler.WeakMessageHandler;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.service.SyncService;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.DialogTouchHelper;
import com.fenvovik.ebook.common.b2c.util.ScreenUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.Coachmark;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ReadCompletePopup;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerPopupManager;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerState;
import com.fenvovik.ebook.common.b2c.viewer.common.tts.TtsPopupController;
import com.fenvovik.ebook.common.b2c.viewer.common.util.LoadingDialog;
import com.fenvovik.ebook.common.b2c.viewer.common.util.LoadingTimer;
import com.fenvovik.ebook.common.b2c.viewer.common.util.ViewerCommandDispatcher;
import com.fenvovik.ebook.common.b2c.viewer.common.util.ViewerStyleSaver;
import com.fenvovik.ebook.module.util.AppLog;
import media.tts.audio.AudioPosition;
import media.tts.text.TtsData;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Reader screen for one EPUB book. It also serves as the Runnable that loads the book: run()
 * reports the result to mainHandler as message 103 on success and 105 on failure.
 */
public class ViewerEpubMainActivity extends Activity implements Runnable {
    public static WeakMessageHandler mainHandler;
    /**
     * Static so other classes can reach the current viewer. onDestroy sets it back to null, so any
     * use after teardown finds null.
     */
    @SuppressLint("StaticFieldLeak")
    public static ViewerContainer viewerContainer;

    private AlertDialog alertDialog;
    private BookInfo2 bookInfo;
    private Coachmark bookmarkCoach = null;
    private String bookName;
    private String bookPath;
    private Coachmark coachmarkPopup = null;

    private ImageView backgroundImage;

    private LoadingTimer bookSession = new LoadingTimer();

    private LoadingDialog loadingDialog;
    private ActivityHandler activityHandler;
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {}
    };

    RelativeLayout mainLayout;
    private RelativeLayout contentLayout;
    private ViewerPopupManager popupManager;
    private TtsPopupController contextMenu;
    private ReadCompletePopup viewerManager;

    private TextView titleView;
    private ProgressDialogFragment progressFragment;
    private ImageButton menuButton;
    private ImageButton bottomButton;
    private ImageButton captureButton;
    private ImageButton color4Button;
    ToggleButton ttsToggle;

    private PopupWindow popupWindow = null;
    private Dialog activeDialog = null;

    AudioPosition audioContent;
    private AudioService audioService;
    private ServiceConnection audioServiceConnection;
    private MediaControllerCompat.Callback mediaCallback;

    private ArrayList<TtsData> ttsDataList;

    // Transient UI state — set by popup result handlers, cleared after use
    ChapterInfo chapterInfo = null;
    Bookmark selectedBookmark = null;
    Highlight lastHighlight = null;
    SearchResult lastSearchResult = null;

    Boolean isFixedLayout2;
    private double readingProgress;

    public static int displayMode = 1;

    private float fontScale;

    private int lastSavedPage;
    private int pendingPage = 0;

    private int speechPosition = -1;

    private boolean audioEnabled = false;
    private int currentPage2;

    final String logTag = ViewerEpubMainActivity.class.getSimpleName();

    boolean audioActive;
    private boolean isInitialized = false;
    boolean isTtsActive = false;
    boolean isReady = false;
    private boolean isExiting = false;
    private boolean isAutoScroll = false;
    private boolean isAutoBookmark = true;

    /**
     * Any view other than the previous-chapter button moves forward. Both overlay buttons are
     * hidden after every chapter jump.
     */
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

    /**
     * Holds the activity weakly, so a delayed message cannot keep a finished activity alive. Every
     * message, whatever its what value, only reapplies the system UI flags.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<ViewerEpubMainActivity> activityRef;

        ActivityHandler(ViewerEpubMainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ViewerEpubMainActivity activity = activityRef.get();
            if (activity != null) {
                activity.applySystemUiVisibility();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug(this.logTag, "onActivityResult resultCode = " + resultCode);

        // A result without an Intent is ignored entirely. This includes a font-picker cancel,
        // which then never reaches cancelUserFont below.
        if (data == null) {
            return;
        }

        if (resultCode == RESULT_OK) {
            String resultType = data.getStringExtra("resultType");
            String regionType = data.getStringExtra("regionType");
            String reverseType = data.getStringExtra("reverseRegionType");

            switch (requestCode) {
                case 1:
                    // The chapter target is stored before prepareMove. If the viewer is not ready
                    // yet, the target stays pending. Once ready, the break falls through to
                    // applyPendingMove.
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
                        // Forces full alpha onto whatever RGB the settings screen returns. For
                        // example, 0x00F5F0E6 becomes 0xFFF5F0E6. The default -1 is already opaque
                        // white.
                        int bgColor = 0xff000000 | data.getIntExtra("backgroundColor", -1);
                        backgroundImage.setBackgroundColor(bgColor);
                        contentLayout.setBackgroundColor(bgColor);
                    }

                    applyPageEffect(resultType);

                    // In this case resultType must be a numeric page-mode string, or parseInt
                    // throws. The flick guide shows only when switching into or out of mode 3. For
                    // example, 1 to 3 shows it, but 1 to 2 does not.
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

                    // The touch guide is compared against the region setting for the current page
                    // direction only. String.valueOf turns a missing stored value into "null", so
                    // it counts as changed. Mode 3 never refreshes the guide.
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
                    this.viewerContainer.refreshLayout();
                    // Settings changes return here and never run applyPendingMove.
                    return;
                case 4:
                    // Removing message 0 first means repeated search results schedule only one UI
                    // refresh, 150 ms later.
                    this.activityHandler.removeMessages(0);
                    ActivityHandler activityHandler = this.activityHandler;
                    activityHandler.sendEmptyMessageDelayed(0, 150L);
                    this.audioEnabled = true;
                    lastSearchResult = (SearchResult) data.getSerializableExtra("focusText");
                    this.viewerContainer.prepareMove();
                    // Case 4 returns either way, so applyPendingMove is not reached from a search
                    // result.
                    if (this.isTtsActive) {
                        this.viewerContainer.stopSpeech();
                        this.speechPosition = 8000;
                        return;
                    }
                    return;
                case 5:
                    // A null or empty resultType means no message to show. The popup and selection
                    // are cleared in both cases.
                    if (resultType != null && !resultType.equals("")) {
                        Toast.makeText(this, resultType, Toast.LENGTH_SHORT).show();
                    }
                    dismissPopup(this.popupWindow);
                    this.viewerContainer.clearSelection();
                    return;
                case 1000:
                    //setting font
                    String fontPath = data.getStringExtra("path");
                    this.popupManager.addUserFont(fontPath);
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

            // Reached only from cases 1 and 2, after the viewer is ready.
            applyPendingMove();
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
        ScreenUtil.applyCutoutMargins(this, viewerContainer);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        setupStatusBar();
        ScreenUtil.applyCutoutMargins(this, viewerContainer);
        AppLog.verbose(this.logTag, "onConfigurationChanged");

        // A change in configuration.keyboard is just recorded, and the layout refresh is skipped.
        // Any other change runs the full re-layout below.
        if (configuration.keyboard != currentPage2) {
            currentPage2 = configuration.keyboard;
        } else {
            if (this.isReady) {
                toggleHide();
            }

            displayMode = configuration.orientation;

            clearMemoTags();

            // Dismiss floating overlays whose layout would be wrong after rotation.
            if (popupWindow != null && popupWindow.isShowing()) {
                try {
                    popupWindow.dismiss();
                } catch (Exception e) { }
            }

            // The remaining steps re-lay out views that exist only after the book has loaded.
            if (!this.bookSession.isLoaded()) {
                return;
            }

            if (this.popupManager != null) {
                // Only the settings and font popups are rebuilt, by dismiss and show, so they take
                // the new configuration. Other popups are left as they are.
                if (this.popupManager.isPopupShowing() && ViewerPopupManager.POPUP_TYPE.VIEWER_SETTING_POPUP.equals(this.popupManager.getPopupType())) {
                    this.popupManager.dismissPopup();
                    this.popupManager.showPopup(ViewerPopupManager.POPUP_TYPE.VIEWER_SETTING_POPUP);
                } else if (this.popupManager.isPopupShowing() && ViewerPopupManager.POPUP_TYPE.FONT_POPUP.equals(this.popupManager.getPopupType())) {
                    this.popupManager.dismissPopup();
                    this.popupManager.showPopup(ViewerPopupManager.POPUP_TYPE.FONT_POPUP);
                }
            }

            TtsPopupController ttsPopupController = contextMenu;
            if (ttsPopupController != null && ttsPopupController.getTimerMode().equals("countdown")) {
                this.contextMenu.restartCountdown();
            }

            ReadCompletePopup readCompletePopup = viewerManager;
            if (readCompletePopup != null && readCompletePopup.isShowing()) {
                this.viewerManager.dismiss();
                this.viewerManager.show();
            }

            Coachmark coachmark = bookmarkCoach;
            // The bookmark coachmark is dismissed, not shown again.
            if (coachmark != null && coachmark.isShowing()) {
                this.bookmarkCoach.dismiss();
            }

            this.viewerContainer.refreshLayout();
        }
    }

    @Override
    public void onCreate(android.os.Bundle bundle) {
        Window window;
        super.onCreate(bundle);
        AppLog.verbose(logTag, "Activity Create");
        isExiting = false;

        // Applied before setContentView, so the first frame already has the flag.
        ScreenUtil.applySecureFlag(this);

        ViewerBridge.getInstance().onViewerCreated(this);

        // On API 28 and later, content extends into the cutout area and under the status bar.
        // onAttachedToWindow and onConfigurationChanged then apply the cutout margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // Restores the book location written by onSaveInstanceState after process recreation.
        if (bundle != null) {
            this.bookName = bundle.getString("bookName");
            this.bookPath = bundle.getString("bookPath");
            AppLog.debug(this.logTag, "mPath=" + this.bookPath + ",mBookName=" + this.bookName);
        }

        ViewerStyleSaver.reset();

        this.bookSession.start();
        // Seeds the keyboard value that onConfigurationChanged compares against.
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

        // isAutoScroll acts as the destroyed flag, the same one wasDestroyed() returns. It makes
        // teardown run only once. It is set before any teardown step, and onPause also checks it
        // to skip saving history.
        if (isAutoScroll) {
            return;
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(screenReceiver);

        this.isAutoScroll = true;
        this.bookSession.stop();

        ViewerCommandDispatcher.getInstance().cancelAll();

        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }

        // The TTS position is saved while the viewer is still open, before close().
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

        // The SyncService path is taken only for books with an empty purchase id and a last read
        // time other than 3. All other books are saved through the bridge instead. On API 26 and
        // later, a service started from here must be a foreground service.
        if (bookInfo != null && bookInfo.getPurchaseId().equals("") && bookInfo.getLastReadTime() != 3L) {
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
            // -1 clears the play index so the audio service no longer points at this book's
            // content.
            this.audioService.setPlayIndex(-1);
        }

        // Requires mainHandler to be set, or this line throws while tearing down.
        mainHandler.sendMessage(mainHandler.obtainMessage(110));

        // Only reflowable books get the viewer's destroy call here.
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
            this.audioService.setPlayState(0);

            // Unbinds before stopping the service and removing the media callback. The reference
            // is cleared so no later call reaches a stopped service.
            if (this.audioServiceConnection != null) {
                unbindService(this.audioServiceConnection);
                this.audioService.stopSelf();
                this.audioService.unregisterCallback(mediaCallback);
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
        // Only Ctrl combinations are handled here. Ctrl+A turns to the next page, Ctrl+B to the
        // previous page, and Ctrl+C toggles TTS. The event is always passed on to super as well.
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
                            this.audioService.sendCommand(1001);
                        } else {
                            this.audioService.pause(false, true);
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
            // Fixed-layout books block media control while paused, unless TTS is running. onResume
            // lifts the block.
            if (isFixedLayout2 && !isTtsActive) {
                this.viewerContainer.setPreventMediaControl(true);
            }
        } catch (Exception e) {
            AppLog.error("onPause 1", e);
        }

        this.isExiting = true;

        // Reading history is saved on every pause, except once teardown has begun.
        if (!isAutoScroll) {
            finishWithReadingNoteHistory();
            ViewerBridge.getInstance().saveReadingHistory(true, readingProgress, ViewerState.getReadingTime(), ViewerState.getLastPage());
        }

        ViewerBridge.getInstance().onViewerPaused(this);

        try {
            // pendingPage 1 means auto-play is running and must stop when the screen leaves the
            // foreground.
            if (pendingPage == 1) {
                viewerContainer.stopAutoPlay();
            }

            if (this.viewerContainer.isMediaPlaying()) {
                viewerContainer.pauseMedia();
            }

            if (audioContent != null && audioActive) {
                viewerContainer.saveAudioPosition(audioContent);
            }
        } catch (Exception e) {
            AppLog.error("onPause 2", e);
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

        // Restores the TTS data at speechPosition. The initial -1, or any index past the list, is
        // logged to Crashlytics instead of crashing the resume.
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

        DialogTouchHelper.setEnabled(true);
        DialogTouchHelper.setMode(12);

        if (isFixedLayout2) {
            this.backgroundImage.setVisibility(View.GONE);
        }
        String pageInfoSetting = ViewerSettings.getInstance().getPageInfo(this);
        // Any stored value other than the exact string "true" turns this off.
        isAutoBookmark = pageInfoSetting.equals("true");
        updatePageInfoText();
        initTouchGuideViews();

        ViewerBridge.getInstance().onViewerResumed(this);

        applySystemUiVisibility();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before super so the values go into the same saved state that onCreate reads
        // back.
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

    /**
     * Uses screen coordinates and counts the edges as inside. For example, a 50x40 view at
     * (100,200) accepts x from 100 to 150 and y from 200 to 240.
     */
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
        // Paths are joined without a separator, so bookPath must end with one. For example,
        // "/books/" + "a.epub" gives "/books/a.epub".
        String filePath = this.bookPath + path;
        int compIndex = -1;

        // An already-extracted book folder is loaded directly.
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
            // Only file types 2 and 3 are extracted. Every other type falls through to the failure
            // message 105.
            if (compIndex == 2 || compIndex == 3) {
                // a non-null result means the archive could not be extracted
                if (ZipExtractor.extractZip(filePath, this.bookPath, true, null) != null) {
                    // A failed extraction hides the loading view and returns without sending 103
                    // or 105.
                    setLoadingVisible(false);
                    this.backgroundImage.setVisibility(View.GONE);
                    return;
                } else {
                    // The archive is extracted into bookPath, and the book is then loaded from the
                    // folder named after the file.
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
}
