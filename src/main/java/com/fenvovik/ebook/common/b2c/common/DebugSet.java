/*
 * Logs through Android's Log with fixed app tags; debug output is shown only while DEBUGABLE is
 * true, errors always.
 */
package com.fenvovik.ebook.common.b2c.common;

import android.util.Log;

/**
 * Debug를 위한 Class
 */
public class DebugSet {
	public static final String APP_TAG = "KYB_EB";
	public static final String APP_STORE_TAG = "KYB_EB_STORE";
	public static final String APP_COMMON_TAG = "KYB_EB_COMMON";
	public static final String APP_READER = "KYB_EB_READER";
	public static final String EXCEPTION_TAG = "KYB_EB_Exception";
	public static boolean DEBUGABLE = false;
	
	public static void Debug(String tag, String message) {
		// A null tag or message becomes an empty string before logging.
		if (DEBUGABLE) {
			tag = tag == null ? "" : tag;
			message = message == null ? "" : message;
			Log.d(tag, message);
		}
	}
	
	public static void Error(String tag, String message) {
		tag = tag == null ? "" : tag;
		message = message == null ? "" : message;
		Log.e(tag, message);
	}
}
