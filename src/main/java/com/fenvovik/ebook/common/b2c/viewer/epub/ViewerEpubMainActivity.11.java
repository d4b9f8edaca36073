package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.norronex.epub.viewer.BookHelper;
import com.norronex.epub.viewer.ViewerContainer;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.model.BookItem;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.DensityUtil;
import com.fenvovik.ebook.common.b2c.util.NetworkUtil;
import com.fenvovik.ebook.common.b2c.util.ScreenUtil;
import com.fenvovik.ebook.common.b2c.util.ToastUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerPopupManager;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerState;
import com.fenvovik.ebook.common.b2c.viewer.common.util.FullscreenUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.util.ViewerNotice;
import com.fenvovik.ebook.common.b2c.viewer.pdf.files.PdfBitmapUtil;
import com.fenvovik.ebook.module.util.AppLog;
import java.util.ArrayList;

/**
 * Screen for reading EPUB books, with TTS, audio, touch-guide and screen-lock controls. The viewer
 * is held in a static field, so it outlives any one instance of this activity; the lint warning
 * for that is suppressed.
 */
public class ViewerEpubMainActivity extends Activity implements Runnable {
    @SuppressLint("StaticFieldLeak")
    public static ViewerContainer viewerContainer;
    final String logTag = ViewerEpubMainActivity.class.getSimpleName();
    boolean isTtsActive = false;
    epub.media.audio.AudioPosition audioContent;
    boolean audioActive;

    ToggleButton ttsToggle;

    LinearLayout bottomLayout;

    private RelativeLayout bottomPanel;

    RelativeLayout audioPanel;

    RelativeLayout pageContainer;

    private RelativeLayout brightnessBar;

    private RelativeLayout touchGuideLayout;

    private RelativeLayout contentLayout;

    private ImageButton brightnessButton;

    private ImageButton ttsSettingButton;

    private ImageButton nextButton;

    private ImageButton closeButton;

    private ImageButton audioMenuButton;

    private ImageButton menuButton;

    private Handler sleepHandler = new Handler();
    private ViewerPopupManager popupManager;

    private View overlayView;

    private View dimView;

    private double lastScrollRatio = 0;

    private Handler uiHandler = new Handler();

    private boolean autoTurning = false;

    private ArrayList<BookItem> bookmarks = new ArrayList<>();
    private Integer bookmarkState;

    private Runnable pendingRunnable;
    /**
     * Hides both the left/right touch guide and the top/bottom guide panel. updateTouchGuide posts
     * it 2 seconds after showing either one.
     */
    private Runnable hideBottomBarTask = new Runnable() {
        @Override
        public void run() {
            touchGuideLayout.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
        }
    };

    private TextView leftArrowText;
    private TextView chapterText;
    private TextView fontSizeText;
    private TextView authorText;
    private ImageView highlightBadge;
    private ImageView noteBadge;
    private ImageView pageImage;
    private ImageView thumbnailView;
    private ImageView bookmarkIcon;
    private ImageView moreIcon;
    private LinearLayout bottomBar;
    private RelativeLayout searchLayout;
    private RelativeLayout bottomGuideArea;
    /**
     * -1 means no sentence is selected yet. Values 7000, 8000 and 9999 are checked by skipTts and
     * onTtsToggleChanged and are not treated as list indexes there.
     */
    private int speechPosition = -1;
    private ArrayList<epub.media.tts.TtsData> ttsDataList;
    private AudioService audioService;

    private boolean isInitialized = false;
    private boolean clickDelayed = false;
    Boolean isFixedLayout2 = false;
    private double readingProgress;

    private com.fenvovik.ebook.common.b2c.viewer.common.tts.TtsPopupController contextMenu;

    private boolean isToolbarVisible = true;

    private Boolean forceStart = false;
    private TextView countdownText;
    private LinearLayout dimLayout;

    private Handler clickHandler = new Handler();

    private float fontScale;
    private Handler handler2 = new Handler();

    private boolean viewerLoaded = false;
    private int currentPage = 0;
    private int pageIndex;

    private Dialog loadingDialog = null;
    private void showSnsShareDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setMessage(R.string.viewer_share_sns_fenvovik_alert);
        builder.setPositiveButton(R.string.viewer_alert_txt_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Sharing goes ahead only when a network is available and it is Wi-Fi; any other
                // state offers the Wi-Fi settings screen instead.
                if (NetworkUtil.isNetworkAvailable() && NetworkUtil.isWifiConnected()) { // 정상인 경우 공유하기
                    sendSnsShareSentence();
                } else { // wifi 접속 권고
                    // The field is assigned before any button can be pressed, so every listener
                    // dismisses this same popup. The second button opens Wi-Fi settings first and
                    // then dismisses it.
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
        // The first call sets the flag and returns false; every call until the delayed reset
        // returns true. A sec of 0 gives a 1500 ms delay; any other value is passed to postDelayed
        // unchanged, so it counts as milliseconds. Nothing else clears the flag.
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

    /**
     * Runs on the UI thread. LTR books read and save the normal region type, and every other
     * direction uses the reverse type. Each branch then clears its own app-update and force-finish
     * flags, so showViewerGuide will not call this again until one of them is set.
     */
    private void updateTouchGuide() {
        runOnUiThread(() -> {

            String regionType = ViewerSettings.getInstance().getRegionType(this);
            String requestToPrev = ViewerSettings.getInstance().getReverseRegionType(this);
            // Made visible first; the TopOrBottom case hides it again and shows the bottom panel
            // instead.
            touchGuideLayout.setVisibility(View.VISIBLE);

            // LTR
            if (viewerContainer.getViewerPageDirection().equals(ViewerContainer.PageDirection.LTR)) {
                // For the same region type, the RTL branch below uses mirrored arrow images. For
                // example, PREV_NEXT is left/right here and right/left there, while the label
                // texts stay the same.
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
                    
                    // Only landscape resizes the two areas, to 150 dp each. The value is converted
                    // to pixels and truncated by the int cast. Portrait keeps the heights from the
                    // layout, even after an earlier landscape call has changed them.
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)searchLayout.getLayoutParams();
                        params.height = (int)DensityUtil.dpToPx(this, 150.0f);
                        searchLayout.setLayoutParams(params);

                        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)bottomGuideArea.getLayoutParams();
                        params2.height = (int)DensityUtil.dpToPx(this, 150.0f);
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
                        params.height = (int)DensityUtil.dpToPx(this, 150.0f);
                        searchLayout.setLayoutParams(params);

                        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)bottomGuideArea.getLayoutParams();
                        params2.height = (int)DensityUtil.dpToPx(this, 150.0f);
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

            // Removing before reposting restarts the 2-second timer, so repeated calls hide the
            // guide 2 s after the last one instead of stacking hides.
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
        // When both flags are set, audio is used ahead of TTS; with neither set, nothing happens.
        // skipNext follows the same rule.
        if (audioActive)
            viewerContainer.seekAudio(audioContent.getAudioKey(), -5);
        else if (isTtsActive)
            skipTts("prev");
    }

    /**
     * The guide view is looked up and its click listener attached only on the first call. The
     * one-time guide shows once the viewer is ready and the preference says it has not been shown,
     * and it is then marked as shown.
     */
    private void showViewerGuide() {
        if (bottomBar == null) {
            bottomBar = (LinearLayout) findViewById(R.id.viewer_guide_layout);
            AppLog.info(logTag, "showViewerGuide = " + AppPreferences.isViewerEpubInfo());

            bottomBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFlickGuideToast();
                    bottomBar.setVisibility(View.GONE);
                    PdfBitmapUtil.releaseView(bottomBar);
                }
            });
        }

        // parseInt throws NumberFormatException if the stored effect is not numeric.
        int finalEffect = Integer.parseInt(ViewerSettings.getInstance().getScrollEffect(this));

        boolean isLtr = viewerContainer.getViewerPageDirection().equals(ViewerContainer.PageDirection.LTR);

        boolean updateValue = isLtr ? AppPreferences.isAppUpdateLtrBook() : AppPreferences.isAppUpdateRtlBook();

        // Fixed-layout books are treated as effect 1, so the effect-3 exclusion below never
        // applies to them.
        if (isFixedLayout2) {
            finalEffect = 1;
        }

        boolean forceFinish = isLtr ? AppPreferences.isForceFinish() : AppPreferences.isReverseForceFinish();

        if (ViewerState.isReady() && !AppPreferences.isViewerEpubInfo()) {
            isToolbarVisible = false;
            bottomBar.setVisibility(View.VISIBLE);
            AppPreferences.setViewerEpubInfoShown();
        }

        // The touch guide appears only when the current direction's update or force flag is set.
        // updateTouchGuide clears those flags.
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
                // The flick hint appears only for reflowable books using effect 3.
                if (!isFixedLayout2 && effect == 3) {
                    final String msg = getResources().getString(R.string.viewer_flick_updown);
                    ToastUtil.showToast(ViewerEpubMainActivity.this, R.drawable.ico_caution, msg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void skipNext() {
        if (audioActive)
            viewerContainer.seekAudio(audioContent.getAudioKey(), 5);
        else if (isTtsActive)
            skipTts("next");
    }

    /**
     * An index outside the list (including the initial -1) or a null list throws and is caught
     * here. It is logged, and no position is saved.
     */
    private void saveLastTtsPosition() {
        try {
            AppLog.verbose(logTag, "TTS ttsRunnable saveLastPositionByTTSData");

            viewerContainer.saveLastPositionByTTSData(ttsDataList.get(speechPosition));
        } catch (Exception e) {
            AppLog.warn(logTag, "Exception :: " + e);
        }
    }

    private void skipTts(String direction) {
        // For 7000, 8000 and 9999 the index is left as is, but the player is still paused and the
        // stop is still scheduled.
        if (speechPosition != 7000 && speechPosition != 8000 && speechPosition != 9999) {
            if (direction.equals("prev")) {
                // "prev" never goes below 0.
                speechPosition--;
                if (speechPosition < 0) {
                    speechPosition = 0;
                }
            } else if (direction.equals("next")) {
                // "next" moves forward only while the list size exceeds the index.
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

        // Only the latest skip's stop stays pending. Several skips within 300 ms cancel the
        // earlier stops and end in a single stopAudio call.
        if (pendingRunnable != null) {
            AppLog.warn("TTS", "removeCallbacks");
            sleepHandler.removeCallbacks(pendingRunnable);
        }
        Runnable skipTTSRunnable = new Runnable() {
            @Override
            public void run() {
                AppLog.trace("TTS", "skipTTSRunnable run");
                if (audioService != null) {
                    audioService.stopAudio(103);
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
            // While the settings popup opens, the other controls are disabled and the dim layout
            // is shown. The dismiss branch does not undo this.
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
        // In audio mode: with forceStart set, switches to audio mode only after initialization;
        // otherwise it pauses the service. When no service exists, it clears the toggle's audio
        // tags and the container's audio content instead.
        if (!isTtsActive) {
            if (forceStart) {
                if (isInitialized) {
                    switchToAudioMode();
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
        // Compared as the string "true"; any other value keeps the navigation bar.
        if (ViewerSettings.getInstance().getSoftkeyHide(this).equals("true")) {
            contentLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // System bar background flags and navigation bar colour need API 21; the light
            // navigation bar flag needs API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Theme mode 1 uses a black navigation bar. Any other theme uses a light colour
                // with dark navigation icons where supported.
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
        EBookCaseApplication.getInstance().logEvent("AViewSettingMenuLockUseCount");

        brightnessBar.setVisibility(View.VISIBLE);
        audioMenuButton.setVisibility(View.GONE);
        updateEInkButtonVisibility();
        // Cancels the pending top-bar hide so the locked screen's bar state is not changed later
        // by that task.
        uiHandler.removeCallbacks(hideTopBarTask);

        ViewerNotice.show(ViewerEpubMainActivity.this, getString(R.string.viewer_msg_screenlock_off), "");
        // Fullscreen and the dim view apply only when a status bar is present; the button margins
        // are adjusted either way.
        if (ScreenUtil.hasStatusBar(null)) {
            FullscreenUtil.enterFullscreen(ViewerEpubMainActivity.this);
            dimView.setVisibility(View.VISIBLE);
            dimView.bringToFront();
        }
        adjustButtonMargins(true);
    }

    private void onTtsToggleChanged(CompoundButton buttonView) {
        contextMenu.dismissPopup();

        // Starting: forceStart hands over to media mode and returns before any TTS setup.
        // Otherwise TTS playback starts with 0 once a service exists. Already active: 8000 is
        // ignored, and everything else is sent as 1001.
        if (isTtsActive == false) {
            if (forceStart) {
                enterMediaMode();
                return;
            }
            startAudioMode(buttonView);
            if (audioService == null) {
                return;
            }
            audioService.playAudio(0);
        } else {
            if (speechPosition == 8000) {
                return;
            }
            if (audioService == null) {
                return;
            }
            audioService.playAudio(1001);
        }
    }

    private void refreshViewerAfterPopup(int formatType, int fontSize) {

        // Only format type 0 is debounced; other types always refresh.
        if (formatType == 0 && debounceClick(0)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Settings are applied only if the popup is still shown. The manager is then
                // dropped, so a second call does not apply them again.
                if (popupManager != null) {
                    if (popupManager.isPopupShown()) {
                        popupManager.applySettings();

                        viewerContainer.setSelectionDisabled(false);

                        if (ViewerPopupManager.fontSizeChanged) {
                            // The static flag is reset before the WebView check, so the next font
                            // change is noticed again.
                            ViewerPopupManager.fontSizeChanged = false;
                            checkWebViewVersion();
                        }

                        popupManager = null;
                    }
                }

                // The old tag is cleared first, so the forceStart branch below is the only one
                // that leaves a tag.
                ttsToggle.setTag(null);
                bottomLayout.setVisibility(View.GONE);
                audioPanel.setVisibility(View.VISIBLE);
                if (forceStart) {
                    ttsSettingButton.setVisibility(View.GONE);
                    // The tag is set before setChecked, because setChecked notifies the toggle's
                    // change listener when the state flips. The listener therefore already sees
                    // "startMediaSource".
                    ttsToggle.setTag("startMediaSource");
                    ttsToggle.setChecked(true);
                } else {
                    startTtsService(fontSize);
                }
            }
        });
    }

}
