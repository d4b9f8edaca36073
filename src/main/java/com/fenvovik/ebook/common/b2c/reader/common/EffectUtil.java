package com.fenvovik.ebook.common.b2c.reader.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;

/**
 * 설    명 : Effect Util 클래스 - Package(reader/common)
 */
public class EffectUtil {
    /**
     * 진동 출력 값
     */
    static public boolean isVibrateEffect = true;
    /**
     * 사운드 출력 값
     */
    static public boolean isSoundEffect = true;
    
    /**
     * MediaPlayer - 사운드 출력에 필요한 객체 변수
     */
    private static MediaPlayer mp = null;
    
    /**
     * @설명 : 벨소리 출력모드에서 벨소리/진동/무음 모드설정값을 리턴한다.
     * @param context
     * @return 설정된 값(벨소리 = true, 진동 = false, 무음 = false)
     */
    public static boolean ringerMode(Context context) { 
        // Only RINGER_MODE_NORMAL yields true; silent, vibrate and any other mode yield false.
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
        Boolean retValue = false; 
        switch (mAudioManager.getRingerMode()) { 
        case AudioManager.RINGER_MODE_SILENT: 
            break; 
        case AudioManager.RINGER_MODE_VIBRATE: 
            break; 
        case AudioManager.RINGER_MODE_NORMAL: 
            retValue = true; 
            break; 
        } 
        return retValue; 
    } 
    
    /**
     * 진동 출력시 기본 진동 50ms
     */
    public static void vibrate() {
        // Honours isVibrateEffect, whereas vibrate(long) vibrates regardless of it.
        if(isVibrateEffect) {
            vibrate(50);
        }
    }
    
    /**
     * 효과음 출력 - 벨소리 / 진동 설정에 따라
     * @param context
     */
    public static void playEffect(Context context) {
        // Plays the sound in normal ringer mode and vibrates otherwise, so silent mode also
        // vibrates.
        if(ringerMode(context)) {
            playSound();
        } else {
            vibrate();
        }
    }
    
    /**
     * 사용자 지정 진동 출력 milliseconds
     * @param milliseconds
     */
    public static void vibrate(long milliseconds) {
        EBookCaseApplication.Instance();
        Vibrator vibrator = (Vibrator)EBookCaseApplication.Instance().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
    
    /**
     * 사운드 출력
     */
    public static void playSound() {
        if (isSoundEffect) {
            try {
                // Releases the previous player so that only one MediaPlayer is held at a time. A
                // sound that is still playing is cut off.
                if (mp != null) {
                    if (mp.isPlaying()) mp.pause();
                    mp.release();
                    mp = null; 
                }
                mp = null;
                // MediaPlayer.create returns null on failure; start then throws, and the catch
                // below absorbs it.
                mp = MediaPlayer.create(EBookCaseApplication.Instance(), R.raw.b00);
                mp.start();
            } catch (Exception e) {
                e.printStackTrace();
                ReaderDebug.Debug("READER_DEBUG", "EffectUtil playSound "+e.getMessage());
            }
        }
    }
    
}
