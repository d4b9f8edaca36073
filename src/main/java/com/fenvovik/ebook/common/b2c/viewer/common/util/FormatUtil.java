package com.fenvovik.ebook.common.b2c.viewer.common.util;

public class FormatUtil {

	/**
	 * Page part of a position label, e.g. " (25/201)" for 12.3% of a 201-page book. page is the page
	 * of a fixed-layout book; 0 (reflowable) estimates it from percent over the page total, like the
	 * viewer's progress bar does. "" when pages are not shown or the total is unknown.
	 */
	public static String getPageLabel(double percent, long totalPages, int page, boolean showPages) {
		if (!showPages || totalPages <= 0) {
			return "";
		}
		if (page <= 0) {
			page = (int) Math.floor((totalPages - 1) / 100.0 * percent) + 1;
		}
		return " (" + Math.min(page, totalPages) + "/" + totalPages + ")";
	}
}
