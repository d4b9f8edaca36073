package com.dalrinex.m.drm;

/**
 * The DRM file could not be opened or its header could not be read.
 */
public class DRMFileInitializeException extends Exception {
	public DRMFileInitializeException() {
		super();
	}

	public DRMFileInitializeException(String message) {
		super(message);
	}
}
