/*
 * Extends the raw Iterator contract with zza, which returns a byte.
 */
package com.google.android.gms.internal.play_billing;

import java.util.Iterator;

public interface o_2 extends Iterator {
    byte zza();
}
