package com.google.android.gms.measurement.internal;

import com.google.android.gms.internal.measurement.ib_2;

/**
 * Holds no state, so one shared instance serves every caller.
 */
public final class g0_2 implements y2_2 {
    public static final g0_2 a = new g0_2();

    private g0_2() {
    }

    @Override
    public final Object zza() {
        // Reading a flag makes sure the flag definitions are initialized.
        b3_2<Long> flag = c3_2.c;
        return ib_2.C();
    }
}
