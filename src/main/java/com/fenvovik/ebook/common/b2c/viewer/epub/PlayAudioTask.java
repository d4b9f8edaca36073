/*
 * Handles a play event on the UI thread. If audio is active and the event key differs from the
 * captured AudioInfo's key, it stops the current audio, keeping its repeat flag, and plays the
 * captured audio. If the toggle is already checked, playback starts from startTime. Otherwise the
 * key and start time are stored as keyed tags on the toggle, the toggle is checked and the player
 * is shown.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

import com.norronex.epub.viewer.ViewerContainer;
import com.fenvovik.ebook.common.b2c.R;

import logging.AppLog;

import audio.AudioInfo;

class PlayAudioTask implements Runnable {
  final AudioInfo audio;
  final AudioCallback callback;
  final String key;
  final double startTime;

  PlayAudioTask(AudioCallback audioCallback, String audioKey, AudioInfo audioInfo, double time) {
    callback = audioCallback;
    key = audioKey;
    audio = audioInfo;
    startTime = time;
  }

  @Override
  public void run() {
    AppLog.debugTagged(callback.activity.logTag, "didPlayAudio");
    try {
      if ((callback.activity.isAudioActive) && (!key.equals(audio.getKey()))) {
        AppLog.infoTagged(callback.activity.logTag, "didPlayAudio same key  [" + key + "][" + audio.getKey() + "]");
        ViewerContainer container = ViewerEpubMainActivity.viewerContainer;
        AudioInfo currentAudio = callback.activity.currentAudio;
        // Repeat defaults to false when there is no current audio.
        boolean repeat = false;
        if (currentAudio != null) {
          repeat = currentAudio.isRepeat();
        }
        container.stopAudio(currentAudio, repeat);
        callback.activity.isAudioActive = false;
        ViewerEpubMainActivity.viewerContainer.playAudio(audio);
      }
    } catch (Exception e) {
    }
    // This clears the plain tag, such as the "didPauseAudio" marker set by PauseAudioTask, before
    // either branch runs.
    callback.activity.audioPlayButton.setTag(null);
    if (callback.activity.audioPlayButton.isChecked()) {
      callback.activity.playAudioFrom(key, startTime);
      return;
    }
    // Keyed tags hold the key and start time on the button, separate from the plain tag cleared
    // above.
    callback.activity.audioPlayButton.setTag(R.string.viewer_audio_key, key);
    callback.activity.audioPlayButton.setTag(R.string.viewer_audio_start_time, Double.valueOf(startTime));
    callback.activity.audioPlayButton.setChecked(true);
    callback.activity.showAudioPlayer();
  }
}
