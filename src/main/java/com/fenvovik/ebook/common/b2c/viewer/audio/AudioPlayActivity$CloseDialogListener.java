package com.fenvovik.ebook.common.b2c.viewer.audio;

import android.view.View;

/**
 * Does the same as the dismiss listener: closes whichever dialog the field holds when clicked.
 */
class AudioPlayActivity$CloseDialogListener extends AudioPlayActivity.PlayPauseClickListener {  final AudioPlayActivity this$0;
  AudioPlayActivity$CloseDialogListener(AudioPlayActivity this$0) {this$0.super(); this.this$0 = this$0;}
  
  @Override
  public void onClick(View v) {
    this.this$0.dialog.dismiss();
  }
}
