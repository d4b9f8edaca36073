package com.fenvovik.ebook.common.b2c.viewer.audio;

import android.view.View;

/**
 * OK button of the network error popup. It closes the dialog the activity's field holds at click
 * time, which is that popup.
 */
class AudioPlayActivity$NetworkCheckListener$NetworkErrorOkListener implements View.OnClickListener {  final AudioPlayActivity$NetworkCheckListener this$0;
  AudioPlayActivity$NetworkCheckListener$NetworkErrorOkListener(final AudioPlayActivity$NetworkCheckListener this$0) {
    this.this$0 = this$0;
  }
  
  @Override
  public void onClick(final View v) {
    this.this$0.this$0.dialog.dismiss();
  }
}
