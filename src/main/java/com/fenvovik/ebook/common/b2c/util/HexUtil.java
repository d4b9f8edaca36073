package com.fenvovik.ebook.common.b2c.util;

/**
 * Writes bytes as digits of the given radix, each byte as an unsigned value padded to the width
 * of 255 in that radix (two digits for 16).
 */
public class HexUtil {
    public static String encode(byte[] data, int radix) {
        int width = Integer.toString(255, radix).length();
        StringBuilder sb = new StringBuilder(data.length * width);
        for (byte b : data) {
            String digits = Integer.toString(b & 0xff, radix);
            for (int i = digits.length(); i < width; i++) {
                sb.append('0');
            }
            sb.append(digits);
        }
        return sb.toString();
    }
}
