/*
 * Checked exception that Device constructors throw when the device ID or secret ends up empty, or
 * saving it fails.
 */
package com.dalrinex.m.device;

public class DeviceIdNullException extends Exception {

	public DeviceIdNullException() {
		super();
	}

	public DeviceIdNullException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DeviceIdNullException(String detailMessage) {
		super(detailMessage);
	}

	public DeviceIdNullException(Throwable throwable) {
		super(throwable);
	}
}
