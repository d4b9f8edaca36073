/*
 * Checked exception with no added state; its four constructors forward a message and a cause to
 * Exception.
 */
package com.dalrinex.m.movie;

/*
 * Thumbnail not exist Exception
 */
public class NoThumbnailException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoThumbnailException() {

	}

	public NoThumbnailException(String detailMessage) {
		super(detailMessage);
	}

	public NoThumbnailException(Throwable throwable) {
		super(throwable);
	}

	public NoThumbnailException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
