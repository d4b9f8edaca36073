package com.fenvovik.ebook.common.b2c.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Writes bytes in the form Base64HexCipher.decode reads back (StringUtil2.toHex / decodeBase64, the
 * store hub's login fields): each byte XORed with the same running seed, written as digits of the
 * given radix padded to the width of 255 (two digits for 16), the digits as Base64 text.
 */
public class HexUtil {
    public static String encode(byte[] data, int radix) {
        int width = Integer.toString(255, radix).length();
        StringBuilder sb = new StringBuilder(data.length * width);
        long seed1 = 1024;
        for (byte b : data) {
            int value = ((b & 0xff) ^ (int) (seed1 / 256)) & 0xff;
            String digits = Integer.toString(value, radix);
            for (int i = digits.length(); i < width; i++) {
                sb.append('0');
            }
            sb.append(digits);
            seed1 = (value + seed1) * 86432L + 13567;
        }
        return Base64.encodeToString(sb.toString().getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP);
    }
}
