/*
 * Callable that invokes e() and then f0 with the captured strings a, b, c, in that order, on the
 * object u5_2.w1 returns for the owner, and returns f0's result.
 */
package com.google.android.gms.measurement.internal;

import java.util.concurrent.Callable;

final class f5_2 implements Callable {
    final u5_2 d;
    final String a, b, c;

    f5_2(u5_2 owner, String appId, String eventName, String origin) {
        this.d = owner;
        this.a = appId;
        this.b = eventName;
        this.c = origin;
    }

    @Override
    public final Object call() {
        u5_2.w1(d).e();
        return u5_2.w1(d).V().f0(a, b, c);
    }
}
