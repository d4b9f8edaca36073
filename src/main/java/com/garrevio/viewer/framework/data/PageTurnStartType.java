/*
 * Page turn start choices, BLANK and NONE_BLANK.
 */
package com.garrevio.viewer.framework.data;

public enum PageTurnStartType {
	BLANK,
	NONE_BLANK
}
