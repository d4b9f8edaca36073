package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.norronex.epub.parser.common.ImageList;
import com.norronex.epub.viewer.BookHelper;
import com.norronex.epub.viewer.ViewerContainer;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.model.BookItem;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.ui.main.MainActivity;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.DateUtils;
import com.fenvovik.ebook.common.b2c.util.DensityUtil;
import com.fenvovik.ebook.common.b2c.util.ScreenUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.NotePopup;
import com.fenvovik.ebook.common.b2c.viewer.common.RegionInfo;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.MenuPopupManager;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerPopupManager;
import com.fenvovik.ebook.common.b2c.viewer.common.tts.TtsPopup;
import com.fenvovik.ebook.common.b2c.viewer.common.util.FullscreenUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.util.PageHistoryManager;
import com.fenvovik.ebook.common.b2c.viewer.common.util.ToastUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.util.ToolbarController;
import com.fenvovik.ebook.module.util.AppLog;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import media.audio.model.AudioClip;

public class ViewerEpubMainActivity extends Activity implements Runnable {

    @SuppressLint("StaticFieldLeak")
    public static ViewerContainer viewerContainer;
    private String bookPath;
    private ImageView backgroundImage;
    private PageHistoryManager historyManager;
    private int currentPage;
    private LinearLayout infoBar;
    private RelativeLayout settingsLayout;
    private TtsPopup ttsPopup;
    private RelativeLayout headerLayout;
    RelativeLayout topBar;
    private View dimView;
    private LinearLayout bottomLayout;
    AudioClip currentAudioContent;
    private TextView titleView;
    boolean isAudioPlaying;
    private ImageButton audioMenuButton;
    private TextView subTitleView;
    private ImageButton audioCloseButton;
    private ImageView coverImage;
    private ImageButton closeButton;
    ImageButton quickMenuButton;
    private Integer bookmarkState;
    private ImageButton topButton;
    private ImageButton bottomButton;
    ToggleButton audioPlayToggle;
    private ToggleButton audioRepeatToggle;
    private int audioIndex;
    SeekBar audioSeekBar;
    private TextView audioDurationText;
    private TextView pageInfoText;
    private AudioService audioService;
    private AudioService.PlaybackCallback audioCallback;
    private float fontScale;
    private RelativeLayout overlayLayout;
    private boolean isPageChanged;
    private boolean isFontChanged;
    private boolean endOfBook;
    private ViewerPopupManager popupManager;
    private MenuPopupManager menuManager;
    private boolean audioEnabled = false;
    final String logTag = ViewerEpubMainActivity.class.getSimpleName();
    private int openCount = 0;
    private boolean isToolbarVisible = true;
    private Dialog progressDialog = null;
    boolean isReady = false;
    private Handler uiHandler = new Handler();
    private boolean isLoaded = false;
    private ArrayList<BookItem> bookmarks = new ArrayList<BookItem>();
    private int speechPosition = -1;
    boolean isTtsActive = false;
    private NotePopup bookmarkCoach = null;
    HashMap<String, AudioClip> audioClips = new HashMap<>();
    boolean isSaved = true;
    private boolean isDragging = false;

    /**
     * Routes taps on links inside the page: web, mail and phone links open another app after the
     * user confirms, and every other link is treated as a jump inside the book.
     */
    private void bindTagClickListener() {
        viewerContainer.setOnTagClick(new ViewerContainer.OnTagClickListener() {
            @Override
            public void onLink(String url) {
                String s = URLDecoder.decode(url);
                String s1 = "";
                String s2 = s.replaceAll("file://", "");

                if (s2.startsWith("http") || (s2.startsWith("mailto") || (s2.startsWith("tel")))) {

                    Intent intent = null;

                    if (s2.startsWith("http")) {
                        Uri uri = Uri.parse(url);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    }
                    else if (s2.startsWith("mailto")) {
                        Uri uri = Uri.parse(url);
                        intent = new Intent(Intent.ACTION_SENDTO, uri);
                    }
                    else if (s2.startsWith("tel")) {
                        Uri uri = Uri.parse(url);
                        intent = new Intent(Intent.ACTION_DIAL, uri);
                    }

                    // One of the three branches above always matches, because the enclosing check
                    // allows only these prefixes, so the intent is never null here.
                    final Intent f_intent = intent;
                    // The dialog is kept in a field so each button listener can dismiss it; a
                    // later link tap replaces the field with a new dialog.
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
                                    // startActivity throws when no installed app handles the
                                    // intent; the toast reports that, and the dialog is dismissed
                                    // on both paths.
                                    try {
                                        startActivity(f_intent);
                                        progressDialog.dismiss();
                                    } catch (Exception e) {
                                        ToastUtil.show(ViewerEpubMainActivity.this, "해당 기능을 실행할 수 있는 앱이 없습니다.");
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
                    int indexOf = s2.indexOf("#");
                    // The split happens only when the file part before '#' is non-empty. For
                    // example, "ch2.xhtml#p5" gives file "ch2.xhtml" and id "p5", while "#p5" is
                    // passed on whole with an empty id.
                    if (indexOf != -1 && !s2.substring(0, indexOf).equals("")) {
                        s1 = s2.substring(indexOf + 1);
                        s2 = s2.substring(0, indexOf);
                    }

                    isFontChanged = true;

                    AppLog.debugIfEnabled(logTag, "onLink url = " + url);
                    AppLog.debugIfEnabled(logTag, "onLink id = " + s1);

                    // Speech and audio are stopped before the jump so they do not keep reading the
                    // page being left.
                    if (isTtsActive) {
                        speechPosition = 8000;
                        viewerContainer.stopSpeaking();
                        audioService.stopAudio(0);
                        ttsPopup.dismiss();
                    }

                    viewerContainer.goToLink(s2, s1);
                }

            }

            @Override
            public void onImageClick(String s) {
                try {
                    // Taps that arrive within 1000 ms of the last accepted one are dropped.
                    if (!MainActivity.throttleClick(1000)) {
                        return;
                    }
                    ArrayList<String> arrayListImages;
                    ImageList imgList = viewerContainer.getImageList();
                    arrayListImages = new ArrayList<String>();
                    for (int idx = 0; idx < imgList.getCount(); idx++) {
                        arrayListImages.add(imgList.get(idx));
                    }

                    Intent intent = new Intent(ViewerEpubMainActivity.this, ImageViewer.class);
                    // The image viewer receives the clicked path through AppPreferences, not
                    // through an intent extra.
                    AppPreferences.setImageViewerPath(s);

                    startActivity(intent);
                } catch (Exception e) {
                    AppLog.error2(logTag, e);
                }
            }

            @Override
            public void onNoteref(String s, String s1, Rect rect) {
                // An open menu is closed first so the note popup is not shown on top of it.
                if (ViewerEpubMainActivity.this.isReady) toggleHide();
                AppLog.warn2(logTag, "onNoteref s : " + s + " | s1 : " + s1 + " | rect : " + rect);

                RegionInfo regionInfoData;
                regionInfoData = new RegionInfo();

                regionInfoData.setAnchorView(findViewById(R.id.ePubViewer1));
                regionInfoData.setRect(rect);
                regionInfoData.setType(0);
                regionInfoData.setText(s1);
                // A new popup is built for every note reference and kept in bookmarkCoach, which
                // onDown advances with showNext.
                ViewerEpubMainActivity.this.bookmarkCoach = new NotePopup(ViewerEpubMainActivity.this, BookHelper.viewerTheme);
                ViewerEpubMainActivity.this.bookmarkCoach.init();
                ViewerEpubMainActivity.this.bookmarkCoach.setRegion(regionInfoData);
                ViewerEpubMainActivity.this.bookmarkCoach.show(-1, -1);
            }
        });
    }

    /**
     * Closes the viewer menus on the UI thread. Pending setting changes are applied once, and
     * isReady is then cleared to mark the menus closed.
     */
    private void toggleHide() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLog.info(logTag, "toggle hide");
                if (ttsPopup != null && ttsPopup.isShowing()) {
                    ttsPopup.dismiss();
                }

                boolean hasStatusBar = ScreenUtil.hasStatusBar(null);
                int visibility = View.GONE;
                if (hasStatusBar) {
                    FullscreenUtil.hideSystemUi(ViewerEpubMainActivity.this);
                    dimView.setVisibility(View.GONE);
                }

                ImageButton button;
                // When settings are hidden, only the close button is removed (GONE). Otherwise the
                // bars are hidden and the quick menu button becomes INVISIBLE, which keeps its
                // layout space.
                if (settingsLayout.getVisibility() == View.GONE) {
                    button = closeButton;
                } else {
                    adjustButtonMargins(false);
                    ToolbarController.getInstance().hideBars(topBar, bottomLayout);
                    button = quickMenuButton;
                    visibility = View.INVISIBLE;
                }

                button.setVisibility(visibility);

                if (popupManager != null) {
                    popupManager.applySettings();
                    viewerContainer.setSelectionDisabled(false);
                    AppLog.debug2(logTag, "m_settingsChanged " + ViewerPopupManager.settingsChanged);
                    // These flags are static on ViewerPopupManager, so they are reset here once
                    // applied; otherwise the next close would refresh again.
                    if (ViewerPopupManager.settingsChanged) {
                        clearMemoTags();
                        if (BookHelper.savedFontSize == null) bookmarkState = null;
                        viewerContainer.refresh();
                    }

                    if (ViewerPopupManager.fontSizeChanged) {
                        // The flag is cleared before the check runs, so the font-size follow-up
                        // happens only once per change.
                        ViewerPopupManager.fontSizeChanged = false;
                        checkWebViewVersion();
                    }

                    ViewerPopupManager.settingsChanged = false;
                    popupManager = null;
                }

                if (menuManager != null) menuManager = null;
                isReady = false;
            }
        });
    }

    /**
     * Shows the audio controls for the clip registered under audioId. An unknown id returns early,
     * after the top bar and quick menu have already been hidden.
     */
    final void setPlayAudio(final String audioId, final double time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLog.info(logTag, "setPlayAudio [" + audioId + "][" + time + "]");
                ViewerBridge.getInstance().onAudioPlay(ViewerEpubMainActivity.this);
                isAudioPlaying = true;
                topBar.setVisibility(View.INVISIBLE);
                quickMenuButton.setVisibility(View.INVISIBLE);
                currentAudioContent = audioClips.get(audioId);
                AudioClip clip = currentAudioContent;
                if (clip == null) {
                    return;
                }
                double duration = clip.getDuration();
                boolean repeat = currentAudioContent != null && currentAudioContent.isRepeat();
                audioMenuButton.setVisibility(View.VISIBLE);
                // Mark the toggle so its listener knows the check came from here
                if (!audioPlayToggle.isChecked()) {
                    audioPlayToggle.setTag("playAudio");
                }
                audioPlayToggle.setChecked(true);
                audioCloseButton.setVisibility(View.VISIBLE);
                if (viewerContainer.isRepeatSupported()) {
                    audioRepeatToggle.setChecked(repeat);
                } else {
                    audioRepeatToggle.setChecked(false);
                }
                // The seek bar counts whole seconds, truncated, while the label is formatted from
                // milliseconds. For example, 83.6 s gives a max of 83 and a label built from 83600
                // ms.
                audioSeekBar.setMax((int) duration);
                audioDurationText.setText(DateUtils.formatDuration((int) (duration * 1000.0), false));
                if (!isReady) {
                    showAudioControls();
                }
                // A fresh listener replaces the previous one on every call.
                audioSeekBar.setOnSeekBarChangeListener(new AudioSeekBarListener());
            }
        });
    }

    private void bindTextSelectionListener() {
        viewerContainer.setOnTextSelection(new ViewerContainer.OnTextSelectionListener() {

            @Override
            public void onSelectionEnd() {
                AppLog.info(logTag, "onTextSelection end");
                dismissContextPopup();
            }

            @Override
            public void onMemoOverflow() {

                EBookCaseApplication.getInstance().logEvent("AMemoTryingLimitCount");

                ToastUtil.show(ViewerEpubMainActivity.this, "메모는 2,000자를 초과할 수 없습니다");
            }

            @Override
            public void onSelectionError(BookHelper.SelectionErrorType errorType) {
                EBookCaseApplication.getInstance().logEvent("AHighlightLimitCount");

                String msg = null;
                // Other error types are still logged as an event but show no toast.
                if (errorType == BookHelper.SelectionErrorType.TYPE_NEW_OVERFLOW || errorType == BookHelper.SelectionErrorType.TYPE_MERGE_OVERFLOW) {
                    msg = "최대 1,000자까지 선택 가능합니다.";
                }
                else if (errorType == BookHelper.SelectionErrorType.TYPE_CONTINUE_DISABLE) {
                    msg = "최대 1,000자까지만 형광펜이 가능하여 페이지 넘김이 제한됩니다";
                }
                if (msg != null) {
                    ToastUtil.show(ViewerEpubMainActivity.this, msg);
                }
            }

            @Override
            public void onSelectionStart() {
                AppLog.info(logTag, "onTextSelection start.");
                if (ViewerEpubMainActivity.this.isReady) toggleSettingsPopup();
            }

        });
    }

    /**
     * A null window is a no-op. Exceptions from dismissing or from hiding the system UI are
     * ignored so that closing a popup never raises an error to the caller.
     */
    private void dismissPopup(PopupWindow window) {
        if (window == null) return;

        try {
            window.dismiss();
            FullscreenUtil.hideSystemUi(ViewerEpubMainActivity.this);
        } catch (Exception e) {

        }
    }

    private void applyPageEffect(String pageEffect) {

        // Parsing happens outside the try, so a non-numeric value throws to the caller rather than
        // falling back.
        int effect = Integer.parseInt(pageEffect);
        try {
            viewerContainer.setPageEffect(effect);
            // Only effect 1 installs the push animations, in both directions.
            if (effect == 1) {
                viewerContainer.setPageAnimation(true, R.anim.reader_ani_push_left_in, R.anim.reader_ani_push_left_out);
                viewerContainer.setPageAnimation(false, R.anim.reader_ani_push_right_in, R.anim.reader_ani_push_right_out);
            }

            titleView.setVisibility(effect == 3 ? View.GONE : View.VISIBLE);

            topButton.setVisibility(View.GONE);
            bottomButton.setVisibility(View.GONE);

            viewerContainer.requestLayout();
        } catch (Exception e) {
            // Any failure while applying the effect retries with effect 1.
            applyPageEffect("1");
        }
    }

    private void bindTouchListener() {
        viewerContainer.setOnTouchEventListener(new ViewerContainer.OnTouchEventListener() {
            @Override
            public void onSwipe() {
                handleExit();
            }

            @Override
            public void onUp(BookHelper.ClickArea area) {

                AppLog.info(logTag, "EPubViewer::onUp");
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
                    bookmarkCoach.showNext();
                }
            }

            @Override
            public void onDragStateChanged(final int state) {
                ViewerEpubMainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dragging adjusts the font size only on EINK builds. State 0 ends the
                        // drag; any other state is a step while the settings panel is open.
                        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                            if (state == 0) {
                                overlayLayout.setVisibility(View.GONE);
                                if (settingsLayout.getVisibility() == View.VISIBLE && isDragging) {
                                    // The value kept in bookmarkState is applied as the font size
                                    // and then cleared, so a later drag end without a new drag
                                    // does nothing.
                                    BookHelper.setFontSize(bookmarkState);
                                    bookmarkState = null;
                                    backgroundImage.setVisibility(View.VISIBLE);
                                    viewerContainer.refresh();
                                    checkWebViewVersion();
                                    isDragging = false;
                                }
                            } else if (settingsLayout.getVisibility() == View.VISIBLE) {
                                overlayLayout.setVisibility(View.VISIBLE);

                                // Steps arriving within 30 ms of the previous one are skipped.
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
     * With more than one history entry the answer comes from the history; a single entry always
     * counts as having a next page, and an empty history never does.
     */
    private boolean hasNextPage() {
        if (historyManager.getCount() > 1) {
            return historyManager.hasNext();
        } else if (historyManager.getCount() == 1) return true;
        else return false;
    }

    /**
     * Moves the top and bottom buttons clear of the bars when isAdjust is true, and back to the
     * base margin otherwise. Nothing moves while TTS is active.
     */
    private void adjustButtonMargins(boolean isAdjust) {
        if (isTtsActive) return;

        int marginDp = 14;
        // 14 dp converted to pixels; for example, at density 2 this is 28 px.
        int margin = (int) DensityUtil.dpToPx(this, marginDp);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topButton.getLayoutParams();
        if (topButton.getVisibility() == View.VISIBLE) {
            int hideHeight;
            if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                hideHeight = topBar.getHeight() + ScreenUtil.getNotchSize(this);
            }
            else {
                // Outside EINK the margin is counted twice. With a 112 px bar and a 28 px margin,
                // the adjusted top margin is 112 + 28 + 28 = 168 px.
                hideHeight = topBar.getHeight() + margin;
            }
            layoutParams.topMargin = isAdjust ? hideHeight + margin : margin;
        } else {
            // A hidden button always gets the base margin, so it is not left offset after the bars
            // change.
            layoutParams.topMargin = margin;
        }
        topButton.setLayoutParams(layoutParams);
        topButton.invalidate();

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

    private void bindViewerStateListener() {
        viewerContainer.setOnViewerState(new ViewerContainer.OnViewerStateListener() {

            @Override
            public void onEnd() {
                AppLog.info(logTag, "Viewer State : onEnd() ");
            }

            @Override
            public void onStart() {
                AppLog.info(logTag, "Viewer State : onStart() ");
            }
        });
    }

    private boolean isLastPage() {
        return historyManager.isLast();
    }
}
