package com.norronex.tts;

/**
 * One piece of text to read aloud: a sentence of the current page, in reading order.
 */
public class TtsData {

	private final String text;

	public TtsData(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
