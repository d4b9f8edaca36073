/*
 * Handles media-button, wired-headset plug and Bluetooth A2DP connection broadcasts for the
 * viewer's text-to-speech. A play/pause-type key-down toggles speech through ViewerBridge, and if
 * that succeeds the broadcast is aborted; the static keyDownTaken flag then lets the matching
 * key-up be aborted too. A headset unplug or an A2DP disconnect stops speech if it is playing and
 * then pauses the current viewer.
 */
package com.fenvovik.ebook.common.b2c.service;

import android.bluetooth.BluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.module.util.AppLog;

public class EarphoneReceiver extends BroadcastReceiver {

    /** Whether the last media key-down was taken here; its key-up is taken only then. */
    private static boolean keyDownTaken = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        String intentAction = intent.getAction();

        AppLog.info3("EarphoneReceiver intentAction = " + intentAction);
        ViewerBridge viewerBridge = ViewerBridge.getInstance();
        if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }
            int action = event.getAction();

            AppLog.info3("EarphoneReceiver action = " + action);

            if (action == KeyEvent.ACTION_DOWN) {
                // Cleared first so that any key-down left unhandled, such as a volume key that
                // returns below, makes its own key-up return without aborting.
                keyDownTaken = false;
                AppLog.error5("EarphoneReceiver event.getKeyCode() = " + event.getKeyCode());
                if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                        || event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
                    // When togglePlayTts returns false, the key is left to other receivers and the
                    // flag stays false.
                    if (!viewerBridge.togglePlayTts()) {
                        return;
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY
                        || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                    // Explicit play and pause keys also toggle rather than set a fixed state.
                    if (!viewerBridge.togglePlayTts()) {
                        return;
                    }
                } else {
                    return;
                }
                keyDownTaken = true;
            } else if (action == KeyEvent.ACTION_UP) {
                // the matching key-up is consumed as well, and only that one
                if (!keyDownTaken) {
                    return;
                }
            } else {
                // Actions other than down or up are never consumed.
                return;
            }

            // Stops lower-priority receivers of this ordered broadcast. A key-up reaches here only
            // when its key-down was taken.
            abortBroadcast();
        } else if (Intent.ACTION_HEADSET_PLUG.equals(intentAction)) {
            // A missing extra gives -1 and is ignored like a plug-in; only 0 counts as unplugged.
            int state = intent.getIntExtra("state", -1);

            AppLog.info3("EarphoneReceiver state = " + state);
            switch (state) {
                case 0:
                    if (ViewerBridge.ttsPlaying) {
                        viewerBridge.startTtsPlayback(false);
                    }
                    break;
                default:
                    return;
            }
            // Reached only on unplug, because every other state returns above.
            viewerBridge.pauseCurrentViewer();
        } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intentAction)) {
            // The default 0 equals STATE_DISCONNECTED, so an intent without the extra is handled
            // as a disconnect.
            int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, 0);

            AppLog.info3("EarphoneReceiver state = " + state);
            switch (state) {
                case BluetoothA2dp.STATE_DISCONNECTED:
                    if (ViewerBridge.ttsPlaying) {
                        viewerBridge.startTtsPlayback(false);
                    }
                    break;
                default:
                    // Connecting, connected and disconnecting states leave playback alone.
                    return;
            }
            viewerBridge.pauseCurrentViewer();
        }


    }
}
