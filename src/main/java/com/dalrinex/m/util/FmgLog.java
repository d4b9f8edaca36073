package com.dalrinex.m.util;

import android.util.Log;

/**
 * Log switch of the DRM SDK. Output goes to logcat only while logging is enabled.
 */
public class FmgLog {
	private static boolean sLog = false;

	public static void setLog(boolean enable) {
		sLog = enable;
	}

	public static void d(String tag, String msg) {
		if (sLog) Log.d(tag, "" + msg);
	}

	public static void e(String tag, String msg) {
		if (sLog) Log.e(tag, "" + msg);
	}

	public static void i(String tag, String msg) {
		if (sLog) Log.i(tag, "" + msg);
	}

	/**
	 * Writes a long message in logcat-sized pieces.
	 */
	public static void printAll(String tag, String msg) {
		if (!sLog || msg == null) return;
		for (int i = 0; i < msg.length(); i += 3000) {
			Log.d(tag, msg.substring(i, Math.min(msg.length(), i + 3000)));
		}
	}
}
