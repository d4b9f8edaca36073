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

	private static final String DEFAULT_HOST = "https://push.belnovex.example/";

	public static String SERVER, imageUrlPrefix, URL_SET_DEVICE, URL_SET_PUSH_ALIVE, URL_DEVICE_INFO, URL_CHECK_PUSH,
			URL_PUSH_CONTENT, URL_PUSH_LIST, URL_PUSH_LIST_PAGE, URL_APP_REPORT, URL_TAG_LIST, URL_SET_TAG, URL_REMOVE_TAG,
			URL_REMOVE_ALL_TAG, URL_SET_IDENTITY, URL_SET_UNIQUE_IDENTITY, URL_REMOVE_IDENTITY, URL_SET_AD_PUSH;

	static {
		setHost(DEFAULT_HOST);
	}

	/**
	 * Points the SDK at the push server kept in its settings (key "SERVER", e.g. "http://127.0.0.1:8080/"),
	 * or at the default host when none is set.
	 */
	public static void load(Context context) {
		String host = SPUtility.getInstance(context).getString("SERVER");
		setHost(host.length() > 0 ? host : DEFAULT_HOST);
	}

	private static void setHost(String host) {
		SERVER = host + "rest/v3/";
		imageUrlPrefix = host + "img/";
		URL_SET_DEVICE = SERVER + "device/set";
		URL_SET_PUSH_ALIVE = SERVER + "device/alive";
		URL_DEVICE_INFO = SERVER + "device/info";
		URL_CHECK_PUSH = SERVER + "push/check";
		URL_PUSH_CONTENT = SERVER + "push/content";
		URL_PUSH_LIST = SERVER + "push/list";
		URL_PUSH_LIST_PAGE = SERVER + "push/list/page";
		URL_APP_REPORT = SERVER + "app/report";
		URL_TAG_LIST = SERVER + "tag/list";
		URL_SET_TAG = SERVER + "tag/set";
		URL_REMOVE_TAG = SERVER + "tag/remove";
		URL_REMOVE_ALL_TAG = SERVER + "tag/remove/all";
		URL_SET_IDENTITY = SERVER + "identity/set";
		URL_SET_UNIQUE_IDENTITY = SERVER + "identity/set/unique";
		URL_REMOVE_IDENTITY = SERVER + "identity/remove";
		URL_SET_AD_PUSH = SERVER + "device/adpush";
	}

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
