/*
 * Mutable settings holder whose title, speed, voice, loop, highlight, text and playback flags live
 * in fields inherited from ContentBase; only some of them have getters here.
 */
package com.norronex.content;

public class AudioContent extends ContentBase {
	
	public String getTitle() {
		return title;
	}
	/**
	 * The value is stored as given, with no range check.
	 */
	public void setSpeed(double speed) {
		this.speed = speed;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * The playing and paused flags are set separately, and nothing here keeps them from both being
	 * true.
	 */
	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	public boolean isPlaying() {
		return playing;
	}
	public void setVoice(String voice) {
		this.voice = voice;
	}
	public void setLoop(boolean loop) {
		this.loop = loop;
	}
	public boolean isPaused() {
		return paused;
	}
	public double getSpeed() {
		return speed;
	}
	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
	}

}
