/*
 * Yes-or-no test on one int pixel; BitmapUtil.scan keeps accepted pixels.
 */
package udk.android.util;

public interface ColorFilter {

    boolean accept( int rgb );
}
