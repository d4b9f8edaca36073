/*
 * Reading direction constants, left-to-right and right-to-left.
 */
package com.garrevio.viewer.framework.data;

public enum PageReadDirectionType {
	LTR,
	RTL
}
