package com.fenvovik.ebook.common.b2c.viewer.common.util;

import viewer.StoragePaths;

/**
 * Paths of the book's data files (readposition.flk, bookmark.flk, ...) under its folder, with the
 * per-user names the viewer uses for synced books.
 */
public class FileUtil {

	public static String joinPath(String path, String fileName) {
		return StoragePaths.getFilePath(path, fileName);
	}

	public static String buildPath(String path, String fileName) {
		return StoragePaths.getFilePath(path, fileName);
	}
}
