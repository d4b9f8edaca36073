/*
 * Bookmark sync callbacks: fetch a user's last sync data per book barcode, or submit new data.
 */
package com.fenvovik.ebook.common.b2c.reader.epub.listener;

/**
 * Sync관련 Listener Class
 */

public interface SyncEventListener {
	public String onLastBookmarkSyncDataRequested(String UserID, String BookBarcode);
	public void onBookmarkSyncRequested(String UserID, String fileData);
}
