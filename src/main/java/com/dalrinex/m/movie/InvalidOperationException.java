/*
 * Checked exception declared by Native.seekTo; its constructors only forward a message and a cause
 * to Exception.
 */
package com.dalrinex.m.movie;

public class InvalidOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidOperationException() {

	}

	public InvalidOperationException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidOperationException(Throwable throwable) {
		super(throwable);
	}

	public InvalidOperationException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
