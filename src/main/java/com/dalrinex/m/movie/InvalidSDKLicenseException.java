/*
 * Checked exception with no fields beyond serialVersionUID; its four constructors forward a
 * message and a cause unchanged.
 */
package com.dalrinex.m.movie;

public class InvalidSDKLicenseException extends Exception {

	private static final long serialVersionUID = 1L;
	public InvalidSDKLicenseException() {
		
	}
	
	public InvalidSDKLicenseException(String detailMessage) {
		super(detailMessage);
	}
	
	public InvalidSDKLicenseException(Throwable throwable) {
		super(throwable);
	}
	
	public InvalidSDKLicenseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
