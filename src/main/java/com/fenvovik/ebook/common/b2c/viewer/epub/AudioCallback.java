/*
 * Receives audio events from the EPUB viewer container and relays them to the main reader
 * activity. Most handlers post a Runnable to the UI thread so that view changes happen there. The
 * handlers share the activity's audio state: audioMap (keys to AudioInfo, replaced whenever the
 * container reports its list), currentAudio and isAudioActive. Play and finish events also notify
 * the ViewerBridge singleton before the UI task runs.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.os.Handler;

import com.norronex.epub.viewer.ViewerContainer;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import logging.AppLog;

import audio.AudioInfo;

class AudioCallback implements ViewerContainer.OnAudioListener {
  /**
   * Every task reaches activity state through this field, as callback.activity.
   */
  final ViewerEpubMainActivity activity;

  AudioCallback(ViewerEpubMainActivity mainActivity) {
    activity = mainActivity;
  }

  @Override
  public void existAudioContentsOnCurrentPage(ArrayList<String> audioKeys) {
    AppLog.infoTagged(activity.logTag, "existAudioContentsOncurrentPage");
    // When this flag is set the whole page scan is skipped and no button is shown.
    if (activity.isAudioCheckDisabled) {
      return;
    }
    // Page keys are checked in order and the method returns on the first key that is in audioMap
    // and flagged auto-play, so at most one button task is posted. For example, with page keys
    // ["a","b"], where "a" is not auto-play and "b" is, the task is posted for "b".
    for (int i = 0; i < audioKeys.size(); i++) {
      String pageKey = audioKeys.get(i);
      Iterator<String> iterator = activity.audioMap.keySet().iterator();
      while (iterator.hasNext()) {
        String key = iterator.next();
        if ((pageKey.equals(key)) && (activity.audioMap.get(key).isAutoPlay())) {
          // The Handler posts to the calling thread's looper, and ShowAudioButtonTask then moves
          // the work onto the UI thread.
          new Handler().post(new ShowAudioButtonTask(this, key));
          return;
        }
      }
    }
  }

  @Override
  public void didFinishAudio(String key) {
    AppLog.infoTagged(activity.logTag, "didFinishAudio [" + key + "]");
    activity.isAudioActive = false;
    ViewerBridge.getInstance().onAudioFinished(activity);
    activity.runOnUiThread(new ShowPlaybackControlsTask(this));
  }

  @Override
  public void didStopAudio(String key) {
    AppLog.infoTagged(activity.logTag, "didFinishAudio [" + key + "]");
    // currentAudio is dereferenced here, so it must be set before the container reports a stop.
    AppLog.infoTagged(activity.logTag, "didFinishAudio [" + activity.currentAudio.getKey() + "]");
    activity.runOnUiThread(new StopAudioTask(this, key));
  }

  @Override
  public void finishAudioList(HashMap<String, AudioInfo> audioMap) {
    AppLog.infoTagged(activity.logTag, "finishAudioList [" + audioMap.toString() + "]");
    // The old map object is emptied before the reference is swapped to the container's map.
    activity.audioMap.clear();
    activity.audioMap = audioMap;
  }

  @Override
  public void updateCurrentPlayingPosition(String key, double position) {
    AppLog.infoTagged(activity.logTag, "updateCurrentPlayingPosition [" + key + "][" + position + "]");
    activity.runOnUiThread(new UpdatePlaybackPositionTask(this, position));
  }

  @Override
  public void didPlayAudio(String key, double startTime) {
    // currentAudio is captured now, so PlayAudioTask compares against the audio that was current
    // at event time.
    AudioInfo currentAudio = activity.currentAudio;
    ViewerBridge.getInstance().onAudioPlay(activity);
    activity.runOnUiThread(new PlayAudioTask(this, key, currentAudio, startTime));
  }

  @Override
  public void didPauseAudio(String key, double position) {
    AppLog.infoTagged(activity.logTag, "didPauseAudio [" + key + "][" + position + "]");
    activity.runOnUiThread(new PauseAudioTask(this));
  }
}
