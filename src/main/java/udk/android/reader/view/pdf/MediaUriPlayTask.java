/*
 * Plays a media URI through the media control service, moving both the canPlay check and the play
 * call onto the UI thread with ThreadUtil.checkAndRunOnUiThread.
 */
package udk.android.reader.view.pdf;

import android.net.Uri;

import udk.android.util.ThreadUtil;

final class MediaUriPlayTask implements Runnable {
    MediaUriPlayTask(MediaControlService mediaControlService, Uri uri) {
        this.mediaControlService = mediaControlService;
        this.uri = uri;
    }

    public void run() {
        ThreadUtil.checkAndRunOnUiThread(new PlayOnUiThread());
    }

    private final MediaControlService mediaControlService;
    private final Uri uri;

    class PlayOnUiThread implements Runnable {
        PlayOnUiThread() {
        }

        /**
         * The check and the play happen together in this one UI-thread step; if canPlay returns
         * false, nothing plays.
         */
        public void run() {
            if (MediaUriPlayTask.this.mediaControlService.canPlay(MediaUriPlayTask.this.uri)) {
                MediaUriPlayTask.this.mediaControlService.play(MediaUriPlayTask.this.uri);
            }
        }
    }
}
