package com.dalrinex.m.io;

/**
 * A protected content could not be opened for decryption. Codes: 1 the device key or license
 * certificate is missing or unusable, 201 the content key of the license does not open,
 * 310 the content is broken.
 */
public class DCFFileInitializeException extends Exception {
	private final int mErrorCode;

	public DCFFileInitializeException(String message, int errorCode) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
