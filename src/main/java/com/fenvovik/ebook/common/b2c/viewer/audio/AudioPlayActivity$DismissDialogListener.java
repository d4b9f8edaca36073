package com.fenvovik.ebook.common.b2c.viewer.audio;

import android.view.View;

/**
 * Click listener that only closes the activity's dialog. The field is read at click time, so
 * whichever dialog it holds then is dismissed.
 */
class AudioPlayActivity$DismissDialogListener extends AudioPlayActivity.PlayPauseClickListener {  final AudioPlayActivity this$0;
  AudioPlayActivity$DismissDialogListener(final AudioPlayActivity this$0) {this$0.super(); this.this$0 = this$0;}
  
  @Override
  public void onClick(final View v) {
    this.this$0.dialog.dismiss();
  }
}
