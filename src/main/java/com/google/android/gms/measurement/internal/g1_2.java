package com.google.android.gms.measurement.internal;

import com.google.android.gms.internal.measurement.ec_2;

/**
 * Holds no state, so one shared instance serves every caller.
 */
public final class g1_2 implements y2_2 {
    public static final g1_2 a = new g1_2();

    private g1_2() {
    }

    @Override
    public final Object zza() {
        // Reading a flag makes sure the flag definitions are initialized.
        b3_2<Long> flag = c3_2.c;
        return ec_2.c();
    }
}
