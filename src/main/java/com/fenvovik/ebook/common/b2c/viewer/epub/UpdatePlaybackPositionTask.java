/*
 * Updates the audio seek bar and elapsed-time text from a playback position, but only while
 * isProgressUpdateEnabled is set.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

import com.fenvovik.ebook.common.b2c.util.TimeUtil;

class UpdatePlaybackPositionTask implements Runnable {
  final AudioCallback callback;
  final double position;

  UpdatePlaybackPositionTask(AudioCallback audioCallback, double playPosition) {
    callback = audioCallback;
    position = playPosition;
  }

  @Override
  public void run() {
    if (callback.activity.isProgressUpdateEnabled) {
      // The position is rounded for the seek bar and converted from seconds to milliseconds for
      // the text. For example, 12.6 gives progress 13 and 13000 ms.
      callback.activity.audioPosition = ((int) Math.round(position));
      callback.activity.audioSeekBar.setProgress(callback.activity.audioPosition);
      int i = (int) (1000L * Math.round(position));
      callback.activity.audioTimeText.setText(TimeUtil.formatMillisTime(i, false));
    }
  }
}
