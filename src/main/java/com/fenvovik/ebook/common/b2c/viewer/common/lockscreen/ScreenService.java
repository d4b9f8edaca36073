/*
 * Keeps a ScreenReceiver registered while the service runs. It listens for screen-off and, on
 * Android M or later, device-idle changes. The receiver sits in a static field so that
 * restoreKeyguard can reach it without a service reference. onCreate registers the receiver and
 * onDestroy unregisters it.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

public class ScreenService extends Service {
	private static ScreenReceiver screenReceiver = null;

	/** The registered receiver lets the keyguard back (AudioService.restoreKeyguard). */
	public static void restoreKeyguard() {
		// Depends on onCreate or onStartCommand having set screenReceiver and on a screen-off
		// broadcast having created the receiver's keyguard lock.
		screenReceiver.enableLockScreen();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Started, not bound, so binding yields no interface.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		screenReceiver = new ScreenReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
		}

		registerReceiver(screenReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Registers a receiver here only when the field is still null and the start intent has no
		// action; after onCreate the field is set, so this branch is normally skipped.
		if (intent != null && intent.getAction() == null && screenReceiver == null) {
			screenReceiver = new ScreenReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
			}

			registerReceiver(screenReceiver, filter);
		}
		// If the process is killed, the system restarts the service and passes the last delivered
		// intent again.
		return START_REDELIVER_INTENT;
	}

}
