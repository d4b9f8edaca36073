package com.belnovex.android.dataset;

/**
 * Field names of the device info answer.
 */
public class DeviceInfo {
	public static final String ACTIVITY = "activity";
	public static final String AD_ACTIVITY = "ad_activity";
	public static final String IDENTITY = "identity";
}
