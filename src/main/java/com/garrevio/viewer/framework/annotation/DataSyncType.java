/*
 * Four kinds of synced reader data, including bookmarks and read location.
 */
package com.garrevio.viewer.framework.annotation;

public enum DataSyncType {
	BOOKMARK,
	HIGHLIGHT,
	NOTE,
	READLOCATION
}
