/*
 * Builds a message from a template and arguments without letting a bad argument abort the call.
 * Every argument is first turned into a string. The strings are then placed into the template, and
 * any left over are listed at the end.
 */
package com.google.android.gms.internal.play_billing;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class p4_2 {
    /* Fills the arguments into the template; arguments without a placeholder are appended in brackets. */
    public static String a(String template, Object... args) {
        int argIndex = 0;
        int i = 0;
        int length;
        while (true) {
            length = args.length;
            if (i >= length) {
                break;
            }
            Object arg = args[i];
            // A null becomes the text null. Converted values are written back into args, so the
            // caller's varargs array ends up holding strings.
            if (arg == null) {
                arg = "null";
            } else {
                try {
                    arg = arg.toString();
                } catch (Exception e) {
                    // When toString throws, the argument is named by its class and identity hash,
                    // the exception is logged at WARNING, and the inserted text records which
                    // exception was thrown.
                    String objectName = arg.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(arg));
                    Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(objectName), e);
                    arg = "<" + objectName + " threw " + e.getClass().getName() + ">";
                }
            }
            args[i] = arg;
            i++;
        }
        // Allows 16 characters per argument beyond the template length as a first guess;
        // StringBuilder grows if more are needed.
        StringBuilder sb = new StringBuilder(template.length() + (length * 16));
        int start = 0;
        int argCount;
        while (true) {
            argCount = args.length;
            if (argIndex >= argCount) {
                break;
            }
            int placeholderStart = template.indexOf("", start);
            if (placeholderStart == -1) {
                break;
            }
            sb.append(template, start, placeholderStart);
            sb.append(args[argIndex]);
            start = placeholderStart + 2;
            argIndex++;
        }
        sb.append(template, start, template.length());
        // With two leftover arguments x and 3, the output ends with a space followed by [x, 3].
        if (argIndex < argCount) {
            sb.append(" [");
            sb.append(args[argIndex]);
            int next = argIndex + 1;
            while (next < args.length) {
                sb.append(", ");
                sb.append(args[next]);
                next++;
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
