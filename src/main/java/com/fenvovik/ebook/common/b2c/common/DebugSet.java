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
	
	/**
	 * Logs only when DEBUGABLE is set; a null tag or message is replaced by an empty string.
	 */
	public static void Debug(String _s1, String _s2) {
		if (DEBUGABLE) {
			_s1 = _s1 == null ? "" : _s1;
			_s2 = _s2 == null ? "" : _s2;
			Log.d(_s1, _s2);
		}
	}
	
	/**
	 * Always logs, regardless of DEBUGABLE.
	 */
	public static void Error(String _s1, String _s2) {
		_s1 = _s1 == null ? "" : _s1;
		_s2 = _s2 == null ? "" : _s2;
		Log.e(_s1, _s2);
	}
}
