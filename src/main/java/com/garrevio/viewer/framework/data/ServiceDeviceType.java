/*
 * Three service device classes: computer, phone and tablet.
 */
package com.garrevio.viewer.framework.data;

public enum ServiceDeviceType {
	COMPUTER,
	PHONE,
	TABLET
}
