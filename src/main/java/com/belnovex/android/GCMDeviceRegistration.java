package com.belnovex.android;

import android.content.Context;

import com.belnovex.android.NetworkUtility.ObjectListener;

import java.util.HashMap;

/**
 * Registers the device's push token with the push server and keeps the device index it answers.
 */
public class GCMDeviceRegistration {
	private final Context context;

	public GCMDeviceRegistration(Context context) {
		this.context = context;
	}

	public void registerDevice(String appKey, String appSecret, String projectId, String token, String appVersion,
			int appVersionCode, String osVersion, String language, final ObjectListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appid", appKey);
		params.put("appkey", appSecret);
		params.put("projectid", projectId);
		params.put("device_type", "A");
		params.put("token", token);
		params.put("appver", appVersion);
		params.put("appvercode", appVersionCode);
		params.put("osver", osVersion);
		params.put("language", language);
		params.put("country", SPUtility.getCountry());
		new NetworkUtility(context).setDevice(GCMConstants.URL_SET_DEVICE, params, new NetworkUtility.NetworkDeviceListener() {
			@Override
			public void onComplete(String code, String message, String token_idx) {
				if (token_idx != null && token_idx.length() > 0) {
					SPUtility.getInstance(context).put("IDX", token_idx);
				}
				if (listener != null) listener.onComplete(code, message, null);
			}

			@Override
			public void onError(String code, String message) {
				if (listener != null) listener.onError(code, message);
			}
		});
	}

	public void setPushAlive(String appKey, String appSecret, String projectId, boolean active, ObjectListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appid", appKey);
		params.put("appkey", appSecret);
		params.put("projectid", projectId);
		params.put("token_idx", GCMConstants.getDeviceIDX(context));
		params.put("device_type", "A");
		params.put("activity", active ? "A" : "D");
		new NetworkUtility(context).setBePushApp(GCMConstants.URL_SET_PUSH_ALIVE, params, listener);
	}
}
