/*
 * Abstract operations on an untyped message object: two int queries, two single-argument lookups,
 * the two-argument calls e and h, an indexed long write, and output to an f3_2.
 */
package com.google.android.gms.internal.play_billing;

abstract class q2_2 {
    abstract int a(Object message);

    abstract int b(Object message);

    abstract Object c(Object message);

    abstract Object d(Object message);

    abstract Object e(Object message, Object other);

    abstract void f(Object message, int index, long value);

    abstract void g(Object message);

    abstract void h(Object message, Object other);

    abstract void i(Object message, f3_2 target);
}
