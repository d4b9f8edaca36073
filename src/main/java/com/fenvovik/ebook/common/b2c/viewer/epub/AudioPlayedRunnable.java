/*
 * Handles a started audio on the UI thread. If audio is active and the played key differs from the
 * captured audio's id, it stops the current audio and makes the captured one current. It then
 * either calls setPlayAudio directly or turns the TTS toggle on with the key and start time
 * attached as tags.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

import ebook.viewer.media.AudioPosition;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.module.util.AppLog;

class AudioPlayedRunnable implements Runnable { final AudioPlaybackListener listener;
  final String key;
  final AudioPosition audio;
  final double position;

  AudioPlayedRunnable(final AudioPlaybackListener listener, final String key, final AudioPosition audio, double totalPlayTime)
  {
    this.listener = listener;
    this.key = key;
    this.audio = audio;
    this.position = totalPlayTime;
  }

  public void run() { AppLog.debug2(listener.activity.logTag, "didPlayAudio");
    try
    {
      // For example, key "p2" with captured id "p1" while active stops audioContent, then sets
      // "p1"'s audio as current.
      if(listener.activity.audioActive && !key.equals(audio.getId()))
      {
        AppLog.info2(listener.activity.logTag, "didPlayAudio same key  [" + key + "][" + audio.getId() + "]");

        // The second argument is true only when audioContent is non-null and set to loop.
        ViewerEpubMainActivity.viewerContainer.stopAudio(listener.activity.audioContent, (listener.activity.audioContent != null && listener.activity.audioContent.isLoop()) ? true : false);
        listener.activity.audioActive = false;

        ViewerEpubMainActivity.viewerContainer.setCurrentAudio(audio);
      }
    } catch(Exception exception) {
      AppLog.info2(listener.activity.logTag, "didPlayAudio could not switch audio [" + key + "]: " + exception);
    }
    // Drops any leftover plain tag, such as "didPauseAudio", before the toggle is used.
    listener.activity.ttsToggle.setTag(null);
    if(listener.activity.ttsToggle.isChecked())
    {
      listener.activity.setPlayAudio(key, position);
    }
    else
    {
      // The keyed tags carry the key and start time along with the toggle turning on.
      listener.activity.ttsToggle.setTag(R.string.viewer_audio_key, key);
      listener.activity.ttsToggle.setTag(R.string.viewer_audio_start_time, Double.valueOf(position));
      listener.activity.ttsToggle.setChecked(true);
    }
  }
}
