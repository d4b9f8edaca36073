package gb;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File and text helpers of the PDF viewer.
 */
public class FileUtil2 {

	/**
	 * The folder of a book, ending with the separator.
	 */
	public static String getBookDirectory(String contentPath) {
		if (contentPath == null) {
			return "";
		}
		return contentPath.endsWith(File.separator) ? contentPath : contentPath + File.separator;
	}

	public static int dpToPx(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Rewrites a date from one pattern into another; a date that does not fit the first pattern
	 * is returned as it is.
	 */
	public static String convertDateFormat(String date, String fromPattern, String toPattern) {
		try {
			Date d = new SimpleDateFormat(fromPattern, Locale.ROOT).parse(date);
			return new SimpleDateFormat(toPattern, Locale.ROOT).format(d);
		} catch (Exception e) {
			return date;
		}
	}

	/**
	 * The text with every occurrence of the keyword (ignoring case) coloured.
	 */
	public static CharSequence highlightKeyword(Context context, String text, String keyword) {
		SpannableString span = new SpannableString(text);
		if (keyword == null || keyword.length() == 0) {
			return span;
		}
		String lower = text.toLowerCase(Locale.ROOT);
		String key = keyword.toLowerCase(Locale.ROOT);
		int at = lower.indexOf(key);
		while (at >= 0) {
			span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5A00")), at, at + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			at = lower.indexOf(key, at + key.length());
		}
		return span;
	}

	/**
	 * The text with the first occurrence of the part coloured.
	 */
	public static CharSequence highlightText(String text, String part) {
		SpannableString span = new SpannableString(text);
		int at = text.indexOf(part);
		if (at >= 0) {
			span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5A00")), at, at + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}
}
