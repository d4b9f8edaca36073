package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.view.View;

import com.fenvovik.ebook.common.b2c.R;

class AudioTagUpdateRunnable implements Runnable {
  final AudioContentShowRunnable outer;

  AudioTagUpdateRunnable(final AudioContentShowRunnable outer) {
    this.outer = outer;
  }

  /**
   * audioCallbacksEnabled is checked again because it can change between posting and running.
   * The bars are hidden during playback.
   */
  public void run() { if(outer.listener.activity.audioCallbacksEnabled)
    {
      outer.listener.activity.audioActive = true;
      outer.listener.activity.topNavLayout.setVisibility(View.INVISIBLE);
      outer.listener.activity.eInkHideButton.setVisibility(View.INVISIBLE);
      // The audio content is attached as a keyed tag before the toggle is checked, so it is
      // already set when the check change happens.
      outer.listener.activity.ttsToggle.setTag(null);
      outer.listener.activity.ttsToggle.setTag(R.string.viewer_audio_content, outer.listener.activity.audioCache.get(outer.key)); outer.listener.activity.ttsToggle.setChecked(true);
    }
  }

}
