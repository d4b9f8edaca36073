/*
 * Fourteen Android device model constants, and declaration order fixes each ordinal value.
 */
package com.garrevio.viewer.framework.data;

public enum AndroidDeviceType {
	Galaxy3,
	Galaxy4,
	Galaxy5,
	Galaxy6,
	Galaxy6Edge,
	Galaxy7,
	Galaxy7Plus,
	Galaxy8,
	Galaxy8Plus,
	GalaxyNote5,
	GalaxyNote6,
	GalaxyNote7,
	GalaxyNoteFE,
	GalaxyNote8
}
