/*
 * Drives the menus and controls around a PDF reader screen: the top and bottom bars, the page seek
 * bars, the text-to-speech (TTS) and media playback controls, screen lock, handwriting mode and
 * first-run coach marks. The constructor finds every view in the passed layouts, wires click
 * listeners, and subscribes to the view model and the PDF view's streams. Most actions end in
 * calls on the shared BCPdfView or in integer-coded messages posted to eventHandler, which the
 * host handles. Page events come back in through onEvent, and the host calls showMenu and hideMenu
 * to slide the bars. TTS state lives in the start button's tag, the visibility of the start and
 * pause buttons, and whether a settings dialog or sheet is showing.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.ui.main.KStoreHubActivity;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2;
import com.fenvovik.ebook.common.b2c.viewer.common.tts.TtsCountdownDialog;
import com.fenvovik.ebook.common.b2c.viewer.common.tts.TtsManagerBase;
import com.fenvovik.ebook.common.b2c.viewer.common.tts.TtsSettingDialog;
import com.fenvovik.ebook.common.b2c.viewer.pdf.ViewerPdfMainActivity;
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.WriteViewModel;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.write.WritePanelLayout;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.write.WriteSeekBar;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.write.WriteSeekBarListener;

import app.prefs.AppPreferences;
import app.ui.coachmark.CoachmarkStep;
import app.ui.coachmark.CoachmarkView;

import db.NavigatorContract;

import com.fenvovik.ebook.common.b2c.viewer.pdf.model.ViewerConfig;

import androidx.core.content.ContextCompat;

import gb.ViewUtil2;

import logging.AppLog;

import io.reactivex.rxjava3.subjects.PublishSubject;

import viewer.NumberUtil;
import viewer.SlideAnimator;
import viewer.ToastHelper;
import viewer.WindowHelper;
import viewer.option.MediaController2;
import listener.OptionCallback;

import yc.SchedulerProvider;

import udk.android.reader.view.pdf.PDFView;
import udk.android.util.ThreadUtil;

/**
 * Implements NavigatorContract, so the host screen drives it through onEvent, showMenu, hideMenu,
 * clickReadButton, closeTtsDialog, isInputBlocked and destroy.
 */
public class PdfNavigatorView implements NavigatorContract {
    /*
     * ==============================================================================================
     *   Constants
     * ==============================================================================================
     */
    
    private static final String TAG = "NavigatorView";

    /*
     * ==============================================================================================
     *   Views
     * ==============================================================================================
     */
    private final Context context;
    /**
     * Receives every message this class sends, as a bare `what` code or with an obj payload built
     * by sendTtsMessage.
     */
    private final Handler eventHandler;

    /**
     * Shared reader view: page moves, history, media playback and the audio-touch flag all go
     * through it.
     */
    private final BCPdfView pdfView;

    private final ViewGroup topLayout;
    private final ViewGroup bottomLayout;
    /**
     * The layout that holds the media player controls, which initMediaControls looks up; the
     * separate mediaLayout field is a child view found inside it.
     */
    private final ViewGroup mediaRootLayout;
    /**
     * When true, the media player is used in place of TTS: the hear button resumes media, and fast
     * seek and repeat controls stay hidden.
     */
    private final boolean isLimitedMode;

    private final ImageButton lockButtonTop;
    private final ImageButton lockIconButton;
    /**
     * Page-count display format used by updatePageCountText ("0", "1" or any other value);
     * showMenu reloads it from ViewerSettings2 each time the menu opens.
     */
    private String mode;
    private final ImageButton lockLabelButton;
    /**
     * These are final fields with constant initializers, so they count as constant expressions and
     * can serve as case labels in triggerTtsButton.
     */
    public final int modeStart = 1;
    public final int modePause = 2;
    public final int modeStop = 3;

    private ConstraintLayout hearingLayout;
    private RelativeLayout mediaSeekBarLayout;
    private ConstraintLayout ttsSeekBarLayout;
    private ConstraintLayout bottomSeekBarLayout;
    private ViewGroup mediaLayout;
    private ImageView fastBackwardButton, fastForwardButton, mediaPauseButton,
            mediaResumeButton, repeatOnButton, repeatOffButton;
    private LinearLayout mediaStopButton;
    private SeekBar mediaSeekBar;
    private TextView mediaTimeText, mediaTotalTimeText, ttsPageCountText;

    private TtsSettingDialog ttsSettingDialog;
    private TtsCountdownDialog ttsSettingSheet;

    private ImageView libraryButton, searchButton, reviewButton,
            orientationButton, finishTtsButton, bookmarkButton;

    private ConstraintLayout hearingNavLayout, readingNavLayout, ttsSeekBarBottomLayout;
    private TextView ttsPageCount;
    private SeekBar ttsSeekBar;

    /** top: TTS mode */
    private ConstraintLayout topTtsNavLayout;

    private ImageButton hearButton, outlineButton, annotationButton, screenLockButton, settingButton,
            brightnessButton;
    private LinearLayout readButton;
    private ImageButton startButton, pauseButton, beforeButton, nextButton;
    private LinearLayout ttsSettingLayout;

    private ImageView countdownIcon;
    private TextView countdownText;
    private TextView pageCountText;
    private ImageButton previousPageButton, nextPageButton;
    private SeekBar pageSeekBar;

    /**
     * Supplies finger-mode and pen-support flags; observing it is deferred until the screen-lock
     * coach mark has been seen.
     */
    WriteViewModel viewModel;
    WritePanelLayout writePanel;
    WriteSeekBar writeSeekBar;

    /*
     * ==============================================================================================
     *   Interactive variables
     * ==============================================================================================
     */
    private boolean clickGuard = false;
    /**
     * Bound to the looper of the thread that built this object; it only clears clickGuard after a
     * delay.
     */
    private final Handler delayHandler = new Handler();
    /**
     * Set when the user enters hearing mode from the hear button; while true, updateLockButtons
     * leaves the lock buttons alone, and reading mode clears it.
     */
    private boolean ttsPending = false;
    /**
     * Mirrors the last value given to setScreenLocked; hideMenu reads it, while other paths read
     * screenLockButton's selected state.
     */
    private boolean screenLocked = false;
    /**
     * Holds the current guide overlay so that a new showCoachMarks call can dismiss the previous
     * one first.
     */
    private CoachmarkView coachMark = null;

    /**
     * Told onOptionChanged(false) when TTS playback is started from the start button; it may be
     * null.
     */
    private OptionCallback optionListener;

    /**
     * Callback object handed to every TTS settings dialog and sheet; built once in
     * initTtsListener.
     */
    private TtsManagerBase.PlaybackControls ttsListener;

    /**
     * Collects Rx subscriptions so destroy can dispose them together.
     */
    private io.reactivex.rxjava3.disposables.CompositeDisposable subscriptions = new io.reactivex.rxjava3.disposables.CompositeDisposable();
    /**
     * Emits true when the screen-lock coach step is dismissed; the constructor uses it to start
     * observing finger mode late.
     */
    PublishSubject<Boolean> screenLockSubject = PublishSubject.create();

    /*
     * ==============================================================================================
     *   Constructor
     * ==============================================================================================
     */
    public PdfNavigatorView(
            Context context,
            Handler eventHandler,
            BCPdfView pdfView,
            ViewGroup topViewerLayout,
            ViewGroup bottomViewerLayout,
            ViewGroup mediaLayout,
            ImageButton btnFingerOn,
            ImageButton imgbtnFingerOn,
            boolean isLimitedPlaybackMode, String pageMode, ImageButton btnFingerOn1, WriteViewModel viewModel) {
        // The view model is assigned first because initTtsControls reads its pen-support flag to
        // choose the write panel.
        this.viewModel = viewModel;
        this.context = context;
        this.eventHandler = eventHandler;
        this.pdfView = pdfView;
        this.topLayout = topViewerLayout;
        this.bottomLayout = bottomViewerLayout;
        this.mediaRootLayout = mediaLayout;
        this.isLimitedMode = isLimitedPlaybackMode;
        this.lockButtonTop = btnFingerOn;
        this.lockIconButton = imgbtnFingerOn;
        this.mode = pageMode;
        this.lockLabelButton = btnFingerOn1;

        // The top lock button toggles screen lock in the same way as the bottom screen-lock icon.
        this.lockButtonTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleScreenLock();
            }
        });

        // Order matters: initTopMenu sets the top-bar buttons and initPageButtons sets
        // pageSeekBar, and applyMenuTheme uses both. initTtsControls sets writePanel, which is
        // checked below.
        initTopMenu();
        initTtsControls();
        initPageButtons();
        applyMenuTheme();

        // Guide
        if(AppPreferences.Companion.getInstance().isViewerCoachMarkInfo3()) {
            // Once the screen-lock guide has been seen, finger-mode changes are observed at once.
            // Otherwise observation waits for screenLockSubject, which fires when that guide step
            // is dismissed.
            observeViewModel();
        } else {
            subscriptions.add(screenLockSubject.observeOn(SchedulerProvider.mainThread())
                    .subscribe(this::onViewModelReady));
        }

        // Subscribes to the PDF view's history-state stream; the subscription only logs each
        // value.
        observeIndexChanges();

        // 手書き : view model set
        if (writePanel != null) {
            // writePanel stays null when initTtsControls could not resolve it, and then none of
            // the undo, redo or done buttons are wired.
            writePanel.setWriteViewModel(viewModel);

            // Undo
            this.writePanel.getBinding().btnUndo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PdfNavigatorView.this.pdfView.undoLastStep();
                }
            });

            // Redo
            this.writePanel.getBinding().btnRedo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PdfNavigatorView.this.pdfView.redoLastStep();
                }
            });

            // 手書きモードキャンセル
            this.writePanel.getBinding().btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing handwriting first exports the annotations, then leaves finger
                    // mode.
                    PdfNavigatorView.this.pdfView.exportXfdfAnnotations();
                    try {
                        // In finger mode without pen support, showMenu slid the top bar out. It is
                        // slid back in here, and any exception while reading the flags is ignored.
                        if (Boolean.TRUE.equals(PdfNavigatorView.this.viewModel.isFingerModeOn())
                                && Boolean.FALSE.equals(viewModel.getHasPenSupport())){
                            SlideAnimator.getInstance().slideIn(topViewerLayout, null);
                        }
                    }catch (Exception e){

                    }
                    // Turning finger mode off also reaches onFingerModeChanged through the
                    // observed LiveData, once observation has started.
                    viewModel.setFingerModeAndRefresh(false);
                }
            });
        }
    }

    /**
     * Subscriber for screenLockSubject; only a true value starts finger-mode observation.
     */
    private void onViewModelReady(Boolean ready) {
        if (ready) {
            observeViewModel();
        }
    }

    /**
     * Looks up the media player views, sets their starting visibility for limited or full mode,
     * and installs the MediaController2 callbacks and button handlers on the PDF view.
     */
    private void initMediaControls() {
        hearingLayout = bottomLayout.findViewById(R.id.navi_hearing);
        mediaSeekBarLayout = mediaRootLayout.findViewById(R.id.viewer_bottom_media_seekbar_layout);
        ttsSeekBarLayout = mediaRootLayout.findViewById(R.id.viewer_bottom_tts_seekbar_layout);
        // TouchBlockListener consumes every touch, so taps on this seek bar layout do not reach
        // the views beneath it.
        ttsSeekBarLayout.setOnTouchListener(new TouchBlockListener());
        bottomSeekBarLayout = bottomLayout.findViewById(R.id.viewer_bottom_seekbar_layout);
        mediaLayout = mediaRootLayout.findViewById(R.id.viewer_main_media_layout);
        fastBackwardButton = mediaRootLayout.findViewById(R.id.viewer_media_btn_fast_backward);
        fastForwardButton = mediaRootLayout.findViewById(R.id.viewer_media_btn_fast_forward);
        mediaPauseButton = mediaRootLayout.findViewById(R.id.viewer_media_btn_pause);
        mediaStopButton = mediaRootLayout.findViewById(R.id.viewer_media_btn_stop);
        mediaResumeButton = mediaRootLayout.findViewById(R.id.viewer_media_btn_resume);
        repeatOnButton = mediaRootLayout.findViewById(R.id.viewer_media_btn_repeat_on);
        repeatOffButton = mediaRootLayout.findViewById(R.id.viewer_media_btn_repeat_off);
        mediaTimeText = mediaRootLayout.findViewById(R.id.viewer_media_time);
        mediaTotalTimeText = mediaRootLayout.findViewById(R.id.viewer_media_time_total);
        mediaSeekBar = mediaRootLayout.findViewById(R.id.viewer_bottom_tts_seekbar);
        // The bar is disabled for touch; its progress is only set by code, and onProgressChanged
        // acts only on user changes.
        mediaSeekBar.setEnabled(false);
        ttsPageCountText = mediaRootLayout.findViewById(R.id.viewer_bottom_tts_pagecount);

        // Limited mode starts with only the resume button showing: no pause, no fast seek, no
        // repeat controls, and the media layout is hidden.
        if (isLimitedMode) {
            mediaResumeButton.setVisibility(View.VISIBLE);
            mediaPauseButton.setVisibility(View.GONE);
            fastBackwardButton.setVisibility(View.GONE);
            fastForwardButton.setVisibility(View.GONE);
            repeatOnButton.setVisibility(View.GONE);
            repeatOffButton.setVisibility(View.GONE);
            mediaLayout.setVisibility(View.GONE);
            pdfView.setWriteAnnotationHidden(false);
        }

        // Limited mode shows the plain bottom seek bar; full mode shows the media seek bar layout
        // instead.
        setBottomLayoutVisible(isLimitedMode);

        pdfView.setMediaController(new MediaController2() {
            @Override
            public void onMediaActivated(final PDFView pdf) {
                // The hearing navigation bar is slid away as soon as media starts; it is done
                // again below after the visibility changes.
                SlideAnimator.getInstance().slideOut(null, hearingLayout);
                if (isLimitedMode) {
                    mediaResumeButton.setVisibility(View.INVISIBLE);
                    mediaPauseButton.setVisibility(View.VISIBLE);
                } else {
                    // In full mode the bar switches from pages to milliseconds: its max becomes
                    // the media duration and the total time label shows it as mm:ss.
                    mediaSeekBar.setMax(pdf.getMediaDuration());
                    mediaTotalTimeText.setText(formatTime(pdf.getMediaDuration()));
                    // A worker thread polls the position every 300 ms while media is active and
                    // ends when isMediaActivated turns false. Only the time label update is posted
                    // to the UI thread.
                    Thread mediaProgressThread = new Thread() {
                        @Override
                        public void run() {
                            while (pdf.isMediaActivated()) {
                                ThreadUtil.sleepQuietly(300L);
                                final int newPosition = pdf.getMediaCurrentPosition();
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mediaTimeText.setText(formatTime(newPosition));
                                    }
                                });
                                // Progress set here has fromUser false, so the seek bar listener
                                // does not seek back in response.
                                mediaSeekBar.setProgress(newPosition);
                            }
                        }
                    };
                    mediaProgressThread.start();
                }

                /** default: playing state is setting */
                fastBackwardButton.setVisibility(isLimitedMode ? View.GONE : View.VISIBLE);
                // The playing layout is the same in both modes apart from fast seek and the media
                // seek bar, which are shown only outside limited mode.
                mediaResumeButton.setVisibility(View.INVISIBLE);
                mediaPauseButton.setVisibility(View.VISIBLE);
                mediaStopButton.setVisibility(View.VISIBLE);
                fastForwardButton.setVisibility(isLimitedMode ? View.GONE : View.VISIBLE);
                mediaSeekBarLayout.setVisibility(isLimitedMode ? View.GONE : View.VISIBLE);
                bottomSeekBarLayout.setVisibility(isLimitedMode ? View.VISIBLE : View.GONE);
                mediaLayout.setVisibility(View.VISIBLE);
                topTtsNavLayout.setVisibility(View.VISIBLE);
                /** default: playing state is setting end */

                pdfView.setWriteAnnotationHidden(true);
                SlideAnimator.getInstance().slideOut(null, hearingLayout);
                if (!isLimitedMode) {
                    // The visible repeat button is the one that flips the current state: repeat on
                    // shows the off button.
                    repeatOffButton.setVisibility(pdf.isMediaRepeat() ? View.VISIBLE : View.GONE);
                    repeatOnButton.setVisibility(pdf.isMediaRepeat() ? View.GONE : View.VISIBLE);

                    // If TTS was playing (the start button is hidden), TTS is reset to idle with
                    // message 2005 so it does not run at the same time as media.
                    if (startButton.getVisibility() != View.VISIBLE) {
                        setTtsState(0);
                        updateTtsButtons(pauseButton);
                        eventHandler.sendEmptyMessage(2005);
                    }
                }
            }

            @Override
            public void onMediaDeactivated() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.debugTagged(TAG, "playdeactivate");
                    }
                });
            }

            @Override
            public void onMediaStateChanged(final PDFView pdf) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.debugTagged(TAG, "playStateChanged");
                        // Pause is shown only while playing, and resume only while paused;
                        // INVISIBLE keeps the resume button's space in the layout.
                        mediaPauseButton.setVisibility(pdf.isMediaActivatedAsPlaying() ? View.VISIBLE : View.GONE);
                        mediaResumeButton.setVisibility(pdf.isMediaActivatedAsPausing() ? View.VISIBLE : View.INVISIBLE);
                        if (!isLimitedMode) {
                            repeatOffButton.setVisibility(pdf.isMediaRepeat() ? View.VISIBLE : View.GONE);
                            repeatOnButton.setVisibility(pdf.isMediaRepeat() ? View.GONE : View.VISIBLE);
                        }
                    }
                });
            }
        });

        // ****** Add Listeners ******
        mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the media; updates made by code are ignored.
                if (fromUser)
                    pdfView.seekMediaTo(progress);
            }
        });

        fastBackwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.debugTagged(TAG, "mViewerMediaFastBackWard");
                // Steps back 5000 ms from the current bar position; for example, at 12000 it seeks
                // to 7000.
                int newPosition = mediaSeekBar.getProgress() - 5000;
                pdfView.seekAudioTo(newPosition);
            }
        });
        fastForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.debugTagged(TAG, "mViewerMediaFastForward");
                // Steps forward 5000 ms through the clamped seek call; for example, at 12000 it
                // asks for 17000.
                int newPosition = mediaSeekBar.getProgress() + 5000;
                pdfView.seekAudioClamped(newPosition);
            }
        });

        mediaResumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.debugTagged(TAG, "mViewerMediaResume");
                pdfView.resumeMedia();
            }
        });
        mediaPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.debugTagged(TAG, "mViewerMediaPause");
                // Pauses only if media is playing.
                pdfView.pauseMediaIfPlaying(false);
            }
        });
        mediaStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop tears down the whole player UI, not just playback.
                stopMediaPlayback();
            }
        });
        repeatOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.debugTagged(TAG, "mViewerMediaRepeatOn");
                // Each repeat button switches the mode and then swaps itself for the other button.
                pdfView.setMediaRepeat(true);
                repeatOnButton.setVisibility(View.GONE);
                repeatOffButton.setVisibility(View.VISIBLE);
            }
        });
        repeatOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.debugTagged(TAG, "mViewerMediaRepeatOff");
                pdfView.setMediaRepeat(false);
                repeatOnButton.setVisibility(View.VISIBLE);
                repeatOffButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Finds the bottom and top navigation views for reading and hearing modes, sets the hear icon,
     * wires every navigation and TTS button, then sets up media controls and the TTS callback.
     */
    private void initTtsControls() {
        // Without pen support the write panel sits in the bottom layout, and with pen support it
        // sits in the top layout. Any exception leaves writePanel null, which the constructor
        // checks for.
        try {
            // Pen書手モードかFinger書手モードの判定
            this.writePanel = (WritePanelLayout) (
                    (!this.viewModel.getHasPenSupport()) ?
                            this.bottomLayout.findViewById(R.id.write_panel_layout) :
                            this.topLayout.findViewById(R.id.write_panel_layout)
            );
        } catch (Exception e) {

        }

        hearingNavLayout = bottomLayout.findViewById(R.id.navi_hearing);
        readingNavLayout = bottomLayout.findViewById(R.id.navi_reading);
        ttsSeekBarBottomLayout = bottomLayout.findViewById(R.id.viewer_bottom_tts_seekbar_layout);
        ttsSeekBar = bottomLayout.findViewById(R.id.viewer_bottom_tts_seekbar);
        // Like the media bar, the TTS bar only shows progress and cannot be dragged.
        ttsSeekBar.setEnabled(false);
        ttsPageCount = bottomLayout.findViewById(R.id.viewer_bottom_tts_pagecount);
        topTtsNavLayout = topLayout.findViewById(R.id.viewer_main_top_tts_navigation);

        hearButton = bottomLayout.findViewById(R.id.navi_icon_hear);
        // In limited mode the normal TTS icon is always used. Otherwise a book whose TTS support
        // flag is "N" gets the no-speaker icon.
        hearButton.setImageDrawable(isLimitedMode ? ContextCompat.getDrawable(context, R.drawable.viewertablet_pdf_icon_tts_selector) :
                ViewerConfig.getInstance().getTtsSupport().equals("N") ?
                        ContextCompat.getDrawable(context, R.drawable.ic_speaker_no) :
                        ContextCompat.getDrawable(context, R.drawable.viewertablet_pdf_icon_tts_selector));

        outlineButton = bottomLayout.findViewById(R.id.navi_icon_outline);
        annotationButton = bottomLayout.findViewById(R.id.navi_icon_annotations);
        screenLockButton = bottomLayout.findViewById(R.id.navi_icon_screenlock);
        settingButton = bottomLayout.findViewById(R.id.navi_icon_setting);
        brightnessButton = bottomLayout.findViewById(R.id.navi_icon_brightness);

        readButton = bottomLayout.findViewById(R.id.navi_icon_read);
        startButton = bottomLayout.findViewById(R.id.navi_icon_start);
        pauseButton = bottomLayout.findViewById(R.id.navi_icon_pause);
        beforeButton = bottomLayout.findViewById(R.id.navi_icon_before);
        nextButton = bottomLayout.findViewById(R.id.navi_icon_next);
        ttsSettingLayout = bottomLayout.findViewById(R.id.navi_icon_tts_setting);
        countdownIcon = topLayout.findViewById(R.id.navi_icon_countdown);
        countdownText = topLayout.findViewById(R.id.navi_icon_countdown_text);
        pageCountText = bottomLayout.findViewById(R.id.pagecount);
        // Every change to the page label is copied to the handwriting seek bar. Prev is enabled
        // past page 1, and next is enabled until the last page. For example, page 12 of 12
        // disables next. This needs writeSeekBar, which initPageButtons sets later, to exist
        // before the first text change.
        pageCountText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                writeSeekBar.setPageCount(s.toString());
                writeSeekBar.setPrevButtonEnable(pdfView.getCurrentPage() > 1);
                writeSeekBar.setNextButtonEnable(pdfView.getCurrentPage() != pdfView.getPageCount());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // set activities
        hearButton.setOnClickListener(new HearingClickListener());

        // A long press enters hearing mode without the toast or ttsPending flag of a normal click.
        // Returning true consumes the event, so the click listener does not also run.
        hearButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Books flagged "N" get a toast and no mode change.
                if (ViewerConfig.getInstance().getTtsSupport().equals("N")) {
                    Toast.makeText(context, "TTS를 지원하지 않는 도서입니다", Toast.LENGTH_SHORT).show();
                } else if (!isLimitedMode) {
                    showHearingMode();
                }

                return true;
            }
        });

        // Blocks touches on the TTS seek bar layout so they do not reach the page beneath it.
        ttsSeekBarBottomLayout.setOnTouchListener(new TouchBlockListener());
        readButton.setOnClickListener(new ReadingClickListener());
        outlineButton.setOnClickListener(new OutlineClickListener());
        annotationButton.setOnClickListener(new AnnotationClickListener());
        screenLockButton.setOnClickListener(new ScreenLockClickListener());
        settingButton.setOnClickListener(new SettingClickListener());
        brightnessButton.setOnClickListener(new BrightnessClickListener());
        // Pen: writing mode shows the write panel (onFingerModeChanged)
        bottomLayout.findViewById(R.id.navi_icon_write).setOnClickListener(v -> viewModel.setFingerModeAndRefresh(true));

        // set listener
        setTtsState(0);
        // setTtsState(0) above runs first, so the start button already has an Integer tag before
        // any handler reads it in disableStartButton.
        startButton.setOnClickListener(new StartClickListener());
        pauseButton.setOnClickListener(new PauseClickListener());
        beforeButton.setOnClickListener(new BeforeClickListener());
        nextButton.setOnClickListener(new NextClickListener());
        ttsSettingLayout.setOnClickListener(new TtsSettingClickListener());
        countdownIcon.setOnClickListener(new CountdownClickListener());
        countdownText.setOnClickListener(new CountdownClickListener());

        // Media controls come after the TTS views because onMediaActivated reads startButton,
        // pauseButton and topTtsNavLayout.
        initMediaControls();
        initTtsListener();
        // Starts unlocked; this also hides the lock buttons and sets the unlocked margin.
        setScreenLocked(false);
    }

    /**
     * In this class the PDF view's audio-touch flag is turned on when playback or screen lock
     * starts, and off on return to reading mode. isInputBlocked reports it.
     */
    private void setPdfScrollEnabled(boolean enable) {
        pdfView.setAudioTouchEnabled(enable);
    }

    /**
     * Stops the countdown on whichever variant AppConfig.isTabletDevice selects (tablet: the dialog, phone: the bottom sheet). Nothing happens if
     * that variant was never opened.
     */
    private void cancelTtsCountdown() {
        if (AppConfig.isTabletDevice()) {
            if (ttsSettingSheet != null) {
                ttsSettingSheet.cancelCountdown();
            }
        } else {
            if (ttsSettingDialog != null) {
                ttsSettingDialog.cancelCountdown();
            }
        }
    }

    /**
     * Dismisses the settings of whichever variant AppConfig.isTabletDevice selects (tablet: the dialog, phone: the bottom sheet). Nothing happens
     * if it was never opened.
     */
    private void dismissTtsSettings() {
        if (AppConfig.isTabletDevice()) {
            if (ttsSettingSheet != null) {
                ttsSettingSheet.dismissAllowingStateLoss();
            }
        } else {
            if (ttsSettingDialog != null) {
                ttsSettingDialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Display reading screen (TTS)
     */
    private void showHearingMode() {
        // Enters hearing mode: the reading bar is swapped for the TTS bar and top TTS navigation,
        // TTS is marked playing, and message 2100 is sent.
        AppLog.logDebug(TAG, "IconHearingLyaoutClickListener");
        // Ignored if another debounced action ran within the last second.
        if (!isClickDebounced()) {
            hearingNavLayout.setVisibility(View.GONE);
            lockIconButton.setVisibility(View.GONE);
            lockLabelButton.setVisibility(View.GONE);
            readingNavLayout.setVisibility(View.VISIBLE);
            ttsSeekBarBottomLayout.setVisibility(View.VISIBLE);
            topTtsNavLayout.setVisibility(View.VISIBLE);
            // State 1 also swaps the start button for pause through updateTtsButtons.
            setTtsState(1);
            eventHandler.sendEmptyMessage(2100);
            setPdfScrollEnabled(true);
        }
    }

    /**
     * Set lock button visibility.
     * @param show Show or Hide buttons.
     */
    private void showLockButton(boolean show) {
        // Showing the lock button is a brief flash: after 1000 ms the top button and icon are
        // hidden again, while the label is hidden straight away.
        if (show) {
            lockButtonTop.setVisibility(View.VISIBLE);
            updateLockButtons();
            lockLabelButton.setVisibility(View.GONE);

            // A new Handler on the calling thread's looper runs the hide step.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lockButtonTop.setVisibility(View.GONE);
                    lockIconButton.setVisibility(View.GONE);
                }
            }, 1000L);
        } else {
            lockButtonTop.setVisibility(View.GONE);
            lockIconButton.setVisibility(View.GONE);
            lockLabelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the handwriting page bar's prev and next to page moves, and sets the history buttons'
     * enabled state from the PDF view's back and forward history.
     */
    private void initPageButtons() {
        writeSeekBar = bottomLayout.findViewById(R.id.write_seekbar);
        // Each step also logs an analytics event naming the drawing page direction.
        writeSeekBar.setWriteSeekBarListener(new WriteSeekBarListener() {
            @Override
            public void onPrev() {
                if (pdfView != null) {
                    pdfView.goToPrevPage();

                    // FirebaseAnalytics
                    EBookCaseApplication.getInstance().logFirebaseEvent("DrawingBeforePageCount");
                }
            }

            @Override
            public void onNext() {
                if (pdfView != null) {
                    pdfView.goToNextPage();

                    // FirebaseAnalytics
                    EBookCaseApplication.getInstance().logFirebaseEvent("DrawingNextPageCount");
                }
            }
        });

        previousPageButton = bottomLayout.findViewById(R.id.viewer_bottom_previouspage);
        nextPageButton = bottomLayout.findViewById(R.id.viewer_bottom_nextpage);

        // set activities
        previousPageButton.setOnClickListener(new PreviousPageClickListener());
        nextPageButton.setOnClickListener(new NextPageClickListener());

        // History buttons start enabled only if there is history in that direction; onEvent
        // refreshes them after page changes.
        previousPageButton.setEnabled(pdfView.hasBackHistory());
        nextPageButton.setEnabled(pdfView.hasForwardHistory());

        pageSeekBar = bottomLayout.findViewById(R.id.viewer_bottom_pageseekbar);
    }

    /**
     * Posts a message with both a `what` code and a payload, for TTS commands such as voice (2001)
     * or speed (2002).
     */
    private void sendTtsMessage(Object obj, int type) {
        Message msg = new Message();
        msg.what = type;
        msg.obj = obj;
        eventHandler.sendMessage(msg);
    }

    /**
     * Dynamically reflect the TTS buttons.
     * @param v View that was clicked ( pauseButton, startButton, readButton, ttsSettingLayout, countdownIcon )
     */
    private void updateTtsButtons(View v) {
        // Dispatches by view id. start shows pause; pause or read shows start; TTS settings and
        // countdown disable themselves and, while playing, the start button. The hear button, the
        // prev and next buttons, the countdown text and any other id change nothing.
        if (v.getId() == R.id.navi_icon_hear) {
            return;
        } else if (v.getId() == R.id.navi_icon_start) {
            startButton.setVisibility(View.INVISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.navi_icon_pause || v.getId() == R.id.navi_icon_read) {
            startButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.navi_icon_tts_setting) {
            ttsSettingLayout.setEnabled(false);
            disableStartButton();
        } else {
            // Both the countdown icon and text use CountdownClickListener, but only the icon's id
            // gets here; the text's id returns.
            if (v.getId() != R.id.navi_icon_countdown) {
                return;
            }
            countdownIcon.setEnabled(false);
            disableStartButton();
        }
    }

    /**
     * Shows the lock icon and label for the normal reading UI. Nothing happens unless finger mode
     * is known to be false, so null or true leave the buttons alone.
     */
    private void updateLockButtons() {
        if (Boolean.FALSE.equals(viewModel.isFingerModeOn())) {
            int visibility;
            // E-ink builds never show the lock icon or label.
            if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                visibility = View.GONE;
                lockIconButton.setVisibility(View.GONE);
            } else {
                // While hearing mode is pending from the hear button, the lock buttons are left as
                // they are.
                if (ttsPending) return;
                visibility = View.VISIBLE;
                lockIconButton.setVisibility(View.VISIBLE);
                // When locked, the icon is shown but the label keeps its current visibility.
                if (screenLockButton.isSelected()) return;
            }
            lockLabelButton.setVisibility(visibility);
        }
    }

    /**
     * Builds one label and writes it to the page, TTS and media page-count texts. For page 3 of
     * 12: mode "0" gives "25%", mode "1" gives "3/12p", and any other mode gives "25% (3/12p)".
     */
    private void updatePageCountText(int page, int count) {
        final StringBuilder pageCountBuilder = new StringBuilder();
        switch (mode) {
            case "0":
                // The page is divided as a double, so 3 of 12 is 0.25 times 100, which
                // NumberUtil.roundToInt turns into 25, rather than integer division giving 0.
                pageCountBuilder.append(NumberUtil.roundToInt((page / ((double) count)) * 100.0d));
                pageCountBuilder.append("%");
                break;
            case "1":
                pageCountBuilder.append(page);
                pageCountBuilder.append("/");
                pageCountBuilder.append(count);
                pageCountBuilder.append("p");
                break;
            default:
                pageCountBuilder.append(NumberUtil.roundToInt((page / ((double) count)) * 100.0d));
                pageCountBuilder.append("% (");
                pageCountBuilder.append(page);
                pageCountBuilder.append("/");
                pageCountBuilder.append(count);
                pageCountBuilder.append("p)");
                break;
        }
        // All three labels must exist, which means initTtsControls and initMediaControls must have
        // run before any page update.
        pageCountText.setText(pageCountBuilder.toString());
        ttsPageCount.setText(pageCountBuilder.toString());
        ttsPageCountText.setText(pageCountBuilder.toString());
    }

    /**
     * Applies the hand-pointer treatment to the top-bar buttons and the page seek bar; they must
     * already be found, so this runs after initTopMenu and initPageButtons.
     */
    private void applyMenuTheme() {
        StoreLauncher.applyHandPointer(
            context,
            libraryButton,
            searchButton,
            reviewButton,
            bookmarkButton,
            pageSeekBar);
    }

    /**
     * The lock icon sits higher or lower depending on lock state and device class. Locked: 90 dp
     * on tablets, 80 dp on phones. Unlocked: 70 dp on tablets, 115 dp on phones. Errors while
     * setting it are logged.
     */
    private void adjustLockButtonMargin(boolean isOpened) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lockIconButton.getLayoutParams();
        try {
            layoutParams.bottomMargin = isOpened ?
                    (WindowUtil.isTabletDevice() ?
                            WindowUtil.dpToPx(context, 90) : WindowUtil.dpToPx(context, 80)) :
                    (WindowUtil.isTabletDevice() ?
                            WindowUtil.dpToPx(context, 70) : WindowUtil.dpToPx(context, 115));

            lockIconButton.setLayoutParams(layoutParams);
        } catch (Exception e) {
            AppLog.errorWithTrace(TAG, e);
        }
    }

    /**
     * Formats milliseconds as a zero-padded mm:ss string; for example, 125000 ms gives min 2 and
     * sec 5, so "02:05". Minutes are not capped, so 6000000 ms gives "100:00".
     */
    private String formatTime(int ms) {
        int min = ms / 60000;
        // Seconds are taken modulo 60 after whole minutes are counted, so 61000 ms gives "01:01".
        int sec = ms / 1000 % 60;

        String minutes = Long.toString(min);
        String seconds = Long.toString(sec);

        if (min < 10) minutes = "0" + min;
        if (sec < 10) seconds = "0" + sec;

        return minutes + ":" + seconds;
    }

    /**
     * Sets up the top bar: places it below the status bar, wires the library, orientation, search,
     * review and bookmark buttons, and fills both title labels.
     */
    private void initTopMenu() {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        // The top margin equals the status bar height, so the bar is not drawn under it.
        param.topMargin = WindowUtil.getStatusBarHeightPx(null);
        topLayout.setLayoutParams(param);

        libraryButton = topLayout.findViewById(R.id.menu_library);
        searchButton = topLayout.findViewById(R.id.menu_search);
        reviewButton = topLayout.findViewById(R.id.menu_review);
        orientationButton = topLayout.findViewById(R.id.menu_orientation);
        finishTtsButton = topLayout.findViewById(R.id.viewer_top_finish_tts);
        bookmarkButton = topLayout.findViewById(R.id.menu_bookmark);
        bookmarkButton.setSelected(false);

        libraryButton.setOnClickListener(new MenuClickListener());
        orientationButton.setOnClickListener(new ViewSettingClickListener());
        searchButton.setOnClickListener(new ReadingModeClickListener());

        // The orientation toggle appears only on e-ink builds, and its icon shows the current
        // orientation from ViewerSettings2.
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            orientationButton.setVisibility(View.VISIBLE);
            orientationButton.setImageDrawable(!ViewerSettings2.getInstance().isPortrait(context) ?
                    ContextCompat.getDrawable(context, R.drawable.viewer_btn_landscape_selector) :
                    ContextCompat.getDrawable(context, R.drawable.viewer_btn_potrait_selector));
        } else {
            orientationButton.setVisibility(View.GONE);
        }

        // Review is hidden for book type 3. Otherwise it shows only when the user has credentials,
        // extra info is empty, the sale type is not "D", the store code is not "006", and the
        // build is not e-ink.
        if (ViewerConfig.getInstance().getBookType() == 3)
            reviewButton.setVisibility(View.GONE);
        else if (AppPreferences.Companion.getInstance().hasUserCredentials() &&
                ViewerConfig.getInstance().getExtraInfo().equals("") &&
                !ViewerConfig.getInstance().getSaleType().equals("D") &&
                !ViewerConfig.getInstance().getStoreCode().equals("006") &&
                !EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            reviewButton.setVisibility(View.VISIBLE);
            reviewButton.setOnClickListener(new ReviewClickListener());
        } else
            reviewButton.setVisibility(View.GONE);

        bookmarkButton.setOnClickListener(new BookmarkClickListener());
        // The top bar's finish-TTS button behaves the same as the read button and leaves hearing
        // mode.
        finishTtsButton.setOnClickListener(new ReadingClickListener());

        ((TextView) topLayout.findViewById(R.id.book_title_txt)).setText(ViewerConfig.getInstance().getTitle());
        ((TextView) topLayout.findViewById(R.id.viewer_top_tts_book_title)).setText(ViewerConfig.getInstance().getTitle());
    }

    private void setBookmarkSelected(boolean isSelected) {
        bookmarkButton.setSelected(isSelected);
    }

    /**
     * Keeps the flag, the lock icon's selected state, the flash of the lock buttons and the icon
     * margin in step. Only locking sends message 7101.
     */
    private void setScreenLocked(boolean isLocked) {
        screenLocked = isLocked;

        screenLockButton.setSelected(isLocked);
        showLockButton(isLocked);
        adjustLockButtonMargin(isLocked);
        if (isLocked) eventHandler.sendEmptyMessage(7101);
    }

    /**
     * Builds the callback that the TTS settings dialog and sheet use to report voice, speed,
     * countdown and close events back to this view.
     */
    private void initTtsListener() {
        ttsListener = new TtsManagerBase.PlaybackControls() {
            @Override
            public void onReadBracketChanged(boolean readBracket) {
            }

            // Changing voice stops playback, sends the voice with 2001, turns on audio touch, then
            // sends it again with 2004.
            @Override
            public void onSpeakerChanged(int voice) {
                AppLog.logDebug(TAG, "setVoice");
                stopTts();
                sendTtsMessage(voice, 2001);
                setPdfScrollEnabled(true);
                sendTtsMessage(voice, 2004);
            }

            // When the countdown is cancelled, the icon comes back in place of its text, TTS
            // returns to idle buttons and message 2009 is sent.
            @Override
            public void onCountDownCancelled() {
                if (countdownText.getVisibility() == View.VISIBLE) {
                    countdownIcon.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.GONE);
                }
                startButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);
                countdownIcon.setEnabled(false);
                sendTtsMessage(0, 2009);
            }

            @Override
            public void clear() {
                AppLog.logDebug(TAG, "clear");
                // Clearing resets all TTS buttons to idle and enabled.
                resetTtsButtons();
            }

            @Override
            public void setNightMode(boolean black) {
            }

            @Override
            public void onSpeedChanged(int speed) {
                AppLog.logDebug(TAG, "setSpeed");
                sendTtsMessage(speed, 2002);
            }

            // Re-enables the controls that TtsSettingClickListener disabled while its popup was
            // open, plus the settings layout that updateTtsButtons disabled.
            @Override
            public void onPopupClosing() {
                readButton.setEnabled(true);
                startButton.setEnabled(true);
                pauseButton.setEnabled(true);
                ttsSettingLayout.setEnabled(true);
                countdownIcon.setEnabled(true);
                countdownText.setEnabled(true);
                previousPageButton.setEnabled(true);
            }

            // When the timer runs out, limited mode stops media. Full mode resets the TTS buttons,
            // turns TTS off in ViewerBridge and sends 2006.
            @Override
            public void onCountDownFinished() {
                AppLog.logDebug(TAG, "onTickFinish");
                if (isLimitedMode) {
                    if (countdownText.getVisibility() == View.VISIBLE) {
                        countdownIcon.setVisibility(View.VISIBLE);
                        countdownText.setVisibility(View.GONE);
                    }
                    pdfView.stopMedia();
                } else {
                    if (countdownText.getVisibility() == View.VISIBLE) {
                        countdownIcon.setVisibility(View.VISIBLE);
                        countdownText.setVisibility(View.GONE);
                    }
                    startButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.INVISIBLE);
                    countdownIcon.setEnabled(false);

                    // The countdown's end also switches TTS off in the shared bridge, not just in
                    // this view's buttons.
                    ViewerBridge.getInstance().setTtsEnabled(false);

                    sendTtsMessage(0, 2006);
                }
            }

            // Shows the countdown text; limited mode resumes media, and full mode sends 2003.
            @Override
            public void onCountDownStarted(long pauseTime) {
                AppLog.logDebug(TAG, "setCountDown");
                if (isLimitedMode) {
                    countdownText.setVisibility(View.VISIBLE);
                    pdfView.resumeMedia();
                } else {
                    countdownText.setVisibility(View.VISIBLE);
                    sendTtsMessage(0, 2003);
                }
            }

            @Override
            public void setFullscreen(boolean reclam) {
            }

            // Each tick text goes to the top-bar label and to any settings dialog or sheet that is
            // showing.
            @Override
            public void onCountDownTick(String message) {
                AppLog.logDebug(TAG, "onTick [" + message + "]");
                countdownText.setText(message);
                if (ttsSettingDialog != null && ttsSettingDialog.isDialogShowing()) {
                    ttsSettingDialog.setCountdownText(message);
                }

                if (ttsSettingSheet != null && ttsSettingSheet.isDialogShowing()) {
                    ttsSettingSheet.updateCountdownText(message);
                }
            }

            // Local helper, not an interface override, used by onSpeakerChanged to stop media or
            // send 2006.
            public void stopTts() {
                AppLog.logDebug(TAG, "stopTTS");
                if (isLimitedMode) {
                    pdfView.stopMedia();
                } else {
                    sendTtsMessage(0, 2006);
                }
            }

        };
    }

    /*
     * ==============================================================================================
     *   Public Methods
     * ==============================================================================================
     */

    public void onPlayBackground() {
        // Going to the background closes any TTS settings and asks the PDF view to mark the page
        // change as a background one.
        dismissTtsSettings();
        AppLog.info5("NavigatorView"+"onPlayBackground");
        pdfView.markBackgroundPageChange();
    }

    /**
     * Logs the flag and returns it unchanged.
     */
    @Override
    public boolean isMode(boolean mode) {
        AppLog.errorTagged(TAG, "isMode ==> " + mode);
        return mode;
    }

    /**
     * Stops media and rebuilds the non-playing UI: cancels the countdown, hides the media and top
     * TTS bars, shows annotations again and slides the hearing and top bars in.
     */
    private void stopMediaPlayback() {
        AppLog.debugTagged(TAG, "mViewerMediaStop");
        pdfView.stopMedia();

        cancelTtsCountdown();

        mediaLayout.setVisibility(View.GONE);
        topTtsNavLayout.setVisibility(View.GONE);
        pdfView.setWriteAnnotationHidden(false);

        SlideAnimator.getInstance().slideIn(null, hearingLayout);
        SlideAnimator.getInstance().slideIn(topLayout, null);

        // Limited mode puts back the resume button it started with.
        if (isLimitedMode) {
            mediaResumeButton.setVisibility(View.VISIBLE);
            mediaPauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Stored for StartClickListener; passing null is allowed, and it is checked before use.
     */
    public void setOptionListener(OptionCallback optionListener) {
        this.optionListener = optionListener;
    }

    /**
     * Key events are never consumed here.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * Plays a button by code: modeStart clicks hear, modePause clicks start, modeStop clicks
     * pause. Other values and missing buttons do nothing.
     */
    public void triggerTtsButton(int playMode) {
        switch (playMode) {
            case modeStart:
                if (hearButton != null) {
                    hearButton.performClick();
                    return;
                }
                return;
            case modePause:
                if (startButton != null) {
                    startButton.performClick();
                    return;
                }
                return;
            case modeStop:
                if (pauseButton != null) {
                    pauseButton.performClick();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Forces the idle layout, with start showing and pause hidden.
     */
    public void refreshPauseButton() {
        updateTtsButtons(pauseButton);
    }

    /**
     * The start button's tag carries the state that disableStartButton reads. The PDF view is also
     * told.
     */
    public void setTtsState(int state) {
        startButton.setTag(state);
        pdfView.setTtsPlaying(state);
        // State 0 only records the value; non-zero states also swap in the pause button.
        if (state == 0) return;
        updateTtsButtons(startButton);
    }

    /**
     * Leaves hearing mode. Limited mode stops media playback; full mode closes TTS settings and
     * the countdown, sends 1 with 2101, refreshes the page's text paragraphs and restores the
     * reading bars.
     */
    public void onReadingClick() {
        if (isLimitedMode) {
            stopMediaPlayback();
        } else {
            AppLog.logDebug(TAG, "IconReadingLyaoutClickListener");
            // Debounced together with showHearingMode, so a second tap within a second is ignored.
            if (isClickDebounced()) return;

            ttsPending = false;
            dismissTtsSettings();
            cancelTtsCountdown();
            sendTtsMessage(1, 2101);
            // Text paragraphs are rebuilt for the current page so that reading mode starts from
            // where the user is.
            pdfView.updateTextParagraphs(pdfView.getCurrentPage());
            hearingNavLayout.setVisibility(View.VISIBLE);
            SlideAnimator.getInstance().slideIn(topLayout, null);
            updateLockButtons();
            readingNavLayout.setVisibility(View.GONE);
            ttsSeekBarBottomLayout.setVisibility(View.GONE);
            topTtsNavLayout.setVisibility(View.GONE);
            // Turning audio touch off lets isInputBlocked report false again.
            setPdfScrollEnabled(false);
            setTtsState(0);
        }
    }

    /**
     * Same as the full-mode path of onReadingClick, but it slides the top bar in and updates the
     * lock buttons only when the bottom bar is visible, and it has no limited-mode branch.
     */
    public void showReadingMode() {
        if (isClickDebounced()) return;

        ttsPending = false;
        dismissTtsSettings();
        cancelTtsCountdown();
        sendTtsMessage(1, 2101);
        pdfView.updateTextParagraphs(pdfView.getCurrentPage());
        hearingNavLayout.setVisibility(View.VISIBLE);
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            SlideAnimator.getInstance().slideIn(topLayout, null);
            updateLockButtons();
        }
        readingNavLayout.setVisibility(View.GONE);
        ttsSeekBarBottomLayout.setVisibility(View.GONE);
        topTtsNavLayout.setVisibility(View.GONE);
        setPdfScrollEnabled(false);
        setTtsState(0);
    }

    /**
     * Handles host events whose first value is an Integer code. Codes 7102, 7002 and 7003 resync
     * every page bar and label, 7004 sets the bookmark state from value[1], and 7103 clears the
     * search and setting selection. Other codes are ignored.
     */
    @Override
    public void onEvent(Object... value) {
        try {
            // A missing or non-Integer first value throws, and the exception is caught and logged
            // below.
            final int type = (int) value[0];
            switch (type) {
                case 7102:
                case 7002:
                case 7003:
                    dismissTtsSettings();

                    if (pdfView != null) {
                        // Bars are 0-based while pages are 1-based: with 12 pages on page 3, max
                        // is 11 and progress is 2.
                        pageSeekBar.setMax(pdfView.getPageCount() - 1);
                        pageSeekBar.setProgress(pdfView.getCurrentPage() - 1);

                        writeSeekBar.setMax(pdfView.getPageCount() - 1);
                        writeSeekBar.setProgress(pdfView.getCurrentPage() - 1);

                        ttsSeekBar.setMax(pdfView.getPageCount() - 1);
                        ttsSeekBar.setProgress(pdfView.getCurrentPage() - 1);

                        // The media bar shows pages only while no media is active; during playback
                        // it holds the position in milliseconds.
                        if (!pdfView.isMediaActivated()) {
                            mediaSeekBar.setMax(pdfView.getPageCount() - 1);
                            mediaSeekBar.setProgress(pdfView.getCurrentPage() - 1);
                        }

                        previousPageButton.setEnabled(pdfView.hasBackHistory());
                        nextPageButton.setEnabled(pdfView.hasForwardHistory());

                        updatePageCountText(pdfView.getCurrentPage(), pdfView.getPageCount());
                    }
                    break;
                case 7004:
                    setBookmarkSelected((boolean) value[1]);
                    bookmarkButton.setSelected((boolean) value[1]);
                    break;
                case 7103:
                    if (searchButton != null)
                        searchButton.setSelected(false);
                    if (settingButton != null) {
                        // The setting menu closing also makes the PDF view apply its page fitting
                        // again.
                        pdfView.applyPageFitting();
                        settingButton.setSelected(false);
                    }
                    break;
            }
        } catch (Exception e) {
            // Any failure while handling an event is logged and does not propagate.
            AppLog.errorWithTrace(TAG, e);
        }
    }

    /**
     * Hides both bars unless a TTS dialog or sheet is open. In that case the dialog is closed and
     * the menu is marked visible instead.
     */
    @Override
    public void hideMenu() {
        if (isTtsActive()) {
            dismissTtsSettings();
            if (pdfView != null) pdfView.setMenuVisible(true);
            return;
        }

        // Full-screen mode is applied again if the window is already full screen.
        if (WindowUtil.isFullScreen((Activity) context))
            WindowHelper.setFullScreen(context);

        pdfView.setMenuVisible(false);

        // The page listener is removed while hidden, so progress changed by code does not preview
        // pages; showMenu installs a new one.
        pageSeekBar.setOnSeekBarChangeListener(null);

        SlideAnimator.getInstance().slideOut(topLayout, null);
        SlideAnimator.getInstance().slideOut(null, bottomLayout);

        // Lock buttons stay visible while the screen is locked, so the user can still unlock.
        if (!screenLocked) {
            lockIconButton.setVisibility(View.GONE);
            lockLabelButton.setVisibility(View.GONE);
        }
    }

    /**
     * When unlocked, opens the bars, resyncs every page bar and label, installs the page seek
     * listener, and may schedule coach marks. When locked, it only flashes the lock button.
     */
    @Override
    public void showMenu() {
        if (!screenLockButton.isSelected()) {
            dismissTtsSettings();

            if (WindowUtil.isFullScreen((Activity) context)) {
                // On API 24 and later in multi-window mode, plain full screen is used; otherwise
                // immersive mode is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ((Activity) context).isInMultiWindowMode()) {
                    WindowHelper.setFullScreen(context);
                } else {
                    WindowHelper.setImmersive(context);
                }
            }

            try {
                // In finger mode without pen support, the top bar is pushed out to make room for
                // the bottom write panel. Any exception while reading the flags is ignored.
                if (Boolean.TRUE.equals(viewModel.isFingerModeOn()) &&
                        Boolean.FALSE.equals(viewModel.getHasPenSupport())) {
                    SlideAnimator.getInstance().slideOut(topLayout, null);
                } else {
                    SlideAnimator.getInstance().slideIn(topLayout, null);
                }
            } catch (Exception e) {

            }
            SlideAnimator.getInstance().slideIn(null, bottomLayout);
            updateLockButtons();

            if (pdfView != null) {
                pdfView.setMenuVisible(true);
                AppLog.logDebug(TAG, "setMax = " + (pdfView.getPageCount() - 1));
                AppLog.logDebug(TAG, "setProgress = " + (pdfView.getCurrentPage() - 1));
                pageSeekBar.setMax(pdfView.getPageCount() - 1);
                pageSeekBar.setProgress(pdfView.getCurrentPage() - 1);
                writeSeekBar.setMax(pdfView.getPageCount() - 1);
                writeSeekBar.setProgress(pdfView.getCurrentPage() - 1);
                ttsSeekBar.setMax(pdfView.getPageCount() - 1);
                ttsSeekBar.setProgress(pdfView.getCurrentPage() - 1);

                if (!pdfView.isMediaActivated()) {
                    mediaSeekBar.setMax(pdfView.getPageCount() - 1);
                    mediaSeekBar.setProgress(pdfView.getCurrentPage() - 1);
                }
                // The page-info format is reloaded each time, so a change made in settings appears
                // when the menu next opens.
                mode = ViewerSettings2.getInstance().getPageInfo(context);
                updatePageCountText(pdfView.getCurrentPage(), pdfView.getPageCount());

                // Set after the bars are updated, so the setProgress calls above do not reach it.
                // Dragging previews the page in the label and handwriting bar. Releasing jumps to
                // that page and resets TTS to idle.
                pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int prog, boolean fromUser) {
                        // prog is 0-based, so the label shows prog + 1; for example, progress 4
                        // shows page 5.
                        writeSeekBar.setProgress(prog);
                        updatePageCountText(prog + 1, pdfView.getPageCount());
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The actual page move happens only on release. TTS is then stopped with
                        // 2006, since reading from the old position no longer fits.
                        pdfView.movePage(seekBar.getProgress() + 1, BCPdfView.PAGE_MOVE_TYPE.JUMP_MOVE);
                        setTtsState(0);
                        startButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.INVISIBLE);
                        disableStartButton();
                        sendTtsMessage(0, 2006);
                    }
                });
            }

            // Coach marks run only when the document is ready and the PDF info has been seen, and
            // some guide is unseen. The review guide counts only when the review button is
            // visible. Because && binds tighter than ||, an unseen hearing or lock guide triggers
            // this on its own.
            if (pdfView.isDocumentReady() &&
                    AppPreferences.Companion.getInstance().getViewerPdfInfoSeen() &&
                    (topLayout.findViewById(R.id.menu_review).getVisibility() == View.VISIBLE &&
                            !AppPreferences.Companion.getInstance().isViewerCoachMarkInfo1() ||
                            !AppPreferences.Companion.getInstance().isViewerCoachMarkInfo2() ||
                            !AppPreferences.Companion.getInstance().isViewerCoachMarkInfo3())) {

                // After 300 ms the bars are slid into place again before the guide overlay is
                // drawn over them.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Boolean.TRUE.equals(PdfNavigatorView.this.viewModel.isFingerModeOn()) &&
                                    Boolean.FALSE.equals(viewModel.getHasPenSupport())){
                                SlideAnimator.getInstance().slideOut(PdfNavigatorView.this.topLayout, null);
                            } else {
                                SlideAnimator.getInstance().slideIn(topLayout, null);
                            }
                        } catch (Exception e) {

                        }
                        SlideAnimator.getInstance().slideIn(null, PdfNavigatorView.this.bottomLayout);
                        updateLockButtons();

                        showCoachMarks();
                    }
                }, 300L);
            }
        } else {
            // While locked, a menu request only briefly shows the lock button.
            showLockButton(true);
        }
    }

    @Override
    public void clickReadButton() {
        // Only acts while the read button is visible, which is while hearing mode is showing.
        if (readButton.getVisibility() == View.VISIBLE) {
            readButton.performClick();
        }
    }

    @Override
    public void destroy() {
        AppLog.info5("NavigatorView"+"destroy");
        ViewUtil2.releaseViews(topLayout);
        ViewUtil2.releaseViews(bottomLayout);

        // Disposing ends the history and screen-lock subscriptions; the finger-mode observer is
        // tied to the context's lifecycle instead.
        if (!subscriptions.isDisposed()) {
            subscriptions.dispose();
        }
    }

    @Override
    public void closeTtsDialog() {
        // Closes only a dialog or sheet that reports type 0, the type CountdownClickListener
        // creates; settings opened with type 1 stay open.
        if (ttsSettingDialog != null && ttsSettingDialog.matchesTtsType(0) ||
                ttsSettingSheet != null && ttsSettingSheet.isDialogType(0)) {
            dismissTtsSettings();
        }
    }

    @Override
    public boolean isInputBlocked() {
        // Input counts as blocked while the PDF view's audio-touch flag is on, which hearing mode,
        // playback and screen lock all set.
        return pdfView != null && pdfView.isAudioTouchEnabled();
    }

    /*
     * ==============================================================================================
     *   Private Methods & Helpers
     * ==============================================================================================
     */

    /**
     * Disables the start button while the TTS state is set to playing.
     */
    private void disableStartButton() {
        // The tag is set by setTtsState, and only state 1 disables the button.
        Integer state = (Integer) startButton.getTag();
        if (state == 1) startButton.setEnabled(false);
    }

    /**
     * Returns true if a debounced action ran in the last 1000 ms. Otherwise it arms the guard and
     * returns false, so only the first of quick repeated taps goes through.
     */
    private boolean isClickDebounced() {
        if (clickGuard) {
            return true;
        } else {
            clickGuard = true;
            // The guard is cleared after one second on the looper that built this object.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickGuard = false;
                }
            }, 1000L);
            return false;
        }
    }

    /**
     * Observe navigation state.
     */
    private void observeIndexChanges() {
        if (this.pdfView != null) {
            // The history stream's values are only logged here.
            io.reactivex.rxjava3.disposables.Disposable disposable = this.pdfView.getHistoryStateSubject()
                    .subscribe(PdfNavigatorView::logCanChangeIndexBack);
            subscriptions.add(disposable);
        }
    }

    private void observeViewModel() {
        // The context is cast to a LifecycleOwner, so the host activity must be one; the observer
        // then stops with that lifecycle.
        this.viewModel.getFingerModeLive().observe(
                (androidx.lifecycle.LifecycleOwner) this.context,
                this::onFingerModeChanged);
    }

    /**
     * Limited mode shows the plain bottom seek bar; otherwise the media seek bar layout is shown.
     * Neither branch hides the other layout.
     */
    private void setBottomLayoutVisible(boolean show) {
        if (show) bottomSeekBarLayout.setVisibility(View.VISIBLE);
        else mediaSeekBarLayout.setVisibility(View.VISIBLE);
    }

    private static void logCanChangeIndexBack(Boolean isCanChangeIndexBack) {
        AppLog.logDebug("---", "isCanChangeIndexBack ===>" + isCanChangeIndexBack);
    }

    /**
     * Switches between handwriting and reading layouts. true hides the hearing bar, lock buttons
     * and bottom seek bar, shows the write panel and its page bar, and opens the menu. false
     * reverses that. null is ignored.
     */
    private void onFingerModeChanged(Boolean value) {
        if (value != null) {
            if (value) {
                hearingNavLayout.setVisibility(View.GONE);
                lockIconButton.setVisibility(View.GONE);
                lockLabelButton.setVisibility(View.GONE);

                bottomSeekBarLayout.setVisibility(View.GONE);
                if (writePanel != null) writePanel.setVisibility(View.VISIBLE);
                writeSeekBar.setVisibility(View.VISIBLE);

                // showMenu is what slides the top bar out when there is no pen support.
                showMenu();
            } else {
                hearingNavLayout.setVisibility(View.VISIBLE);
                lockIconButton.setVisibility(View.VISIBLE);
                lockLabelButton.setVisibility(View.VISIBLE);

                bottomSeekBarLayout.setVisibility(View.VISIBLE);
                if (writePanel != null) writePanel.setVisibility(View.GONE);
                writeSeekBar.setVisibility(View.GONE);
            }
        }
    }

    /*
     * ==============================================================================================
     *   Listeners
     * ==============================================================================================
     */
    private class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The library button only posts message 2999.
            eventHandler.sendEmptyMessage(2999);
        }

    }

    private class ViewSettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // ViewerSettings2 rotates the activity and gets the clicked view.
            ViewerSettings2.getInstance().toggleOrientation((Activity) context, v);
        }

    }

    private class ReadingModeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Search first stops TTS and resets its buttons, then marks itself selected until
            // onEvent 7103 clears it, and posts 7101 and 1003.
            resetTtsButtons();
            dismissTtsSettings();
            sendTtsMessage(0, 2006);
            v.setSelected(true);
            // 7101 is the same message setScreenLocked sends on locking, and many menu actions
            // send it first.
            eventHandler.sendEmptyMessage(7101);
            eventHandler.sendEmptyMessage(1003);
        }

    }

    private class ReviewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            resetTtsButtons();
            dismissTtsSettings();
            sendTtsMessage(0, 2006);
            v.setSelected(true);
            // Sale type "G" uses the group id in the store link; every other sale type uses the
            // book id.
            final String bookId = ViewerConfig.getInstance().getSaleType().equals("G") ?
                    ViewerConfig.getInstance().getGroupId() : ViewerConfig.getInstance().getBookId();

            // The store link points at the detail page path with a reviews anchor fragment.
            final Uri uri = StoreLauncher.buildStoreUri("", context, DevSettings.ebookDetailPath, bookId,
                    "#scrollSpyProdReview");

            final Intent intent;
            // Samsung and ONE store builds open the link with a plain VIEW intent; other builds
            // load it in KStoreHubActivity through the "URL" extra.
            if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG) ||
                EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)) {
                intent = new Intent(Intent.ACTION_VIEW, uri);
            } else {
                intent = new Intent(context, KStoreHubActivity.class);
                intent.putExtra("URL", uri.toString());
            }

            context.startActivity(intent);
            eventHandler.sendEmptyMessage(7101);
        }

    }

    private class BookmarkClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The bookmark is added through the PDF view; the selected state is updated later by
            // onEvent 7004.
            pdfView.addBookmark();
            eventHandler.sendEmptyMessage(7101);
        }

    }

    private class ReadingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onReadingClick();
        }

    }

    private class HearingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Limited mode resumes media; otherwise books flagged "N" get a toast, and other books
            // set ttsPending, show a toast and enter hearing mode.
            if (isLimitedMode) {
                pdfView.resumeMedia();
            } else {
                if (ViewerConfig.getInstance().getTtsSupport().equals("N")) {
                    Toast.makeText(context, "TTS를 지원하지 않는 도서입니다", Toast.LENGTH_SHORT).show();
                } else {
                    ttsPending = true;
                    Toast.makeText(context, "PDF도서는 편집 상태에 따라 읽는 순서가 다를 수 있습니다.", Toast.LENGTH_SHORT).show();
                    showHearingMode();
                }
            }
        }
    }

    /**
     * Returning true consumes every touch on the view it is attached to.
     */
    private class TouchBlockListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }

    }

    private class OutlineClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            eventHandler.sendEmptyMessage(7101);
            eventHandler.sendEmptyMessage(1002);
        }

    }

    private class AnnotationClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            eventHandler.sendEmptyMessage(7101);
            eventHandler.sendEmptyMessage(1004);
        }

    }

    private class ScreenLockClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            toggleScreenLock();
        }

    }

    /**
     * Setting stays selected until onEvent 7103 clears it and applies page fitting again.
     */
    private class SettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            v.setSelected(true);
            eventHandler.sendEmptyMessage(7101);
            eventHandler.sendEmptyMessage(1008);
        }

    }

    private class BrightnessClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            eventHandler.sendEmptyMessage(7101);
            eventHandler.sendEmptyMessage(7104);
        }

    }

    /** play TTS */
    private class StartClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AppLog.logDebug(TAG, "IconStartClickListener");
            // The option listener is told before TTS starts; then state 1, the pause button,
            // message 2004 and audio touch follow.
            if (optionListener != null) {
                optionListener.onOptionChanged(false);
            }
            setTtsState(1);
            updateTtsButtons(v);
            eventHandler.sendEmptyMessage(2004);
            setPdfScrollEnabled(true);
        }

    }

    /** pause TTS */
    private class PauseClickListener implements View.OnClickListener {

        /**
         * Pausing goes back to state 0 and the start button, and sends 2005.
         */
        @Override
        public void onClick(View v) {
            AppLog.logDebug(TAG, "IconPauseClickListener");
            setTtsState(0);
            updateTtsButtons(v);
            eventHandler.sendEmptyMessage(2005);
        }

    }

    private class BeforeClickListener implements View.OnClickListener {

        /**
         * updateTtsButtons changes nothing for this id; only message 2007 has an effect.
         */
        @Override
        public void onClick(View v) {
            AppLog.logDebug(TAG, "IconPauseClickListener");
            updateTtsButtons(v);
            eventHandler.sendEmptyMessage(2007);
        }

    }

    private class NextClickListener implements View.OnClickListener {

        /**
         * As with the before button, only message 2008 has an effect.
         */
        @Override
        public void onClick(View v) {
            AppLog.logDebug(TAG, "IconPauseClickListener");
            updateTtsButtons(v);
            eventHandler.sendEmptyMessage(2008);
        }

    }

    private class TtsSettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AppLog.logDebug(TAG, "IconSpeesClickListener");
            // A second tap while a TTS dialog or sheet is showing closes it, so the button
            // toggles.
            if (isTtsActive()) {
                dismissTtsSettings();
            } else {
                updateTtsButtons(v);

                // Tablets get the sheet variant and phones the dialog; both are opened with type 1
                // and the shared ttsListener.
                if (AppConfig.isTabletDevice()) {
                    ttsSettingSheet = new TtsCountdownDialog(context, ttsListener, 1, "pdf");
                    ttsSettingSheet.setArguments(null);
                    ttsSettingSheet.show(
                            ((BaseAppCompatActivity) context).getSupportFragmentManager(),
                            null);
                } else {
                    ttsSettingDialog = new TtsSettingDialog(context, ttsListener, 1, "pdf");
                    ttsSettingDialog.setArguments(null);
                    ttsSettingDialog.show(
                            ((BaseAppCompatActivity) context).getSupportFragmentManager(),
                            null);
                }

                /** disable the other Tts controls */
                readButton.setEnabled(false);
                // The other TTS controls stay disabled until onPopupClosing re-enables them.
                startButton.setEnabled(false);
                pauseButton.setEnabled(false);
                countdownIcon.setEnabled(false);
                countdownText.setEnabled(false);
                previousPageButton.setEnabled(false);
            }
        }

    }

    private class CountdownClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            updateTtsButtons(v);

            // Opens the countdown with type 0, the type closeTtsDialog closes. Only the countdown
            // icon, through updateTtsButtons, is disabled here.
            if (AppConfig.isTabletDevice()) {
                ttsSettingSheet = new TtsCountdownDialog(context, ttsListener, 0, "pdf");
                ttsSettingSheet.setArguments(null);
                ttsSettingSheet.show(
                        ((BaseAppCompatActivity) context).getSupportFragmentManager(),
                        null);
            } else {
                ttsSettingDialog = new TtsSettingDialog(context, ttsListener, 0, "pdf");
                ttsSettingDialog.setArguments(null);
                ttsSettingDialog.show(
                        ((BaseAppCompatActivity) context).getSupportFragmentManager(),
                        null);
            }
        }

    }

    /**
     * Acts only with earlier history and a page seek bar. goBackInHistory gives a 1-based page,
     * or −1, which leaves the bars where they are. Afterwards TTS is reset to idle with message
     * 2006.
     */
    private class PreviousPageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Both the back-history check and the seek bar check must pass, or nothing happens.
            if (!pdfView.hasBackHistory() ||
                pageSeekBar == null ||
                pageSeekBar == null) return;

            // At the newest entry, the current page is pushed first, so going forward can return
            // to it.
            if (!pdfView.hasForwardHistory()) pdfView.addCurrentPageToHistory();

            // For example, if it returns 5, every bar gets progress 4, and the moves below go to
            // page 5.
            final int currentPage = pdfView.goBackInHistory();

            if (currentPage != -1) {
                pageSeekBar.setProgress(currentPage - 1);
                writeSeekBar.setProgress(currentPage - 1);
                ttsSeekBar.setProgress(currentPage - 1);
                mediaSeekBar.setProgress(currentPage - 1);
            }

            // Each bar's progress is turned back into a 1-based page and jumped to, so the page
            // follows the bars that were just set.
            pdfView.movePage(pageSeekBar.getProgress() + 1, BCPdfView.PAGE_MOVE_TYPE.JUMP_MOVE);
            pdfView.movePage(ttsSeekBar.getProgress() + 1, BCPdfView.PAGE_MOVE_TYPE.JUMP_MOVE);
            pdfView.movePage(mediaSeekBar.getProgress() + 1, BCPdfView.PAGE_MOVE_TYPE.JUMP_MOVE);
            // Any history jump resets TTS to idle with the start button, and sends 2006.
            setTtsState(0);
            startButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.INVISIBLE);
            disableStartButton();
            sendTtsMessage(0, 2006);
        }

    }

    private class NextPageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!pdfView.hasForwardHistory() ||
                pageSeekBar == null ||
                pageSeekBar == null) return;

            // Unlike the back button, no current page is pushed before moving forward.
            final int currentPage = pdfView.goForwardInHistory();

            if (currentPage != -1) {
                pageSeekBar.setProgress(currentPage - 1);
                writeSeekBar.setProgress(currentPage - 1);
                ttsSeekBar.setProgress(currentPage - 1);
                mediaSeekBar.setProgress(currentPage - 1);
            }

            pdfView.movePage(pageSeekBar.getProgress() + 1, BCPdfView.PAGE_MOVE_TYPE.JUMP_MOVE);
            pdfView.movePage(ttsSeekBar.getProgress() + 1, BCPdfView.PAGE_MOVE_TYPE.JUMP_MOVE);
            pdfView.movePage(mediaSeekBar.getProgress() + 1, BCPdfView.PAGE_MOVE_TYPE.JUMP_MOVE);
            setTtsState(0);
            startButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.INVISIBLE);
            disableStartButton();
            sendTtsMessage(0, 2006);
        }

    }

    public void stopTtsCountdown() {
        cancelTtsCountdown();
    }

    public boolean isMediaControlsHidden() {
        // True only for the arrangement onMediaActivated sets in limited mode: no media seek bar,
        // no fast backward, the plain bottom seek bar and the media layout shown.
        return mediaSeekBarLayout.getVisibility() == View.GONE &&
                fastBackwardButton.getVisibility() == View.GONE &&
                bottomSeekBarLayout.getVisibility() == View.VISIBLE &&
                mediaLayout.getVisibility() == View.VISIBLE;
    }

    public CoachmarkView getCoachMark() {
        return coachMark;
    }

    /**
     * Reports whether the TTS bar is up, which is while hearing mode is showing.
     */
    public int getReadingNavVisibility() {
        return readingNavLayout.getVisibility();
    }

    public boolean isPauseVisible() {
        return pauseButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Pause is left disabled while a TTS dialog or sheet is still showing.
     */
    public void resetTtsButtons() {
        startButton.setEnabled(true);
        pauseButton.setEnabled(!isTtsActive());
        ttsSettingLayout.setEnabled(true);
        countdownIcon.setEnabled(true);
        setTtsState(0);
    }

    /**
     * Returns a boxed Boolean that is true while either the settings dialog or the sheet is
     * showing.
     */
    public Boolean isTtsActive() {
        return ttsSettingDialog != null && ttsSettingDialog.isDialogShowing() ||
                ttsSettingSheet != null && ttsSettingSheet.isDialogShowing();
    }

    /**
     * Builds and shows a guide overlay with one step for each guide the user has not seen yet:
     * review (only when its button is visible), hearing and screen lock.
     */
    private void showCoachMarks() {
        // A guide still on screen is dismissed, and audio touch is turned on.
        if (coachMark != null) {
            coachMark.dismiss();
            setPdfScrollEnabled(true);
        }
        // A fresh overlay is made each time, so steps seen since the last call are left out.
        coachMark = new CoachmarkView(context, 0);

        // Review
        if ((topLayout.findViewById(R.id.menu_review).getVisibility() == View.VISIBLE) && !AppPreferences.Companion.getInstance().isViewerCoachMarkInfo1()) {
            CoachmarkStep step1 = new CoachmarkStep();
            step1.setTargetView(topLayout.findViewById(R.id.menu_review));
            step1.setTailDrawable(R.drawable.res_7f08033a);
            step1.setMessage(context.getResources().getString(R.string.coachmark_guide1));
            coachMark.addStep(step1);
        }


        // Hearing
        if (!AppPreferences.Companion.getInstance().isViewerCoachMarkInfo2()) {
            CoachmarkStep step2 = new CoachmarkStep();
            step2.setTargetView(bottomLayout.findViewById(R.id.navi_icon_hear));
            step2.setTailDrawable(R.drawable.res_7f080331);
            step2.setMessage(context.getResources().getString(R.string.coachmark_guide2));
            coachMark.addStep(step2);
        }

        // Screen lock
        if (!AppPreferences.Companion.getInstance().isViewerCoachMarkInfo3()) {
            CoachmarkStep step4 = new CoachmarkStep();
            step4.setTargetView(bottomLayout.findViewById(R.id.navi_icon_screenlock));
            step4.setTailDrawable(R.drawable.res_7f080336);
            step4.setMessage(context.getResources().getString(R.string.coachmark_guide6));
            coachMark.addStep(step4);
        }

        ((ViewerPdfMainActivity) context).setCoachMarkVisible(true);
        // The activity is told the coach mark is visible before it shows; the dismiss listener
        // below clears that flag.
        coachMark.show(-1, -1);

        coachMark.setStepListener(new CoachmarkView.StepListener() {
            @Override
            public void onStepDismissed(View v) {
                // Each dismissed step saves its seen flag by target view id, so that guide is not
                // shown again.
                int id = v.getId();
                if (id == R.id.menu_review) {
                    AppPreferences.Companion.getInstance().setViewerCoachMarkInfo1Seen();
                } else if (id == R.id.navi_icon_hear) {
                    AppPreferences.Companion.getInstance().setViewerCoachMarkInfo2Seen();
                } else if (id == R.id.navi_icon_screenlock) {
                    AppPreferences.Companion.getInstance().setViewerCoachMarkInfo3Seen();
                    // Dismissing the lock step also releases the finger-mode observation the
                    // constructor deferred.
                    screenLockSubject.onNext(true);
                }
            }
        });

        coachMark.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((ViewerPdfMainActivity) context).setCoachMarkVisible(false);
            }
        });
    }

    /**
     * Flips screen lock based on the bottom icon's selected state, shows a two-line toast, then
     * saves ViewerConfig.
     */
    private void toggleScreenLock() {
        EBookCaseApplication.getInstance().logFirebaseEvent("ViewSettingMenuLockUseCount");

        // Read before the state flips: unlocking turns audio touch off, and locking turns it on.
        pdfView.setAudioTouchEnabled(!screenLockButton.isSelected());

        // The second toast line is filled only when locking; unlocking passes an empty line.
        String desc, openMsg = "";
        if (!screenLockButton.isSelected()) {
            setScreenLocked(true);
            desc = context.getResources().getString(R.string.viewer_msg_screenlock_on);
            openMsg = context.getResources().getString(R.string.viewer_msg_screenlock_on2);
        } else {
            setScreenLocked(false);
            desc = context.getResources().getString(R.string.viewer_msg_screenlock_off);
        }
        ToastHelper.showTwoLineToast(context, desc, openMsg);

        ViewerConfig.getInstance().save(context);
    }
}
