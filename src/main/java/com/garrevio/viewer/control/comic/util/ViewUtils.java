package com.garrevio.viewer.control.comic.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * File helpers of the comic engine: the JSON stores (bookmarks, read position, metadata) are
 * UTF-8 text files.
 */
public class ViewUtils {

    /**
     * The file's text, or "" when it is missing or unreadable.
     */
    public static String readTextFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The file as a JSON object, or null when it is missing, empty or no JSON object.
     */
    public static JSONObject readJsonFile(String path) {
        String text = readTextFile(path);
        if (text.trim().isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
