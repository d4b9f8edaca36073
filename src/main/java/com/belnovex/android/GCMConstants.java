package com.belnovex.android;

import android.content.Context;
import android.util.Log;

/**
 * Addresses of the push server and the SDK's shared helpers.
 */
public class GCMConstants {
	private static final String TAG = "BelnoVex";
	public static boolean DEBUG = false;
	private static final String SDK_VERSION = "3.0";

	public static final String SERVER = "https://push.belnovex.example/rest/v3/";
	public static final String imageUrlPrefix = "https://push.belnovex.example/img/";

	public static final String URL_SET_DEVICE = SERVER + "device/set";
	public static final String URL_SET_PUSH_ALIVE = SERVER + "device/alive";
	public static final String URL_DEVICE_INFO = SERVER + "device/info";
	public static final String URL_CHECK_PUSH = SERVER + "push/check";
	public static final String URL_PUSH_CONTENT = SERVER + "push/content";
	public static final String URL_PUSH_LIST = SERVER + "push/list";
	public static final String URL_PUSH_LIST_PAGE = SERVER + "push/list/page";
	public static final String URL_APP_REPORT = SERVER + "app/report";
	public static final String URL_TAG_LIST = SERVER + "tag/list";
	public static final String URL_SET_TAG = SERVER + "tag/set";
	public static final String URL_REMOVE_TAG = SERVER + "tag/remove";
	public static final String URL_REMOVE_ALL_TAG = SERVER + "tag/remove/all";
	public static final String URL_SET_IDENTITY = SERVER + "identity/set";
	public static final String URL_SET_UNIQUE_IDENTITY = SERVER + "identity/set/unique";
	public static final String URL_REMOVE_IDENTITY = SERVER + "identity/remove";
	public static final String URL_SET_AD_PUSH = SERVER + "device/adpush";

	/**
	 * The index the push server gave this device at registration; empty before that.
	 */
	public static String getDeviceIDX(Context context) {
		return SPUtility.getInstance(context).getString("IDX");
	}

	public static String getSdkVersion() {
		return SDK_VERSION;
	}

	public static void showLog(String message) {
		if (DEBUG) Log.d(TAG, "" + message);
	}
}
