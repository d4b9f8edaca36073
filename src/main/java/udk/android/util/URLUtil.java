/*
 * Returns the raw text after name= in a URL only when that name starts the string or follows '&'
 * or '?'; the value ends at the next '&' or the string end, and null means no match.
 */
package udk.android.util;

public class URLUtil {
    public static String getParameterValue(String url,String parameterName) {
        String value = null;
        int index = url.indexOf(parameterName + "=");
        if (index > -1) {
            boolean match = false;
            if (index == 0) {
                match = true;
            }

            if (!match) {
                char ch = url.charAt(index-1);
                if (ch == '&' || ch == '?') {
                    match = true;
                }
            }

            if (match) {
                // For 'a?b=1&c=2' and name c: index 6 follows '&', so begin is 8 and the value is
                // 2.
                int begin = index+parameterName.length()+1;
                int end = url.indexOf("&",begin);
                value = url.substring(begin,(end<0)?url.length():end);
            }
        }
        return value;
    }
}
