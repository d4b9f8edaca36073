package com.dalrinex.m.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.PlaybackParams;
import android.os.Build;

import com.dalrinex.m.io.DCFInputStream;
import com.dalrinex.m.movie.EmptyAlbumArtException;
import com.dalrinex.m.movie.FMLog;
import com.dalrinex.m.movie.FMPlayer;
import com.dalrinex.m.movie.InvalidOperationException;
import com.dalrinex.m.movie.InvalidSDKLicenseException;
import com.dalrinex.m.movie.Native;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * This class is used to play audio (MP3, AAC) file whether it is DRM or not.
 * (normal, fast, fastest play)
 */

public class FMAudioPlayer implements Native.EventListener {
	public static final int SP_NORMAL = 0;
	public static final int SP_FAST = 1;
	public static final int SP_FASTEST = 2;
	/**
	 * Static, so every FMAudioPlayer shares one listener and the last setListener call wins.
	 */
	private static EventListener mListener = null;
	
	public interface EventListener {
		void OnPauseComplete();
		void OnResumeComplete();
		void OnStopComplete(); 
		void OnStartComplete();
		void OnPauseBuffering();
		void OnSeekComplete();
		void OnPreparedComplete();
	}
	
	private final static String TAG = "FMAudioPlayer";
	
	// player status values, defined as state bits
	public final static int MEDIA_PLAYER_STATE_ERROR			= 0;
	public final static int MEDIA_PLAYER_IDLE					= 1 << 0;
	public final static int MEDIA_PLAYER_INITIALIZED			= 1 << 1;
	public final static int MEDIA_PLAYER_PREPARING				= 1 << 2;
	public final static int MEDIA_PLAYER_PREPARED				= 1 << 3;
	public final static int MEDIA_PLAYER_DECODED				= 1 << 4;
	public final static int MEDIA_PLAYER_STARTED				= 1 << 5;
	public final static int MEDIA_PLAYER_PAUSED					= 1 << 6;
	public final static int MEDIA_PLAYER_STOPPED				= 1 << 7;
	public final static int MEDIA_PLAYER_PLAYBACK_COMPLETE		= 1 << 8;
	boolean isSeekCompleted;
	private static final String SDK_LICENSE_NAME = "dalrinexMobileDRM_SDKLicense";

	/**
	 * Static, so all instances share one state. The >= and < checks elsewhere rely on the bit
	 * values rising in lifecycle order: ERROR (0) < IDLE < ... < STOPPED < PLAYBACK_COMPLETE.
	 */
	private static int mStatus = MEDIA_PLAYER_IDLE;
	
	private AudioTrack mAudioTrack;
	private FMPlayerAudioThread maThread;
	private HashMap<String, String> mID3Tags;
	private int mSourceAudioCodec;
	private int mSourceAudioSampleRate;
	private int mSourceAudioChannel;
	private long mSourceDuration;
	private boolean mDoResumeAfterSeek;
		
	/**
	 * Representation of audio player getting sound from DRM or non-encrypted file.
	 *
	 * @param context Android application context have to this object.
	 * @throws InvalidSDKLicenseException if the SDK license is invalid.
	 * @throws IOException if reading the SDK license fails.
	 */
	public FMAudioPlayer(Context context) throws InvalidSDKLicenseException, IOException {
		isSeekCompleted = true;
		init(context);
	}
	
	// get ID3-tag which means audio media file's information.
	private void getID3() {
		String musicTags = Native.getMusicTags();
		if(musicTags.trim().length() == 0)
			return;
		
		try{
			// Tags arrive as "key;,;value" entries joined by ";;;". An entry without ";,;" throws
			// on data[1], and the catch ends parsing with the earlier entries kept.
			String tags[] = musicTags.split(";;;");

			for(String temp:tags){
				String data[] = temp.split(";,;");
				mID3Tags.put(data[0], data[1]);
			}
		}catch(Exception e){
			FMLog.e(TAG, "fail to get ID3");
		}
	}
	
	// initialize instance values, and check sdk license.
	private void init(Context context) throws InvalidSDKLicenseException, IOException {
		
		FMLog.d(TAG, FMPlayer.getSDKVerStringString());
		String packageName = context.getPackageName();
		// A missing license asset throws IOException from open(); a non-zero sdk_check result
		// rejects the package.
		InputStream licFile = context.getResources().getAssets().open(SDK_LICENSE_NAME+".xml", AssetManager.ACCESS_BUFFER);
		byte[]licBytes = new byte[licFile.available()];
		licFile.read(licBytes, 0, licFile.available());
		if(com.dalrinex.m.Native.sdk_check(packageName, licBytes)!=0){
			throw new InvalidSDKLicenseException("Invalid SDK License for "+packageName);
		}

		mSourceAudioCodec = 0;
		mSourceAudioSampleRate = 0;
		mSourceAudioChannel = 0;
		
		mStatus = MEDIA_PLAYER_IDLE;

		Native.init(SP_FAST);
		// Registers this object for the native callbacks below (On*Complete, OnAudioTrack*).
		Native.setListener(this);
	}
	
	// prepare native player.
	private void prepare() {
		if(mID3Tags==null)
			mID3Tags = new HashMap<String, String>();
		mID3Tags.clear();
		Native.prepare();
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	private void setPlaybackParams(float speed) {
		try {
			final PlaybackParams params = mAudioTrack.getPlaybackParams()
					.setSpeed(speed)
					.setPitch(1.0f);

			mAudioTrack.setPlaybackParams(params);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	// stop audio playback.
	private void stopAudio() {
		releaseUnstartedAudio();
		if(maThread != null && maThread.isAlive()) {
			maThread.setRunning(false);
			maThread.interrupt();
			try {
				 // Waits at most one second; maThread is cleared only if the join is not
				 // interrupted.
				 maThread.join(1000);
				 maThread = null;
			} catch (InterruptedException e) {
				FMLog.e(TAG, "thread join fail(stop)");
			}
		}
	}

	// release the track of an audio thread that was prepared but never started.
	private void releaseUnstartedAudio() {
		if (maThread != null && maThread.getState() == Thread.State.NEW) {
			mAudioTrack.release();
			maThread = null;
		}
	}

	/**
	 * Owns mAudioTrack once created. It feeds PCM from the native player and releases the track
	 * when run() ends.
	 */
	public class FMPlayerAudioThread extends Thread {
		private boolean running = false;
		private int bufSize = 0;
		private byte[] buff;
		public boolean isPausedMusic = false;

		public FMPlayerAudioThread(int sampleRate, int channel, int bitDepth) {
			int chFlag = channel;
			int bitFlag = bitDepth;
			
			// channel and bitDepth go straight to AudioTrack as channel config and encoding, so
			// the native side must report AudioFormat values.
			bufSize = AudioTrack.getMinBufferSize(sampleRate, chFlag, bitFlag);
			// For a minimum of 4096 bytes, the track buffer is 16384 and buff is 163840. Each
			// native read asks for at most bufSize bytes.
			bufSize = 4 * bufSize;
			buff = new byte[10 * bufSize];

			// Replaces the outer mAudioTrack, so it always refers to the most recently prepared
			// thread's track.
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, chFlag, bitFlag, bufSize, AudioTrack.MODE_STREAM);
			
			FMLog.i(TAG, "Alloc audio buffer " + buff.length);
		}

		@Override
		public void run() {
			FMLog.d(TAG, "FMPlayerAudioThread start");
			int ret = 0;
			while (this.running) {
				synchronized (this) {
					while (isPausedMusic == true) {
						try {
							FMLog.d(TAG, "Pasused");
							// setPlay() notifies to wake this. interrupt() from stopAudio/reset
							// breaks the wait so the running flag can end the loop.
							wait();
							FMLog.d(TAG, "Resume");
						} catch (InterruptedException ie) {
							break;
						}
					}
				}

				// PLAYBACK_COMPLETE (set by OnStopComplete) stops feeding while the thread stays
				// alive.
				if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && mStatus != MEDIA_PLAYER_PLAYBACK_COMPLETE) {
					int buffSize = Native.getAudioBuffer(buff, bufSize);

					// No data yet: loop again at once, without sleeping.
					if (buffSize == 0)
						continue;

					ret = mAudioTrack.write(buff, 0, buffSize);

					// Write errors are only logged; the loop keeps running.
					switch (ret) {
						case AudioTrack.ERROR_INVALID_OPERATION:
							FMLog.e(TAG, "AudioTrack.write fail - ERROR_INVALID_OPERATION");
							break;
						case AudioTrack.ERROR_BAD_VALUE:
							FMLog.e(TAG, "AudioTrack.write fail - ERROR_BAD_VALUE");
							break;
						case AudioTrack.ERROR:
							FMLog.e(TAG, "AudioTrack.write fail - ERROR");
							break;
						default:
							break;
					}
				}
			}

			FMLog.d(TAG, "Audio Thread Exit");

			// Cleanup runs on this thread after the loop, so the track is released only once the
			// thread exits.
			if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
				mAudioTrack.stop();

			mAudioTrack.flush();
			mAudioTrack.release();
			FMLog.d(TAG, "AudioTrack Finish.");
		}

		public void setRunning(boolean playing) {
			running = playing;
		}

		public void setPause() {
			// With the platform constants STOPPED=1, PAUSED=2 and PLAYING=3, this pauses only a
			// playing track.
			if (mAudioTrack.getPlayState() > AudioTrack.PLAYSTATE_PAUSED) {
				mAudioTrack.pause();
				synchronized (this) {
					isPausedMusic = true;
				}
			}
		}

		public void setPlay() {
			if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
				mAudioTrack.play();
				synchronized (this) {
					isPausedMusic = false;
					notify();
				}
			}
		}

		public void setFlush() {
			mAudioTrack.flush();
		}

	}
	
	@Override
	public void OnPauseComplete() {
		mStatus = MEDIA_PLAYER_PAUSED;
		if ( mListener!= null )
			mListener.OnPauseComplete();
	}

	@Override
	public void OnPauseBuffering() {
		mStatus = MEDIA_PLAYER_PAUSED;
		if ( mListener!= null )
			mListener.OnPauseBuffering();
	}

	@Override
	public void OnStopComplete() {
		// The audio thread checks this state and stops writing.
		mStatus = MEDIA_PLAYER_PLAYBACK_COMPLETE;
		FMLog.d(TAG, "OnStopComplete");
		if ( mListener!= null )
			mListener.OnStopComplete();
	}

	@Override
	public void OnStartComplete() {
		if ( mListener!= null )
			mListener.OnStartComplete();		
	}

	@Override
	public void OnPreparedComplete(int mediaType, int width, int height, long duration,
			int audioCodec, int audioSampleRate, int audioChannel, int audioFormat) {

		FMLog.d(TAG, "OnPreparedComplete - width:"+width+" height:"+height+" duration:"+duration + " sampleRate:" + audioSampleRate + " channel:" + audioChannel + " audioFormat:" + audioFormat);

		mSourceDuration = duration;
		mSourceAudioCodec = audioCodec;
		mSourceAudioSampleRate = audioSampleRate;
		mSourceAudioChannel = audioChannel;

		// Created here but not started. start() starts it, and Thread.start may run only once per
		// thread.
		releaseUnstartedAudio();
		maThread = new FMPlayerAudioThread(audioSampleRate, audioChannel, audioFormat);
		maThread.setName("Java Audio Thread");
		
		mStatus = MEDIA_PLAYER_PREPARED;
		// Tags are read after the state reaches PREPARED, so getID3Tags can return the map from
		// here on.
		getID3();
		if ( mListener!= null )
			mListener.OnPreparedComplete();
	}

	@Override
	public void OnResumeComplete() {
		maThread.setPlay();
		if ( mListener!= null )
		{
			mListener.OnResumeComplete();
		}
	}
	
	@Override
	public void OnSeekComplete() {
		if ( mListener!= null )
			mListener.OnSeekComplete();
		if(mDoResumeAfterSeek)
			try {
				// Drops audio queued from before the seek position before playback resumes.
				maThread.setFlush();
				resume();
			} catch (InvalidOperationException e) {
				e.printStackTrace();
			}
		// Set last, so seekTo calls are ignored until the native seek reports back.
		isSeekCompleted = true;
	}
	
	/**
	 * Get cover image of audio file as a Bitmap.
	 * @return Bitmap of cover image.
	 * @throws EmptyAlbumArtException It throws exception if cover image not exist.
	 * @throws InvalidOperationException It throws exception if invalid operation status.
	 */
	public Bitmap getAlbumArt() throws EmptyAlbumArtException, InvalidOperationException
	{
		// Allowed from PREPARED onward. decodeByteArray returns null for bytes it cannot decode.
		if( mStatus==MEDIA_PLAYER_STATE_ERROR || mStatus==MEDIA_PLAYER_IDLE ||
			mStatus==MEDIA_PLAYER_INITIALIZED || mStatus==MEDIA_PLAYER_PREPARING){
			throw new InvalidOperationException();
		}
		
		byte[] artArr = Native.getAudioAlbumArt();
		if(artArr == null)
			throw new EmptyAlbumArtException();

		return BitmapFactory.decodeByteArray(artArr, 0, artArr.length);
	}
	
	/**
	 * Get the current playback position.
	 * @return the current position, or 0 if playback is stopped.
	 */
	public int getCurrentPosition() {
		// Covers STOPPED and PLAYBACK_COMPLETE. ERROR (0) still queries the native player.
		if(mStatus >= MEDIA_PLAYER_STOPPED)
			return 0;	
		else
			return (int)Native.getCurrentPosition();
	}
	
	/**
	 * Get the source audio's duration.
	 * @return 0 if playback is stopped, otherwise the duration.
	 */
	public int getDuration() {
		if(mStatus >= MEDIA_PLAYER_STOPPED)
			return 0;
		else
			return (int)mSourceDuration;
	}
	
	/**
	 * Get ID3 info of audio(mp3) file.
	 * @return Hash Map object of information. This will be null if the player is not prepared yet.
	 */
	public HashMap<String, String> getID3Tags() {
		if(mStatus < MEDIA_PLAYER_PREPARED)
			return null;
		else
			return mID3Tags;
	}
	
	/*
	 * Get source audio channel. 
	 */
	public int getSourceAudioChannel() {
		return mSourceAudioChannel;
	}
	
	/**
	 * Get source audio codec info. (like AAC HE v2)
	 */
	public int getSourceAudioCodec() {
		return mSourceAudioCodec;
	}

	/**
	 * Get source audio sample rate info.
	 */
	public int getSourceAudioSampleRate() {
		return mSourceAudioSampleRate;
	}
	
	/**
	 * Get current Player status.
	 * @return integer value of player status.
	 */
	public int getStatus() {
		return mStatus;
	}
	
	/**
	 * Check whether playback is started. It is checked by own state value.
	 */
	public boolean isPlaying() {
		FMLog.d(TAG, "isPlaying");
		return (mStatus == MEDIA_PLAYER_STARTED);
	}
	
	/**
	 * Pause play back
	 * @throws InvalidOperationException It throws exception if invalid operation status.
	 */
	public void pause() throws InvalidOperationException {
		// The state turns PAUSED only in the OnPauseComplete callback, not here.
		if(mStatus >= MEDIA_PLAYER_STOPPED)
			throw new InvalidOperationException();
		FMLog.d(TAG, "pause");
		// The track is paused before the native player so no more audio is written.
		maThread.setPause();
		Native.pause();							
	}

	public void reset() {
		releaseUnstartedAudio();
		if (maThread != null && maThread.isAlive()) {
			maThread.setRunning(false);
			maThread.interrupt();
			try {
				maThread.join(1000);
				maThread = null;
			} catch (InterruptedException e) {
				FMLog.e(TAG, "thread join fail(reset)");
			}
		}

		Native.reset();
		// The audio thread is gone, so a new data source must be prepared before start.
		mStatus = MEDIA_PLAYER_INITIALIZED;
	}
	
	/**
	 * Resume playback
	 * @throws InvalidOperationException It throws exception if invalid operation status.
	 */
	public void resume() throws InvalidOperationException {
		if(mStatus >= MEDIA_PLAYER_STOPPED)
			throw new InvalidOperationException();
		FMLog.d(TAG, "resume");
		mStatus = MEDIA_PLAYER_STARTED;
		Native.resume();			
	}

	/**
	 * Seek playback. After seeking completes, playback continues.
	 * @param msec target seek time
	 * @throws InvalidOperationException It throws exception if invalid operation status.
	 */
	public void seekTo(int msec) throws InvalidOperationException {
		if ( !isSeekCompleted )
			return;
		seekTo(msec, true);
	}
	
	/**
	 * Seek playback
	 * @param msec target seek time
	 * @param doResume it will continue playback after playback complete seeking if doResume is true
	 * @throws InvalidOperationException It throws exception if invalid operation status.
	 */
	public void seekTo(int msec, boolean doResume) throws InvalidOperationException {
		if ( !isSeekCompleted )
			return;
		// Only STARTED or PAUSED may seek.
		if(mStatus >= MEDIA_PLAYER_STOPPED || mStatus < MEDIA_PLAYER_STARTED)
			throw new InvalidOperationException();
		
		isSeekCompleted = false;
		// Pauses the track while seeking; OnSeekComplete flushes and resumes when
		// mDoResumeAfterSeek is set.
		pause();
		FMLog.d(TAG, "seek to " + msec);
		this.mDoResumeAfterSeek = doResume;
		
		try {
			Native.seekTo(msec);
		} catch(InvalidOperationException ioe){
			// Restores the flag so a failed native seek does not block all later seeks.
			isSeekCompleted = true;
			throw ioe;
		}
	}
	
	/**
	 * Set playback source local normal audio file.
	 * @param path Path of local file.
	 */
	public void setDataSource(String path) {
		Native.set_file(path);
		prepare();
	}
	
	/**
	 * Set playback source DRM audio file.
	 * @param path Path of local file. This will be just used for identity.
	 * @param is DCF input stream object.(DRMFile object)
	 */
	public void setDataSource(String path, DCFInputStream is){
		// The "drm:" prefix marks the source as DRM; the stream's handle supplies the data.
		Native.set_file("drm:"+path, is.getHandle());
		prepare();
	}
	
	/**
	 * Set listener
	 * @param listener listener to be set.
	 */
	public void setListener(EventListener listener) {
		mListener = listener;
	}

	/**
	 * Set play rate
	 *
	 * @param playrate SP_NORMAL = 0, SP_FAST = 1, SP_FASTEST = 2
	 */
	@Deprecated
	public void setPlayRate(int playrate) {
		// Below API 23 the speed comes from raising the output sample rate, which also raises
		// pitch. For 44100 Hz, FAST gives 66150 and FASTEST 88200. From API 23 pitch stays at 1.0.
		if (playrate == SP_NORMAL) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				setPlaybackParams(1.0f);
			else
				mAudioTrack.setPlaybackRate(mSourceAudioSampleRate);
		}
		else if (playrate == SP_FAST) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				setPlaybackParams(1.5f);
			else
				mAudioTrack.setPlaybackRate(mSourceAudioSampleRate + (mSourceAudioSampleRate >> 1));
		}
		else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				setPlaybackParams(2.0f);
			else
				mAudioTrack.setPlaybackRate(mSourceAudioSampleRate << 1);
		}
	}

	/**
	 * Set play rate. (Range 0.5 <= playRate <= 2.0)
	 *
	 * @param playRate 0.5 <= playRate <= 2.0
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void setPlayRate(float playRate) {
		// Values outside 0.5 to 2.0 are ignored without error.
		if(0.5<=playRate && playRate<=2.0)
			setPlaybackParams(playRate);
	}

	/**
	 * Start play back. If paused, it will call resume().
	 * @throws InvalidOperationException It throws exception if invalid operation status.
	 */
	public void start() throws InvalidOperationException {
		if(mStatus == MEDIA_PLAYER_PAUSED) {
			resume();
		}
		else {
			FMLog.d(TAG, "start");
			// This path starts maThread, which relies on a fresh thread from OnPreparedComplete.
			if (maThread == null || maThread.getState() != Thread.State.NEW)
				throw new InvalidOperationException();
			mStatus = MEDIA_PLAYER_STARTED;
			Native.start();

			maThread.setRunning(true);
			maThread.start();
			maThread.setPlay();
		}
	}	
	
	/**
	 * Stop play back, It makes mStatus MEDIA_PLAYER_STOPPED. it cannot start or resume.
	 */
	public void stopPlayback(){
		// Stops the audio thread before the native player, so nothing reads native buffers during
		// Native.stop.
		stopAudio();

		// Native stop runs only for states between PREPARED and PAUSED. After this, pause, resume
		// and seek throw.
		if (mStatus >= MEDIA_PLAYER_PREPARED && mStatus < MEDIA_PLAYER_STOPPED)
			Native.stop();
		
		FMLog.d(TAG, "Stoped Native Player");
		
		mStatus = MEDIA_PLAYER_STOPPED;
	}

	@Override
	public void OnAudioTrackFlush() {
	}

	@Override
	public void OnAudioTrackPause() {
		FMLog.d(TAG, "OnAudioTrackPause");
	}

	@Override
	public void OnAudioTrackResume() {
	}

	@Override
	public void OnAudioTrackStop() {
		FMLog.d(TAG, "On Audio Track Stop");
		stopAudio();
	}
}
