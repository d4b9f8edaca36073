/*
 * Interface that f3_2 implements as an abstract stub, mapping each transaction code to one of
 * these methods. The parameter order here matches the order in which f3_2 reads arguments from the
 * request parcel.
 */
package com.google.android.gms.measurement.internal;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

public interface g3_2 extends IInterface {
    void K(na_2 metadata);

    void a0(c_2 entry);

    void v0(na_2 metadata);

    /**
     * Reached through code 7. The returned list is written back with writeTypedList, as are the
     * results of F, H0, r0 and c0.
     */
    List<ea_2> Z0(na_2 metadata, boolean flag);

    String V(na_2 metadata);

    List<c_2> c0(String first, String second, String third);

    List<c_2> r0(String first, String second, na_2 metadata);

    List<ea_2> F(String first, String second, String third, boolean flag);

    List<ea_2> H0(String first, String second, boolean flag, na_2 metadata);

    void A0(u_2 payload, na_2 metadata);

    void c1(u_2 payload, String first, String second);

    void F0(long time, String first, String second, String third);

    byte[] g0(u_2 payload, String first);

    void D0(na_2 metadata);

    void z(c_2 entry, na_2 metadata);

    void u(Bundle bundle, na_2 metadata);

    void p0(na_2 metadata);

    void a1(ea_2 attribute, na_2 metadata);
}
