package com.fenvovik.ebook.common.b2c.viewer.audio;

import android.view.View;

/**
 * Cancel button of the network error popup. It closes the same popup as the OK button, through the
 * activity's dialog field.
 */
class AudioPlayActivity$NetworkCheckListener$NetworkErrorCancelListener implements View.OnClickListener {  final AudioPlayActivity$NetworkCheckListener this$0;
  AudioPlayActivity$NetworkCheckListener$NetworkErrorCancelListener(final AudioPlayActivity$NetworkCheckListener this$0) {
    this.this$0 = this$0;
  }
  
  @Override
  public void onClick(final View v) {
    this.this$0.this$0.dialog.dismiss();
  }
}
