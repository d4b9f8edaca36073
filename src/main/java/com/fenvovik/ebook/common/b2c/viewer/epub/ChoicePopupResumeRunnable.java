/*
 * Resumes TTS instead of switching mode. It marks TTS active and audio inactive, hides the bars,
 * keeps media control blocked, then tags the toggle and turns it on.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.view.View;

class ChoicePopupResumeRunnable implements Runnable { final ChoicePopupResumeClickListener listener;

  ChoicePopupResumeRunnable(final ChoicePopupResumeClickListener listener){ this.listener=listener; }

  public void run() { listener.popup.activity.isTtsActive = true;
    listener.popup.activity.topNavLayout.setVisibility(View.INVISIBLE);
    listener.popup.activity.eInkHideButton.setVisibility(View.INVISIBLE);
    listener.popup.activity.audioActive = false;
    ViewerEpubMainActivity.viewerContainer.setPreventMediaControl(true);
    // The tag is set before setChecked so the resume marker is present when the toggle changes.
    listener.popup.activity.ttsToggle.setTag("showChoiceMediaPopup TTS Resume");
    listener.popup.activity.ttsToggle.setChecked(true); }

}
