/*
 * One-method interface that maps two strings to a single string.
 */
package com.google.android.gms.measurement.internal;

interface f_2 {
    String e(String first, String second);
}
