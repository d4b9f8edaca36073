package com.norronex.tts;

/**
 * The viewer's read-aloud progress: the sentence being read (-1 = the page's sentences are
 * done), and the sentences built from a text selection.
 */
public interface TtsDataInfoListener {

	void onSpeechPositionChanged(int position);

	void ttsDataFromSelection(TtsData tts, int position);
}
