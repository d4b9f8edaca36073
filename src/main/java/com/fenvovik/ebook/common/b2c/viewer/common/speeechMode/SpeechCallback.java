/*
 * Declares three callbacks that receive a playing flag or a string.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.speeechMode;

public interface SpeechCallback {

	void onPlayStateChanged(boolean isPlaying);
	void onReadingTextChanged(String message);
	void onSpeechProgress(String str);
}
