/*
 * Declares one method, h, which returns a p1_2 instance.
 */
package com.google.android.gms.internal.play_billing;

public interface q1_2 {
    p1_2 h();
}
