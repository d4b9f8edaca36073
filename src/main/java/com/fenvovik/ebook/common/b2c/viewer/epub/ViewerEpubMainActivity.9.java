package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.norronex.epub.viewer.BookHelper;
import com.norronex.epub.viewer.Highlight;
import com.norronex.epub.viewer.ViewerContainer;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.model.BookmarkItem;
import com.fenvovik.ebook.common.b2c.model.HighlightItem;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.viewer.common.Coachmark;
import com.fenvovik.ebook.common.b2c.viewer.common.ImageShareActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.ReadCompleteActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ReadCompletePopup;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerPopupManager;
import com.fenvovik.ebook.common.b2c.viewer.common.tts.TtsPopupController;
import com.fenvovik.ebook.common.b2c.viewer.common.util.LoadingDialog;
import com.fenvovik.ebook.common.b2c.viewer.common.util.LoadingTimer;
import com.fenvovik.ebook.common.b2c.viewer.common.util.ViewUtil;
import com.fenvovik.ebook.module.util.AppLog;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Activity that shows an EPUB book and manages the popups over it: text selection menu, settings,
 * font, text-to-speech, sharing and the read-complete screen.
 */
public class ViewerEpubMainActivity extends Activity implements Runnable {
    private static final String TAG_SELECTED_TEXT = "selectedtext";
    private static final String TAG_BARCODE = "barcode";
    private static final String TAG_TITLE = "title";
    private static final String TAG_AUTHOR = "author";
    /**
     * Static so other classes can reach the page container. The field outlives this activity, and
     * with it the views it holds, until something replaces it.
     */
    @SuppressLint("StaticFieldLeak")
    public static ViewerContainer viewerContainer;
    RelativeLayout rootLayout;
    private PopupWindow currentPopup;
    private TtsPopupController contextMenu;
    private Dialog confirmDialog;
    private int contextMenuPosition;
    private ViewerPopupManager popupManager;
    private String bookPath;
    private BookInfo2 bookInfo;
    private TextView titleView, authorView;

    private ImageButton nextButton, captureButton, colorButton,
            closeButton, menuButton, ttsSettingButton, backButton, backButton2, moreButton;
    private TextView countdownText, continueHighlightText, nextHighlightText, listenText, highlightText,
            titleText2, durationText2, highlightText2, bookmarkText;
    private ImageButton audioIconButton;
    private Integer bookmarkState;
    private LoadingDialog fontSetting;
    private boolean isMediaControlEnabled;
    private boolean isInitialized;
    private boolean audioEnabled = false;
    final String logTag = ViewerEpubMainActivity.class.getSimpleName();
    private int pendingPage = 0;
    private Handler handler = new Handler();
    private Dialog progressDialog = null;
    ToggleButton ttsToggle;
    boolean isReady = false;
    private Handler uiHandler = new Handler();
    private AudioService audioService;
    private boolean isExiting = false;
    private float fontScale;
    private RelativeLayout controlLayout;
    private LinearLayout dimLayout;

    private int currentScrollY;
    private int currentPage;
    private PopupWindow popupWindow = null;
    private Highlight selectedHighlight;
    private ArrayList<HighlightItem> highlightList = new ArrayList<>();
    private ArrayList<BookmarkItem> bookmarks = new ArrayList<>();
    private Coachmark coachmarkPopup = null;
    private String chapterTitle;
    Boolean isFixedLayout2 = false;
    private int memoScrollOffset;
    private Boolean forceStart = false;
    private ReadCompletePopup viewerManager;

    private LoadingTimer bookSession = new LoadingTimer();
    private boolean isAudioReady = false;
    private boolean bookInfoReady = false;
    private boolean endOfBook = false;
    private boolean isAutoBookmark = true;
    private SeekBar brightnessBar2;

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity alive. A
     * message that arrives after the activity is collected does nothing.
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

    /**
     * Inflates a new selection menu on each call and rebinds the menu fields to its views, so
     * those fields always point at the most recent popup. A selectedColor of -1 means no colour is
     * set: the plain highlight entry shows instead of the colour button.
     */
    private PopupWindow createContextMenuPopup(int layoutRes, BookHelper.ContextMenuType menuType, int selectedColor) {
        View menuView = getLayoutInflater().inflate(layoutRes, null, false);
        // Measuring with 0, 0 (UNSPECIFIED) gives the natural size before the view is attached.
        // The height is used as measured. The width is recomputed below against the container
        // width.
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

        // On E-ink builds the colour button is always hidden, whatever selectedColor is.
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

        // When getLastReadTime() returns 3, the share entry is hidden. The same value also decides
        // the paths in refreshHighlights and openReadCompleteOrPopup.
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

        // TYPE_CONTINUE leaves only the next-highlight entry visible. The other types each show a
        // subset of entries. A type not listed here keeps the visibility set above.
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
            EBookCaseApplication.getInstance().logEvent("AHighlightRetouchCount");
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

        // Depends on the container being laid out. Before layout getWidth() returns 0.
        int viewWidth = viewerContainer.getWidth();
        popupWidth = ViewUtil.getPopupWidth((ViewGroup) menuView, viewWidth);
        PopupWindow popupMenu = new PopupWindow(menuView, popupWidth, popupHeight, false);
        popupMenu.setOutsideTouchable(true);
        // Until the selection coach info preference is set, every entry is disabled and an outside
        // touch does not dismiss the popup.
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

    /**
     * Closes the first open layer it finds, in this order: settings or TTS popup, font popup,
     * selection menu, last-page popup, read-complete popup, share layer. After that it toggles the
     * controls. The activity finishes only when none of these apply, TTS is off and the book
     * session has loaded. Any exception is logged and the press is dropped.
     */
    private void handleBackPressed() {
        AppLog.info2(logTag, "onBackPressed ");
        isExiting = false;
        try {
            if ((popupManager != null
                    && popupManager.isPopupShowing()
                    && ViewerPopupManager.POPUP_TYPE.VIEWER_SETTING_POPUP.equals(popupManager
                    .getCurrentPopupType())) || (contextMenu != null && contextMenu.isShowing())) {
                // audioEnabled is set before toggleSettingsPopup() runs, so the toggle already
                // sees the new value.
                audioEnabled = true;
                toggleSettingsPopup();
            } else if (popupManager != null
                    && popupManager.isPopupShowing()
                    && ViewerPopupManager.POPUP_TYPE.FONT_POPUP.equals(popupManager.getCurrentPopupType())) {
                // Back from the font popup returns to the settings popup instead of closing both.
                if (isFixedLayout2)
                    Toast.makeText(this,
                            getString(R.string.viewer_alert_txt_fiexdLyaout),
                            Toast.LENGTH_LONG).show();
                popupManager.dismissPopup();
                popupManager.showPopup(ViewerPopupManager.POPUP_TYPE.VIEWER_SETTING_POPUP);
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
                viewerManager.closePopup();
                // Cleared so the next request builds a fresh ReadCompletePopup.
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
                // Until the session reports loaded, back does nothing here.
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

    /**
     * The callbacks use audioService directly, so it must be set before any of them fires.
     */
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
                    // The tag is set only when the toggle is checked. setChecked(false) notifies
                    // the listener only on a real state change, so the tag tells that listener why
                    // the change happened.
                    if (ttsToggle.isChecked()) {
                        ttsToggle.setTag("onTickCancel");
                        AppLog.debug2(logTag, "onTickCancel");
                    }
                    ttsToggle.setChecked(false);
                } else {
                    audioService.stopAudio(102);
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

            // Turns the top controls back on when the TTS popup closes.
            @Override
            public void onPopupClosing() {
                ttsToggle.setEnabled(true);
                backButton.setEnabled(true);
                closeButton.setEnabled(true);
                countdownText.setEnabled(true);
                ttsSettingButton.setEnabled(true);
                menuButton.setEnabled(true);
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
                // Checks the toggle only if it is off, tagging it first so the change listener can
                // tell a countdown start from a user tap.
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
        // Reuses the existing dialog. Dismissing before show keeps it from being shown twice.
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
                            // Makes the page view redraw before the screenshot is saved.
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

            // Scrolls back by memoScrollOffset only in media control mode, and only when
            // currentScrollY is greater than currentPage.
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

    /**
     * Three paths. With onlyKlover, it opens ReadCompleteActivity. Otherwise, when
     * getLastReadTime() is not 3 and the PDF mode preference has a non-empty value, it uses the
     * review popup. In all other cases it shows the last-page popup.
     */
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
                && !AppPreferences.getUsePdfModeValue().equals("")) {
            runPendingRefresh();
            // A ReadCompletePopup is built only once book info is ready or the end of the book was
            // reached. If a previous instance is no longer showing, it is dropped, so the next
            // call builds a new one.
            if (viewerManager == null
                    && (bookInfoReady || endOfBook)) {
                viewerManager = new ReadCompletePopup(this,
                        true, this.highlightList, this.bookmarks, bookInfo);
                viewerManager.showPopup();
            } else if (viewerManager != null && !viewerManager.isPopupShowing()) {
                viewerManager = null;
            } else if (viewerManager != null && viewerManager.isPopupShowing()) {
                // 리뷰화면이 이미 떠있다면
            }
        } else {
            // Keeps a second last-page popup from stacking on one already shown.
            if (currentPopup != null && currentPopup.isShowing()) {
                return;
            }

            currentPopup = createPopupWindow(R.layout.viewer_lastpage_popup);

            View em = findViewById(R.id.ePubViewer1);
            // Posting defers showAtLocation until the viewer view is attached. Showing a
            // PopupWindow before its anchor has a window token throws. That is logged here rather
            // than crashing.
            em.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentPopup.showAtLocation(
                                findViewById(R.id.ePubViewer1),
                                Gravity.CENTER, 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Keeps the font size in bookmarkState. On first use it starts from BookHelper.fontSize, or
     * from the default when that is null. Each call moves it one FONT_SIZE_STEP, in the direction
     * given by the sign of direction, and clamps it to MIN_FONT_SIZE..MAX_FONT_SIZE.
     */
    private void adjustFontSize(int direction) {
        if (bookmarkState == null)
            bookmarkState = BookHelper.fontSize == null ? ViewerPopupManager.DEFAULT_FONT_SIZE
                    : BookHelper.fontSize;

        bookmarkState += direction * ViewerPopupManager.FONT_SIZE_STEP;
        if (bookmarkState <= ViewerPopupManager.MIN_FONT_SIZE) {
            bookmarkState = ViewerPopupManager.MIN_FONT_SIZE;
        } else if (bookmarkState >= ViewerPopupManager.MAX_FONT_SIZE) {
            bookmarkState = ViewerPopupManager.MAX_FONT_SIZE;
        }

        // Maps the size to the seek bar as size / 10 - 8 (integer division). A size of 80 gives
        // progress 0, and 120 gives 4.
        brightnessBar2.setProgress(bookmarkState / 10 - 8);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initShareLayout() {
        controlLayout = (RelativeLayout) findViewById(R.id.viewer_share_layout);
        RelativeLayout shareLayout = (RelativeLayout) findViewById(R.id.share_layout);

        // A touch outside the share panel closes the layer. Returning true consumes every touch,
        // so none reach the page underneath while the layer is open.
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
                EBookCaseApplication.getInstance().logEvent("AImage_SNSShareCount");
                controlLayout.setVisibility(View.GONE);
                Intent intent = new Intent(ViewerEpubMainActivity.this, ImageShareActivity.class);
                // The image share screen receives chapterTitle under the selected-text key, along
                // with the book fields.
                intent.putExtra(TAG_SELECTED_TEXT, chapterTitle);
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

}
