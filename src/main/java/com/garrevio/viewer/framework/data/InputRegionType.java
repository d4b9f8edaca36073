/*
 * Seven screen input regions, including left and right bookmark areas.
 */
package com.garrevio.viewer.framework.data;

public enum InputRegionType{
	CENTER,
	LEFT,
	RIGHT,
	TOP,
	BOTTOM,
	LEFT_BOOKMARK,
	RIGHT_BOOKMARK
}
