/*
 * Implements IViewHelper as a facade between the host app and the reader. Book add and delete,
 * read percentage and bookmark merge and revert go to this instance's ReadingDataManager and
 * UserDataManager. Open and close events fan out to a static list of viewer listeners, while sync
 * and decryption requests go to single static listeners. Because the listeners are static, every
 * instance shares them. setSyncEventListener and setDRMListener must run before the calls that use
 * them, since those calls dereference the listener without a null check.
 */
package com.fenvovik.ebook.common.b2c.reader.epub;

import android.content.Context;

import com.fenvovik.ebook.common.b2c.reader.epub.listener.DRMListener;
import com.fenvovik.ebook.common.b2c.reader.epub.listener.SyncEventListener;
import com.fenvovik.ebook.common.b2c.reader.epub.listener.ViewerEventListener;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.PopupManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.ReadingDataManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.UserDataManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewHelper implements IViewHelper {
	
	/**
	 * A plain ArrayList shared by all instances. A listener added twice is notified twice, and
	 * removeViewerListener removes only its first occurrence.
	 */
	public static ArrayList<ViewerEventListener> viewerListener = new ArrayList<ViewerEventListener>();
	public static SyncEventListener syncEventListener = null;
	public static DRMListener drmListener = null;
	
	protected ReadingDataManager mReadingDataMgr = new ReadingDataManager();
    protected UserDataManager mUserDataMgr = new UserDataManager();
	
	@Override
	public void addEpubBook(String rootPath, String barcode, String title, String author, String publisher,
					String publishDate, String genre, String paperPage, String drmType, String isDrm,
					String dummy, String userId) {
		// The user-data directory is created before the book metadata is written.
		mUserDataMgr.createUserDataDir(rootPath, barcode);
		mReadingDataMgr.addBookDataToFile(rootPath, barcode, title, author, publisher,
						    publishDate, genre, paperPage, drmType, isDrm, dummy);	

	}

	@Override
	public void deleteEpubBook(String rootPath, String bookKey) {
		mUserDataMgr.deleteUserDataFile(rootPath, bookKey);
	}

	@Override
	public double getReadPercent(String barcode) {
		return mUserDataMgr.getPercentInTotal(barcode);
	}

	@Override
    public String mergeBookmarkFile(String serverFilePath, String barcode) {
		return mUserDataMgr.mergeBookmarkFile(serverFilePath, barcode);
	}

	@Override
	public void revertBookmarkFile(String bookKey) {
		mUserDataMgr.revertBookmarkFile(bookKey);		
	}

	@Override
	public void openEpubBook(Context context, HashMap<String, String> data) {
		// Each listener, in registration order, gets the "bookBarcode" and "rootPath" entries of
		// the map, and a missing key passes null.
		for(int i = 0; i < viewerListener.size(); i++){
			viewerListener.get(i).onViewerOpened(data.get("bookBarcode")
							   , data.get("rootPath"));
		}
	}
	
	@Override
	public void closeEpubBook(String bookKey, String rootPath) {
		for(int i = 0; i < viewerListener.size(); i++){
			viewerListener.get(i).onViewerClosed(bookKey, rootPath);
		}
	}

	/**
	 * 뷰어의 리스너를 등록한다. 뷰어 이용시 호출 필요
	 * 
	 * @param listener
	 */
	@Override
	public void addViewerListener(ViewerEventListener listener) {
		viewerListener.add(listener);
	}
	
	/**
	 * 등록한 리스너를 제거한다. 뷰어 해제시 호출 필요
	 * 
	 * @param listener
	 */
	@Override
	public void removeViewerListener(ViewerEventListener listener) {
		viewerListener.remove(listener);
	}
	
	@Override
	public void completeBookmarkSync(boolean isComplete) {
		// Posts message what=1 on success and 0 on failure, and does nothing when no handler is
		// registered.
		if(PopupManager.mBookmarkSyncHandler != null){
			if(isComplete){
				PopupManager.mBookmarkSyncHandler.sendMessage(PopupManager.mBookmarkSyncHandler.obtainMessage(1));
			} else {
				PopupManager.mBookmarkSyncHandler.sendMessage(PopupManager.mBookmarkSyncHandler.obtainMessage(0));
			}
		}
	}
	
	@Override
	public void syncBookmark(String bookKey, String rootPath) {
		// Throws NullPointerException if setSyncEventListener has not been called.
		syncEventListener.onBookmarkSyncRequested(bookKey, rootPath);
	}
	
	@Override
	public String requestLastSyncData(String bookKey, String rootPath) {
		return syncEventListener.onLastBookmarkSyncDataRequested(bookKey, rootPath);
	}
	
	@Override
	public void setDRMListener(DRMListener listener) {
		drmListener = listener;
	}
	
	@Override
	public byte[] decryptFile(String encryptFilePath, String drmKey, String bookKey) {
		// The decrypted bytes come entirely from the registered DRMListener, and the call throws
		// NullPointerException if none is set.
		return drmListener.decryptFile(encryptFilePath, drmKey, bookKey);
	}
	
	@Override
	public void setSyncEventListener(SyncEventListener listener) {
		syncEventListener = listener;
	}
	
	
}
