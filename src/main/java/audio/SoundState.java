/*
 * Holds the one MediaPlayer and the playback flags shared by every BgmController; getInstance
 * creates it on the first call.
 */
package audio;

import android.media.MediaPlayer;

public class SoundState {
    public boolean playing = false;
    public boolean paused = false;
    public String currentPath = "";

    public SoundState() {
        player = new MediaPlayer();
    }

    public static SoundState instance = null;

    public MediaPlayer player = null;
    public static SoundState getInstance() {
        if (instance == null) {
            instance = new SoundState();
        }
        return instance;
    }

    /**
     * Queries the player, not the playing flag.
     */
    public boolean isPlaying() {
        return this.player.isPlaying();
    }
}
