package com.norronex.epub.viewer;

import android.util.Log;

/**
 * Debug log of the EPUB engine.
 */
public class LogUtil2 {

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}
}
