/*
 * Checked exception with no state of its own; all four constructors only forward a message and a
 * cause to Exception.
 */
package com.dalrinex.m.movie;

public class InvalidJNIOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidJNIOperationException() {

	}

	public InvalidJNIOperationException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidJNIOperationException(Throwable throwable) {
		super(throwable);
	}

	public InvalidJNIOperationException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
