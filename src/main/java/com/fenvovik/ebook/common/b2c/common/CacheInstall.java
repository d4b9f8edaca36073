/*
 * Prepares the book chosen for reading in a cache working directory and removes such directories
 * afterwards. cacheInstall looks up the book row by oid, copies its four installed files into the
 * cache directory and unpacks the epub archive beside them. The two uninstall entry points differ
 * only in which configured directory they pass to cacheUnInstall.
 */
package com.fenvovik.ebook.common.b2c.common;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;

import java.io.File;

public class CacheInstall extends Install{
	
	public static int cacheInstall(long bookOid) {
		int alertID;		
		String cacheDirPath = EBookCaseApplication.Instance().getResources().getString(R.string.current_book_directory);
		try{
			FileUtil.makeCacheDirectory(cacheDirPath);
			BookInfo bookInfo = SQLiteBooksDatabase.getInstance().selectBookInfoByOid(bookOid);
			// An unknown oid yields INSTALL_SOURCE_ERROR without copying anything, although the
			// cache directory has already been created.
			if(bookInfo == null) {
				alertID = INSTALL_SOURCE_ERROR;
			} else {
				String sdRootPath = bookInfo.rootPath;
				long startTime = System.currentTimeMillis();
				FileUtil.copyFileToCache(sdRootPath, BOOK_EPUB_FILE_NAME, cacheDirPath, BOOK_EPUB_FILE_NAME);
				FileUtil.copyFileToCache(sdRootPath, BOOK_COVER_FILE_NAME, cacheDirPath, BOOK_COVER_FILE_NAME);
				FileUtil.copyFileToCache(sdRootPath, BOOK_METADATA_FILE_NAME, cacheDirPath, BOOK_METADATA_FILE_NAME);
				FileUtil.copyFileToCache(sdRootPath, BOOK_TOC_FILE_NAME, cacheDirPath, BOOK_TOC_FILE_NAME);
				File zipFile = new File(sdRootPath, BOOK_EPUB_FILE_NAME);
				long gapTime = System.currentTimeMillis() - startTime;
				DebugSet.Debug("KYB_EB_COMMON", "Copy Delay " + gapTime);
				startTime = System.currentTimeMillis();
				// The archive is read from the installed copy under the book's root path, not from
				// the cached copy, and is unpacked into a book subfolder of cacheDirPath inside
				// the app cache directory.
				FileUtil.extractZIP(zipFile, new File(EBookCaseApplication.Instance().getCacheDir(),cacheDirPath + "/" + "book")); 
				gapTime = System.currentTimeMillis() - startTime;
				DebugSet.Debug("KYB_EB_COMMON", "Unzip Delay " + gapTime);
				alertID = INSTALL_OK;
			}
		} catch(InstallException e) {
			DebugSet.Debug("KYB_EB_COMMON", "CacheInstall cacheInstall InstallException " + e.getMessage());
			alertID = e.errorCode;
		} catch(Exception  e) {			
			DebugSet.Debug("KYB_EB_COMMON", "CacheInstall cacheInstall Exception " + e.getMessage());
			alertID = INSTALL_DESTINATION_ERROR;
		}
		return alertID;
	}
	
	public static int cacheUnInstallCurrentDir() {
		String cacheDirPath = EBookCaseApplication.Instance().getResources().getString(R.string.current_book_directory);
		return cacheUnInstall(cacheDirPath);
	}
	
	public static int cacheUnInstallCurrentDownloadDir() {
		String cacheDirPath = EBookCaseApplication.Instance().getResources().getString(R.string.current_download_book_directory);
		return cacheUnInstall(cacheDirPath);
	}
	
	
	/**
	 * Returns INSTALL_OK when removal completes and INSTALL_DESTINATION_ERROR when it throws.
	 */
	private static int cacheUnInstall(String cacheDirPath) {
		int alertID;
		try{
			FileUtil.removeCacheDirectory(cacheDirPath);
			alertID = INSTALL_OK;
		} catch(Exception  e) {			
			DebugSet.Debug("KYB_EB_COMMON", "CacheInstall cacheInstall Exception " + e.getMessage());
			alertID = INSTALL_DESTINATION_ERROR;
		}
		return alertID;
	}

}
