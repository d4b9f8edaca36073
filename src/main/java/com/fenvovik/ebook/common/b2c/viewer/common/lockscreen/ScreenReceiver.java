/*
 * Reacts to screen-off and device-idle broadcasts. On screen-off it decides whether to let the
 * keyguard come back or to bypass it and bring SpeechModeActivity to the front. The first
 * screen-off fetches the keyguard and telephony services, creates a KeyguardLock and registers a
 * call-state listener whose callIdle flag gates the later decision. These objects live in the
 * receiver instance, so they persist only while the same instance keeps receiving broadcasts. A
 * device-idle change only starts the home activity.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.lockscreen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings;
import com.fenvovik.ebook.common.b2c.viewer.common.speeechMode.SpeechModeActivity;
import com.fenvovik.ebook.module.util.AppLog;

public class ScreenReceiver extends BroadcastReceiver {
    private KeyguardManager keyguardManager = null;
    /**
     * Created on the first screen-off, so disableLockScreen and enableLockScreen need that
     * broadcast to have arrived first.
     */
    private KeyguardManager.KeyguardLock keyguardLock = null;
    private TelephonyManager telephonyManager = null;
    /**
     * Starts true, so the device counts as not in a call until the listener reports a state.
     */
    private boolean callIdle = true;

    private PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // Off-hook falls through to ringing, so an active call and an incoming call both
                // clear callIdle.
                case TelephonyManager.CALL_STATE_OFFHOOK :

                case TelephonyManager.CALL_STATE_RINGING :
                    callIdle = false;
                    break;
                case TelephonyManager.CALL_STATE_IDLE :
                    callIdle = true;
                    break;
            }
        }
    };

    public void disableLockScreen() {
        keyguardLock.disableKeyguard();
    }

    public void enableLockScreen() {
        keyguardLock.reenableKeyguard();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.error4("ScreenReceiver", "intent.getAction() ==> " + intent.getAction());
        Intent i = null;
        try {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Looked up once; requestDismissKeyguard is tried only on this first lookup, on
                // Android O or later.
                if (keyguardManager == null) {
                    keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context instanceof Activity) {
                        // requestDismissKeyguard needs an Activity, so it is skipped when the
                        // receiver is given a non-Activity context.
                        keyguardManager.requestDismissKeyguard((Activity) context, null);
                    }

                }

                if (keyguardLock == null) {
                    keyguardLock = keyguardManager.newKeyguardLock("keyguard");
                }

                // The listener is registered once, on the first screen-off, so call states before
                // that broadcast are not seen.
                if (telephonyManager == null) {
                    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                }

                // The checks run in a fixed order. During a call, or when TTS is not active, the
                // keyguard is re-enabled and nothing is launched. Next, the speech lockscreen
                // setting must equal the exact string "true"; otherwise the method returns without
                // touching the keyguard. Last, AppPreferences.isScreenLock must hold; otherwise
                // the keyguard is re-enabled.
                if (!callIdle || !ViewerBridge.getInstance().isViewerTtsActive()) {
                    enableLockScreen();
                    return;
                }

                if (!ViewerSettings.getInstance().getSpeechViewLockscreenUse(context).equals("true")) {
                    return;
                }

                if (!AppPreferences.isScreenLock()) {
                    enableLockScreen();
                    return;
                }

                // Reached only when all three checks pass.
                disableLockScreen();

                i = new Intent(context, SpeechModeActivity.class);
                i.setAction(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                // NEW_TASK is required to start an activity from a receiver's context. SINGLE_TOP
                // reuses an instance already on top instead of stacking another.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else if (intent.getAction().equals(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)) {
                i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                return;
            }

            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
