package com.dalrinex.m.license;

/**
 * The right period of a license is over.
 */
public class ExpiredLicenseException extends Exception {
	public ExpiredLicenseException() {
		super();
	}

	public ExpiredLicenseException(String message) {
		super(message);
	}
}
