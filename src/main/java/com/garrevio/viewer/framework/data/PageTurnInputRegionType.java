/*
 * Four page-turn region layouts, either top/bottom or three left/right variants.
 */
package com.garrevio.viewer.framework.data;

public enum PageTurnInputRegionType{
	TopOrBottom,
	LeftOrRight_PREV_NEXT,
	LeftOrRight_NEXT_PREV,
	LeftOrRight_NEXT_NEXT
}
