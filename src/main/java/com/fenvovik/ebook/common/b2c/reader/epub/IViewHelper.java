/*
 * Declares what a reader helper provides: decrypting chapter files, fetching, merging, reverting
 * and syncing bookmark data, adding, opening, closing and deleting books, reporting read progress,
 * and registering viewer, DRM and sync listeners. HtmlStringMaker calls only decryptFile, through
 * EpubViewHelper.
 */
package com.fenvovik.ebook.common.b2c.reader.epub;

import android.content.Context;

import com.fenvovik.ebook.common.b2c.reader.epub.listener.DRMListener;
import com.fenvovik.ebook.common.b2c.reader.epub.listener.SyncEventListener;
import com.fenvovik.ebook.common.b2c.reader.epub.listener.ViewerEventListener;

import java.util.HashMap;

public interface IViewHelper {
	
	/**
	 * HtmlStringMaker passes an absolute file path and decodes the returned bytes as text, reading
	 * their length, so a null return makes its build fail.
	 */
	public byte[] decryptFile(String fileName, String drmKey, String bookCode);
	public String requestLastSyncData(String bookCode, String readerQueryData);
	
	public void revertBookmarkFile(String readerQueryData);

	public String mergeBookmarkFile(String serverData, String localData);
	public void completeBookmarkSync(boolean result);
	
	
	public void addEpubBook(String companyCode,
			String bookCode,
			String epubPath,
			String epubWorkPath,
			String title,
			String author, 
			String publisher,
			String description,
			String imagePath,
			String drmKey, 
			String bookBarCode,
			String userId);
	
	public void syncBookmark(String bookCode, String userId); 
	public void deleteEpubBook(String bookCode, String userId);
	public void closeEpubBook(String bookCode, String readPercent);
	public void openEpubBook(Context context, HashMap<String, String> epubData);

	public double  getReadPercent(String bookCode);
	
	public void addViewerListener(ViewerEventListener listener);
	public void removeViewerListener(ViewerEventListener listener);
	
	public void setDRMListener(DRMListener listener);
	public void setSyncEventListener(SyncEventListener listener);
}
