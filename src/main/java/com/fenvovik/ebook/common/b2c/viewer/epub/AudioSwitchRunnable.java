/*
 * Makes the cached audio for a key current and loads its source; an uncached key leaves
 * audioContent null and reading src fails.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

class AudioSwitchRunnable implements Runnable {
  final AudioPlaybackListener listener;
  final String key;

  AudioSwitchRunnable(final AudioPlaybackListener listener, final String key)
  {
    this.listener = listener;
    this.key = key;
  }

  public void run() { listener.activity.audioContent = listener.activity.audioCache.get(key);
    ViewerEpubMainActivity.viewerContainer.setCurrentAudio(listener.activity.audioContent);
    listener.activity.loadAudio(listener.activity.audioContent.src);
  }

}
