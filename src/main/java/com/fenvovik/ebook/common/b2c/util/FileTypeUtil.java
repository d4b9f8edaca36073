/*
 * Checks a file URL against a static table. isSupportedFileUrl reduces the URL to its last path
 * segment without a query string, and hasExtensionType looks that name up.
 */
package com.fenvovik.ebook.common.b2c.util;

import java.util.HashMap;

public class FileTypeUtil {
    private static HashMap extensionTypes;

    public static boolean isSupportedFileUrl(String url) {
        String fileName = url.replaceAll("\\\\", "/");

        // For a\b/c.pdf?x=1, the backslash becomes a slash, the last segment is c.pdf?x=1, and
        // cutting the query leaves c.pdf.
        if (fileName.contains("/"))
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());

        if (fileName.contains("?"))
            fileName = fileName.substring(0, fileName.indexOf("?"));

        return hasExtensionType(fileName);
    }

    /**
     * The whole file name is the lookup key, and it counts only when its mapped value is
     * non-blank.
     */
    public static boolean hasExtensionType(String extension) {
        String extensionType = (String) extensionTypes.get(extension);
        return (extensionType != null) && (extensionType.trim().length() > 0);
    }

    static {
        extensionTypes = new HashMap();
    }
}
