/*
 * Callbacks notified with the root path and book key when a viewer opens or closes.
 */
package com.fenvovik.ebook.common.b2c.reader.epub.listener;

/**
 * Viewer 관련 Listener Class
 */
public interface ViewerEventListener {
	public void onViewerOpened(String rootPath, String bookKey);
	public void onViewerClosed(String rootPath,String bookKey);
}
