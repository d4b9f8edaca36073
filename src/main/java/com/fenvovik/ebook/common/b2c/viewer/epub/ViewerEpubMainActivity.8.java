package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.norronex.epub.viewer.ViewerContainer;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.handler.WeakMessageHandler;
import com.fenvovik.ebook.common.b2c.model.DeviceInfo;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.DateUtils;
import com.fenvovik.ebook.common.b2c.viewer.common.Coachmark;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerState;
import com.fenvovik.ebook.common.b2c.viewer.common.util.BrightnessUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.util.ViewSizeUtil;
import com.fenvovik.ebook.module.util.AppLog;
import epub.media.audio.AudioPosition;

/**
 * Reading screen for EPUB books: bottom navigation, audio/TTS media bar, highlight-colour and font
 * popups, and watermarked captures. Helpers here assume loadBookInfo has run before initViews.
 */
public class ViewerEpubMainActivity extends Activity implements Runnable {
    private ServiceConnection audioServiceConnection;
    private MediaControllerCompat.a_2 mediaCallback;
    private ImageButton lineSpacingButton;
    private ImageButton bookStyleButton;
    private ImageButton captureButton;
    private ImageButton playButton;
    private Coachmark bookmarkCoach = null;
    //bottom seekbar
    private TextView pageCountText;
    //bottom button
    private ImageButton brightnessButton;
    private ImageButton lockButton;
    private ImageButton backButton2;
    private RelativeLayout overlayLayout;
    private boolean autoPlay = true;
    Boolean startOver;
    /**
     * Chained assignment: startOver and forceStart both start as Boolean false, so the
     * auto-unboxing in initViews and loadBookInfo does not hit null.
     */
    private Boolean forceStart = startOver = Boolean.valueOf(false);
    private ImageButton hearButton;
    final String logTag = ViewerEpubMainActivity.class.getSimpleName();
    private int pendingPage = 0;

    private long elapsedTime = 0;
    private boolean isFixedLayout = true;
    boolean isAutoBookmark = true;
    private boolean isInitialLoad = true;
    private boolean isAudioStarted = false;

    /**
     * Static, so any class can reach the current container; it keeps this activity's views alive
     * until it is replaced.
     */
    @SuppressLint("StaticFieldLeak")
    public static ViewerContainer viewerContainer;
    public static WeakMessageHandler mainHandler;
    private Dialog confirmDialog;
    private ImageView imageView;
    private TextView continueHighlightText;
    private SeekBar brightnessBar2;

    //media bar
    ToggleButton ttsToggle;
    private ToggleButton autoPlayToggle;
    TextView durationText;
    private TextView durationText2;
    private AudioService audioService;
    private String bookPath;
    private String bookName;
    private BookInfo2 bookInfo;
    private RelativeLayout brightnessBar;
    private ImageButton hearIcon;
    private SeekBar pageSeekBar;
    private ImageButton nextButton;
    AudioPosition audioContent;

    RelativeLayout readingLayout;
    RelativeLayout audioPanel;
    SeekBar progressBar;
    RelativeLayout bottomSeekbarLayout;
    RelativeLayout audioPanel2;
    LinearLayout bottomLayout;
    private int contextMenuPosition;
    private ImageButton ttsSettingButton;
    private ImageButton colorButton;
    private ImageButton outlineButton;
    private ImageButton bookmarkButton2;
    private ImageButton annotationsButton;
    private ImageButton color2Button;
    private ImageButton color3Button;
    private ImageButton color4Button;
    private ImageButton audioMenuButton;
    ImageButton eInkHideButton;
    AudioService.AudioType audioType = AudioService.AudioType.NONE;
    private LinearLayout countdownLayout;
    private TextView countdownText;
    private ImageButton closeButton;
    boolean isReady = false;
    private float fontScale;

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

        ttsToggle.setOnCheckedChangeListener(new PlayPauseCheckedListener());
        pageSeekBar.setOnSeekBarChangeListener(new PageSeekListener());
        autoPlayToggle.setOnCheckedChangeListener(new ListenCheckedListener());

        updateNavigationButtons();

        // Page position uses a fixed 0–9999 scale rather than the book's page count.
        pageSeekBar.setMax(9999);
        pageSeekBar.setProgress(0);

        // Needs bookInfo already loaded; a null bookInfo or owner id throws here. forceStart
        // grants the ownership path even when the owner id is not "Y".
        boolean hasOwnership = bookInfo.getOwnerId().equals("Y") || forceStart;
        if (!hasOwnership) {
            // Without ownership the hear icon gets a different drawable; its click listener stays
            // attached.
            hearIcon.setImageResource(2131231205);
        }
        // The e-ink button state is refreshed only once the viewer reports ready.
        if (isReady) {
            updateEInkButtonVisibility();
        }
    }

    private void showMessage(String title, String message) {
        runOnUiThread(new ChoiceMediaPopupRunnable(this, title, message));
    }

    /**
     * Returns a new bitmap the size of the viewer container with the source drawn at the origin,
     * so a larger source is cropped at the right and bottom.
     */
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
            wMark = DeviceInfo.getDeviceUniqueId(this);
        }

        // Watermark text is larger (70) when device identifiers are stored and 40 otherwise. Alpha
        // 90 of 255 is about 35% opacity.
        int ccc = 0xd1, fontsize, alpha = 90;
        if (!AppPreferences.hasDeviceIdentifiers()) {
            fontsize = 40;
        } else {
            fontsize = 70;
        }

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        // 0xd1 in each channel gives 0x00D1D1D1, a light grey with a zero alpha byte. setAlpha
        // must come after setColor or the paint stays fully transparent.
        mPaint.setColor(((ccc << 16) | (ccc << 8) | (ccc << 0)));
        mPaint.setAntiAlias(true);
        mPaint.setAlpha(alpha);

        Bitmap wMarkBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), 2131230876);
        // Centres the image: with width 1080 and an image 200 wide, left = 540 - 100 = 440.
        canvas.drawBitmap(wMarkBitmap, (x + (width / 2)) - (wMarkBitmap.getWidth() / 2), (y + (height / 2)) - (wMarkBitmap.getHeight() / 2), mPaint);

        mPaint.setTextSize(fontsize);
        mPaint.setTextAlign(Paint.Align.CENTER);

        int space = 80;
        // Centred text whose baseline sits 80 px below the image's bottom edge.
        canvas.drawText(wMark, (x + (width / 2)), (y + (height / 2)) + (wMarkBitmap.getHeight() / 2) + space, mPaint);

        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK) && !ViewerSettings.getInstance().isPortrait(this)) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            canvas.concat(matrix);
        }

        return bmOverlay;
    }

    private void refreshSystemSetting() {
        // This field holds the system-brightness preference and is passed to BrightnessUtil.
        isFixedLayout = AppPreferences.isSystemBrightnessCheck();
        AppLog.info2(logTag, "systemIsChecked = " + isFixedLayout);
        BrightnessUtil.apply(this, isFixedLayout);
    }

    /**
     * measure(0, 0) is an UNSPECIFIED spec, so the popup takes the layout's natural width and
     * height. Each call rebinds the five colour buttons to the new popup's views.
     */
    private PopupWindow createColorPopup(int layoutRes) {
        View controlsView = (View) getLayoutInflater().inflate(layoutRes, null, false);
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

        // Not focusable; with outside touches enabled, a tap outside dismisses it.
        PopupWindow popupWindow = new PopupWindow(controlsView, cx, cy, false);
        popupWindow.setOutsideTouchable(true);

        return popupWindow;
    }

    /**
     * Runs on the UI thread so it can be called from service or engine callbacks.
     */
    private void startAudioMode(final CompoundButton button) {
        runOnUiThread(new Runnable() {
            public void run() {
                AppLog.debug2(logTag, "audioModeStart");
                readingLayout.setVisibility(View.INVISIBLE);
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

                // Tag sources in priority order: explicit key plus start time, then an
                // AudioPosition tag on the button, then the last stored audioContent. If none is
                // present no playback starts, but the panel still switches.
                if (button.getTag(R.string.viewer_audio_key) != null && button.getTag(R.string.viewer_audio_start_time) != null) {
                    playAudio((String) button.getTag(R.string.viewer_audio_key), ((Double) button.getTag(R.string.viewer_audio_start_time)).doubleValue());
                } else if (button.getTag(R.string.viewer_audio_content) != null) {
                    viewerContainer.playAudioContent((AudioPosition) button.getTag(R.string.viewer_audio_content));
                } else if (audioContent != null) {
                    viewerContainer.playAudioContent(audioContent);
                }

                if (audioService != null) {
                    int duration = audioService.getDuration();
                    // Duration is in milliseconds and the bar in whole seconds: 125500 ms gives
                    // max 125.
                    progressBar.setMax(duration / 1000);

                    durationText2.setText(DateUtils.formatPlayTime(duration, false));
                    durationText.setText(DateUtils.formatPlayTime(0, false));
                } else {
                    // Without a bound service, the pending audio tags on the play toggle are
                    // cleared so a later start does not reuse them.
                    ttsToggle.setTag(R.string.viewer_audio_key, null);
                    ttsToggle.setTag(R.string.viewer_audio_start_time, null);
                    ttsToggle.setTag(R.string.viewer_audio_content, null);
                }

                if (!isReady) {
                    toggleNavigation();
                }

                // The seek listener is attached last, after the bar's max and labels are set.
                progressBar.setOnSeekBarChangeListener(new MediaSeekListener());
            }
        });
    }

    private void loadBookInfo() {
        Bundle bundle;
        // Set before reading the intent, so the static handler exists even when the activity
        // finishes below.
        mainHandler = new WeakMessageHandler(bookmarkHelper);

        Intent intent = getIntent();
        if (intent != null) {
            String path = ViewerState.getBasePath();
            String currentPath = ViewerState.getCurrentPath();
            bundle = intent.getExtras();
            if (bundle != null) {
                bookInfo = bundle.getParcelable("VIEWER_BOOKINFOVO");
                try {
                    // A missing book-info extra makes bookInfo null; the resulting exception is
                    // logged and elapsed time stays 0. A restart from the beginning forces 0.
                    this.elapsedTime = this.startOver ? 0L : this.bookInfo.getUpdateTime();
                    ViewerState.setElapsedTime(this.elapsedTime);
                } catch (Exception e) {
                    AppLog.error2(this.logTag, e);
                }
            }

            if (path != null && currentPath != null) {
                // The first path pair wins; later calls keep the stored path and name.
                if (bookPath == null) {
                    bookPath = path;
                    bookName = currentPath;
                }

                AppLog.debug2(logTag, "mPath " + bookPath);
                AppLog.debug2(logTag, "### mBookName " + bookName);
                SearchResultActivity.getInstance().resetSearch();
            } else {
                // No usable path ends the activity; the caller gets no result.
                Toast.makeText(this, "invalid book filename or path", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Width comes from ViewSizeUtil against the container width, and height from the measured
     * layout.
     */
    private PopupWindow createFontPopup(int layoutRes) {
        View controlsView = (View) getLayoutInflater().inflate(layoutRes, null, false);
        controlsView.measure(0, 0);
        int cx = controlsView.getMeasuredWidth();
        int cy = controlsView.getMeasuredHeight();

        AppLog.debug2(logTag, "cx " + cx);
        AppLog.debug2(logTag, "cy " + cy);

        continueHighlightText = (TextView) controlsView.findViewById(R.id.viewer_comment_text_continue_highlight);

        backButton2 = controlsView.findViewById(R.id.viewer_comment_prev);

        continueHighlightText.setOnClickListener(new CommentColorClickListener());
        backButton2.setOnClickListener(new CommentColorClickListener());

        int width = ViewSizeUtil.getPopupWidth((ViewGroup) controlsView, viewerContainer.getWidth());
        PopupWindow popupWindow = new PopupWindow(controlsView, width, cy, false);
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    /**
     * The toggle is disabled and the type reset even when no service is bound.
     */
    private void stopAudio() {
        audioType = AudioService.AudioType.NONE;
        ttsToggle.setEnabled(false);
        if (audioService != null) {
            audioService.stopAudio(0);
            if(audioServiceConnection != null) {
                // The service is unbound before stopSelf and unregistering the callback. Nulling
                // the field last makes a repeat call skip this block.
                unbindService(audioServiceConnection);
            }
            audioService.stopSelf();
            audioService.unregisterCallback(mediaCallback);
            audioService = null;
        }
    }

    private void initFontPopupViews() {
        overlayLayout = (RelativeLayout) findViewById(R.id.viewer_font_change_popup);
        brightnessBar2 = (SeekBar) findViewById(R.id.viewer_font_change_popup_seek_bar);
    }

}
