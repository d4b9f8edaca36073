package com.dalrinex.m.properties;

/**
 * The runtime the SDK runs on is not supported.
 */
public class NotSupportArtModeException extends Exception {
	public NotSupportArtModeException(String msg) {
		super(msg);
	}
}
