/*
 * Runnable for the move to the background, using the event time, elapsed time and callback
 * captured in a g9_2. It logs, sets a stored flag to true and may attach an engagement time. It
 * then always logs an "_ab" event with the bundle, which is empty when no time was added.
 */
package com.google.android.gms.measurement.internal;

import android.os.Bundle;

public final class f9_2 implements Runnable {
    public final g9_2 a;

    public f9_2(g9_2 task) {
        this.a = task;
    }

    @Override
    public final void run() {
        g9_2 task = this.a;
        long eventTime = task.a;
        long elapsedTime = task.b;
        h9_2 callback = task.c;
        callback.b.h();
        callback.b.a.b().q().a("Application going to the background");
        boolean engagementAdded = true;
        callback.b.a.F().q.a(true);
        Bundle bundle = new Bundle();
        // Engagement tracking runs only when D() returns false; otherwise the bundle goes out
        // empty.
        if (!callback.b.a.z().D()) {
            callback.b.e.b(elapsedTime);
            if (callback.b.a.z().B(null, c3_2.h0)) {
                k9_2 tracker = callback.b.e;
                long previous = tracker.b;
                tracker.b = elapsedTime;
                // The previous mark is read before being overwritten, so previous 1000 and elapsed
                // 4000 give _et 3000.
                bundle.putLong("_et", elapsedTime - previous);
                ia_2.x(callback.b.a.K().t(true), bundle, true);
            } else {
                // With flag h0 off, d is told that no engagement was added.
                engagementAdded = false;
            }
            callback.b.e.d(false, engagementAdded, elapsedTime);
        }
        callback.b.a.I().v("auto", "_ab", eventTime, bundle);
    }
}
