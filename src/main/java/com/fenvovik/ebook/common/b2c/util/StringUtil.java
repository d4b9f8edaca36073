/*
 * Static string and number helpers: rounding to a scale, inserting separators into a code,
 * presence and space checks, dotted version comparison, hex encoding and version-aware HTML
 * parsing. Most of them catch their own exceptions and return a default instead of throwing.
 */
package com.fenvovik.ebook.common.b2c.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.fenvovik.ebook.module.util.AppLog;

import java.math.BigDecimal;

public class StringUtil {

	public static double roundToScale(double value, int roundPlace,
			String roundType) {
		double ret = 0;
		try {
			// U rounds half up, F toward negative infinity, C toward positive infinity and
			// anything else toward zero, with letters matched without case. new BigDecimal(double)
			// keeps the exact binary value, so 2.675 at scale 2 with U gives 2.67, because the
			// stored double is slightly below 2.675. A null roundType is caught and gives 0.
			ret = Double
					.parseDouble((((roundType.equalsIgnoreCase("U")) ? (new BigDecimal(
							value).setScale(roundPlace, BigDecimal.ROUND_HALF_UP))
							: (roundType.equalsIgnoreCase("F")) ? (new BigDecimal(
									value).setScale(roundPlace, BigDecimal.ROUND_FLOOR))
									: (roundType.equalsIgnoreCase("C")) ? (new BigDecimal(
											value).setScale(roundPlace, BigDecimal.ROUND_CEILING))
											: (new BigDecimal(value)
													.setScale(roundPlace, BigDecimal.ROUND_DOWN)))
							.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String formatWithSeparator(String source, String split_value) {
		String returnValue = "";
		try {
			// Splits after the fourth and sixth characters, so 12345678 with - gives 1234-56-78. A
			// source shorter than six characters throws and gives an empty string.
			returnValue = source.substring(0, 4) + split_value
					+ source.substring(4, 6) + split_value
					+ source.substring(6);
		} catch (Exception e) {
			AppLog.exception(null, e);
		}
		return returnValue;
	}

	public static boolean isPresent(String text) {
		// Returns false for null, for blank text and for the literal string null.
		return text != null && text.trim().length() > 0 && text.length() > 0
				&& !text.equals("null");
	}

	public static boolean containsSpace(String s) {
		boolean containsSpace = false;
		try {
			for (int i = 0; i < s.length(); i++) {
				// Only the plain space character counts; tabs and other whitespace do not. A null
				// string is caught and gives false.
				if (s.charAt(i) == ' ') {
					containsSpace = true;
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return containsSpace;
	}

	public static boolean isVersionNewer(String appVersionName,
			String uVersionName) {
        boolean isNewer = false;
		// uVersionName needs at least three dot-separated parts. These reads sit outside the try,
		// so a shorter value throws to the caller.
		String[] uVersion = uVersionName.split("[.]");

		String uMajorVersion = uVersion[0];
		String uMinorVersion = uVersion[1];
		String uPointVersion = uVersion[2];

		appVersionName = appVersionName.trim();
		String[] typeVersion = appVersionName.split("[.]");

		try {

			// An app version with two parts is compared by major and minor only, so the update's
			// point number is ignored. A single-part version fails on typeVersion[1] and gives
			// false.
			if (typeVersion.length < 3) {
				String majorVersion = typeVersion[0];
				String minorVersion = typeVersion[1];

				int appMajor = Integer.parseInt(majorVersion);
				int updateMajor = Integer.parseInt(uMajorVersion);

				if (appMajor > updateMajor)
					isNewer = true;
				else if (appMajor == updateMajor) {
					if (Integer.parseInt(minorVersion) > Integer.parseInt(uMinorVersion))
						isNewer = true;
				}
			} else {
				String majorVersion = typeVersion[0];
				String minorVersion = typeVersion[1];
				String pointVersion = typeVersion[2];

				int appMajor = Integer.parseInt(majorVersion);
				int updateMajor = Integer.parseInt(uMajorVersion);

				// Parts are compared as integers from major downward, and the first difference
				// decides. For example, 2.10.0 against 2.9.5 is newer because 10 > 9, and equal
				// versions give false.
				if (appMajor > updateMajor)
					isNewer = true;
				else if (appMajor == updateMajor) {
					int appMinor = Integer.parseInt(minorVersion);
					int updateMinor = Integer.parseInt(uMinorVersion);
					if (appMinor > updateMinor)
						isNewer = true;
					else if (appMinor == updateMinor) {
						if (Integer.parseInt(pointVersion) > Integer.parseInt(uPointVersion))
							isNewer = true;
					}
				}
			}

		} catch (Exception e) {
			// A non-numeric part ends the comparison with false after logging.
			AppLog.error("StringUtil Exception ==> "+e);
		}

		return isNewer;
	}

	public static String encodeToHex(String text) {
		try{
			// getBytes uses the platform default charset. On any exception, the original text is
			// returned unchanged.
			text = HexUtil.encode(text.getBytes(), 16);
		}catch(Exception e){
			AppLog.exception(null,e);
		}
		return  text;
	}

	// Calls the right Html.fromHtml() based on Android version
	@SuppressWarnings("deprecation")
	public static Spanned fromHtmlCompat(String html) {
	  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
	    return Html.fromHtml(html);
	  } else {
	    return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
	  }
	}
}
