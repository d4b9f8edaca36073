package com.dalrinex.m.license;

/**
 * Checked exception for license data that cannot be loaded; getLicense declares it for building a
 * License from the stored bytes.
 */
public class LicenseXmlException extends Exception {

	/**
	 * constructor
	 */
	public LicenseXmlException() {
		super();
	}

	/**
	 * constructor
	 * 
	 * @param message
	 */
	public LicenseXmlException(String message) {
		super(message);
	}

	/**
	 * constructor
	 * 
	 * @param message
	 * @param cause
	 */
	public LicenseXmlException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * constructor
	 * 
	 * @param cause
	 */
	public LicenseXmlException(Throwable cause) {
		super(cause);
	}

}
