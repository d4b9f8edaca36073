/*
 * A Handler bound to the given Looper that adds no other behaviour.
 */
package app.ui.handler;

import android.os.Handler;
import android.os.Looper;

public final class LooperHandler extends Handler{
    public LooperHandler(Looper looper) {
        super(looper);
    }

}
