/*
 * Decodes standard Base64 text (letters, digits, '+' and '/', with '=' padding) into bytes. Both
 * convenience entry points pass the whole array to decodeRange, which reads four characters per
 * group and writes up to three bytes. The static block must first fill decodeTable, a 128-entry
 * reverse lookup of ALPHABET.
 */
package com.fenvovik.ebook.common.b2c.codec;

public class Base64Decoder {
    private static char[] ALPHABET;
    private static byte[] decodeTable;

    public static byte[] decodeString(String input) {
        return decodeChars(input.toCharArray());
    }

    public static byte[] decodeChars(char[] chars) {
        return decodeRange(chars, 0, chars.length);
    }

    /**
     * paramEnd is used as a character count from paramBegin, not an end index: it must be a
     * multiple of 4 and is shortened past padding before it becomes an end index. Example: "TWE="
     * has count 4, drops to 3, so resultSize = 3*3/4 = 2.
     */
    public static byte[] decodeRange(char[] chars, int paramBegin, int paramEnd) {
    	
        if (0 != paramEnd % 4) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }

        // strip trailing '=' padding
        while (paramEnd > 0 && chars[paramBegin + paramEnd -1] == '=') { 
            -- paramEnd;
        }
        
        int resultSize = (paramEnd*3)/4;
        byte[] result = new byte[resultSize];
        paramEnd += paramBegin;
        
        for (int i=0, j=paramBegin; j<paramEnd; ) {

            char c11 = chars[j++];
            char c12 = chars[j++];
            char c13 = j < paramEnd ? chars[j++] : 'A'; // missing char counts as 'A' = 0
            char c14 = j < paramEnd ? chars[j++] : 'A'; // missing char counts as 'A' = 0
            
            // Characters above 127 are rejected here because decodeTable only has entries for
            // ASCII.
            if (c11 > 127 || c12 > 127 || c13 > 127 || c14 > 127)
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");

            byte b1 = decodeTable[c11];
            byte b2 = decodeTable[c12];
            byte b3 = decodeTable[c13];
            byte b4 = decodeTable[c14];

            if (b1 < 0 || b2 < 0 || b3 < 0 || b4 < 0)
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");

            // Four 6-bit values are regrouped into three bytes. For "TWFu" (19, 22, 5, 46): the
            // first byte is 76|1 = 77, b26 = 96|1 = 97 and b37 = 64|46 = 110, which gives "Man".
            int b26 = ((b2 & 0xf) << 4) | (b3 >>> 2);
            int b37 = ((b3 & 3) << 6)   | b4;

            result[i++] = (byte)( (b1 << 2) | (b2 >>> 4) );
            
            // These guards keep the last, padded group from writing past resultSize; one '='
            // yields two bytes and two '=' yield one.
            if (i < resultSize)  result[i++] = (byte) b26;
            if (i < resultSize)  result[i++] = (byte) b37;
        }
        return result;
    }

    static {
        System.getProperty("line.separator");
        ALPHABET = new char[64];
        byte n = 0;
        for (byte i = 'A'; i <= 'Z'; i++) {
            ALPHABET[n ++] = (char) i;
        }
        for (byte i = 'a'; i <= 'z'; i++) {
            ALPHABET[n ++] = (char) i;
        }
        for (byte i = '0'; i <= '9'; i++) {
            ALPHABET[n ++] = (char) i;
        }
        ALPHABET[n ++] = '+';
        ALPHABET[n ++] = '/';
        
        // ASCII positions outside the alphabet stay -1 so that decodeRange rejects them.
        decodeTable = new byte[128];
        for (int i = 0; i < decodeTable.length; i ++)
            decodeTable[i] = -1;
            
        for (int i = 0; i < 64; i ++)
            decodeTable[ALPHABET[i]] = (byte) i;

   }
}
