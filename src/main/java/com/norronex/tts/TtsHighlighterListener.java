package com.norronex.tts;

/**
 * Called when the read-aloud highlight runs past the last line of the page.
 */
public interface TtsHighlighterListener {

	void moveToNextForHighlighter();
}
