package com.fenvovik.ebook.common.b2c.common;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;

import logging.AppLog;

/**
 * Writes the synced comment data (bookmarks, highlights, read position) of a book as JSON files.
 */
public class CommentHelper {

	private static final class Holder {
		private static final CommentHelper INSTANCE = new CommentHelper();
	}

	private CommentHelper() {
	}

	public static CommentHelper getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * Replaces the file with the JSON text. A write failure is logged; the caller keeps its data.
	 */
	public void saveJsonToFile(String filePath, JSONObject json) throws JSONException {
		String text = json.toString(0);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			fos.write(text.getBytes("UTF-8"));
		} catch (Exception e) {
			AppLog.errorWithTrace("CommentHelper", e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ignored) {
			}
		}
	}
}
