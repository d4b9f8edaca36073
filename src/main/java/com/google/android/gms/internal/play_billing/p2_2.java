/*
 * Renders the bytes of a zzba as text in one pass. Bytes from 32 to 126, other than the double
 * quote, apostrophe and backslash, are copied unchanged. Those three characters get a backslash
 * prefix. Other values reaching the default branch become an octal escape.
 */
package com.google.android.gms.internal.play_billing;

final class p2_2 {
    /* Escapes quotes and backslashes; other non-printable bytes become a backslash and three octal digits. */
    static String a(zzba byteString) {
        // The capacity starts at the byte count, which is the exact size when nothing needs
        // escaping; escapes only make the builder grow.
        StringBuilder sb = new StringBuilder(byteString.zzd());
        for (int i = 0; i < byteString.zzd(); i++) {
            int value = byteString.zza(i);
            if (value == 34) {
                sb.append("\\\"");
            } else if (value == 39) {
                sb.append("\\'");
            } else if (value == 92) {
                sb.append("\\\\");
            } else {
                switch (value) {
                    case 7:
                        sb.append("");
                        break;
                    case 8:
                        sb.append("");
                        break;
                    case 9:
                        sb.append("");
                        break;
                    case 10:
                        sb.append("");
                        break;
                    case 11:
                        sb.append("");
                        break;
                    case 12:
                        sb.append("");
                        break;
                    case 13:
                        sb.append("");
                        break;
                    default:
                        if (value < 32 || value > 126) {
                            sb.append('\\');
                            // The octal digits come from bit groups 7–6, 5–3 and 2–0, each offset
                            // by 48 ('0'). For 200 these are 3, 1 and 0, giving \310.
                            sb.append((char) (((value >>> 6) & 3) + 48));
                            sb.append((char) (((value >>> 3) & 7) + 48));
                            value = (value & 7) + 48;
                        }
                        sb.append((char) value);
                        break;
                }
            }
        }
        return sb.toString();
    }
}
