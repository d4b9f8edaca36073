/*
 * Measures how long the viewer takes to load. start stamps the first start time and markLoaded the
 * first end time. stop cancels the pending timeout and logs the span.
 */
package viewer;

import android.os.Handler;

import logging.AppLog;

public class LoadTimer
{
	private long startTime = -1;
	private long endTime = -1;
	private boolean loaded = false;
	
	private Runnable timeoutTask = new Runnable()
	{
		@Override
		public void run() 
		{
			loaded = true;
		}
	};
	
	private Handler handler;
	
	/**
	 * Returns 0 unless both stamps are set; for example, a start at 1000 and a markLoaded at 3500
	 * give 2500.
	 */
	private long computeDuration()
	{
		if(startTime != -1 && endTime != -1)
		{
			return (endTime - startTime);
		}
		else
		{
			return 0;
		}
	}
	
	public LoadTimer()
	{
		handler = new Handler();
	}
	
	public void markLoaded()
	{
		if(endTime == -1)
		{
			endTime = System.currentTimeMillis();
		}
		loaded = true;
	}
	
	public void logLoadTime()
	{
		long duration = computeDuration();
		if(duration != 0)
		{
			String message = "*Viewer Loading Time [" + duration + "] millisecond.";
			AppLog.debugTagged(tag, message);
		}
		else
		{
			AppLog.debugTagged(tag, "*Viewer Not Loaded.");
		}
	}
	
	public void start()
	{
		if(startTime == -1)
		{
			startTime = System.currentTimeMillis();
		}
		
		loaded = false;
		
		// After 20000 ms the task only sets loaded and records no end time.
		handler.postDelayed(timeoutTask, 20000);
	}
	
	public void stop()
	{
		handler.removeCallbacks(timeoutTask);
		loaded = false;
		logLoadTime();
	}

	private static final String tag = "s";
}
