package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.view.View;

import viewer.SlideAnimator;

class AudioFinishedRunnable implements Runnable {

  final AudioPlaybackListener listener;
  AudioFinishedRunnable(final AudioPlaybackListener listener){ this.listener=listener; }

  /**
   * The top bar and e-ink button come back only once the activity is ready. The panels always
   * swap.
   */
  public void run() { if(listener.activity.isReady)
    {
      SlideAnimator.getInstance().slideIn(listener.activity.topNavLayout, null);

      listener.activity.updateEInkButtonVisibility();
    }
    listener.activity.audioPanel2.setVisibility(View.GONE);
    listener.activity.bottomSeekbarLayout.setVisibility(View.VISIBLE);
    listener.activity.audioPanel.setVisibility(View.GONE);
    listener.activity.bottomLayout.setVisibility(View.VISIBLE);
  }
}
