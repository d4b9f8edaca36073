/*
 * Runs the comic reader screen. onCreate reads the book's parcelled info from the intent, copies
 * it into a BookInfo, decrypts DRM key parts when required and loads the comic into the static
 * ComicControl view. It then builds a ComicControlSetting from stored preferences, binds the menu
 * views, and starts the control either at once or after a sync dialog. The control reports back
 * through listener fields for page changes, taps, bookmark regions and errors; these update the
 * page label, menu visibility, a jump history and sound. Key and touch dispatch are intercepted to
 * turn pages and change volume or brightness, and finish, onPause and onDestroy store reading
 * time, bookmarks and progress.
 */
package com.fenvovik.ebook.common.b2c.viewer.comic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import crypto.AesFileDecryptor;
import comicviewer.engine.core.api.listener.BookmarkRegionListener;
import comicviewer.engine.core.api.listener.PageEventListener;
import comicviewer.engine.core.api.listener.PageTouchListener;
import com.garrevio.viewer.framework.comic.page.ThumbnailEntry;

import com.norronex.epub.viewer.BookHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import endpoints.ApiCallback;
import endpoints.ApiClient;
import endpoints.Endpoint;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.JsonFileReader;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import app.db.BookDao;
import com.fenvovik.ebook.common.b2c.drm.dalrinex.DRMException;
import app.drm.DrmUtil;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.ReadCompleteNextInfo;
import com.fenvovik.ebook.common.b2c.model.ReadCompleteBestInfo;
import com.fenvovik.ebook.common.b2c.model.DeviceInfo;
import com.fenvovik.ebook.common.b2c.service.SyncService;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;
import com.fenvovik.ebook.common.b2c.util.DeviceUtil;
import com.fenvovik.ebook.common.b2c.util.ReadingTimeTracker;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.util.ToastUtils;
import com.fenvovik.ebook.common.b2c.viewer.comic.adapter.ThumbnailListAdapter;
import com.fenvovik.ebook.common.b2c.viewer.comic.history.PageHistory;
import com.fenvovik.ebook.common.b2c.viewer.comic.listener.PageSelectListener;
import com.fenvovik.ebook.common.b2c.viewer.comic.view.ThumbnailListView;
import com.fenvovik.ebook.common.b2c.viewer.comic.view.ThumbnailSpacingDecoration;
import com.fenvovik.ebook.common.b2c.viewer.common.ReadCompleteActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ReadCompletePopup;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerState;
import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.SyncListener;
import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.SynchronizationManager;
import viewer.BrightnessHelper;
import com.fenvovik.ebook.common.b2c.viewer.common.util.FileUtil;
import viewer.NumberUtil;
import viewer.WindowHelper;
import viewer.PageFlipSound;
import viewer.ToastHelper;
import com.fenvovik.ebook.module.util.AppLog;
import com.garrevio.viewer.control.comic.ComicControl;
import com.garrevio.viewer.control.comic.data.ComicControlSetting;
import text.PageSettings;
import com.garrevio.viewer.control.comic.util.ViewerUtils;
import com.garrevio.viewer.framework.data.ComicAudioData;
import com.garrevio.viewer.framework.data.ComicDataSource;
import com.garrevio.viewer.framework.data.ComicErrorType;
import com.garrevio.viewer.framework.data.ComicServiceFormatType;
import com.garrevio.viewer.framework.data.InputRegionType;
import com.garrevio.viewer.framework.data.PageColorType;
import com.garrevio.viewer.framework.data.PageDisplaySettingType;
import com.garrevio.viewer.framework.data.PageReadDirectionType;
import com.garrevio.viewer.framework.data.PageTurnEffectType;
import com.garrevio.viewer.framework.data.PageTurnInputRegionType;
import com.garrevio.viewer.framework.data.PageTurnLayoutType;
import com.garrevio.viewer.framework.data.PageTurnSoundEffectType;
import com.garrevio.viewer.framework.data.PageTurnStartType;
import com.garrevio.viewer.framework.data.PageTurnVolumeKey;
import com.garrevio.viewer.framework.log.ViewerLog;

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

public class ViewerComicMainActivity extends Activity {
	/**
	 * Maps the brightness seek bar to a stored level two higher than its progress. initBrightness
	 * sets the bar's max to 253, so progress 0..253 becomes level 2..255; for example, progress
	 * 100 stores and applies 102. onProgressChanged acts only on user drags and only on API levels
	 * above KitKat. onStopTrackingTouch logs an event and applies the final position again.
	 */
	private class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seek, int progress,
				boolean fromUser) {
			if (fromUser && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				// The clamp keeps progress + 2 at or below 255 even if the bar's max is ever
				// raised above 253. The clamped value is written back to the bar so the thumb
				// matches what gets applied.
				if(progress > 253){
					progress = 253;
				}
				brightnessSeekBar.setProgress(progress);
				
				// AppPreferences and ViewerSettings both store the offset value. initBrightness
				// subtracts the 2 again when it restores the bar, so the two sides must keep the
				// same offset.
				AppPreferences.setBrightness(progress + 2);
				
				ViewerSettings.getInstance().setBrightLevel(ViewerComicMainActivity.this, String.valueOf(progress + 2));
				BrightnessHelper.setWindowBrightness(ViewerComicMainActivity.this, (progress+2), false);
				
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seek) {

		}

		/**
		 * Unlike onProgressChanged, this runs on every API level. It writes only ViewerSettings,
		 * not AppPreferences, then applies the released position to the window with the same +2
		 * offset.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seek) {
			EBookCaseApplication.getInstance().logFirebaseEvent("AZIPViewerBrightnessControlCount");
			ViewerSettings.getInstance().setBrightLevel(ViewerComicMainActivity.this, String.valueOf(seek.getProgress()+2));
			BrightnessHelper.setWindowBrightness(ViewerComicMainActivity.this, (seek.getProgress() + 2), false);
		}
	}
	
	/**
	 * Turns webtoon sound effects off when the headset state changes. A wired headset broadcast is
	 * handled for state 0 or 1 (unplugged or plugged). A Bluetooth A2DP broadcast is handled only
	 * for profile state 0, the platform's disconnected value. Any other state returns before
	 * touching the sound.
	 */
	private class HeadsetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				int state = intent.getIntExtra("state", -1);
				AppLog.info3("HeadSetReceiver " + intent.getAction() + " state = " + state);
				switch (state) {
				case 0:
					break;
				case 1:
					break;
				default:
					return;
				}
				

				// Sound effects exist only for webtoons whose control reports a non-empty effect
				// list; page-format comics are left alone. Passing false as the second argument
				// hides the icon's start animation.
				if (serviceFormat != ComicServiceFormatType.WEBTOON || comicControl.getSoundeffectList().isEmpty()) {
					return;
				}
				
				setSoundEffect(false);
				updateSoundIcon(false, false);
			} else if (intent.getAction().equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) {
				// The Bluetooth extra defaults to 0 when it is missing, so a broadcast without a
				// state is treated like a disconnect.
				int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
				AppLog.info3("HeadSetReceiver " + intent.getAction() + " state = " + state);
				switch (state) {
				case 0:
					break;
				default:
					return;
				}
				
				if(serviceFormat == ComicServiceFormatType.WEBTOON && !comicControl.getSoundeffectList().isEmpty()) {
					setSoundEffect(false);
					updateSoundIcon(false, false);
				}
			}
		}
	}
	
	/**
	 * Public and static, so the reference outlives this instance until the next onCreate replaces
	 * it. onCreate assigns it from the layout before any other use in this class, and the later
	 * methods assume it is set.
	 */
	@SuppressLint("StaticFieldLeak")
	public static ComicControl comicControl;
	
	private final String logTag = ViewerComicMainActivity.class.getSimpleName();

	public RelativeLayout viewerContainer; 
	
	/**
	 * Filled by loadDrmContent only when getFileSize() is 2, from one decrypted block split into
	 * three 16-byte parts. The second and third parts build the AesFileDecryptor for every page
	 * image in fileDataProvider. Both are also handed to the bookmark list screen.
	 */
	byte[] drmKeyPart = new byte[16];
	byte[] drmInfoPart = new byte[16];
	byte[] drmXhtmlPart = new byte[16];
	/**
	 * viewerBookInfo comes from the intent. bookInfo is derived from it in makeBookInfo, with
	 * fields copied under different names.
	 */
	private BookInfo2 viewerBookInfo;
	private BookInfo bookInfo;

	/**
	 * Replaced wholesale by the JSON responses in fetchReadPositions and fetchReadingNotes. Both
	 * lists go into the ReadCompletePopup at the last page once either loaded flag is set.
	 */
	private ArrayList<ReadCompleteBestInfo> readPositions = new ArrayList<>();
	private ArrayList<ReadCompleteNextInfo> readingNotes = new ArrayList<>();

	private RelativeLayout topNavLayout, touchGuideLayout,  touchGuideTbLayout
                        , brightnessLayout, tbLeftGuideLayout, tbRightGuideLayout;
	private LinearLayout bottomNavLayout;
	private View statusBackView;
	private TextView pageInfoText, tbLeftArrowText, tbRightArrowText, leftArrowText, rightArrowText;
	private ImageView leftArrowIcon, rightArrowIcon, rightBookmarkIcon, leftBookmarkIcon;
	private CheckBox systemBrightnessCheck;
	private SeekBar pageSeekBar, brightnessSeekBar;
	private TextView pageCountText;
	private ImageView soundIcon, tbLeftArrowIcon, tbRightArrowIcon;
    private ImageButton displayModeButton, prevPageButton, nextPageButton;
	private PopupWindow thumbnailPopup, menuPopup, lastPagePopup;
    private Dialog screenshotDialog, noticeDialog;
    private AlertDialog syncAlertDialog;
    private ReadCompletePopup syncPopup;
    private View loadingBar;
    private ComponentName mediaButtonReceiver;
	private HeadsetReceiver headsetReceiver;
	private AudioManager audioManager;
	private ComicControlSetting controlSetting;
	private ComicServiceFormatType serviceFormat;
	private PageReadDirectionType pageDirection, readDirection;

	/**
	 * bookmarkJump, thumbnailJump and seekByUser mark a jump whose page change must be recorded in
	 * pageHistory. nextPageJump and prevPageJump mark a walk through that history, which keeps the
	 * menu open instead. onPageChanged clears all five on every change. userTurned true keeps
	 * playSoundEffect silent. initialPageLoad makes the first page change after start, or after a
	 * display mode switch, show the guides and notices.
	 */
	private boolean bookmarkJump = false
			, thumbnailJump = false
			, prevPageJump = false
			, nextPageJump = false
			, menuVisible = false
			, soundOn = false
			, soundNoticeShown = false
			, flickNoticeShown = false
			, initialPageLoad = true
			, systemBrightness = true
			, closing = false
			, userTurned = true
			, contentInvalid = false
			, paused = false
			, modeChanged
			, showPageNumbers = true
			, readPositionLoaded = false
			, readingNoteLoaded = false
			, seekByUser = false;
	/**
	 * Working value of the drag gesture in dispatchTouchEvent. Like the seek bar progress, it is
	 * kept 2 below the stored level.
	 */
	private int brightnessLevel = 2;
	/**
	 * currentPage and lastPage stay -1 until the first onPageChanged. After each change lastPage
	 * equals the page just shown, so at the next change it is the page being left, which becomes
	 * the "from" entry in the history.
	 */
	private int currentPage = -1
			, lastPage = -1
			, totalPage;
	private double progressPercent;
	/**
	 * Created when the activity is constructed. Here it only schedules hideGuideRunnable.
	 */
	private Handler handler = new Handler();
	/**
	 * Back and forward list of jump targets that drives the previous and next page buttons.
	 * updatePageHistory writes it; goPrevPage and goNextPage move its current index.
	 */
	private PageHistory pageHistory = new PageHistory();
	
	/**
	 * Receives touch events from the control: thumbnail requests, region taps and page-turn
	 * starts. Each path also refreshes the display lock through ViewerBridge.
	 */
	private PageTouchListener pageTurnListener = new PageTouchListener() {
		
		@Override
		public void onThumbnailRequest() {
			// Thumbnails are never shown for webtoons or on e-ink builds. They appear only once
			// the control's thumbnail list has one entry per page, so a list still being filled is
			// ignored.
			if(serviceFormat == ComicServiceFormatType.WEBTOON) {
				return;
			}
			if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
				return;
			}
			ArrayList<ThumbnailEntry> thumbnailList = comicControl.getThumbnailList();
			if(!thumbnailList.isEmpty() && thumbnailList.size() == comicControl.getTotalPage()) {
				showThumbnailList(true);
			}
		}

		@Override
		public void onRegionTap(InputRegionType inputRegionType) {
			// A center tap only toggles the menu and never turns a page; the remaining regions are
			// not handled for webtoons.
			if(inputRegionType == InputRegionType.CENTER){
				setMenuVisible(!menuVisible);
				
				ViewerBridge.getInstance().setDisplayLock(ViewerComicMainActivity.this);
				
				return;
			}
			if(serviceFormat == ComicServiceFormatType.WEBTOON) {
				return;
			}
			
			// In two-page layout the left bookmark region toggles the left page's bookmark. In
			// one-page layout the same tap turns back a page instead.
			if(inputRegionType == InputRegionType.LEFT_BOOKMARK){
				if(controlSetting.getPageTurnLayoutType() == PageTurnLayoutType.TWOPAGE) {					
					addBookmark(false);
				} else {
					comicControl.turnPageBackward();
				}
			} else if(inputRegionType == InputRegionType.RIGHT_BOOKMARK){
				addBookmark(true);
			} else {
				// Any other region is a page-turn tap. Clearing userTurned lets playSoundEffect
				// sound for the page change that follows.
				userTurned = false;
			}
		}

        @Override
        public void onPageTurnStart() {
            // For page-format comics with sound enabled in either the control setting or viewer
            // settings, userTurned is forced false only around playSoundEffect, so the flip sounds
            // when the turn starts. Setting it back to true makes the second playSoundEffect call
            // in onPageChanged silent, so one turn plays once. playSoundEffect still requires the
            // viewer setting to be "true".
            if (serviceFormat == ComicServiceFormatType.PAGE
                    && (controlSetting.getPageTurnSoundEffectType() == PageTurnSoundEffectType.SOUND_ON || 
						ViewerSettings.getInstance().getSoundEffect(ViewerComicMainActivity.this).equals("true"))
            		) {
                userTurned = false;
                playSoundEffect();
                userTurned = true;
            }

			ViewerBridge.getInstance().setDisplayLock(ViewerComicMainActivity.this);
        }
	};
	
	/**
	 * Receives page events from the control. The first and last page each route to
	 * showSoundNoticeOrComplete: the first page gets a toast, the last page the completion popup.
	 */
	private PageEventListener comicListener = new PageEventListener() {
		@Override
		public void onFirstPage() {
			showSoundNoticeOrComplete(true, false);
		}
		@Override
		public void onLastPage() {
			showSoundNoticeOrComplete(false, false);
		}

		// The fields are updated first because updatePageInfo and updatePageHistory below read the
		// new page and total.
		@Override
		public void onPageChanged(int current, int total, int percent) {
			currentPage = current;
			progressPercent = percent;
			totalPage = total;
			
			if(initialPageLoad){
				initialPageLoad = false;

				// The touch guide appears once after an app update flag or forced-finish flag for
				// the current reading direction, and only in page-turn mode. showTouchGuide clears
				// those flags, so later loads skip the guide.
				boolean isLtr = readDirection == PageReadDirectionType.LTR;
				boolean isUpdateBook = isLtr ? AppPreferences.isAppUpdateLtrBook() : AppPreferences.isAppUpdateRtlBook();
				boolean isForceFinish = isLtr ? AppPreferences.isForceFinish() : AppPreferences.isReverseForceFinish();

				if ((isUpdateBook || isForceFinish)
						&& serviceFormat != ComicServiceFormatType.WEBTOON
						&& controlSetting.getPageDisplaySettingType()==PageDisplaySettingType.PAGETURN)  {

					showTouchGuide();
				}
				
				// showFlickNotice toasts only in scroll mode. Its flag stops repeats until a
				// display mode switch resets it. Webtoons with sound effects get the sound notice
				// instead.
				if(!flickNoticeShown && (serviceFormat != ComicServiceFormatType.WEBTOON || comicControl.getSoundeffectList().isEmpty())) {
					showFlickNotice();
				}
				
				if(serviceFormat == ComicServiceFormatType.WEBTOON) {
					if(!comicControl.getSoundeffectList().isEmpty() && !soundNoticeShown) 
						showSoundNotice();
				}
			}
			
			updatePageInfo();
			
			// Trace: dragging the seek bar from page 3 to 40 sets seekByUser, so the change calls
			// updatePageHistory(3) and records both pages. A plain turn only hides the menu. The
			// history buttons set nextPageJump or prevPageJump, which shows the menu and leaves
			// the history unchanged.
			if(!bookmarkJump && !seekByUser && !thumbnailJump){
				if (!nextPageJump && !prevPageJump) {
					setMenuVisible(false);
				} else {
					setMenuVisible(true);
				}
			} else {
				// lastPage still holds the page being left here; it is overwritten a few lines
				// below.
				updatePageHistory(lastPage);
			}
			
			bookmarkJump = false;
			seekByUser = false;
			thumbnailJump = false;
			nextPageJump = false;
			prevPageJump = false;
			
			// Updated only after the history step, because updatePageHistory needs the previous
			// page.
			lastPage = current;
			setLoadingVisible(false);
			
			if (serviceFormat == ComicServiceFormatType.PAGE
					&& (controlSetting.getPageTurnSoundEffectType() == PageTurnSoundEffectType.SOUND_ON || 
								ViewerSettings.getInstance().getSoundEffect(ViewerComicMainActivity.this).equals("true"))
					) {
				playSoundEffect();
			}
			ViewerBridge.getInstance().setDisplayLock(ViewerComicMainActivity.this);
			
			// Cleared after every page change, so the next turn counts as not user-started unless
			// some path sets the flag again.
			if(userTurned) {
				userTurned = false;
			}
		}

		@Override
		public void onHideMenu() {
			setMenuVisible(false);
		}
	};
	
	/**
	 * Slides the bookmark ribbon for the region in or out. For the right region it also swaps the
	 * top bar's bookmark icon between two drawables.
	 */
	private BookmarkRegionListener regionListener = new BookmarkRegionListener() {
		@Override
		public void onBookmarkShow(InputRegionType region) {
			animateBookmarkRegion(region, true);
			if(region == InputRegionType.RIGHT_BOOKMARK) {
				((ImageView)findViewById(R.id.viewer_top_bookmark)).setImageResource(R.drawable.res_7f0800ce);
			}
		}
		@Override
		public void onBookmarkHide(InputRegionType region) {
			animateBookmarkRegion(region, false);
			if(region == InputRegionType.RIGHT_BOOKMARK) {
				((ImageView)findViewById(R.id.viewer_top_bookmark)).setImageResource(R.drawable.res_7f0800cd);
			}
		}
	};

	/**
	 * Adapter positions are zero-based while goToPage takes a page number, hence index + 1.
	 * thumbnailJump makes the resulting change go into the history. The popup field is nulled so
	 * that showThumbnailList(false) in refreshViewer does not rebuild it.
	 */
	private PageSelectListener thumbnailClickListener = new PageSelectListener() {
		@Override
		public void onPageSelected(int index) {
			thumbnailJump = true;
			thumbnailPopup.dismiss();
			thumbnailPopup = null;
			comicControl.goToPage(index + 1);
		}
	};

	/**
	 * Only a permanent focus loss while sound is on pauses the media player and switches both the
	 * control and the icon off. Transient losses are ignored.
	 */
	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			if(focusChange == AudioManager.AUDIOFOCUS_LOSS && soundOn) {
				soundOn = false;
				comicControl.pauseMediaPlayer();
				setSoundEffect(soundOn);
				updateSoundIcon(soundOn, true);
			}
		}
	};

	
	/**
	 * Supplies the bytes of each page image to the control and to the thumbnail adapter. When
	 * getFileSize() is 2, it decrypts with the two DRM parts loaded by loadDrmContent and returns
	 * null on any failure. Otherwise ViewerUtils reads the file as stored.
	 */
	private ComicDataSource fileDataProvider = new ComicDataSource() {
		@Override
		public byte[] loadBytes(String imagePath) {
			if(viewerBookInfo.getFileSize() == 2){
				try {
					// A new decryptor is built for each image from the same two parts, so no
					// decryptor state is shared between calls.
					AesFileDecryptor comicDecryptor = new AesFileDecryptor(drmInfoPart, drmXhtmlPart);
					AppLog.debug2(logTag, "Path = "+imagePath);
					return comicDecryptor.decrypt(imagePath);
				} catch (Exception e) {
					AppLog.error2(logTag, e);
					e.printStackTrace();
					return null;
				}
			}
			
			return ViewerUtils.readFileBytes(imagePath);
		}
	};

	/**
	 * ContentInvalidate sets contentInvalid, which makes applySystemUi, onResume, exitViewer,
	 * finish and onDestroy skip their work on the loaded comic. Both content errors show a confirm
	 * dialog: its first button closes the viewer and its second only dismisses it.
	 * Directory-not-found does not set the flag. A sound format error only shows a toast.
	 */
	private ComicAudioData errorListener = new ComicAudioData() {
		@Override
		public void onError(final ComicErrorType error) {
			Dialog mediaAlertDialog;
			switch(error){
			case ContentInvalidate :
				contentInvalid = true;
				mediaAlertDialog = PopupDialogs.showConfirmPopup(
						ViewerComicMainActivity.this,
						false,
						getString(R.string.noti_str),
						getString(R.string.comic_noti_invalidate_content),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								noticeDialog.dismiss();
								finish();
							}
						},
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								noticeDialog.dismiss();
							}
						});
				// The click handlers dismiss through this field rather than a local, so they act
				// on the dialog stored here.
				noticeDialog = mediaAlertDialog;
				break;
			case ContentDirectoryNotFound :
				mediaAlertDialog = PopupDialogs.showConfirmPopup(
						ViewerComicMainActivity.this,
						false,
						getString(R.string.noti_str),
						getString(R.string.comic_noti_invalidate_content),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								noticeDialog.dismiss();
								finish();
							}
						},
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								noticeDialog.dismiss();
							}
						});
				noticeDialog = mediaAlertDialog;
				break;
			case SoundFileFormatError:
				String toastMsg = getResources().getString(R.string.comic_noti_invalidate_media);
				ToastUtils.showComicToast(ViewerComicMainActivity.this, -1, toastMsg, Toast.LENGTH_SHORT, Gravity.CENTER);
				break;
			default :
				break;
			}
		}
	};
	
	/**
	 * One dispatcher for every menu button that bindViews wires up, switching on the view id.
	 * bindViews runs again on each refresh and rebinds the same instance.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			int vId = view.getId();
			switch(vId){ 
			
			case R.id.viewer_top_orientation:
				ViewerSettings.getInstance().toggleOrientation(ViewerComicMainActivity.this, view);
				break;

            case R.id.screen_capture:
                setMenuVisible(false);
                showScreenshotDialog();
                break;

			case R.id.viewer_top_bookmark:
				setMenuVisible(false);
				addBookmark(true);
				break;
			case R.id.viewer_top_review:
				openReadComplete();
				break;
			case R.id.viewer_top_sound:
				setMenuVisible(false);
				setSoundEffect(!soundOn);
				updateSoundIcon(soundOn, true);
				break;
			case R.id.viewer_top_goto_library:
				exitViewer();
				break;
			case R.id.tv_viewer_top_booktitle:
				exitViewer();
				break;
			case R.id.ibtn_viewer_bottom_light_webtoon:
			case R.id.ibtn_viewer_bottom_light:
				setMenuVisible(false);
				toggleBrightnessLayout();
				break;
			case R.id.ibtn_viewer_bottom_bookmark:
				setMenuVisible(false);
				// Opened with request code 8888; onActivityResult reads BOOKMARK_TARGET_PAGE from
				// the result. The two DRM parts travel with the total page count and the bookmark
				// info.
				Intent bookmarklistIntent = new Intent(ViewerComicMainActivity.this, ComicBookmarkListActivity.class);
				bookmarklistIntent.putExtra("VIEWER_BOOKINFOVO", viewerBookInfo);
				bookmarklistIntent.putExtra("TOTAL_PAGE", comicControl.getTotalPage());				
				bookmarklistIntent.putExtra("BOOKMARK", comicControl.getBookmarkInfo());				
				bookmarklistIntent.putExtra("info", drmInfoPart);
				bookmarklistIntent.putExtra("xhtml", drmXhtmlPart);
				startActivityForResult(bookmarklistIntent, 8888);
				break;
			case R.id.ibtn_viewer_bottom_previouspage:
				// userTurned true keeps the history jump silent in playSoundEffect.
				userTurned = true;
				goPrevPage();
				break;
			case R.id.ibtn_viewer_bottom_nextpage:
				
				userTurned = true;
				goNextPage();
				
				break;
			// Switching resets flickNoticeShown and initialPageLoad, so the first page change in
			// the new mode shows its notices again. Scroll mode forces LTR reading; switching back
			// restores the book's own direction from pageDirection. bindViews then redoes the seek
			// bar rotation for the new direction before startComicControl restarts the control
			// with the changed setting. applyDisplaySetting persists the mode for page-format
			// books.
			case R.id.ibtn_viewer_bottom_display_mode:
				setMenuVisible(false);
				flickNoticeShown = false;
				initialPageLoad = true;
				modeChanged = true;
				userTurned=true;
				if (controlSetting.getPageDisplaySettingType() == PageDisplaySettingType.PAGETURN) {
					EBookCaseApplication.getInstance().logFirebaseEvent("AZIPViewerScrollPagingEffectUseCount");
					readDirection = PageReadDirectionType.LTR;
					
					displayModeButton.setImageResource(R.drawable.viewer_bottom_display_slide_selector);
					controlSetting.setPageDisplaySettingType(PageDisplaySettingType.SCROLL);
					
					bindViews();
					startComicControl();
				} else if (controlSetting.getPageDisplaySettingType() == PageDisplaySettingType.SCROLL) {
					EBookCaseApplication.getInstance().logFirebaseEvent("AZIPViewerNonePagingEffectUserCount");
					readDirection = pageDirection;
					
					displayModeButton.setImageResource(R.drawable.viewer_bottom_display_scroll_selector);
					controlSetting.setPageDisplaySettingType(PageDisplaySettingType.PAGETURN);
					bindViews();
					startComicControl();
				}
				applyDisplaySetting();
				break;
			// The settings screen is offered only in page-turn mode; scroll mode gets a toast. Its
			// result returns under request code 9999.
			case R.id.ibtn_viewer_bottom_setting:
				if (controlSetting.getPageDisplaySettingType() == PageDisplaySettingType.SCROLL) {
					ToastHelper.showToast(ViewerComicMainActivity.this, "스크롤 보기에서는 뷰어 설정할 항목이 없습니다.");
				} else {
					setMenuVisible(false);
					Intent intent = new Intent(ViewerComicMainActivity.this, ComicSettingActivity.class);
					intent.putExtra("COMIC_CONTROL_SETTING", controlSetting);
					intent.putExtra("COMIC_PAGE_DIRECTION", pageDirection);
					startActivityForResult(intent, 9999);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * bindViews sets the bar's max to the total page count, so progress equals a page number.
	 * While dragging, onProgressChanged only previews the label; the jump happens on release. For
	 * example, max 120 and progress 30 shows "25% (30/120)".
	 */
	private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			userTurned = true;
			
			int progress = seekBar.getProgress();

			// Progress 0 has no page, so it is sent as page 1.
			if (progress <= 0) {
				progress = 1;
			}
			
			comicControl.goToPage(progress);

		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			if ( fromUser ){
				
				// seekByUser stays set until the next onPageChanged clears it; that change then
				// goes into the history.
				seekByUser = fromUser;
				pageCountText.setText(String.format("%d%% (%d/%d)", (int)(((double)progress/(double)seekBar.getMax()) * 100), progress, seekBar.getMax()));
			}
		}
		
	};

	/**
	 * Hides both guide layouts. showTouchGuide posts it 2000 ms after the guide appears.
	 */
	private Runnable hideGuideRunnable = new Runnable() {

		@Override
		public void run() {
			touchGuideLayout.setVisibility(View.GONE);
			touchGuideTbLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * The flag is set even in page-turn mode, where no toast shows, so the notice stays suppressed
	 * until a display mode switch resets the flag.
	 */
	private void showFlickNotice() {
		flickNoticeShown = true;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(controlSetting.getPageDisplaySettingType() == PageDisplaySettingType.SCROLL) {
					String info = getResources().getString(R.string.viewer_flick_updown);
					ToastUtils.showToast(ViewerComicMainActivity.this, R.drawable.res_7f0802cd, info, Toast.LENGTH_SHORT);
				}
			}
		});
	}

	private void showStatusBar() {
		WindowHelper.setImmersive(this);
		statusBackView.setVisibility(View.VISIBLE);
	}

	/**
	 * With forceShow false this is a refresh path: it rebuilds the popup only if one is already
	 * showing, replacing the old window with a fresh one. A touch outside the popup dismisses it
	 * and nulls the field.
	 */
	private void showThumbnailList(boolean forceShow){
		userTurned = true;
		if (forceShow == false){
			if ( thumbnailPopup == null || thumbnailPopup.isShowing() == false ) {
				return;
			}
		}

		EBookCaseApplication.getInstance().logFirebaseEvent("AZIPViewerSlideSearchViewCount");

		setMenuVisible(false);

		final LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_thumbnail_list, null);

			
		// The old window is dismissed before the field is replaced, so a refresh never leaves two
		// popups on screen.
		if (thumbnailPopup != null){
			thumbnailPopup.dismiss();
		}

		thumbnailPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		thumbnailPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		thumbnailPopup.setFocusable(true);
		thumbnailPopup.setOutsideTouchable(true);
		thumbnailPopup.setTouchable(true);

		thumbnailPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
		dimPopupBackground(thumbnailPopup);
		
		thumbnailPopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motianEvent) {
				if(motianEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
					thumbnailPopup.dismiss();
					thumbnailPopup = null;
					return true;
				}
				
				return false;
			}
		});
		
		ThumbnailSpacingDecoration itemDecoration = new ThumbnailSpacingDecoration(this, readDirection);
		ThumbnailListAdapter adapter = new ThumbnailListAdapter(this, comicControl.getThumbnailList(), thumbnailClickListener, fileDataProvider);
	
		ThumbnailListView thumbnailGallery	= (ThumbnailListView) layout.findViewById(R.id.rv_thumbnail);
		thumbnailGallery.setPageReadDirection(readDirection);
		thumbnailGallery.addItemDecoration(itemDecoration);
		thumbnailGallery.setAdapter(adapter);
		
		LinearLayoutManager llm = (LinearLayoutManager)thumbnailGallery.getLayoutManager();
		// lastPage is one-based and equals the current page after any page change, so position
		// lastPage - 1 is that page's thumbnail. The decoration's offset decides where in the
		// strip the item lands.
		llm.scrollToPositionWithOffset(lastPage - 1, itemDecoration.getOffset());
	}
	
	/**
	 * Fills the guide's labels and arrow icons from the stored region type for the current reading
	 * direction. Each RTL case uses the opposite arrow drawables from its LTR counterpart.
	 * TopOrBottom switches to the top/bottom guide, 150 dp tall in landscape. A region type
	 * matching none of the four leaves the left/right guide showing its previous labels.
	 * Afterwards the region type is stored and that direction's update and force-finish flags are
	 * cleared.
	 */
	private void showTouchGuide() {
		runOnUiThread(() -> {
            String regionType = ViewerSettings.getInstance().getRegionType(ViewerComicMainActivity.this);
            String reverseRegionType = ViewerSettings.getInstance().getReverseRegionType(ViewerComicMainActivity.this);

            touchGuideLayout.setVisibility(View.VISIBLE);

            if (readDirection == PageReadDirectionType.LTR) {
                if (regionType.equals(String.valueOf(PageTurnInputRegionType.LeftOrRight_PREV_NEXT))) {
                    leftArrowText.setText(getResources().getString(R.string.viewer_region_prev));
                    rightArrowText.setText(getResources().getString(R.string.viewer_region_next));
                    leftArrowIcon.setBackgroundResource(R.drawable.res_7f0802dc);
                    rightArrowIcon.setBackgroundResource(R.drawable.res_7f0802de);

                } else if (regionType.equals(String.valueOf(PageTurnInputRegionType.LeftOrRight_NEXT_PREV))) {
                    leftArrowText.setText(getResources().getString(R.string.viewer_region_next));
                    rightArrowText.setText(getResources().getString(R.string.viewer_region_prev));
                    leftArrowIcon.setBackgroundResource(R.drawable.res_7f0802de);
                    rightArrowIcon.setBackgroundResource(R.drawable.res_7f0802dc);

                } else if (regionType.equals(String.valueOf(PageTurnInputRegionType.LeftOrRight_NEXT_NEXT))) {
                    leftArrowText.setText(getResources().getString(R.string.viewer_region_next));
                    rightArrowText.setText(getResources().getString(R.string.viewer_region_next));
                    leftArrowIcon.setBackgroundResource(R.drawable.res_7f0802de);
                    rightArrowIcon.setBackgroundResource(R.drawable.res_7f0802de);

                } else if (regionType.equals(String.valueOf(PageTurnInputRegionType.TopOrBottom))) {
					touchGuideLayout.setVisibility(View.GONE);
					touchGuideTbLayout.setVisibility(View.VISIBLE);

					if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tbLeftGuideLayout.getLayoutParams();
						params.height = WindowUtil.dpToPx(ViewerComicMainActivity.this, 150);
						tbLeftGuideLayout.setLayoutParams(params);
						
						params = (RelativeLayout.LayoutParams)tbRightGuideLayout.getLayoutParams();
						params.height = WindowUtil.dpToPx(ViewerComicMainActivity.this, 150);
						tbRightGuideLayout.setLayoutParams(params);
					}
					
					tbLeftArrowText.setText(getResources().getString(R.string.viewer_region_prev));
					tbRightArrowText.setText(getResources().getString(R.string.viewer_region_next));
					tbLeftArrowIcon.setBackgroundResource(R.drawable.res_7f0802dc);
					tbRightArrowIcon.setBackgroundResource(R.drawable.res_7f0802de);
				}

                AppPreferences.setAppUpdateLtrBook(false);
                AppPreferences.setRegionType(regionType);
				AppPreferences.setForceFinish(false);

            } else {
                if (reverseRegionType.equals(String.valueOf(PageTurnInputRegionType.LeftOrRight_NEXT_PREV))) {
                    leftArrowText.setText(getResources().getString(R.string.viewer_region_next));
                    rightArrowText.setText(getResources().getString(R.string.viewer_region_prev));
                    leftArrowIcon.setBackgroundResource(R.drawable.res_7f0802dc);
                    rightArrowIcon.setBackgroundResource(R.drawable.res_7f0802de);

                } else if (reverseRegionType.equals(String.valueOf(PageTurnInputRegionType.LeftOrRight_PREV_NEXT))) {
                    leftArrowText.setText(getResources().getString(R.string.viewer_region_prev));
                    rightArrowText.setText(getResources().getString(R.string.viewer_region_next));
                    leftArrowIcon.setBackgroundResource(R.drawable.res_7f0802de);
                    rightArrowIcon.setBackgroundResource(R.drawable.res_7f0802dc);

                } else if (reverseRegionType.equals(String.valueOf(PageTurnInputRegionType.LeftOrRight_NEXT_NEXT))) {
                    leftArrowText.setText(getResources().getString(R.string.viewer_region_next));
                    rightArrowText.setText(getResources().getString(R.string.viewer_region_next));
                    leftArrowIcon.setBackgroundResource(R.drawable.res_7f0802dc);
                    rightArrowIcon.setBackgroundResource(R.drawable.res_7f0802dc);

                } else if (reverseRegionType.equals(String.valueOf(PageTurnInputRegionType.TopOrBottom))) {
					touchGuideLayout.setVisibility(View.GONE);
					touchGuideTbLayout.setVisibility(View.VISIBLE);

					if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tbLeftGuideLayout.getLayoutParams();
						params.height = WindowUtil.dpToPx(ViewerComicMainActivity.this, 150);
						tbLeftGuideLayout.setLayoutParams(params);
						
						params = (RelativeLayout.LayoutParams)tbRightGuideLayout.getLayoutParams();
						params.height = WindowUtil.dpToPx(ViewerComicMainActivity.this, 150);
						tbRightGuideLayout.setLayoutParams(params);
					}
					
					tbLeftArrowText.setText(getResources().getString(R.string.viewer_region_prev));
					tbRightArrowText.setText(getResources().getString(R.string.viewer_region_next));
					tbLeftArrowIcon.setBackgroundResource(R.drawable.res_7f0802de);
					tbRightArrowIcon.setBackgroundResource(R.drawable.res_7f0802dc);
				}
                AppPreferences.setAppUpdateRtlBook(false);
                AppPreferences.setReverseRegionType(reverseRegionType);
                AppPreferences.setReverseForceFinish(false);
            }
			
			// Removing the pending callback before posting restarts the 2000 ms timer, so repeated
			// guides each stay up for the full time.
			if ( hideGuideRunnable != null){
				synchronized (hideGuideRunnable) {
					AppLog.errorIfEnabled(logTag, "touchGuideRunnable removeCallbacks");
					handler.removeCallbacks(hideGuideRunnable);
					handler.postDelayed(hideGuideRunnable, 2000);
				}
			}
        });
	}

	/**
	 * With softkeys hidden in settings, the control gets sticky immersive mode with the navigation
	 * bar hidden. Otherwise the navigation bar stays visible. From Lollipop on, BLACK and BROWN
	 * page colours get a black bar; other colours get a light bar, with light navigation icons
	 * from O on.
	 */
	private void applySystemUi() {
		// Content without page images has no control setting; its notice stays up until the user leaves.
		if (contentInvalid) return;
		if (ViewerSettings.getInstance().getSoftkeyHide(this).equals("true")) {
			comicControl.setSoftNavigationVisibility(false);
			comicControl.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else {
			comicControl.setSoftNavigationVisibility(true);
			
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				if (controlSetting.getPageColorType().equals(PageColorType.BLACK.name()) ||
                        controlSetting.getPageColorType().equals(PageColorType.BROWN.name())) {
					comicControl.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
					getWindow().setNavigationBarColor(Color.BLACK);
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						comicControl.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
					}
					
					getWindow().setNavigationBarColor(getResources().getColor(R.color.color_eeeeee));
				}
			}
		}
	}

	/**
	 * Slides the ribbon from above its own height plus top padding down to its top padding over
	 * 500 ms. For example, height 60 and padding 10 run from -70 to 10. It returns early when the
	 * icon is already in the target state, so repeated calls do not restart the animation.
	 */
	private void animateBookmarkIcon(ImageView bookmarkIcon, boolean isVisible) {		
		int hideY = -bookmarkIcon.getHeight() - bookmarkIcon.getPaddingTop();
		float showY = bookmarkIcon.getPaddingTop();
		
		if(isVisible) {
			if (bookmarkIcon.getVisibility() == View.VISIBLE) {
				return;
			}

			TranslateAnimation animation = new TranslateAnimation(0, 0, hideY, showY);
			animation.setDuration(500);
			
			bookmarkIcon.startAnimation(animation);
			bookmarkIcon.setVisibility(View.VISIBLE);
		} else {
			if (bookmarkIcon.getVisibility() == View.INVISIBLE) {
				return;
			}

			TranslateAnimation animation = new TranslateAnimation(0, 0, showY, hideY);
			animation.setDuration(500);
			
			bookmarkIcon.startAnimation(animation);
			bookmarkIcon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * getImagePath() carries a JSON sync record here. When a record exists and getFontType() is
	 * not "Y", the sync dialog runs first and starts the control from its buttons. Otherwise the
	 * control starts immediately. Any exception still starts the control, so the book opens either
	 * way.
	 */
	private void checkSyncData() {
		String userInfo = viewerBookInfo.getGroupName();
		String deviceInfo = "(" + DeviceUtil.Companion.getDeviceModel() + ")";
		AppLog.errorIfEnabled(logTag, "syncUserInfo_Device ==> " + userInfo);
		AppLog.errorIfEnabled(logTag, "deviceInfo_Model ==> " + deviceInfo);
		
		String temp;
		temp = viewerBookInfo.getImagePath();
		
		try {
			if ( temp != null && !temp.equals(""))
            {
				if((viewerBookInfo.getFontType().equals("Y")))
				{
					startComicControl();
				}else{
					showSyncDialog(temp);
				}
            }else
			{
				startComicControl();
			}
		} catch (Exception e) {
			AppLog.error2(logTag, e);
			
			startComicControl();
		}
	}

	/**
	 * Builds the message from the group name (as the sync user, with "no_data" picking the
	 * device-less wording) and the description as a date. The date is reformatted from "yyyy.MM.dd
	 * HH:mm" into a long year-month-day form; if parsing fails, the raw text stays. The JSON's
	 * FLK_READPOSITION_TOTAL_PERCENT decides between the page and no-page wordings; an empty or
	 * missing value gives the no-page wording.
	 */
	private void showSyncDialog(final String temp) {
		String syncUserId = viewerBookInfo.getGroupName();
		String syncDate = viewerBookInfo.getDescription();
		
		SimpleDateFormat fmt1 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		SimpleDateFormat fmt2 = new SimpleDateFormat("yyyy년 MM월 dd일");
		try {
			syncDate = fmt2.format(fmt1.parse(syncDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String temppagepercent = "";
		JSONObject jObject = null;
		try {
			jObject = new JSONObject(temp);
			temppagepercent = jObject.getString("FLK_READPOSITION_TOTAL_PERCENT");
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
		String msg;
		if (temppagepercent.equals("")) {
			if (syncUserId.equals("no_data") ) {
				msg = getString(R.string.viewer_alert_txt_exist_sync_data_no_devices);
			} else {
				msg = getString(R.string.viewer_alert_txt_exist_sync_data_no_page, syncUserId);
			}
		} else {
			String syncTime = NumberUtil.pageNumberText(Double.parseDouble(temppagepercent), viewerBookInfo.getUpdateTime(), true);
			
			try {
				// Truncates at the decimal point: "37.5" becomes "37% ". With no dot, indexOf
				// returns -1, substring throws, and the catch appends to the whole value, so "37"
				// also becomes "37% ".
				temppagepercent = temppagepercent.substring(0, temppagepercent.indexOf("."))+"% ";
			} catch (Exception e) {
				temppagepercent += "% ";
			}
			String pagepercentTime =  temppagepercent + syncTime;
			
			if ( syncUserId.equals("no_data") ) {
				msg = getString(R.string.viewer_alert_txt_exist_sync_data_page_no_devices, syncDate, pagepercentTime);
			} else {
				msg = getString(R.string.viewer_alert_txt_exist_sync_data_page, syncUserId, syncDate, pagepercentTime);
			}
		}
		
		builder.setMessage(msg);
		builder.setCancelable(false);
		// OK writes the server record to readposition.flk under the base path, runs the sync as
		// READ_POSITION_SERVER, then starts the control. A JSON error skips the write and the sync
		// but still starts it. Cancel runs the sync as READ_POSITION_LOCAL and starts the control.
		// The dialog is not cancelable, so the control starts only through one of these two
		// buttons.
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try { dialog.dismiss(); } catch (Exception e) { }
						
						String filePath = FileUtil.joinPath(ViewerState.getBasePath(), "readposition.flk");
						
						try{
							JsonFileReader jsonFileManager = JsonFileReader.getInstance();
							jsonFileManager.writeJsonFile(filePath, new JSONObject(temp));
                            syncReadPosition(dialog, temp, SynchronizationManager.SYNC_TYPE.READ_POSITION_SERVER);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
                        startComicControl();
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try { dialog.dismiss(); } catch (Exception e) { }
                        syncReadPosition(dialog, temp, SynchronizationManager.SYNC_TYPE.READ_POSITION_LOCAL);
                        startComicControl();
					}
				});

		syncAlertDialog = builder.create();
		syncAlertDialog.show();
	}

	/**
	 * The system checkbox switches between the system's SCREEN_BRIGHTNESS, with the seek bar
	 * disabled, and the app's own level. The chosen level is applied to the window together with
	 * the checked flag. A level of 2 is the value progress 0 produces; in that case
	 * ViewerSettings' stored level is used instead of AppPreferences'.
	 */
	private void setupBrightnessControls() {
		initBrightness();
		applyBrightnessMode(systemBrightness);
		brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener());
		systemBrightnessCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				EBookCaseApplication.getInstance().logFirebaseEvent("AZIPViewerBrightnessSystemCheckCount");
				
				SeekBar brightnessSeek = brightnessSeekBar;

				AppPreferences.setSystemBrightnessCheck(isChecked);

				String setBrightLevel = "";
				try {
					if (isChecked) {

						brightnessSeek.setEnabled(false);

						setBrightLevel = String.valueOf(Settings.System
								.getInt(getContentResolver(),
										Settings.System.SCREEN_BRIGHTNESS));

					} else {
						brightnessSeek.setEnabled(true);

						// AppPreferences holds the offset level, so 2 here corresponds to a seek
						// bar at 0.
						if (AppPreferences.getBrightness() == 2) {

							setBrightLevel = ViewerSettings
									.getInstance().getBrightLevel(
											ViewerComicMainActivity.this);
						} else {
							setBrightLevel = String.valueOf(AppPreferences.getBrightness());
						}
					}
					applyBrightnessMode(isChecked);
				} catch (Settings.SettingNotFoundException e) {
					AppLog.errorIfEnabled(logTag, "Settings.SettingNotFoundException :: " + e);
				}

				BrightnessHelper.setWindowBrightness(ViewerComicMainActivity.this,
						Integer.valueOf(setBrightLevel), isChecked);
			}
		});
	}

	private void applyBrightnessMode(final boolean isSystem) {

	}

	/**
	 * Copies the captured page into a new bitmap sized to the control. It then draws a logo
	 * centered at alpha 90 and centers an id text 80 px below the logo's bottom edge. For example,
	 * w 1080, h 1920 and a 200x100 logo put the logo at (440, 910) and the text baseline at (540,
	 * 1090). The id is the decrypted preference value at 70 px when device identifiers exist,
	 * otherwise the device UUID at 40 px.
	 */
	private Bitmap addWatermark(Bitmap src) {
		String idCode = "";
		int w, h;
		w = comicControl.getWidth();
		h = comicControl.getHeight();

		getApplicationContext().getResources().getDisplayMetrics();
		Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
		Canvas canvas = new Canvas(result);
    	canvas.drawBitmap(src, 0, 0, null);

		idCode = AppPreferences.hasDeviceIdentifiers() ? AppPreferences.getDecryptedDieffect() : DeviceInfo.getDevicesUUID(this);
    	
    	Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		// setColor gives an RGB value with zero alpha; the setAlpha(90) call after it supplies the
		// opacity.
		mPaint.setColor(0xD1D1D1);
		mPaint.setAntiAlias(true);
		mPaint.setAlpha(90);

		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.test_logo);
		canvas.drawBitmap(bmp, w / 2 - bmp.getWidth() / 2, h / 2 - bmp.getHeight() / 2, mPaint);
		if(AppPreferences.hasDeviceIdentifiers())
			mPaint.setTextSize(70);
		else
			mPaint.setTextSize(40);
		mPaint.setTextAlign(Paint.Align.CENTER);

		float textX = w / 2;
		float textY = h / 2 + bmp.getHeight() / 2 + 80;
		canvas.drawText(idCode, textX, textY, mPaint);
		
		if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK) && !ViewerSettings.getInstance()
				.isPortrait(this)) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			canvas.concat(matrix);
		}
		
    	return result;
	}

	/**
	 * Only the two bookmark regions have ribbon icons; any other region is ignored.
	 */
	private void animateBookmarkRegion(final InputRegionType region, final boolean isVisible) {
		ImageView bookmarkIcon;
		if(region == InputRegionType.RIGHT_BOOKMARK) {
			bookmarkIcon = rightBookmarkIcon;
		} else if(region == InputRegionType.LEFT_BOOKMARK){
			bookmarkIcon = leftBookmarkIcon;
		} else {
			return;
		}
		
		animateBookmarkIcon(bookmarkIcon, isVisible);
	}

	private boolean isHistoryPage(int history, int page) {
		return pageHistory.getPage(history) == page;
	}

	private void toggleBrightnessLayout() {
		if(brightnessLayout.getVisibility() == View.GONE) {
			brightnessLayout.setVisibility(View.VISIBLE);
		} else {
			brightnessLayout.setVisibility(View.GONE);
		}
	}

	private void openReadComplete() {
		setMenuVisible(false);
		showSoundNoticeOrComplete(false, true);
	}

	/**
	 * Does nothing when the menu is already in the requested state or while menuPopup is showing.
	 * Showing the menu also closes the brightness panel so the two never overlap.
	 */
	private void setMenuVisible(boolean isVisible) {
		
		if(isVisible == menuVisible)
			return;
			
		if ( menuPopup != null && menuPopup.isShowing() ){
			return;
		}

		if (syncPopup != null) {
			syncPopup = null;
		}
		
		if(isVisible) {
			menuVisible = true;
			showMenuViews(topNavLayout, bottomNavLayout);
			
			if ( brightnessLayout.getVisibility() == View.VISIBLE ){
				brightnessLayout.setVisibility(View.GONE);
			}

		} else {
			menuVisible = false;
			hideMenuViews(topNavLayout, bottomNavLayout);

		}
		
	}

	/**
	 * Captures the control's drawing cache, watermarks it and writes a PNG to DCIM/screenshots.
	 * The file is named "bookreader_" plus a yyyyMMdd-HHmmss timestamp. The drawing cache is
	 * switched off again after a save and after a file-not-found failure.
	 */
	private void saveScreenshot() {
		try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
            String imageFileName = "bookreader_" + timeStamp;
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "screenshots");
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }

            comicControl.setDrawingCacheEnabled(true);
			Bitmap src = comicControl.getDrawingCache();
            Bitmap result = addWatermark(src);
		
            try {
				FileOutputStream fos = new FileOutputStream(new File(storageDir.getPath() + "/" + imageFileName + ".png"));
				result.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
                
                // The media scan broadcast makes the new file visible to media providers without
                // waiting for a rescan.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(storageDir.getPath() + "/" + imageFileName + ".png"));
                mediaScanIntent.setData(contentUri);
                this.sendBroadcast(mediaScanIntent);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				comicControl.setDrawingCacheEnabled(false);
				return;
			}

            Toast.makeText(this, "Screenshot 폴더에 캡처된 이미지가 저장되었습니다.", Toast.LENGTH_LONG).show();

            comicControl.setDrawingCacheEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * bringToFront puts the bar above its siblings, so it draws over the comic view while loading.
	 */
	private void setLoadingVisible(boolean enable) {
		loadingBar.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		if(enable) {
			loadingBar.bringToFront();
		}
	}

	/**
	 * The control toggles, so a second tap on the same region removes the bookmark again.
	 */
	private void addBookmark(boolean isRight) {
		EBookCaseApplication.getInstance().logFirebaseEvent("AZIPViewerBookmarkAddTryingCount");
		
		if(isRight) {
			comicControl.toggleBookmark(InputRegionType.RIGHT_BOOKMARK);
		} else {
			comicControl.toggleBookmark(InputRegionType.LEFT_BOOKMARK);
		}
	}
    
	/**
	 * The dialog is built once and reused; dismissing before show redisplays it even if a previous
	 * show is still pending.
	 */
	private void showScreenshotDialog(){
		
		if ( screenshotDialog != null ){
			screenshotDialog.dismiss();
			screenshotDialog.show();
			
		}else{
			
			screenshotDialog = PopupDialogs.showConfirmPopup(this,
	        		false, getString(R.string.screenshot_notice_str),
					getString(R.string.alert_screenshot_msg),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							screenshotDialog.dismiss();
							
							saveScreenshot();
						}
					}, 
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							screenshotDialog.dismiss();
						}
					});
		}
    }

	/**
	 * One unregisterReceiver call removes both filter registrations made in
	 * registerMediaReceivers. Any exception is printed and swallowed.
	 */
	private void unregisterMediaReceivers() {
		try {
			AppLog.debugIfEnabled(logTag, "unregisterMediaButtonEventReceiver");
			
			if(headsetReceiver != null) {
				unregisterReceiver(headsetReceiver);
				audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing paused matters for finish: finishWithHistory then calls finish again, and that
	 * nested call returns at once because closing is already set.
	 */
	private void exitViewer() {
		if(!contentInvalid) {
			comicControl.saveBookmarks();
			audioManager.abandonAudioFocus(audioFocusListener);
		}
		
		paused = false;
		finish();
	}

	/**
	 * The buttons are enabled according to what pageHistory reports for the entries one before and
	 * one after the current index.
	 */
	private void updatePageButtons() {
		prevPageButton.setEnabled(pageHistory.isNonNegative(pageHistory.getCurrentIndex() - 1));
		nextPageButton.setEnabled(pageHistory.isValidIndex(pageHistory.getCurrentIndex() + 1));
	}

	/**
	 * Adds the viewing time from ReadingTimeTracker for book type 12 to the stored read-complete
	 * time and writes the sum back under getBookStatus(). onPause calls it with paused true, so
	 * only the time is saved. finish calls it with paused false, which triggers the nested finish
	 * call. Any error here is printed and ignored.
	 */
	private void finishWithHistory() {
		AppLog.info2(logTag, "===== Comic finishWithTransReadingNoteHistory =====");

		int mBookType = 12;
        if (viewerBookInfo != null) {
            viewerBookInfo.getFilePath();
            viewerBookInfo.getBookTitle();
        }
        
        try{
			int viewTime = ReadingTimeTracker.checkEndTime(mBookType);
	        int completeTime = (int) BookDao.getInstance().getReadCompleteTime(viewerBookInfo.getBookStatus());
	        BookDao.getInstance().updateViewerReadTime(viewerBookInfo.getBookStatus(), (viewTime + completeTime));
        }catch(Exception ex){
        	ex.printStackTrace();
        }

		if (!paused) {
			finish();
		}
	}

	/**
	 * The progress is truncated to an int. For example, 42.7 percent on page 15 of 36 shows
	 * "42%(15/36)", or "42%" with page numbers off. The bottom label is cleared in scroll mode,
	 * while the menu's count label always shows the text.
	 */
	private void updatePageInfo() {
		String pageInfo;
		if (showPageNumbers) {
			pageInfo = String.format("%d%%(%d/%d)", (int) progressPercent, currentPage, totalPage);
		} else {
			pageInfo = String.format("%d%%", (int) progressPercent);
		}
		
		pageCountText.setText(pageInfo);
		pageSeekBar.setProgress(currentPage);

		if(controlSetting.getPageDisplaySettingType() == PageDisplaySettingType.PAGETURN){
			pageInfoText.setText(pageInfo);
		} else if(controlSetting.getPageDisplaySettingType() == PageDisplaySettingType.SCROLL){
			pageInfoText.setText("");
		}
		
	}

	/**
	 * Decrypts info.xhtml under the book's root path and splits the result into the three DRM
	 * parts. A DRMException is only logged, so loading goes on with the parts as they were. A
	 * NetworkOnMainThreadException shows a toast and closes the viewer.
	 */
	private void loadDrmContent(){
		
		if(viewerBookInfo.getFileSize() == 2){
			try {
				File file = new File(bookInfo.rootPath, "info.xhtml");
				byte[] drmInfo = DrmUtil.decryptToBytes(file, bookInfo);

				// the decrypted data holds three consecutive 16-byte parts
				System.arraycopy(drmInfo, 0, drmKeyPart, 0, drmKeyPart.length);
		    	System.arraycopy(drmInfo, drmKeyPart.length, drmInfoPart, 0, drmInfoPart.length);
		    	System.arraycopy(drmInfo, drmKeyPart.length + drmInfoPart.length, drmXhtmlPart, 0, drmXhtmlPart.length);
		    	
			} catch (DRMException e) {
				AppLog.error3(logTag, "error", e);
				e.printStackTrace();
			} catch (NetworkOnMainThreadException e) {
		          AppLog.info2(logTag,"eDALRINEX_CERT_FAIL_LIC_NO_EXCEPTION");
		          
				// The longer message, asking the user to fix the network first, is chosen when the
				// network is not connected or not available; otherwise the user is only asked to
				// select the content again.
				String msg;
				if ( !NetworkUtils.isNetworkConnected() || !NetworkUtils.isNetworkAvailable() )
					msg = "네트워크 연결이 불안정합니다.\n네트워크 정상 연결 하신 후 컨텐츠를 다시 한 번 선택해 주세요.";
				else
					msg = "컨텐츠를 다시 한번 선택해 주세요.";
				
				
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				
				finish();
				
		    }
		}
		
	}

	/**
	 * The stored two-digit codes (as the settings screens write them) map to a colour and a page
	 * colour type; any other code keeps white. The
	 * stored type name is returned for controlSetting.
	 */
	private String applyBackgroundColor() {
		AppLog.info2(logTag, "globalSettingBackgroundChanged");
		PageColorType pageColorType=PageColorType.WHITE;
		
		String __bgColorCode = ViewerSettings.getInstance().getBackgroundColor(ViewerComicMainActivity.this);
		AppLog.info2(logTag, "globalSettingBackgroundChanged backgroundColor= " + __bgColorCode);
		
		int __bgColor = Color.WHITE;
		// "04" and any unknown code both end up white, because white is also the starting value.
		if ("04".equals(__bgColorCode)) {
			__bgColor = Color.WHITE;
			pageColorType = PageColorType.WHITE;
		} else if ("03".equals(__bgColorCode)) {
			__bgColor = 0xff100000;
			pageColorType = PageColorType.BLACK;
		} else if ("05".equals(__bgColorCode)) {
			__bgColor = 0xffd1d1d1;
			pageColorType = PageColorType.GRAY;
		} else if ("09".equals(__bgColorCode)) {
			__bgColor = 0xfff4e6e9;
			pageColorType = PageColorType.PINK;
		} else if ("08".equals(__bgColorCode)) {
			__bgColor = 0xffe4e6f2;
			pageColorType = PageColorType.BLUE;
		} else if ("07".equals(__bgColorCode)) {
			__bgColor = 0xffddead6;
			pageColorType = PageColorType.GREEN;
		} else if ("06".equals(__bgColorCode)) {
			__bgColor = 0xffeee6ca;
			pageColorType = PageColorType.BEIGE;
		} else if ("00".equals(__bgColorCode)) {
			__bgColor = 0xff584a3d;
			pageColorType = PageColorType.BROWN;
		}

		// The container colour changes immediately. The type name is written through PageSettings
		// and read back, so the returned string is whatever PageSettings stores.
		viewerContainer.setBackgroundColor(__bgColor);
		PageSettings.setPageColorType(ViewerComicMainActivity.this, String.valueOf(pageColorType));
		
		return PageSettings.getPageColorType(this);
	}
	
	/**
	 * On an empty history it adds the page being left and then the current page, unless the entry
	 * at the current index already equals it. Otherwise it drops every entry after the current
	 * index, adds prevPage if it differs from the current entry, then adds currentPage. For
	 * example, with [3, 40] and the index on 3, a jump from 3 to 20 drops 40, skips 3 and adds 20,
	 * giving [3, 20].
	 */
	private void updatePageHistory(int prevPage) {		
		if(pageHistory.getSize() == 0) {
			pageHistory.addPage(prevPage);
			if(!isHistoryPage(pageHistory.getCurrentIndex(), currentPage)) {
				pageHistory.addPage(currentPage);
			}
		} else {
			int current = pageHistory.getCurrentIndex();
			int history = pageHistory.getPage(current);

			int index = current + 1;
			while(pageHistory.getSize() > index) {
				pageHistory.removeAt(pageHistory.getSize() - 1);
			}
			
			if(history != prevPage) {
				pageHistory.addPage(prevPage);
			}
			pageHistory.addPage(currentPage);
		}

		// Beyond capacity, the oldest entries are removed and the index moves to the newest entry.
		while(pageHistory.getSize() > pageHistory.getCapacity()) {
			pageHistory.removeAt(0);
			pageHistory.setCurrentIndex(pageHistory.getSize() - 1);
		}
		
		updatePageButtons();
	}
	
	
    /**
     * The field is cleared only when the popup was showing. A popup that is already hidden keeps
     * its reference until a new one replaces it.
     */
    private void dismissLastPagePopup(){
    	if ( lastPagePopup != null) {
    		if ( lastPagePopup.isShowing() ) {
    			try {
    				lastPagePopup.dismiss();
    				lastPagePopup = null;
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}
    }

	/**
	 * Slides the top bar up and the bottom bar down by their own heights over 300 ms. fillAfter is
	 * false, so both are set GONE when the bottom animation ends; that single listener handles
	 * both views. Returns early when both are already gone.
	 */
	private void hideMenuViews(final View topView, final View bottomView) {
		if(topView.getVisibility() == View.GONE &&
				bottomView.getVisibility() == View.GONE) {
			return;
		}
		
		int statusHeight = adjustStatusBarHeight();
		statusBackView.setVisibility(View.GONE);
		WindowHelper.setFullScreen(this);

		TranslateAnimation animation;
		animation = new TranslateAnimation(0, 0, 0, -topView.getHeight());
		animation.setDuration(300);
		animation.setFillAfter(false);
		topView.startAnimation(animation);
		
		animation = new TranslateAnimation(0, 0, 0, bottomView.getHeight());
		animation.setDuration(300);
		animation.setFillAfter(false);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				hideStatusBar();
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !isInMultiWindowMode() ) {

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topNavLayout.getLayoutParams();
					// From N on, outside multi-window mode, the top bar's margin becomes minus the
					// status bar height, the opposite of the margin showMenuViews sets.
					params.topMargin = -statusHeight;
					topNavLayout.setLayoutParams(params);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				topView.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);
			}
		});
		bottomView.startAnimation(animation);
	}
	
	private void hideStatusBar() {
		WindowHelper.setFullScreen(this);
		statusBackView.setVisibility(View.GONE);
	}

	/**
	 * A max of 253 keeps progress + 2 within 255. The bar is restored from the stored level minus
	 * 2, so a stored 102 shows progress 100. With system brightness checked, the bar is disabled.
	 */
	private void initBrightness() {
		brightnessSeekBar.setMax(253);

		systemBrightness = AppPreferences.isSystemBrightnessCheck();
		AppLog.info2(logTag, "systemIsChecked = "
				+ systemBrightness);
		BrightnessHelper.restoreBrightness(this, systemBrightness);

		// A stored level below 2 gives negative progress, which SeekBar treats as 0.
		int progress = AppPreferences.getBrightness() - 2;

		AppLog.debug2(logTag,
				"progress set bright ==> " + progress);
		brightnessSeekBar.setProgress(progress);

		systemBrightness = AppPreferences.isSystemBrightnessCheck();
		AppLog.error4(logTag, "manager_systemIsChecked = "
				+ systemBrightness);

		if (systemBrightness) {
			systemBrightnessCheck.setChecked(true);
			brightnessSeekBar.setEnabled(false);
		} else {
			systemBrightnessCheck.setChecked(false);
		}
	}

	/**
	 * Passes every listener field and the current setting to the control. Each call sets the
	 * viewer up again, which is how mode and start-type changes take effect.
	 */
	private boolean startComicControl() {
		return comicControl.setUpViewer(fileDataProvider, comicListener
				,pageTurnListener, regionListener
				, errorListener, controlSetting);
	}
	
	/**
	 * The popup covers the full display size and is not focusable. The first-page and close-viewer
	 * buttons both record the read-complete date first; the plain close button only dismisses.
	 */
	private PopupWindow createLastPagePopup(int layoutId) {
		View layout = getLayoutInflater().inflate(layoutId, null, false);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		layout.measure(0, 0);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		PopupWindow pw = new PopupWindow(layout, width, height, false);
		pw.setOutsideTouchable(true);
		
		layout.findViewById(R.id.viewer_lastpopup_goto_firstpage_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewerState.setReadCompleteDate(new Date());
				
                dismissLastPagePopup();
                comicControl.goToFirstPage();
            }
		});
		
		layout.findViewById(R.id.viewer_lastpopup_close_viewer_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewerState.setReadCompleteDate(new Date());
				
                dismissLastPagePopup();
                finish();
            }
		});
		
		
		layout.findViewById(R.id.viewer_popup_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                dismissLastPagePopup();
            }
		});

		return pw;
	}

	/**
	 * Both fetches are skipped when getLastReadTime() is 3. The same condition hides the review
	 * button, skips the completion popup and skips SyncService in onDestroy.
	 */
	private void loadSyncData() {
		
		if (viewerBookInfo.getLastReadTime() != 3) {		
			fetchReadingNotes(viewerBookInfo.getFilePath(), viewerBookInfo.getBookTitle());
			fetchReadPositions(viewerBookInfo.getFilePath(), viewerBookInfo.getBookTitle());
		}
	}

	/**
	 * rootPath, taken from the download URL field, is the local root used for info.xhtml and
	 * loadComic. pageScroll "y" selects the webtoon format and pageDirection "rtl" selects RTL in
	 * onCreate; both tests ignore case.
	 */
	private void makeBookInfo() {
		bookInfo = new BookInfo();
		bookInfo.userId = viewerBookInfo.getBookId();
		bookInfo.barCode = viewerBookInfo.getFilePath();
		bookInfo.subBarcode = viewerBookInfo.getBookTitle();
		bookInfo.orderNo = viewerBookInfo.getCoverUrl();
		bookInfo.fileType = viewerBookInfo.getPubDate();
		bookInfo.service_type = viewerBookInfo.getLastReadTime();
		bookInfo.title = viewerBookInfo.getCategory();
		bookInfo.rootPath = viewerBookInfo.getDownloadUrl();
		bookInfo.pageScroll = viewerBookInfo.getEndDate();
		bookInfo.pageDirection = viewerBookInfo.getStartDate();
		
		AppLog.info3("makeBookinfo");
	}
	
	/**
	 * nextPageJump sends the resulting onPageChanged to the branch that shows the menu without
	 * calling updatePageHistory, so walking the history never rewrites it.
	 */
	private void goNextPage(){
		nextPageJump = true;
		int currentIndex = pageHistory.getCurrentIndex() + 1;
		if(pageHistory.isValidIndex(currentIndex)) {
			pageHistory.setCurrentIndex(currentIndex);
			comicControl.goToPage(pageHistory.getPage(currentIndex));
		}
		
		updatePageButtons();
	}
	
	private void goPrevPage(){
		prevPageJump = true;
		int currentIndex = pageHistory.getCurrentIndex() - 1;
		if(pageHistory.isNonNegative(currentIndex)) {
			pageHistory.setCurrentIndex(currentIndex);
			comicControl.goToPage(pageHistory.getPage(currentIndex));
		}
		
		updatePageButtons();
	}
	
	/**
	 * The flip sound plays only when the viewer's sound setting is "true", the turn was not
	 * user-started, and the control is not in scroll mode.
	 */
	private void playSoundEffect(){
		if ( ViewerSettings.getInstance().getSoundEffect(ViewerComicMainActivity.this)
        		.equals("true") && !userTurned 
				&& controlSetting.getPageDisplaySettingType() != PageDisplaySettingType.SCROLL ) {
            PageFlipSound.getInstance().play();
        }
	}
	
	/**
	 * One receiver instance is registered for both broadcasts. audioManager is obtained here and
	 * later used by setSoundEffect, exitViewer and onPause; an exception before it is assigned
	 * leaves it null.
	 */
	private void registerMediaReceivers() {
		try {
			if(headsetReceiver == null) {
				AppLog.debugIfEnabled(logTag, "registerMediaButtonEventReceiver");

				headsetReceiver = new HeadsetReceiver();
			}
			registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
			registerReceiver(headsetReceiver, new IntentFilter("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED"));
			mediaButtonReceiver = new ComponentName(this.getPackageName(), HeadsetReceiver.class.getName());
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on resume and on every configuration change. initControlSetting keeps an existing
	 * setting and only recomputes the layout type and direction, then bindViews rewires every
	 * view. While the sync dialog is showing it stops there, because the control has not been
	 * started yet. A showing completion popup is closed and reopened to relayout.
	 */
	private void refreshViewer() {
		initControlSetting();
		bindViews();
		if (syncAlertDialog != null && syncAlertDialog.isShowing()) {
			return;		
		}
		
		if (syncPopup != null && syncPopup.isPopupShowing()) {
			syncPopup.dismissPopup();
			syncPopup.show2();
		}
		
		if ( comicControl != null ){
			comicControl.refresh();
		}
		
		showThumbnailList(false);
		
	}

	/**
	 * Requests the recommendation list with the book id and sub-barcode as path parts. Result
	 * codes "0000" and "0001" are accepted silently; any other code toasts the server message.
	 * readPositionLoaded is set even after a failure, so the completion popup may open with the
	 * previous list.
	 */
	private void fetchReadPositions(final String bookId, String subBarcode) {
		
		ApiRequest apiRequest = new ApiRequest(Endpoint.ViewerEndpoints.perfactRecommend);
		
		apiRequest.addPath(bookId);
		apiRequest.addPath(subBarcode);


		ApiClient.request(this, apiRequest, true,new ApiCallback() {
			@Override
			public void onResponse(ApiResponse apiResponse) {
				try {
					JSONObject jsonObject = new JSONObject(apiResponse.getBody());
					String resultCode = jsonObject.getString("resultCode");
					String resultMsg = jsonObject.getString("resultMsg");
					Gson gson = new GsonBuilder().create();
					Type type = new TypeToken<Collection<ReadCompleteBestInfo>>() {}.getType();
					
					readPositions = gson.fromJson(jsonObject.optString("resultData"), type);
					
					// The list is replaced before the code is checked, so an error response with
					// data still fills it.
					if (!resultCode.equals("0000") && !resultCode.equals("0001")) {
						Toast.makeText(ViewerComicMainActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					AppLog.error2(null, e);
				}

				readPositionLoaded = true;
			}
		}, true);
	}
	
	/**
	 * Skipped entirely when the memo is "E". Any result code starting with "0" is accepted
	 * silently, a looser test than fetchReadPositions uses. As there, readingNoteLoaded is set
	 * even when parsing fails.
	 */
	private void fetchReadingNotes(final String bookId, String subBarcode) {
		
		if(viewerBookInfo.getMemo().equals("E")) {
			AppLog.debug2("NextBook", " no book "+viewerBookInfo.getMemo());
			return;
		}
		
		ApiRequest apiRequest = new ApiRequest(Endpoint.ViewerEndpoints.perfactRelation);

		apiRequest.addPath(bookId);
		apiRequest.addPath(subBarcode);


		// The memo doubles as the content type. appFreeYn is "N" when the version string is empty
		// and "Y" otherwise.
		apiRequest.addParam("contentType", viewerBookInfo.getMemo());
		apiRequest.addParam("repBarcode", viewerBookInfo.getCoverPath());
		apiRequest.addParam("arngNo", "" + viewerBookInfo.getBookType());
		apiRequest.addParam("appFreeYn", viewerBookInfo.getVersion().equals("") ? "N" : "Y");


		ApiClient.request(this, apiRequest, true,new ApiCallback() {
			@Override
			public void onResponse(ApiResponse apiResponse) {
		
				try {
					JSONObject jsonObject = new JSONObject(apiResponse.getBody());
					String resultCode = jsonObject.getString("resultCode");
					String resultMsg = jsonObject.getString("resultMsg");
					Gson gson = new GsonBuilder().create();
					Type type = new TypeToken<Collection<ReadCompleteNextInfo>>() {}.getType();
							
					readingNotes = gson.fromJson(jsonObject.optString("resultData"), type);
							
					if (!resultCode.startsWith("0")) {
						Toast.makeText(ViewerComicMainActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					AppLog.error2(logTag, e);
				}

				readingNoteLoaded = true;
			}
		}, true);
	}
	
	/**
	 * Only page-format books persist the display mode; webtoons are always forced to scroll.
	 */
	private void applyDisplaySetting() {
		if(serviceFormat == ComicServiceFormatType.PAGE) {
			PageSettings.setPageDisplaySettingType(this, controlSetting.getPageDisplaySettingType());
		}
	}
	
	/**
	 * Writes the settings screen's result into PageSettings and ViewerSettings, so the next
	 * initControlSetting reads the same values. The region key is chosen by the current reading
	 * direction.
	 */
	private void restoreSettings(final Bundle bundle) {
		PageSettings.setPageColorType(ViewerComicMainActivity.this, String.valueOf(PageColorType.valueOf(bundle.getString("PAGE_COLOR_TYPE"))));
		PageSettings.setPageTurnInputRegionType(this, PageTurnInputRegionType.valueOf(bundle.getString(
                (readDirection == PageReadDirectionType.LTR) ? "PAGETURN_INPUT_REGION_TYPE" : "PAGETURN_INPUT_REVERSE_REGION_TYPE")));
		
		ViewerSettings.getInstance().setBlankPageType(this, bundle.getString("PAGETURN_START_TYPE"));
		
		PageSettings.setPageTurnEffectType(this, PageTurnEffectType.valueOf(bundle.getString("PAGETURN_EFFECT_TYPE")));
		PageSettings.setPageTurnSoundEffectType(this, PageTurnSoundEffectType.valueOf(bundle.getString("PAGETURN_SOUNDEFFECT_TYPE")));
		
		PageSettings.setPageTurnVolumeKey(this, PageTurnVolumeKey.valueOf(bundle.getString("PAGETURN_VOLUME_KEY")));
	}
	
	/**
	 * A new manager is built for each sync. Its callback is empty, so the result only takes effect
	 * through what startSync itself does.
	 */
	private void syncReadPosition(final DialogInterface dialog, final String jsonObject,
			SynchronizationManager.SYNC_TYPE flkFileType) {
		SynchronizationManager syncManager = new SynchronizationManager(this, bookInfo, (new SyncListener() {
			
			@Override
			public void synchronize(Context context, int serverPageIndex, String positionArg, String totalPercent, String sessionId, boolean clickButton) {
			}
		}));
		syncManager.startSync(flkFileType, viewerBookInfo);
	}

	/**
	 * Finds the view that owns the popup's window params. Without a background, that is the
	 * content view before M and its parent from M on. With a background it is one level higher in
	 * each case. Setting FLAG_DIM_BEHIND there darkens the activity behind the popup by half.
	 */
	private void dimPopupBackground(PopupWindow popup) {
		View container;

		if (popup.getBackground() == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				container = (View) popup.getContentView().getParent();
			} else {
				container = popup.getContentView();
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				container = (View) popup.getContentView().getParent().getParent();
			} else {
				container = (View) popup.getContentView().getParent();
			}
		}
		
		Context context = popup.getContentView().getContext();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) container
				.getLayoutParams();
		// Flags are OR-ed in so the popup's own window flags are kept.
		p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		p.dimAmount = 0.5f;
		wm.updateViewLayout(container, p);
	}

    /**
     * Key page turns do nothing while the last-page popup, the completion popup or the thumbnail
     * popup is showing, and never for webtoons. In scroll mode every key is ignored; A and B,
     * which arrive from the Ctrl shortcuts in onKeyDown, show a toast instead.
     */
    private void handleKeyPageTurn(String key, int keyCode) {

		if ((lastPagePopup != null && lastPagePopup.isShowing())) return; 
		
		if( serviceFormat == ComicServiceFormatType.WEBTOON ) {
			return;
		}

		if ((syncPopup != null && syncPopup.isPopupShowing())) return;
		
		if(controlSetting.getPageDisplaySettingType() == PageDisplaySettingType.SCROLL) {
			if(keyCode == KeyEvent.KEYCODE_A || keyCode == KeyEvent.KEYCODE_B) {
				ToastHelper.showToastWithDuration(ViewerComicMainActivity.this, "스크롤 모드에서는 에어액션이 동작하지 않습니다.", Toast.LENGTH_SHORT);
			}

			return;
		}
		
		if(thumbnailPopup != null && thumbnailPopup.isShowing()) {
			return ;
		}
		
        // A "prior" key calls turnPageBackward, and a "next" key falls through to turnPageForward
        // at the end. For RTL books the D-pad swaps: LEFT under "prior" falls through to
        // turnPageForward, and RIGHT under "next" calls turnPageBackward.
        if (key.equals("prior")) {
            if (!(pageDirection.equals(PageReadDirectionType.RTL) && keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
            	// With volume-key page turning disabled, volume up changes the flip sound volume
            	// instead of turning a page.
            	if(keyCode == KeyEvent.KEYCODE_VOLUME_UP && controlSetting.getPageTurnVolumeKey() == PageTurnVolumeKey.DISABLE) {
            		PageFlipSound.getInstance().adjustVolume("up", this);
            	} else {
            		comicControl.turnPageBackward();
            	}
            	
                return;
            }
        } else if (key.equals("next")) {
            if ((pageDirection.equals(PageReadDirectionType.RTL) && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            	comicControl.turnPageBackward();
                return;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && controlSetting.getPageTurnVolumeKey() == PageTurnVolumeKey.DISABLE) {
            	PageFlipSound.getInstance().adjustVolume("down", this);
                return;
            }
        } else {
            return;
        }

        comicControl.turnPageForward();
    }
    
	/**
	 * Sizes the status bar background view to the system status bar height and colours it white on
	 * e-ink builds. The returned pixel height becomes the top bar's margin in both menu
	 * animations.
	 */
	private int adjustStatusBarHeight() {
		ViewGroup.LayoutParams params = statusBackView.getLayoutParams();
		params.height = WindowUtil.getStatusBarHeightPx(this);

		statusBackView.setBackgroundResource(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK) ? R.color.color_ffffff : R.color.color_888993);

		statusBackView.setLayoutParams(params);

		return params.height;
	}

    /**
     * soundOn is set before the focus request, so a denied request leaves soundOn true while the
     * control's effects stay as they were.
     */
    private void setSoundEffect(boolean enable) {
		soundOn = enable;
		
		if(enable) {
			int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			
			if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				comicControl.setSoundEffectOnOff(true);
			}
		} else {
			comicControl.setSoundEffectOnOff(false);
		}
	}
	
	/**
	 * Switches the top icon and loads the matching one-shot frame animation. With showToast false
	 * the animation view is GONE, so the animation still runs but is not visible.
	 */
	private void updateSoundIcon(boolean isOn, boolean showToast) {

		ImageView soundInitIcon = (ImageView) findViewById(R.id.iv_sound_init);
		soundInitIcon.clearAnimation();
		

		if(isOn) {
			soundIcon.setImageResource(R.drawable.btn_sound_on_nor);
			soundInitIcon.setBackgroundResource(R.drawable.viewer_sound_on_init_animation);
		} else {
			soundIcon.setImageResource(R.drawable.btn_sound_off_nor);
			soundInitIcon.setBackgroundResource(R.drawable.viewer_sound_off_init_animation);
		}

        AnimationDrawable frameAnimation;
        soundInitIcon.setVisibility(showToast ? View.VISIBLE : View.GONE);
        frameAnimation = (AnimationDrawable) soundInitIcon.getBackground();
        // One-shot means the animation stops on its last frame; setVisible with restart true
        // starts it from the first frame on each call.
        frameAnimation.setOneShot(true);
        frameAnimation.setVisible(true,true);
        frameAnimation.start();
	}
	
	/**
	 * Marks the notice as shown before posting, so repeated page changes in the same session show
	 * it only once. The icon in the toast reflects soundOn at the moment it runs.
	 */
	private void showSoundNotice() {
		soundNoticeShown = true;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String info = getResources().getString(R.string.comic_noti_media);
				int resId = soundOn ? R.drawable.btn_sound_on_nor : R.drawable.btn_sound_off_nor;
				
				ToastUtils.showComicToast(ViewerComicMainActivity.this, resId, info, Toast.LENGTH_SHORT, Gravity.CENTER);
			}
		});
	}
	
	/**
	 * Posted to the UI thread because the control's callbacks may arrive from elsewhere. The first
	 * page gets a bottom toast. The review button (exhausted) opens ReadCompleteActivity with the
	 * book's identifiers. At the last page, either the completion popup or the plain last-page
	 * popup is shown, never both.
	 */
	private void showSoundNoticeOrComplete(final boolean firstPage, final boolean exhausted) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(firstPage) {
					String info = getResources().getString(R.string.comic_noti_firstpage);
					ToastUtils.showComicToast(ViewerComicMainActivity.this, -1, info, Toast.LENGTH_SHORT, Gravity.BOTTOM);
				} else {
					
					if(exhausted) {

						Intent intent = new Intent(ViewerComicMainActivity.this, ReadCompleteActivity.class);
						intent.putExtra("onlyklover", "1");
						intent.putExtra("barcode", viewerBookInfo.getFilePath());
						intent.putExtra("subBarcode", viewerBookInfo.getBookTitle());
						intent.putExtra("title", viewerBookInfo.getCategory());
						intent.putExtra("author", viewerBookInfo.getTocPath());
						intent.putExtra("repBarcode", viewerBookInfo.getCoverPath());
						intent.putExtra("sd", viewerBookInfo.getMemo());
						startActivity(intent);
					} else {

						// The completion popup path needs getLastReadTime() other than 3 and a
						// non-empty decrypted preference. It opens only after at least one fetch
						// has returned. A popup left hidden is dropped, so the next last-page
						// event builds a fresh one with the latest lists.
						if (viewerBookInfo.getLastReadTime() != 3 && !AppPreferences.getDecryptedDieffect().equals("")) {
							setMenuVisible(false);

							if ( syncPopup == null && ( readPositionLoaded || readingNoteLoaded)) {
								syncPopup = new ReadCompletePopup(
										ViewerComicMainActivity.this,
										false,
										readPositions,
										readingNotes,
										viewerBookInfo
								);
								syncPopup.show2();

							} else if ( syncPopup != null && syncPopup.isPopupShowing() == false ){
								syncPopup = null;
							}else if ( syncPopup != null && syncPopup.isPopupShowing() == true ){
								return;
							}
						}else{
							if ( lastPagePopup != null && lastPagePopup.isShowing() == true ){
								return;
							}else{
								lastPagePopup = createLastPagePopup(R.layout.viewer_lastpage_popup);
								lastPagePopup.showAtLocation((View) findViewById(R.id.container), Gravity.CENTER, 0, 0);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * The top bar's zero-distance animation exists to run onAnimationStart. That callback shows or
	 * hides the status bar and sets the top margin: 0 in multi-window mode on N and later,
	 * otherwise the status bar height. The bottom bar slides up from its own height over 300 ms.
	 */
	private void showMenuViews(final View topView, final View bottomView) {
		if(topView.getVisibility() == View.VISIBLE && bottomView.getVisibility()==View.VISIBLE) {
			return;
		}

		topView.setVisibility(View.VISIBLE);
		statusBackView.setVisibility(View.VISIBLE);

		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topNavLayout.getLayoutParams();
		final int statusHeight = adjustStatusBarHeight();

		TranslateAnimation animation;
		// A translate from 0 to 0 moves nothing; fillAfter keeps the final state so the bar stays
		// put.
		animation = new TranslateAnimation(0, 0, 0, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode() ) {
					hideStatusBar();
					params.topMargin = 0;
				} else {
					showStatusBar();
					params.topMargin = statusHeight;
				}
				topNavLayout.setLayoutParams(params);
			}
		});

		topView.startAnimation(animation);

		bottomView.setVisibility(View.VISIBLE);
		animation = new TranslateAnimation(0, 0, bottomView.getHeight(), 0);
		animation.setDuration(300);
		animation.setFillAfter(true);

		bottomView.startAnimation(animation);
	}


	/**
	 * Page turns fire on key up. Key down is routed to this class's onKeyDown, which handles the
	 * Ctrl shortcuts and then calls super.onKeyDown. The method always returns true without
	 * calling super.dispatchKeyEvent, so views never receive key events; back is handled here as
	 * well.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        AppLog.info2(logTag, "EVENT ==> "+event);
		if(event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DEL:
				case KeyEvent.KEYCODE_FORWARD_DEL:
				case KeyEvent.KEYCODE_DPAD_LEFT:
                {
                    handleKeyPageTurn("prior", event.getKeyCode());
                    break;
                }

				case KeyEvent.KEYCODE_SPACE:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
                {
                    handleKeyPageTurn("next", event.getKeyCode());
                    break;
                }

				case KeyEvent.KEYCODE_VOLUME_UP:
                {
					// Volume up clears userTurned before the turn; volume down clears it after the
					// call. Either way the next page change may play the flip sound.
					userTurned = false;
                    handleKeyPageTurn("prior", event.getKeyCode());
                    break;
                }

				case KeyEvent.KEYCODE_VOLUME_DOWN:
                {
                    handleKeyPageTurn("next", event.getKeyCode());
					userTurned = false;
                    break;
                }

				// Back first closes the menu, then a showing completion popup, and only then exits
				// the viewer.
				case KeyEvent.KEYCODE_BACK: {
					if(menuVisible) {
						setMenuVisible(false);
					} else {
						if(syncPopup != null && syncPopup.isPopupShowing()) {
							syncPopup.dismissPopup();
							syncPopup = null;
						} else {
							exitViewer();
						}
					}
					break;
				}

				default:
					break;
			}
		} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            onKeyDown(event.getKeyCode(), event);
        }
        return true;
	}

	/**
	 * Start point of the current gesture; touchStartY is reset after each brightness step.
	 */
	private float touchStartY, touchStartX;

	/**
	 * Only watches the gesture and always passes the event on to super, so the control still
	 * receives every touch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			AppLog.info2(logTag, "TouchDown");
			touchStartY = event.getRawY();
			touchStartX = event.getRawX();
			break;
		
        case MotionEvent.ACTION_MOVE:
        	AppLog.info2(logTag, "TouchMove");
        	
            float distY = touchStartY - event.getRawY();
            AppLog.warn2(logTag, "distY ==> " + distY);
			
            int touchX = (int)event.getRawX();
            
            int touchSlop = ViewConfiguration.get(viewerContainer.getContext())
                    .getScaledTouchSlop();

            // vertical drag adjusts the brightness when the gesture is enabled
            if ( ( Math.abs(touchX - touchStartX) > touchSlop) 
            		&& ( Math.abs((int)event.getRawY() - touchStartY) > touchSlop )
            		&& ( AppPreferences.isSystemBrightnessCheck() == false ) 
		           && ViewerSettings.getInstance().getBrightnessSlide(ViewerComicMainActivity.this).equals("true")
           		   && controlSetting.getPageDisplaySettingType() == PageDisplaySettingType.PAGETURN
            ) {
            	
            	// Each qualifying move steps the level by 10 from the stored value, with an upward
            	// drag (distY > 0) brightening. For example, stored 52 gives level 50, an upward
            	// step makes 60, and 62 is stored and applied. The move must exceed the touch slop
            	// on both axes and needs system brightness off, the slide setting on and page-turn
            	// mode.
            	brightnessLevel = AppPreferences.getBrightness() - 2;
            	if (distY > 0){
                    brightnessLevel = brightnessLevel + 10;
                } else {
                	brightnessLevel = brightnessLevel - 10;
                }
            	
            	// A negative result resets the level to 2, not 0: a level of 5 dragged darker
            	// becomes 2. Values above 253 are capped. The applied and stored level is again
            	// brightnessLevel + 2.
            	if(brightnessLevel<0){
            		brightnessLevel = 2;
            	}
            	if(brightnessLevel > 253){
            		brightnessLevel = 253;
            	}
            	
            	AppLog.warn2(logTag, "bright ==> "
        				+ brightnessLevel);

            	AppPreferences.setBrightness(brightnessLevel + 2);
            	ViewerSettings.getInstance().setBrightLevel(ViewerComicMainActivity.this, String.valueOf(brightnessLevel+2));
            	BrightnessHelper.setWindowBrightness(ViewerComicMainActivity.this, brightnessLevel+2, false);
            	
                // Resetting the start Y means the next step needs another slop's worth of vertical
                // travel, which limits how fast the level changes.
                touchStartY = (int) event.getRawY();
            }
            
            if ( Math.abs((int)event.getRawY() - touchStartY) < touchSlop
            		&& Math.abs(touchX - touchStartX) < touchSlop ){
            	AppLog.warn2(logTag, "click");
            	
            }
        	break;
			
        case MotionEvent.ACTION_UP:
        	AppLog.info2(logTag, "TouchUp");
			
        	break;
        	
		default:
			break;
		}

		return super.dispatchTouchEvent(event);
	}

	/**
	 * True once finish has begun; it never goes back to false.
	 */
	public boolean isClosing() {
		return closing;
	}
	
	/**
	 * Pauses only when the control reports its media player as playing.
	 */
	public void stopSoundIfPlaying() {
		if (comicControl.getCurrentMediaPlayerStatus()) {
			comicControl.pauseMediaPlayer();
		}
	}
	
	/**
	 * The e-ink portrait lock runs before the guard, so it applies on every call. The rest runs
	 * once: it releases the flip sound, stores the reading time, records the read percent and, for
	 * valid content, the bookmark count in ViewerState.
	 */
	@Override
	public void finish() {
		AppLog.info2(logTag, "finish");
		
		if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Guards against the nested call from finishWithHistory and any repeated finish.
		if ( closing ) return;
		closing = true;
		PageFlipSound.getInstance().release();
		
		finishWithHistory();
		
		ViewerState.setReadPercent(progressPercent);

		if(!contentInvalid) {
			try {
				ViewerState.setBookmarkCount(comicControl.getBookmarkInfo().size());
			} catch(Exception e) {
			}
		}
		
		super.finish();
	}
	
	/**
	 * Code 9999 returns from the settings screen. In page-turn mode the new region types are
	 * compared with those showTouchGuide stored; a change shows the guide again and applies the
	 * new type. A changed page-turn start type restarts the control. Finally the setting goes to
	 * the control and restoreSettings persists the bundle. Code 8888 jumps to the chosen bookmark
	 * page unless it is -1 or already current.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if(resultCode == RESULT_OK) {
			if(requestCode == 9999) {

				Bundle b = intent.getExtras();
				
				if(controlSetting.getPageDisplaySettingType()==PageDisplaySettingType.PAGETURN) {

					String oldPageTurnRegionType;

					// AppPreferences holds the region types showTouchGuide last stored, which
					// serve as the old values here.
					oldPageTurnRegionType = AppPreferences.getRegionType();			

					String oldPageTurnReverseRegionType;
					oldPageTurnReverseRegionType = AppPreferences.getReverseRegionType();

					String newPageTurnRegionType;
					newPageTurnRegionType = b.getString("PAGETURN_INPUT_REGION_TYPE");

					String newPageTurnReverseRegionType;
					newPageTurnReverseRegionType = b.getString("PAGETURN_INPUT_REVERSE_REGION_TYPE");

					AppLog.warn2(logTag, "oldRegionType ==> " + oldPageTurnRegionType);
					AppLog.warn2(logTag, "oldReverseType ==> " + oldPageTurnReverseRegionType);
					AppLog.warn2(logTag, "newRegionType ==> " + newPageTurnRegionType);
					AppLog.warn2(logTag, "newReverseType ==> " + newPageTurnReverseRegionType);

					if ( readDirection == PageReadDirectionType.LTR ){
						if ( !newPageTurnRegionType.equals(oldPageTurnRegionType) ) {
		                	showTouchGuide();

		                	controlSetting.setPageTurnInputRegionType(PageTurnInputRegionType.valueOf(newPageTurnRegionType));
		                }

					}else{
						if ( !newPageTurnReverseRegionType.equals(oldPageTurnReverseRegionType) ) {
		                	showTouchGuide();
		                	controlSetting.setPageTurnInputRegionType(PageTurnInputRegionType.valueOf(newPageTurnReverseRegionType));
		                }
					}

					controlSetting.setPageColorType(PageColorType.valueOf(b.getString("PAGE_COLOR_TYPE")).name());
					controlSetting.setPageTurnEffectType(PageTurnEffectType.valueOf(b.getString("PAGETURN_EFFECT_TYPE")));
					controlSetting.setPageTurnSoundEffectType(PageTurnSoundEffectType.valueOf(b.getString("PAGETURN_SOUNDEFFECT_TYPE")));
					controlSetting.setPageTurnVolumeKey(PageTurnVolumeKey.valueOf(b.getString("PAGETURN_VOLUME_KEY")));
					
	                // userTurned is set before any restart so the resulting page change stays
	                // silent.
	                PageTurnStartType oldPageTurnStartType = controlSetting.getPageTurnStartType();
					PageTurnStartType newPageTurnStartType = PageTurnStartType.valueOf(b.getString("PAGETURN_START_TYPE"));
					
					userTurned = true;
	                if((oldPageTurnStartType) != newPageTurnStartType) {
	                    controlSetting.setPageTurnStartType(PageTurnStartType.valueOf(b.getString("PAGETURN_START_TYPE")));
	            		startComicControl();
	                }
				} else if(controlSetting.getPageDisplaySettingType() == PageDisplaySettingType.SCROLL) {
					controlSetting.setPageColorType(PageColorType.valueOf(b.getString("PAGE_COLOR_TYPE")).name());
				}
				comicControl.setComicControlSetting(controlSetting);
				restoreSettings(b);
			}else if(requestCode == 8888){
				userTurned = true;
				// bookmarkJump makes the resulting page change go into the history.
				int pageNumber = intent.getIntExtra("BOOKMARK_TARGET_PAGE", -1);
				if(pageNumber != -1 && pageNumber != currentPage) {
					bookmarkJump = true;
					comicControl.goToPage(pageNumber);
				}
			}
		}
	}

	/**
	 * Reapplies the window insets to the control once the window exists, and again in
	 * onConfigurationChanged.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		WindowUtil.applyWindowInsetsDefault(this, comicControl);
	}

	/**
	 * userTurned true keeps the page events caused by the refresh silent.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
				
		WindowUtil.applyWindowInsetsDefault(this, comicControl);
		
		userTurned = true;
		refreshViewer();
		
	}

	/**
	 * The order matters: the control is found before loadComic, and bookInfo must exist before the
	 * format and direction are read. Without the book info the viewer shows a toast and finishes;
	 * onDestroy checks for that. Fetches, settings, view binding and the sync check run only when
	 * loadComic succeeds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewer_comic_main);
		ViewerLog.enabled = false;
		paused = false;
		WindowUtil.setSecureFlag(this);

		// From P on, content extends into short-edge display cutouts and lays out as if
		// fullscreen, with stable insets.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		
        PageFlipSound.getInstance().load(this);
		
		ViewerBridge.getInstance().setViewerActivity(this);
		
		loadingBar = findViewById(R.id.loading_bar);
		setLoadingVisible(true);

		viewerContainer = (RelativeLayout) findViewById(R.id.viewerContainer);

		comicControl = (ComicControl) findViewById(R.id.container);
		
		// Assignment and null test happen in one step; makeBookInfo needs viewerBookInfo already
		// set.
		if((viewerBookInfo = getIntent().getExtras().getParcelable("VIEWER_BOOKINFOVO")) != null) {
			makeBookInfo();
			loadDrmContent();
		} else {
			AppLog.debug2(logTag, "viewerBookInfoVO no data finish");
			ToastHelper.showToast(this, "도서의 필수 정보가 없습니다.");
			finish();
			return;
		}

		// pageDirection keeps the book's own direction for the settings screen and key handling,
		// while webtoons read LTR regardless.
		serviceFormat = bookInfo.pageScroll.toLowerCase().equals("y") ? ComicServiceFormatType.WEBTOON : ComicServiceFormatType.PAGE;
		pageDirection = readDirection = (bookInfo.pageDirection.toLowerCase().equals("rtl") ? PageReadDirectionType.RTL : PageReadDirectionType.LTR);
		if(serviceFormat == ComicServiceFormatType.WEBTOON) {
			readDirection = PageReadDirectionType.LTR;
		}
		AppLog.debug2(logTag, "PS = "+serviceFormat);
		AppLog.debug2(logTag, "PD = "+readDirection);

		registerMediaReceivers();

		// The content key, secret and token come from BookHelper's static fields; errorListener
		// receives load errors during loading as well.
		if(comicControl.loadComic(bookInfo.rootPath
                , BookHelper.contentKey
                , BookHelper.contentSecret
                , BookHelper.contentToken
                , serviceFormat
                , readDirection
                ,errorListener)) {
            loadSyncData();
			initControlSetting();
			bindViews();
			checkSyncData();
		}

		// Runs even when loadComic fails; applySystemUi's contentInvalid check covers the
		// content-error case.
		applySystemUi();
	}

	/**
	 * Derives readDirection and builds the control setting from stored preferences. Webtoons
	 * always use scroll mode, and scroll mode always reads LTR.
	 */
	private void initControlSetting() {
		String pageDisplaySetting = PageSettings.getPageDisplaySettingType(this);

		if(serviceFormat == ComicServiceFormatType.WEBTOON) {
            pageDisplaySetting = String.valueOf(PageDisplaySettingType.SCROLL);
			readDirection = PageReadDirectionType.LTR;
		}
		
		// A stored scroll mode forces LTR even for RTL page-format books; the display mode toggle
		// restores pageDirection when switching back.
		if (pageDisplaySetting.equalsIgnoreCase(String.valueOf(PageDisplaySettingType.SCROLL))) {
			readDirection = PageReadDirectionType.LTR;
		}

		String pageColor = applyBackgroundColor();

		String pageRegionInput;
		if(readDirection == PageReadDirectionType.LTR) {
			pageRegionInput = ViewerSettings.getInstance().getRegionType(this);
		} else {
			pageRegionInput = ViewerSettings.getInstance().getReverseRegionType(this);
		}
	
		String pageEffect = PageSettings.getPageTurnEffectType(this);
		String pageSoundEffect = PageSettings.getPageTurnSoundEffectType(this);
		String volumeKeyEffect = ViewerSettings.getInstance().getVolumekeyEffect(this);
		
		// The setting is built only once. Later calls from refreshViewer keep the user's
		// in-session changes and only redo the background and the layout type below.
		if(controlSetting == null) {
            controlSetting = new ComicControlSetting();
            controlSetting.setPageDisplaySettingType(PageDisplaySettingType.valueOf(pageDisplaySetting));
			controlSetting.setPageColorType(PageColorType.valueOf(pageColor).name());
			controlSetting.setPageTurnInputRegionType(PageTurnInputRegionType.valueOf(pageRegionInput));
            controlSetting.setPageTurnStartType(PageTurnStartType.valueOf(ViewerSettings.getInstance().getBlankPageType(ViewerComicMainActivity.this)));
			controlSetting.setPageTurnEffectType(PageTurnEffectType.valueOf(pageEffect));
			controlSetting.setPageTurnSoundEffectType(PageTurnSoundEffectType.valueOf(pageSoundEffect)); 
			controlSetting.setPageTurnVolumeKey(volumeKeyEffect.equals("true") ? PageTurnVolumeKey.ENABLE : PageTurnVolumeKey.DISABLE);
		}

		// Landscape uses two pages when the landscape two-page setting is "true", portrait always
		// uses one page, and any other orientation keeps the previous layout type.
		if(ViewerUtils.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
			controlSetting.setPageTurnLayoutType(ViewerSettings.getInstance()
					.getPdfLandTwopage(this).equals("true") ?
					PageTurnLayoutType.TWOPAGE : PageTurnLayoutType.ONEPAGE);
			
			
		} else if(ViewerUtils.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
            controlSetting.setPageTurnLayoutType(PageTurnLayoutType.ONEPAGE);
		}
	}
	
	/**
	 * Looks up every view reference and wires the listeners again, so it must run after
	 * initControlSetting, which creates controlSetting. It is called again on each refresh and
	 * display mode switch.
	 */
	private void bindViews() {
		
		statusBackView = findViewById(R.id.status_back_view);
		
		topNavLayout = (RelativeLayout) findViewById(R.id.topNavLinear);
		bottomNavLayout = (LinearLayout) findViewById(R.id.bottomNavLinear);

		// Webtoons keep only their own brightness button and hide the bottom menu row. From N on,
		// page-format books hide that webtoon button in portrait (orientation value 1) or in
		// multi-window mode.
		if(serviceFormat == ComicServiceFormatType.WEBTOON) {
			bottomNavLayout.findViewById(R.id.ibtn_viewer_bottom_light_webtoon).setVisibility(View.VISIBLE);
			bottomNavLayout.findViewById(R.id.ibtn_viewer_bottom_light_webtoon).setOnClickListener(clickListener);			 
			bottomNavLayout.findViewById(R.id.ly_bottom_menu).setVisibility(View.GONE);
		} else {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				if((ViewerUtils.getOrientation(this) == 1 || isInMultiWindowMode())
						&& bottomNavLayout.findViewById(R.id.ibtn_viewer_bottom_light_webtoon) != null) {
					bottomNavLayout.findViewById(R.id.ibtn_viewer_bottom_light_webtoon).setVisibility(View.GONE);
				}				
			} else {
				if(ViewerUtils.getOrientation(this) == 1){
					bottomNavLayout.findViewById(R.id.ibtn_viewer_bottom_light_webtoon).setVisibility(View.GONE);
				}
			}
			
			findViewById(R.id.ibtn_viewer_bottom_light).setOnClickListener(clickListener);
		}

		pageInfoText = (TextView) findViewById(R.id.tv_viewer_bottom_page_info);
		((TextView)findViewById(R.id.tv_viewer_top_booktitle)).setText(bookInfo.title);
		
		displayModeButton = (ImageButton) findViewById(R.id.ibtn_viewer_bottom_display_mode);
		displayModeButton.setOnClickListener(clickListener);

		prevPageButton = (ImageButton) findViewById(R.id.ibtn_viewer_bottom_previouspage);
		prevPageButton.setOnClickListener(clickListener);
		prevPageButton.setEnabled(false);
		
		nextPageButton = (ImageButton) findViewById(R.id.ibtn_viewer_bottom_nextpage);
		nextPageButton.setOnClickListener(clickListener);
		nextPageButton.setEnabled(false);

		ImageButton bookmarkButton = (ImageButton) findViewById(R.id.ibtn_viewer_bottom_bookmark);
		bookmarkButton.setOnClickListener(clickListener);

		ImageView bookmarkPageButton = (ImageView) findViewById(R.id.viewer_top_bookmark);
		bookmarkPageButton.setOnClickListener(clickListener);
		
		soundIcon = (ImageView) findViewById(R.id.viewer_top_sound);
		
        findViewById(R.id.screen_capture).setOnClickListener(clickListener);
        
		findViewById(R.id.ibtn_viewer_bottom_light).setOnClickListener(clickListener);	
		findViewById(R.id.ibtn_viewer_bottom_setting).setOnClickListener(clickListener);

		findViewById(R.id.viewer_top_goto_library).setOnClickListener(clickListener);
		findViewById(R.id.tv_viewer_top_booktitle).setOnClickListener(clickListener);
		findViewById(R.id.viewer_top_sound).setOnClickListener(clickListener);
		findViewById(R.id.viewer_top_review).setOnClickListener(clickListener);
		findViewById(R.id.viewer_top_bookmark).setOnClickListener(clickListener);

		ImageView orientationIcon = (ImageView) findViewById(R.id.viewer_top_orientation);
		orientationIcon.setOnClickListener(clickListener);

        // The review button shows only when the version string is empty, the memo is not "D" and
        // getLastReadTime() is not 3.
        if( viewerBookInfo.getVersion().equals("") 
        		&& !viewerBookInfo.getMemo().equals("D") 
        		&& viewerBookInfo.getLastReadTime() != 3
        	)
        {
            findViewById(R.id.viewer_top_review).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.viewer_top_review).setVisibility(View.GONE);
        }

		// On e-ink builds the orientation button replaces screen capture and shows the landscape
		// selector while the setting is portrait, and the portrait selector otherwise.
		if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
			orientationIcon.setVisibility(View.VISIBLE);
			findViewById(R.id.screen_capture).setVisibility(View.GONE);
			orientationIcon.setImageDrawable(ViewerSettings.getInstance().isPortrait(this) ? getResources().getDrawable(R.drawable
                    .viewer_btn_landscape_selector) : getResources().getDrawable(R.drawable.viewer_btn_potrait_selector));
		} else {
			orientationIcon.setVisibility(View.GONE);
			findViewById(R.id.screen_capture).setVisibility(View.VISIBLE);
		}

		if(serviceFormat == ComicServiceFormatType.PAGE) {
			if(controlSetting.getPageDisplaySettingType() == PageDisplaySettingType.PAGETURN){
				displayModeButton.setImageResource(R.drawable.viewer_bottom_display_scroll_selector);
			} else {
				displayModeButton.setImageResource(R.drawable.viewer_bottom_display_slide_selector);
			}
		} else if(serviceFormat == ComicServiceFormatType.WEBTOON) {
			displayModeButton.setImageResource(R.drawable.btn_scroll_dis);
			displayModeButton.setEnabled(false);
			bookmarkButton.setImageResource(R.drawable.btn_bmarklist_dis);
			bookmarkButton.setEnabled(false);
			bookmarkPageButton.setVisibility(View.GONE);
		}

		RelativeLayout btnBar = (RelativeLayout) findViewById(R.id.rl_viewer_bottom_seekbar);
		pageSeekBar = (SeekBar) findViewById(R.id.sb_viewer_bottom_pageseekbar);
		pageCountText = (TextView) findViewById(R.id.tv_viewer_bottom_pagecount);
		
		pageSeekBar.setRotation(0);
		
		// The bar is rotated 180 degrees for RTL books, so progress grows leftward, matching the
		// page order.
		if ( readDirection == PageReadDirectionType.RTL ){
			pageSeekBar.setRotation(180);
		}
		
		// The max is the total page count, so progress maps directly to page numbers. Progress
		// starts at 0 until the next updatePageInfo.
		pageSeekBar.setMax(comicControl.getTotalPage());
		pageSeekBar.setProgress(0);
		pageSeekBar.setOnSeekBarChangeListener(progressListener);

		rightBookmarkIcon = (ImageView) findViewById(R.id.iv_right_bookmark_selector);
		leftBookmarkIcon = (ImageView) findViewById(R.id.iv_left_bookmark_selector);
		rightBookmarkIcon.setVisibility(View.INVISIBLE);
		leftBookmarkIcon.setVisibility(View.INVISIBLE);
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_seekbar);
		brightnessSeekBar = (SeekBar) findViewById(R.id.reader_setup_brightness_seekbar);
		brightnessLayout = (RelativeLayout) findViewById(R.id.brightness_seekbar_layout);

		RelativeLayout layoutSystem = (RelativeLayout) findViewById(R.id.layout_check_brightness_system);
		systemBrightnessCheck = (CheckBox) findViewById(R.id.check_brightness_system);
		
		touchGuideLayout = (RelativeLayout) findViewById(R.id.viewer_touch_guide_layout);
		leftArrowIcon = (ImageView) findViewById(R.id.img_arrow_left);
		rightArrowIcon = (ImageView) findViewById(R.id.img_arrow_right);
		leftArrowText = (TextView) findViewById(R.id.txt_arrow_left);
		rightArrowText = (TextView) findViewById(R.id.txt_arrow_right);
		
		touchGuideTbLayout = (RelativeLayout) findViewById(R.id.viewer_touch_tb_guide_layout);
		tbLeftGuideLayout = (RelativeLayout) findViewById(R.id.tb_left_guide_layout); 
		tbRightGuideLayout = (RelativeLayout) findViewById(R.id.tb_right_guide_layout);
		
		tbLeftArrowIcon = (ImageView) findViewById(R.id.img_tb_arrow_left);
        tbRightArrowIcon = (ImageView) findViewById(R.id.img_tb_arrow_right);
        tbLeftArrowText = (TextView) findViewById(R.id.txt_tb_arrow_left);
        tbRightArrowText = (TextView) findViewById(R.id.txt_tb_arrow_right);
		
        // Rebinding reattaches the brightness listeners and restores the bar from preferences each
        // time.
        setupBrightnessControls();
        
		if(serviceFormat == ComicServiceFormatType.WEBTOON && !comicControl.getSoundeffectList().isEmpty()) {
			soundIcon.setVisibility(ImageView.VISIBLE);
		}

		// The buttons were disabled above; they are re-enabled from the history only when it
		// already has entries.
		if(!pageHistory.getHistory().isEmpty()) {
			updatePageButtons();
		}
	}

	/**
	 * Receivers are unregistered first. For valid content with a loaded book, bookmarks are saved
	 * and then either SyncService starts or the bridge is told the viewer closed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		AppLog.info2(logTag, "onDestroy");
		
		unregisterMediaReceivers();
		// The same content-invalid condition skips release and the sync/close
		// handling on destroy.
		if(!contentInvalid) {
			// Opened without the book's info, no comic was loaded and there is nothing to save.
			if(viewerBookInfo != null) {
				comicControl.saveBookmarks();
			}

			// The service starts only for an empty version string and getLastReadTime() other than
			// 3. From O on it must start as a foreground service.
			if(viewerBookInfo != null && viewerBookInfo.getVersion().equals("") && viewerBookInfo.getLastReadTime() != 3) {
				Intent intent = new Intent(this, SyncService.class);
				intent.putExtra("viewerBookInfoVO", viewerBookInfo);
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(intent);
				} else {
					startService(intent);
				}
			} else {
				// Also reached when viewerBookInfo is null, in which case null is passed on.
				ViewerBridge.getInstance().onCloseViewer2(viewerBookInfo);
			}
		}
	}
	
	/**
	 * Ctrl+A turns forward, Ctrl+B turns back and Ctrl+C shows a not-supported toast. actionName
	 * is only logged, and the event still goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLog.info2(logTag, "getMetaState ==> "+event.getMetaState());
        AppLog.error4(logTag, "KeyEvent.META_CTRL_ON ==> " + KeyEvent.META_CTRL_ON);
        
        String actionName = "";
        if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
            switch (keyCode) {
	            case KeyEvent.KEYCODE_A:
	                actionName = getResources().getString(R.string.next_page);
	                handleKeyPageTurn("next", event.getKeyCode());
	                break;
	                
	            case KeyEvent.KEYCODE_B:
	                actionName = getResources().getString(R.string.prev_page);
	                handleKeyPageTurn("prior", event.getKeyCode());
	                break;
                    
	            case KeyEvent.KEYCODE_C:
	                actionName = getResources().getString(R.string.tts_play_pause);
	                ToastHelper.showToastWithDuration(this, "코믹 뷰어에서는 제공되지 않는 기능입니다.", Toast.LENGTH_SHORT);
	                break;

	            default:
	                break;
            }
        }

        AppLog.warn2(logTag, "actionName ==> " + actionName);
        return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);
	}
	
	/**
	 * Pauses playing media and gives up audio focus. paused true makes finishWithHistory store the
	 * time without finishing. The read position is saved through the bridge, and the display lock
	 * is cleared.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if ( comicControl.getCurrentMediaPlayerStatus() == true ){
			comicControl.pauseMediaPlayer();
			audioManager.abandonAudioFocus(audioFocusListener);
		}
        
		// Must be set before finishWithHistory, which finishes the activity whenever paused is
		// false.
		paused = true;
		finishWithHistory();
		ViewerBridge.getInstance().saveReadPosition(false, progressPercent, ViewerState.getBasePath(), ViewerState.getCurrentPath());
		
        ViewerBridge.getInstance().clearDisplayLock(this);
	}
	
	/**
	 * Resumes webtoon media when sound is on and refreshes the sound icon without its animation.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if(serviceFormat == ComicServiceFormatType.WEBTOON && soundOn) {
			comicControl.resumeMediaPlayer();
		}
		
		if(soundIcon != null) {
			updateSoundIcon(soundOn, false);
		}
		
		paused = false;
		// userTurned true keeps the page events from the refresh silent. Content flagged invalid
		// stops here, before any method that needs a loaded comic.
		userTurned = true;
		if (contentInvalid) return;
		refreshViewer();

        showPageNumbers = ViewerSettings.getInstance().getPageInfo(this).equals("true");
		updatePageInfo();

		ViewerBridge.getInstance().setDisplayLock(this);
		
	}
	
	/**
	 * Applies the system UI mode again each time the window regains focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus) {
			applySystemUi();
		}
	}
}
