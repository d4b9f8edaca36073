/*
 * Wraps one static AndroidQuery library call behind a public static method.
 */
package com.fenvovik.ebook.common.b2c.manager;

public class AndroidQueryHelper {

    public static void clearCache() {
        com.androidquery.b.c.f();
    }
}
