/*
 * Applies the chosen mode: controls are shown in every case. Only for non-video media outside
 * fixed layout is the cached audio for the key attached to the toggle, the bars hidden and the
 * toggle turned on.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.view.View;

import com.fenvovik.ebook.common.b2c.R;

class ChoicePopupModeRunnable implements Runnable { final ChoicePopupModeClickListener listener;

  ChoicePopupModeRunnable(final ChoicePopupModeClickListener listener){ this.listener=listener; }

  /**
   * isFixedLayout2 sends audio down the same controls-only path as video.
   */
  public void run() { if(listener.popup.mediaType.toLowerCase().equals("video") || listener.popup.activity.isFixedLayout2)
    {
      listener.popup.activity.showControls();
    }
    else
    {
      listener.popup.activity.showControls();
      listener.popup.activity.ttsToggle.setTag(R.string.viewer_audio_content, listener.popup.activity.audioCache.get(listener.popup.key));
      listener.popup.activity.audioActive = true;
      listener.popup.activity.topNavLayout.setVisibility(View.INVISIBLE);
      listener.popup.activity.eInkHideButton.setVisibility(View.INVISIBLE);
      listener.popup.activity.ttsToggle.setChecked(true);
    }
  }

}
