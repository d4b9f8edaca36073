/*
 * Abstract binder stub for the IMeasurementService interface: the subclass implements the g3_2
 * methods, and m turns each incoming transaction code into one of those calls. Arguments are read
 * off the request parcel with p0_2 helpers and the matching creators, in the order the sender
 * wrote them. Calls with no result share one success marker at the end of m. Calls that return a
 * list, a string or a byte array write the marker and their result themselves. Codes without a
 * case, including 3 and 8, are reported as unhandled.
 */
package com.google.android.gms.measurement.internal;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.internal.measurement.p0_2;

import java.util.List;

public abstract class f3_2 extends com.google.android.gms.internal.measurement.o0_2 implements g3_2 {

    public f3_2() {
        super("com.google.android.gms.measurement.internal.IMeasurementService");
    }

    // Dispatches incoming binder transaction codes to the service methods.
    @Override
    protected final boolean m(int code, Parcel parcel, Parcel reply, int flags) {
        // Reads within a case must follow the sender's write order exactly. Swapping two reads,
        // say the two strings in case 5, would pass each value to the wrong parameter or misread a
        // later one.
        switch (code) {
            case 1:
                A0(p0_2.a(parcel, u_2.CREATOR), p0_2.a(parcel, na_2.CREATOR));
                break;
            case 2:
                a1(p0_2.a(parcel, ea_2.CREATOR), p0_2.a(parcel, na_2.CREATOR));
                break;
            case 4:
                p0(p0_2.a(parcel, na_2.CREATOR));
                break;
            case 5:
                c1(p0_2.a(parcel, u_2.CREATOR), parcel.readString(), parcel.readString());
                break;
            case 6:
                v0(p0_2.a(parcel, na_2.CREATOR));
                break;
            case 7:
                // Returning here instead of breaking keeps the shared writeNoException below from
                // being written a second time after the list.
                List<ea_2> allUserProperties = Z0(p0_2.a(parcel, na_2.CREATOR), p0_2.f(parcel));
                reply.writeNoException();
                reply.writeTypedList(allUserProperties);
                return true;
            case 9:
                byte[] performAction = g0(p0_2.a(parcel, u_2.CREATOR), parcel.readString());
                reply.writeNoException();
                // Parcel.writeByteArray records a null result as length -1, so the caller can tell
                // null from an empty array.
                reply.writeByteArray(performAction);
                return true;
            case 10:
                F0(parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readString());
                break;
            case 11:
                String appInstanceId = V(p0_2.a(parcel, na_2.CREATOR));
                reply.writeNoException();
                reply.writeString(appInstanceId);
                return true;
            case 12:
                z(p0_2.a(parcel, c_2.CREATOR), p0_2.a(parcel, na_2.CREATOR));
                break;
            case 13:
                a0(p0_2.a(parcel, c_2.CREATOR));
                break;
            case 14:
                // Here the parcelable comes last, after the two strings and the boolean, unlike
                // case 7 where it comes first.
                List<ea_2> userPropertiesByName = H0(parcel.readString(), parcel.readString(), p0_2.f(parcel), p0_2.a(parcel, na_2.CREATOR));
                reply.writeNoException();
                reply.writeTypedList(userPropertiesByName);
                return true;
            case 15:
                List<ea_2> userProperties = F(parcel.readString(), parcel.readString(), parcel.readString(), p0_2.f(parcel));
                reply.writeNoException();
                reply.writeTypedList(userProperties);
                return true;
            case 16:
                List<c_2> conditionalUserPropertiesFor = r0(parcel.readString(), parcel.readString(), p0_2.a(parcel, na_2.CREATOR));
                reply.writeNoException();
                reply.writeTypedList(conditionalUserPropertiesFor);
                return true;
            case 17:
                List<c_2> conditionalUserProperties = c0(parcel.readString(), parcel.readString(), parcel.readString());
                reply.writeNoException();
                reply.writeTypedList(conditionalUserProperties);
                return true;
            case 18:
                K(p0_2.a(parcel, na_2.CREATOR));
                break;
            case 19:
                u(p0_2.a(parcel, Bundle.CREATOR), p0_2.a(parcel, na_2.CREATOR));
                break;
            case 20:
                D0(p0_2.a(parcel, na_2.CREATOR));
                break;
            default:
                // Unknown codes return false and write nothing into reply.
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
