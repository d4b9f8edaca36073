/*
 * Writes and reads ea_2 as numbered parcel fields. a writes ids 1 to 8 between beginObject and
 * finishObject. createFromParcel walks the fields up to the object's end in whatever order they
 * arrive, keeping the last value seen for each id. It then hands all of them to the eight-argument
 * ea_2 constructor.
 */
package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import parcelable.ParcelFieldWriter;

public final class fa_2 implements Parcelable.Creator {
    static void a(ea_2 userAttribute, Parcel dest, int flags) {
        // The position returned here must be passed to finishObject at the end, after all fields
        // are written.
        int start = ParcelFieldWriter.beginObject(dest);
        ParcelFieldWriter.writeInt(dest, 1, userAttribute.a);
        ParcelFieldWriter.writeString(dest, 2, userAttribute.b, false);
        ParcelFieldWriter.writeLong(dest, 3, userAttribute.c);
        ParcelFieldWriter.writeLongObject(dest, 4, userAttribute.d, false);
        // Field 5 (float value) is always written empty; the value travels in field 8.
        ParcelFieldWriter.writeFloatObject(dest, 5, null, false);
        ParcelFieldWriter.writeString(dest, 6, userAttribute.e, false);
        ParcelFieldWriter.writeString(dest, 7, userAttribute.f, false);
        ParcelFieldWriter.writeDoubleObject(dest, 8, userAttribute.g, false);
        ParcelFieldWriter.finishObject(dest, start);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.v(parcel);
        // Fields absent from the parcel keep these defaults. A parcel holding only ids 1 and 2
        // yields that type and name, timestamp 0, and null values and origin.
        String name = null;
        Long longValue = null;
        Float floatValue = null;
        String stringValue = null;
        String origin = null;
        Double doubleValue = null;
        int type = 0;
        long timestamp = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.o(parcel);
            switch (SafeParcelReader.i(header)) {
                case 1:
                    type = SafeParcelReader.q(parcel, header);
                    continue;
                case 2:
                    name = SafeParcelReader.d(parcel, header);
                    continue;
                case 3:
                    timestamp = SafeParcelReader.r(parcel, header);
                    continue;
                case 4:
                    longValue = SafeParcelReader.s(parcel, header);
                    continue;
                case 5:
                    // A value read here survives only when type is 1; for any other type the
                    // constructor ignores it and uses field 8.
                    floatValue = SafeParcelReader.n(parcel, header);
                    continue;
                case 6:
                    stringValue = SafeParcelReader.d(parcel, header);
                    continue;
                case 7:
                    origin = SafeParcelReader.d(parcel, header);
                    continue;
                case 8:
                    doubleValue = SafeParcelReader.l(parcel, header);
                    continue;
                default:
                    // Ids outside 1 to 8 land here, and the loop goes on to the next field instead
                    // of failing.
                    SafeParcelReader.u(parcel, header);
                    continue;
            }
        }
        SafeParcelReader.h(parcel, end);
        return new ea_2(type, name, timestamp, longValue, floatValue, stringValue, origin, doubleValue);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns an array of nulls of the requested size, as Parcelable.Creator.newArray expects.
        return new ea_2[size];
    }
}
