/*
 * Wraps SoundPool for short effects: by default up to 5 simultaneous streams on STREAM_MUSIC,
 * loaded from raw resources and played once at full volume.
 */
package viewer;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

@SuppressWarnings("deprecation")
class SoundPlayer {

    private Context context;
    private SoundPool soundPool;

    SoundPlayer(Context context) {
        this(context,5);
    }

    public SoundPlayer(Context context, int maxStreams) {
        this(context,maxStreams, AudioManager.STREAM_MUSIC);
    }

    public SoundPlayer(Context context, int maxStreams,int streamType) {
        this.context = context;
        this.soundPool = new SoundPool(maxStreams, streamType,0);
        this.soundPool.autoPause();
        this.soundPool.autoResume();
        AudioManager aManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    void play(int id) {
        // Arguments: left and right volume 1, priority 0, loop 0 (play once), rate 1.0.
        this.soundPool.play(id, 1, 1, 0, 0, 1);
    }

    int load(int id) {
        // Returns the SoundPool sound ID that play and unload take; the priority argument is 1.
        return this.soundPool.load(context, id, 1);
    }

    public void release() {
        this.soundPool.release();
    }

    void unload(int id) {
        this.soundPool.unload(id);
    }

}
