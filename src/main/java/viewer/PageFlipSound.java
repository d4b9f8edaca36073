/*
 * Plays a page-flip sound effect through one shared instance and steps the media volume. load must
 * run before play; release frees the SoundPlayer and resets the state, after which play only logs
 * an error until load is called again.
 */
package viewer;

import android.content.Context;
import android.media.AudioManager;

import com.fenvovik.ebook.common.b2c.R;

import logging.AppLog;

/**
 * 페이지 넘김 효과음 재생 및 볼륨 조절
 */
public class PageFlipSound {
    private static final String TAG = "p";
    private SoundPlayer soundEffect;
    /**
     * -1 marks that no sound is loaded; play and release both check it.
     */
    private int soundId = -1;

    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialisation keeps that thread-safe.
     */
    private static final class InstanceHolder {
        private static PageFlipSound INSTANCE = new PageFlipSound();
    }

    private PageFlipSound() {

    }

    public static PageFlipSound getInstance() {
        return PageFlipSound.InstanceHolder.INSTANCE;
    }

    public void load(Context context) {
        soundEffect = new SoundPlayer(context);
        soundId = soundEffect.load(R.raw.page_flip_0517);
    }

    public void play() {
        if (soundEffect != null && soundId != -1) {
            soundEffect.play(soundId);
        } else {
            AppLog.errorTagged(TAG, "EffectSound is not loaded.");
        }
    }

    public void release() {
        if (soundEffect != null) {
            if (soundId != -1) {
                soundEffect.unload(soundId);
            }
            soundEffect.release();
            soundEffect = null;
            soundId = -1;
        }
    }

    // 볼륨 컨트롤
    public void adjustVolume(String updown, Context context) {
        AudioManager audioManager = null;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Steps STREAM_MUSIC by one notch with the system volume UI shown, the stream SoundPlayer
        // plays on by default; any other string does nothing.
        if (updown.equals("down")) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        } else if (updown.equals("up")) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }
}
