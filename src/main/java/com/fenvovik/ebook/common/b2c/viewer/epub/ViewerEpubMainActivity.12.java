package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.norronex.epub.viewer.BookHelper;
import com.norronex.epub.viewer.ViewerContainer;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.JsonFileManager;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.DeviceInfo;
import com.fenvovik.ebook.common.b2c.util.ScreenUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerPopupManager;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerState;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings;
import com.fenvovik.ebook.common.b2c.viewer.common.setting.ViewerSettingActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.SynchronizationManager;
import com.fenvovik.ebook.common.b2c.viewer.common.util.BrightnessUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.util.FileUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.util.FullscreenUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.util.ToastUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.util.ToolbarController;
import com.fenvovik.ebook.common.b2c.viewer.common.util.FormatUtil;
import com.fenvovik.ebook.module.util.AppLog;
import core.epub.media.AudioPosition;
import core.epub.tts.TtsData;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewerEpubMainActivity extends Activity implements Runnable {

    /**
     * Static so other classes can reach the container as ViewerEpubMainActivity.viewerContainer.
     * It holds a view tied to this activity, hence the lint suppression.
     */
    @SuppressLint("StaticFieldLeak")
    public static ViewerContainer viewerContainer;
    private static int displayMode2;
    private ImageView coverView;
    private View overlayView;
    private RelativeLayout brightnessBar;
    private int contextMenuPosition;
    private com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2 bookInfo;
    final String logTag = ViewerEpubMainActivity.class.getSimpleName();
    RelativeLayout bottomSeekbarLayout;
    RelativeLayout audioPanel;
    RelativeLayout audioPanel2;
    LinearLayout bottomLayout;
    RelativeLayout toolbarLayout;
    private ImageButton ttsSettingButton;
    private LinearLayout bottomBar2;
    private View dimView;
    private int pendingPage = 0;
    private Handler uiHandler = new Handler();
    private boolean chapterChanged = false;
    private PopupWindow popupWindow = null;
    private String bookName;
    private boolean isInitialized = false;
    AudioPosition audioContent;
    boolean audioActive;
    boolean isTtsActive = false;
    boolean stateFlag = false;
    Boolean isFixedLayout2 = false;
    private Boolean forceStart = false;
    private long elapsedTime = 0;
    AudioService.AudioType audioType = AudioService.AudioType.NONE;
    String audioKey = "";
    private Dialog loadingDialog = null;
    private int brightness = 2; //밝기 정도
    private com.fenvovik.ebook.common.b2c.viewer.common.tts.TtsPopupController contextMenu;
    private AlertDialog alertDialog;
    private float touchStartY;
    private float touchStartX;
    private ViewerPopupManager popupManager;
    private TextView titleText;
    private AudioService audioService;
    private ServiceConnection audioServiceConnection;
    private Integer bookmarkState;
    private int lastSavedPage;
    private double readingProgress;
    private int pageCount;
    private boolean autoTurning = false;
    private LinearLayout countdownLayout;
    private boolean audioEnabled = false;
    ImageButton eInkHideButton;
    private ToggleButton autoPlayToggle;
    private ImageButton audioMenuButton;
    ToggleButton ttsToggle;

    private void showViewerSettingPopup() {

        // The toast is informational only; the popup still opens for fixed layouts.
        if (isFixedLayout2) {
            ToastUtil.show(this, getString(R.string.viewer_alert_txt_fiexdLyaout), "");
        }

        bottomSeekbarLayout.setVisibility(View.INVISIBLE);
        toolbarLayout.setVisibility(View.INVISIBLE);

        // The first call creates the manager, hides the toolbars and disables text selection while
        // the popup is up. Later calls only toggle the existing popup.
        if (popupManager == null) {
            popupManager = new ViewerPopupManager(this, bookInfo);
            ToolbarController.getInstance().hide(toolbarLayout, bottomBar2);
            eInkHideButton.setVisibility(View.INVISIBLE);
            popupManager.showPopup(ViewerPopupManager.POPUP_TYPE.VIEWER_SETTING_POPUP);
            viewerContainer.setSelectionDisabled(true);
        } else {
            toggleSettingsPopup();
        }
    }

    private boolean handleMediaMessage(String message) {
        int messageType;
        switch (message) {
            case "setCountDown":
                messageType = 0;
                break;
            case "onTickFinish":
                messageType = 1;
                break;
            case "runMediaMode":
                messageType = 2;
                break;
            case "playAudio":
                messageType = 3;
                break;
            case "didPauseAudio":
                messageType = 4;
                break;
            case "pauseMediaOverlay":
                messageType = 5;
                break;
            case "onTickCancel":
                messageType = 6;
                break;
            case "HANDLER_STOP_DONE":
                messageType = 7;
                break;
            case "HANDLER_START_RESPONSE":
                messageType = 8;
                break;
            case "HANDLER_PAUSE_RESPONSE":
                messageType = 9;
                break;
            case "ttsError":
                messageType = 10;
                break;
            case "stopMediaSource":
                messageType = 11;
                break;
            case "startMediaSource":
                messageType = 12;
                break;
            case "selectionText":
                messageType = 13;
                break;
            case "onChangeBefore":
                messageType = 14;
                break;
            case "showChoiceMediaPopup TTS Resume":
                messageType = 15;
                break;
            case "showChoiceMediaPopup TTS Pause":
                messageType = 16;
                break;
            default:
                messageType = -1;
                break;
        }

        // Returns false only for setCountDown, runMediaMode, playAudio and didPauseAudio. Every
        // other message returns true, including unrecognised ones and codes 5 to 10, which take no
        // action here.
        switch (messageType) {
            case 0:
                audioService.requestNext();
                return false;
            case 1: {

                if (forceStart) {
                    exitMediaMode();
                } else {
                    audioService.stopAudio(0);

                }
                return true;
            }
            case 2:
            case 3:
            case 4:
                return false;
            case 11:
                // Stop order: forced media overlay first, then TTS, then audio highlight,
                // otherwise plain audio. Only the first matching mode is stopped.
                if (forceStart) {
                    exitMediaMode();
                } else if (isTtsActive) {
                    stopMediaPlayback();
                } else if (audioActive) {
                    AudioPosition position = audioContent;
                    if (position != null) {
                        ViewerContainer container = viewerContainer;
                        container.removeAudioHighlight(position, position.getId());
                        viewerContainer.clearAudioPosition(audioContent);
                    }
                } else {
                    stopAudio();
                }

                // Runs on every stop path, so the TTS popup and the init flag are cleared
                // whichever mode was active.
                contextMenu.hide();
                contextMenu.reset();
                isInitialized = false;
                return true;
            case 12:
                this.enterMediaMode();
                return true;
            case 13:
                audioService.playAudio(104);

                return true;
            case 14:
                if (!isTtsActive && !isInitialized) {
                    showControls();
                }
                return true;
            case 15:
                audioService.playAudio(1001);
                return true;
            case 16:
                audioService.pausePlayer(false, true);
                this.contextMenu.hide();
                return true;
            default:
                break;
        }

        return true;
    }

    private void startSync() {
        String syncDevice = bookInfo.getGroupName();
        String model = DeviceInfo.getModel();
        String deviceModel = "(" + model + ")";
        AppLog.errorIfEnabled(logTag, "syncUserInfo_Device ==> " + syncDevice);
        AppLog.errorIfEnabled(logTag, "deviceInfo_Model ==> " + deviceModel);
        String syncData = bookInfo.getImagePath();

        try {
            if (syncData != null && !syncData.equals("")) {
                String syncFlag = bookInfo.getFontType();
                Thread thread;
                // Each path starts this activity's run() on a new thread exactly once. The dialog
                // branch instead starts it from whichever dialog button is pressed. A null flag or
                // any other failure lands in the catch, which still starts the thread so loading
                // continues.
                if (syncFlag.equals("Y")) {
                    thread = new Thread(this);
                    thread.start();
                } else {
                    this.showSyncDialog(syncData);
                }
            } else {
                Thread thread = new Thread(this);
                thread.start();
            }
        } catch (Exception e) {
            AppLog.error2(logTag, e);
            Thread thread = new Thread(this);
            thread.start();
        }

    }

    private void lockScreen2() {

        brightnessBar.setVisibility(View.GONE);
        audioMenuButton.setVisibility(View.VISIBLE);
        updateEInkButtonVisibility();

        if (ScreenUtil.isFullScreen(null)) {

            FullscreenUtil.apply(this);

            dimView.setVisibility(View.GONE);
        }

        String lockTitle = getString(R.string.viewer_msg_screenlock_on);
        String lockMessage = getString(R.string.viewer_msg_screenlock_on2);
        ToastUtil.show(this, lockTitle, lockMessage);
        adjustButtonMargins(false);
        // The top bar is hidden after a one-second delay, so the lock toast and its buttons are
        // seen first.
        uiHandler.postDelayed(hideTopBarTask, 1000L);

    }

    final void loadAudio(String audioPath) {
        try {
            // Binding completes asynchronously, so the path and type are kept in fields rather
            // than loaded now. Once the service exists, audio loads immediately from position 0.
            if (audioService == null) {
                audioKey = audioPath;
                audioType = AudioService.AudioType.AUDIO_TYPE;
                Intent intent = new Intent(ViewerEpubMainActivity.this, AudioService.class);
                intent.putExtra("audio_cover", bookInfo.getBookUrl());
                intent.putExtra("audio_title", bookInfo.getCategory());
                intent.putExtra("audio_author", bookInfo.getTocPath());
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                audioService.loadAudio(audioPath, 0, null);
            }
        } catch (Exception e) {
            AppLog.error2("loadAudio", e);
        }
    }

    private void showSyncDialog(final String syncData) {
        String deviceName = bookInfo.getGroupName();
        String syncDate = bookInfo.getDescription();
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy년 MM월 dd일");

        // If the date does not parse, the raw description text is shown unchanged.
        try {
            syncDate = outputFormat.format(inputFormat.parse(syncDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String percent;
        try {
            percent = (new JSONObject(syncData)).getString("FLK_READPOSITION_TOTAL_PERCENT");
        } catch (JSONException e) {
            e.printStackTrace();
            percent = "";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);

        String message;
        // An empty percent means the sync data had no readable total. The "no_data" device name
        // selects the message variants that name no device.
        if (percent.equals("")) {
            if (deviceName.equals("no_data")) {
                message = getString(R.string.viewer_alert_txt_exist_sync_data_no_devices);
            } else {
                message = getString(R.string.viewer_alert_txt_exist_sync_data_no_page, deviceName);
            }
        } else {
            double percentValue = Double.parseDouble(percent);
            String readTime = FormatUtil.formatReadTime(percentValue, elapsedTime, false);

            String percentText;
            try {
                // Keeps only the integer part. Example: "45.67" becomes "45% ". With no '.',
                // indexOf returns -1 and substring throws, so the catch uses the whole string
                // ("45% ").
                percentText = percent.substring(0, percent.indexOf(".")) + "% ";
            } catch (Exception e) {
                percentText = percent + "% ";
            }

            String progressText = percentText + readTime;
            if (deviceName.equals("no_data")) {
                message = getString(R.string.viewer_alert_txt_exist_sync_data_page_no_devices, new Object[]{syncDate, progressText});
            } else {
                message = getString(R.string.viewer_alert_txt_exist_sync_data_page, new Object[]{deviceName, syncDate, progressText});
            }
        }

        builder.setMessage(message);
        // Not cancelable, so one of the two buttons must run. Both of them start the loading
        // thread.
        builder.setCancelable(false);
        builder.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    ;
                }

                String path = FileUtil.buildPath(ViewerState.getBookDir(), "readposition.flk");

                try {
                    JsonFileManager.getInstance().writeJsonFile(path, new JSONObject(syncData));
                    runSynchronization(SynchronizationManager.SYNC_TYPE.READ_POSITION_SERVER);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                new Thread(ViewerEpubMainActivity.this).start();
            }
        });
        builder.setNegativeButton(17039360, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    ;
                }


                // Declining keeps the local position and still continues loading.
                ViewerEpubMainActivity.this.runSynchronization(SynchronizationManager.SYNC_TYPE.READ_POSITION_LOCAL);
                new Thread(ViewerEpubMainActivity.this).start();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Request codes: 1 opens the contents list, 2 the comments list, 3 the viewer settings. The
     * same code is passed as the result request code.
     */
    private void openSubActivity(int requestCode) {
        runPendingRefresh();
        Intent intent = null;

        if (requestCode == 1) {
            intent = new Intent(getApplicationContext(), ContentsListActivity.class);
            intent.putExtra("VIEWER_BOOKINFOVO", this.bookInfo);
        } else if (requestCode == 2) {
            intent = new Intent(getApplicationContext(), CommentsListActivity.class);
            intent.putExtra("VIEWER_BOOKINFOVO", this.bookInfo);
            intent.putExtra("CURRENT_READ_PAGE", this.readingProgress);
            intent.putExtra("pageCount", this.pageCount);
            intent.putExtra("fixedLayout", this.isFixedLayout2);
        } else if (requestCode == 3) {
            // Records the page at the moment settings open.
            this.lastSavedPage = BookHelper.currentPage;
            BookHelper.PageTurnInputRegionType inputRegionType = BookHelper.pageTurnInputRegionType;
            intent = new Intent(getApplicationContext(), ViewerSettingActivity.class);
            intent.putExtra("CURRENT_READ_PAGE", this.readingProgress);
            intent.putExtra("fixedLayout", this.isFixedLayout2);
            intent.putExtra("mediaOverlayType", this.forceStart);
            intent.putExtra("page_direction", viewerContainer.getViewerPageDirection());
            intent.putExtra("VIEWER_BOOKINFOVO", this.bookInfo);

        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Copies identifying fields into a BookInfo for the error report, then closes the viewer.
     */
    private void reportLoadError(Exception error, com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2 loadedBook) {
        BookInfo info = new BookInfo();
        info.userId = loadedBook.getUserId();
        info.barCode = loadedBook.getBarcode();
        info.subBarcode = loadedBook.getSubBarcode();
        info.orderNo = loadedBook.getOrderNo();
        info.fileType = loadedBook.getFileType();
        info.service_type = loadedBook.getServiceType();
        info.title = loadedBook.getCategory();
        ViewerBridge.getInstance().reportError(error, info);
        AppLog.info2(logTag, "loadError");
        finish();
    }

    final void showControls() {
        // Repeated calls within the debounce window are ignored.
        if (this.debounceClick(0)) {
            return;
        }

        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (bottomBar2.getVisibility() == View.VISIBLE) {
                    ToolbarController.getInstance().dismiss(toolbarLayout, null);
                    updateEInkButtonVisibility();
                }


                audioPanel2.setVisibility(View.GONE);
                bottomSeekbarLayout.setVisibility(View.VISIBLE);
                ttsSettingButton.setVisibility(View.VISIBLE);
                countdownLayout.setVisibility(View.VISIBLE);
                autoPlayToggle.setVisibility(View.GONE);
                audioPanel.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);

                // With the toggle already off, media is stopped here directly. Otherwise the tag
                // is set before setChecked(false), so anything reacting to the check change can
                // read why it was unchecked.
                if (!ttsToggle.isChecked()) {
                    if (forceStart) {
                        exitMediaMode();
                    } else if (isTtsActive) {
                        stopMediaPlayback();
                    } else if (audioActive) {
                        // The highlight is removed only while still in the same chapter.
                        if (audioContent != null && !chapterChanged) {
                            ViewerContainer viewerContainer2 = ViewerEpubMainActivity.viewerContainer;
                            viewerContainer2.removeAudioHighlight(audioContent, audioContent.getId());
                            viewerContainer.clearAudioPosition(audioContent);
                        }
                    } else {
                        stopAudio();
                    }
                    contextMenu.hide();
                    contextMenu.reset();
                    audioActive = false;
                    isInitialized = false;
                } else {
                    ttsToggle.setTag("stopMediaSource");
                    AppLog.debug2(logTag, "ListenSwitch stopMediaSource");
                    ttsToggle.setChecked(false);
                }
            }
        });
    }


    public void onViewerPaused() {
        // Order: pause the container and cancel its pending task when pendingPage is 1, then stop
        // TTS, pause the audio overlay, and pause the bound player last.
        ViewerContainer container = viewerContainer;
        container.setPaused(true);

        if (this.pendingPage == 1) {
            viewerContainer.cancelPendingTask();
        }

        if (viewerContainer.isSpeaking()) {
            viewerContainer.stopSpeaking();
        }

        if (audioContent != null && audioActive) {
            viewerContainer.pauseAudio(audioContent);
        }

        if (this.audioService != null) {
            audioService.pausePlayer(false, false);
        }

    }

    public boolean isMediaOverlayActive() {
        return this.isTtsActive;
    }

    public int getDisplayMode() {
        return displayMode2;
    }

    public void setTtsData(TtsData ttsData) {
        if (ViewerBridge.getInstance().isTtsEnabled()) {
            AppLog.debug2(this.logTag, "setLastTtsData");
            this.autoTurning = true;
            viewerContainer.setLastTtsData(ttsData);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-up events are acted on here. Key-down events all go to onKeyDown and are
        // reported as consumed, so super never sees them.
        if (event.getAction() == 1) {
            // KEYCODE_MENU toggles settings only when the popup window is not already showing.
            if (event.getKeyCode() == 82) {
                if (this.popupWindow == null || !this.popupWindow.isShowing()) {
                    this.toggleSettingsPopup();
                }
            } else if (event.getKeyCode() == 4) {
                this.handleBackPressed();
                return true;
            } else if (event.getKeyCode() == 24) {
                return this.handleKeyNavigation("up");
            } else if (event.getKeyCode() == 25) {
                return this.handleKeyNavigation("down");
            } else if (event.getKeyCode() != 22 && event.getKeyCode() != 62) {
                if (event.getKeyCode() != 21 && event.getKeyCode() != 112 && event.getKeyCode() != 67) {
                    // KEYCODE_HEADSETHOOK toggles TTS play and pause while the service is bound.
                    // It returns false so the event is not marked consumed.
                    if (event.getKeyCode() == 79) {
                        if (this.audioService != null) {
                            if (ViewerBridge.ttsPlaying) {
                                audioService.pausePlayer(false, true);
                            } else {
                                audioService.playAudio(1001);
                            }
                        }
                        return false;
                    }
                } else {
                    this.turnPage("prior", event.getKeyCode());
                    return true;
                }
            } else {
                this.turnPage("next", event.getKeyCode());
                return true;
            }
        } else if (event.getAction() == 0) {
            this.onKeyDown(event.getKeyCode(), event);
            return true;
        }

        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {


        switch (((MotionEvent) motionEvent).getAction()) {
            case MotionEvent.ACTION_DOWN:
                AppLog.info2(logTag, "TouchDown");
                touchStartY = ((MotionEvent) motionEvent).getRawY();
                touchStartX = ((MotionEvent) motionEvent).getRawX();
                break;
            case MotionEvent.ACTION_UP:
                // 손가락을 떗을 때
                AppLog.info2(logTag, "TouchUp");
                break;
            case MotionEvent.ACTION_MOVE:
                // 손가락이 움직일 때
                AppLog.info2(logTag, "TouchMove");
                float distY = touchStartY - ((MotionEvent) motionEvent).getY();

                AppLog.warn2(logTag, "distY ==> " + distY);

                int abX = (int) ((MotionEvent) motionEvent).getRawX();
                int abY = (int) ((MotionEvent) motionEvent).getRawY();
                final int touchSlop = ViewConfiguration.get(viewerContainer.getContext()).getScaledTouchSlop();

                if (Math.abs(abX - touchStartX) > touchSlop && Math.abs(abY - touchStartY) > touchSlop) {
                    AppLog.warn2(logTag, "swipe");
                    //밝기 조절 (설정에서 조정 허용)
                    if (!AppPreferences.isSystemBrightness() && ViewerSettings.getInstance().getBrightnessGesture(this).equals("true") && !ViewerSettings.getInstance().getScreenMode(this).equals("3") && !isFixedLayout2 && brightnessBar.getVisibility() == View.VISIBLE) {
                        if (distY > 0) {
                            brightness += 10;
                        } else {
                            brightness -= 10;
                        }
                        if (brightness < 0) {
                            brightness = 2;
                        }
                        if (brightness > 253) {
                            brightness = 253;
                        }
                        AppLog.warn2(logTag, "bright ==> " + brightness);

                        AppPreferences.setBrightness(brightness);

                        // The setting and the applied level are both the stored value plus 2,
                        // giving 2..255. Example: a stored 2 is applied as 4.
                        ViewerSettings.getInstance().setBrightness(this, String.valueOf(brightness + 2));
                        BrightnessUtil.apply(ViewerEpubMainActivity.this, brightness + 2, false);
                        // Resets the vertical origin so the next move step is measured from here
                        // rather than from the original touch-down.
                        touchStartY = (int) ((MotionEvent) motionEvent).getY();
                    }
                }
                if (Math.abs(abY - touchStartY) < touchSlop && Math.abs(abX - touchStartX) < touchSlop) {
                    AppLog.warn2(logTag, "click");
                }
                break;
        }

        return super.dispatchTouchEvent(motionEvent);

    }

    @Override
    public void finish() {
        super.finish();
        AppLog.info2(logTag, "finish");

        // E-ink builds are put back to portrait as the viewer closes.
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
