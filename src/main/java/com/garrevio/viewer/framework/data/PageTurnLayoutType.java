/*
 * Page turn layout choices, one-page or two-page.
 */
package com.garrevio.viewer.framework.data;

public enum PageTurnLayoutType {
	ONEPAGE,
	TWOPAGE
}
