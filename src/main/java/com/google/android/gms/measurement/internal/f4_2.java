/*
 * Base for components that must be initialized once: j or k sets the private flag, a second call
 * to either throws, and i() throws until the flag is set. k runs the l() hook before setting the
 * flag.
 */
package com.google.android.gms.measurement.internal;

abstract class f4_2 extends e3_2 {
    private boolean b;

    f4_2(b5_2 host) {
        super(host);
        a.i();
    }

    protected final void i() {
        if (!m()) {
            throw new IllegalStateException("Not initialized");
        }
    }

    /**
     * When n() returns true the flag stays unset, so i() keeps throwing and a later j or k still
     * runs.
     */
    public final void j() {
        if (b) {
            throw new IllegalStateException("Can't initialize twice");
        } else if (!n()) {
            a.g();
            this.b = true;
        }
    }

    public final void k() {
        if (this.b) {
            throw new IllegalStateException("Can't initialize twice");
        }
        l();
        a.g();
        this.b = true;
    }

    protected void l() {
    }

    protected abstract boolean n();

    final boolean m() {
        return this.b;
    }
}
