/*
 * Turns the TTS toggle off after audio pauses, first tagging it "didPauseAudio" only if it was on.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

class AudioPausedRunnable implements Runnable { final AudioPlaybackListener listener;

  AudioPausedRunnable(final AudioPlaybackListener listener){ this.listener=listener; }

  public void run() { if(listener.activity.ttsToggle.isChecked()) listener.activity.ttsToggle.setTag("didPauseAudio"); listener.activity.ttsToggle.setChecked(false); }

}
