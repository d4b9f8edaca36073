/*
 * Two page display modes, scrolling and page turning.
 */
package com.garrevio.viewer.framework.data;

public enum PageDisplaySettingType {
	SCROLL,
	PAGETURN
}
