/*
 * Pauses the active viewer while a phone call rings or is in progress, and tells the viewer bridge
 * once the line is idle again. Each received broadcast registers the call-state listener with the
 * telephony service. The listener forwards each call state to the ViewerBridge singleton and
 * unregisters itself on the idle state. It relies on the telephonyManager field, which onReceive
 * must set before any callback arrives.
 */
package com.fenvovik.ebook.common.b2c.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;

import logging.AppLog;

public class CallingReceiver extends BroadcastReceiver {
    /**
     * Set in onReceive and read by the listener to unregister itself, so it is state the two
     * share.
     */
    TelephonyManager telephonyManager;
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        AppLog.info5("Broadcast Receive");

        telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    PhoneStateListener phoneStateListener = new PhoneStateListener(){
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            AppLog.info5("phone call state changed");
            ViewerBridge viewerBridge = ViewerBridge.getInstance();
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    AppLog.info5("CALL_STATE_IDLE "+incomingNumber);
                    viewerBridge.setViewerStatus(1002);
                    // Listening stops after the first idle state, so a later call is tracked only
                    // after another broadcast registers the listener again.
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    AppLog.info5("CALL_STATE_OFFHOOK "+incomingNumber);
                    viewerBridge.setInterrupted(true);
                    viewerBridge.pauseCurrentViewer();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    AppLog.info5("CALL_STATE_RINGING "+incomingNumber);
                    viewerBridge.setInterrupted(true);
                    viewerBridge.pauseCurrentViewer();
                    break;
                default:
                    AppLog.info5("default -> "+state);
                    break;
            }
        }
    };
}
