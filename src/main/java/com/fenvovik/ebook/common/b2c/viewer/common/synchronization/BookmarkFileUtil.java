/*
 * Helpers for the sync files of bookmarks and annotations. A type code picks the storage directory
 * and the temp file name, and a book picks the barcode to sync under. Other helpers write JSON to
 * a path or delete a path. Type "M" in any case selects annotations; null, empty, "B" and every
 * other code select bookmarks.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.synchronization;

import com.norronex.epub.viewer.BookHelper;
import com.fenvovik.ebook.common.b2c.model.BookInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import logging.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import viewer.FileUtil2;

public class BookmarkFileUtil {

	/**
	 * Deletes the file, or the whole directory tree, at the path; a path that does not exist is
	 * skipped.
	 */
	static void deleteFile(String param) {
		AppLog.debug2("delBookmarkTempUserdata " + param);

		File fLocal = new File(param);
		if (fLocal.exists()) {
			FileUtil2.deleteRecursively(fLocal);
		}
	}

	public static String getStoragePath(String type) {
		if(type == null || type.length() == 0 || type.equalsIgnoreCase("B")) {
			return BookHelper.bookmarkPath;
		}
		else if(type.equalsIgnoreCase("M")) {
			return BookHelper.annotationPath;
		}

		return BookHelper.bookmarkPath;

	}

	public static String getTempFileName(String type) {
		if(type == null || type.length() == 0 || type.equalsIgnoreCase("B")) {
			return "bookmark.temp";
		}
		else if(type.equalsIgnoreCase("M")) {
			return "annotation.temp";
		}

		return "bookmark.temp";

	}

	/**
	 * subBarcode is used only when it has at least three characters and starts with "489": "489X"
	 * gives subBarcode, while "12" gives barCode. Any exception, such as a null field, is logged
	 * and "" is returned.
	 */
	static String getSyncBarcode(BookInfo bookInfo) {
		String barcode = "";
		try {
			String subBarcode = bookInfo.subBarcode;
			if (!subBarcode.equals("") && subBarcode.length() >= 3) {
				if (subBarcode.substring(0, 3).equals("489")) {
					barcode = bookInfo.subBarcode;
				} else {
					barcode = bookInfo.barCode;
				}
			} else {
				barcode = bookInfo.barCode;
			}
		} catch (Exception e) {
			AppLog.errorWithTrace("Synchronize", e);
		}
		return barcode;
	}




	/**
	 * Creates or truncates the file and writes the JSON in the platform default charset. Write
	 * errors propagate, but errors while closing are swallowed.
	 */
	static void saveBookmarkFile(JSONObject jsonContainer, String saveFilePath) throws IOException, JSONException {

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(saveFilePath);
			String strJsonData = jsonContainer.toString(0);
			fos.write(strJsonData.getBytes());
			AppLog.debug2("saveBookmarkFileToRootPath() : " + strJsonData);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}

}
