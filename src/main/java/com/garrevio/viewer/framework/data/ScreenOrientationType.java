/*
 * Screen orientation constants, LANDSCAPE and PORTRAIT.
 */
package com.garrevio.viewer.framework.data;

public enum ScreenOrientationType {
	LANDSCAPE,
	PORTRAIT
}
