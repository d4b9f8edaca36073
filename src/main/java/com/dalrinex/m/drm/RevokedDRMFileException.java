/*
 * Checked exception, declared by the getDCFInputStream and getDCFRandomAccessFile factories, that
 * only forwards to the Exception constructors.
 */
package com.dalrinex.m.drm;

/**
 * DRM file 회수 (Revoke) 예외
 *
 */
public class RevokedDRMFileException extends Exception {

	public RevokedDRMFileException() {
		super();
	}

	public RevokedDRMFileException(String detailMessage) {
		super(detailMessage);
	}

	public RevokedDRMFileException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public RevokedDRMFileException(Throwable throwable) {
		super(throwable);
	}

}
