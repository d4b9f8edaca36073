/*
 * Runs the PDF reading screen. onCreate reads the book from the intent and starts the
 * recommendation requests. It may then ask whether to take a reading position synced from
 * elsewhere, and only after that choice does setupViewer build the views and open the document.
 * Nearly all UI work passes through uiHandler. Its messageCallback switches on integer codes sent
 * by this class, the PDF view, the navigator and the overlays, so the order in which messages are
 * queued matters. Text-to-speech runs in a bound AudioService whose callbacks feed back into that
 * switch. Closing saves progress on a worker thread before finish releases the views.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.JsonFileReader;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.common.lifecycle.LoadingDialog;
import com.fenvovik.ebook.common.b2c.common.lifecycle.ProgressDialogFragment;
import com.fenvovik.ebook.common.b2c.handler.MessageListener;
import com.fenvovik.ebook.common.b2c.handler.WeakMessageHandler;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.ReadCompleteNextInfo;
import com.fenvovik.ebook.common.b2c.model.ReadCompleteBestInfo;
import com.fenvovik.ebook.common.b2c.model.DeviceInfo;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.service.SyncService;
import com.fenvovik.ebook.common.b2c.ui.member.LoginActivity;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.ImageShareActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ReadCompletePopup;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerState;
import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.SyncListener;
import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.SynchronizationManager;
import viewer.BrightnessHelper;
import com.fenvovik.ebook.common.b2c.viewer.common.util.FileUtil;
import viewer.WindowHelper;
import viewer.PageFlipSound;
import viewer.ToastHelper;
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.ViewerConfig;
import db.NavigatorContract;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.BCPdfView;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.PdfNavigatorView;
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.WriteViewModel;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewerPdfMainActivity extends BaseAppCompatActivity {

  /**
   * Static, so the anonymous options menu in showFullPopup reads it through the class name. Each
   * initViews call replaces it with a new view bound to this activity and uiHandler.
   */
  public static BCPdfView pdfView;
  /**
   * Code of the last message passed to playbackCallback.onMessage, returned by getTtsWhat. Being
   * static, it is shared by every instance of this activity.
   */
  private static int lastTtsWhat;
  private final String tag = ViewerPdfMainActivity.class.getSimpleName();
  /**
   * Filled from the "VIEWER_BOOKINFOVO" parcel in loadBookInfo. showSyncDialog reads the sync JSON
   * from getImagePath and uses getUpdateTime as the page count. getLastReadTime() == 3 selects the
   * plain last-page popup and skips the recommendation requests.
   */
  BookInfo2 bookInfo;
  private LinearLayout pdfViewerLayout;
  private View statusBackView;
  private LinearLayout navigatorTop;
  private LinearLayout navigatorBottom;
  private LinearLayout mediaLayout;
  private ImageButton screenLockIcon;
  private View loadingBar;
  ImageButton screenLockButton;
  ImageButton screenCaptureButton;
  private ProgressDialogFragment dialogFragment;
  private int keyboardType;
  private LinearLayout coachMarkLayout;
  private LinearLayout dimLayout;
  private LinearLayout fullPopupLayout;
  private NavigatorContract overlayView;
  /**
   * Stays null until message 7002 builds it after the document opens, which is why nearly every
   * use checks for null first.
   */
  private PdfNavigatorView pdfController;
  private WriteViewModel writeViewModel;
  private Dialog networkErrorDialog = null;
  private ImageButton bookmarkButton;
  private SeekBar brightnessSeekBar;
  private ViewGroup userGuideView;
  private RelativeLayout seekbarLayout;
  private RelativeLayout brightnessLayout;
  private AlertDialog syncDialog;
  private LoadingDialog loadingDialog;
  private WeakMessageHandler uiHandler;

  private CheckBox systemBrightnessCheck;
  private boolean systemBrightnessEnabled = true;

  public boolean ttsRunning = false;
  public boolean ttsPaused = false;
  /**
   * Taken from the Boolean carried by message 7002. Reflow mode turns off brightness swipes,
   * changes how 2009 pauses, and forces double-page mode in the options reload.
   */
  private boolean reflowEnabled = false;
  private Dialog screenshotDialog;
  private float touchStartY, touchStartX;
  private RelativeLayout shareLayout;
  private ReadCompletePopup recommendPopup = null;
  private PopupWindow lastPagePopup;
  /**
   * Page-info setting loaded in onResume and again after the options menu reloads. Message 7102
   * compares it with "true", so onResume must run before that message arrives.
   */
  private String viewerMode;
  private ArrayList<ReadCompleteBestInfo> recommendList = new ArrayList<>();
  private ArrayList<ReadCompleteNextInfo> relatedList = new ArrayList<>();
  /**
   * Both flags are set 1500 ms after their response is handled, even if parsing failed.
   * showLastPage builds the recommendation popup once either flag is true.
   */
  private boolean recommendLoaded = false;
  private boolean relatedLoaded = false;
  /**
   * Brightness kept as a seek-bar offset, the stored level minus 2. The range 0..253 matches the
   * seek bar maximum and stored levels 2..255.
   */
  private int brightnessLevel = 2;
  private final IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
  private BroadcastReceiver headsetReceiver = null;

  /**
   * Central dispatcher for uiHandler. Every case runs on the handler's thread, so view changes
   * made here are ordered by when the messages were queued.
   */
  private final MessageListener messageCallback = new MessageListener() {

    @Override
    public void handleMessage(Message message) {
      int what = message.what;
      switch (what) {
        case 0: {
          // Code 0 closes the viewer through the same worker-thread save as 2999, without the
          // audio stop or preference reset.
          finishAsync();
          break;
        }

        case 1: {
          try {
            // The loading dialog may already be gone. Any exception is swallowed so the jump to
            // page 1 always runs.
            loadingDialog.dismiss();
          } catch (Exception ex) {
          }
          pdfView.movePage(1, BCPdfView.PAGE_MOVE_TYPE.NORMAL_MOVE);
          break;
        }

        case 2: {
          try {
            com.fenvovik.ebook.module.util.AppLog.debugIfEnabled(tag, "READING_NOTE_STATE_LAST_TO_CLOSE");
            // Code 2 is the end-of-book path: speech stops, the reading controls reset, and the
            // headset receiver is dropped before the last-page popup. onDestroy unregisters the
            // receiver again inside a try, which catches the failure of that second call.
            audioService.ttsStop();

            if (pdfController != null) {
              pdfController.onReadingClick();
              pdfController.resetTtsButtons();
            }

            ViewerBridge.getInstance().setCurrentSpeechText("tts_stop_last_page");
            ViewerBridge.getInstance().setSpeechEnabled(false);
            if (headsetReceiver != null) {
              unregisterReceiver(headsetReceiver);
            }
          } catch (Exception ex) {
          }
          // closeSpeech and animate are passed, but showLastPage does not read either flag.
          showLastPage(true, false);
          break;
        }

        // 2100 marks the page state listener active and binds the audio service. audioService is
        // assigned only in onServiceConnected, so 20xx codes handled before the connection find it
        // null. Play requests are taken again after the 2101 that left speech before.
        case 2100: {
          pdfView.setAudioTouchEnabled(true);
          ttsPaused = false;
          Intent intent = new Intent(ViewerPdfMainActivity.this, AudioService.class);
          intent.putExtra("audioType", AudioService.AudioType.TTS_TYPE);
          intent.putExtra("audio_cover", bookInfo.getBookUrl());
          intent.putExtra("audio_title", bookInfo.getTitle());
          intent.putExtra("audio_author", bookInfo.getAuthor());
          // BIND_AUTO_CREATE creates the service if needed. The cover, title and author extras
          // come from bookInfo, so loadBookInfo must have succeeded first.
          bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
          break;
        }

        case 2101: {
          pdfView.setAudioTouchEnabled(false);
          ttsPaused = true;
          if (audioService != null) {
            // Code 2101 stops the audio, unbinds, stops the service and detaches mediaCallback,
            // then drops the reference so later 20xx messages see no service.
            audioService.stop(0);

            if (audioConnection != null) {
              unbindService(audioConnection);
            }

            audioService.stopSelf();
            audioService.removeCallback(mediaCallback);
            audioService = null;

            pdfView.clearTextHighlightAndSelection();
          }
          ttsRunning = false;
          break;
        }

        case 2999: {
          if (audioService != null) {
            audioService.stop(0);
          }
          closeViewer();
          // Clears the stored third-tier history value after closing. closeViewer only queues the
          // worker thread, so this line runs before the activity finishes.
          AppPreferences.setHistoryThirdTier("");
          break;
        }

        case 7104: {
          com.fenvovik.ebook.module.util.AppLog.debugIfEnabled(tag, "Messages.HM_BRIGHTNESS_SHOW");
          EBookCaseApplication.getInstance().logFirebaseEvent("ABrightnessControlCount");
          // The pen-selected flag records that the brightness panel is open. handleBackKey checks
          // it to send 7105 instead of closing.
          pdfView.setPenSelected(true);
          brightnessLayout.setVisibility(View.VISIBLE);
          // Running setupBrightness again reloads the seek bar from preferences and installs fresh
          // listeners, so a value changed by a swipe shows when the panel opens.
          setupBrightness();
          break;
        }

        case 7105: {
          com.fenvovik.ebook.module.util.AppLog.debugIfEnabled(tag, "Messages.HM_BRIGHTNESS_HIDE");
          pdfView.setPenSelected(false);
          brightnessLayout.setVisibility(View.GONE);
          break;
        }

        case 1001:
        case 1007: {
          // 1001 and 1007 both close whatever full popup or share layout is open and re-apply the
          // full-screen flags with focus treated as absent.
          pdfView.clearTextHighlightAndSelection();
          closeFullPopup();
          setFullscreen(false);
          break;
        }

        // full popup requests: stop the speech first, then open the popup
        case 1002:
        case 1003:
        case 1004:
        case 1005:
        case 1006:
        case 1008:
        case 1009:
        case 7204: {
          com.fenvovik.ebook.module.util.AppLog.debugIfEnabled(tag, "HM_LASTPAGE_EVENT");
          if (pdfController != null) {
            pdfController.resetTtsButtons();
          }
          ViewerBridge.getInstance().setCurrentSpeechText("tts_stop_last_page");
          ViewerBridge.getInstance().setSpeechEnabled(false);
          if (audioService != null) {
            audioService.ttsStop();
          }

          // showFullPopup opens nothing for 1005 and 1009, so those codes only stop the speech.
          showFullPopup(message);
          break;
        }

        case 2001: {
          // The Integer in message.obj is passed as the playback rate. Like the other 20xx
          // forwards, this one has no null check on audioService.
          audioService.setPlaybackRate((Integer) message.obj);
          break;
        }

        case 2002: {
          audioService.updateViewerPosition((Integer) message.obj);
          break;
        }

        case 2003: {
          audioService.requestNext();
          break;
        }

        case 2004: {
          // While ttsPaused is set, play requests from the engine-prepared path are ignored, so a
          // user pause is not undone by a late callback.
          if (ttsPaused) return;
          EBookCaseApplication.getInstance().logFirebaseEvent("APlayingSpeechCount");
          audioService.play(1001);
          ttsRunning = true;
          break;
        }

        case 2005: {
          ViewerBridge.getInstance().setSpeechEnabled(false);
          if (audioService != null) {
            // Pauses the player but leaves the service bound, so speech can resume. The speech
            // flag in ViewerBridge is cleared even when no service is connected.
            audioService.pausePlayer(false, false);
            ttsRunning = false;
          }
          break;
        }

        case 2006: {
          ttsPaused = true;
          if (audioService != null) {
            audioService.stop(0);
          }
          // message.obj must be an Integer. A value of 1 also removes the on-page highlight; any
          // other value leaves it for the user to see where speech stopped.
          if ((Integer) message.obj == 1) {
            pdfView.clearTextHighlightAndSelection();
          }
          ttsRunning = false;
          break;
        }

        case 2007: {
          ttsPaused = false;
          audioService.stop(0);
          // The stop comes before the paragraph move, so the old utterance is not heard over the
          // new one. ttsPaused is cleared so the following play request is accepted.
          pdfView.goToPreviousParagraph();
          break;
        }

        case 2008: {
          ttsPaused = false;
          audioService.stop(0);
          pdfView.goToNextParagraph();
          break;
        }

        case 2009: {
          // In reflow mode the page view pauses its own media instead of stopping the service.
          // Passing false means no continuation is requested.
          if (reflowEnabled) {
            pdfView.pauseMediaIfPlaying(false);
            return;
          }
          audioService.stop(102);
          break;
        }

        case 2010: {
          audioService.setViewerFlag((Boolean) message.obj);
          break;
        }

        case 2011: {
          audioService.stop(103);
          break;
        }

        case 7000: {
          showLoading();
          break;
        }

        case 7001: {
          hideLoading();
          break;
        }

        case 7002: {
          reflowEnabled = (Boolean) message.obj;
          // The navigator is built only now because it needs the open pdfView and the reflow flag.
          // finishLoading then queues 7001 to hide the loading bar.
          pdfController = new PdfNavigatorView(ViewerPdfMainActivity.this, uiHandler, pdfView, navigatorTop, navigatorBottom, mediaLayout,
                  screenLockButton, screenLockIcon, reflowEnabled, viewerMode, screenCaptureButton, writeViewModel);
          finishLoading();
          notifyViewController(message.what);
          break;
        }

        case 7003:
        case 7202: {
          // 7003 and 7202 go to an open overlay as well as to the navigator. 7201 and 7203 below
          // reach only the overlay.
          if (overlayView != null && overlayView.isShowing()) {
            overlayView.onEvent(message.what);
          }
          notifyViewController(message.what);
          break;
        }

        case 7004: {
          // message.obj must be a Boolean: true shows the bookmark marker, false hides it.
          updateBookmarkIcon(what, (Boolean) message.obj);
          break;
        }

        case 7100: {
          com.fenvovik.ebook.module.util.AppLog.debugIfEnabled(tag, "Messages.HM_NAVIGATOR_SHOW");
          // 7100 toggles the navigator, but while the brightness panel is visible it only closes
          // that panel.
          toggleNavigator();
          break;
        }

        case 7101: {
          com.fenvovik.ebook.module.util.AppLog.debugIfEnabled(tag, "Messages.HM_NAVIGATOR_HIDE");
          hideNavigator();
          break;
        }

        case 7102: {
          notifyViewController(what);
          ViewerBridge bridge;
          // Speaks the reading position for accessibility. With viewerMode "true" on page 84 of
          // 200 this gives "42% (84/200)"; otherwise only "42%".
          if (viewerMode.equals("true")) {
            bridge = ViewerBridge.getInstance();
            bridge.speakText(pdfView.getCurrentPagePercent() + "% (" + pdfView.getCurrentPage() + "/" + pdfView.getPageCount() + ")");
          } else {
            bridge = ViewerBridge.getInstance();
            bridge.speakText(pdfView.getCurrentPagePercent() + "%");
          }
          break;
        }

        case 7201:
        case 7203: {
          if (overlayView != null && overlayView.isShowing()) {
            overlayView.onEvent(message.what);
          }
          break;
        }

        default:
          break;
      }
    }
  };
  private AudioService audioService;
  private MediaControllerCompat.Callback mediaCallback;
  private ServiceConnection audioConnection;
  private AudioService.PlaybackCallback playbackCallback;

  /**
   * Runs once from setupViewer after the sync choice, so the view fields used by the message cases
   * stay null until then. A failed ViewerConfig load queues 2999, which closes the viewer after
   * this method returns. pdfView is created only after setupMediaCallbacks, and the final 7101
   * starts the viewer with the navigator hidden.
   */
  private void initViews() {
    loadingBar = findViewById(R.id.loading_bar);
    pdfViewerLayout = (LinearLayout) findViewById(R.id.layout_pdfviewer);
    coachMarkLayout = (LinearLayout) findViewById(R.id.viewer_coach_mark_trans_layout);
    coachMarkLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Tapping the transparent coach-mark layer dismisses whichever coach mark is showing, from
        // the navigator or from the page view.
        if (pdfController.getCoachMark() != null && pdfController.getCoachMark().isShowing()) {
          pdfController.getCoachMark().dismiss();
        }

        if (pdfView.getCoachMarkPopup() != null && pdfView.getCoachMarkPopup().isShowing()) {
          pdfView.getCoachMarkPopup().dismiss();
        }
      }
    });
    dimLayout = (LinearLayout) findViewById(R.id.viewer_dim_layout);
    navigatorTop = (LinearLayout) findViewById(R.id.layout_navigator_top);
    navigatorBottom = (LinearLayout) findViewById(R.id.layout_navigator_bottom);
    mediaLayout = (LinearLayout) findViewById(R.id.viewer_main_media_layout);
    mediaLayout.setVisibility(View.GONE);
    screenLockIcon = (ImageButton) navigatorBottom.findViewById(R.id.navi_icon_screenlock);
    fullPopupLayout = (LinearLayout) findViewById(R.id.layout_fullpopup);
    bookmarkButton = (ImageButton) findViewById(R.id.basic_bookmark_img);
    userGuideView = (ViewGroup) findViewById(R.id.user_guide);
    screenLockButton = (ImageButton) findViewById(R.id.screen_lock_btn);
    screenCaptureButton = (ImageButton) findViewById(R.id.screen_capture);
    screenCaptureButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        showScreenshotDialog();
      }
    });

    if (!ViewerConfig.getInstance().loadFromIntent(getIntent(), this)) {
      uiHandler.sendEmptyMessage(2999);
    }

    bookmarkButton.setOnClickListener(new BookmarkClickListener());

    seekbarLayout = (RelativeLayout) findViewById(R.id.layout_seekbar);
    brightnessSeekBar = (SeekBar) findViewById(R.id.reader_setup_brightness_seekbar);
    brightnessLayout = (RelativeLayout) findViewById(R.id.brightness_seekbar_layout);
    RelativeLayout smartChecklayout = (RelativeLayout) findViewById(R.id.layout_check_brightness_system);
    systemBrightnessCheck = (CheckBox) findViewById(R.id.check_brightness_system);

    setupBrightness();
    setupMediaCallbacks();
    pdfView = new BCPdfView(this, uiHandler, pdfViewerLayout);
    writeViewModel = new ViewModelProvider(this).get(WriteViewModel.class);
    pdfView.setWriteViewModel(writeViewModel);
    uiHandler.sendEmptyMessage(7101);

  }

  /**
   * Copies the current ViewerConfig values into the shared BookInfo2 instance, then chooses a
   * popup. A read-time value of 3, or an empty decrypted preference value, shows the simple
   * last-page popup. Otherwise the recommendation popup is built once either result list has
   * loaded. A popup that is no longer showing is dropped, so the next call builds a fresh one.
   * When neither list has loaded, nothing is shown.
   */
  private void showLastPage(boolean closeSpeech, boolean animate) {
    ViewerConfig.getInstance().getBarcode();
    ViewerConfig.getInstance().getSubBarcode();
    BookInfo2 last = BookInfo2.getInstance();
    last.setDownloadUrl(ViewerConfig.getInstance().getBookPath());
    last.setFilePath(ViewerConfig.getInstance().getBarcode());
    last.setBookTitle(ViewerConfig.getInstance().getSubBarcode());
    last.setContentId(ViewerConfig.getInstance().getContentId());
    last.setFontName(ViewerConfig.getInstance().getPublisher());
    last.setCoverImage(ViewerConfig.getInstance().getCoverImage());
    last.setCategory(ViewerConfig.getInstance().getTitle());
    last.setTocPath(ViewerConfig.getInstance().getAuthor());
    last.setSaleType(ViewerConfig.getInstance().getSaleType());
    last.setBookFormat(ViewerConfig.getInstance().getBookFormat());
    last.setIsbn(ViewerConfig.getInstance().getIsbn());
    last.setFileSize(ViewerConfig.getInstance().getDrmType());
    last.setDownloadUrl(ViewerConfig.getInstance().getDownloadPath());
    last.setTranslator(ViewerConfig.getInstance().getTranslator());
    last.setBookKind(ViewerConfig.getInstance().getBookKind());
    last.setSubtitle(ViewerConfig.getInstance().getCategory());
    last.setStartDate(ViewerConfig.getInstance().getPageDirection());
    last.setLanguage(ViewerConfig.getInstance().getLanguage());
    last.setCoverPath(ViewerConfig.getInstance().getRepBarcode());
    if (last.getLastReadTime() == 3 || AppPreferences.getDecryptedDieffect().equals("")) {
      // Prevents a second last-page popup from stacking on one already on screen.
      if (lastPagePopup != null && lastPagePopup.isShowing()) {
        return;
      }
      lastPagePopup = createLastPagePopup(R.layout.viewer_lastpage_popup);
      lastPagePopup.showAtLocation((View) findViewById(R.id.layout_pdfviewer), Gravity.CENTER, 0, 0);
    } else {
      if (recommendPopup == null && (recommendLoaded || relatedLoaded)) {
        recommendPopup = new ReadCompletePopup(this, false, recommendList, relatedList, last);
        recommendPopup.show2();
      } else if (recommendPopup != null && !recommendPopup.isPopupShowing()) {
        recommendPopup = null;
      } else if (recommendPopup != null && recommendPopup.isPopupShowing()) {
        return;
      }
    }
  }

  /**
   * Requests recommendations with the file path and title as path segments. The response's
   * resultData array becomes recommendList, and result codes other than "0000" and "0001" show the
   * server message as a toast.
   */
  private void loadRecommendations(String filePath, String bookTitle) {
    endpoints.ApiRequest request = new endpoints.ApiRequest(endpoints.Endpoint.ViewerEndpoints.perfactRecommend);
    request.addPath(filePath);
    request.addPath(bookTitle);

    endpoints.ApiClient.request(this, request, true, new endpoints.ApiCallback() {
      @Override
      public void onResponse(endpoints.ApiResponse response) {
        try {
          JSONObject jObj = new JSONObject(response.getBody());
          String resultCode = jObj.getString("resultCode");
          String resultMsg = jObj.getString("resultMsg");
          Gson gson = new GsonBuilder().create();
          String result_value = jObj.optString("resultData");
          Type type = new TypeToken<Collection<ReadCompleteBestInfo>>() {
          }.getType();
          recommendList = gson.fromJson(result_value, type);

          if (!resultCode.equals("0000") && !resultCode.equals("0001")) {
            Toast.makeText(ViewerPdfMainActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
          }


        } catch (Exception e) {
          com.fenvovik.ebook.module.util.AppLog.error2(null, e);
        }

        // The loaded flag is set 1500 ms after the response is handled, whether parsing succeeded
        // or not.
        uiHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            recommendLoaded = true;
          }
        }, 1500);
      }
    }, true);

  }

  private void loadRelatedBooks(String barcode, String title) {
    // A memo value of "E" skips the request, so relatedLoaded stays false and only recommendations
    // can enable the popup.
    if (bookInfo.getMemo().equals("E")) {
      com.fenvovik.ebook.module.util.AppLog.debug2("NextBook", " no book " + bookInfo.getMemo());
      return;
    }
    endpoints.ApiRequest request = new endpoints.ApiRequest(endpoints.Endpoint.ViewerEndpoints.perfactRelation);
    request.addPath(barcode);
    request.addPath(title);
    request.addParam("contentType", bookInfo.getMemo());
    request.addParam("repBarcode", bookInfo.getCoverPath());
    request.addParam("arngNo", "" + bookInfo.getBookType());
    // Sends "N" when the version string is empty and "Y" otherwise.
    request.addParam("appFreeYn", bookInfo.getVersion().equals("") ? "N" : "Y");
    endpoints.ApiClient.request(this, request, true, new endpoints.ApiCallback() {
      @Override
      public void onResponse(endpoints.ApiResponse response) {

        try {
          JSONObject jObj = new JSONObject(response.getBody());
          String resultCode = jObj.getString("resultCode");
          String resultMsg = jObj.getString("resultMsg");
          Gson gson = new GsonBuilder().create();
          String result_value = jObj.optString("resultData");
          Type type = new TypeToken<Collection<ReadCompleteNextInfo>>() {
          }.getType();
          relatedList = gson.fromJson(result_value, type);

          // Any result code starting with "0" counts as success; other codes show the server
          // message.
          if (!resultCode.startsWith("0")) {
            Toast.makeText(ViewerPdfMainActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
          }


        } catch (Exception e) {
          com.fenvovik.ebook.module.util.AppLog.error2(tag, e);
        }

        uiHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            relatedLoaded = true;
          }
        }, 1500);
      }
    }, true);
  }

  /**
   * Starts a read-position sync of the given type with a listener that ignores the synchronize
   * callback, so this screen does not react to the result.
   */
  private void syncPosition(SynchronizationManager.SYNC_TYPE type) {
    new SynchronizationManager(this, new BookInfo(bookInfo), new SyncListener() {

      @Override
      public void synchronize(Context context, int pageNumber, String tocPath, String cfiPath,
                              String displayPageNumber, boolean isViewer) {
      }
    }).startSync(type, bookInfo);
  }

  private void updateScreenCaptureVisibility() {
    if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
      screenCaptureButton.setVisibility(View.GONE);
    } else {
      screenCaptureButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Arrow, space and delete keys turn pages only when no overlay, speech, hidden media controls,
   * scroll effect "3" or share layout is in the way. "prior" and "next" are the only directions
   * acted on.
   */
  private void turnPageByKey(String direction) {
    if (overlayView != null && overlayView.isShowing()) {
      return;
    }

    if (isTtsPlaying()) return;
    if (pdfController != null && pdfController.isMediaControlsHidden()) return;

    if (ViewerSettings.getInstance().getScrollEffect(this).equals("3"))
      return;

    if (shareLayout.getVisibility() == View.VISIBLE) return;

    if (direction.equals("prior")) {
      pdfView.goToPrevPage();
    } else if (direction.equals("next")) {
      pdfView.goToNextPage();
    }
  }

  private void showGuideIfNeeded() {
    if (!AppPreferences.isViewerPdfInfo()) {
      showGuide();
    }
  }

  /**
   * Handles volume keys on key-up. Paging happens when volume-key paging is enabled, scroll effect
   * is not "3", no recommendation popup exists, and speech and media controls allow it. A
   * recommendation popup swallows the key. In every other case PageFlipSound adjusts the volume,
   * and the method always returns true.
   */
  private boolean handleVolumeScroll(String direction) {
    if (shareLayout.getVisibility() == View.VISIBLE) return false;
    if (ViewerSettings.getInstance().getVolumekeyEffect(this).equals("true")
            && !ViewerSettings.getInstance().getScrollEffect(this).equals("3")
            && recommendPopup == null) {
      if (!isTtsPlaying() && (pdfController == null || !pdfController.isMediaControlsHidden())) {
        if (direction.equals("up")) {
          pdfView.goToPrevPage();
        } else {
          pdfView.goToNextPage();
        }
        return true;
      }
    } else if (ViewerSettings.getInstance().getVolumekeyEffect(this).equals("true") && reflowEnabled
            && !ViewerSettings.getInstance().getScrollEffect(this).equals("3")
            && recommendPopup == null) {
      if (!isTtsPlaying() && (pdfController == null || !pdfController.isMediaControlsHidden())) {
        if (direction.equals("up")) {
          pdfView.goToPrevPage();
        } else {
          pdfView.goToNextPage();
        }
        return true;
      }
    } else if (recommendPopup != null) {
      return true;
    }
    // Reached when paging is off, or when speech or hidden media controls blocked the page turn,
    // so the key changes volume instead.
    PageFlipSound.getInstance().adjustVolume(direction, this);
    return true;
  }

  /**
   * The first call builds the confirm dialog. Later calls dismiss and show the same dialog again.
   * Confirming saves the screenshot and cancelling only closes the dialog.
   */
  private void showScreenshotDialog() {
    if (screenshotDialog != null) {
      screenshotDialog.dismiss();
      screenshotDialog.show();
    } else {
      screenshotDialog = PopupDialogs.showConfirmPopup(ViewerPdfMainActivity.this, false, getString(R.string.screenshot_notice_str), getString(R.string.alert_screenshot_msg), new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          screenshotDialog.dismiss();
          saveScreenshot();
        }
      }, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          screenshotDialog.dismiss();
        }
      });
    }
  }

  private void toggleNavigator() {
    // While the brightness panel is open, the navigator key only closes that panel.
    if (brightnessLayout.getVisibility() == View.VISIBLE) {
      uiHandler.sendEmptyMessage(7105);
      return;
    }

    // With the screen lock selected the status background stays hidden. Otherwise, when the window
    // is not full screen, immersive mode is set and the top navigator is pushed down by the status
    // bar height so it is not covered.
    if (screenLockIcon.isSelected()) {
      statusBackView.setVisibility(View.GONE);
    } else if (!WindowUtil.isFullScreen(this)) {
      WindowHelper.setImmersive(this);

      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) navigatorTop.getLayoutParams();
      statusBackView.setVisibility(View.VISIBLE);
      statusBackView.bringToFront();
      params.topMargin = WindowUtil.getStatusBarHeightPx(this);
      navigatorTop.setLayoutParams(params);
      // In multi-window mode the window goes full screen instead, so the margin and status
      // background are removed again.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
        WindowHelper.setFullScreen(this);
        params.topMargin = 0;
        statusBackView.setVisibility(View.GONE);
        navigatorTop.setLayoutParams(params);
      }

    }

    // Only the reference is dropped; an open popup is not dismissed here. The next showLastPage
    // then builds a new one.
    if (recommendPopup != null) {
      recommendPopup = null;
    }

    if (pdfController != null) {
      pdfController.showMenu();
    }
  }

  private void showLoading() {
    loadingBar.setVisibility(View.VISIBLE);
  }

  /**
   * Asks for confirmation, then posts the selected text as a one-line quote when the network is
   * up. A "0000" result shows the success toast and logs an analytics event; any other code shows
   * the server message. With no network, a dialog offers the Wi-Fi settings screen.
   */
  private void shareSnsText(String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
    builder.setMessage(R.string.viewer_share_sns_fenvovik_alert);
    builder.setPositiveButton(R.string.viewer_alert_txt_ok, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (NetworkUtils.isNetworkConnected() && NetworkUtils.isNetworkAvailable()) {
          endpoints.ApiRequest request = new endpoints.ApiRequest(endpoints.Endpoint.ViewerEndpoints.bookOneLine);
          request.addParam("barcode", ViewerConfig.getInstance().getBarcode());
          request.addParam("subBarcode", ViewerConfig.getInstance().getSubBarcode());
          request.addParam("content", message);

          endpoints.ApiClient.post(ViewerPdfMainActivity.this, request, true, new endpoints.ApiCallback() {

            @Override
            public void onResponse(endpoints.ApiResponse response) {
              try {
                JSONObject jObject = new JSONObject(response.getBody());
                String resultCode = jObject.getString("resultCode");
                String resultMsg = jObject.getString("resultMsg");

                if (response.getEndpoint() == endpoints.Endpoint.ViewerEndpoints.bookOneLine) {
                  if (!resultCode.equals("0000")) {
                    Toast.makeText(ViewerPdfMainActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                  } else {
                    Toast.makeText(ViewerPdfMainActivity.this, "책 속 한 문장 등록이 완료되었습니다.", Toast.LENGTH_SHORT).show();
                    EBookCaseApplication.getInstance().logFirebaseEvent("ASNSShareFinished");
                  }
                }
              } catch (Exception e) {
                com.fenvovik.ebook.module.util.AppLog.debugIfEnabled(tag, e.getMessage());
              }
            }
          });
        } else {
          networkErrorDialog = PopupDialogs.showConfirmCancelPopup(ViewerPdfMainActivity.this, false, getString(R.string.noti_str), getString(R.string.viewer_network_connection_error2), getString(R.string.cancel_str), getString(R.string.confirm_move_wifi), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              networkErrorDialog.dismiss();
            }
          }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
              startActivity(wifiIntent);
              networkErrorDialog.dismiss();
            }
          }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              networkErrorDialog.dismiss();
            }
          });
        }
      }
    });
    builder.setNegativeButton(R.string.viewer_alert_txt_cancel, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(ViewerPdfMainActivity.this, "공유 취소되었습니다.", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
      }
    });

    builder.show();
  }

  private void showGuide() {
    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View inGuide = layoutInflater.inflate(R.layout.viewerpdf_guide_phone, null);

    // Replaces any earlier guide content so that a re-inflate after a configuration change does
    // not stack copies.
    userGuideView.removeAllViews();
    userGuideView.addView(inGuide);
    userGuideView.setVisibility(View.VISIBLE);

    userGuideView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Dismissing the guide records it as shown. The flick guide follows only if the document
        // is already open; otherwise finishLoading shows it.
        v.setVisibility(View.GONE);
        AppPreferences.setViewerPdfInfoShown();
        if (pdfView.isOpened()) {
          showFlickGuide();
        }
      }
    });
  }

  /**
   * Shows a toast only for scroll effect "3", formatting a string resource with the up/down flick
   * text. The other two looked-up strings are not used.
   */
  private void showFlickGuide() {
    String direction = ViewerSettings.getInstance().getScrollEffect(this);

    String up_down = getResources().getString(R.string.viewer_flick_updown);
    getResources().getString(R.string.viewer_flick_right);
    getResources().getString(R.string.viewer_flick_left);

    if (direction.equals("3")) {
      ToastHelper.showToastWithDuration(this, getString(2131231437, up_down), Toast.LENGTH_SHORT);
    }
  }

  /**
   * Pauses without stopping the service, then moves the highlight one paragraph. The paragraph
   * change is expected to drive the next utterance.
   */
  private void ttsSkipPage(String skipTts) {
    audioService.pausePlayer(false, false);
    if (skipTts.equals("prev")) {
      pdfView.goToPreviousParagraph();
    } else if (skipTts.equals("next")) {
      pdfView.goToNextParagraph();
    }
  }

  /**
   * The parameter decides whether the navigation bar is hidden. Overlays pass true so the bar
   * stays available; focus gain and closing popups pass false, which hides it only when the
   * soft-key-hide setting is "true".
   */
  private void setFullscreen(boolean hasFocus) {
    if (ViewerSettings.getInstance().getSoftkeyHide(this).equals("true") && !hasFocus) {
      pdfViewerLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      pdfViewerLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
  }

  /**
   * Sync JSON from bookInfo.getImagePath decides the start. Null, empty, or a sync-skip flag of
   * "Y" opens the viewer at once; otherwise the dialog waits for a choice. Any exception still
   * opens the viewer, so a bad record cannot block reading. The two device values are only logged.
   */
  private void checkSyncData() {
    try {
      String userInfo_Device = ViewerConfig.getInstance().getDeviceName();
      String deviceInfo_Model = "(" + android.os.Build.MODEL + ")";

      com.fenvovik.ebook.module.util.AppLog.errorIfEnabled(tag, "syncUserInfo_Device ==> " + userInfo_Device);
      com.fenvovik.ebook.module.util.AppLog.errorIfEnabled(tag, "deviceInfo_Model ==> " + deviceInfo_Model);

      String jsonSyncInfo = bookInfo.getImagePath();
      if (jsonSyncInfo == null || jsonSyncInfo.equals("") || ViewerConfig.getInstance().getSyncSkipYn().equals("Y")) {
        setupViewer();
      } else {
        showSyncDialog(jsonSyncInfo);
      }
    } catch (Exception e) {
      com.fenvovik.ebook.module.util.AppLog.error2(tag, e);
      setupViewer();
    }
  }

  /**
   * Builds the sync question from the FLK_READPOSITION_PAGE value, the stored read date and the
   * device name. The date is reformatted from the stored pattern to the display pattern; a parse
   * failure keeps the stored text. The dialog cannot be cancelled, so setupViewer runs only from
   * one of its buttons.
   */
  private void showSyncDialog(final String syncJsonString) {
    JSONObject readpostionJson;
    String readPositionPage = "";
    try {
      readpostionJson = new JSONObject(syncJsonString);
      readPositionPage = readpostionJson.getString("FLK_READPOSITION_PAGE");
    } catch (JSONException e1) {
      e1.printStackTrace();
    }
    String readDate = ViewerConfig.getInstance().getReadDate();
    String deviceName = ViewerConfig.getInstance().getDeviceName();

    SimpleDateFormat storedDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy년 MM월 dd일");

    try {
      Date date = storedDateFormat.parse(readDate);
      readDate = displayDateFormat.format(date);
    } catch (ParseException e1) {
      e1.printStackTrace();
    }

    String syncMessage = "";
    // There are four message variants: with or without a page, and with or without a device name,
    // where "no_data" means none.
    if (readPositionPage.equals("")) {
      if (deviceName.equals("no_data")) {
        syncMessage = getString(R.string.viewer_alert_txt_exist_sync_data_no_devices);
      } else {
        syncMessage = getString(R.string.viewer_alert_txt_exist_sync_data_no_page, deviceName);
      }
    } else {
      int page;
      String pageAndPercent;
      try {
        // Page 120 of 200 gives 60, shown as "60% (120p)". When the count is below 1 only "120p"
        // is shown, so a divide by a zero count is never displayed. A non-numeric page makes the
        // percent 0.
        page = calcProgressPercent(Integer.parseInt(readPositionPage), bookInfo.getUpdateTime());
      } catch (Exception e) {
        page = 0;
      }

      if (bookInfo.getUpdateTime() < 1) {
        pageAndPercent = readPositionPage + "p";
      } else {
        pageAndPercent = page + "% (" + readPositionPage + "p)";
      }

      if (deviceName.equals("no_data")) {
        syncMessage = getString(R.string.viewer_alert_txt_exist_sync_data_page_no_devices, readDate, pageAndPercent);
      } else {
        syncMessage = getString(R.string.viewer_alert_txt_exist_sync_data_page, deviceName, readDate, pageAndPercent);
      }
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
    builder.setMessage(syncMessage);
    builder.setCancelable(false);

    builder.setPositiveButton(R.string.alert_txt_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        try {
          dialog.dismiss();
        } catch (Exception e) {

        }
        // Accepting writes the server JSON to readposition.flk in the book directory before the
        // sync and before the viewer opens, so the document starts at the synced position.
        String bookmarkFileName = FileUtil.joinPath(ViewerState.getBookDirectory(), "readposition.flk");
        try {
          JsonFileReader.getInstance().writeJsonFile(bookmarkFileName, new JSONObject(syncJsonString));
          syncPosition(SynchronizationManager.SYNC_TYPE.READ_POSITION_SERVER);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        setupViewer();

      }

    });

    builder.setNegativeButton(R.string.alert_txt_cancle, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        try {
          dialog.dismiss();
        } catch (Exception e) {

        }

        // Declining syncs the local position instead. Both buttons open the viewer afterwards.
        syncPosition(SynchronizationManager.SYNC_TYPE.READ_POSITION_LOCAL);
        setupViewer();

      }

    });

    syncDialog = builder.create();
    syncDialog.show();
  }

  /**
   * Loads the seek bar from preferences, then installs the seek-bar and system-checkbox listeners.
   * Called from initViews and each time the brightness panel opens.
   */
  private void setupBrightness() {
    setupBrightnessBar();

    setSeekbarClickable(systemBrightnessEnabled);

    brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekBarListener());

    systemBrightnessCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonview, boolean isChecked) {
        AppPreferences.setSystemBrightnessCheck(isChecked);
        String currentValue = "";
        try {
          // Checked means system brightness: the seek bar is disabled and the current system value
          // is applied. Unchecked uses the stored level, where 2 means the viewer setting supplies
          // the value.
          if (isChecked) {
            brightnessSeekBar.setEnabled(false);
            int current_system_settings = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            currentValue = String.valueOf(current_system_settings);
          } else {
            brightnessSeekBar.setEnabled(true);
            if (AppPreferences.getBrightnessLevel() == 2) {
              currentValue = ViewerSettings.getInstance().getBrightLevel(ViewerPdfMainActivity.this);
            } else {
              currentValue = String.valueOf(AppPreferences.getBrightnessLevel());
            }
          }
          setSeekbarClickable(isChecked);
        } catch (Settings.SettingNotFoundException e) {
          com.fenvovik.ebook.module.util.AppLog.errorIfEnabled(tag, "Settings.SettingNotFoundException :: " + e);
        }

        int brightness = Integer.valueOf(currentValue);
        // isChecked tells the helper whether the system value is in use.
        BrightnessHelper.setWindowBrightness(ViewerPdfMainActivity.this, brightness, isChecked);
      }
    });

  }

  private void setSeekbarClickable(boolean check) {
    seekbarLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
  }

  private void updateBookmarkIcon(int what, boolean bShow) {
    com.fenvovik.ebook.module.util.AppLog.debug2(tag, "bShow " + bShow + " bookmark isshown " + bookmarkButton.isSelected());
    // Skips the animation when asked to hide a marker that is neither selected nor visible.
    if (!bShow && !bookmarkButton.isSelected() && bookmarkButton.getVisibility() != View.VISIBLE) {
      return;
    }
    if (!bShow) {
      // Hiding fades the marker to 10% alpha over 200 ms and changes the accessibility label.
      AlphaAnimation fadeOut = new AlphaAnimation(1f, (float) 0.1);
      fadeOut.setDuration(200);
      bookmarkButton.startAnimation(fadeOut);
      bookmarkButton.setSelected(false);
      bookmarkButton.setContentDescription("북마크 삭제");
    } else {

      bookmarkButton.setSelected(true);
      bookmarkButton.setContentDescription("북마크 추가");

      // Showing slides the marker down from just above its box. With a height of 60 and top
      // padding of 8, it moves from y = -68 to y = 8 over 500 ms.
      TranslateAnimation up = new TranslateAnimation(0, 0, -bookmarkButton.getHeight() - bookmarkButton.getPaddingTop(), bookmarkButton.getPaddingTop());
      up.setDuration(500);
      bookmarkButton.startAnimation(up);
    }

    if (pdfController != null) {
      // The navigator also receives the code and state so its own bookmark control matches.
      pdfController.onEvent(what, bShow);
    }
  }

  /**
   * Builds a popup the size of the display. It is not focusable and can be touched outside. Both
   * action buttons record the read date before acting: one jumps to page 1, the other finishes the
   * activity. The close button only dismisses.
   */
  private PopupWindow createLastPagePopup(int layoutResId) {
    View popupView = getLayoutInflater().inflate(layoutResId, null, false);

    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
    popupView.measure(0, 0);
    int deviceWidth = wm.getDefaultDisplay().getWidth();

    int deviceHeight = wm.getDefaultDisplay().getHeight();

    PopupWindow popup = new PopupWindow(popupView, deviceWidth, deviceHeight, false);
    popup.setOutsideTouchable(true);

    popupView.findViewById(R.id.viewer_lastpopup_goto_firstpage_btn).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ViewerState.setLastReadDate(new Date());
        dismissLastPagePopup();
        pdfView.movePage(1, BCPdfView.PAGE_MOVE_TYPE.JUMP_MOVE);
      }
    });

    popupView.findViewById(R.id.viewer_lastpopup_close_viewer_btn).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ViewerState.setLastReadDate(new Date());
        dismissLastPagePopup();
        ViewerPdfMainActivity.this.finish();
      }
    });

    popupView.findViewById(R.id.viewer_popup_close_btn).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dismissLastPagePopup();
      }
    });

    return popup;
  }

  /**
   * Hiding uses INVISIBLE, unlike hideLoading's GONE, so the layout keeps the bar's space. Showing
   * brings the bar above the page.
   */
  private void setLoadingVisible(boolean visible) {
    loadingBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    if (visible) {
      loadingBar.bringToFront();
    }
  }

  /**
   * Sizes the status-bar background to the status bar height and colours it by project type. It
   * stays hidden until toggleNavigator needs it.
   */
  private void initStatusBar() {
    statusBackView = (View) findViewById(R.id.status_back_view);
    ViewGroup.LayoutParams params = statusBackView.getLayoutParams();
    params.height = WindowUtil.getStatusBarHeightPx(this);
    if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK))
      statusBackView.setBackgroundResource(R.color.color_ffffff);
    else
      statusBackView.setBackgroundResource(R.color.color_888993);
    statusBackView.setLayoutParams(params);
    statusBackView.setVisibility(View.GONE);
  }

  /**
   * Draws the page capture onto a canvas sized to the page width and current page height, over a
   * light background. A centred watermark image with an identifier below it is added. For a
   * 1000×1600 page and a 200×200 mark, the image sits at (400, 700) and the text baseline at (500,
   * 980).
   */
  private Bitmap composeScreenshot(Bitmap bitmap) {
    int width = pdfView.getPageWidth();
    int height = pdfView.getCurrentPageHeight();
    getApplicationContext().getResources().getDisplayMetrics();

    Bitmap output = Bitmap.createBitmap(width, height, bitmap.getConfig());
    Canvas canvas = new Canvas(output);

    Paint background = new Paint();
    background.setStyle(Paint.Style.FILL);
    background.setColor(0xFFEFEBEF);
    canvas.drawPaint(background);

    canvas.drawBitmap(bitmap, 0, 0, null);

    // watermark
    String idNumber = AppPreferences.hasDeviceIdentifiers() ? AppPreferences.getDecryptedDieffect() : DeviceInfo.getDevicesUUID(this);

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(0xD1D1D1);
    paint.setAntiAlias(true);
    // The colour above carries no alpha byte, so it would draw fully transparent. Setting alpha 90
    // afterwards makes the watermark visible but faint.
    paint.setAlpha(90);

    Bitmap watermark = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.res_7f08009c);
    canvas.drawBitmap(watermark, width / 2 - watermark.getWidth() / 2, height / 2 - watermark.getHeight() / 2, paint);

    paint.setTextSize(AppPreferences.hasDeviceIdentifiers() ? 70 : 40);
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(idNumber, width / 2, height / 2 + watermark.getHeight() / 2 + 80, paint);

    // On e-ink devices outside portrait, the image is rotated 90 degrees to match how the page is
    // shown.
    if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)
            && !(ViewerSettings.getInstance().isPortrait(this))) {

      Matrix matrix = new Matrix();
      matrix.postRotate(90);
      output = Bitmap.createBitmap(output, 0, 0, width, height, matrix, true);
    }

    return output;
  }

  /**
   * Forwards a message code to the navigator once it exists. Codes that arrive earlier are
   * dropped.
   */
  private void notifyViewController(int what) {
    if (pdfController != null) {
      pdfController.onEvent(what);
    }
  }

  /**
   * Called from finish after super.finish, so the page view, navigator and any open overlay are
   * released while the activity is closing.
   */
  private void releaseResources() {
    PageFlipSound.getInstance().release();

    if (pdfView != null) {
      pdfView.destroy();
    }

    if (pdfController != null) {
      pdfController.destroy();
    }

    if (overlayView != null && overlayView.isShowing()) {
      overlayView.destroy();
    }
  }

  private void closeViewer() {
    com.fenvovik.ebook.module.util.AppLog.info2(tag, "viewerClose()");
    try {
      // finishAsync only starts a thread, so the retry in the catch runs only if starting that
      // thread fails.
      finishAsync();
    } catch (Exception ex) {
      com.fenvovik.ebook.module.util.AppLog.error2(tag, ex);
      finishAsync();
    }
  }

  /**
   * Saves the watermarked page as a PNG named with the current time under DCIM/screenshots. It
   * then asks the media scanner to index the file so galleries see it. If the file cannot be
   * opened, it returns without the success toast; other failures are only logged.
   */
  private void saveScreenshot() {
    try {
      SimpleDateFormat fmtDateAndTime = new SimpleDateFormat("yyyyMMdd-HHmmss");
      String strDateAndTime = fmtDateAndTime.format(new Date());
      String screenshotname = "ebook_" + strDateAndTime;
      File dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "screenshots");
      if (!dest.exists()) {
        dest.mkdirs();
        com.fenvovik.ebook.module.util.AppLog.debugIfEnabled(tag, "Directory Created");
      }
      Bitmap bitmapScreenshot = composeScreenshot(pdfView.captureThumbnail());
      try {
        FileOutputStream fos = new FileOutputStream(new File(dest.getPath() + "/" + screenshotname + ".png"));
        bitmapScreenshot.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dest.getPath() + "/" + screenshotname + ".png"))));
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        return;
      }
      Toast.makeText(getApplicationContext(), "Screenshot 폴더에 캡처된 이미지가 저장되었습니다.", Toast.LENGTH_LONG).show();
    } catch (Exception ex) {
      com.fenvovik.ebook.module.util.AppLog.errorIfEnabled(tag, "" + ex.toString());
    }
  }

  /**
   * Re-lays out after a configuration change or when an overlay opens. An open overlay gets the
   * multi-window mode and an onPause. An open recommendation popup is dismissed and shown again at
   * the new size. The menu is hidden. synchronized keeps concurrent calls from interleaving these
   * steps.
   */
  private synchronized void refreshLayout() {
    if (pdfView != null) {
      pdfView.refreshViewerLayout();
    }

    if (overlayView != null && overlayView.isShowing()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        overlayView.setMode(isInMultiWindowMode());
      }
      overlayView.onPause();
    }

    if (recommendPopup != null && recommendPopup.isPopupShowing()) {
      recommendPopup.dismissPopup();
      recommendPopup.show2();
    }

    if (pdfController != null && pdfView.isMenuVisible()) {
      pdfController.hideMenu();
    }
  }

  /**
   * The start path after the sync decision: find the views, wire the share buttons, show the guide
   * if not yet seen, hide the bars, then open. A failed open queues 2999 to close.
   */
  private void setupViewer() {
    initViews();

    setupShareLayout();
    showGuideIfNeeded();
    setFullscreen(false);

    if (!pdfView.openPdf()) {
      uiHandler.sendEmptyMessage(2999);
    }
  }

  private void finishLoading() {

    // Queued rather than called directly, so the loading bar hides after the current message
    // finishes.
    uiHandler.sendEmptyMessage(7001);

    // The flick guide appears here only after the user guide has been seen; otherwise dismissing
    // the user guide shows it.
    if (AppPreferences.isViewerPdfInfo()) {
      showFlickGuide();
    }
  }

  private void hideLoading() {
    loadingBar.setVisibility(View.GONE);
  }

  /**
   * The result is returned straight from dispatchKeyEvent on key-up without calling super. The
   * platform's default back action therefore never runs, and the viewer closes only through 2999
   * or closeViewer. Checks run in priority order: overlay, active speech, share layout, coach
   * marks, brightness panel, recommendation popup, menu, then speech or close.
   */
  private boolean handleBackKey(KeyEvent event) {

    if (overlayView != null && overlayView.isShowing()) {
      // An open overlay handles back itself, for example to leave a sub-screen.
      return overlayView.dispatchKeyEvent(event);
    }
    if (pdfController != null && pdfController.isTtsActive()) {
      return false;
    }

    if (shareLayout.getVisibility() == View.VISIBLE) {
      shareLayout.setVisibility(View.GONE);
      uiHandler.sendEmptyMessage(7100);
      return false;
    }

    // If any of the three coach marks has not been shown yet, back closes the viewer and the
    // checks below do not run.
    if (!AppPreferences.isViewerCoachMarkInfo1() || !AppPreferences.isViewerCoachMarkInfo2() || !AppPreferences.isViewerCoachMarkInfo3()) {
      closeViewer();
      return false;
    }

    // The pen-selected flag means the brightness panel is open, so back closes it.
    if (pdfView.isPenSelected()) {
      uiHandler.sendEmptyMessage(7105);
      return false;
    }

    if (recommendPopup != null && recommendPopup.isPopupShowing()) {
      recommendPopup.dismissPopup();
      recommendPopup = null;
      return false;
    }

    if (pdfController != null && pdfView.isMenuVisible()) {
      // With the menu open, back first stops running speech, pausing through 2005 and stopping the
      // player. With no speech, it hides the menu.
      if (ttsRunning) {
        uiHandler.sendEmptyMessage(2005);
        pdfController.onReadingClick();
        audioService.stop(0);
      } else {
        uiHandler.sendEmptyMessage(7101);
      }
      return false;
    }

    // With nothing else open, running speech is stopped instead of closing, so a second back is
    // needed to leave.
    if (ttsRunning) {
      uiHandler.sendEmptyMessage(2005);
      pdfController.onReadingClick();
      audioService.stop(0);
    } else {
      uiHandler.sendEmptyMessage(2999);
    }
    return true;
  }

  /**
   * Toggles the navigator menu when no overlay is open. The capture button is shown with the menu,
   * except on e-ink devices, and hidden with it. The key is always consumed.
   */
  private boolean handleMenuKey() {
    if (overlayView == null || !overlayView.isShowing()) {
      if (pdfController != null) {
        if (!pdfView.isMenuVisible()) {
          pdfController.showMenu();
          updateScreenCaptureVisibility();
        } else {
          pdfController.hideMenu();
          screenCaptureButton.setVisibility(View.GONE);
        }
      }
    }
    return true;
  }

  private void closeFullPopup() {
    try {
      if (shareLayout != null && shareLayout.getVisibility() == View.VISIBLE) {
        shareLayout.setVisibility(View.GONE);
      }

      // reload runs before destroy so the options menu can apply changed settings before it goes
      // away. Clearing overlayView lets showFullPopup open a new one.
      if (overlayView != null) {
        overlayView.reload();
        overlayView.destroy();

        overlayView = null;
      }
      fullPopupLayout.removeAllViews();

      if (pdfController != null) {
        // Tells the navigator that the full popup closed.
        pdfController.onEvent(7103);
      }

      if (!WindowUtil.isFullScreen(this)) {
        WindowHelper.setFullScreen(this);
        statusBackView.setVisibility(View.GONE);
      }

    } catch (Exception e) {
      com.fenvovik.ebook.module.util.AppLog.error3(tag, "fullpopupOff ", e);
    }
  }

  /**
   * Only one overlay exists at a time; a request while one is open is ignored. Share (1006) shows
   * the share layout without an overlay, and the two search codes show their list and return
   * early. The other cases share the tail that stores, shows and lays out the overlay. Unknown
   * codes open nothing.
   */
  private void showFullPopup(Message message) {
    if (overlayView != null) {
      return;
    }

    NavigatorContract popup;
    switch (message.what) {
      case 1006: {
        shareLayout.setVisibility(View.VISIBLE);
        shareLayout.bringToFront();
        return;
      }

      case 1008: {
        final String scrollEffectBefore = ViewerSettings.getInstance().getScrollEffect(ViewerPdfMainActivity.this);

        popup = new viewer.option.ViewerOptionMenu(ViewerPdfMainActivity.this, uiHandler, fullPopupLayout, reflowEnabled, false) {

          @Override
          public void reload() {
            // On close, the options menu refreshes viewerMode. When the scroll effect changed it
            // also shows the flick guide and recomputes double-page mode.
            ViewerPdfMainActivity.this.viewerMode = ViewerSettings.getInstance().getPageInfo(ViewerPdfMainActivity.this);

            String scrollEffectNow = ViewerSettings.getInstance().getScrollEffect(ViewerPdfMainActivity.this);
            if (!scrollEffectBefore.equals(scrollEffectNow)) {
              ViewerPdfMainActivity.this.showFlickGuide();
              boolean pdfLandTwoPage = ViewerSettings.getInstance().getPdfLandTwopage(ViewerPdfMainActivity.this).equals("true");
              // Evaluated as (not "3" and landscape-two-page) or reflow. With effect "1" and
              // two-page "true" it is true; with effect "3" it is true only in reflow mode.
              ViewerPdfMainActivity.pdfView.setDoublePageMode(!scrollEffectNow.equals("3") && pdfLandTwoPage || ViewerPdfMainActivity.this.reflowEnabled);
            }
            super.reload();
          }
        };

        break;
      }

      case 7204: {
        String keyword = (String) message.obj;
        // Keywords shorter than two characters show a warning and open nothing.
        if (keyword.length() < 2) {
          Toast.makeText(ViewerPdfMainActivity.this, R.string.viewer_search_length_check, Toast.LENGTH_SHORT).show();
          return;
        }

        pdfView.setSearchKeyword(keyword);
        overlayView = new com.fenvovik.ebook.common.b2c.viewer.pdf.view.SearchListView(this, uiHandler, pdfView, fullPopupLayout, false, true);
        overlayView.show();
        // The keyword is passed on, so the search list starts with results instead of an empty
        // query.
        overlayView.onEvent(message.what, message.obj);
        setFullscreen(true);
        return;
      }

      case 1002: {
        popup = new com.fenvovik.ebook.common.b2c.viewer.pdf.view.ContentsView(this, uiHandler, pdfView, fullPopupLayout, true);
        break;
      }

      case 1003: {
        overlayView = new com.fenvovik.ebook.common.b2c.viewer.pdf.view.SearchListView(this, uiHandler, pdfView, fullPopupLayout, true, true);
        overlayView.show();
        setFullscreen(true);
        return;
      }

      case 1004: {
        try {
          // Before the annotation list opens, progress and the bookmark count are saved and media
          // paused. The list then reflects the current page.
          if (pdfView != null && pdfView.isOpened()) {
            double currentProgress = pdfView.getCurrentPagePercent();
            ViewerState.setBookmarkCount(pdfView.getBookmarkCount());
            ViewerState.setProgressPercent(currentProgress);
            pdfView.saveCurrentPageBookmark();
            pauseMedia(true);
          }
        } catch (Exception e) {
          com.fenvovik.ebook.module.util.AppLog.error2(tag, e);
        }
        popup = new com.fenvovik.ebook.common.b2c.viewer.pdf.view.AnnotationView(this, uiHandler, pdfView, fullPopupLayout, true);

        break;
      }

      default:
        return;
    }

    overlayView = popup;
    popup.show();
    setFullscreen(true);
    refreshLayout();
  }

  /**
   * Returns the whole-number percent of currentPage in pageCount, truncated: 50 of 200 gives 25
   * and 199 of 200 gives 99. Page -1 or 1 forces 0 and the last page forces 100.
   */
  private int calcProgressPercent(int currentPage, long pageCount) {
    double page = currentPage;
    double count = pageCount;
    int percentage = (int) (page / count * 100);
    if (currentPage == -1 || currentPage == 1) {
      percentage = 0;
    } else if (currentPage == pageCount) {
      percentage = 100;
    }
    return percentage;
  }

  /**
   * Reads the book record parcelled under "VIEWER_BOOKINFOVO" and copies its group name,
   * description and font type into ViewerConfig. Failures in that copy are ignored, and bookInfo
   * stays null when the parcel is missing.
   */
  private void loadBookInfo() {
    Bundle extra = getIntent().getExtras();
    Parcelable parcel = extra.getParcelable("VIEWER_BOOKINFOVO");
    if (parcel != null) {
      bookInfo = BookInfo2.getInstance();
      bookInfo = (BookInfo2) parcel;
      try {
        ViewerConfig.getInstance().setGroupName(bookInfo.getGroupName());
        ViewerConfig.getInstance().setDescription(bookInfo.getDescription());
        ViewerConfig.getInstance().setFontType(bookInfo.getFontType());
      } catch (Exception e) {

      }
    }
  }

  private void dismissLastPagePopup() {
    if (lastPagePopup != null && lastPagePopup.isShowing()) {
      try {
        lastPagePopup.dismiss();
        lastPagePopup = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Restores full screen and the hidden status background, drops the recommendation popup
   * reference, and hides the navigator menu.
   */
  private void hideNavigator() {
    if (!WindowUtil.isFullScreen(this)) {
      WindowHelper.setFullScreen(this);
      statusBackView.setVisibility(View.GONE);
    }

    if (recommendPopup != null) {
      recommendPopup = null;
    }

    if (pdfController != null) {
      pdfController.hideMenu();
    }
  }

  private void setupBrightnessBar() {
    // A maximum of 253 maps the seek bar onto stored levels 2..255 through the offset of 2.
    brightnessSeekBar.setMax(253);

    systemBrightnessEnabled = AppPreferences.isSystemBrightnessCheck();
    com.fenvovik.ebook.module.util.AppLog.info2(tag, "systemIsChecked = " + systemBrightnessEnabled);
    BrightnessHelper.restoreBrightness(this, systemBrightnessEnabled);

    // A stored level of 130 puts the seek bar at 128.
    int clickedPosition = AppPreferences.getBrightnessLevel() - 2;
    com.fenvovik.ebook.module.util.AppLog.debug2(tag, "progress set bright ==> " + clickedPosition);
    brightnessSeekBar.setProgress(clickedPosition);

    systemBrightnessEnabled = AppPreferences.isSystemBrightnessCheck();
    com.fenvovik.ebook.module.util.AppLog.error4(tag, "manager_systemIsChecked = " + systemBrightnessEnabled);

    // In system mode the seek bar is disabled, so the manual level cannot be changed while the
    // system value is in use.
    if (systemBrightnessEnabled) {
      systemBrightnessCheck.setChecked(true);
      brightnessSeekBar.setEnabled(false);
    } else {
      systemBrightnessCheck.setChecked(false);
    }

  }

  /**
   * Runs in onCreate right after loadBookInfo. It starts both requests unless the read-time value
   * is 3, the case in which showLastPage never uses their results.
   */
  private void loadBookData() {
    if (bookInfo.getLastReadTime() != 3) {
      loadRelatedBooks(bookInfo.getFilePath(), bookInfo.getBookTitle());
      loadRecommendations(bookInfo.getFilePath(), bookInfo.getBookTitle());
    }
  }

  private void setupShareLayout() {
    shareLayout = (RelativeLayout) findViewById(R.id.viewer_share_layout);
    // Any touch on the share layout's background closes it through 1007 and is consumed, so it
    // does not reach the page.
    shareLayout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        uiHandler.sendEmptyMessage(1007);
        return true;
      }
    });
    ImageButton btnClose = (ImageButton) findViewById(R.id.btn_share_close);
    ImageButton btnImage = (ImageButton) findViewById(R.id.btn_share_img);
    ImageButton btnText = (ImageButton) findViewById(R.id.btn_share_txt);
    ImageButton btnSns = (ImageButton) findViewById(R.id.btn_share_sen);

    btnClose.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        uiHandler.sendEmptyMessage(1007);
      }
    });

    btnImage.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // Each share button first queues 1007 to close the share layout. The selected text is read
        // afterwards, when the button acts.
        uiHandler.sendEmptyMessage(1007);
        EBookCaseApplication.getInstance().logFirebaseEvent("AImage_SNSShareCount");
        Intent intent = new Intent(ViewerPdfMainActivity.this, ImageShareActivity.class);
        intent.putExtra("selectedText", pdfView.getSelectedText());
        intent.putExtra("barcode", ViewerConfig.getInstance().getBarcode());
        intent.putExtra("title", ViewerConfig.getInstance().getTitle());
        intent.putExtra("author", ViewerConfig.getInstance().getAuthor());
        startActivity(intent);
      }
    });

    btnText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        uiHandler.sendEmptyMessage(1007);
        String selectText = pdfView.getSelectedText();
        if (selectText.length() > 0) {
          EBookCaseApplication.getInstance().logFirebaseEvent("AText_SNSShareCount");
          // For book kind "G" the link uses the representative barcode; otherwise the book's own
          // barcode.
          String shareUrl = "http://m.bookstore.example/digital/ebook/ebookContents.ink?barcode=" + (ViewerConfig.getInstance().getBookKind().equals("G") ? ViewerConfig.getInstance().getRepBarcode() : ViewerConfig.getInstance().getBarcode());
          String shareText = getString(R.string.share_text_context, selectText, ViewerConfig.getInstance().getTitle(), shareUrl);

          Intent shareIntent = new Intent();
          shareIntent.setAction(Intent.ACTION_SEND);
          shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
          shareIntent.setType("text/plain");

          startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
          EBookCaseApplication.getInstance().logFirebaseEvent("ASNSShareFinished");
        } else {
          Toast.makeText(ViewerPdfMainActivity.this, "선택된 텍스트가 없습니다.", Toast.LENGTH_SHORT).show();
        }
      }
    });

    btnSns.setOnClickListener(new ShareClickListener());
  }

  /**
   * Builds three objects: the media-session callback, the playback callback the service calls for
   * text and events, and the connection that stores audioService. All three must exist before
   * message 2100 binds the service.
   */
  private void setupMediaCallbacks() {
    mediaCallback = new MediaControllerCompat.Callback() {
      @Override
      public void onPlaybackStateChanged(PlaybackStateCompat state) {
        com.fenvovik.ebook.module.util.AppLog.error4("onPlaybackStateChanged", "state = " + state.toString());
        // Playing and paused states set the speech flag in ViewerBridge. Skip states from media
        // buttons move one paragraph back or forward.
        switch (state.getState()) {
          case PlaybackStateCompat.STATE_PLAYING:
            ViewerBridge.getInstance().setSpeechEnabled(true);
            break;
          case PlaybackStateCompat.STATE_PAUSED:
            ViewerBridge.getInstance().setSpeechEnabled(false);
            break;
          case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS:
            ttsSkipPage("prev");
            break;

          case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
            ttsSkipPage("next");
            break;
          default:
            break;
        }
      }
    };

    playbackCallback = new AudioService.PlaybackCallback() {

      @Override
      public void onPlaybackPrepared() {
      }

      @Override
      public void onProgress(int percent) {

      }

      @Override
      public void onComplete() {
      }

      @Override
      public String getTitle() {
        // The service asks for a title and receives the current paragraph text.
        return ViewerPdfMainActivity.this.getStopText();
      }

      @Override
      public void onForeground() {
        // Brings this task to the front, for example when the user returns from the playback
        // notification.
        ActivityManager manager = (ActivityManager) ViewerPdfMainActivity.this.getSystemService(ACTIVITY_SERVICE);

        if (manager != null) {
          manager.moveTaskToFront(ViewerPdfMainActivity.this.getTaskId(), 0);
        }
      }

      @Override
      public void onStopped(int oldPosition, int newPosition) {
      }

      @Override
      public void onMessage(Message msg) {
        lastTtsWhat = msg.what;

        switch (msg.what) {
          case 101: {
            com.fenvovik.ebook.module.util.AppLog.errorIfEnabled(tag, "TTS_CHANGE_ENGINE");
            audioService.resetTts();
            break;
          }

          // engine error
          case 9002: {
            int result = msg.arg1;
            int error = msg.arg2;
            com.fenvovik.ebook.module.util.AppLog.errorIfEnabled(tag, "TTS TTS_DONE Result = " + result);
            // Result 10 only updates the navigator's speech state. The buttons are not reset, so
            // playback controls stay as they are.
            if (result == 10) {
              if (pdfController != null) {
                pdfController.setTtsState(1);
              }
              return;
            }
            // For results 2, 0, 4 and 11, known engine error codes from -100 to -105, and -13,
            // each show a toast with the code. The buttons are reset afterwards for any result
            // other than 10.
            if (result == 2 || result == 0 || result == 4 || result == 11) {
              if (error == -105) {
                Toast.makeText(ViewerPdfMainActivity.this.getBaseContext(), "라이센스 인증코드 오류" + " [" + error + "]", Toast.LENGTH_LONG).show();
              } else if (error == -101) {
                Toast.makeText(ViewerPdfMainActivity.this.getBaseContext(), "TTS경로 오류" + " [" + error + "]", Toast.LENGTH_LONG).show();
              } else if (error == -102) {
                Toast.makeText(ViewerPdfMainActivity.this.getBaseContext(), "TTS 사용 기간 만료" + " [" + error + "]", Toast.LENGTH_LONG).show();
              } else if (error == -103) {
                Toast.makeText(ViewerPdfMainActivity.this.getBaseContext(), "라이센스키 매칭 오류" + " [" + error + "]", Toast.LENGTH_LONG).show();
              } else if (error == -104) {
                Toast.makeText(ViewerPdfMainActivity.this.getBaseContext(), "라이센스 키 오류" + " [" + error + "]", Toast.LENGTH_LONG).show();
              } else if (error == -13) {
                Toast.makeText(ViewerPdfMainActivity.this.getBaseContext(), "TTS 언어 지정 오류" + " [" + error + "]", Toast.LENGTH_LONG).show();
              } else if (error == -100) {
                Toast.makeText(ViewerPdfMainActivity.this.getBaseContext(), "초기화 오류" + " [" + error + "]", Toast.LENGTH_LONG).show();
              }
            }

            if (pdfController != null) {
              pdfController.resetTtsButtons();
            }
            break;
          }

          // media state changed
          case 9005: {
            if (pdfController == null) {
              return;
            }
            int state = msg.arg1;
            com.fenvovik.ebook.module.util.AppLog.errorIfEnabled(tag, "result ==> " + state);
            // State 7 refreshes the pause button; any other state resets the speech buttons.
            if (state == 7) {
              pdfController.refreshPauseButton();
            } else {
              pdfController.resetTtsButtons();
            }
            break;
          }

          // engine prepared
          case 9008:
          case 9009: {
            // arg1 of 1 hides the loading bar and starts speaking if the pause button is showing,
            // meaning the user had pressed play. Otherwise 2004 is queued, which respects
            // ttsPaused.
            if (msg.arg1 == 1) {
              ViewerPdfMainActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                  setLoadingVisible(false);
                  if (pdfController.isPauseVisible()) {
                    audioService.play(1001);
                  }
                }
              });
            } else {
              uiHandler.sendEmptyMessage(2004);
            }
            break;
          }

          case 9997:
          case 9998: {
            com.fenvovik.ebook.module.util.AppLog.errorIfEnabled(tag, "TTS TTS_DONE : isPlayClick = true");
            break;
          }

          case 9999: {
            // arg1 of 103 restarts playback at once. Any other value ends speech and clears
            // ttsPaused, so the next play request is accepted.
            if (msg.arg1 == 103) {
              audioService.play(1001);
              return;
            }
            if (pdfController != null) {
              pdfController.resetTtsButtons();
            }
            ttsPaused = false;
            break;
          }

          case 10000: {
            com.fenvovik.ebook.module.util.AppLog.errorIfEnabled(tag, "TTS TTS_DONE");
            if (msg.arg1 == 103) {
              audioService.play(1001);
            }
            break;
          }

          default:
            break;
        }
      }

      @Override
      public String getPlaybackText() {
        return ViewerPdfMainActivity.this.getTextForTts();
      }
    };

    audioConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        com.fenvovik.ebook.module.util.AppLog.info3("onServiceConnected");
        // audioService is set only here. attachClient registers the media callback and
        // playbackCallback, so engine events start arriving from this point.
        audioService = ((AudioService.LocalBinder) service).getService();
        audioService.attachClient(AudioService.AudioType.TTS_TYPE, mediaCallback, new Handler(), playbackCallback);

        audioService.setCoverUrl(bookInfo.getBookUrl());
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        com.fenvovik.ebook.module.util.AppLog.info3("onServiceDisconnected");
        // Detaches the media callback and drops the reference after an unexpected disconnect, so
        // guarded cases treat the service as gone.
        audioService.removeCallback(mediaCallback);
        audioService = null;
      }
    };
  }

  /**
   * Raising the layer keeps the coach-mark tap target above the page and navigator.
   */
  public void setCoachMarkVisible(boolean visible) {
    if (visible) {
      coachMarkLayout.setVisibility(View.VISIBLE);
      coachMarkLayout.bringToFront();
    } else {
      coachMarkLayout.setVisibility(View.GONE);
    }
  }

  public void setDimVisible(boolean visible) {
    dimLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void pauseMedia(final boolean continuePlaying) {
    // Passes the flag to pauseMediaIfPlaying. onPause and opening annotations pass true; an unplugged
    // headset passes false.
    if (pdfView != null) {
      pdfView.pauseMediaIfPlaying(continuePlaying);
    }
  }

  /**
   * Unlike 7102, this always speaks the page numbers: "42% (84/200)" on page 84 of 200.
   */
  public void updatePageIndicator() {
    ViewerBridge bridge = ViewerBridge.getInstance();
    bridge.speakText(pdfView.getCurrentPagePercent() + "%" + " (" + pdfView.getCurrentPage() + "/" + pdfView.getPageCount() + ")");
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    com.fenvovik.ebook.module.util.AppLog.info2(tag, "dispatchKeyEvent root s");
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      com.fenvovik.ebook.module.util.AppLog.info2(tag, "ACTION_DONW");
      // Key-down goes to onKeyDown first. Consumed keys, such as volume keys and Ctrl shortcuts,
      // skip the default handling, so the system volume does not change on key-down.
      return onKeyDown(event.getKeyCode(), event) ? true : super.dispatchKeyEvent(event);
    } else if (event.getAction() == KeyEvent.ACTION_UP) {
      com.fenvovik.ebook.module.util.AppLog.info2(tag, "ACTION_UP");
      // Actions happen on key-up: menu, back, volume paging, and arrow or space or delete page
      // turns.
      if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
        return handleMenuKey();
      } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        return handleBackKey(event);
      } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
        return handleVolumeScroll("up");
      } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
        return handleVolumeScroll("down");
      } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_SPACE) {
        turnPageByKey("next");
        return true;
      } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_FORWARD_DEL || event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
        turnPageByKey("prior");
        return true;
      }
    }
    com.fenvovik.ebook.module.util.AppLog.info2(tag, "dispatchKeyEvent root e");
    return super.dispatchKeyEvent(event);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Watches every touch before it reaches the views to detect brightness swipes. The event is
    // always passed on, so pages still receive it.
    final int deviceAction = ev.getAction();
    switch (deviceAction) {
      case MotionEvent.ACTION_DOWN: {
        com.fenvovik.ebook.module.util.AppLog.info2(tag, "TouchDown");
        touchStartY = ev.getRawY();
        touchStartX = ev.getRawX();
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        com.fenvovik.ebook.module.util.AppLog.info2(tag, "TouchMove");

        float distY = touchStartY - ev.getRawY();
        com.fenvovik.ebook.module.util.AppLog.warn2(tag, "distY ==> " + distY);
        final int tx = (int) ev.getRawX();
        final ViewConfiguration vc = ViewConfiguration.get(pdfViewerLayout.getContext());
        final int touchSlop = vc.getScaledTouchSlop();
        // A move counts as a swipe only when both axes have passed the touch slop.
        if (java.lang.Math.abs(tx - touchStartX) > touchSlop && java.lang.Math.abs((int) ev.getRawY() - touchStartY) > touchSlop) {
          com.fenvovik.ebook.module.util.AppLog.warn2(tag, "swipe");

          // vertical swipe changes the brightness
          if (!(AppPreferences.isSystemBrightnessCheck()) && ViewerSettings.getInstance().getGestureBright(this).equals("true") && !(ViewerSettings.getInstance().getScrollEffect(this).equals("3")) && !reflowEnabled && !screenLockIcon.isSelected()) {
            // Each qualifying move changes brightness by 10. Stored level 102 gives offset 100,
            // which becomes 110 on an upward swipe and is saved as 112. Below 0 the offset becomes
            // 2, and above 253 it is capped.
            brightnessLevel = AppPreferences.getBrightnessLevel() - 2;
            if (distY > 0) {
              brightnessLevel = brightnessLevel + 10;
            } else {
              brightnessLevel = brightnessLevel - 10;
            }
            if (brightnessLevel < 0) {
              brightnessLevel = 2;
            }
            if (brightnessLevel > 253) {
              brightnessLevel = 253;
            }
            com.fenvovik.ebook.module.util.AppLog.warn2(tag, "bright ==> " + brightnessLevel);
            AppPreferences.setBrightnessLevel(2 + brightnessLevel);
            ViewerSettings.getInstance().setBrightLevel(this, String.valueOf(2 + brightnessLevel));
            BrightnessHelper.setWindowBrightness(this, 2 + brightnessLevel, false);

            // Only Y is reset, so the next step of 10 needs another slop-sized vertical move from
            // here.
            touchStartY = (int) ev.getRawY();
          }
        }

        if (java.lang.Math.abs((int) ev.getRawY() - touchStartY) < touchSlop && java.lang.Math.abs(tx - touchStartX) < touchSlop) {
          com.fenvovik.ebook.module.util.AppLog.warn2(tag, "click");
        }
        break;
      }
      case MotionEvent.ACTION_UP: {
        com.fenvovik.ebook.module.util.AppLog.info2(tag, "TouchUp");
        break;
      }
      default:
        break;
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * Saves progress and the bookmark count and closes the document on a worker thread, then
   * finishes on the UI thread. With no page view, progress is recorded as -1.
   */
  public void finishAsync() {
    new Thread() {

      @Override
      public void run() {
        if (loadingDialog.isShowing()) {
          try {
            loadingDialog.dismiss();
          } catch (Exception e) {

          }
        }

        if (pdfView != null) {
          double currentProgress = pdfView.getCurrentPagePercent();
          ViewerState.setProgressPercent(currentProgress);
          ViewerState.setBookmarkCount(pdfView.getBookmarkCount());
          pdfView.closeDocument();
        } else {
          ViewerState.setProgressPercent(-1);
        }
        runOnUiThread(new Runnable() {

          @Override
          public void run() {
            ViewerPdfMainActivity.this.finish();
          }
        });
      }
    }.start();

  }

  /**
   * Runs super.finish first. E-ink devices are returned to portrait before resources are released.
   */
  @Override
  public void finish() {
    super.finish();
    if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    releaseResources();
  }

  public void pauseView() {
    if (pdfController != null) {
      pdfController.stopTtsCountdown();
    }
  }

  public View getStatusBackView() {
    return statusBackView;
  }

  /**
   * Records the current paragraph as the speech text and returns it.
   */
  public String getStopText() {
    com.fenvovik.ebook.module.util.AppLog.errorIfEnabled(tag, "textParser.getStopText()");
    String text = pdfView.getCurrentParagraphText();
    com.fenvovik.ebook.module.util.AppLog.errorIfEnabled(tag, "textParser.getStopText() : " + text);
    ViewerBridge.getInstance().setCurrentSpeechText(text);
    return text;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    com.fenvovik.ebook.module.util.AppLog.info2(tag, "onConfigurationChanged");

    try {
      // A keyboard change only records the new type and skips the relayout, for example when a
      // hardware keyboard is attached.
      if (newConfig.keyboard != keyboardType) {
        keyboardType = newConfig.keyboard;
        return;
      }
      if (pdfController != null && pdfView.isMenuVisible()) {
        uiHandler.sendEmptyMessage(7101);
      }
      // An open guide is inflated again for the new configuration.
      if (userGuideView.getVisibility() == View.VISIBLE) showGuide();
      refreshLayout();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Order matters here. The receiver is registered first, and the sticky headset broadcast is
   * delivered right after registration. uiHandler must exist before checkSyncData, because
   * setupViewer may run inside it and queue messages. initStatusBar runs last but still before any
   * sync-dialog choice.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    com.fenvovik.ebook.module.util.AppLog.info2(tag, "Activity Create");
    // stops the speech when the headset is unplugged
    headsetReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.getStreamVolume(AudioManager.STREAM_SYSTEM);
        // A state of 0 or a missing extra means unplugged. Media is paused through
        // pauseMedia(false), and running speech is paused by queuing 2005.
        int state = intent.getIntExtra("state", 0);
        boolean connected = true;
        // A state of 0 or a missing extra means unplugged.
        if (state <= 0) {
          connected = false;
        }
        if (!connected) {
          pauseMedia(false);
          if (uiHandler != null && ttsRunning) {
            uiHandler.sendEmptyMessage(2005);
          }
        }
      }
    };

    registerReceiver(headsetReceiver, headsetFilter);

    WindowUtil.setSecureFlag(this);

    keyboardType = getResources().getConfiguration().keyboard;
    setContentView(R.layout.viewer_pdf_main);

    ViewerBridge.getInstance().setViewerActivity(this);
    uiHandler = new WeakMessageHandler(messageCallback);
    loadingDialog = new LoadingDialog(this);

    // From Android P the layout extends into the display cutout and behind the system bars.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      getWindow().setAttributes(lp);
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    loadBookInfo();
    loadBookData();
    checkSyncData();
    initStatusBar();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // The receiver may already have been unregistered by message 2, so the failure is caught.
    try {
      unregisterReceiver(headsetReceiver);
    } catch (Exception e) {
      e.printStackTrace();
      com.fenvovik.ebook.module.util.AppLog.error4(tag, "Exception :: " + e);
    }

    if (pdfController != null) {
      pdfController.stopTtsCountdown();
    }

    if (syncDialog != null) {
      syncDialog.dismiss();
      syncDialog = null;
    }

    ViewerBridge.getInstance().unregisterMediaButton(this);
    // A book with an empty version string and a read-time value other than 3 hands its record to
    // SyncService to upload the position after the screen closes. From Android O it must start as
    // a foreground service. Other books notify ViewerBridge directly.
    if (bookInfo != null && bookInfo.getVersion().equals("") && bookInfo.getLastReadTime() != 3) {
      Intent serviceIntent = new Intent(this, SyncService.class);
      serviceIntent.putExtra("viewerBookInfoVO", bookInfo);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        startForegroundService(serviceIntent);
      } else {
        startService(serviceIntent);
      }
    } else {
      ViewerBridge.getInstance().onCloseViewer2(bookInfo);
    }

    // Same teardown as 2101, so the service does not keep speaking after the viewer is gone.
    if (audioService != null) {
      audioService.stop(0);
      if (audioConnection != null) {
        unbindService(audioConnection);
      }

      audioService.stopSelf();
      audioService.removeCallback(mediaCallback);
      audioService = null;
    }
    System.gc();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    com.fenvovik.ebook.module.util.AppLog.info2(tag, "getMetaState ==> " + event.getMetaState());
    com.fenvovik.ebook.module.util.AppLog.error4(tag, "KeyEvent.META_CTRL_ON ==> " + KeyEvent.META_CTRL_ON);
    String actionName = "";
    // With Ctrl held, A and B turn pages through handleVolumeScroll, C only shows a toast, and
    // other keys are not consumed.
    if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_A: {
          actionName = getResources().getString(R.string.next_page);
          handleVolumeScroll("down");
          break;
        }

        case KeyEvent.KEYCODE_B: {
          actionName = getResources().getString(R.string.prev_page);
          handleVolumeScroll("up");
          break;
        }

        case KeyEvent.KEYCODE_C: {
          actionName = getResources().getString(R.string.tts_play_pause);
          ToastHelper.showToastWithDuration(this, "PDF 뷰어에서는 동작이 원활하지 않습니다.", Toast.LENGTH_SHORT);
          break;
        }

        default:
          return false;
      }
    } else {
      // Consuming volume keys on key-down stops the system volume change; handleVolumeScroll acts
      // on key-up.
      if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
        return true;
      } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
        return false;
      }
    }

    com.fenvovik.ebook.module.util.AppLog.warn2(tag, "actionName ==> " + actionName);

    // Any Ctrl key that reaches here is consumed; other keys go to the default handling.
    return (event.getMetaState() & KeyEvent.META_CTRL_ON) != 0 || super.onKeyDown(keyCode, event);
  }

  /**
   * Switches speech to background mode, saves progress and the current-page bookmark, pauses
   * media, and releases the display lock taken in onResume.
   */
  @Override
  protected void onPause() {
    super.onPause();
    if (pdfController != null) {
      pdfController.onPlayBackground();
    }

    try {
      if (pdfView != null && pdfView.isOpened()) {
        double currentProgress = pdfView.getCurrentPagePercent();
        ViewerState.setBookmarkCount(pdfView.getBookmarkCount());
        ViewerState.setProgressPercent(currentProgress);

        pdfView.saveCurrentPageBookmark();
        pauseMedia(true);
      }
    } catch (Exception e) {
      com.fenvovik.ebook.module.util.AppLog.error2(tag, e);
    }

    ViewerBridge.getInstance().releaseDisplayLock(this);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Dismisses a progress dialog fragment tagged "dialog" if one is still open from before.
    dialogFragment = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("dialog");

    if (dialogFragment != null) {
      dialogFragment.dismiss();
    }

    EBookCaseApplication.getInstance().setCurrentActivity(this);
    com.fenvovik.ebook.common.b2c.util.ReadingTimeTracker.setEnabled(true);
    com.fenvovik.ebook.common.b2c.util.ReadingTimeTracker.checkStartTime(12);

    if (pdfView != null) {
      // Automatic paging is turned off each time the screen resumes.
      pdfView.autoPageDisabled = true;
    }

    viewerMode = ViewerSettings.getInstance().getPageInfo(ViewerPdfMainActivity.this);

    ViewerBridge.getInstance().setDisplayLock(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void onUserInteraction() {
    super.onUserInteraction();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // Regaining focus, such as after a dialog closes, re-applies the full-screen flags.
    if (hasFocus) {
      setFullscreen(false);
    }
  }

  public int getTtsWhat() {
    return lastTtsWhat;
  }

  /**
   * Counts as playing only when an AudioService instance exists and the navigator's reading bar is
   * visible. Key paging and volume paging use this to stay out of the way.
   */
  public boolean isTtsPlaying() {
    if (AudioService.getInstance() != null) {
      if (pdfController != null && pdfController.getReadingNavVisibility() == View.VISIBLE) {
        return true;
      }
    }
    com.fenvovik.ebook.module.util.AppLog.info2(tag, "getTtsManager() no tts mode or no tts start");

    return false;
  }

  public String getTextForTts() {
    com.fenvovik.ebook.module.util.AppLog.errorIfEnabled(tag, "textParser.getText()");
    try {
      // Moves to the next text view and returns its text for the engine, recording it in
      // ViewerBridge. Any failure, such as the end of the book, returns an empty string.
      String text = pdfView.goToNextView().getText();
      com.fenvovik.ebook.module.util.AppLog.errorIfEnabled(tag, "textParser.getText() : " + text);
      ViewerBridge.getInstance().setCurrentSpeechText(text);
      return text;
    } catch (Exception e) {
      return "";
    }
  }

  public BCPdfView getPdfView() {
    return pdfView;
  }

  /**
   * Without device identifiers the user is asked to log in. Confirming hides the share layout and
   * starts the login screen with request code 5000.
   */
  private class ShareClickListener implements View.OnClickListener {

    private Dialog shareDialog;

    @Override
    public void onClick(View view) {
      uiHandler.sendEmptyMessage(1007);
      if (AppPreferences.hasDeviceIdentifiers()) {
        EBookCaseApplication.getInstance().logFirebaseEvent("ABookinSentence_SNSShareCount");
        shareSnsText(pdfView.getSelectedText());
      } else {
        shareDialog = PopupDialogs.showConfirmCancelPopup(ViewerPdfMainActivity.this, false, "", getString(R.string.share_login), getString(R.string.cancel_str), getString(R.string.confirm_login), new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            shareDialog.dismiss();
          }
        }, new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            shareLayout.setVisibility(View.GONE);
            Intent intent = new Intent(ViewerPdfMainActivity.this, LoginActivity.class);
            startActivityForResult(intent, 5000);
            shareDialog.dismiss();
          }
        }, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            shareDialog.dismiss();
          }
        });
      }

    }
  }

  private class BookmarkClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      com.fenvovik.ebook.module.util.AppLog.info2(tag, "BasicBookmarkClickListener");
      // Adds a bookmark for the current page.
      pdfView.addBookmark();

    }
  }

  private class BrightnessSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Only user drags are applied, and only above KitKat. A progress of 100 is saved as level
      // 102 and applied to the window right away.
      if (fromUser && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
        if (progress > 253) progress = 253;
        brightnessSeekBar.setProgress(progress);
        AppPreferences.setBrightnessLevel(progress + 2);
        ViewerSettings.getInstance().setBrightLevel(ViewerPdfMainActivity.this, String.valueOf(progress + 2));
        BrightnessHelper.setWindowBrightness(ViewerPdfMainActivity.this, progress + 2, false);

      }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      EBookCaseApplication.getInstance().logFirebaseEvent("ABrightnessControlCount");
      ViewerSettings.getInstance().setBrightLevel(ViewerPdfMainActivity.this, String.valueOf(seekBar.getProgress() + 2));
      BrightnessHelper.setWindowBrightness(ViewerPdfMainActivity.this, seekBar.getProgress() + 2, false);

    }

  }

}
