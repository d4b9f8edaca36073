/*
 * Reports whether a file name has a non-blank entry in a static in-memory map. isFileCached
 * reduces a path or URL to its bare file name before the lookup, so entries are keyed by name
 * alone.
 */
package com.fenvovik.ebook.common.b2c.util;

import java.util.HashMap;

public class FileStatusCache {
    private static HashMap<String, String> fileStatusCache = new HashMap();

    public static boolean isLoaded(String key) {
        boolean loaded = false;
        String value = fileStatusCache.get(key);
        // Null, empty and whitespace-only values all count as not loaded.
        if (value != null && value.trim().length() > 0) {
            loaded = true;
        }
        return loaded;
    }

    public static boolean isFileCached(String sFilePath) {
        // Backslashes become slashes first so both separator styles split; for example
        // "a\\b/c.jpg?v=2" reduces to the key "c.jpg".
        String sTmp = sFilePath.replaceAll("\\\\", "/");
        if (sTmp.contains("/")) {
            int lastPos = sTmp.lastIndexOf("/");
            sTmp = sTmp.substring(lastPos + 1, sTmp.length());
        }
        if (sTmp.contains("?")) {
            sTmp = sTmp.substring(0, sTmp.indexOf("?"));
        }
        return isLoaded(sTmp);
    }
}
