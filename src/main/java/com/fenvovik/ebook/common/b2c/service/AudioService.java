/*
 * Runs a bound Android service that plays three kinds of audio: plain files through MediaPlayer,
 * text read aloud by one of three TTS engines, and audiobook files, which may be DRM-protected or
 * fed progressively, through FMAudioPlayer. A client binds with book metadata in the intent, calls
 * attachClient to choose the audio type and register its PlaybackCallback, and then calls loadBook
 * or playNext. Changes in playback go out three ways: the media session's PlaybackState and
 * metadata, a foreground media notification, and local broadcasts using the action strings below.
 * The shared state field decides which notification buttons appear, and a 300 ms timer reports the
 * audiobook position while isReady is set.
 */
package com.fenvovik.ebook.common.b2c.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.session.MediaButtonReceiver;

import com.dalrinex.m.audio.FMAudioPlayer;
import com.dalrinex.m.drm.DRMFile;
import com.dalrinex.m.io.DCFInputStream;
import com.dalrinex.m.movie.FMLog;
import com.dalrinex.m.movie.FMPlayer;
import com.dalrinex.m.movie.FMProgressiveManager;
import com.dalrinex.m.movie.InvalidOperationException;
import com.dalrinex.m.movie.InvalidSDKLicenseException;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.util.PicassoProvider;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2;
import com.fenvovik.ebook.common.b2c.viewer.common.tts.AndroidTtsEngine;
import com.fenvovik.ebook.common.b2c.viewer.common.tts.DioTtsEngine;
import com.fenvovik.ebook.common.b2c.viewer.common.tts.TextToSpeechManager;
import com.fenvovik.ebook.common.b2c.viewer.common.tts.TtsManagerBase;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.db.BookDao;
import app.drm.DrmUtil;
import app.handler.MessageListener;
import app.handler.SafeHandler;
import app.prefs.AppPreferences;
import com.fenvovik.ebook.common.b2c.viewer.audio.throttle.CooldownGate;
import logging.AppLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class AudioService extends Service implements
        MediaPlayer.OnCompletionListener, FMAudioPlayer.EventListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * Each action string is built from the application's package name when the class is first
     * loaded, so EBookCaseApplication.getInstance() must already return the application by then.
     * The ones sent here all go through LocalBroadcastManager, so only in-process receivers
     * registered with it see them.
     */
    public static final String actionMax = EBookCaseApplication.getInstance().getPackageName() + ".ACTION_AUDIO_MAX";
    public static final String actionDisplay = EBookCaseApplication.getInstance().getPackageName() + ".ACTION_AUDIO_DISPLAY";
    public static final String actionButtonPlay = EBookCaseApplication.getInstance().getPackageName() + ".ACTION_AUDIO_BUTTON_PLAY";
    public static final String actionButtonPause = EBookCaseApplication.getInstance().getPackageName() + ".ACTION_AUDIO_BUTTON_PAUSE";
    public static final String actionProgressive = EBookCaseApplication.getInstance().getPackageName() + ".ACTION_AUDIO_PROGRESSIVE";
    public static final String actionEnd = EBookCaseApplication.getInstance().getPackageName() + ".ACTION_AUDIO_END";
    public static final String actionError = EBookCaseApplication.getInstance().getPackageName() + ".ACTION_AUDIO_ERROR";
    public static final String actionFinish = EBookCaseApplication.getInstance().getPackageName() + ".ACTION_AUDIO_FINISH";
    public static final String actionDestroy = EBookCaseApplication.getInstance().getPackageName() + ".ACTION_AUDIO_DESTROY";

    public static final String actionClick = EBookCaseApplication.getInstance().getPackageName() + ".ACTION_AUDIO_CLICK";
    public static final String actionPlayFirst = EBookCaseApplication.getInstance().getPackageName() + ".ACTION_AUDIO_PLAY_FRIST";
    public static final String actionDisplayOnScreen = EBookCaseApplication.getInstance().getPackageName() + ".ACTION_AUDIO_DISPLAY_ON_SCREEN";
    public static final String actionListPlay = EBookCaseApplication.getInstance().getPackageName() + ".ACTION_AUDIO_LIST_PLAY";
    public static final String actionDownPlay = EBookCaseApplication.getInstance().getPackageName() + ".ACTION_AUDIO_DOWN_PLAY";
    public static final String actionDownloadAlert = EBookCaseApplication.getInstance().getPackageName() + ".ACTION_AUDIO_DOWNLOAD_ALERT";
    /**
     * Set in onCreate so the headset receiver and imageTarget can reach the running service
     * through getInstance.
     */
    private static volatile AudioService instance;
    private final String tag = AudioService.class.getSimpleName();
    private final ViewerBridge viewerBridge = ViewerBridge.getInstance();
    private TtsManagerBase ttsEngine;
    /**
     * Starts at LOAD_OK, which makes the first updateNotification call promote the service with
     * startForeground. play, pausePlayer and the FMAudioPlayer callbacks then move it between
     * PLAYING and PAUSED.
     */
    private State state = State.LOAD_OK;
    private String title;
    private String author;
    private String coverUrl;
    private SafeHandler ttsHandler;
    private final Handler handler = new Handler();
    private PlaybackCallback callback;
    private AudioManager audioManager;
    private AudioAttributes audioAttributes;
    private AudioFocusRequest focusRequest;
    /**
     * bookDuration and repTitle are static, so they outlive a single service instance.
     * bookDuration feeds the metadata duration on every notification update, and repTitle is the
     * notification's sub text.
     */
    private static int bookDuration = 0;
    private static String repTitle;
    private String ttsEngineType;
    /**
     * Created in initPlayer. playNext prepares a new file only while isReady() is true, then calls
     * block(), so requests that arrive while the gate is closed are dropped.
     */
    private CooldownGate playbackLock;
    private NotificationChannel notificationChannel;
    private String filePath;
    private BookInfo bookInfo;
    Intent broadcastIntent = null;
    FMAudioPlayer player;
    SafeHandler playerHandler;
    /**
     * Gates the timer ticks started in preparePlayer. It becomes true after the FMAudioPlayer
     * start, resume, prepare and seek callbacks, and false after stop or pause completes or when
     * setNotReady is called.
     */
    boolean isReady = true;
    /**
     * When true, initPlayer feeds the file through FMProgressiveManager, and OnStopComplete clears
     * the flag and broadcasts actionProgressive instead of actionEnd.
     */
    boolean progressiveMode = false;
    /**
     * Written by checkDrmFormat and read by preparePlayer to choose between the decrypted stream
     * and the plain path.
     */
    boolean isDrm = false;
    private FMProgressiveManager progressiveManager;
    private RandomAccessFile fileStream;
    /**
     * Checked by the feeder thread before each chunk; once it is true, the thread closes the file
     * and the manager after its current read.
     */
    protected boolean progressiveStopped;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Set by preparePlayer when it resets a started player; the next OnStopComplete consumes it
     * and skips the end-of-book pause and broadcast.
     */
    boolean isReset = false;

    /**
     * Decrypted stream handed to the player together with the path when the file is in DRM format.
     */
    DCFInputStream dcfStream = null;

    /**
     * Reacts to output-device and power events. Unplugging a wired headset and disconnecting
     * Bluetooth A2DP both pause the open viewer, turn off speech while playing, and pause the
     * player. Becoming noisy does only the first two. The receiver also handles the notification
     * tap broadcast and device idle mode changes.
     */
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.info5("onReceive state = " + intent.getAction());
            String action = intent.getAction();
            if ( action != null ) {
                if ( action.equals(AudioManager.ACTION_HEADSET_PLUG) ) {
                    // Only 0, which ACTION_HEADSET_PLUG uses for an unplugged headset, acts.
                    // Plugging in, or a missing extra that reads as -1, falls to default and does
                    // nothing.
                    int state = intent.getIntExtra("state", -1);
                    AppLog.info5("EarphoneReceiver state = " + state);
                    switch ( state ) {
                        case 0: {
                            if ( viewerBridge.getViewerState() == ViewerBridge.VIEWER.OPEN ) {
                                viewerBridge.pauseCurrentViewer();
                            }
                            if ( AudioService.this.state == State.PLAYING ) {
                                viewerBridge.setSpeechEnabled(false);
                            }
                            if (instance == null) return;
                            pausePlayer(false, false);
                        }
                        break;
                        default:
                            break;
                    }
                } else if ( action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED) ) {
                    // Any other profile state, such as connecting or connected, is ignored; a
                    // missing extra counts as disconnected.
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                    AppLog.info5("EarphoneReceiver state = " + String.valueOf(AudioService.this.state));
                    switch ( state ) {
                        case BluetoothProfile.STATE_DISCONNECTED: {
                            if ( viewerBridge.getViewerState() == ViewerBridge.VIEWER.OPEN ) {
                                viewerBridge.pauseCurrentViewer();
                            }
                            if ( AudioService.this.state == State.PLAYING ) {
                                viewerBridge.setSpeechEnabled(false);
                            }
                            if (instance == null) return;
                            pausePlayer(false, false);
                        }
                        break;
                        default:
                            break;
                    }
                } else if ( action.equals("ACTION_FOREGROUND") ) {
                    // This broadcast comes from the notification's content intent built in
                    // createForegroundIntent. callback is set only by attachClient, so a client
                    // must be attached before the notification can be tapped.
                    callback.onForeground();
                } else if (intent.getAction().equals(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED) ) {
                    // Sends the user to the home screen whenever idle mode changes in either
                    // direction. FLAG_ACTIVITY_NEW_TASK is required because a receiver's context
                    // is not an activity.
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else if ( intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY) ) {
                    if ( viewerBridge.getViewerState() == ViewerBridge.VIEWER.OPEN ) {
                        viewerBridge.pauseCurrentViewer();
                    }
                    if ( AudioService.this.state == AudioService.State.PLAYING ) {
                        viewerBridge.setSpeechEnabled(false);
                    }
                }
            }
        }
    };

    /**
     * Creates the low-importance playback channel once per service instance; IMPORTANCE_LOW posts
     * without sound, and VISIBILITY_PUBLIC shows the controls on the lock screen. The id and the
     * name are the same literal, and createNotificationBuilder posts with that id.
     */
    private void createPlaybackNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if ( notificationChannel == null ) {
                String channelId = "오디오북 재생";
                CharSequence name = "오디오북 재생";
                int importance = NotificationManager.IMPORTANCE_LOW;
                notificationChannel = new NotificationChannel(channelId, name, importance);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                // Register the channel with the system. You can't change the importance
                // or other notification behaviors after this.
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Receives transport controls and media buttons from the session. On Android 13 and later,
     * onPlay and onPause also drive the player. On earlier versions they only update the session
     * state, and the player is driven by the key handling in onMediaButtonEvent.
     */
    private final MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onStop() {
            AppLog.errorTagged("mMediaSessionCallback", "MediaSessionCompat.Callback.onStop ");
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            // The key event arrives as the EXTRA_KEY_EVENT parcelable, set either by
            // createMediaButtonIntent or by the system.
            KeyEvent ke = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            switch ( ke.getKeyCode() ) {
                // Stop does not touch the player here; the actionDestroy broadcast asks the client
                // to close.
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    LocalBroadcastManager.getInstance(AudioService.this).sendBroadcast(new Intent(actionDestroy));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    // Play and pause act directly and refresh the notification. The super call
                    // afterwards lets MediaSessionCompat map the same key to the matching callback
                    // below, and previous and next reach onSkipToPrevious and onSkipToNext only
                    // that way.
                    play(1001);
                    updateNotification(true);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    pausePlayer(false, false);
                    updateNotification(true);
                default:
                    break;
            }
            AppLog.errorTagged("mMediaSessionCallback", "MediaSessionCompat.Callback. ke " + ke.getKeyCode());
            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        @Override
        public void onPause() {
            AppLog.errorTagged("mMediaSessionCallback", "MediaSessionCompat.Callback.onPause ");
            super.onPause();
            // For AUDIO_TYPE, the MediaPlayer position is saved so that play can seekTo it on
            // resume, and the once-per-second progress reports stop.
            state = State.PAUSED;
            if (audioType != null ) {
                if ( audioType.equals(AudioType.AUDIO_TYPE) ) {
                    if (mediaPlayer != null) {
                        savedPosition = mediaPlayer.getCurrentPosition();
                        handler.removeCallbacks(progressRunnable);
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pausePlayer(false, false);
            }
            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
        }

        @Override
        public void onPlay() {
            super.onPlay();
            AppLog.errorTagged("mMediaSessionCallback", "MediaSessionCompat.Callback.onPlay ");
            // The session is activated so it keeps receiving media buttons, and then it reports
            // PLAYING.
            mediaSession.setActive(true);
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                play(1001);
            }
        }

        @Override
        public void onSeekTo(long pos) {
            // The session's long position is narrowed to int milliseconds, which holds about 24
            // days.
            seekToPosition((int) pos);
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
        }

        @Override
        public void onSkipToNext() {
            // Both skip callbacks report the transitional state and then PLAYING without moving
            // playback.
            AppLog.errorTagged("mMediaSessionCallback", "MediaSessionCompat.Callback.onSkipToNext ");
            updatePlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT);
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
        }

        @Override
        public void onSkipToPrevious() {
            AppLog.errorTagged("mMediaSessionCallback", "MediaSessionCompat.Callback.onSkipToPrevious ");
            updatePlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS);
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
        }
    };



    /**
     * Each constant carries the PlaybackStateCompat value that getPlaybackStateValue and
     * updatePlaybackState report; LOAD_OK uses 0, the value of STATE_NONE.
     */
    public enum State {
        LOAD_OK(0),
        PLAYING(PlaybackStateCompat.STATE_PLAYING),
        PAUSED(PlaybackStateCompat.STATE_PAUSED),
        STOPPED(PlaybackStateCompat.STATE_STOPPED),
        ERROR(PlaybackStateCompat.STATE_ERROR);


        public final int playbackState;

        State(int playbackState) {
            this.playbackState = playbackState;
        }
    }

    /**
     * Created only by attachClient for AUDIO_TYPE and released and nulled by releasePlayer, so the
     * null checks on it separate the plain-file path from the TTS and audiobook paths.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Binder which hands this service to bound clients.
     */
    public class LocalBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * MediaPlayer position in milliseconds, recorded on pause and used by play to seekTo before
     * starting again.
     */
    private int savedPosition;

    /**
     * Object which maintains the app's media session.
     */
    private MediaSessionCompat mediaSession;

    /**
     * Returns null until onCreate has run.
     */
    public static AudioService getInstance() {
        return instance;
    }

    /**
     * Takes the audio type and book metadata from the binding intent, so the intent must carry
     * extras. audio_rep_title replaces the static repTitle only when it is present, and a missing
     * audio_duration sets bookDuration to 0. The cover loads asynchronously into imageTarget,
     * which refreshes the notification.
     */
    @Override
    public IBinder onBind(Intent intent) {
        audioType = (AudioType) intent.getExtras().get("audioType");
        coverUrl = intent.getExtras().getString("audio_cover");
        title = intent.getExtras().getString("audio_title");
        if ( intent.getExtras().getString("audio_rep_title") != null ) {
            repTitle = intent.getExtras().getString("audio_rep_title");
        }
        author = intent.getExtras().getString("audio_author");
        bookDuration = intent.getExtras().getInt("audio_duration", 0);

        // If starting the cover request throws, the placeholder resource is loaded into the same
        // target instead.
        try {
            PicassoProvider.getPicasso(this).load(coverUrl)
                    .error(R.drawable.no_img)
                    .placeholder(R.drawable.no_img)
                    .into(imageTarget);
        } catch ( Exception e ) {
            PicassoProvider.getPicasso(this).load(R.drawable.no_img)
                    .error(R.drawable.no_img)
                    .placeholder(R.drawable.no_img)
                    .into(imageTarget);
        }

        return binder;
    }

    /**
     * When the service is created, we initialize the media session and register the receivers.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // The instance is set before the receivers are registered, because their unplug branches
        // check it before pausing.
        instance = this;

        // The session must exist before any client attaches or any notification is built, since
        // attachClient, buildNotification and updatePlaybackState use it without a null check.
        initMediaSession();

        registerReceivers();
    }

    Bitmap albumArt;
    /**
     * Picasso keeps only a weak reference to a Target, so this final field keeps the callbacks
     * alive as long as the service. Every outcome refreshes the notification. On success the
     * bitmap is scaled to 260 by 260 pixels and stored in albumArt, which updateMetadata then uses
     * instead of the launcher icon.
     */
    private final Target imageTarget = new Target() {
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            updateNotification(true);
            AppLog.logLongInfo("", "");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            updateNotification(true);
            AppLog.logLongInfo("", "");
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            bitmap.setDensity(480);
            AudioService.getInstance().albumArt = Bitmap.createScaledBitmap(bitmap, 260, 260, true);

            updateNotification(true);
            AppLog.logLongInfo("", "");
        }
    };

    /**
     * Builds an ACTION_MEDIA_BUTTON broadcast for this package that carries a key-down event. The
     * key code doubles as the request code: PendingIntents that differ only in extras count as the
     * same one, and FLAG_UPDATE_CURRENT would otherwise overwrite one button's key with another's.
     * FLAG_IMMUTABLE is added from API 23, where it exists.
     */
    private static PendingIntent createMediaButtonIntent(Context context, int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage( context.getPackageName() );
        intent.putExtra( Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode) );
        return PendingIntent.getBroadcast(context, keyCode, intent,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Wraps createMediaButtonIntent in a notification button, so a tap delivers that key to
     * onMediaButtonEvent through the session.
     */
    private NotificationCompat.Action buildAction(
            int iconId, CharSequence title, int keyCode) {
        PendingIntent intent = createMediaButtonIntent(getApplicationContext(), keyCode);
        return new NotificationCompat.Action.Builder(iconId, title, intent).build();
    }

    /**
     * Reports the MediaPlayer position to the callback every 1000 ms by posting itself again. It
     * is started on prepare or resume, and pause, stop and release remove it with removeCallbacks;
     * without that it would keep running.
     */
    Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            callback.onProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(progressRunnable, 1000);
        }
    };

    /**
     * Forwards every message that the TTS engine posts to ttsHandler to the client's onMessage,
     * when a client is attached.
     */
    private final MessageListener ttsHandlerCallback = new MessageListener() {
        @Override
        public void handleMessage(Message msg) {
            AppLog.logError(tag, "TTS Handler revice what = " + msg.what);
            AppLog.logError(tag, "TTS Handler revice arg1 = " + msg.arg1);
            AppLog.logError(tag, "TTS Handler revice arg2 = " + msg.arg2);
            if (callback != null) {
                callback.onMessage(msg);
            }
        }
    };

    /**
     * Compares two positions in whole seconds by dropping the milliseconds before subtracting. For
     * example, (65432, 65001) gives (65 − 65) × 1000 = 0, while (65432, 64999) gives (65 − 64) ×
     * 1000 = 1000. Callers treat 0 as being at the end.
     */
    private int positionDelta(int pos1, int pos2) {
        return (pos1 / 1000 - pos2 / 1000) * 1000;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        callback.onComplete();
    }

    /**
     * For AUDIO_BOOK_TYPE, stores the path and the book, creates engine "0" on a new TTS handler,
     * and builds the FMAudioPlayer through initPlayer, which starts once it is prepared. For other
     * types it reloads the existing MediaPlayer. startPosition is used only on the MediaPlayer
     * path.
     */
    public void loadBook(String path, final int startPosition, BookInfo bookInfo) {
        try {
            // Resetting to LOAD_OK first makes play(0) below take its prepareAsync branch instead
            // of the PAUSED resume branch, and sends the next notification update through
            // startForeground.
            state = State.LOAD_OK;
            if (audioType != null && audioType.equals(AudioType.AUDIO_BOOK_TYPE)) {
                filePath = path;
                this.bookInfo = bookInfo;
                ViewerBridge.getInstance().setBookInfo(bookInfo);
                ttsHandler = new SafeHandler(ttsHandlerCallback);
                createTtsEngine("0", false, 1);
                initPlayer();
            } else {
                // Without a MediaPlayer from attachClient, which happens for TTS_TYPE, NONE or a
                // null type, nothing is loaded.
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(path);
                    play(0);
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Positions of 0 or less start from the beginning; larger values are
                            // milliseconds.
                            if (startPosition > 0) {
                                mp.seekTo(startPosition);
                            }
                            mp.start();
                            callback.onPlaybackPrepared();
                            // Starts the once-per-second progress reports.
                            handler.post(progressRunnable);
                        }
                    });
                }
            }
        } catch (IOException e) {
            // Only setDataSource throws IOException here; the failure is logged and no callback
            // hears about it.
            AppLog.errorWithTrace("load", e);
        }
    }


    /**
     * Takes the viewer's audio file (ViewerBridge.playAudioSegment): with autoplay it is loaded
     * and started from startPosition (0 or less: the beginning) as loadBook does; otherwise it is
     * only kept as the current file.
     */
    public void initViewer(String path, boolean autoplay, int startPosition) {
        if (autoplay) {
            loadBook(path, startPosition, bookInfo);
        } else {
            filePath = path;
        }
    }

    /**
     * Runs on playerHandler's thread and turns internal codes into local broadcasts. Code 1 is the
     * timer tick with position, file size and write offset; code 2 says whether the play or the
     * pause button should show; code 3 reports that progressive mode has ended; code 6 reports an
     * error. Codes without a case are only logged.
     */
    MessageListener playerHandlerCallback = new MessageListener() {

        @Override
        public void handleMessage(Message msg) {
            AppLog.error2("what[" + msg.what + "], audio[" + player + "]");
            switch ( msg.what ) {
                case 1: {
                    if (player == null) return;
                    int cur = player.getCurrentPosition();
                    // Size and write offset stay 0 unless a progressive manager exists.
                    long size = 0;
                    long writePos = 0;
                    if ( progressiveManager != null ) {
                        size = progressiveManager.getFileSize();
                        writePos = progressiveManager.getWriteOffset();
                    }
                    broadcastIntent = new Intent(actionDisplay);
                    broadcastIntent.putExtra("time", cur);
                    broadcastIntent.putExtra("progressiveMode", progressiveMode);
                    broadcastIntent.putExtra("fsize", size);
                    broadcastIntent.putExtra("writePos", writePos);
                    // Each tick reads bookInfo, so it must be set while the timer runs.
                    broadcastIntent.putExtra("book_id", bookInfo.bookID);
                    broadcastIntent.putExtra("duration",  player.getDuration());
                    LocalBroadcastManager.getInstance(AudioService.this).sendBroadcast(broadcastIntent);
                }
                break;
                case 2: {
                    if ( player == null ) return;
                    if (player.isPlaying()) {
                        broadcastIntent = new Intent(actionButtonPlay);
                    } else {
                        broadcastIntent = new Intent(actionButtonPause);
                    }
                    LocalBroadcastManager.getInstance(AudioService.this).sendBroadcast(broadcastIntent);
                }
                break;
                case 3: {
                    LocalBroadcastManager.getInstance(AudioService.this).sendBroadcast(new Intent(actionProgressive));
                }
                break;
                case 6: {
                    LocalBroadcastManager.getInstance(AudioService.this).sendBroadcast(new Intent(actionError));
                }
                break;
            }
        }
    };



    /**
     * Builds the audiobook player and prepares the current filePath, and the order matters.
     * checkDrmFormat sets the isDrm flag that preparePlayer reads, and startProgressiveDownload
     * replaces filePath with the manager's file before preparePlayer opens it. If the player
     * cannot be created, the foreground notification is removed, the error is reported and
     * actionError is broadcast through code 6.
     */
    private void initPlayer() {
        playbackLock = new CooldownGate();

        playerHandler = new SafeHandler(playerHandlerCallback);

        FMPlayer.setDisableNeon();

        FMLog.setLog(FMLog.LOG_LEVEL_ALL);

        try {
            player = new FMAudioPlayer(this);
            player.setListener(this);
        } catch (IOException | InvalidSDKLicenseException e) {
            e.printStackTrace();
            stopForeground(true);
            ViewerBridge.getInstance().reportError(e, bookInfo);
            playerHandler.sendEmptyMessage(6);
            return;
        }

        checkDrmFormat();

        /* 프로그래시브 다운로드 세팅 */
        if ( progressiveMode ) {
            startProgressiveDownload();
        }

        preparePlayer(false);
    }

    /**
     * Media buttons are routed to androidx MediaButtonReceiver, which hands them to the service
     * that handles ACTION_MEDIA_BUTTON, where onStartCommand passes them to the session.
     */
    private void initMediaSession() {
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(this, MediaButtonReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent,(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
        mediaSession = new MediaSessionCompat(getApplicationContext(), "Fenvovik TTS", mediaButtonReceiver, pendingIntent);
        mediaSession.setCallback(sessionCallback);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setMediaButtonReceiver(pendingIntent);
    }

    /**
     * The same receiver object is registered once for each filter, and onDestroy unregisters it
     * with one call. The idle mode action exists only from API 23.
     */
    private void registerReceivers() {
        registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
        registerReceiver(headsetReceiver, new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED));
        registerReceiver(headsetReceiver, new IntentFilter("ACTION_FOREGROUND"));
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
            registerReceiver(headsetReceiver, new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
    }

    /**
     * Returns the PlaybackStateCompat value of the current state, which is 0 while LOAD_OK.
     */
    public int getPlaybackStateValue() {
        return state.playbackState;
    }

    /**
     * Both delegate to the attached client and serve as the text source of every TTS engine, so
     * attachClient must have run before speech starts.
     */
    public String getCallbackTitle() {
        return callback.getTitle();
    }

    public String getCallbackText() {
        return callback.getPlaybackText();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Hands ACTION_MEDIA_BUTTON intents to the session, which calls
        // sessionCallback.onMediaButtonEvent; handleIntent ignores other intents.
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Switches to another audiobook file on the calling thread's looper. The path, the book and
     * the recent-read records change before the gate check, so they change even when playbackLock
     * rejects the call. Only an accepted call updates title, duration and cover and prepares the
     * player with reset. Code 2 refreshes the button unless the gate returned early.
     */
    public void playNext(final String filePath, final BookInfo bookInfo, final boolean reset) {
        (new Handler()).post(new Runnable() {

            @Override
            public void run() {
                AppLog.error2("next");
                AudioService.this.filePath = filePath;
                AudioService.this.bookInfo = bookInfo;
                // The book DAO record is updated only when the preferences hold user credentials;
                // the recent book id is stored in every case.
                if ( AppPreferences.Companion.getInstance().hasUserCredentials() ) {
                    BookDao.getInstance().updateRecentReadBook(bookInfo);
                }
                AppPreferences.Companion.getInstance().setRecentReadBookId(bookInfo.bookID);
                try {
                    AppLog.logError("", "status [" + player.getStatus() + "]");
                    if (!playbackLock.isReady()) return;
                    playbackLock.block();
                    title = bookInfo.title;
                    bookDuration = bookInfo.playTime;
                    // An empty cover URL loads the placeholder resource directly.
                    if ( "".equals(bookInfo.coverUrl) ) {
                        PicassoProvider.getPicasso(AudioService.this).load(R.drawable.no_img)
                                .error(R.drawable.no_img)
                                .placeholder(R.drawable.no_img)
                                .into(imageTarget);
                    } else {
                        PicassoProvider.getPicasso(AudioService.this).load(bookInfo.coverUrl)
                                .error(R.drawable.no_img)
                                .placeholder(R.drawable.no_img)
                                .into(imageTarget);
                    }
                    // Passing reset through makes the coming OnStopComplete skip the end-of-book
                    // broadcast when reset is true.
                    preparePlayer(reset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                playerHandler.sendEmptyMessage(2);
            }

        });
    }

    /**
     * Cancels the previous position timer, resets a started player and opens filePath, through the
     * decrypted stream when isDrm is set. It then starts a new timer that posts code 1 every 300
     * ms, the first at once, whenever isReady is set. A data source failure is reported and
     * broadcast as actionError, and the timer still starts. The player reports readiness through
     * OnPreparedComplete, which seeks and starts.
     */
    private void preparePlayer(boolean reset) {
        if ( timer != null ) {
            // timerTask is assigned together with timer, so it is set whenever timer is.
            timerTask.cancel();
            timer.cancel();
        }
        // Only a player at or past STARTED is reset; isReset keeps the caller's flag for
        // OnStopComplete.
        if (player != null && player.getStatus() >= FMAudioPlayer.MEDIA_PLAYER_STARTED ) {
            isReset = reset;
            player.reset();
        }

        try {
            if ( isDrm ) {
                File file = new File(filePath);
                // A null stream leaves the data source unset and is only logged.
                dcfStream  = (DCFInputStream) DrmUtil.openDecryptedStream(file, bookInfo);
                if ( dcfStream != null ) {
                    player.setDataSource(filePath, dcfStream);
                } else {
                    AppLog.logDebug("", "Check 7");
                }

            } else {
                player.setDataSource(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopForeground(true);
            ViewerBridge.getInstance().reportError(e, bookInfo);
            playerHandler.sendEmptyMessage(6);
        }

        // The argument true makes the timer thread a daemon, so it does not keep the process
        // alive.
        timer = new Timer(true);
        timerTask = new TimerTask() {

            @Override
            public boolean cancel() {
                return super.cancel();
            }

            @Override
            public void run() {
                if (isReady) {
                    playerHandler.sendEmptyMessage(1);
                }
            }
        };
        timer.schedule(timerTask, 0, 300);
    }

    /**
     * Tears down in order: the TTS engine and MediaPlayer, the cover request, the receivers, the
     * timer, the session with notification ids 1 and 2, and finally the foreground state.
     * finishService and onTaskRemoved stop the audiobook player before their stopSelf leads here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer(-1);
        Picasso.get().cancelRequest(imageTarget);
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; it is logged and teardown continues.
            unregisterReceiver(headsetReceiver);
        } catch ( IllegalArgumentException e ) {
            e.printStackTrace();
            AppLog.errorTagged(tag, "IllegalArgumentException :: " + e);
        }
        if ( timer != null ) {
            timer.cancel();
        }
        timer = null;
        player = null;

        mediaSession.release();
        mediaSession.setActive(false);
        NotificationManagerCompat.from(AudioService.this).cancel(1);
        NotificationManagerCompat.from(AudioService.this).cancel(2);

        stopForeground(true);
    }

    /**
     * For audiobooks, options 0, 1 and 2 pass through as the same play rate, and any other value
     * becomes 0, so 5 gives 0. For every other type the raw option goes unchanged to the TTS
     * engine's setSpeed.
     */
    public void setPlaybackRate(int repeatOption) {
        if (audioType != null && audioType.equals(AudioType.AUDIO_BOOK_TYPE) ) {
            int playRate;
            switch ( repeatOption ) {
                case 0:
                    playRate = 0;
                    break;
                case 1:
                    playRate = 1;
                    break;
                case 2:
                    playRate = 2;
                    break;
                default:
                    playRate = 0;
            }
            try {
                player.setPlayRate(playRate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ttsEngine != null) {
            ttsEngine.setSpeed(repeatOption);
        }
    }

    /**
     * Stops the audiobook player unless it is already STOPPED, cancels the position timer and ends
     * the service, which then runs onDestroy.
     */
    public void finishService() {
        AppLog.error2("finish");
        if ( player != null ) {
            if ( player.getStatus() != FMAudioPlayer.MEDIA_PLAYER_STOPPED ) {
                player.stopPlayback();
            }
        }
        if ( timer != null ) {
            timer.cancel();
        }
        stopSelf();
    }

    /**
     * Broadcast sent when the notification is tapped.
     */
    private PendingIntent createForegroundIntent() {
        // Both branches build the same ACTION_FOREGROUND broadcast, which headsetReceiver catches.
        // From Android 12 every PendingIntent must declare its mutability, hence FLAG_IMMUTABLE
        // there. Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent.
        Intent _intent;
        int flag;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            _intent = new Intent("ACTION_FOREGROUND");
            flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            _intent = new Intent("ACTION_FOREGROUND");
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return PendingIntent.getBroadcast(this, 0, _intent, flag);
    }

    /**
     * Builds the media notification from the session metadata. In ERROR state it has neither
     * buttons nor media style. Otherwise it has four buttons, Previous, Play/Pause, Next and
     * Close, and indices 0, 1 and 2 show in the compact view. LOAD_OK counts as playing, so a
     * freshly loaded book shows Pause.
     */
    private Notification buildNotification() {
        NotificationCompat.Builder builder = createNotificationBuilder(getApplicationContext(), mediaSession);
        builder.setContentIntent( createForegroundIntent() );
        builder.setWhen(0);
        // From Lollipop the status bar draws small icons as silhouettes, so the white variant is
        // used there.
        builder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.push_white : R.drawable.push_color);

        if ( state != State.ERROR ) {
            builder.addAction(buildAction(
                    R.drawable.push_btn_media_before_sentence,
                    "Previous",
                    KeyEvent.KEYCODE_MEDIA_PREVIOUS));

            // Play/Pause button
            if (state == State.LOAD_OK || state == State.PLAYING) {
                builder.addAction(buildAction(R.drawable.push_btn_media_pause, "Pause", KeyEvent.KEYCODE_MEDIA_PAUSE));
            } else {
                builder.addAction(buildAction(R.drawable.push_btn_media_play, "Play", KeyEvent.KEYCODE_MEDIA_PLAY));
            }

            builder.addAction(buildAction(
                    R.drawable.push_btn_media_next_sentence,
                    "Next",
                    KeyEvent.KEYCODE_MEDIA_NEXT));

            builder.addAction(buildAction(
                    R.drawable.push_btn_media_close,
                    "Close",
                    KeyEvent.KEYCODE_MEDIA_STOP));

            builder.setStyle(
                    new androidx.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(0, 1, 2)
                            .setMediaSession(mediaSession.getSessionToken())
                            .setShowCancelButton(true)
                            .setCancelButtonIntent(createMediaButtonIntent(getApplicationContext(), KeyEvent.KEYCODE_MEDIA_STOP)));
        }

        return builder.build();
    }

    /**
     * Reads title, subtitle and icon from the session's current metadata, so updateMetadata must
     * have set it first, which updateNotification does. Dismissing the notification sends the stop
     * key, which onMediaButtonEvent turns into actionDestroy.
     */
    private static NotificationCompat.Builder createNotificationBuilder(
            Context context,
            MediaSessionCompat mediaSession) {
        MediaControllerCompat controller = mediaSession.getController();
        MediaDescriptionCompat description = controller.getMetadata().getDescription();
        // This id must match the channel registered in createPlaybackNotificationChannel; on O and later
        // a notification posted to an unknown channel is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "\uC624\uB514\uC624\uBD81 \uC7AC\uC0DD");
        builder.setLargeIcon(description.getIconBitmap())
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setSubText(repTitle)
                .setContentIntent(controller.getSessionActivity())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDeleteIntent(createMediaButtonIntent(context, KeyEvent.KEYCODE_MEDIA_STOP));
        return builder;
    }

    /**
     * Returns 0 when there is no MediaPlayer, which covers the TTS and audiobook paths.
     */
    public int getDuration() {
        if (mediaPlayer != null) {
            return  mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Starts playback.
     */
    public void play(int type) {
        // Audiobooks continue only when focus is granted at once; a delayed grant starts them
        // later through onAudioFocusChange. Otherwise a paused MediaPlayer resumes from
        // savedPosition and any other state prepares asynchronously, after which the state becomes
        // PLAYING and a present TTS engine starts speaking with type.
        if (audioType != null && audioType.equals(AudioType.AUDIO_BOOK_TYPE) ) {
            if ( requestAudioFocus() == true ) {
                resumeOrRestart(type, player.getDuration());
            }
            return;
        }
        if (mediaPlayer != null) {
            if (state == State.PAUSED) {
                mediaPlayer.seekTo(savedPosition);
                mediaPlayer.start();
                handler.post(progressRunnable);
            } else {
                mediaPlayer.prepareAsync();
            }
        }
        state = State.PLAYING;

        if (player != null && !player.isPlaying()) {
            setState(State.PLAYING);
            updatePlaybackState(state.playbackState);
        }
        if (ttsEngine != null) {
            setState(State.PLAYING);
            updatePlaybackState(state.playbackState);
            ttsEngine.startSpeech(type);
        }
    }

    /**
     * Requests permanent focus for media playback with this service as the listener. On O and
     * later it builds an AudioFocusRequest that accepts a delayed gain and keeps it in
     * focusRequest for pausePlayer to abandon. Only AUDIOFOCUS_REQUEST_GRANTED returns true; a
     * delayed or failed request returns false.
     */
    private boolean requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Request audio focus for playback, this registers the afChangeListener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
        }
        // The value stays -1 when audioManager is null below O, which returns false.
        int result = -1;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(audioAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(this)
                            .build();
            result = audioManager.requestAudioFocus(focusRequest);
            AppLog.warnTagged("focus", "focus = " + result);
        } else if (audioManager != null) {
            result = audioManager.requestAudioFocus(AudioService.this,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            AppLog.warnTagged("focus", "focus request failed");
        }

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Decides how to continue a stopped or paused audiobook. A position within the last whole
     * second of audioFileMaxPos restarts from 0. After playback completion the book reloads with
     * readPostion set to the percent from toPercent. A paused player simply resumes. For example,
     * max 300500 and position 300200 give delta 0, so the book restarts. Code 2 then refreshes the
     * button.
     */
    private void resumeOrRestart(int position, int audioFileMaxPos) {
        if (player == null) return;

        if (player.isPlaying()) {
            AppLog.error2("is play [" + player.getStatus() + "]");
        } else {
            try {
                if (positionDelta(audioFileMaxPos, position) == 0) {
                    bookInfo.readPostion = 0;
                    if (player.getStatus() == FMAudioPlayer.MEDIA_PLAYER_STARTED) {
                        player.stopPlayback();
                    }
                    preparePlayer(true);
                } else if (player.getStatus() == FMAudioPlayer.MEDIA_PLAYER_PLAYBACK_COMPLETE) {
                    bookInfo.readPostion = toPercent(position, audioFileMaxPos);
                    preparePlayer(true);
                } else if (player.getStatus() == FMAudioPlayer.MEDIA_PLAYER_PAUSED ) {
                    setState(State.PLAYING);
                    updatePlaybackState(state.playbackState);
                    player.resume();
                }
            } catch (InvalidOperationException e) {
                e.printStackTrace();
            }
            playerHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Gives playTime as a truncated percent of playTimeMax, so 30000 of 120000 gives 25. A max of
     * 0 divides by a double zero, giving infinity or NaN, which the long cast turns into
     * Long.MAX_VALUE or 0.
     */
    private long toPercent(int playTime, int playTimeMax) {
        return (long) (playTime / (double) playTimeMax * 100);
    }

    /**
     * Stops playback.
     */
    public void stop(int errCode) {
        // Marks the service STOPPED and asks the TTS engine to stop with errCode. On the
        // MediaPlayer path it reports -1 with the current position to onStopped and ends the
        // progress reports.
        state = State.STOPPED;
        if ( ttsEngine != null ) {
            ttsEngine.requestStop(errCode);
        }
        if (mediaPlayer != null) {
            reportProgress(-1);
            handler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * Reports that the music has stopped.
     * @param errCode which signifies if music finished correctly or was canceled early.
     */
    public void reportProgress(int errCode) {
        // The position comes only from the MediaPlayer, so nothing is reported on the TTS and
        // audiobook paths.
        if (mediaPlayer != null) {
            int dur = mediaPlayer.getCurrentPosition();
            if (callback != null) {
                callback.onStopped(errCode, dur);
            }
        }
    }

    public void seekToPosition(int i) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(i);
        }
        // The audiobook player only (seekAudio returns without it); the EPUB's audio has no bookInfo.
        if (player != null) seekAudio(i, bookInfo.playTime);
    }

    /**
     * Seeks a started audiobook and keeps it playing or paused. When the target falls in the same
     * whole second as maxPos, it pauses and broadcasts actionEnd with reset true: with max 300500,
     * position 300200 ends, while 299900 gives delta 1000 and does not. A player that has not
     * started only gets an actionDisplay broadcast at the requested position. An
     * InvalidOperationException refreshes the button.
     */
    private void seekAudio(int position, int maxPos) {
        if (player == null) return;
        try {
            if (player.getStatus() >= FMAudioPlayer.MEDIA_PLAYER_STARTED) {
                player.seekTo(position, player.isPlaying());
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                if (positionDelta(maxPos, position) != 0 ) return;
                //전체길이와 1초이내이면
                if ( player.isPlaying() )  {
                    setState(State.PAUSED);
                    updatePlaybackState(state.playbackState);
                    player.pause();
                }
                if ( player == null ) return;
                broadcastIntent = new Intent(actionEnd);
                broadcastIntent.putExtra("reset", true);
                broadcastIntent.putExtra("time", position);
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            } else {
                long size = 0;
                long writePos = 0;
                if ( progressiveManager != null ) {
                    size = progressiveManager.getFileSize();
                    writePos = progressiveManager.getWriteOffset();
                }
                broadcastIntent = new Intent(actionDisplay);
                broadcastIntent.putExtra("time", position);
                broadcastIntent.putExtra("progressiveMode", progressiveMode);
                broadcastIntent.putExtra("fsize", size);
                broadcastIntent.putExtra("writePos", writePos);
                broadcastIntent.putExtra("book_id", bookInfo.bookID);
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            }
        } catch (InvalidOperationException e) {
            playerHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Supplies the media session with a playback state (to be displayed in the status bar).
     * @param playbackState to display.
     */
    private void updatePlaybackState(int playbackState) {
        // The action mask lets controllers offer play, pause, skip and seek in every state. The
        // position is -1, the unknown value, when there is no FMAudioPlayer. Speed 1.0 together
        // with the current elapsedRealtime lets controllers extrapolate the position.
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        builder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SEEK_TO);
        long time = -1;
        if ( player != null ) {
            time = player.getCurrentPosition();
        }
        builder.setState(playbackState, time, 1.0f, SystemClock.elapsedRealtime());
        mediaSession.setPlaybackState(builder.build());
    }

    /**
     * Stops the timer ticks until the next FMAudioPlayer callback sets isReady again.
     */
    public void setNotReady() {
        isReady = false;
    }

    /**
     * Only stores the URL; no image is loaded.
     */
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * Supplies the media session with metadata (to be displayed in the status bar).
     */
    private void updateMetadata(long duration) {
        // Publishes the title, the author as both author and artist, and the duration, and puts
        // the cover under three bitmap keys. Until albumArt has loaded, the launcher icon is
        // decoded from resources on each call.
        if (mediaSession == null) {
            return;
        }
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);//book_title
        builder.putString(MediaMetadataCompat.METADATA_KEY_AUTHOR, author);//book_author
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, author);//book_author
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt == null ? BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher) : albumArt);
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, albumArt == null ? BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher) : albumArt);
        builder.putBitmap("android.media.metadata.DISPLAY_ICON", albumArt == null ? BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher) : albumArt);
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
        mediaSession.setMetadata(builder.build());
    }

    /**
     * Updates the notification which shows the current media state (playing, paused, duration), cover art, author, title.
     */
    private void updateNotification(boolean hasMetaData) {
        // Metadata is refreshed first because buildNotification reads it. With hasMetaData,
        // LOAD_OK creates the channel and promotes the service with startForeground(1), PAUSED and
        // PLAYING post id 1 again, and STOPPED or ERROR leave the notification as it is. Without
        // it, the foreground state and id 1 are removed.
        updateMetadata(bookDuration);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(AudioService.this.getApplicationContext());
        if ( hasMetaData ) {
            switch ( state ) {
                case LOAD_OK:
                    createPlaybackNotificationChannel();
                    Notification build = buildNotification();
                    startForeground(1, build);
                    break;
                case PAUSED:
                case PLAYING:
                    build = buildNotification();
                    notificationManager.notify(1, build);
                    break;
            }
        } else {
            stopForeground(true);
            notificationManager.cancel(1);
        }
    }

    /**
     * Clears the field first so that createTtsEngine builds a new engine from the saved setting
     * and starts speaking, instead of only stopping the old one.
     */
    public void resetTts() {
        ttsEngine = null;
        createTtsEngine(ViewerSettings2.getInstance().getTtsChange(AudioService.this), true, -1);
    }

    /**
     * Every call refreshes the notification, so the Play/Pause button follows the state.
     */
    public void setState(State state) {
        this.state = state;
        updateNotification(true);
    }

    /**
     * Passes option to the TTS engine's stopEngine, then releases and nulls the MediaPlayer so
     * that later calls skip its path. The FMAudioPlayer is not touched here.
     */
    public void releasePlayer(int option) {
        if (ttsEngine != null) {
            ttsEngine.stopEngine(option);
        }
        if (mediaPlayer != null) {
            handler.removeCallbacks(progressRunnable);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Pauses only a playing audiobook, but sends code 2 in every case so the UI button matches the
     * real player state.
     */
    private void pausePlayback() {
        if ( player == null ) return;
        try {
            if ( player.isPlaying() ) {
                setState(State.PAUSED);
                updatePlaybackState(state.playbackState);
                player.pause();
            }
        } catch (InvalidOperationException e) {
            e.printStackTrace();
        }
        playerHandler.sendEmptyMessage(2);
    }

    /**
     * Starts a prepared or paused audiobook only when it is not already playing and focus is
     * granted; a denied request leaves the state unchanged. A RuntimeException from the player is
     * only logged.
     */
    public void startPlayback() {
        try {
            AppLog.logDebug("", "isPlaying");
            if ( player != null ) {
                if ( !player.isPlaying()) {
                    if ( requestAudioFocus() == false ) return;
                    setState(State.PLAYING);
                    updatePlaybackState(state.playbackState);
                    player.start();
                    mediaSession.setActive(true);
                }
            }
        } catch (RuntimeException e) {
            AppLog.logDebug("", e.getMessage());
        } catch (InvalidOperationException e) {
            e.printStackTrace();
        }
    }

    /**
     * The start, resume, prepare and seek completions set isReady, and the stop and pause
     * completions clear it, which switches the 300 ms position broadcasts on and off.
     */
    @Override
    public void OnStartComplete() {
        AppLog.logDebug("", "OnStartComplete");
        isReady = true;
    }

    /**
     * After a stop in progressive mode, the mode is switched off and actionProgressive is
     * broadcast. After a reset requested by preparePlayer, only isReset is cleared. Otherwise the
     * book has ended, so the state becomes PAUSED and actionEnd carries the final position.
     */
    @Override
    public void OnStopComplete() {
        AppLog.debugTagged(tag, "OnStopComplete");
        AppLog.warnTagged(tag, "isReset ==> " + isReset);
        if ( progressiveMode ) {
            progressiveMode = false;
            playerHandler.sendEmptyMessage(3);
        } else {

            if ( isReset ) {
                isReset = false;
            } else {
                if ( player != null ) {
                    setState(State.PAUSED);
                    updatePlaybackState(state.playbackState);
                    broadcastIntent = new Intent(actionEnd);
                    broadcastIntent.putExtra("time", player.getCurrentPosition());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                }
            }
        }
        isReady = false;
    }

    @Override
    public void OnPauseComplete() {
        AppLog.logDebug("", "OnPauseComplete");
        isReady = false;
    }

    @Override
    public void OnPauseBuffering() {

    }

    @Override
    public void OnResumeComplete() {
        isReady = true;
    }

    /**
     * Broadcasts actionMax with bookInfo.playTime and resumes from bookInfo.readPostion. For a
     * positive position it pauses a playing player, starts one that is only PREPARED, seeks and
     * broadcasts actionDisplay. It then starts playback unless the position is at or past
     * playTime, in which case only the button refreshes. A position of 0 or less starts from the
     * beginning, and the session is activated in every case.
     */
    @Override
    public void OnPreparedComplete() {
        AppLog.logDebug("", "OnPreparedComplete");

        int cur = 0;
        playerHandler.sendEmptyMessage(4);

        int max = bookInfo.playTime;
        broadcastIntent = new Intent(actionMax);
        broadcastIntent.putExtra("duration", max);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        isReady = true;

        int readPosition = 0;
        try {
            // readPostion is cast to int, and negative values are clamped to 0.
            readPosition = (int) bookInfo.readPostion;
            if ( readPosition < 0 ) readPosition = 0;
        } catch (NumberFormatException e) {
            readPosition = 0;
        }

        long size = 0;
        long writePos = 0;
        if (readPosition > 0) {
            try {
                if (player.isPlaying()) {
                    setState(State.PAUSED);
                    updatePlaybackState(state.playbackState);
                    player.pause();
                }
                AppLog.logDebug("", "readPosition = " + readPosition + " audio = " + player.getStatus());
                if ( player.getStatus() >= FMAudioPlayer.MEDIA_PLAYER_STARTED || player.getStatus() == FMAudioPlayer.MEDIA_PLAYER_PREPARED   ) {
                    /* 다시불렀다가 seek 하지 않은 케이스면 시간이 증가되도록 start 호출 */
                    if ( player.getStatus() == FMAudioPlayer.MEDIA_PLAYER_PREPARED ) startPlayback();
                    player.seekTo(readPosition, player.isPlaying());
                    updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                    cur = readPosition;
                }

                if ( progressiveManager != null ) {
                    size = progressiveManager.getFileSize();
                    writePos = progressiveManager.getWriteOffset();
                }

                broadcastIntent = new Intent(actionDisplay);
                broadcastIntent.putExtra("time", cur);
                broadcastIntent.putExtra("progressiveMode", progressiveMode);
                broadcastIntent.putExtra("fsize", size);
                broadcastIntent.putExtra("writePos", writePos);
                broadcastIntent.putExtra("book_id", bookInfo.bookID);
                if ( player != null ) {
                    broadcastIntent.putExtra("duration",  max);
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

                // For example, playTime 600000 with readPosition 600000 gives cur ≥ max, so the
                // book stays paused at its end.
                if (cur >= max) {
                    playerHandler.sendEmptyMessage(2);
                } else {
                    startPlayback();
                }
            } catch (InvalidOperationException e) {
                playerHandler.sendEmptyMessage(2);
            }
        } else {
            startPlayback();
        }
         mediaSession.setActive(true);
    }

    @Override
    public void OnSeekComplete() {
        AppLog.logDebug("", "OnSeekComplete");
        isReady = true;
    }

    /**
     * Feeds filePath into FMProgressiveManager. The first 512 KiB initialises it with the full
     * file length, up to two more 512 KiB chunks follow at once, and a background thread adds 500
     * KiB per second. For a 3 MiB file, 1.5 MiB goes in immediately, and the remaining 1,572,864
     * bytes take three full chunks and one chunk of 36,864 bytes. filePath is then pointed at the
     * manager's file for preparePlayer. A failure to open or read reports an error and broadcasts
     * actionError.
     */
    public void startProgressiveDownload() {
        if ( !progressiveMode ) return;
        progressiveManager = new FMProgressiveManager();
        byte[] buff = new byte[1024 * 512];

        try {
            fileStream = new RandomAccessFile(filePath, "r");
            int length = (int) fileStream.length();

            fileStream.read(buff);
            progressiveManager.initWithData(buff, length, null);

            for(int i = 0; i < 2; i++) {
                int ret = fileStream.read(buff);
                if(ret < 0) {
                    break;
                }
                progressiveManager.addData(buff, ret);
            }

        } catch (FileNotFoundException e) {
            AppLog.errorTagged("DownloadManager", "file not found");
            stopForeground(true);
            ViewerBridge.getInstance().reportError(e, bookInfo);
            playerHandler.sendEmptyMessage(6);
            e.printStackTrace();
            return;
        } catch (IOException e) {
            AppLog.errorTagged("DownloadManager", "io");
            stopForeground(true);
            ViewerBridge.getInstance().reportError(e, bookInfo);
            playerHandler.sendEmptyMessage(6);
            e.printStackTrace();
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                byte[] buff = new byte[1024 * 500];
                // Feeds one 500 KiB chunk per second until end of file, a read error, or until
                // progressiveStopped is set, then closes both the file and the manager.
                while(!progressiveStopped) {
                    try {
                        int ret = fileStream.read(buff);
                        if(ret < 0) {
                            break;
                        }
                        progressiveManager.addData(buff, ret);
                        Thread.sleep(1000);
                    } catch(IOException e) {
                        AppLog.errorWithTrace("Complete Progressive Thread", e);
                        break;
                    } catch(InterruptedException e) {
                        // An interrupt is logged, and the loop goes on with the next read.
                        AppLog.errorWithTrace("Complete Progressive Thread", e);
                    }
                }

                try {
                    fileStream.close();
                    progressiveManager.close();
                    AppLog.logError("", "Complete Progressive Thread");
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        filePath = progressiveManager.getFilePath();
        progressiveStopped = false;
    }

    /**
     * Sets isDrm by asking DRMFile whether filePath is in DRM format. A read error is logged and
     * leaves isDrm as it was. preparePlayer relies on the field rather than the returned value.
     */
    public boolean checkDrmFormat() {
        DRMFile file;
        // .dcf 파일이 drm 인지 점검하도록 한다.
        file = new DRMFile( filePath );
        try {
            isDrm = file.isDRMFormat();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * AUDIO_TYPE uses the MediaPlayer, TTS_TYPE a TTS engine and AUDIO_BOOK_TYPE the
     * FMAudioPlayer; attachClient sets up nothing for NONE.
     */
    public enum AudioType {
        NONE,
        AUDIO_TYPE,
        TTS_TYPE,
        AUDIO_BOOK_TYPE,
    }

    /**
     * Implemented by the client UI. It receives playback events on the MediaPlayer path, supplies
     * the text the engines read through getTitle and getPlaybackText, handles the notification
     * tap, and gets the raw TTS handler messages.
     */
    public interface PlaybackCallback {
        // 재생관련
        void onStopped(int code, int position);
        void onProgress(int progress);
        void onComplete();
        void onPlaybackPrepared();

        // ui 갱신
        String getTitle();
        String getPlaybackText();
        void onForeground();

        // tts callback
        void onMessage(Message msg);
    }

    /**
     * Sets the callback which interacts with the UI.
     * @param callback to register.
     */
    public void attachClient(AudioType audioType,MediaControllerCompat.Callback mediaControllerCallback, Handler handler,
                             final PlaybackCallback callback
    ) {
        // The type decides which backend is built here: AUDIO_TYPE creates a MediaPlayer that
        // reports completion to this service, TTS_TYPE creates the engine, and the audiobook type
        // waits for loadBook. For AUDIO_TYPE this call must come before loadBook, which otherwise
        // finds no MediaPlayer.
        this.audioType = audioType;
        switch (audioType ) {
            case AUDIO_TYPE:
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnCompletionListener(this);
                break;
            case TTS_TYPE:
                initTtsType();
                break;
            default:
        }
        mediaSession.getController().registerCallback(mediaControllerCallback,handler);
        this.callback = callback;

    }

    /**
     * The callback must be the same object that was passed to attachClient.
     */
    public void removeCallback(MediaControllerCompat.Callback mediaControllerCallback) {
        mediaSession.getController().unregisterCallback(mediaControllerCallback);
    }


    /**
     * A saved setting of "1" becomes "2" when the last used TTS preference is "2", and "0"
     * otherwise, so this path builds only the "0" engine or the default engine. The handler is
     * created before the engine, which posts to it.
     */
    private void initTtsType() {
        ttsEngineType = ViewerSettings2.getInstance().getTtsChange(this);
        if (Objects.equals(ttsEngineType, "1")) {
            if (AppPreferences.Companion.getInstance().getTtsLast().equals("2")) {
                ttsEngineType = "2";
            } else {
                ttsEngineType = "0";
            }
        }
        ttsHandler = new SafeHandler(ttsHandlerCallback);
        createTtsEngine(ttsEngineType, false, -1);
    }

    /**
     * Saves the engine choice and asks for an engine that starts speaking; if one already exists,
     * createTtsEngine only stops it.
     */
    public void saveTtsEngine(String engineType) {
        ViewerSettings2.getInstance().setTtsChange(getApplicationContext(), engineType);
        createTtsEngine(engineType, true, -1);
    }

    /**
     * Type "0" builds DioTtsEngine, "1" builds TextToSpeechManager and anything else builds
     * AndroidTtsEngine; each posts to ttsHandler and reads its text from the client callback. An
     * existing engine is only stopped with code 101 and kept, so callers that want a new engine
     * clear ttsEngine first, as resetTts does. engineType must be non-null when no engine exists.
     */
    public void createTtsEngine(String engineType, boolean startSpeech, int index) {
        if (ttsEngine != null) {
            ttsEngine.stopEngine(101);
        } else {
            if (engineType.equals("0")) {
                ttsEngine = new DioTtsEngine(this, ttsHandler,new TtsManagerBase.SelectionSource() {
                    @Override
                    public String getSelectedText() {
                        return getCallbackTitle();
                    }

                    @Override
                    public String getText() {
                        return getCallbackText();
                    }
                }, startSpeech, index);
            } else if (engineType.equals("1")) {
                ttsEngine = new TextToSpeechManager(this, ttsHandler, new TtsManagerBase.SelectionSource() {
                    @Override
                    public String getSelectedText() {
                        return getCallbackTitle();
                    }

                    @Override
                    public String getText() {
                        return getCallbackText();
                    }
                }, startSpeech ,index);
            } else {
                ttsEngine = new AndroidTtsEngine(this, ttsHandler, new TtsManagerBase.SelectionSource() {
                    @Override
                    public String getSelectedText() {
                        return getCallbackTitle();
                    }

                    @Override
                    public String getText() {
                        return getCallbackText();
                    }
                }, startSpeech ,index);
            }
        }

    }

    /**
     * Set by onBind from the intent extras and again by attachClient. While it is null, play,
     * pausePlayer and setPlaybackRate take their non-audiobook branches.
     */
    private AudioType audioType;
    /**
     * Passes both flags to the engine's setKeepPosition; setViewerFlag reuses this method.
     */
    public void ttsUpdate(boolean isDisable, boolean tocNext) {
        if (ttsEngine != null) {
            ttsEngine.setKeepPosition(isDisable, tocNext);
        }
    }

    public void ttsSetSpeed(int type) {
        if (ttsEngine != null) {
            ttsEngine.setSpeed(type);
        }
    }

    /**
     * Marks the service STOPPED without refreshing the notification, then asks the engine for a
     * front stop.
     */
    public void ttsStop() {
        state = State.STOPPED;
        if (ttsEngine != null) {
            ttsEngine.requestStopFront();
        }
    }

    public void ttsPause() {
        if (ttsEngine != null) {
            ttsEngine.requestPause(false);
        }
    }

    public void ttsRestart() {
        if (ttsEngine != null) {
            ttsEngine.startSpeech(1003);
        }
    }

    /**
     * A gain resumes with play(0) and the session's play control. A change of 0 and a permanent
     * loss both pause, and the 0 case also sends pause through the session. Transient losses and
     * ducking fall through unhandled.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        AppLog.warnTagged("focus", "focus change= " + focusChange);
        switch ( focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN: {
                play(0);
                mediaSession.getController().getTransportControls().play();
            }
            break;
            case 0: {
                pausePlayer(false, false);
                mediaSession.getController().getTransportControls().pause();
            }
            break;
            case AudioManager.AUDIOFOCUS_LOSS: {
                pausePlayer(false, false);
            }
            break;
        }
    }

    /**
     * Pauses playback.
     */
    public void pausePlayer(boolean isDisable, boolean tocNext) {
        // The state becomes PAUSED at once, but the notification refreshes here only when tocNext
        // is set. Audiobooks abandon focus and pause through pausePlayback, which refreshes it.
        // Otherwise the TTS engine pauses with isDisable, or the MediaPlayer pauses and saves its
        // position.
        state = State.PAUSED;
        if (tocNext) {
            setState(state);
            updatePlaybackState(state.playbackState);
        }

        if (audioType != null && audioType.equals(AudioType.AUDIO_BOOK_TYPE) ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // audioManager and focusRequest are the ones stored by the last requestAudioFocus.
                audioManager.abandonAudioFocusRequest(focusRequest);
            } else {
                audioManager.abandonAudioFocus(this);
            }
            pausePlayback();
            return;
        }
        if (ttsEngine != null) {
            ttsEngine.requestPause(isDisable);
        } else if (mediaPlayer != null) {
            mediaPlayer.pause();
            savedPosition = mediaPlayer.getCurrentPosition();
            handler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * Removing the app's task stops the audiobook and ends the service in the same way as
     * finishService.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        if ( player != null ) {
            if ( player.getStatus() != FMAudioPlayer.MEDIA_PLAYER_STOPPED ) {
                player.stopPlayback();
            }
        }
        if ( timer != null ) {
            timer.cancel();
        }
        stopSelf();
    }

    // The viewers' read-aloud controls (count-down start, speaker, bracket reading) handed to the engine.
    public void requestNext() {
        if (ttsEngine != null) {
            ttsEngine.setCountDown();
        }
    }

    /**
     * Passes voice straight to the engine's setVoice.
     */
    public void updateViewerPosition(int voice) {
        if (ttsEngine != null) {
            ttsEngine.setVoice(voice);
        }
    }

    /**
     * Calls ttsUpdate with isDisable true and readBracket as the tocNext flag.
     */
    public void setViewerFlag(boolean readBracket) {
        ttsUpdate(true, readBracket);
    }

    /**
     * Lets the system keyguard back that the screen-off receiver (kept registered by ScreenService)
     * held off for speech mode; SpeechModeActivity's lock button calls it before the screen closes.
     */
    public void restoreKeyguard() {
        com.fenvovik.ebook.common.b2c.viewer.common.lockscreen.ScreenService.restoreKeyguard();
    }
}
