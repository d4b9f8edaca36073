/*
 * This is the UI-thread half of showing the audio button. It marks audio active, slides the audio
 * bar in and makes the page info invisible (4 is View.INVISIBLE). It then attaches the key's
 * AudioInfo to the toggle under viewer_audio_content and checks the toggle.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.widget.ToggleButton;

import com.fenvovik.ebook.common.b2c.R;

import viewer.SlideAnimator;

class ShowAudioButtonOnUiTask implements Runnable {
  final ShowAudioButtonTask task;

  ShowAudioButtonOnUiTask(ShowAudioButtonTask buttonTask) {
    task = buttonTask;
  }

  @Override
  public void run() {
    task.callback.activity.isAudioActive = true;
    SlideAnimator.getInstance().slideIn(null, task.callback.activity.audioBarView);
    task.callback.activity.pageInfoView.setVisibility(4);
    task.callback.activity.audioPlayButton.setTag(null);
    ToggleButton button = task.callback.activity.audioPlayButton;
    button.setTag(R.string.viewer_audio_content, task.callback.activity.audioMap.get(task.key));
    task.callback.activity.audioPlayButton.setChecked(true);
  }
}
