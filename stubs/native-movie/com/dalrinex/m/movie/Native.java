package com.dalrinex.m.movie;

/**
 * STAND-IN for the JNI binding of the movie/audio player SDK (native libraries SoundTouch,
 * libdalrinex_mdrm, libdalrinex_mplayer), which can't be had. It replaces
 * src/main/java/com/dalrinex/m/movie/Native.java (kept out of the build; own folder so that exclude
 * rule does not catch it). The libraries are loaded when present; without them every player call
 * stays an unlinked native method (UnsatisfiedLinkError, as a missing library), except the log
 * switch, which does nothing here. No audio is decoded.
 */
public class Native {

	private static final String TAG = "FMP Natives";
	/**
	 * Single process-wide listener; setListener replaces it, and while it is null events are only
	 * logged or dropped.
	 */
	static private EventListener listener;
		
	public static interface EventListener {
		void OnPreparedComplete( 	int video_width, int video_height, int video_time_base_num, long total_duration,
									int audio_samplerate, int audio_channels, int sample_fmt, int audio_frame_size);
		void OnSeekComplete();
		void OnStartComplete();
		void OnStopComplete();
		void OnResumeComplete();
		void OnPauseComplete();
		void OnAudioTrackFlush();
		void OnAudioTrackResume();
		void OnAudioTrackPause();
		void OnAudioTrackStop();
		void OnPauseBuffering();
	}
	
	public static void setListener( EventListener l ) {
		listener = l;
	}

	public static native void init(int adjustTime);
	public static native void prepare( );
	public static native void set_file( String folder, long filesize );
	public static native void set_file( String folder );
	public static native void setFileSize( long filesize );
	/**
	 * FMProgressiveManager reports here how many bytes of the file are written; at the end of the
	 * file it adds its BUFFER_SIZE.
	 */
	public static native void setWriteOffset( long position );
	public static native long getReadyOffset( String folder );
	public static native long time2offset( long time );
	public static native long offset2time( long offset );
	public static native int  getBufferPercentage( );
	public static native int  getPlayablieDuration( );
	public static native void setSeekRange( int seek_range_min, int seek_range_max );
	public static native long getDuration( );
	public static native void reset( );
	public static native void start( );
	public static native void seekTo( int target_second ) throws InvalidOperationException;
	public static native void stop( );
	public static native void pause( );
	public static native void resume( );
	public static native void getBitmap(int width, int height, int row, int[] rgb);
	public static native long getCurrentPosition( );
	public static native String getMusicTags( );
	public static native String getNatvieTag( );
	public static native void setNativeTag( String tag );
	public static native void setFrameRate(int fps);
	/** No native log here; FMLog keeps the level. */
	public static void setLogEnable(int logEnable) {
	}
	public static native int getAudioBuffer(byte[] buffer, int length);
	public static native byte[] getAudioAlbumArt( );
	public static native void setSoftwareScale( );
	public static native void setVideoScale( int scale );
	public static native void setPlaySpeed(float changePlaySpeed );
	public static native boolean glDraw( );
	public static native void glSurfaceCreate( );
	public static native void glChange( int type );
	public static native void glInit(int width, int height);

	/**
	 * The private On* methods have no Java callers; native code calls them by name and signature,
	 * so renaming them or changing their parameters stops event delivery.
	 */
	private static void OnStartComplete() {
		FMLog.d(TAG, "OnStartComplete");
		if( listener != null )
			listener.OnStartComplete();
	}

	private static void OnSeekComplete() {
		FMLog.d(TAG, "OnSeekComplete");
		if( listener != null )
			listener.OnSeekComplete();
	}

	private static void OnStopComplete() {
		FMLog.d(TAG, "OnStopComplete");
		if( listener != null )
			listener.OnStopComplete();
	}

	private static void OnPauseComplete() {
		FMLog.d(TAG, "OnPauseComplete");
		if( listener != null )
			listener.OnPauseComplete();
	}

	private static void OnResumeComplete() {
		FMLog.d(TAG, "OnResumeComplete");
		if( listener != null )
			listener.OnResumeComplete();
	}

	private static void OnPauseBuffering() {
		FMLog.d(TAG, "OnPauseBuffering");
		if( listener != null )
			listener.OnPauseBuffering();
	}

	private static void OnPreparedComplete( int video_width, int video_height, int video_time_base_num, long total_duration,
			int audio_samplerate, int audio_channels, int sample_fmt, int audio_frame_size) {
		FMLog.d(TAG, "OnPreparedComplete");
		if( listener != null )
			listener.OnPreparedComplete(video_width, video_height, video_time_base_num, total_duration,
										audio_samplerate, audio_channels, sample_fmt, audio_frame_size);
	}

	private static void OnAudioTrackPause() {
		FMLog.d(TAG, "OnAudioTrackPause");
		if( listener != null )
			listener.OnAudioTrackPause();
	}

	/**
	 * Unlike the other callbacks, the audio track resume, flush and stop events are not logged.
	 */
	private static void OnAudioTrackResume() {
		if( listener != null )
			listener.OnAudioTrackResume();
	}

	private static void OnAudioTrackFlush() {
		if( listener != null )
			listener.OnAudioTrackFlush();
	}
	
	private static void OnAudioTrackStop() {
		if( listener != null )
			listener.OnAudioTrackStop();
	}
	
	static {
		try {
			// loading own mdrm library
			java.lang.System.loadLibrary("SoundTouch");
			java.lang.System.loadLibrary("dalrinex_mdrm");

			// loading own player library
			if (FMPlayer.isNeonSupported()) {
				FMLog.i("DEVICE INFO", "NEON supported device");
				java.lang.System.loadLibrary("dalrinex_mplayer_neon");
			} else {
				FMLog.i("DEVICE INFO", "NEON unsupported device");
				java.lang.System.loadLibrary("dalrinex_mplayer");
			}
		} catch (UnsatisfiedLinkError e) {
			FMLog.e(TAG, "player libraries not loaded: " + e.getMessage());
		}
	}
}
