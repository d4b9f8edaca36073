/*
 * Plays a series of audiobook tracks through a bound AudioService and keeps the player screen, the
 * current track and the saved positions in step with it. Startup loads the series into
 * seriesBookList and may first ask whether to use a server-side position. It then calls
 * startAudioService twice in effect: once to bind, and again from onServiceConnected to load the
 * chosen track. After that, local broadcasts from the service drive the seek bar, track selection
 * and end-of-track advance, while buttons, media-session states, key events and phone-call states
 * funnel into the same play, pause, next and previous paths. The fields bookInfo and playIndex
 * name the current track and are re-synced by book ID on each progress broadcast. onDestroy stops
 * the service and saves read positions and the set of played book IDs.
 */
package com.fenvovik.ebook.common.b2c.viewer.audio;

import android.widget.AdapterView;
import com.fenvovik.ebook.common.b2c.eink.EinkStoreActivity;
import com.fenvovik.ebook.common.b2c.model.SettingInfo;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.common.FileType;
import com.fenvovik.ebook.common.b2c.manager.DownloadManager;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.SeriesBookInfoList;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.ui.main.KStoreHubActivity;
import com.fenvovik.ebook.common.b2c.ui.main.MainActivity;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.util.TimeUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ReadCompletePopup;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2;

import app.db.BookDao;
import app.prefs.AppPreferences;
import logging.AppLog;
import gb.FileUtil2;
import viewer.ToastHelper;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Activity for the audiobook player screen; it also listens to its own seek bar so that dragging
 * seeks the service.
 */
public class AudioPlayActivity extends BaseAppCompatActivity implements SeekBar.OnSeekBarChangeListener {

	public final String TAG = AudioPlayActivity.class.getSimpleName();
	
	/**
	 * Parcelable from the launching intent. It supplies the series lookup key, the starting track
	 * ID, the cover URL, the titles and the sync-dialog data, so it must be loaded before
	 * bindListeners and checkServerPosition run.
	 */
	private BookInfo2 viewerBookInfo;
	/**
	 * Current track. next, prev, track end, list play and progress broadcasts replace it, usually
	 * with an element of seriesBookList, so writes to readPostion land in the list that onDestroy
	 * saves.
	 */
	BookInfo bookInfo;
	PlayerViews views;
	Dialog syncDialog;
	/**
	 * Completion popup shown once the last track of the series has ended; kept so a showing one
	 * can be dismissed before a new one replaces it.
	 */
	private ReadCompletePopup viewerManager;

	/**
	 * Ordered tracks of the series. Each reload builds a new list copied from
	 * SeriesBookInfoList.seriesBookList right after a BookDao load call, so earlier references to
	 * the old list are no longer updated.
	 */
	ArrayList<BookInfo> seriesBookList = new ArrayList<BookInfo>();
	/**
	 * Index of bookInfo in seriesBookList. next, prev and the end handler move it before checking
	 * bounds, so it can sit off by one until the next progress broadcast realigns it by book_id.
	 */
	private int playIndex;

	/**
	 * Set when the track list screen opens and cleared when it returns without finishing this
	 * screen.
	 */
	boolean openingList = false;
	/**
	 * Guards onDestroy so listener removal, unbinding and saving run only once.
	 */
	private boolean destroyed = false;

	/**
	 * Null until onServiceConnected and again after a disconnect or destroy, so most uses check it
	 * first.
	 */
	AudioService audioService;
	CallStateListener phoneStateListener;
	private MediaControllerCompat.Callback mediaCallback;
	private AudioService.PlaybackCallback serviceCallback;
	private ServiceConnection serviceConnection;
	/**
	 * Text the service reads through getPlaybackText; it is set just before ttsRestart to the
	 * end-of-series or file-missing message.
	 */
	private String alertMessage = "";

	/**
	 * Set only when an incoming ring pauses active playback, so returning to idle resumes playback
	 * the user left running and leaves a user pause alone.
	 */
	private boolean pausedByCall;
	/**
	 * Set by next, prev and download-play, read when a track ends, and cleared once the chosen
	 * track reports its progress.
	 */
	private boolean playFromStart = false;
	/**
	 * Copied from the "reset" extra of the end broadcast and passed to playNext when the end
	 * handler advances to the next downloaded track.
	 */
	private boolean resetPosition = false;
	/**
	 * Set when the series ends, the next track is missing or expired, or the end handler fails;
	 * cleared by each progress broadcast. While it is set, the end of a phone call does not resume
	 * playback.
	 */
	private boolean playbackEnded;

	/**
	 * IDs of every book opened in this session; a set, so replaying a track adds nothing. Saved
	 * through ViewerBridge.saveBookKeys in onDestroy.
	 */
	private Set<Long> playedBookKeys = new HashSet<Long>();

	/**
	 * Single receiver for all actions added in registerReceivers; it dispatches on the action
	 * string, and unknown actions fall through every branch untouched.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts without an action are ignored.
			if(action == null)
				return;

			AppLog.debug2("AudioPlayActivity onReceive : " + action);

			if(action.equals(AudioService.actionMax)) {
				// -1 when the service sent no duration.
				int duration = intent.getIntExtra("duration", -1);

				// Durations that arrive before any track is chosen are dropped, since there is
				// nothing to store them on.
				if(bookInfo == null)
					return;

				// A stored playTime wins; the service duration fills it only when it is 0. For
				// example, with playTime 0 and a duration of 3600000, both the seek bar max and
				// the duration text use 3600000.
				if(bookInfo.playTime == 0)
					bookInfo.playTime = duration;

				views.playSeekBar.setMax(bookInfo.playTime);

				views.durationText.setText(String.format("%s", TimeUtil.formatDuration(bookInfo.playTime)));
			}else if(action.equals(AudioService.actionDisplay)) {
				// Fresh progress means playback is running, so the call listener may resume again
				// after a call, and the end of the chosen track advances to the following one.
				playbackEnded = false;
				playFromStart = false;
				onPlayProgress(intent, intent);
			}else if(action.equals(AudioService.actionButtonPlay)) {
				views.playPauseButton.setChecked(true);
				views.prevButton.setVisibility(View.VISIBLE);
				views.nextButton.setVisibility(View.VISIBLE);
			}else if(action.equals(AudioService.actionButtonPause)) {
				views.playPauseButton.setChecked(false);
				views.prevButton.setVisibility(View.VISIBLE);
				views.nextButton.setVisibility(View.VISIBLE);
			}else if(action.equals(AudioService.actionProgressive)){
				// Clears the buffered (secondary) part of the seek bar.
				views.playSeekBar.setSecondaryProgress(0);

			}else if(action.equals(AudioService.actionEnd)){

				// "time" is the position where the track stopped; playNextTrack writes it into the
				// entry at playIndex before deciding whether to restart or advance.
				int position = intent.getIntExtra("time", -1);
				boolean reset = intent.getBooleanExtra("reset", false);
				resetPosition = reset;
				playNextTrack(position);

			}else if(action.equals(AudioService.actionError)){
				// Only a toast; the screen stays open.
				ToastHelper.showTwoLineToast(AudioPlayActivity.this, "audio load error", "finish");
			}else if(action.equals(AudioService.actionDestroy)){
				// Finishing leads to onDestroy, which stops and unbinds the service and saves
				// positions.
				finish();
			}else if(action.equals(AudioService.actionDisplayOnScreen)){
				// Brings this screen's task to the foreground.
				ActivityManager am = (ActivityManager)getSystemService(Activity.ACTIVITY_SERVICE);
				if(am != null) {
					am.moveTaskToFront(getTaskId(), 0);
				}

			}else if(action.equals(AudioService.actionPlayFirst)){
				playFirstBook();

			}else if(action.equals(AudioService.actionListPlay)){

				// List play needs a bound service; without one the broadcast is dropped.
				if(audioService == null)
					return;

				String bookPath = intent.getStringExtra("file_name");
				// The track chosen on the list screen replaces bookInfo directly; playIndex is not
				// changed here and is realigned by the next progress broadcast.
				bookInfo = (BookInfo) intent.getSerializableExtra("bookinfo");

				views.playSeekBar.setMax(bookInfo.playTime);
				views.durationText.setText(String.format("%s", TimeUtil.formatDuration(bookInfo.playTime)));
				// true makes the chosen track start from the beginning.
				audioService.playNext(bookPath, bookInfo, true);

			}else if(action.equals(AudioService.actionDownPlay)){
				// Set before onDownloadPlay so that its playNext call starts the downloaded track
				// from 0.
				playFromStart = true;
				onDownloadPlay(intent);

			}else if(action.equals("down_complete") || action.equals("down_cancel")) {
				// A finished or cancelled download replaces the matching list entry so that later
				// downloaded checks see its new state.
				updateBookInfo(intent);
			}
		}
	};

	/**
	 * Holds the screen's widgets. The field initializers call findViewById at construction, so an
	 * instance is only usable once setContentView has run, as initViews does after it in onCreate.
	 */
	public class PlayerViews {
		ImageView gotoLibraryButton = (ImageView) findViewById(R.id.viewer_top_goto_library);
		ImageView bookmarkButton = (ImageView) findViewById(R.id.viewer_top_bookmark);
		ImageView searchButton = (ImageView) findViewById(R.id.viewer_top_search);
		TextView bookTitleText = (TextView) findViewById(R.id.viewer_top_booktitle);
		ImageView reviewButton = (ImageView) findViewById(R.id.viewer_top_review);
		ImageView orientationButton = (ImageView) findViewById(R.id.viewer_top_orientation);

		ImageView coverImage = (ImageView) findViewById(R.id.iv_audio_center_cover);

		ImageView contentsListButton = (ImageView) findViewById(R.id.iv_audio_bottom_contents_list);
		ImageButton nextButton = (ImageButton) findViewById(R.id.ib_audio_bottom_next);
		ToggleButton playPauseButton = (ToggleButton) findViewById(R.id.tb_audio_bottom_play_pause);
		ImageButton prevButton = (ImageButton) findViewById(R.id.ib_audio_bottom_prev);

		SeekBar playSeekBar = (SeekBar) findViewById(R.id.sb_audio_bottom_play_bar);
		TextView durationText = (TextView) findViewById(R.id.tv_audio_bottom_duration);
		TextView playTimeText = (TextView) findViewById(R.id.tv_audio_bottom_play_time);
		TextView subTitleText = (TextView) findViewById(R.id.tv_audio_bottom_sub_title);

		Spinner contentsSpinner = (Spinner) findViewById(R.id.sp_audio_bottom_contents_spinner);
	}

	Dialog dialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audioplay_main);

		initViews();
		loadViewerInfo();

		registerListeners();
		initServiceBindings();

		bindListeners();

		checkServerPosition();
		
		recordBookPlayed();
	}

	private void initViews() {
		views = new PlayerViews();
	}

	/**
	 * Registers the broadcast receivers, the call-state listener and this activity with
	 * ViewerBridge; onDestroy undoes the call-state listener and the receiver.
	 */
	private void registerListeners() {

		// 1) 수신 브로드 케스트
		registerReceivers();
		// 2) 전화 수신
		phoneStateListener = new CallStateListener(this);
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// From here onCallStateChanged can pause on ringing and resume on idle.
		manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		ViewerBridge.getInstance ( ).setViewerActivity (this );
	}

	/**
	 * Only builds the media callback, the service callback and the connection; nothing reaches the
	 * service until startAudioService binds it.
	 */
	private void initServiceBindings() {

		// Maps media-session states onto the player. Play and pause act only when the toggle
		// disagrees with the new state, so a state change caused by this screen is not applied
		// twice; skip states use performClick so they run the same code as tapping next or prev.
		mediaCallback = new MediaControllerCompat.Callback() {

			@Override
			public void onPlaybackStateChanged(PlaybackStateCompat state) {
				AppLog.errorTagged("onPlaybackStateChanged", "state = " + state.toString());
				switch (state.getState()) {
					case PlaybackStateCompat.STATE_STOPPED:
						if(audioService != null)
							audioService.stop(0);
						break;
					case PlaybackStateCompat.STATE_PLAYING:
						if(!views.playPauseButton.isChecked()) {
							resumePlayback();
						}
						break;
					case PlaybackStateCompat.STATE_PAUSED:
						if(views.playPauseButton.isChecked()) {
							pausePlayback(false);
						}
						break;
					case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
						views.nextButton.performClick();
						break;
					case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS:
						views.prevButton.performClick();
						break;
				}
			}
		};

		// Callback the service pulls data from: getPlaybackText returns alertMessage, getTitle
		// returns an empty string, and onForeground brings this task to the front. The other
		// events are ignored here.
		serviceCallback = new AudioService.PlaybackCallback() {

			@Override
			public void onStopped(int time, int duration) {
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public String getPlaybackText() {
				return alertMessage;
			}

			@Override
			public String getTitle() {
				return "";
			}


			@Override
			public void onForeground() {
				ActivityManager am = (ActivityManager)getSystemService(Activity.ACTIVITY_SERVICE);
				if(am != null) {
					am.moveTaskToFront(getTaskId(), 0);
				}
			}

			@Override
			public void onMessage(Message msg) {
			}

			@Override
			public void onPlaybackPrepared() {

			}

			@Override
			public void onComplete() {

			}
		};

		// On connect it attaches as the audiobook client and calls startAudioService again;
		// audioService is now set, so that second call loads the track file instead of binding. On
		// disconnect it drops the media callback and clears the reference, so later null checks
		// skip service calls.
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder localBinder) {
				AppLog.info5("onServiceConnected");
				audioService = ((AudioService.LocalBinder) localBinder).getService();
				audioService.attachClient(AudioService.AudioType.AUDIO_BOOK_TYPE, mediaCallback, new Handler(), serviceCallback);

				startAudioService();

				// Runs after startAudioService, so it uses the cover of the track just chosen.
				audioService.setCoverUrl(bookInfo.coverUrl);
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				AppLog.info5("onServiceDisconnected");
				audioService.removeCallback(mediaCallback);
				audioService = null;
			}
		};
	}

	/** 현재 책을 찾아 서비스에 연결하거나, 이미 연결되어 있으면 책을 불러온다. */
	public void startAudioService() {

		// Picks the track whose bookID equals viewerBookInfo.getBookStatus(); if none matches,
		// bookInfo and playIndex keep their earlier values.
		int size = seriesBookList.size();
		for (int i=0; i<size; i++) {
			if(seriesBookList.get(i).bookID == viewerBookInfo.getBookStatus()) {
				bookInfo = seriesBookList.get(i);
				playIndex = i;
				break;
			}
		}

		views.playSeekBar.setProgress((int)bookInfo.readPostion);

		views.playSeekBar.setMax(bookInfo.playTime);
		views.durationText.setText(String.format("%s", TimeUtil.formatDuration(bookInfo.playTime)));

		// First call (not yet bound): bind, passing the track metadata as extras. Later call
		// (bound): load book.dat from the track's book directory.
		if (audioService == null) {

			Intent serviceIntent = new Intent(this, AudioService.class);
			serviceIntent.putExtra("audioType", AudioService.AudioType.AUDIO_TYPE);
			serviceIntent.putExtra("audio_cover", bookInfo.coverUrl);
			serviceIntent.putExtra("audio_title", bookInfo.title);
			serviceIntent.putExtra("audio_rep_title", bookInfo.repTitle);
			// With voice actor B and author A the extra becomes "A | B"; with a null or empty
			// voice actor it is just "A".
			String authors = bookInfo.voiceActorNm;
			if(authors == null || authors.equals("")) {
				authors = bookInfo.author;
			} else {
				authors = bookInfo.author + " | " + bookInfo.voiceActorNm;
			}
			serviceIntent.putExtra("audio_author", authors);
			serviceIntent.putExtra("audio_duration", bookInfo.playTime);

			if(serviceConnection != null)
				bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		else {

			FileType.getFileType(bookInfo.stp, bookInfo.fileType, bookInfo.samYn, bookInfo.audioYn);
			// Each track's audio lives in book.dat under the directory derived from its rootPath;
			// the same pattern is used wherever a track is played.
			String bookPath = FileUtil2.getBookDirectory(bookInfo.rootPath) + "book.dat";
			if(audioService != null)
				audioService.loadBook(bookPath, 0, bookInfo);
		}
	}

	/**
	 * Wires the top bar, the EINK-only orientation toggle, the rate spinner, the cover,
	 * play/pause, the seek bar, the list button and the next and prev buttons.
	 */
	protected void bindListeners() {

		views.gotoLibraryButton.setOnClickListener(new ViewClickListener());
		views.bookTitleText.setText(viewerBookInfo.getCategory());
		views.bookTitleText.setVisibility(View.VISIBLE);
		views.bookmarkButton.setVisibility(View.GONE); // 안씀
		views.searchButton.setVisibility(View.GONE); // 안씀
		views.reviewButton.setOnClickListener(new ViewClickListener());
		views.orientationButton.setOnClickListener(new ViewClickListener());

		// On EINK the orientation toggle replaces the review button; its icon shows the landscape
		// selector in portrait and the portrait selector otherwise.
		if ( EBookCaseApplication.getInstance ( ).isProjectType ( EBookCaseApplication.ProjectType.EINK ) ) {

			views.orientationButton.setVisibility(View.VISIBLE);
			views.reviewButton.setVisibility(View.GONE);

			if (ViewerSettings2.getInstance ( ).isPortrait(this ) ) {
				views.orientationButton.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.viewer_btn_landscape_selector));
			} else {
				views.orientationButton.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.viewer_btn_potrait_selector));
			}
		} else {
			views.orientationButton.setVisibility(View.GONE);
		}

		// The spinner's position is passed to the service as the playback rate index.
		views.contentsSpinner.setOnItemSelectedListener(new ItemSelectionListener (this));

		loadCoverImage(views);

		views.playPauseButton.setOnClickListener(new PlayPauseClickListener());
		views.playSeekBar.setOnSeekBarChangeListener(this);
		views.subTitleText.setText(viewerBookInfo.getTocPath());

		views.contentsListButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The list screen is started for request code 1001, which onActivityResult
				// handles.
				openingList = true;
				Intent goAudioListAct = new Intent(AudioPlayActivity.this, AudioListActivity.class);
				goAudioListAct.putExtra("play_index", playIndex);
				goAudioListAct.putExtra("title", bookInfo.repTitle);
				startActivityForResult(goAudioListAct, 1001);
			}
		});

		views.nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Next: playFromStart is set first so the new track starts at 0, and an end before
				// its first progress restarts it instead of skipping on.
				try {

					playFromStart = true;
					playIndex++;

					// Past the last entry only the "last episode" toast is shown, and playIndex
					// stays one past the end until a progress broadcast realigns it.
					if(seriesBookList.size() > playIndex) {

						bookInfo = seriesBookList.get(playIndex);

						// bookInfo and playIndex already point at the next track here; a remaining
						// rent of 0 days or less shows the expiry dialog instead of playing.
						if(TimeUtil.getBookRemainDays(bookInfo) <= 0) {
							// 대여기간 만료.
							showRentExpiredDialog();
						}
						else {

							FileType.getFileType(bookInfo.stp, bookInfo.fileType, bookInfo.samYn, bookInfo.audioYn);
							String bookPath = FileUtil2.getBookDirectory(bookInfo.rootPath) + "book.dat";
							File f = new File(bookPath);

							// A track counts as playable only when progress is 101 and book.dat
							// exists. Otherwise playNextBook(false) offers the download, and index
							// and bookInfo step back so the current track stays selected.
							if(bookInfo.progress == 101 && f.exists()){
								if(audioService != null) {
									audioService.playNext(bookPath, bookInfo, playFromStart);
									refreshCover(views);
								}
							}
							else {
								playNextBook(false);
								playIndex--;
								bookInfo = seriesBookList.get(playIndex);
							}
						}
					}
					else {
						ToastHelper.showToast(AudioPlayActivity.this, "마지막 회차 입니다.");
					}
				}
				catch(Exception e) {
					// Any failure clamps to the last entry and re-checks its rent; with 3 tracks
					// playIndex becomes 2.
					playIndex = seriesBookList.size()-1;
					bookInfo = seriesBookList.get(playIndex);
					if(TimeUtil.getBookRemainDays(bookInfo) <= 0) {
						// 대여기간 만료.
						showRentExpiredDialog();
					}
				}
			}
		});

		views.prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					// Prev: playIndex moves back first. Below 0 it is clamped to 0, and the first
					// track either shows the "first episode" toast (position under 5000) or
					// restarts from 0.
					playFromStart = true;
					playIndex--;
					if(playIndex < 0) {
						playIndex = 0;
						if((int)bookInfo.readPostion < 5000) { 
							ToastHelper.showToast(AudioPlayActivity.this, "첫 회차 입니다.");
						}
						else {
							// 첫 회차에서 처음부터 다시 재생
							String bookPath = FileUtil2.getBookDirectory(bookInfo.rootPath) + "book.dat";
							File f = new File(bookPath);
							if(f.exists()) {
								bookInfo.readPostion = 0;
								if(audioService != null){
									audioService.playNext(bookPath, bookInfo, playFromStart);
									refreshCover(views);
								}
							}
						}
						return;
					}

					FileType.getFileType(bookInfo.stp, bookInfo.fileType, bookInfo.samYn, bookInfo.audioYn);
					String bookPath = FileUtil2.getBookDirectory(bookInfo.rootPath) + "book.dat";
					File f = new File(bookPath);

					// The 5000 threshold is checked on the track still playing. For example, at
					// 3000 the previous track is played, while at 12000 the current track restarts
					// from 0 and playIndex stays decremented until the next progress broadcast.
					if((int)bookInfo.readPostion < 5000) {
						// 이전트랙 실행
						bookInfo = seriesBookList.get(playIndex);
						bookPath = FileUtil2.getBookDirectory(bookInfo.rootPath) + "book.dat";
						f = new File(bookPath);

						if(TimeUtil.getBookRemainDays(bookInfo) <= 0) {
							// 대여기간 만료.
							showRentExpiredDialog();
							return;
						}
						else {
							// When the previous track is not downloaded, the download is offered
							// and index and bookInfo step forward again to the current track.
							if(bookInfo.progress != 101 || !f.exists()) {
								// 이전트랙 미다운로드
								playNextBook(false);
								playIndex++;
								bookInfo = seriesBookList.get(playIndex);
								return;
							}

							if(audioService == null)
								return;

							audioService.playNext(bookPath, bookInfo, playFromStart);
						}
					}
					else {

						if(!f.exists()) return;

						bookInfo.readPostion = 0;
						if(audioService == null)
							return;

						audioService.playNext(bookPath, bookInfo, playFromStart);
					}
					refreshCover(views);
				}catch(Exception e) {
					// Any failure resets playIndex to the first track.
					playIndex = 0;
				}
			}
		});


	}

	/**
	 * Reads the parcel, loads the series for getCoverPath() and the decrypted user value, then
	 * copies SeriesBookInfoList.seriesBookList, the list read right after the load call, into a
	 * fresh list.
	 */
	private void loadViewerInfo( ) {

		if(getIntent() != null) { 

			viewerBookInfo = (BookInfo2) getIntent().getExtras().getParcelable("VIEWER_BOOKINFOVO");
			String userId = AppPreferences.companion.getInstance().getDecryptedDieffect();
			BookDao.getInstance().loadSeriesBooksByRepBarcode(viewerBookInfo.getCoverPath( ), userId);
			seriesBookList = new ArrayList<BookInfo>();
			seriesBookList.addAll(SeriesBookInfoList.seriesBookList);
		}
		else {
			// Without an intent the screen returns RESULT_CANCELED and closes.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * 1) startAudioService 
	 * 2) 이어듣기 팝업 
	 * */
	private void checkServerPosition( ) {

		boolean showSyncDialog = false;
		for (BookInfo book : seriesBookList) {
			if(viewerBookInfo.getBookTitle().equals(book.subBarcode)) {
				double serverReadPosition = book.serverReadPosition;
				if(serverReadPosition > 0) {
					if(serverReadPosition != book.readPostion) {
						showSyncDialog = true;
						viewerBookInfo.setProgressRate(serverReadPosition);
						break;
					}
				}
			}
		}

		if(showSyncDialog){
			showSyncPositionDialog();
		}else{
			BookDao.getInstance().updateServerReadPosition(seriesBookList, false);
			startAudioService();
		}
	}

	/**
	 * Builds the "resume position" prompt from the device name, the sync time and the server
	 * position stored by checkServerPosition.
	 */
	private void showSyncPositionDialog( ) {

		String deviceName = viewerBookInfo.getGroupName();
		String syncDate = viewerBookInfo.getDescription();

		// Reformats the sync time from the dotted date-time pattern to the Korean date pattern;
		// when parsing fails the raw string is shown unchanged.
		SimpleDateFormat fDate = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		SimpleDateFormat date = new SimpleDateFormat("yyyy년 MM월 dd일");
		try {
			Date sDate = fDate.parse(syncDate);
			syncDate = date.format(sDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The device name "no_data" skips the prompt and starts playback with the local positions
		// untouched.
		if(deviceName.equals("no_data")) {
			startAudioService();
			return;
		}

		// The first listener keeps local positions (flag false); the second applies server
		// positions (flag true) and reloads the series so the new list carries them before
		// playback starts; the third only closes the dialog.
		syncDialog = CommonDialogs.showConfirmCancelPopup ( this, false, false, "재생 위치 확인",
			String.format(getString(R.string.viewer_alert_txt_exist_sync_audio), deviceName, syncDate, TimeUtil.formatDuration((int) viewerBookInfo.getProgressRate())),
			getString(R.string.cancel_str), getString(R.string.confirm_str),
			new View.OnClickListener() { @Override public void onClick(View v) { // 평소 위치
				syncDialog.dismiss();
				BookDao.getInstance().updateServerReadPosition(seriesBookList, false);
				startAudioService();
			}
		}, new View.OnClickListener() { @Override public void onClick(View v) {  // 동기화 위치
			syncDialog.dismiss();
			BookDao.getInstance().updateServerReadPosition(seriesBookList, true);
			String userId = AppPreferences.companion.getInstance().getDecryptedDieffect();

			BookDao.getInstance().loadSeriesBooksByRepBarcode(viewerBookInfo.getCoverPath( ), userId);
			seriesBookList = new ArrayList<BookInfo>();
			seriesBookList.addAll(SeriesBookInfoList.seriesBookList);
			startAudioService();
		    }
		}, new DismissSecondDialogListener(this));
	}

	/**
	 * One listener shared by the top-bar buttons; it dispatches on which view was clicked.
	 */
	private class ViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(v.equals(views.gotoLibraryButton)) {
				finish();
			}
			else if(v.equals(views.reviewButton)){
			    AudioPlayActivity.this.openReview();
			}
			else if(v.equals(views.orientationButton)){
			    // EInk 가로 세로방향 조정
				ViewerSettings2.getInstance().toggleOrientation(AudioPlayActivity.this, v);
			}
		}
	}

	/**
	 * Builds the store URI for the product's review section from getCoverPath(). SAMSUNG and
	 * ONESTORE builds hand it to an external viewer; the others open it in KStoreHubActivity.
	 */
	private void openReview()
	{
		Uri uri = StoreLauncher.buildStoreUri("", context, DevSettings.ebookDetailPath, viewerBookInfo.getCoverPath(), "#scrollSpyProdReview");

        Intent intent = null;

        if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG) ||
				EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE))
        {
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        else
        {
            intent = new Intent(context, KStoreHubActivity.class);
            intent.putExtra("URL", uri.toString());
        }

	    startActivity(intent);
	}

	/**
	 * A ToggleButton flips its checked state before the click listener runs, so checked here means
	 * the user just asked to play.
	 */
	class PlayPauseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(views.playPauseButton.isChecked()) {
				resumePlayback();
			}else {
				pausePlayback(false);
			}
		}
	}

	/**
	 * Pauses on ringing only if playback was running, and resumes on idle only if that ring caused
	 * the pause and playback has not ended; the off-hook state is only logged.
	 */
	public class CallStateListener extends PhoneStateListener {

		Activity activity;
		CallStateListener(Activity activity){
			this.activity = activity;
		}

        	@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if(state == TelephonyManager.CALL_STATE_IDLE) {
				AppLog.logDebug(TAG, "PhoneStateCheckListener : TelephonyManager.CALL_STATE_IDLE");
				if(playbackEnded)
					return;

				if(pausedByCall) {
					pausedByCall = false;
					if(audioService != null){
						resumePlayback();
					}
				}
			}else if(state == TelephonyManager.CALL_STATE_RINGING) {
				AppLog.logDebug(TAG, "PhoneStateCheckListener : TelephonyManager.CALL_STATE_RINGING");
				if(!views.playPauseButton.isChecked())
					return;

				pausedByCall = true;
				if(audioService != null){
					pausePlayback(true);
				}
			}else if(state == TelephonyManager.CALL_STATE_OFFHOOK){
				AppLog.logDebug(TAG, "PhoneStateCheckListener : TelephonyManager.CALL_STATE_OFFHOOK");
			}
		}
	}


	/**
	 * Taps within 500 ms of a previous one are dropped through MainActivity.throttleClick. The
	 * content description switches to the "start" label, because the next tap will start playback;
	 * fromCall tells the service that the pause came from a call.
	 */
	private void pausePlayback(final boolean fromCall) {

		if(!MainActivity.throttleClick(500)) {
			return;
		}

		Handler handler = new Handler ( );
		handler.post (new Runnable ( ) {
	        @Override
			public void run() {
				runOnUiThread(new Runnable( ) {
			    @Override
			    public void run( ) {

				views.playPauseButton.setContentDescription(getString(R.string.media_start));
				if(audioService != null) {
					audioService.pausePlayer(fromCall, false);
				}
			    }});
			}
		});
	}

	/**
	 * Resumes from bookInfo.readPostion, which progress broadcasts keep current; the same 500 ms
	 * throttle applies.
	 */
	private void resumePlayback() {

		if(!MainActivity.throttleClick(500)) {
			return;
		}

		Handler handler = new Handler ( );
		handler.post (new Runnable ( ) {
	        @Override
			public void run() {
				runOnUiThread(new Runnable( ) {
			    @Override
			    public void run( ) {

				views.playPauseButton.setContentDescription(getString(R.string.media_pause));
				if(audioService != null) {
					audioService.play((int)bookInfo.readPostion);
				}
			    }});
			}
		});
	}
	

	/**
	 * Moves the seek bar to "time" and re-finds the track by book_id, so bookInfo and playIndex
	 * follow whatever the service is playing. The position is then stored in that list entry for
	 * onDestroy to save. If no ID matches, the previous bookInfo receives the position.
	 */
	private void onPlayProgress(Intent intent, Intent progressIntent) {

		int position = progressIntent.getIntExtra("time", 0);
		views.playSeekBar.setProgress(position);
		long bookId = intent.getLongExtra("book_id", 0);
		int size = seriesBookList.size();
		for (int i=0; i<size; i++) {
			if(seriesBookList.get(i).bookID == bookId) {
				bookInfo = seriesBookList.get(i); //now bookInfo 
				playIndex = i;
				break;
			}
		}
		bookInfo.readPostion = position;
		views.subTitleText.setText(bookInfo.title);

		boolean progressiveMode = progressIntent.getBooleanExtra("progressiveMode", false);
		long fSize = progressIntent.getLongExtra("fsize", 0);
		long writePos = progressIntent.getLongExtra("writePos", 0);

		// In progressive mode the buffered part scales the bar's max by writePos/fsize; for
		// example, max 600000, writePos 250 and fsize 1000 give a secondary progress of 150000.
		if (progressiveMode) {
			double percent = ((double) writePos / fSize);
			int secondaryProgress = (int) (views.playSeekBar.getMax() * percent);
			views.playSeekBar.setSecondaryProgress(secondaryProgress);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		seekBar.setProgress(progress);
		views.playTimeText.setText(TimeUtil.formatDuration(progress));
		views.durationText.setText(String.format("%s", TimeUtil.formatDuration(bookInfo.playTime)));

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (audioService != null) {
			audioService.setNotReady();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		if (audioService != null) {
			audioService.seekToPosition(seekBar.getProgress());
		}
	}

	/**
	 * Space toggles play/pause through performClick, so it takes the same path as a tap, and the
	 * event is consumed.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_SPACE:
				views.playPauseButton.requestFocus();
				views.playPauseButton.performClick();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {super.onConfigurationChanged(newConfig); // do nothing
	}

	/**
	 * Re-registers as the viewer and media-button receiver each time the screen returns; onPause
	 * unregisters the media button.
	 */
	@Override protected void onResume() {super.onResume();
		ViewerBridge.getInstance ( ).setViewerActivity (this);
		ViewerBridge.getInstance ( ).registerMediaButton (this);
	}

	@Override protected void onPause() {
		super.onPause();
		ViewerBridge.getInstance ( ).unregisterMediaButton (this);
	}

	/**
	 * Result from the list screen (request 1001): RESULT_OK or 1002 closes the player. Any other
	 * result reloads the series so download changes made there are seen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1001){

			if(resultCode == RESULT_OK || resultCode == 1002) {
				this.finish();
			}
			else {
				// 다시 돌아옴
				String userId = AppPreferences.companion.getInstance().getDecryptedDieffect();

				BookDao.getInstance().loadSeriesBooksByRepBarcode(viewerBookInfo.getCoverPath( ), userId);
				seriesBookList = new ArrayList<BookInfo>();
				seriesBookList.addAll(SeriesBookInfoList.seriesBookList);
				openingList = false;
			}
		}
	}

	/**
	 * Loads the series cover from getBookUrl() with no_img as the placeholder and the error image,
	 * center-cropped.
	 */
	private void loadCoverImage(final PlayerViews views) {

		AppLog.logDebug("audio", "setCoverImg =====>");
		AppLog.logDebug("audio", "viewerBookInfoVO.getCoverUrl() ==> "+viewerBookInfo.getBookUrl());
		Glide.with(this)
			.load(viewerBookInfo.getBookUrl())
			.apply(new RequestOptions()
				.error(R.drawable.no_img)
				.placeholder(R.drawable.no_img)
				.centerCrop()
			)
			.into(views.coverImage);
	}

	/**
	 * super runs first and the destroyed flag stops a second pass. Listeners and the receiver are
	 * removed before the service is finished and unbound, and the callback is dropped even if
	 * those steps throw. Positions of every list entry and the played IDs are saved afterwards.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		AppLog.errorTagged("", "AudioPlayActivity finish");

		if(destroyed)
			return;

		destroyed = true;

		if(phoneStateListener != null) {
			TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		try {
			LocalBroadcastManager.getInstance(AudioPlayActivity.this).unregisterReceiver(receiver);
			stopAudioService();
			if(serviceConnection != null) {
				unbindService(serviceConnection);
			}
			if(audioService != null) {
				audioService.removeCallback(mediaCallback);
				audioService = null;
			}
		}catch (Exception e){
			AppLog.errorTaggedWithTrace("", "AudioPlayActivity finish", e);
			if(audioService != null) {
				audioService.removeCallback(mediaCallback);
				audioService = null;
			}
		}

		AppLog.debug2("playBookKeys ====> " + playedBookKeys.toString());
		BookDao.getInstance().updateBookReadPosition(seriesBookList);
		ViewerBridge.getInstance().saveBookKeys(viewerBookInfo, playedBookKeys);

		ViewerBridge.getInstance().setViewerActivity(null);
	}

	/**
	 * Asks a bound service to finish; nothing happens when it is not bound.
	 */
	private void stopAudioService() {
		AppLog.logDebug("", "AudioPlayActivity : " + AudioService.actionFinish);
		if(audioService != null) {
			audioService.finishService();
		}
	}

	/**
	 * Each action gets its own IntentFilter on the same receiver, and each is registered with the
	 * local broadcast manager only, so only broadcasts from this app process reach it.
	 */
	private void registerReceivers() {

		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(AudioService.actionMax));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(AudioService.actionDisplay));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(AudioService.actionButtonPlay));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(AudioService.actionButtonPause));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(AudioService.actionProgressive));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(AudioService.actionEnd));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(AudioService.actionFinish));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(AudioService.actionError));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(AudioService.actionDisplayOnScreen));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(AudioService.actionPlayFirst));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(AudioService.actionListPlay));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(AudioService.actionDownPlay));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(AudioService.actionDestroy));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("down_complete"));
		LocalBroadcastManager.getInstance(AudioPlayActivity.this).registerReceiver(receiver, new IntentFilter ( "down_cancel" ) );
	}

	/**
	 * Reloads the series by the downloaded book's rep_barcode, selects it by bookID and plays it
	 * using the playFromStart value set by the caller. Any exception, including one from an
	 * unbound service, is only logged.
	 */
	private void onDownloadPlay(Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			BookInfo downBookInfo = (BookInfo) extras.getSerializable("BOOKINFO");

			String userId = AppPreferences.companion.getInstance().getDecryptedDieffect();
			BookDao.getInstance().loadSeriesBooksByRepBarcode(downBookInfo.rep_barcode, userId);
			seriesBookList = new ArrayList<BookInfo>();
			seriesBookList.addAll(SeriesBookInfoList.seriesBookList);

			int size = seriesBookList.size();

			for (int i=0; i<size; i++) {
				if(seriesBookList.get(i).bookID == downBookInfo.bookID) {
					bookInfo = seriesBookList.get(i);
					playIndex = i;
					break;
				}
			}

			final String bookPath = FileUtil2.getBookDirectory(bookInfo.rootPath) + "book.dat";
			audioService.playNext(bookPath, bookInfo, playFromStart);

			refreshCover(views);

			return;

		}catch (Exception e){
			AppLog.errorTagged(TAG, "downPlay ==> "+e);
		}
	}

	/**
	 * Shows the current track's cover and title and records it as played; called after each track
	 * switch.
	 */
	private void refreshCover(final PlayerViews views) {
		AppLog.logDebug("audio", "refreshCoverImg =====>");
		AppLog.logDebug("audio", "bookInfo.coverUrl ==> "+bookInfo.coverUrl);

		Glide.with(this)
			.load(bookInfo.coverUrl)
			.apply(new RequestOptions()
				.error(R.drawable.no_img)
				.placeholder(R.drawable.no_img)
				.centerCrop()
			)
			.into(views.coverImage);
		views.subTitleText.setText(bookInfo.title);
		recordBookPlayed();
	}

	/**
	 * Marks the track through updateBookInfoNewBook and adds its ID to playedBookKeys; it does
	 * nothing while bookInfo is null.
	 */
	private void recordBookPlayed(){
		AppLog.logDebug("audio", "updateBookInfoNewBook =====>");
		if(bookInfo != null){
			AppLog.logDebug("audio", "bookInfo.bookID ==>"+bookInfo.bookID);
			BookDao.getInstance().updateBookInfoNewBook(bookInfo.bookID);
			playedBookKeys.add(bookInfo.bookID);
		}
	}

	/**
	 * Handles the end of a track: stores the final position in the entry at playIndex and unchecks
	 * the toggle, then restarts, advances or stops.
	 */
	private void playNextTrack(int position){
		bookInfo = seriesBookList.get(playIndex);

		bookInfo.readPostion = position;
		views.playPauseButton.setChecked(false);

		try {

			// With playFromStart set (an end before the chosen track has reported progress), the
			// end restarts that track from 0 instead of advancing. The flag is cleared so the next
			// end advances.
			if(playFromStart) {

				String bookPath = FileUtil2.getBookDirectory(bookInfo.rootPath) + "book.dat";
				File file = new File(bookPath);
				if(file.exists()) {
					bookInfo.readPostion = 0;
					if(audioService != null) {
						audioService.playNext(bookPath, bookInfo, true);
					}
				}
				else
					playbackEnded = true;

				playFromStart = false;
				return;
			}

			// With 3 tracks, ending index 2 moves to 3 and get throws IndexOutOfBoundsException,
			// which is handled below as the end of the series.
			playIndex++;
			bookInfo = seriesBookList.get(playIndex);

			// An expired next track stops here with playbackEnded set, so a later call end will
			// not resume it.
			if(TimeUtil.getBookRemainDays(bookInfo) <= 0) {
				// 대여기간 만료.
				playbackEnded = true;
				showRentExpiredDialog();
				return;
			}

			FileType.getFileType(bookInfo.stp, bookInfo.fileType, bookInfo.samYn, bookInfo.audioYn);
			String bookPath = FileUtil2.getBookDirectory(bookInfo.rootPath) + "book.dat";
			File f = new File(bookPath);

			// The next downloaded track plays from 0, with the service's reset flag passed on.
			if(bookInfo.progress == 101 && f.exists()) {
				bookInfo.readPostion = 0;
				if(audioService != null){
					audioService.playNext(bookPath, bookInfo, resetPosition);
					refreshCover(views);
				}
			}
			else {
				// A missing next track ends playback and offers the download with showAble true,
				// which also hands the message to the service; index and bookInfo step back to the
				// finished track.
				playbackEnded = true;
				playNextBook(true);
				playIndex--;
				bookInfo = seriesBookList.get(playIndex);
			}

		}catch(IndexOutOfBoundsException e) {
			// Series finished: the completion popup opens and the end message is handed to the
			// service through alertMessage and ttsRestart.
			playbackEnded = true;
			initViewerManager();
			if(audioService != null) {
				alertMessage = "재생이 끝났습니다.";
				audioService.ttsRestart();
			}
		} catch(Exception e) {
			playbackEnded = true;
			AppLog.errorTagged(TAG, "endAudio ==> "+e);
		}
	}

	/**
	 * Dismisses a popup that is still showing before replacing it, so at most one completion popup
	 * is open.
	 */
	private void initViewerManager() {
		if(viewerManager != null && viewerManager.isPopupShowing()) {
			viewerManager.dismissPopup();
		}
		viewerManager = new ReadCompletePopup(AudioPlayActivity.this, false, null, null, viewerBookInfo);
		viewerManager.show2();
	}

	/**
	 * Closes any showing dialog first. The first listener only closes; the second opens the store
	 * page for the series and closes; the third dismisses.
	 */
	private void showRentExpiredDialog() {

		if (dialog != null && dialog.isShowing ( ) ) {
			dialog.dismiss ( );
		}
		dialog = CommonDialogs.showConfirmCancelPopup(this, true, true, this.getString(R.string.noti_str), this.getString(R.string.expire_noti_audio_rent_msg), getString(R.string.cancel_str), this.getString(R.string.delete_list_str),
	    new CloseDialogListener(AudioPlayActivity.this), new StoreLinkListener(AudioPlayActivity.this), new View.OnClickListener() { @Override public void onClick(View v) {
			dialog.dismiss();
	    }});
	}

	/**
	 * Jumps to the first track when it is not expired and is downloaded; playIndex is left for the
	 * next progress broadcast to realign. Otherwise the download is offered and bookInfo goes back
	 * to the entry at playIndex.
	 */
	private void playFirstBook(){
		try {

			bookInfo = seriesBookList.get(0);

			if(TimeUtil.getBookRemainDays(bookInfo) <= 0) {
				// 대여기간 만료.
				showRentExpiredDialog();
				return;
			}

			String bookPath = FileUtil2.getBookDirectory(bookInfo.rootPath) + "book.dat";
			File f = new File(bookPath);
			if(bookInfo.progress == 101 && f.exists()) {
				bookInfo.readPostion = 0;

				if(audioService != null){
					audioService.playNext(bookPath, bookInfo, playFromStart);
				}
			}
			else {
				showNotExistDialog(bookInfo, false);
				bookInfo = seriesBookList.get(playIndex);

			}
		}catch(Exception e) {
			e.printStackTrace();
			AppLog.errorTagged(TAG, "playFrist ==> "+e);
		}
	}

	/**
	 * Offers to download a missing track. With showAble set and a bound service, the same message
	 * is also handed to the service through alertMessage and ttsRestart. Confirming runs
	 * NetworkCheckListener for this book.
	 */
	private void showNotExistDialog(BookInfo book, boolean showAble) {

		if (dialog != null && dialog.isShowing ( ) ) {
			dialog.dismiss ( );
		}

		String msg = this.getString(R.string.alert_book_file_not_exist_next_down_msg);

		if(audioService != null && showAble) {
			alertMessage = msg;
			audioService.ttsRestart();
		}

		dialog = CommonDialogs.showConfirmCancelPopup ( this, false, true, this.getString(R.string.noti_str), msg, getString(R.string.cancel_str), this.getString(R.string.confirm_str), new DismissDialogListener(AudioPlayActivity.this), new NetworkCheckListener(AudioPlayActivity.this, book),
		    new View.OnClickListener ( ) { @Override public void onClick (View v ) { dialog.dismiss ( ); }
	    });
	}

	/**
	 * Shown when only a mobile connection is available and the all-LTE setting is not "Y". Cancel
	 * toasts that the download was cancelled; confirm switches MainActivity to tab 2 and closes
	 * the player.
	 */
	final void showNetworkSettingDialog() {

		if (dialog != null) {
			dialog.dismiss ( );
		}

		dialog = CommonDialogs.showConfirmCancelPopup ( this, false, true, this.getString(R.string.noti_str), this.getString(R.string.alert_alldownload_network_setting_msg), getString(R.string.cancel_str), this.getString(R.string.confirm_str),
			new View.OnClickListener ( ) { @Override public void onClick (View v ) {
				dialog.dismiss ( );
				dialog = null;
				ToastHelper.showToastWithDuration(AudioPlayActivity.this, "다운로드가 취소되었습니다.", Toast.LENGTH_LONG);
			}
		}, new View.OnClickListener ( ) { @Override public void onClick (View v ) {
				MainActivity.instance.showTab(2);
				dialog.dismiss ( );
				dialog = null;
				finish();
			}
		}, new View.OnClickListener ( ) { @Override public void onClick (View v ) { dialog.dismiss ( ); }
	    });
	}

	/**
	 * Asks before downloading over a mobile connection; confirm requests the download through
	 * ViewerBridge's downloadRequester.
	 */
	final void showNonFreeNetworkDialog(final BookInfo book) {

		if (dialog != null) {
			dialog.dismiss ( );
		}

		dialog = CommonDialogs.showConfirmCancelPopup ( this, false, true, this.getString(R.string.noti_str), this.getString(R.string.alert_alldownload_network_nonfree_msg), getString(R.string.cancel_str), this.getString(R.string.confirm_download),
			new View.OnClickListener ( ) { @Override public void onClick (View v ) {
				dialog.dismiss ( );
				Toast.makeText(AudioPlayActivity.this, "다운로드가 취소되었습니다.", Toast.LENGTH_SHORT).show();
			}
		}, new View.OnClickListener ( ) { @Override public void onClick (View v ) {
				ViewerBridge.DownloadRequester handler = ViewerBridge.getInstance().downloadRequester;
				handler.onOpenBookRequested(book.barCode, book.subBarcode, book.fileType, book.sd, false);
				dialog.dismiss ( );
			}
		}, new View.OnClickListener ( ) { @Override public void onClick (View v ) { dialog.dismiss ( ); }
	    });
	}

	/**
	 * Brings the task forward and reads the top activity's class name. A book already in the
	 * download queue only gets a "downloading" toast. If the list screen is on top, the message
	 * goes to the service and an actionDownloadAlert broadcast with play_index lets that screen
	 * react; otherwise this screen shows the dialog.
	 */
	private void playNextBook(boolean showAble) {

		String currentClassName = "";
		ActivityManager am = (ActivityManager)getSystemService(Activity.ACTIVITY_SERVICE);
		if(am != null) {
			am.moveTaskToFront(getTaskId(), 0);
			currentClassName = am.getRunningTasks(1).get(0).topActivity.getClassName();
		}

		for (BookInfo b : DownloadManager.getInstance().getDownloadQueue()) {
			if(b.bookID == bookInfo.bookID) {
				Toast.makeText(this, "다운로드 중입니다.", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if(!currentClassName.equals(AudioListActivity.class.getName())) {

			showNotExistDialog(bookInfo, showAble);
		}
		else {

			if(audioService != null) {
				alertMessage = this.getString(R.string.alert_book_file_not_exist_next_down_msg);
				audioService.ttsRestart();
			}
			Intent msgIntent = new Intent(AudioService.actionDownloadAlert);
			msgIntent.putExtra("play_index", playIndex);
			LocalBroadcastManager.getInstance(this).sendBroadcast(msgIntent);
		}
	}

	private void updateBookInfo(Intent intent){
		// The local bookInfo shadows the field, so only the list entry changes and the current
		// track reference is left as it is.
		BookInfo bookInfo = (BookInfo) intent.getSerializableExtra("book_info");
		int size = seriesBookList.size();
		if(size <= 0)
			return;

		for (int i=0; i<size; i++) {
			BookInfo value = seriesBookList.get(i);
			// An entry must match barCode, subBarcode and bookID; only the first match is
			// replaced.
			if(value.barCode.equals(bookInfo.barCode) && value.subBarcode.equals(bookInfo.subBarcode) && value.bookID == bookInfo.bookID) {
				seriesBookList.set(i, bookInfo);
				break;
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// EINK builds return to portrait when the player closes.
		if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * These nested listeners extend the inner PlayPauseClickListener, so each constructor passes
	 * the activity through outer.super(); each overrides onClick, so no play/pause logic runs.
	 */
	static class CloseDialogListener extends PlayPauseClickListener {  final AudioPlayActivity outer;
	  CloseDialogListener(AudioPlayActivity outer) {outer.super(); this.outer = outer;}
  
	  @Override
	  public void onClick(View v) {
	    this.outer.dialog.dismiss();
	  }
	}

	static class DismissDialogListener extends PlayPauseClickListener {  final AudioPlayActivity outer;
	  DismissDialogListener(final AudioPlayActivity outer) {outer.super(); this.outer = outer;}
  
	  @Override
	  public void onClick(final View v) {
	    this.outer.dialog.dismiss();
	  }
	}

	static class DismissSecondDialogListener extends PlayPauseClickListener {  final AudioPlayActivity outer;
	  DismissSecondDialogListener(AudioPlayActivity outer) {outer.super(); this.outer = outer;}
  
	  @Override
	  public void onClick(View v) {
	    this.outer.syncDialog.dismiss();
	  }
	}

	/**
	 * Rate changes made while the service is unbound are ignored; no selection is replayed on
	 * connect.
	 */
	static class ItemSelectionListener implements AdapterView.OnItemSelectedListener {  final AudioPlayActivity outer;
	  ItemSelectionListener(final AudioPlayActivity outer) {
	    this.outer = outer;
	  }
  
	  @Override
	  public void onItemSelected(final AdapterView<?> adapter, final View view, final int position, final long id) {
	    if (this.outer.audioService != null) {
	        this.outer.audioService.setPlaybackRate(position);
	    }
	  }
  
	  @Override
	  public void onNothingSelected(final AdapterView<?> adapter) {
	  }
	}

	static class StoreLinkListener extends PlayPauseClickListener {  final AudioPlayActivity outer;
	  StoreLinkListener(AudioPlayActivity outer) {outer.super(); this.outer = outer;}
  
	  @Override
	  public void onClick(View v) {
	    // Opens the store page for the current track's rep_barcode: EINK loads it in
	    // EinkStoreActivity, SAMSUNG and ONESTORE use ACTION_VIEW, and other builds use
	    // KStoreHubActivity; the dialog then closes.
	    Uri storeUri = StoreLauncher.buildStoreUri("", this.outer, DevSettings.ebookDetailPath, this.outer.bookInfo.rep_barcode, "");
	    Intent targetIntent = null;
	    if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
	      targetIntent = new Intent(this.outer, EinkStoreActivity.class);
	      targetIntent.putExtra("load_url", storeUri.toString());
	    } else if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG)) {
	      targetIntent = new Intent(Intent.ACTION_VIEW, storeUri);
	    } else if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)) {
	      targetIntent = new Intent(Intent.ACTION_VIEW, storeUri);
	    } else {
	      targetIntent = new Intent(this.outer, KStoreHubActivity.class);
	      targetIntent.putExtra("URL", storeUri.toString());
	    }
	    this.outer.startActivity(targetIntent);
	    this.outer.dialog.dismiss();
	  }
	}

	/**
	 * Decides how to download the given book after the not-downloaded prompt is confirmed.
	 */
	static class NetworkCheckListener extends PlayPauseClickListener {  final private BookInfo bookInfo;
	   final AudioPlayActivity outer;
  
	  NetworkCheckListener(final AudioPlayActivity outer, final BookInfo bookInfo) {
	    outer.super();
	    this.outer = outer;
	    this.bookInfo = bookInfo;
	  }
  
	  @Override
	  public void onClick(final View v) {
	    this.outer.dialog.dismiss();
	    // With no usable network or a failed lock check, an error popup replaces the dialog. With
	    // a mobile connection available, the all-LTE setting chooses between the paid-data prompt
	    // ("Y") and the settings prompt. In any other case the download is requested directly.
	    if (NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock()) {
	      if (SettingInfo.getInstance().getAll_lte_yn().equals("Y")) {
	        if (NetworkUtils.isNetworkTypeAvailable(ConnectivityManager.TYPE_MOBILE)) {
	          this.outer.showNonFreeNetworkDialog(this.bookInfo);
	          return;
	        }
	      }
	      else if (NetworkUtils.isNetworkTypeAvailable(ConnectivityManager.TYPE_MOBILE)) {
	        this.outer.showNetworkSettingDialog();
	        return;
	      }
	      ViewerBridge.getInstance().downloadRequester.onOpenBookRequested(this.bookInfo.barCode, this.bookInfo.subBarcode, this.bookInfo.fileType, this.bookInfo.sd, false);
	      this.outer.dialog.dismiss();
	    } else {
	      this.outer.dialog = CommonDialogs.showConfirmPopupWithTitle(this.outer, false, this.outer.getString(R.string.noti_str), this.outer.getString(R.string.viewer_network_connection_error2), this.outer.getString(R.string.cancel_str), new NetworkErrorOkListener(this), new NetworkErrorCancelListener(this));   
	    }
	  }

	/**
	 * Reaches the activity's dialog through the enclosing NetworkCheckListener; it only closes the
	 * error popup.
	 */
	static class NetworkErrorCancelListener implements View.OnClickListener {  final NetworkCheckListener outer;
	  NetworkErrorCancelListener(final NetworkCheckListener outer) {
	    this.outer = outer;
	  }
  
	  @Override
	  public void onClick(final View v) {
	    this.outer.outer.dialog.dismiss();
	  }
	}

	/**
	 * Same path as the cancel listener; it only closes the error popup.
	 */
	static class NetworkErrorOkListener implements View.OnClickListener {  final NetworkCheckListener outer;
	  NetworkErrorOkListener(final NetworkCheckListener outer) {
	    this.outer = outer;
	  }
  
	  @Override
	  public void onClick(final View v) {
	    this.outer.outer.dialog.dismiss();
	  }
	}
	}
}
