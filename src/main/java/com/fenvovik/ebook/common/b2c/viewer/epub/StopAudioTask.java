/*
 * Handles a stop event on the UI thread, acting only when the stopped key matches currentAudio's
 * key. It stops that audio with repeat off, clears isAudioActive and applies the same layout
 * visibilities as ShowPlaybackControlsTask, without the menu slide.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

class StopAudioTask implements Runnable {
  final AudioCallback callback;
  final String key;

  StopAudioTask(AudioCallback audioCallback, String audioKey) {
    callback = audioCallback;
    key = audioKey;
  }

  @Override
  public void run() {
    // currentAudio must be non-null here; a different key leaves playback and layouts untouched.
    if (key.equals(callback.activity.currentAudio.getKey())) {
      ViewerEpubMainActivity.viewerContainer.stopAudio(callback.activity.currentAudio, false);
      callback.activity.isAudioActive = false;
      callback.activity.audioPlayerLayout.setVisibility(8);
      callback.activity.pageSeekLayout.setVisibility(0);
      callback.activity.audioTitleLayout.setVisibility(8);
      callback.activity.audioTimeLayout.setVisibility(8);
      callback.activity.pageNumberLayout.setVisibility(0);
      callback.activity.audioControlLayout.setVisibility(8);
    }
  }
}
