/*
 * Holds extra annotation fields (icon name and size, URL, image) that are stored as user data
 * under the string keys declared here, plus static helpers that convert values to and from text.
 * Images go through JPEG compression and Base64 encoding one way, and Base64 decoding into a
 * Bitmap the other way. convertToObjectWithType restores a value from its type tag, where only
 * "int" changes the value and every other tag, including "image", returns the string as is;
 * convertToStringWithType reverses this for String and Integer values.
 */
package udk.android.reader.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import udk.android.util.AssignChecker;

/**
 * User Data Container for setting user data for annotation.
 */
public class TextAnnotationUserData {
    public static final String KEY_ELEMENT_DATA_TYPE = "type";
    public static final String KEY_ELEMENT_USER_PROPERTIES = "user-properties";
    public static final String KEY_DATA_TYPE_STRING = "string";
    public static final String KEY_DATA_TYPE_INTEGER = "int";
    public static final String KEY_DATA_TYPE_IMAGE = "image";

    public static final String KEY_USER_DATA_ICON = "EX_ICON";
    public static final String KEY_USER_DATA_ICON_HEIGHT = "EX_ICON_HEIGHT";
    public static final String KEY_USER_DATA_ICON_WIDTH = "EX_ICON_WIDTH";
    public static final String KEY_USER_DATA_URL = "EX_URL";
    public static final String KEY_USER_DATA_IMAGE = "EX_IMAGE";
    public String exIcon;
    public int exIconWidth;
    public int exIconHeight;
    public String exURL;
    public Bitmap exImage;

    /**
     * Convert base64 encoded string to Bitmap
     */
    public static Bitmap convertBase64StringToBitmap(String base64String) {
        // Base64.decode throws IllegalArgumentException on malformed input, and BitmapFactory
        // returns null when the bytes are not a decodable image.
        byte[] byteArray = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    /**
     * Convert Bitmap to base64 encoded string
     */
    public static String convertBitmapToBase64String(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparency is lost even at quality 100, and a round trip
        // through these two helpers does not restore it.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArray = baos.toByteArray();

        // DEFAULT inserts line breaks into the output; decoding with DEFAULT accepts them.
        String base64String = Base64.encodeToString(byteArray, Base64.DEFAULT);

        return base64String;
    }

    /**
     * Convert Object (String or Integer) with specified data type.
     */
    public static Object convertToObjectWithType(String dataType, String value) {
        // When AssignChecker reports either argument empty, value is returned unchanged, so an
        // empty value stays a String even for the "int" tag.
        if (AssignChecker.isEmpty(dataType) || AssignChecker.isEmpty(value)) {
            return value;
        }

        if (dataType.equals(KEY_DATA_TYPE_STRING)) {
            return value;
        } else if (dataType.equals(KEY_DATA_TYPE_INTEGER)) {
            // Returns a boxed Integer, e.g. "42" becomes 42; non-numeric text throws
            // NumberFormatException.
            return Integer.parseInt(value);
        } else if (dataType.equals(KEY_DATA_TYPE_IMAGE)) {
            return value;
        } else {
            return value;
        }
    }

    /**
     * Integer 42 becomes "42"; any other type, a Bitmap for example, gives null.
     */
    public static String convertToStringWithType(Object value) {
        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof Integer) {
            return Integer.toString((Integer) value);
        } else {
            return null;
        }
    }

    /**
     * Factory for note icons
     */
    public interface ExNoteIconFactory {
        public Bitmap getNoteIcon(String name, boolean reply);
    }

}
