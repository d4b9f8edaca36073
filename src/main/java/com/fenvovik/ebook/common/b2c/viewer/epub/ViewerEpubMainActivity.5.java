package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.norronex.epub.viewer.BookHelper;
import com.norronex.epub.viewer.Bookmark;
import com.norronex.epub.viewer.Highlight;
import com.norronex.epub.viewer.ViewerContainer;
import com.norronex.tts.TtsData;
import com.norronex.tts.TtsDataInfoListener;
import com.norronex.tts.TtsHighlighterListener;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.ContentItem2;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.viewer.common.Coachmark;
import com.fenvovik.ebook.common.b2c.viewer.common.RegionInfo;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ReadCompletePopup;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerState;
import com.fenvovik.ebook.common.b2c.viewer.common.util.FullscreenUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.util.HistoryManager;
import com.fenvovik.ebook.module.util.AppLog;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ViewerEpubMainActivity extends Activity implements Runnable{

    /**
     * Sentinel values held in speechPosition alongside real positions, and -1 before any speech.
     * Real positions must stay distinct from 9999 and 8000, or the TTS callbacks will misread
     * them.
     */
    private static final int SPEECH_POSITION_MOVE_PAGE = 9999;
    private static final int SPEECH_POSITION_INITIALIZE_PAGE = 8000;

    RelativeLayout rootLayout;
    RelativeLayout bottomSeekbarLayout;
    LinearLayout bottomLayout;
    private RelativeLayout controlLayout;
    RelativeLayout audioPanel;
    RelativeLayout audioPanel2;

    private ImageButton menuButton;
    private ImageButton hearButton, bookStyleButton, captureButton, backButton2, color4Button;
    ToggleButton ttsToggle;
    private ToggleButton autoPlayToggle;
    private ImageView reviewButton;
    private LinearLayout coachMarkLayout;
    private AudioService audioService;
    private int pendingPage = 0;
    private boolean audioEnabled = true;
    boolean audioActive;
    private com.fenvovik.ebook.common.b2c.viewer.common.tts.TtsPopupController contextMenu;
    private TextView titleText2, durationText2;

    /**
     * Static, so every instance of this activity shares one container. The last assignment wins.
     */
    @SuppressLint("StaticFieldLeak")
    public static ViewerContainer viewerContainer;

    final String logTag = ViewerEpubMainActivity.class.getSimpleName();
    private boolean isInitialized = false;
    private ReadCompletePopup viewerManager;
    boolean isReady = false;
    private Handler handler2 = new Handler();
    private boolean isExiting = false;
    private boolean autoTurning = false;
    private PopupWindow popupWindow = null;
    private ArrayList<ContentItem2> highlightList = new ArrayList<>();
    private int speechPosition = -1;
    boolean isTtsActive = false;
    private boolean isPageTurnBlocked = false;
    private int contextMenuPosition;
    private Highlight selectedHighlight;
    private BookHelper.ContextMenuType contextMenuType;
    private float fontScale;
    private PopupWindow currentPopup;
    private com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2 bookInfo;
    private Coachmark coachMarkManager = null;
    private HistoryManager historyManager;
    private boolean isHistoryNavigating = false;
    private int menuHeight;
    private int pageHeight;

    private boolean goHistoryBack() {
        try {

            AppLog.info(logTag, "goHistoryBack");

            int position = historyManager.getCurrentIndex();
            AppLog.debug(logTag,  " size :" + historyManager.size() + ", index : " + position);
            // At the newest entry, back returns to the last reading position and sets
            // isHistoryNavigating instead of stepping the index.
            if( position == (historyManager.size() - 1) ){  //  마지막 북마크인경우
                AppLog.info(logTag, "goHistoryBack lastItem ");
                isHistoryNavigating = true;
                viewerContainer.returnToLastPosition();
            } else { // 스택에서 빼고 가져옴
                AppLog.info(logTag, "goHistoryBack not lastItem");
                // The index is moved before the entry is checked, so a null entry still moves it.
                // Any exception here, such as from an out-of-range index, is logged and reported
                // as false.
                historyManager.setCurrentIndex(position - 1);
                if (historyManager.get(position - 1) != null) {
                    viewerContainer.goToBookmark((Bookmark) historyManager.get(position - 1));
                }
            }
            updateNavigationButtons();

            // Any history jump while speaking resets the speech state to INITIALIZE_PAGE, clears
            // TTS, stops audio and closes the TTS popup. Speech resumes from the new page, not the
            // old position.
            if( isTtsActive ){
                speechPosition = SPEECH_POSITION_INITIALIZE_PAGE;
                viewerContainer.clearTtsState();
                audioService.stopAudio(0);
                contextMenu.dismissPopup();
            }

            return true;
        } catch (Exception e) {
            AppLog.error(logTag, e);
            return false;
        }
    }

    /**
     * Pages turn only when no popup, read-complete popup, TTS, block, view mode 3 or audio is
     * active, and the control layout is hidden.
     */
    private void turnPage(String event, int i) {
        if ((this.currentPopup == null || !this.currentPopup.isShowing())
                && (this.viewerManager == null || !this.viewerManager.isPopupShowing())
                && !this.isTtsActive
                && !this.isPageTurnBlocked
                && BookHelper.viewMode != 3
                && !this.audioActive) {
            if (this.controlLayout.getVisibility() != 0) {
                this.isReady = true;
                this.runPendingRefresh();
                this.dismissPopup(this.popupWindow);
                this.viewerContainer.clearSelection();
                if (!event.equals("prior")) {
                    if (event.equals("next")) {
                        // In RTL books "next" moves to the previous page and "prior" to the next
                        // page. When i is 21 for next, or 22 for prior, the direction is not
                        // swapped.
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

                // Runs after every turn this method makes.
                this.handleExit();
            }
        }
    }

    private void initErrorReporter() {
            this.viewerContainer.setOnReportError(new ViewerContainer.OnReportErrorListener() {
                @Override
                public void onReportError(int errorCode) {
                    // Code 0 closes the viewer. Codes 1, 2, 3 and 5 show a message, and other
                    // codes are ignored.
                    switch (errorCode){
                        case 0:
                            AppLog.info(logTag, "setOnReportError code 0");
                            finish();
                            return;
                        case 1:
                            Toast.makeText(ViewerEpubMainActivity.this, "선택할 수 없는 텍스트 입니다.", 1).show();
                            return;
                        case 2:
                            Toast.makeText(ViewerEpubMainActivity.this, "북마크 정보를 얻을 수 없습니다.", 1).show();
                            return;
                        case 3:
                            Toast.makeText(ViewerEpubMainActivity.this, "선택한 텍스트 블럭이 너무 큽니다.", 1).show();
                            return;
                        case 5:
                            Toast.makeText(ViewerEpubMainActivity.this, "주석 표시를 할 수 없습니다.", 1).show();
                        default:
                    }
                }
            });
    }

    private boolean goHistoryNext() {
        try {

            AppLog.info(logTag, "goHistoryNext");
            int position = historyManager.getCurrentIndex();
            AppLog.debug(logTag,  " size :" + historyManager.size() + ", index : " + position);
            // There is no upper bound check. The index advances first, and the jump happens only
            // when the entry is non-null.
            historyManager.setCurrentIndex( position + 1);
            if( historyManager.get(position + 1) != null ) viewerContainer.goToBookmark((Bookmark) historyManager.get(position + 1));

            updateNavigationButtons();

            if (isTtsActive) {
                speechPosition = SPEECH_POSITION_INITIALIZE_PAGE;
                viewerContainer.clearTtsState();
                audioService.stopAudio(0);
                contextMenu.dismissPopup();
            }

            return true;
        } catch (Exception e) {
            AppLog.error(logTag, e);
            return false;
        }
    }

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
                // Default popup, replaced below for modify and continue types. Other types show
                // this one.
                popupWindow = createContextMenuPopup(R.layout.viewer_comment_show_popup, type, -1);

                // With TYPE_MODIFY and an id that matches no highlight, the default popup from
                // above is kept, contextMenuPosition stays -1 and selectedHighlight keeps its
                // previous value.
                if (type == BookHelper.ContextMenuType.TYPE_MODIFY) {
                    FullscreenUtil.applyFullscreen(ViewerEpubMainActivity.this);
                    ViewerEpubMainActivity.viewerContainer.getCurrentSpineInfo().getFilePath().toLowerCase();
                    if (highlightId != null) {
                        for (Highlight highlight : viewerContainer.getHighlights()) {
                            if (highlightId.equals(highlight.highlightID)) {
                                ViewerEpubMainActivity.this.selectedHighlight = highlight;
                                if (highlight.isMemo()) {
                                    isCommentPopup = true;
                                    popupWindow = createMemoPopup(R.layout.viewer_comment_memo_edit_popup, highlight.memo, highlight.colorIndex);
                                } else {

                                    popupWindow = createContextMenuPopup(R.layout.viewer_comment_show_popup, type, highlight.colorIndex);
                                }
                                // The highlight's color index is remembered so the menu can mark
                                // the current color.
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

                // The popup is closed first if it is already showing, so showPopupAt always starts
                // from a hidden window.
                if (popupWindow != null && ViewerEpubMainActivity.this.popupWindow.isShowing()) {
                    try {
                        popupWindow.dismiss();
                    } catch (Exception e) {
                    }
                }
                viewerContainer.setContextMenuPopup(popupWindow);
                showPopupAt(popupWindow, menuHeight, pageHeight, isCommentPopup);
            }

            @Override
            public void onHideSelectionMenu() {
                dismissPopup(popupWindow);
            }
        });
    }

    /**
     * Percent to factor, so 150 becomes 1.5.
     */
    private void setZoomPercent(double zoomPercent) {
        this.viewerContainer.setZoom(zoomPercent / 100);
    }

    private void setBookDataPaths() {
        String strLocPathNewUrl = "";
        // Per-user files are kept in a user sub-folder of the book directory
        if(bookInfo.getVersion().equals("")){
            if(bookInfo.getLastReadTime() != 3){
                if(AppPreferences.hasDeviceIdentifiers()){
                    strLocPathNewUrl = AppPreferences.getUserDirectoryName() + File.separator;
                }
                // If there is no user folder name, the static BookHelper file names are not
                // touched and keep whatever values they held before.
                if (!strLocPathNewUrl.equals("")) {
                    // The sub-folder is created under the download location before any of these
                    // files are written.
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

    private void initTtsListener() {
        this.viewerContainer.setOnTTSDataInfoListener(new TtsDataInfoListener() {
            @Override
            public void onSpeechPositionChanged(final int position) {
                AppLog.verbose(ViewerEpubMainActivity.this.logTag, "onSpeechPositionChanged speechPosition = " + speechPosition);
                AppLog.verbose(ViewerEpubMainActivity.this.logTag, "onSpeechPositionChanged position = " + position);
                setLoadingVisible(false);

                // A -1 position ends the current data. What happens next depends on the sentinel
                // in speechPosition: INITIALIZE requests TTS for the current page, MOVE_PAGE
                // restarts at 0 and plays, and any other value turns to the next page.
                if (position == -1) {
                    if (ViewerEpubMainActivity.this.speechPosition != SPEECH_POSITION_MOVE_PAGE) {
                        if (ViewerEpubMainActivity.this.speechPosition == SPEECH_POSITION_INITIALIZE_PAGE) {
                            viewerContainer.requestPageTts();
                        } else {
                            ViewerEpubMainActivity.viewerContainer.goNextPage();
                        }
                    } else {
                        ViewerEpubMainActivity.this.speechPosition = 0;
                        ViewerEpubMainActivity.this.audioService.playAudio(1000);
                    }
                } else if (ViewerEpubMainActivity.this.speechPosition != SPEECH_POSITION_MOVE_PAGE) {
                    if (speechPosition != SPEECH_POSITION_INITIALIZE_PAGE) {
                        ViewerEpubMainActivity.this.speechPosition = position;
                        ViewerEpubMainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checking the toggle is the first start. Playback is requested
                                // directly only when the toggle is already on.
                                if (!ViewerEpubMainActivity.this.ttsToggle.isChecked()) {
                                    ViewerEpubMainActivity.this.ttsToggle.setChecked(true);
                                } else {
                                    ViewerEpubMainActivity.this.audioService.playAudio(1001);
                                }
                            }
                        });
                    } else {
                        ViewerEpubMainActivity.this.speechPosition = position;
                    }
                } else {
                    ViewerEpubMainActivity.this.speechPosition = position;
                    ViewerEpubMainActivity.this.audioService.playAudio(1000);
                }
                // The toggle is re-enabled on every position callback, including -1, on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ttsToggle.setEnabled(true);
                    }
                });
            }

            @Override
            public void ttsDataFromSelection(TtsData tts, final int position) {
                ViewerEpubMainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoadingVisible(false);
                        AppLog.verbose(ViewerEpubMainActivity.this.logTag, "ttsDataFromSelection index = " + position + "     speechPosition = " + ViewerEpubMainActivity.this.speechPosition);
                        ViewerEpubMainActivity.this.speechPosition = position;
                        if (ViewerEpubMainActivity.this.ttsToggle.isChecked() == true) {
                            ViewerEpubMainActivity.this.audioService.playAudio(104);
                        } else {
                            // The tag is set before checking, so whatever reacts to the toggle can
                            // tell this start came from a text selection.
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
     * Builds a full-display popup, not focusable and closed by outside touches. Its buttons call
     * dismissPopup(), which acts on currentPopup, so the window closes only if it was stored
     * there.
     */
    private PopupWindow createPopupWindow(int layoutId) {
        LayoutInflater inflater = this.getLayoutInflater();
        View contentView = inflater.inflate(layoutId, null, false);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        final PopupWindow popupWindow;
        contentView.measure(0, 0);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        popupWindow = new PopupWindow(contentView, width, height, false);
        popupWindow.setOutsideTouchable(true);

        contentView.findViewById(R.id.viewer_lastpopup_goto_firstpage_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last-updated time is recorded before leaving the popup, both for going to
                // the first page and for closing the viewer.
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
     * Runs on the UI thread, so it may be called from any thread.
     */
    private void hideToolbarButtons() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewerEpubMainActivity.this.autoPlayToggle.setVisibility(View.GONE);
                ViewerEpubMainActivity.this.hearButton.setVisibility(View.GONE);
                ViewerEpubMainActivity.this.bookStyleButton.setVisibility(View.GONE);
                ViewerEpubMainActivity.this.captureButton.setVisibility(View.GONE);
                ViewerEpubMainActivity.this.audioPanel2.setVisibility(View.GONE);
            }
        });
    }

    private void initTtsHighlighter() {
        this.viewerContainer.setOnTTSHighlighterListener(new TtsHighlighterListener() {
            @Override
            public void moveToNextForHighlighter() {
                // No automatic page turn while exiting or while an auto turn is in progress. The
                // turn is posted to the container's message queue rather than run inside the
                // listener call.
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
     * The reference is cleared only after a successful dismiss. A failed dismiss is swallowed and
     * keeps the reference.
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
     * Adds a step only for each guide not yet recorded as shown. The review step also needs its
     * button to be visible.
     */
    private void showCoachMarks() {
        this.coachMarkManager = new Coachmark(this, 0);
        if (this.reviewButton.getVisibility() == View.VISIBLE && !AppPreferences.isViewerEpubNavigatorCoachInfo1()) {
            RegionInfo difReReview1Region = new RegionInfo();
            View view = this.findViewById(R.id.viewer_top_review);
            difReReview1Region.setView(view);
            difReReview1Region.setIndex(2131231415);
            difReReview1Region.setTag(this.getResources().getString(R.string.coachmark_guide1));
            this.coachMarkManager.addStep(difReReview1Region);
        }

        if (!AppPreferences.isViewerEpubNavigatorCoachInfo2()) {
            RegionInfo difReReview2Region = new RegionInfo();
            View view = this.findViewById(R.id.navi_icon_hear);
            difReReview2Region.setView(view);
            difReReview2Region.setIndex(2131231402);
            difReReview2Region.setTag(this.getResources().getString(R.string.coachmark_guide2));
            this.coachMarkManager.addStep(difReReview2Region);
        }

        if (!AppPreferences.isViewerEpubNavigatorCoachInfo3()) {
            RegionInfo difReReview3Region = new RegionInfo();
            View view = this.findViewById(R.id.navi_icon_book_style);
            difReReview3Region.setView(view);
            difReReview3Region.setIndex(2131231432);
            difReReview3Region.setTag(this.getResources().getString(R.string.coachmark_guide3));
            this.coachMarkManager.addStep(difReReview3Region);
        }

        this.coachMarkManager.showStep(-1, -1);
        // Each step seen marks its own guide as shown, by view id, so it is not added again next
        // time.
        this.coachMarkManager.setStepListener(new Coachmark.StepListener() {
            @Override
            public void onStep(View view) {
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
        // The coach mark layout is hidden when the guide closes, however many steps were seen.
        this.coachMarkManager.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewerEpubMainActivity.this.coachMarkLayout.setVisibility(View.GONE);
            }
        });
    }
}
