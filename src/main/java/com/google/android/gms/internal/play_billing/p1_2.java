/*
 * Extends q1_2 with accessors for a zzba, an int and an o1_2, plus writing into a y_2.
 */
package com.google.android.gms.internal.play_billing;

public interface p1_2 extends q1_2 {
    zzba a();

    void b(y_2 target);

    int c();

    o1_2 i();
}
