/*
 * Measures viewer loading time and marks the load as done after a 20-second timeout. startTiming
 * records the first start and schedules the timeout, markLoadingFinished records the first end,
 * and stopTiming cancels the timeout and logs the elapsed time.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.util;

import android.os.Handler;

import com.fenvovik.ebook.module.util.AppLog;

public class LoadingTimer {

	private static final String TAG = "p";

	private long startTime = -1;
	private long endTime = -1;

	private boolean loaded = false;

	public LoadingTimer(){
	}

	private Runnable timeoutRunnable = new Runnable() {
		
		@Override
		public void run() {
			loaded = true;
		}
	};

	/**
	 * Created with no Looper argument, so it binds to the constructing thread's Looper, and the
	 * timeout runs on that thread.
	 */
	private Handler handler = new Handler();

	private long getLoadingTime(){
		// The result is 0 unless both times are set; a start of 1000 and an end of 3500 give 2500.
		if ( startTime != -1 && endTime != -1 ){
			return endTime - startTime;
		}else{
			return 0;
		}
	}

	public boolean isLoaded(){
		return loaded;
	}

	public void markLoadingFinished() {
		if ( endTime == -1 ){
			endTime = System.currentTimeMillis();
		}
		loaded = true;
	}

	public void logLoadingTime(){
		long elapsedTime = getLoadingTime();
		if ( elapsedTime != 0 ){
			AppLog.debug2(TAG, "*Viewer Loading Time [" + elapsedTime + "] millisecond.");			
		}else{
			AppLog.debug2(TAG, "*Viewer Not Loaded.");
		}
	}

	public void startTiming() {
		
		
		// Only the first call records a start, so restarting keeps the original start time.
		if ( startTime == -1 ){
			startTime = System.currentTimeMillis();			
		}
		
		loaded = false;
		handler.postDelayed(timeoutRunnable, 1000 * 20);
	}

	public void stopTiming() {
		handler.removeCallbacks(timeoutRunnable);
		loaded = false;
		logLoadingTime();
	}
}
