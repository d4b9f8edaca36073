/*
 * This is the first step, posted through a Handler by AudioCallback. It only re-posts
 * ShowAudioButtonOnUiTask to the UI thread and passes itself so that step can read the key and
 * callback.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

class ShowAudioButtonTask implements Runnable {
  final AudioCallback callback;
  final String key;

  ShowAudioButtonTask(AudioCallback audioCallback, String audioKey) {
    callback = audioCallback;
    key = audioKey;
  }

  @Override
  public void run() {
    callback.activity.runOnUiThread(new ShowAudioButtonOnUiTask(this));
  }
}
