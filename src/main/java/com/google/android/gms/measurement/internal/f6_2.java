/*
 * Holds start-up values: the application context, an optional version number, and fields copied
 * from an n1_2 when one is given. Without it the strings and e stay null, f stays 0 and h keeps
 * its default of true.
 */
package com.google.android.gms.measurement.internal;

import android.content.Context;
import android.os.Bundle;

import precondition.Checks;

public final class f6_2 {
    final Context a;

    String b;
    String c;
    String d;
    String j;
    long f;
    Boolean e;
    com.google.android.gms.internal.measurement.n1_2 g;
    final Long i;
    boolean h = true;

    public f6_2(Context context, com.google.android.gms.internal.measurement.n1_2 remoteConfig, Long remoteConfigVersion) {
        Checks.checkNotNull(context);
        Context applicationContext = context.getApplicationContext();
        Checks.checkNotNull(applicationContext);
        // Because the application context is kept rather than the one passed in, an Activity given
        // as context is not retained by this object.
        this.a = applicationContext;
        this.i = remoteConfigVersion;
        if (remoteConfig != null) {
            this.g = remoteConfig;
            this.b = remoteConfig.f;
            this.c = remoteConfig.e;
            this.d = remoteConfig.d;
            this.h = remoteConfig.c;
            this.f = remoteConfig.b;
            this.j = remoteConfig.h;
            Bundle bundle = remoteConfig.g;
            if (bundle != null) {
                // Bundle.getBoolean falls back to true when the key is absent, so e is non-null
                // whenever the bundle exists.
                this.e = Boolean.valueOf(bundle.getBoolean("dataCollectionDefaultEnabled", true));
            }
        }
    }
}
