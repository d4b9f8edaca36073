/*
 * Parcelable record of a named, timestamped value with an origin, where the value sits in a Long,
 * Double or String field. fa_2 reads it from a parcel through the eight-argument constructor and
 * writes it back. Building one from a plain object goes through the four-argument constructor.
 */
package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

import parcelable.ParcelableBase;
import precondition.Checks;

public final class ea_2 extends ParcelableBase {
    public static final Parcelable.Creator<ea_2> CREATOR = new fa_2();
    public final int a;
    public final String b;
    public final long c;
    public final Long d;
    public final Double g;
    public final String e;
    public final String f;

    /**
     * Parcel-side constructor: the type decides whether the double field takes the float argument
     * or the double argument, and the other argument is ignored.
     */
    ea_2(int type, String name, long timestamp, Long longValue, Float floatValue, String stringValue, String origin, Double doubleValue) {
        this.a = type;
        this.b = name;
        this.c = timestamp;
        this.d = longValue;
        // Type 1 stored the number as a float; it is widened into the double field.
        if (type == 1) {
            this.g = floatValue != null ? Double.valueOf(floatValue.doubleValue()) : null;
        }
        else {
            this.g = doubleValue;
        }
        this.e = stringValue;
        this.f = origin;
    }

    ea_2(ga_2 raw) {
        this(raw.c, raw.d, raw.e, raw.b);
    }

    /**
     * Always sets type 2 and keeps the value only in the field that matches its runtime class. An
     * Integer 5 or a Float is rejected with IllegalArgumentException, and null leaves all three
     * value fields null.
     */
    ea_2(String name, long timestamp, Object obj, String origin) {
        Checks.checkNotEmpty(name);
        a = 2;
        this.b = name;
        this.c = timestamp;
        this.f = origin;
        if (obj == null) {
            d = null;
            g = null;
            e = null;
        }
        else if (obj instanceof Long) {
            d = (Long) obj;
            g = null;
            e = null;
        }
        else if (obj instanceof String) {
            d = null;
            g = null;
            e = (String) obj;
        }
        else if (obj instanceof Double) {
            d = null;
            g = (Double) obj;
            e = null;
        } else {
            throw new IllegalArgumentException("User attribute given of un-supported type");
        }
    }

    /**
     * Returns the first non-null of long, double and string, in that order. For example, a parcel
     * that fills both d = 7 and e = "x" yields 7.
     */
    public final Object u() {
        Long longValue = this.d;
        if (longValue != null) {
            return longValue;
        }
        Double doubleValue = this.g;
        if (doubleValue != null) {
            return doubleValue;
        }
        String stringValue = this.e;
        if (stringValue != null) {
            return stringValue;
        }
        return null;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        fa_2.a(this, parcel, flags);
    }
}
