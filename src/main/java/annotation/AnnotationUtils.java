/*
 * Reads a file into one UTF-8 string and parses it as a JSON object for the annotation classes.
 * readJsonFile returns null when the file is missing, unreadable or not valid JSON, so callers
 * treat null as nothing to restore. readStreamAsString logs read errors and returns an empty
 * string, and readLines closes both its reader and the given stream on every path.
 */
package annotation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import logging.AppLog;

import org.json.JSONObject;

class AnnotationUtils {

    static JSONObject readJsonFile(String filePath) {

        JSONObject object = null;

        try {
            File f = new File(filePath);
            if (!f.exists()) {
                AppLog.warnTagged("AnnotationUtils", "getJSONObjectFromFile() file not found.");
                return object;
            }

            InputStream inputStream = new FileInputStream(f);
            String jsonString = readStreamAsString(inputStream);
            // An empty string from a failed read also fails parsing here, so the method returns
            // null.
            object = new JSONObject(jsonString);

        } catch (Exception e) {
            AppLog.errorWithTrace("AnnotationUtils", e);
        }

        return object;
    }

    static String readStreamAsString(InputStream inputStream) {
        String streamContents = "";

        try {
            streamContents = AnnotationUtils.readLines(inputStream, "UTF-8");
        } catch (Exception e) {
            AppLog.errorWithTrace("AnnotationUtils", e);
        }

        return streamContents;
    }

    private static String readLines(InputStream in, String encoding) throws IOException {
        if (in == null) {
            // A null stream yields null, which readStreamAsString passes back unchanged.
            return null;
        }

        BufferedReader rin = null;
        try {
            if (encoding == null || encoding.equals(""))
                rin = new BufferedReader(new InputStreamReader(in));
            else
                rin = new BufferedReader(new InputStreamReader(in, encoding));

            String line = null;
            // available() only sizes the buffer's initial capacity; the extra 16 keeps it above
            // zero, so an empty file starts at 16.
            StringBuilder returnString = new StringBuilder(in.available() + 16);

            try {
                while ((line = rin.readLine()) != null) {
                    // readLine strips any line ending, and "\n" is appended after every line, the
                    // last included, so "a\r\nb" becomes "a\nb\n".
                    returnString.append(line);
                    returnString.append("\n");
                }
            } catch (OutOfMemoryError e) {
                AppLog.errorWithTrace("AnnotationUtils", e);
                // Errors are logged and rethrown so the caller's catch decides the returned value.
                throw e;
            } catch (Exception e) {
                AppLog.errorWithTrace("AnnotationUtils", e);
                throw e;
            }
            return returnString.toString();
        } finally {
            try {
                if (rin != null) rin.close();
            } catch (Exception e) {
            }
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
    }
}
