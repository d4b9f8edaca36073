/*
 * n_2 subclass whose c() calls h() on the held w8_2. Only when z() then returns true does it log
 * an inactivity message and call Q().
 */
package com.google.android.gms.measurement.internal;

final class f8_2 extends n_2 {
    final w8_2 e;

    f8_2(w8_2 service, x5_2 x5) {
        super(x5);
        this.e = service;
    }

    @Override
    public final void c() {
        w8_2 service = this.e;
        service.h();
        if (service.z()) {
            service.a.b().v().a("Inactivity, disconnecting from the service");
            service.Q();
        }
    }
}
