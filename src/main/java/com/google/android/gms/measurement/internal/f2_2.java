package com.google.android.gms.measurement.internal;

import com.google.android.gms.internal.measurement.ac_2;

/**
 * Holds no state, so one shared instance serves every caller.
 */
public final class f2_2 implements y2_2 {
    public static final f2_2 a = new f2_2();

    private f2_2() {
    }

    @Override
    public final Object zza() {
        // Reading a flag makes sure the flag definitions are initialized.
        b3_2<Long> flag = c3_2.c;
        return ac_2.c();
    }
}
