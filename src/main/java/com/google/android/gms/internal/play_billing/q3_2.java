/*
 * A message type whose zzd bitmask records which fields were set: bit 1 for zze, bit 2 for zzf and
 * bit 4 for zzg. The static initializer creates one default instance, zzb, and registers it with
 * q0_2. x() obtains a builder from that instance.
 */
package com.google.android.gms.internal.play_billing;

public final class q3_2 extends q0_2 implements q1_2 {
    static final q3_2 zzb;
    int zzd;
    int zze;
    int zzg;
    String zzf;
    private String zzh;

    private q3_2() {
        this.zzf = "";
        this.zzh = "";
    }

    /* Setters used by the builder; each one also sets the field's presence bit in zzd. */
    static void access$3700(q3_2 message, String value) {
        // value.getClass() throws for a null before any field is touched, so a null leaves zzd
        // unchanged.
        value.getClass();
        message.zzd |= 2;
        message.zzf = value;
    }

    static void access$3800(q3_2 message, int number) {
        // Stores the number minus one, so a number of 1 is held as 0.
        message.zzg = number - 1;
        message.zzd |= 4;
    }

    public static o3_2 x() {
        return (o3_2) zzb.g();
    }

    static void access$4000(q3_2 message, int value) {
        message.zzd |= 1;
        message.zze = value;
    }

    @Override
    protected final Object u(int i, Object first, Object second) {
        // After the shift, a selector i of 1 returns the byte 1, 3 returns the q0_2.n result, 4 a
        // fresh instance, 5 a new o3_2, 6 the shared default, and any other value returns null.
        int method = i - 1;
        if (method != 0) {
            if (method == 2) {
                Object[] objArr = {"", "", "", "", p3_2.a, ""};
                return q0_2.n(zzb, "", objArr);
            }
            if (method != 3) {
                if (method != 4) {
                    if (method != 5) {
                        return null;
                    }
                    return zzb;
                }
                return new o3_2(null);
            }
            return new q3_2();
        }
        return (byte) 1;
    }

    static {
        q3_2 instance = new q3_2();
        zzb = instance;
        q0_2.q(q3_2.class, instance);
    }
}
