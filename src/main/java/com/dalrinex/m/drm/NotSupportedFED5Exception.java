/*
 * Checked exception in the drm package that adds no state of its own and only forwards to the four
 * standard Exception constructors.
 */
package com.dalrinex.m.drm;

public class NotSupportedFED5Exception extends Exception {

	private static final long serialVersionUID = -6663901569815714330L;

	public NotSupportedFED5Exception() {
		super();
	}

	public NotSupportedFED5Exception(String detailMessage) {
		super(detailMessage);
	}

	public NotSupportedFED5Exception(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NotSupportedFED5Exception(Throwable throwable) {
		super(throwable);
	}

}
