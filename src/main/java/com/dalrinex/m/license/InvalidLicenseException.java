package com.dalrinex.m.license;

/**
 * The license is missing, corrupt or refused; the reason is the server's error code, when given.
 */
public class InvalidLicenseException extends Exception {
	private String mErrorReason = null;

	public InvalidLicenseException(String message) {
		super(message);
	}

	public InvalidLicenseException(String message, String reason) {
		super(message);
		mErrorReason = reason;
	}

	public String getErrorReason() {
		return mErrorReason;
	}
}
