/*
 * Checked exception in the drm package for header-version cases; it has no fields beyond
 * serialVersionUID and only forwards to the four standard Exception constructors.
 */
package com.dalrinex.m.drm;

public class NotSupportedFED5HeaderVersionException extends Exception {

	private static final long serialVersionUID = -2392262962261803222L;

	public NotSupportedFED5HeaderVersionException() {
		super();
	}

	public NotSupportedFED5HeaderVersionException(String detailMessage) {
		super(detailMessage);
	}

	public NotSupportedFED5HeaderVersionException(String detailMessage,
			Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NotSupportedFED5HeaderVersionException(Throwable throwable) {
		super(throwable);
	}

}
