/*
 * Converts dp to pixels by the display density and tells whether the screen size class is large or
 * above.
 */
package udk.android.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size helpers.
 */
public class LayoutUtil {

	public static int convertDpToPixel(Context context, float dp) {
		// Rounded to whole pixels; for example, 16 dp at density 2.75 gives 44.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static int convertDpToPixel(Context context, int dp) {
		return convertDpToPixel(context, (float) dp);
	}

	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
