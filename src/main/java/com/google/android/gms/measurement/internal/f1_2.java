package com.google.android.gms.measurement.internal;

import com.google.android.gms.internal.measurement.ib_2;

/**
 * Holds no state, so one shared instance serves every caller.
 */
public final class f1_2 implements y2_2 {
    public static final f1_2 a = new f1_2();

    private f1_2() {
    }

    @Override
    public final Object zza() {
        // Reading a flag makes sure the flag definitions are initialized.
        b3_2<Long> flag = c3_2.c;
        // The long result is narrowed to int, which drops any high bits.
        return (int) ib_2.a();
    }
}
