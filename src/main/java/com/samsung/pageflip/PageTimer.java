package com.samsung.pageflip;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/*
 * 
 *  PageTimer : internal 
 * 
 */
public class PageTimer {

	/* variables */
	private Timer 		mTimer;
	private MyTimerTask mTimerTask;

	private boolean 	mTimerRunning;
	private String 		mName;
	
	/** The call back of the timer */
	private CallBack 	mCallBack;
	
	private int mDelay;
	private int mPeriod;

	/** PageTimer Interface */
	public interface CallBack {
		public void onTimer(String timerName);
	}

	/** Class that handles the task of the timer */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			if (mCallBack != null) {
				mCallBack.onTimer(mName);
			} else {
				Log.e("PageFlip", "CallBack interface is not defined");
			}
		}
	}

	/** Constructor of a PageTimer */
	PageTimer(CallBack callBack, String name, int delay, int period) {
		mCallBack = callBack;
		mTimerRunning = false;
		mName = name;
		mDelay = delay;
		mPeriod = period;
	}

	/** Start the timer */
	public void startTimer() {
		if (mTimerRunning == false) {
			try {
				mTimerTask = new MyTimerTask();
				mTimer = new Timer(mName);
				// After the delay, run repeats every period milliseconds on the timer's own
				// thread.
				mTimer.schedule(mTimerTask, mDelay, mPeriod);
				mTimerRunning = true;
			} catch (Exception e) {
				// On failure the flag stays false, so a later startTimer tries again.
				Log.e("TestTimer", e.toString());
			}
		}
	}

	/** End the timer */
	public void endTimer() {
		if (mTimerRunning) {
			// A cancelled Timer cannot be rescheduled, which is why startTimer creates a new Timer
			// and task each time.
			mTimer.cancel();
			mTimer.purge();
			mTimerRunning = false;
		}
	}
	
	public Boolean isRunning() {
		return mTimerRunning; 
	}
}
