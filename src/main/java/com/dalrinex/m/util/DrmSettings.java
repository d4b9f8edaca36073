package com.dalrinex.m.util;

/**
 * Network settings of the DRM SDK (milliseconds).
 */
public class DrmSettings {
	public static final int CONNECT_TIMEOUT = 30 * 1000;
	public static final int READ_TIMEOUT = 30 * 1000;
}
