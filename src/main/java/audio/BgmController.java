/*
 * Chooses and plays background music for a list of media entries through the single MediaPlayer in
 * the SoundState singleton, so every controller shares that player and its playing, paused and
 * currentPath flags. The constructor picks a main track. resume, start and playTrack then choose
 * between the main track and a track matched by name prefix. All new playback goes through play,
 * which does nothing until setEnabled(true) has been called. While the playing flag is set, play,
 * playTrack and stopPlayback leave the player alone.
 */
package audio;

import android.media.MediaPlayer;

import com.garrevio.viewer.framework.data.ComicErrorType;

import java.io.IOException;
import java.util.ArrayList;

import com.garrevio.viewer.framework.comic.page.MediaEntry;
import com.garrevio.viewer.framework.data.ComicErrorListener;
import text.ViewerUtils;

public class BgmController {

    private boolean enabled = false;
    private ArrayList<MediaEntry> tracks;
    /**
     * An empty value means no entry qualified as the main track, and resume then falls back to
     * prefix matching.
     */
    private String bgmPath = "";
    private boolean looping = false;
    private SoundState state;
    private ComicErrorListener listener;

    public BgmController(ArrayList<MediaEntry> trackList) {
        state = SoundState.getInstance();
        tracks = trackList;

        // Determine main track and loop behaviour
        for (MediaEntry track : tracks) {
            String name = ViewerUtils.getFileBaseName(track.getFileName());

            // Example: the base name "BGM_Title_Loop" lowercases to "bgm_title_loop", which starts
            // with "bgm" and ends with "loop", so it becomes the main track and loops. The break
            // keeps only the first such entry.
            if (name.toLowerCase().startsWith("bgm")) {
                bgmPath = track.getPath();

                if (name.toLowerCase().endsWith("loop")) {
                    looping = true;
                }
                break;
            }
        }
    }

    /**
     * Never sets state.playing itself; resume reads the player afterwards to set it.
     */
    private void play(String path, boolean loop) {
        if (state == null || state.playing) {
            return;
        }
        if (!enabled) {
            // Do not play while BGM is disabled
            return;
        }

        try {
            // The same path resumes from the paused position. Any other path resets the player,
            // prepares it synchronously and then starts it.
            if (state.paused && state.currentPath.equalsIgnoreCase(path)) {
                // Resume the paused track if it is the same one
                state.player.start();
                state.paused = false;
            } else {
                state.player.reset();
                state.player.setDataSource(path);

                state.player.setLooping(loop);

                state.player.prepare();
                state.player.start();

                // Report playback errors to the listener
                state.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        if (listener != null) {
                            listener.onError(ComicErrorType.SoundFileFormatError);
                        }
                        return false;
                    }
                });

                state.currentPath = path;
                state.paused = false;
            }

        } catch (IOException e) {
            // Only IOException from setDataSource or prepare is handled here; currentPath keeps
            // its previous value.
            e.printStackTrace();
            if (listener != null) {
                listener.onError(ComicErrorType.SoundFileFormatError);
            }
        }
    }

    public void resume(String path) {
        // Without a main BGM track, play the track matching the given name; otherwise start the main track.
        if (bgmPath.isEmpty()) {
            playTrack(path);
        } else if (!state.playing){
            play(bgmPath, looping);
            // Reads the player instead of assuming play succeeded, so the flag stays false when
            // play returned early, for example while disabled.
            state.playing = state.player.isPlaying();
        }
    }

    public boolean isPlaying() {
        // Asks the player directly, so this can be true while the playing flag is false during a
        // prefix-matched track.
        return state.isPlaying();
    }

    public boolean playTrack(String prefix) {
        if (state == null || state.playing) {
            return true;
        }

        String pre = ViewerUtils.getFileBaseName(prefix);
        // This early check compares the current path with the raw argument, while the search below
        // uses the argument's base name.
        if (state.currentPath.startsWith(prefix)) {
            return true;
        }

        for (MediaEntry track : tracks) {
            String name = ViewerUtils.getFileBaseName(track.getFileName());

            // A true result means a match was found, even if play returned early because playback
            // is disabled.
            if (name.toLowerCase().startsWith(pre)) {
                if (name.toLowerCase().endsWith("loop")) {
                    play(track.getPath(), true);
                    return true;
                } else {
                    play(track.getPath(), false);
                    return true;
                }
            }
        }
        // Reached only while playing is false, so this stops the player and clears any
        // prefix-matched track.
        stopPlayback();
        return false;
    }

    public void pause() {
        if (state == null) {
            return;
        }

        state.player.pause();
        state.playing = false;
        // The paused flag lets play or start continue the same track from its position.
        state.paused = true;
    }

    public void start(String path) {
        if (state == null) {
            return;
        }

        if (state.currentPath.isEmpty()) {
            playTrack(path);
            return;
        }

        // A loaded track restarts as is. playing is set only when a main track exists, so prefix
        // tracks don't block later playTrack calls.
        state.player.start();
        state.paused = false;
        if (!bgmPath.isEmpty()) {
            state.playing = true;
        }
    }

    public void setListener(ComicErrorListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // A paused track survives disabling so that it can be resumed later.
        if (!enabled && !state.paused) {
            release();
        }
    }

    public void release() {

        if (state == null) {
            return;
        }

        // Must run first: it clears the playing flag, which would otherwise make stopPlayback
        // return without stopping.
        stopAndReset();
        stopPlayback();
    }

    // Stops playback and resets state
    public void stopAndReset() {
        state.player.stop();
        state.playing = false;
        state.currentPath = "";
        state.paused = false;
    }

    // Stops playback unless the playing flag is set
    public void stopPlayback() {

        // Keeps main-track playback running when a caller tries to stop a page-level track.
        if (state.playing) {
            return;
        }

        state.player.stop();
        state.currentPath = "";
    }
}
