/*
 * Gives short user feedback, a vibration or a sound, each gated by its own static flag that
 * callers set.
 */
package com.fenvovik.ebook.common.b2c.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;

public class EffectUtil {
	
	public static boolean isVibrateEffect = false;
	public static boolean isSoundEffect = false;

	private static MediaPlayer mp = null;

	/**
	 * Vibrates for 50 ms only while isVibrateEffect is on.
	 */
	public static void vibrate(){
		if(isVibrateEffect){
			vibrate(50L); 
		}
	} 
	/**
	 * Vibrates regardless of isVibrateEffect.
	 */
	public static void vibrate(long time){
		
		EBookCaseApplication.Instance();
		Vibrator vibrator = (Vibrator)EBookCaseApplication.Instance().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(time);
	} 
	
	/**
	 * Plays only while isSoundEffect is on; the previous player is paused and released first, so
	 * only one MediaPlayer is held at a time, and errors are logged, not thrown.
	 */
	public static void playSound(){
		if(isSoundEffect){
			try{
					if (mp != null) {
						if(mp.isPlaying()){
							mp.pause();
						}
						mp.release();
						mp = null;
					} 
					mp = null;
					mp = MediaPlayer.create(EBookCaseApplication.Instance(),R.raw.b00);
					mp.start();
				}catch (Exception ex) {
					ex.printStackTrace();
					DebugSet.Debug(DebugSet.APP_COMMON_TAG, "EffectUtil playSound " + ex.getMessage());
				}
		}
	}
}
