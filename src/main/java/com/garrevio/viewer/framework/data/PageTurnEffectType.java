/*
 * Page turn effect choices, either none or a slide.
 */
package com.garrevio.viewer.framework.data;

public enum PageTurnEffectType {
	NONE,
	SLIDE
}
