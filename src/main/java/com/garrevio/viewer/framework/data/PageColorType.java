/*
 * Eight page color choices, with WHITE declared first and BROWN last.
 */
package com.garrevio.viewer.framework.data;

public enum PageColorType {
	WHITE,
	BLACK,
	GRAY,
	PINK,
	BLUE,
	GREEN,
	BEIGE,
	BROWN
}
