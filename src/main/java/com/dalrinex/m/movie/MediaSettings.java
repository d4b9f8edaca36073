package com.dalrinex.m.movie;

/**
 * Mutable static timeouts shared by all callers; both default to 30000.
 */
public class MediaSettings {
	public static int CONNECT_TIMEOUT = 30000;
	public static int READ_TIMEOUT = 30000;
}
