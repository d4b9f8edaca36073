/*
 * Holds no fields or methods, so only the type itself can be used.
 */
package com.google.android.gms.measurement.internal;

public final class f7_2 {
}
