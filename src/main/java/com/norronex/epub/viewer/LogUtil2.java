package com.norronex.epub.viewer;

import android.util.Log;

/**
 * Debug log of the EPUB engine.
 */
public class LogUtil2 {

	/** The viewer turns the engine's debug log off when it starts. */
	public static boolean debugEnabled = true;

	public static void debug(String tag, String message) {
		if (debugEnabled) {
			Log.d(tag, message);
		}
	}
}
