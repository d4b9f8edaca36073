/*
 * Volume-key page turning switch, with ENABLE and DISABLE constants.
 */
package com.garrevio.viewer.framework.data;

public enum PageTurnVolumeKey {
	ENABLE,
	DISABLE
}
