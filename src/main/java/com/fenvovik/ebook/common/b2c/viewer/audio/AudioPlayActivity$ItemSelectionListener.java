package com.fenvovik.ebook.common.b2c.viewer.audio;

import android.view.View;
import android.widget.AdapterView;

class AudioPlayActivity$ItemSelectionListener implements AdapterView.OnItemSelectedListener {  final AudioPlayActivity this$0;
  AudioPlayActivity$ItemSelectionListener(final AudioPlayActivity this$0) {
    this.this$0 = this$0;
  }
  
  @Override
  public void onItemSelected(final AdapterView<?> adapter, final View view, final int position, final long id) {
    // The service may not be bound yet. A selection made before that is dropped, not queued.
    if (this.this$0.audioService != null) {
        this.this$0.audioService.selectItem(position);
    }
  }
  
  @Override
  public void onNothingSelected(final AdapterView<?> adapter) {
  }
}
