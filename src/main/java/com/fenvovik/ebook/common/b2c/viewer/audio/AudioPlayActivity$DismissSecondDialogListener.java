package com.fenvovik.ebook.common.b2c.viewer.audio;

import android.view.View;

/**
 * Closes only the second dialog field and leaves the primary dialog as it is.
 */
class AudioPlayActivity$DismissSecondDialogListener extends AudioPlayActivity.PlayPauseClickListener {  final AudioPlayActivity this$0;
  AudioPlayActivity$DismissSecondDialogListener(AudioPlayActivity this$0) {this$0.super(); this.this$0 = this$0;}
  
  @Override
  public void onClick(View v) {
    this.this$0.secondDialog.dismiss();
  }
}
