/*
 * Zoom states, which are NONE, ZOOMIN and ZOOMOUT.
 */
package com.garrevio.viewer.framework.data;

public enum ZoomStatusType {
	NONE,
	ZOOMIN,
	ZOOMOUT
}
