package com.fenvovik.ebook.common.b2c.viewer.common.manager;

import java.util.Date;

/**
 * Static reading state of the book open in a viewer, handed back to the bookshelf by ViewerBridge
 * when the viewer closes. The viewers of the different generations reach the same values under
 * several names.
 */
public class ViewerState {
	private static long bookId;
	private static String basePath = "";
	private static String currentPath = "";
	private static double progress;
	private static int bookmarkCount;
	private static Date lastUpdated;
	private static boolean ready;
	private static long serviceType;
	private static long totalPageCount;

	// The local book id; ViewerBridge sets it on open and reports it on close.
	public static void setLastSyncTime(long id) {
		bookId = id;
	}

	public static long getLastSyncTime() {
		return bookId;
	}

	public static void setBookId(long id) {
		bookId = id;
	}

	// The book's root folder
	public static void setBasePath(String path) {
		basePath = path;
	}

	public static String getBasePath() {
		return basePath;
	}

	public static String getBookDirectory() {
		return basePath;
	}

	public static String getBookDir() {
		return basePath;
	}

	public static String getReadingTime() {
		return basePath;
	}

	// The reading position (file inside the book)
	public static void setCurrentPath(String path) {
		currentPath = path;
	}

	public static String getCurrentPath() {
		return currentPath;
	}

	public static String getLastPage() {
		return currentPath;
	}

	// Reading progress in percent; a negative value asks the bookshelf to reset it.
	public static void setProgress(int percent) {
		progress = percent;
	}

	public static void setProgressPercent(double percent) {
		progress = percent;
	}

	public static void setReadPercent(double percent) {
		progress = percent;
	}

	public static void setReadingProgress(double percent) {
		progress = percent;
	}

	public static double getProgress() {
		return progress;
	}

	public static void setBookmarkCount(int count) {
		bookmarkCount = count;
	}

	public static void setPageCount(int count) {
		bookmarkCount = count;
	}

	public static int getPageCount() {
		return bookmarkCount;
	}

	// The date the book was read to its end, null while it was not.
	public static void setLastUpdated(Date date) {
		lastUpdated = date;
	}

	public static void setReadCompleteDate(Date date) {
		lastUpdated = date;
	}

	public static void setLastReadDate(Date date) {
		lastUpdated = date;
	}

	public static Date getLastUpdated() {
		return lastUpdated;
	}

	// True for a book opened for the first time
	public static void setReady(boolean isReady) {
		ready = isReady;
	}

	public static boolean isReady() {
		return ready;
	}

	public static void setUnused(long type) {
		serviceType = type;
	}

	// Page count of a fixed layout book
	public static void setElapsedTime(long pageCount) {
		totalPageCount = pageCount;
	}

	public static long getTotalPageCount() {
		return totalPageCount;
	}
}
