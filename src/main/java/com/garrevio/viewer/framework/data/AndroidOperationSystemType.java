/*
 * Nine Android OS release constants, listed from Gingerbread through Oreo.
 */
package com.garrevio.viewer.framework.data;

public enum AndroidOperationSystemType {
	Gingerbread,
	Honeycomb,
	IcecreamSandwich,
	JellyBean,
	Kitkat,
	Lollipop,
	Marshmallow,
	Nougat,
	Oreo
}
