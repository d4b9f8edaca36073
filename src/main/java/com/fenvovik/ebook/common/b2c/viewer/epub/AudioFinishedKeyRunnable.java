/*
 * Stops the current audio and restores the reading bars on the UI thread, but only when the
 * finished item's key matches the id of the activity's audioContent.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.view.View;

class AudioFinishedKeyRunnable implements Runnable {
  final AudioPlaybackListener listener;
  final String key;

  AudioFinishedKeyRunnable(final AudioPlaybackListener listener, final String key)
  {
    this.listener = listener;
    this.key = key;
  }

  /**
   * A key from any other item is ignored; audioContent must be non-null here because its id is
   * read.
   */
  public void run() { if(key.equals(listener.activity.audioContent.getId()))
    {
      ViewerEpubMainActivity.viewerContainer.stopAudio(listener.activity.audioContent, false);

      listener.activity.audioActive = false;

      listener.activity.audioPanel2.setVisibility(View.GONE);
      listener.activity.bottomSeekbarLayout.setVisibility(View.VISIBLE);
      listener.activity.audioPanel.setVisibility(View.GONE);
      listener.activity.bottomLayout.setVisibility(View.VISIBLE);
    }
  }

}
