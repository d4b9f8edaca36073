/*
 * Page turn sound setting, with SOUND_ON and SOUND_OFF constants.
 */
package com.garrevio.viewer.framework.data;

public enum PageTurnSoundEffectType {
	SOUND_ON,
	SOUND_OFF
}
