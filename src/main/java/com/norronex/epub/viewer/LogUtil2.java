package com.norronex.epub.viewer;

import com.fenvovik.ebook.module.util.AppLog;

/**
 * Debug log of the EPUB engine; hands on to the app's log.
 */
public class LogUtil2 {

	public static void debug(String tag, String message) {
		AppLog.debug(tag, message);
	}
}
