package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.norronex.epub.viewer.BookHelper;
import com.norronex.epub.viewer.Bookmark;
import com.norronex.epub.viewer.ViewerContainer;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.ContentPaths;
import com.fenvovik.ebook.common.b2c.model.ContentItem2;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.DateUtils;
import com.fenvovik.ebook.common.b2c.viewer.common.Coachmark;
import com.fenvovik.ebook.common.b2c.viewer.common.RegionInfo;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ReadCompletePopup;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings;
import com.fenvovik.ebook.common.b2c.viewer.common.util.ToastUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.util.ViewerCommandDispatcher;
import com.fenvovik.ebook.module.util.AppLog;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ViewerEpubMainActivity extends Activity implements Runnable {

	@SuppressLint("StaticFieldLeak")
	public static ViewerContainer viewerContainer;
	// Last message code received from the audio service
	private static int displayMode2;
	private String bookCover;
	private BookInfo2 bookInfo;
	RelativeLayout mainLayout;
	boolean audioActive;
	private Integer bookmarkState;
	private ImageButton playButton;
	private LinearLayout coachMarkLayout;
	ToggleButton ttsToggle;
	private int pageCount;
	private TextView listenText;
	private TextView nextHighlightText;
	SeekBar progressBar;
	private TextView continueHighlightText;
	TextView durationText;
	private TextView highlightText;
	private TextView titleText2;
	private AudioService audioService;
	private TextView authorView;
	private MediaControllerCompat.Callback mediaCallback;
	private TextView bookmarkText;
	private AudioService.PlaybackCallback audioCallback;
	private TextView highlightText2;
	private int selIndex;
	private ImageButton backButton;
	private ImageButton backButton2;
	private ImageButton audioIconButton;
	private float bookCoverProgress;
	private ServiceConnection audioServiceConnection;
	private ReadCompletePopup viewerManager;
	private boolean audioEnabled = false;
	final String logTag = ViewerEpubMainActivity.class.getSimpleName();
	private int pendingPage = 0;
	boolean isReady = false;
	private boolean isBusy = false;
	private boolean pendingPlay = false;
	private PopupWindow popupWindow = null;
	private ArrayList<ContentItem2> highlightList = new ArrayList<ContentItem2>();
	Bookmark selectedBookmark = null;
	private int speechPosition = -1;
	boolean isTtsActive = false;
	private boolean isInitialized = false;
	private Coachmark coachmarkPopup = null;
	Boolean isFixedLayout2;
	AudioService.AudioType audioType = AudioService.AudioType.NONE;
	String audioKey = "";
	private boolean isAudioStarted = false;

	private static class ActivityHandler extends Handler {

		private final WeakReference<ViewerEpubMainActivity> activityRef;

		ActivityHandler(ViewerEpubMainActivity activity) {
			this.activityRef = new WeakReference<ViewerEpubMainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ViewerEpubMainActivity activity = this.activityRef.get();
			if (activity != null) {
				activity.applySystemUiVisibility();
			}
		}
	}

	private void showCoachmark(int offsetX, int offsetY, int width,
							   final PopupWindow popupWindow_) {

		// A zero-size rectangle at the anchor's horizontal center. For example, offsetX 100 and
		// width 40 give the point (120, offsetY).
		Rect frame = new Rect(offsetX + (width / 2), offsetY, offsetX
				+ (width / 2), offsetY);

		RegionInfo ri = new RegionInfo();
		ri.setView(findViewById(R.id.ePubViewer1));
		ri.setBounds(frame);
		ri.setIndex(0);
		ri.setTag(getResources().getString(R.string.coachmark_guide5));
		ri.setType(8);

		// Only one coachmark is kept. A previous one is dismissed before it is replaced.
		if (coachmarkPopup != null)
			coachmarkPopup.dismiss();

		coachmarkPopup = new Coachmark(this, 0);
		coachmarkPopup.addStep(ri);
		coachmarkPopup.showStep(offsetX, offsetY);

		coachmarkPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

				// Dismissing re-enables the controls and lets the popup close on outside touches
				// again. The guard assumes these views are all bound together.
				coachMarkLayout.setVisibility(View.GONE);
				if (nextHighlightText != null) {

					listenText.setEnabled(true);
					highlightText2.setEnabled(true);
					continueHighlightText.setEnabled(true);
					nextHighlightText.setEnabled(true);
					highlightText.setEnabled(true);
					titleText2.setEnabled(true);
					authorView.setEnabled(true);
					bookmarkText.setEnabled(true);
					backButton.setEnabled(true);
					backButton2.setEnabled(true);
					audioIconButton.setEnabled(true);
					popupWindow_.setOutsideTouchable(true);
				}
				// This is recorded on every dismiss, even when the views were not bound.
				AppPreferences.setViewerEpubSelectionCoachInfoShown();
			}

		});

	}

	private void applyDefaultReadingStyle() {

		Rect padding = null;

		if (ContentPaths.isTabletDevice()) {

			padding = new Rect(30, 20, 30, 20);
		} else {
			padding = new Rect(18, 18, 18, 20);
		}

		// The constructor takes top, bottom, right, left, which is not the Rect field order.
		final com.norronex.epub.viewer.ReadingStyle readStyle = new com.norronex.epub.viewer.ReadingStyle(
				null, null, null, null, null, null, padding.top,
				padding.bottom, padding.right, padding.left);

		// The static container may not exist yet. In that case the default style is not applied.
		if (viewerContainer != null)
			viewerContainer.setDefaultReadingStyle(readStyle);

	}

	private void initServiceCallbacks() {
		mediaCallback = new MediaControllerCompat.Callback() {
			@Override
			public void onPlaybackStateChanged(final PlaybackStateCompat state) {
				AppLog.error4("onPlaybackStateChanged", "state = " + state.toString());
				switch (state.getState()) {
					case PlaybackStateCompat.STATE_PAUSED:
						ViewerBridge.getInstance().setSpeechEnabled(false);
						break;
					case PlaybackStateCompat.STATE_PLAYING:
						ViewerBridge.getInstance().setSpeechEnabled(true);
						break;
					case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
						// Skip commands only step through TTS text. Plain audio ignores them.
						if (audioType.equals(AudioService.AudioType.AUDIO_TYPE)) {
							return;
						}
						skipTts("next");
						break;
					case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS:
						if (audioType.equals(AudioService.AudioType.AUDIO_TYPE)) {
							return;
						}
						skipTts("prev");
						break;
				}
			}
		};

		audioCallback = new AudioService.PlaybackCallback() {

			@Override
			public void onPlaybackCompleted() {
				if (audioType.equals(AudioService.AudioType.AUDIO_TYPE)) {
					showControls();
				}
			}

			@Override
			public void onProgress(final int position) {
				// Views are only touched on the UI thread, so the update is posted there.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The position is in milliseconds, but the bar counts seconds: 65400 sets
						// 65. The time label is formatted from the full millisecond value.
						progressBar.setProgress(position / 1000);
						durationText.setText(DateUtils.formatPlayTime(
								position, false));
					}
				});

			}

			@Override
			public void onPrepared2() {
			}

			@Override
			public String getTitle() {
				return speakPrevious();
			}

			@Override
			public void onForeground() {
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				if (am != null) {
					am.moveTaskToFront(getTaskId(), 0);
				}
			}

			@Override
			public void onPositionUpdate(int min, int max) {
			}

			@Override
			public void onMessage(Message paramMessage) {
				// Every code is stored before dispatch, including codes no case handles.
				ViewerEpubMainActivity.displayMode2 = paramMessage.what;
				switch (paramMessage.what) {
					case 101:
						AppLog.errorIfEnabled(logTag, "TTS_CHANGE_ENGINE");
						audioService.resetViewer();
						break;
					case 9002: {
						final int result = paramMessage.arg1;
						final int win = paramMessage.arg2;
						AppLog.errorIfEnabled(logTag, "TTS TTS_DONE Result = " + result);

						// A win value of 88 ends the session. It shows the controls, hides the
						// toggle and opens the completion popup, leaving the toggle as it is.
						if (win == 88) {
							showControls();
							toggleHide();
							openReadCompleteOrPopup(false);
							return;
						}

						// The tag is written only when the checked state actually flips, and
						// before setChecked changes it.
						if (!ttsToggle.isChecked()) {
							ttsToggle.setTag("HANDLER_START_RESPONSE");
							AppLog.debug2(logTag, "HANDLER_START_RESPONSE");
						}
						ttsToggle.setChecked(true);

						// Results 10 and 99 leave the toggle checked. Every other result falls
						// through and unchecks it.
						if (result == 10 || result == 99)
							return;

						// A toast appears only for these results with one of the listed win codes.
						// Other combinations uncheck silently.
						if (result == 2 || result == 0 || result == 4 || result == 11) {
							if (win == -105) {
								Toast.makeText(ViewerEpubMainActivity.this, "라이센스 인증코드 오류 [" + win + "]", Toast.LENGTH_LONG).show();
							} else if (win == -101) {
								Toast.makeText(ViewerEpubMainActivity.this, "TTS경로 오류 [" + win + "]", Toast.LENGTH_LONG).show();
							} else if (win == -102) {
								Toast.makeText(ViewerEpubMainActivity.this, "TTS 사용 기간 만료 [" + win + "]", Toast.LENGTH_LONG).show();
							} else if (win == -103) {
								Toast.makeText(ViewerEpubMainActivity.this, "라이센스키 매칭 오류 [" + win + "]", Toast.LENGTH_LONG).show();
							} else if (win == -104) {
								Toast.makeText(ViewerEpubMainActivity.this, "라이센스 키 오류 [" + win + "]", Toast.LENGTH_LONG).show();
							} else if (win == -13) {
								Toast.makeText(ViewerEpubMainActivity.this, "TTS 언어 지정 오류 [" + win + "]", Toast.LENGTH_LONG).show();
							} else if (win == -100) {
								Toast.makeText(ViewerEpubMainActivity.this, "초기화 오류 [" + win + "]", Toast.LENGTH_LONG).show();
							}
						}

						if (ttsToggle.isChecked()) {
							ttsToggle.setTag("ttsError");
							AppLog.debug2(logTag, "ttsError");
						}
						ttsToggle.setChecked(false);
						break;
					}
					case 9005:
						if (ttsToggle.isChecked()) {
							ttsToggle.setTag("HANDLER_PAUSE_RESPONSE");
							AppLog.debug2(logTag, "HANDLER_PAUSE_RESPONSE");
						}
						ttsToggle.setChecked(false);
						break;
					case 9008:
					case 9009:
						// Only arg1 == 1 is handled. If the toggle is still on, playback resumes.
						// Otherwise the speech position moves on without playing.
						if (paramMessage.arg1 == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									setLoadingVisible(false);

									if (ttsToggle.isChecked()) {
										audioService.playAudio(1001);
									} else
										speechPosition++;

								}
							});
						}
						break;
					case 9997:
					case 9998:
						AppLog.errorIfEnabled(logTag, "TTS TTS_DONE : isPlayClick = true");
						speechPosition--;
						break;
					case 9999: {
						final int mode = paramMessage.arg1;
						// Mode 77 only tags the toggle and leaves it checked.
						if (mode == 77) {
							AppLog.debug2(logTag, "TTS_MODE_OFF");
							if (ttsToggle.isChecked()) {
								ttsToggle.setTag("HANDLER_STOP_DONE");
							}
						} else if (mode == 103) {
							audioService.playAudio(1001);
						}
						break;
					}
					case 10000: {
						AppLog.errorIfEnabled(logTag, "TTS TTS_DONE");

						final int state = paramMessage.arg1;

						// States 102 to 105 end handling early. 105 is ignored entirely.
						if (state == 102) {
							if (ttsToggle.isChecked()) {
								ttsToggle.setTag("onTickCancel");
								AppLog.debug2(logTag, "onTickCancel");
							}
							ttsToggle.setChecked(false);
							return;
						}
						if (state == 103) {
							audioService.playAudio(1001);
							return;
						}
						if (state == 104) {
							viewerContainer.requestSpeech();
							return;
						}
						if (state == 105) {
							return;
						}
						// Plain audio returns without unchecking the TTS toggle.
						if (audioType.equals(AudioService.AudioType.AUDIO_TYPE)) {
							AppLog.debug2(logTag, "Audio play");
							return;
						}
						AppLog.debug2(logTag, "HANDLER_STOP_DONE");
						if (ttsToggle.isChecked()) {
							ttsToggle.setTag("HANDLER_STOP_DONE");
						}
						ttsToggle.setChecked(false);
						break;
					}
				}

			}

			@Override
			public String getSubtitle() {
				return getNextTtsText();
			}

		};

		audioServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, final IBinder service) {
				AppLog.info3("onServiceConnected");
				AudioService.LocalBinder binder = (AudioService.LocalBinder) service;
				audioService = binder.getService();
				// The service is set up before the audio key and cover are loaded. Those calls
				// depend on audioService being assigned.
				audioService.setup(audioType, mediaCallback, new Handler(), audioCallback);
				loadAudio(audioKey);
				audioService.setCoverUrl(bookInfo.getBookUrl());

				// A speech request made before binding finished is replayed once. The flag is
				// cleared first so it cannot run twice.
				if (pendingPlay) {
					pendingPlay = false;
					viewerContainer.requestSpeech();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				AppLog.info3("onServiceDisconnected");
				audioService.registerCallback(mediaCallback);
				audioService = null;
			}

		};
	}

	// Turns pages with the volume keys when enabled; otherwise hands the key to the command dispatcher
	private boolean handleKeyNavigation(String paramString){
		// Volume keys turn pages only when the setting is "true", the transition mode is not 3 and
		// no completion popup is open.
		if ((ViewerSettings.getInstance().getVolumekeyEffect(ViewerEpubMainActivity.this).equals("true")) && (BookHelper.pageTransitionMode != 3)
				&& (this.viewerManager == null)) {
			this.isReady = true;
			dismissPopup(this.popupWindow);
			// While TTS, audio or the initialized flag is active, the key is passed to the
			// dispatcher instead.
			if ((!this.isTtsActive) && (!this.isInitialized) && (!this.audioActive)) {
				viewerContainer.prepareForPageTurn();
				// "up" goes back a page. Any other key string goes forward.
				if (paramString.equals("up"))
					viewerContainer.movePrevPage();
				else
					viewerContainer.moveNextPage();
				handleExit();
				return true;
			}
		} else if (this.viewerManager != null) {
			return true;
		}
		ViewerCommandDispatcher.getInstance().handleKey(paramString, this);

		// Every path reports the key as handled.
		return true;
	}

	// Warns when the system WebView's Chrome version is 65 to 67 and scroll mode is not in use
	private void checkWebViewVersion() {
			// These two checks sit outside the try, so the subtitle and isFixedLayout2 must be
			// non-null here. A null Boolean fails on unboxing.
			if (bookInfo.getSubtitle().startsWith("47") || isFixedLayout2)
				return;
			try {
				String agent = AppPreferences.getEpubViewerWebkitVersion();
				// For example, "... Chrome/66.0.3359.158 ..." gives "66". A user agent without
				// "Chrome/" or a "." throws, which the catch turns into no warning.
				String webVer = agent.substring(agent.indexOf("Chrome/"));
				webVer = webVer.substring(webVer.indexOf("/") + 1, webVer.indexOf("."));

				int webkitVer = Integer.parseInt(webVer);
				AppLog.error4(logTag, "webVersion ==> " + webkitVer);
				// The warning shows only when osVersionCode / 10 - 8 is at least 5, the version is
				// 65 to 67 and the scroll effect is not "3". For example, osVersionCode 135 gives
				// 13 - 8 = 5, which passes. 120 gives 4, which returns.
				if (BookHelper.osVersionCode.intValue() / 10 - 8 < 5 || webkitVer <= 64 || webkitVer >= 68
						|| ViewerSettings.getInstance().getScrollEffect(ViewerEpubMainActivity.this).equals("3"))
					return;

				ToastUtil.show(this, "현재 사용 중인 안드로이드 시스템 웹뷰 버전에서는 본문내용이 정상적으로 표현되지 않을 수 있습니다. 이상 현상 발생 시 [설정>넘김효과]를 \"상하스크롤\"모드로 변경하여 독서하시기를 권장 드립니다. ", Toast.LENGTH_LONG);
			} catch (Exception e) {
				// An unexpected user agent format skips the warning
			}


    }

}
