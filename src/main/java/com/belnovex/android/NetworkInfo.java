package com.belnovex.android;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Network state the push SDK checks before each request.
 */
public class NetworkInfo {
	private final Context context;

	public NetworkInfo(Context context) {
		this.context = context;
	}

	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return false;
		android.net.NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
