/*
 * Turns a boolean into the flag string "Y" or "N".
 */
package com.fenvovik.ebook.common.b2c.util;

public final class BooleanUtil {
    public static final String toYesNo(boolean b) {
        return b ? "Y" : "N";
    }
}
