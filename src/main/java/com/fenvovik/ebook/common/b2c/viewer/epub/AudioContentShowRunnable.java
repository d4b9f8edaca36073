/*
 * Posted with an auto-play audio key; its run queues AudioTagUpdateRunnable, which reads that key,
 * on the activity's UI thread.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

class AudioContentShowRunnable implements Runnable
{
  final AudioPlaybackListener listener;
  final String key;

  AudioContentShowRunnable(final AudioPlaybackListener listener, final String key)
  {
    this.listener = listener;
    this.key = key;
  }

  public void run() { listener.activity.runOnUiThread(new AudioTagUpdateRunnable(AudioContentShowRunnable.this)); }
}
