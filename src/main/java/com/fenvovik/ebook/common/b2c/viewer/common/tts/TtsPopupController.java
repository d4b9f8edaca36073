package com.fenvovik.ebook.common.b2c.viewer.common.tts;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fenvovik.ebook.common.b2c.R;

import logging.AppLog;

/**
 * The EPUB viewer's read-aloud popups over its bottom bar: the TTS settings
 * (R.layout.viewer_tts_setting_popup) and the sleep timer (R.layout.viewer_tts_countdwon_popup).
 * Their content is the same TTSSettingLayout / TtsCountdownView the PDF viewer shows in its TTS
 * dialogs; the EPUB viewer is a plain Activity, so they sit in a PopupWindow. The views'
 * PlaybackControls callbacks reach the viewer as TtsPopupListener events.
 */
public class TtsPopupController {
    private static final String TAG = "TtsPopupController";

    public interface TtsPopupListener {
        void onReadBracketChanged(boolean word);

        void onSpeakerChanged(int speaker);

        void onCountDownCancelled();

        void clear();

        void onSpeedChanged(int speed);

        void onPopupClosing();

        void onCountDownFinished();

        void onCountDownStarted(long left);

        void onCountDownTick(String text);
    }

    private final Activity activity;
    private final TtsManagerBase.PlaybackControls controls;
    private PopupWindow popup;
    private View anchorLayout;
    private View anchorButton;
    private int layoutId;

    public TtsPopupController(Activity activity, final TtsPopupListener listener) {
        this.activity = activity;
        this.controls = new TtsManagerBase.PlaybackControls() {
            @Override
            public void onCountDownFinished() {
                listener.onCountDownFinished();
            }

            @Override
            public void onPopupClosing() {
                listener.onPopupClosing();
            }

            @Override
            public void clear() {
                listener.clear();
            }

            @Override
            public void onReadBracketChanged(boolean readBracket) {
                listener.onReadBracketChanged(readBracket);
            }

            @Override
            public void onCountDownStarted(long delay) {
                listener.onCountDownStarted(delay);
            }

            @Override
            public void onCountDownCancelled() {
                listener.onCountDownCancelled();
            }

            @Override
            public void setNightMode(boolean isNightMode) {
            }

            @Override
            public void onSpeakerChanged(int speaker) {
                listener.onSpeakerChanged(speaker);
            }

            @Override
            public void setFullscreen(boolean isFullscreen) {
            }

            @Override
            public void onCountDownTick(String message) {
                listener.onCountDownTick(message);
            }

            @Override
            public void onSpeedChanged(int speed) {
                listener.onSpeedChanged(speed);
            }
        };
    }

    /**
     * Opens the settings popup for R.layout.viewer_tts_setting_popup, the sleep-timer popup for any
     * other layout, above anchorLayout (the bottom bar). A popup already open is closed first.
     */
    public void showPopup(View anchorLayout, View anchorButton, int layoutId) {
        dismissPopup();
        this.anchorLayout = anchorLayout;
        this.anchorButton = anchorButton;
        this.layoutId = layoutId;

        TtsManagerBase.DismissListener closeListener = new TtsManagerBase.DismissListener() {
            @Override
            public void onDismiss() {
                dismissPopup();
            }
        };
        View content;
        if (layoutId == R.layout.viewer_tts_setting_popup) {
            TTSSettingLayout settingLayout = new TTSSettingLayout(activity, null, controls, "epub");
            settingLayout.setCloseButtonListener(closeListener);
            content = settingLayout;
        } else {
            TtsCountdownView countdownView = new TtsCountdownView(activity, null, controls);
            countdownView.setCloseButtonListener(closeListener);
            content = countdownView;
        }

        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Closing the popup gives the viewer its controls back, as the PDF viewer's TTS dialogs do.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                controls.onPopupClosing();
                controls.clear();
            }
        });
        popup.showAtLocation(anchorLayout, Gravity.BOTTOM, 0, anchorLayout.getHeight());
        AppLog.debugTagged(TAG, "showPopup " + activity.getResources().getResourceEntryName(layoutId));
    }

    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void hide() {
        dismissPopup();
    }

    /**
     * Stops a running sleep timer the way the TTS dialogs' cancelCountdown does: cancel, then the
     * timer's own finish step.
     */
    public void reset() {
        if (TtsManagerBase.countDownTimer != null) {
            TtsManagerBase.countDownTimer.cancel();
            TtsManagerBase.countDownTimer.onFinish();
            TtsManagerBase.countDownTimer = null;
        }
    }

    /** "countdown" while the sleep-timer popup is open, "setting" while the settings popup is, else "". */
    public String getTimerMode() {
        if (!isShowing()) {
            return "";
        }
        return layoutId == R.layout.viewer_tts_setting_popup ? "setting" : "countdown";
    }

    /** Opens the sleep-timer popup again over the same anchors (after a screen size change). */
    public void restartCountdown() {
        if (anchorLayout != null) {
            showPopup(anchorLayout, anchorButton, layoutId);
        }
    }

    public void release() {
        reset();
        dismissPopup();
        popup = null;
    }
}
