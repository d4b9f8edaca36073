/*
 * Unchecks the audio play toggle on the UI thread after a pause event, tagging it "didPauseAudio"
 * only if it was checked beforehand.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

class PauseAudioTask implements Runnable {
  final AudioCallback callback;

  PauseAudioTask(AudioCallback audioCallback) {
    callback = audioCallback;
  }

  @Override
  public void run() {
    if (callback.activity.audioPlayButton.isChecked()) {
      callback.activity.audioPlayButton.setTag("didPauseAudio");
    }
    callback.activity.audioPlayButton.setChecked(false);
  }
}
