/*
 * Pauses TTS, blocks media control, and shows a confirm-or-cancel popup about switching to video
 * or audio mode. The three click listeners get this runnable so they can reach its activity,
 * mediaType and key. The dialog is stored in activity.dialog, which each listener dismisses.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.module.util.AppLog;

class ChoiceMediaPopupRunnable implements Runnable
{
  final ViewerEpubMainActivity activity;
  final String mediaType;
  final String key;

  ChoiceMediaPopupRunnable(final ViewerEpubMainActivity activity, final String mediaType, final String key)
  {
    this.activity = activity;
    this.mediaType = mediaType;
    this.key = key;
  }

  public void run()
  {
    ViewerEpubMainActivity.viewerContainer.setPreventMediaControl(true);
    activity.ttsToggle.setTag("showChoiceMediaPopup TTS Pause");
    AppLog.debug2(activity.logTag, "showChoiceMediaPopup TTS Pause");
    activity.ttsToggle.setChecked(false);
    // mediaType is lowercased before comparing, so "Video" or "VIDEO" picks the video message and
    // any other value picks the audio one.
    activity.dialog = PopupDialogs.showConfirmCancelPopup(
        activity,true, activity.getString(R.string.noti_str), activity.getString((mediaType.toLowerCase().equals("video")) ? R.string.viewer_msg_change_video_mode : R.string.viewer_msg_change_audio_mode), activity.getString(R.string.alert_txt_cancle), activity.getString(R.string.alert_txt_ok), new ChoicePopupResumeClickListener(this), new ChoicePopupModeClickListener(this), new ChoicePopupCancelClickListener(this));
  }

}
