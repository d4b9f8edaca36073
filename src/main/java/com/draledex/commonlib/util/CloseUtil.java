/*
 * Closes any object that has a public no-argument close method, found by reflection, so callers
 * need no shared interface. A null target is ignored, and any failure, including a missing method,
 * is printed instead of thrown.
 */
package com.draledex.commonlib.util;

import java.lang.reflect.Method;

public class CloseUtil {

    private CloseUtil() {}

    public static void close(Object target) {
        if (target == null) return;

        try {
            Method method = target.getClass().getMethod("close", null);
            // Needed when close is public but declared on a class that is not public, where invoke
            // would otherwise be refused.
            method.setAccessible(true);
            method.invoke(target, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void close(Object[] targets) {
        // A null array throws NullPointerException; null elements are skipped by close(Object).
        for (int i = 0; i < targets.length; i++){
            close(targets[i]);
        }
    }

}
