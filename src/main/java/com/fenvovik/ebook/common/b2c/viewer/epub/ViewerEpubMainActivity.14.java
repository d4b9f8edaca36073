package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.norronex.epub.viewer.ViewerContainer;
import epub.media.audio.AudioPosition;
import com.fenvovik.ebook.common.b2c.model.BookItem;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.viewer.common.Coachmark;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings;
import com.fenvovik.ebook.common.b2c.viewer.common.popup.ViewerMenuPopup;
import com.fenvovik.ebook.common.b2c.viewer.common.util.FormatUtil;
import com.fenvovik.ebook.module.util.AppLog;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
public class ViewerEpubMainActivity extends Activity implements Runnable {
	final String logTag = ViewerEpubMainActivity.class.getSimpleName();

	private Coachmark coachmarkPopup2 = null;

	private ImageView reviewButton;

	private ImageView moreIcon;

	private ImageButton hearIcon;

	private ImageButton nextButton;

	private ImageButton closeButton;

	private TextView countdownText;

	private ImageButton outlineButton;

	private ImageButton annotationsButton;

	private TextView titleText;

	private ImageButton lineSpacingButton;

	private ImageButton ttsSettingButton;

	private ImageButton brightnessButton;

	private ImageButton playButton;

	private ImageButton lockButton;

	ImageButton eInkHideButton;

	private TextView pageCountText;

	private TextView titleText2;

	private ImageView coverView;

	private ImageView bookmarkButton;

	private ImageView noteIcon;

	private ImageButton bookStyleButton;

	private ImageButton hearButton;

	private ImageButton audioMenuButton;

	private AudioService audioService;

	private float fontScale;

	private int currentPage2 = 0;
	private Dialog confirmDialog;

	private int contextMenuPosition;

	ToggleButton ttsToggle;
	private ToggleButton autoPlayToggle;

	private Integer bookmarkState;

	private boolean audioEnabled = false;

	private ViewerMenuPopup contextMenu;

	boolean autoTurning = false;

	private boolean endOfBook;

	private int speechPosition = -1;

	boolean isTtsActive = false;

	private ArrayList<BookItem> bookmarks = new ArrayList<>();

	private Coachmark bookmarkCoach = null;

	private long elapsedTime = 0L;

	private boolean isAutoBookmark = true;
	private class ListenCheckedListener2 implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			AppLog.debug2(logTag, "OnListenCheckedChangeListenerNavi " + isChecked);

			// A non-null tag holds a pending TTS error. It is cleared before handling so the next
			// toggle is treated as a normal change.
			if (ttsToggle.getTag() != null) {
				String ttsError = (String) ttsToggle.getTag();
				ttsToggle.setTag(null);
				AppLog.debug2(logTag, "Tag = " + ttsToggle.getTag() + "\t\ttype\t\t" + ttsError);

				// When the error is handled here, the normal play or pause below is skipped for
				// this change.
				if (handleMediaMessage(ttsError)) {

					return;
				}
			}

			if (isChecked) {
				onTtsToggleChanged(buttonView);
			} else {
				checkAudioPause();
			}

		}
	}

	private class ListenCheckedListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// On API levels 19 and 20 repeat playback is refused and the toggle is forced back
			// off.
			if (Build.VERSION.SDK_INT == 19 || Build.VERSION.SDK_INT == 20) {
				Toast.makeText(ViewerEpubMainActivity.this,
						"이용중인 Android 버전에서 지원하지 않는 기능입니다.", Toast.LENGTH_SHORT).show();
				buttonView.setChecked(false);

			} else {
				if (audioContent != null) {
					// Repeat-locked audio keeps repeat on, so the toggle is put back to checked
					// instead of changing the setting.
					if (audioContent.isRepeatLocked()) {
						Toast.makeText(ViewerEpubMainActivity.this,
								"해당 음원은 반복설정해제가 불가능 합니다.", Toast.LENGTH_SHORT).show();
						autoPlayToggle.setChecked(true);
					} else {
						viewerContainer.setAudioRepeat(audioContent, isChecked);
					}
				}
			}

		}
	}

	private class MediaSeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			AppLog.info2(logTag, "seekBar ==> " + seekBar.getProgress());
			AppLog.error4(logTag, "progress ==> " + progress);

			// Only user drags seek here, and only while audio is inactive. During playback the
			// seek waits until the drag stops.
			if (fromUser) {

				if (!audioActive) {
					seekAudioSeconds(progress);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// isSaved stays false for the whole drag and is set back to true when the drag ends.
			isSaved = false;

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			isSaved = true;
			// Nothing is sent when the thumb ends where it was last synced.
			if (lastSeekProgress == seekBar.getProgress()) {
				return;
			}
			if (audioActive) {
				// seekAudio receives an offset from lastSeekProgress, not an absolute position.
				viewerContainer.seekAudio(audioContent.getId(), seekBar.getProgress() - lastSeekProgress);
			}

		}
	}

	private class PageSeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			AppLog.debugIfEnabled(logTag, "onProgressChanged");
			if (fromUser) {

				audioEnabled = true;

				if (!isFixedLayout2) {
					onProgressChanged2(progress + 1);

					int roundPage;
					// elapsedTime is used as the total page count. Without it, only the percentage
					// is shown.
					if (elapsedTime > 0) {

						Double calVar = Double.valueOf(elapsedTime);
						// For example, elapsedTime 201 and progress 5000 give 200/100*5000 =
						// 10000, then 10001 after adding one. That 5-digit value is cut to "100",
						// so the text shows "(100/201)".
						calVar = (calVar - 1) / 100;
						calVar = calVar * progress;
						roundPage = FormatUtil.round(calVar);
						roundPage = FormatUtil.round(roundPage + 1);
						AppLog.infoChunked(logTag, "roundPage ==>> " + roundPage);
						String page = String.valueOf(roundPage);
						// Values of 3 to 5 digits lose their last two digits. Shorter and longer
						// values are shown whole.
						if (page.length() == 5) {
							page = page.substring(0,3);
						} else if (page.length() == 4) {
							page = page.substring(0,2);
						} else if (page.length() == 3) {
							page = page.substring(0,1);
						} else {
							page = String.valueOf(roundPage);
						}

						String percentMessage = isAutoBookmark ? " " + "" + "(" + page + "/" + elapsedTime + ")" : "";
						// Progress runs 0 to 10000, so 5000 shows as 50%.
						pageCountText.setText(((int)((((Double) Double.valueOf(progress)) / 10000) * 100)) + "%" + percentMessage);
					} else {
						pageCountText.setText((int)((((Double) Double.valueOf(progress)) / 10000) * 100) + "%");
					}

				}
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			AppLog.debugIfEnabled(logTag, "onStartTrackingTouch");
			// The starting position is kept so the end of the drag can tell whether anything
			// moved.
			lastScrollRatio = seekBar.getProgress();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			AppLog.debugIfEnabled(logTag, "onStopTrackingTouch");

			// Speech, audio and the popup menu are stopped before the page moves so they do not
			// continue at the old position.
			if (isTtsActive) {
				speechPosition = 8000;
				viewerContainer.stopSpeech();
				audioService.stopAudio(0);
				contextMenu.dismissPopup();
			} else {
				if (currentPage2 == 1) {
					switchToAudioMode();
				}

			}

			double progress = seekBar.getProgress();
			// The viewer moves only when the drag changed the position. endOfBook is set before
			// the move starts.
			if (progress != lastScrollRatio) {
				lastScrollRatio = progress;
				endOfBook = true;
				viewerContainer.moveToProgress();
			}
		}
	}

	private boolean isReady = false;
	private double lastScrollRatio = 0.0;

	Boolean isFixedLayout2;
	AudioPosition audioContent;
	int lastSeekProgress;

	private int pendingPage;
	boolean audioActive;

	// This static field is shared by every instance of the activity and outlives each one.
	@SuppressLint("StaticFieldLeak")
	public static ViewerContainer viewerContainer;

	private ImageButton ttsSettingButton2;

	boolean isSaved = true;

	private class NaviClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Views are matched by identity. closeButton and countdownText both open the countdown
			// popup.
			if (view.equals(hearIcon)) {
				startTtsPlayback();
			} else if (view.equals(nextButton)) {
				toggleMenu();
			} else if (view.equals(bookStyleButton)) {
				moveToPrevious();
			} else if (view.equals(hearButton)) {
				moveToNext();
			} else if(view.equals(ttsSettingButton)) {
				toggleTtsSettingPopup();
			} else if (view.equals(closeButton) || view.equals(countdownText)) {
				showTtsCountdownPopup();
			} else if (view.equals(outlineButton)) {
				openSubActivity(1);
			} else if (view.equals(annotationsButton)) {
				openSubActivity(2);
			} else if (view.equals(lineSpacingButton)) {
				showViewerSettingPopup();
			} else if (view.equals(playButton)) {
				lockScreen2();
			} else if (view.equals(ttsSettingButton2)) {
				openSubActivity(3);
			} else if (view.equals(brightnessButton)) {
				goHistoryBack();
			} else if (view.equals(lockButton)) {
				goHistoryNext();
			} else if (view.equals(audioMenuButton)) {
				lockScreen();
			} else if (view.equals(eInkHideButton)) {
				showScreenshotAlert();
			} else if (view.equals(coverView)) {
				refreshContent();
			} else if (view.equals(reviewButton)) {
				hideSettingsPopup();
			} else if (view.equals(noteIcon)) {
				openSearchResult();
			} else if (view.equals(bookmarkButton)) {
				toggleBookmark();
			} else if (view.equals(moreIcon)) {
				ViewerSettings.getInstance().toggleOrientation(ViewerEpubMainActivity.this, view);
			}
		}
	}

	// The weak reference lets queued messages run after the activity is gone without keeping it
	// alive. Every message only reapplies system UI visibility.
	private static class ActivityHandler extends Handler {
		private final WeakReference<ViewerEpubMainActivity> activityRef;

		ActivityHandler(ViewerEpubMainActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ViewerEpubMainActivity currentActivity = activityRef.get();

			if (currentActivity != null) {
				currentActivity.applySystemUiVisibility();
			}
		}
	}

	private boolean isDayMode = true;
}
