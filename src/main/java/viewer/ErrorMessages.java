/*
 * Turns a viewer error code into a user-facing message by picking one of four string resources and
 * formatting the code into it.
 */
package viewer;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;

public class ErrorMessages {
    public static String getErrorMessage(String code) {

        int valueId = R.string.viewer_error_type_0;

        // Unlisted codes, including an empty string, get type 0; a null code throws
        // NullPointerException, as any String switch does.
        switch (code) {
            case "10001":
            case "10101":
            case "10102":
            case "10103":
            case "10201":
            case "10202":
            case "10203":
            case "10301":
            case "10302":
                valueId = R.string.viewer_error_type_1;
                break;
            case "10002":
            case "10003":
                valueId = R.string.viewer_error_type_3;
                break;
            case "10401":
            case "10402":
                valueId = R.string.viewer_error_type_2;
                break;
            default:
                valueId = R.string.viewer_error_type_0;
                break;
        }

        // The chosen resource string serves as the format pattern, with the code as its argument.
        return String.format(EBookCaseApplication.getInstance().getString(valueId), code);
    }
}
