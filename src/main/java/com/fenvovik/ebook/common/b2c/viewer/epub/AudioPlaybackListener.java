/*
 * Bridges the viewer container's audio callbacks to the activity. Each callback logs, may update
 * shared activity fields such as audioActive or audioCache, and posts a Runnable to the UI thread
 * for view work. The finish, item-finish, position and pause callbacks do nothing unless
 * audioCallbacksEnabled is set. didPlayAudio takes a different branch instead, and the page-scan
 * and cache-list callbacks ignore the flag. finishAudioList supplies the audioCache that the page
 * and play callbacks later look keys up in.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.os.Handler;

import ebook.viewer.media.AudioPosition;

import com.norronex.epub.viewer.ViewerContainer;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.module.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the viewer container's audio callbacks and hands UI work to the activity's UI thread.
 * Most callbacks do nothing unless audioCallbacksEnabled is set.
 */
class AudioPlaybackListener implements ViewerContainer.OnAudioListener
{
    /**
     * Owning activity; every Runnable posted from here reaches views and shared state through this
     * field.
     */
    final ViewerEpubMainActivity activity;

    AudioPlaybackListener(ViewerEpubMainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void existAudioContentsOnCurrentPage(ArrayList<String> audioKeys)
    {
        AppLog.info2(activity.logTag, "existAudioContentsOncurrentPage");
        // While TTS is active, auto-play is skipped entirely.
        if(activity.isTtsActive) return;
        // start the first auto-play audio found on the current page
        for(int inx = 0;inx < audioKeys.size();inx++)
        {
            String key = audioKeys.get(inx);
            // Page keys are tried in order, so the first one that is cached and auto-play wins;
            // with page keys [a, b] and both auto-play, only a starts.
            for(String audioKey : activity.audioCache.keySet())
            if(key.equals(audioKey) && activity.audioCache.get(audioKey).isAutoPlay()) {
                // A new Handler posts to the calling thread's looper; the posted runnable then
                // moves to the UI thread itself.
                new Handler().post(new AudioContentShowRunnable(this, audioKey));
                return;
            }
        }
    }

    @Override
    public void didFinishAudio(String key)
    {
        if(activity.audioCallbacksEnabled)
        {
            AppLog.info2(activity.logTag, "didFinishAudio [" + key + "]");
            // Cleared on the callback thread before the UI work is queued.
            activity.audioActive = false;
            ViewerBridge.getInstance().unregisterMediaButton(activity);
            activity.runOnUiThread(new AudioFinishedRunnable(this));
        }
    }

    @Override
    public void didFinishAudioItem(String key)
    {
        if(activity.audioCallbacksEnabled)
        {
            AppLog.info2(activity.logTag, "didFinishAudio [" + key + "]");
            // Reads the id of audioContent, so audioContent must be non-null whenever this
            // callback arrives with callbacks enabled.
            AppLog.info2(activity.logTag, "didFinishAudio [" + activity.audioContent.getId() + "]");
            activity.runOnUiThread(new AudioFinishedKeyRunnable(this, key));
        }
    }

    @Override
    public void finishAudioList(HashMap<String, AudioPosition> audioCacheList)
    {
        AppLog.info2(activity.logTag, "finishAudioList [" + audioCacheList.toString() + "]");
        // Clearing first empties the previous map for anyone still holding it; the passed map then
        // becomes the cache by reference, not as a copy.
        activity.audioCache.clear();
        activity.audioCache = audioCacheList;
    }

    @Override
    public void updateCurrentPlayingPosition(String mItemID, double playTime)
    {
        if(activity.audioCallbacksEnabled)
        {
            AppLog.info2(activity.logTag, "updateCurrentPlayingPosition [" + mItemID + "][" + playTime + "]");
            activity.runOnUiThread(new PlaybackPositionRunnable(this, playTime));
        }
    }

    @Override
    public void didPlayAudio(String contentPageUrl, double totalPlayTime)
    {
        // Captured now, at callback time, so AudioPlayedRunnable compares against this value even
        // if audioContent changes before it runs.
        AudioPosition audio = activity.audioContent;
        if(activity.audioCallbacksEnabled)
        {
            activity.runOnUiThread(new AudioPlayedRunnable(this, contentPageUrl, audio, totalPlayTime));
        }
        else
        {
            // Without audioCallbacksEnabled, the page URL is used as a cache key to load that audio
            // instead of playing it.
            activity.runOnUiThread(new AudioSwitchRunnable(this, contentPageUrl));
        }
    }

    @Override
    public void didPauseAudio(String key, double position)
    {
        if(activity.audioCallbacksEnabled)
        {
            AppLog.info2(activity.logTag, "didPauseAudio [" + key + "][" + position + "]");
            activity.runOnUiThread(new AudioPausedRunnable(this));
        }
    }
}
