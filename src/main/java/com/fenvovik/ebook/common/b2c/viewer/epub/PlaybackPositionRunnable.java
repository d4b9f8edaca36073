/*
 * Mirrors the playback position onto the progress bar and the time text, but only while
 * isSeekBarIdle is set.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

import com.fenvovik.ebook.common.b2c.util.TimeUtil;

class PlaybackPositionRunnable implements Runnable { final AudioPlaybackListener listener;
  final double position;
  PlaybackPositionRunnable(final AudioPlaybackListener listener, final double position)
  {
    this.listener = listener;
    this.position = position;
  }

  public void run() { if(listener.activity.isSeekBarIdle)
    {
      listener.activity.lastSeekProgress = (int)Math.round(position);
      listener.activity.progressBar.setProgress(listener.activity.lastSeekProgress);
      // The position is rounded to whole units before being scaled by 1000; for example, 12.6
      // becomes 13, and 13000 goes to formatDuration.
      listener.activity.durationText.setText(TimeUtil.formatDuration((int)(Math.round(position) * 1000L)));
    }
  }

}
