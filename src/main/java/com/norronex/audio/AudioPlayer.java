/*
 * Keeps one lazily created shared instance holding a MediaPlayer and public state and playing
 * fields that callers change directly.
 */
package com.norronex.audio;

import android.media.MediaPlayer;

public class AudioPlayer {
	private static AudioPlayer instance;
	public int state = 0;
	public MediaPlayer player = new MediaPlayer();
	public boolean playing = false;

	public static AudioPlayer getInstance() {
		if(instance==null)
			instance = new AudioPlayer();
		return instance;
	}
}
