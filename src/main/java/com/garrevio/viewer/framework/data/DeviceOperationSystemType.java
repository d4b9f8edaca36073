/*
 * Three device operating system families, with Window spelled as shown.
 */
package com.garrevio.viewer.framework.data;

public enum DeviceOperationSystemType {
	Android,
	iOS,
	Window
}
