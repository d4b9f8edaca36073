/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.fenvovik.ebook.common.b2c;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.fenvovik.ebook.common.b2c.permission.C2D_MESSAGE";
    }
}
