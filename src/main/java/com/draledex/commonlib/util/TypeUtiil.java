/*
 * Widens a signed byte to 0..255, so -1 gives 255.
 */
package com.draledex.commonlib.util;

public class TypeUtiil {
    public static int unsignedByte(byte b){
        return b & 0xff;
    }
}
