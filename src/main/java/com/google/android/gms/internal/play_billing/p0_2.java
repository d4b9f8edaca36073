/*
 * Turns billing calls into parcels for a remote binder service. Each method fills a request parcel
 * from m() in a fixed field order and passes it to n with a transaction code. It then reads an int
 * or a Bundle from the reply and recycles the reply. The methods share no state beyond the binder
 * handed to the superclass. The order of writes must match what the service reads for that code,
 * because a parcel carries values in sequence with no field names.
 */
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/* Binder proxy: each call writes its arguments into a parcel and reads the reply of the given transaction code. */
public final class p0_2 extends j4_2 implements k2_2 {
    /**
     * The descriptor string names the remote interface the binder is expected to serve; it is
     * handed to the superclass together with the binder.
     */
    p0_2(IBinder iBinder) {
        super(iBinder, "com.android.vending.billing.IInAppBillingService");
    }

    @Override
    public final int B(int version, String first, String second) throws RemoteException {
        Parcel data = m();
        data.writeInt(3);
        data.writeString(first);
        data.writeString(second);
        // Transaction 5 answers with a single int, which is read before the reply is recycled
        // because a recycled parcel can be handed out again.
        Parcel reply = n(5, data);
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    @Override
    public final Bundle G(int version, String first, String second, Bundle bundle) throws RemoteException {
        Parcel data = m();
        data.writeInt(9);
        data.writeString(first);
        data.writeString(second);
        // The bundle follows the two strings; moving it would shift every value the service reads
        // after them.
        l4_2.b(data, bundle);
        Parcel reply = n(12, data);
        Bundle result = (Bundle) l4_2.a(reply, Bundle.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final Bundle O0(int version, String first, String second, String third, String fourth, Bundle bundle) throws RemoteException {
        Parcel data = m();
        data.writeInt(version);
        data.writeString(first);
        data.writeString(second);
        data.writeString(third);
        // The fifth slot carries a null string; the slot must stay so the bundle after it lands
        // where the service expects it.
        data.writeString(null);
        l4_2.b(data, bundle);
        Parcel reply = n(8, data);
        Bundle result = (Bundle) l4_2.a(reply, Bundle.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final int Z(int version, String first, String second) throws RemoteException {
        Parcel data = m();
        data.writeInt(version);
        data.writeString(first);
        data.writeString(second);
        Parcel reply = n(1, data);
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    @Override
    public final int d1(int version, String first, String second, Bundle bundle) throws RemoteException {
        Parcel data = m();
        data.writeInt(version);
        data.writeString(first);
        data.writeString(second);
        l4_2.b(data, bundle);
        // Transaction 10 carries a bundle but, like transaction 5, answers with a bare int rather
        // than a Bundle.
        Parcel reply = n(10, data);
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    @Override
    public final Bundle j1(int version, String first, String second, String third, Bundle bundle) throws RemoteException {
        Parcel data = m();
        data.writeInt(version);
        data.writeString(first);
        data.writeString(second);
        data.writeString(third);
        l4_2.b(data, bundle);
        Parcel reply = n(11, data);
        Bundle result = (Bundle) l4_2.a(reply, Bundle.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final Bundle o0(int version, String first, String second, String third) throws RemoteException {
        Parcel data = m();
        data.writeInt(3);
        data.writeString(first);
        data.writeString(second);
        data.writeString(third);
        Parcel reply = n(4, data);
        Bundle result = (Bundle) l4_2.a(reply, Bundle.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final Bundle q1(int version, String first, String second, Bundle bundle) throws RemoteException {
        Parcel data = m();
        data.writeInt(9);
        data.writeString(first);
        data.writeString(second);
        l4_2.b(data, bundle);
        // Codes 901 and 902 sit alongside the low-numbered ones; the binder dispatches each code
        // to its own handler on the service side, so the numbers must not change.
        Parcel reply = n(902, data);
        Bundle result = (Bundle) l4_2.a(reply, Bundle.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final Bundle t0(int version, String first, String second, String third, String fourth) throws RemoteException {
        Parcel data = m();
        data.writeInt(3);
        data.writeString(first);
        data.writeString(second);
        data.writeString(third);
        // As with transaction 8, a null goes into the last string slot so that the field count
        // stays fixed.
        data.writeString(null);
        Parcel reply = n(3, data);
        Bundle result = (Bundle) l4_2.a(reply, Bundle.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final Bundle v(int version, String first, String second, Bundle bundle, Bundle bundle2) throws RemoteException {
        Parcel data = m();
        data.writeInt(version);
        data.writeString(first);
        data.writeString(second);
        l4_2.b(data, bundle);
        // The two bundles are written back to back, bundle before bundle2, and the service reads
        // them in that order.
        l4_2.b(data, bundle2);
        Parcel reply = n(901, data);
        Bundle result = (Bundle) l4_2.a(reply, Bundle.CREATOR);
        reply.recycle();
        return result;
    }
}
