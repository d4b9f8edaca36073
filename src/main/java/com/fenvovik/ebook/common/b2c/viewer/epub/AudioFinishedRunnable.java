package com.fenvovik.ebook.common.b2c.viewer.epub;

import viewer.SlideAnimator;

class AudioFinishedRunnable implements Runnable {

  final AudioPlaybackListener listener;
  AudioFinishedRunnable(final AudioPlaybackListener listener){ this.listener=listener; }

  /**
   * The top bar and e-ink button come back only once the activity is ready. The panels always
   * swap: 8 is GONE, 0 is VISIBLE.
   */
  public void run() { if(listener.activity.isReady)
    {
      SlideAnimator.getInstance().slideIn(listener.activity.topNavLayout, null);

      listener.activity.updateEInkButtonVisibility();
    }
    listener.activity.audioPanel2.setVisibility(8);
    listener.activity.bottomSeekbarLayout.setVisibility(0);
    listener.activity.audioPanel.setVisibility(8);
    listener.activity.bottomLayout.setVisibility(0);
  }
}
