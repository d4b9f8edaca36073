/*
 * Turns a Base64 string into bytes in three steps. Base64 decoding yields hex digit characters,
 * each pair of digits becomes one byte, and each byte is XORed with a key that changes after every
 * byte. The key update depends on the previous input byte, so bytes must be processed in order
 * from the start.
 */
package com.fenvovik.ebook.common.b2c.util;

import android.util.Base64;

public class BinaryDecoder {
    /**
     * Maps one hex digit character to its value. Letters A to F in either case give 10 to 15, and
     * any other byte has 48 subtracted, so digits 0 to 9 give 0 to 9.
     */
    private static int hexDigitValue(byte digit) {
        int value;
        if ((digit == 65) || (digit == 97))
            value = 10;
        else if ((digit == 66) || (digit == 98))
            value = 11;
        else if ((digit == 67) || (digit == 99))
            value = 12;
        else if ((digit == 68) || (digit == 100))
            value = 13;
        else if ((digit == 69) || (digit == 101))
            value = 14;
        else if ((digit == 70) || (digit == 102))
            value = 15;
        else
            value = (int) digit - 48;
        return value;
    }

    /**
     * Reads the characters as a big-endian hex number; for the two-character arrays used here the
     * result is 0 to 255.
     */
    private static int parseHexChars(char[] hexChars) {
        int value = 0;
        for (int i = 0; i < hexChars.length; i++)
            value = 16 * value + hexDigitValue((byte) hexChars[i]);
        return value;
    }

    // Base64 text holding hex digits; the decoded bytes are XORed with a rolling key
    public static byte[] decodeBinary(String encoded, int flags) {
        // The flags are passed straight to android.util.Base64, which throws
        // IllegalArgumentException on malformed input.
        byte[] hexBytes = Base64.decode(encoded, flags);

        if (hexBytes != null) {
            byte[] rawBytes = new byte[hexBytes.length / 2];
            for (int i = 0; i < rawBytes.length; i++)
                rawBytes[i] = 0;
            rawBytes = hexBytesToBytes(hexBytes);
            byte[] buffer = new byte[rawBytes.length];
            for (int j = 0; j < buffer.length; j++)
                buffer[j] = 0;
            byte[] decoded = new byte[rawBytes.length];
            for (int m = 0; m < decoded.length; m++)
                decoded[m] = 0;
            long key = 1024L;
            for (int n = 0; n < decoded.length; n++) {
                long value;
                // Input bytes are widened to 0 to 255 so that the key update uses the unsigned
                // value.
                if (rawBytes[n] < 0)
                    value = rawBytes[n] + 256;
                else
                    value = rawBytes[n];
                // The first key is 1024, so key / 256 is 4 and the first output byte is 4 XOR the
                // first input byte. The next key is then 13567 + (input + 1024) * 86432.
                decoded[n] = (byte) (key / 256L ^ value);
                // Long arithmetic wraps silently on overflow. Only the low 8 bits of key / 256
                // reach the output, through the byte cast.
                key = 13567L + (value + key) * 86432L;
            }
            return decoded;
        }
        return null;
    }

    private static byte[] hexBytesToBytes(byte[] hexBytes) {
        // An odd number of hex characters leaves the last one unused, because only length / 2
        // pairs are read.
        byte[] result = new byte[hexBytes.length / 2];
        char[] hexPair = new char[2];
        for (int i = 0; i < result.length; ++i) {
            int j = i * 2;
            hexPair[0] = (char) hexBytes[j];
            hexPair[1] = (char) hexBytes[(j + 1)];
            // Casting to byte and adding 256 when negative keeps the unsigned value. For ff, 255
            // becomes -1, then 255 again, before the final cast.
            int value = (byte) parseHexChars(hexPair);
            if (value < 0)
                value = value + 256;
            result[i] = (byte) value;
        }
        return result;
    }
}
