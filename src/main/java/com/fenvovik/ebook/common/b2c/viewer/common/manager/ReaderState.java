/*
 * Holds the state of the book currently open as static fields, so any part of the viewer reads and
 * writes the same values without passing an instance. Nothing here resets them; each value stays
 * until overwritten. Strings start empty, the date null and the numbers 0.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.manager;

import java.util.Date;

public class ReaderState {
	/**
	 * ViewerSettings.getInstance builds its per-book storage directory from this id, so it must be
	 * set before that book's settings are read.
	 */
	private static String bookId = "";
	private static boolean isLoaded;
	private static long fileSize;
	private static Date updateDate;
	private static String bookTitle = "";
	private static double scale;
	private static long lastPage;
	private static long lastPosition;

	private static long startTime;
	
	public static long getStartTime() {
		return startTime;
	}
	
	static long getLastPage() {
		return lastPage;
	}

	public static String getBookTitle() {
		return bookTitle;
	}

	static Date getUpdateDate() {
		return updateDate;
	}

	static double getScale() {
		return scale;
	}

	public static long getFileSize() {
		return fileSize;
	}

	public static String getBookId() {
		return bookId;
	}

	public static boolean isLoaded() {
		return isLoaded;
	}
	
	public static void setStartTime(final long startTime) {
		ReaderState.startTime = startTime;
	}

	/**
	 * Takes an int and stores it as a long.
	 */
	public static void setLastPage(final int lastPage) {
		ReaderState.lastPage = lastPage;
	}

	public static void setBookTitle(final String bookTitle) {
		ReaderState.bookTitle = bookTitle;
	}

	public static void setLoaded(final boolean isLoaded) {
		ReaderState.isLoaded = isLoaded;
	}

	public static void setUpdateDate(final Date updateDate) {
		ReaderState.updateDate = updateDate;
	}

	public static void setScale(final double scale) {
		ReaderState.scale = scale;
	}

	public static void setFileSize(final long fileSize) {
		ReaderState.fileSize = fileSize;
	}

	public static void setBookId(final String bookId) {
		ReaderState.bookId = bookId;
	}

	public static void setLastPosition(long lastPosition) {
		ReaderState.lastPosition = lastPosition;
	}
}
