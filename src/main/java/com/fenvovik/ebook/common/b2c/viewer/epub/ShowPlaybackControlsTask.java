/*
 * Restores the page controls after audio finishes. If the menu is visible, it runs
 * SlideAnimator.slideIn on the menu and audio bars and refreshes the menu. It then hides the audio
 * layouts (8 is View.GONE) and shows page seek and page number (0 is View.VISIBLE).
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

import viewer.SlideAnimator;

class ShowPlaybackControlsTask implements Runnable {
  final AudioCallback callback;

  ShowPlaybackControlsTask(AudioCallback audioCallback) {
    callback = audioCallback;
  }

  @Override
  public void run() {
    if (callback.activity.isMenuVisible) {
      SlideAnimator.getInstance().slideIn(callback.activity.menuBarView, callback.activity.audioBarView);
      callback.activity.refreshMenu();
    }
    callback.activity.audioPlayerLayout.setVisibility(8);
    callback.activity.pageSeekLayout.setVisibility(0);
    callback.activity.audioTitleLayout.setVisibility(8);
    callback.activity.audioTimeLayout.setVisibility(8);
    callback.activity.pageNumberLayout.setVisibility(0);
    callback.activity.audioControlLayout.setVisibility(8);
  }
}
