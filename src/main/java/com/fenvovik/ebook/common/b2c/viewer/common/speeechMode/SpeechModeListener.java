/*
 * Callbacks the speech screen receives for spoken text and playback state.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.speeechMode;

public interface SpeechModeListener {
	void onSpeechStart(String text);
	void onPlayStateChanged(boolean isOn);
	void onTextChanged(String text);

}
