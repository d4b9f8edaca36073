package com.dalrinex.m.license;

/**
 * Checked exception thrown by checkLicense when the current time is before the license's right
 * start time.
 */
public class NotStartedLicenseException extends Exception {

	/**
	 * constructor
	 */
	public NotStartedLicenseException() {
		super();
	}

	/**
	 * constructor
	 *
	 * @param message
	 */
	public NotStartedLicenseException(String message) {
		super(message);
	}

	/**
	 * constructor
	 *
	 * @param message
	 * @param cause
	 */
	public NotStartedLicenseException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * constructor
	 *
	 * @param cause
	 */
	public NotStartedLicenseException(Throwable cause) {
		super(cause);
	}

}
