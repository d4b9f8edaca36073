/*
 * Clears a ready flag on block() and sets it again 500 ms later through a Handler, so callers
 * polling isReady() can skip actions during that cooldown.
 */
package com.fenvovik.ebook.common.b2c.viewer.audio.throttle;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

public class CooldownGate {

    private Handler handler = new Handler();
    private AtomicBoolean ready = new AtomicBoolean(true);

    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            ready.set(true);
        }
    };

    public void block() {
        ready.set(false);
        // The reset runs on the Looper thread this Handler was created on.
        handler.postDelayed(resetTask, 500);
    }

    public boolean isReady() {
        return ready.get();
    }
}
