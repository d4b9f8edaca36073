package com.fenvovik.ebook.common.b2c.viewer.pdf.files;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

/**
 * Text helpers of the PDF viewer lists.
 */
public class ViewerTextUtils {

	/**
	 * The number in the text, or 0 when it holds none.
	 */
	public static int parseIntOrZero(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static CharSequence boldText(String text) {
		SpannableString span = new SpannableString(text == null ? "" : text);
		span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
