/*
 * Stages the current book in the app cache. It copies book.dat, cover, metadata and toc from a
 * root path into the directory named by the current_book_directory resource, then unzips book.dat
 * into a book subfolder there. The uninstall methods delete either that directory or the
 * current-download one. Failures become Install result codes instead of exceptions.
 */
package com.fenvovik.ebook.common.b2c.reader.common;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.FileUtil;
import com.fenvovik.ebook.common.b2c.common.InstallException;

import java.io.File;

public class CacheInstall extends Install {
	
	/**
	 * rootPath에 있는 책 파일들을 cache로 복사한 뒤 book.dat의 압축을 푼다.
	 */
	public static int cacheInstall(String rootPath) {
		// Stays INSTALL_OK unless a copy or the unzip throws; an InstallException supplies its own
		// code, and anything else maps to INSTALL_DESTINATION_ERROR.
		int retValue = INSTALL_OK;
		String currentDir = EBookCaseApplication.Instance().getResources().getString(R.string.current_book_directory);
		try {
			FileUtil.makeCacheDirectory(currentDir);
			long time = System.currentTimeMillis();
			ReaderFileUtil.copyFileToCache(rootPath, BOOK_EPUB_FILE_NAME, currentDir, BOOK_EPUB_FILE_NAME);
			ReaderFileUtil.copyFileToCache(rootPath, BOOK_COVER_FILE_NAME, currentDir, BOOK_COVER_FILE_NAME);
			ReaderFileUtil.copyFileToCache(rootPath, BOOK_METADATA_FILE_NAME, currentDir, BOOK_METADATA_FILE_NAME);
			ReaderFileUtil.copyFileToCache(rootPath, BOOK_TOC_FILE_NAME, currentDir, BOOK_TOC_FILE_NAME);
			
			// Unzipping reads book.dat from the root path itself, not from the copy just placed in
			// the cache.
			File epub = new File(rootPath, BOOK_EPUB_FILE_NAME);
			ReaderDebug.Debug("READER_DEBUG", "Copy Delay "+(System.currentTimeMillis() - time));
			time = System.currentTimeMillis();
			// Output goes to <cacheDir>/<currentDir>/book; for example, if the resource held
			// current, files land in cache/current/book.
			ReaderFileUtil.extractZIP(epub, new File(EBookCaseApplication.Instance().getCacheDir(), currentDir + "/" +"book"));
			ReaderDebug.Debug("READER_DEBUG", "Unzip Delay "+(System.currentTimeMillis() - time));
		} catch (InstallException e) {
			ReaderDebug.Debug("READER_DEBUG", "CacheInstall cacheInstall InstallException "+e.getMessage());
			retValue = e.errorCode;
		} catch (Exception e) {
			ReaderDebug.Debug("READER_DEBUG", "CacheInstall cacheInstall Exception "+e.getMessage());
			retValue = INSTALL_DESTINATION_ERROR;
		}
		return retValue;
	}
	
	public static int cacheUnInstallCurrentDir() {
		String currentDir = EBookCaseApplication.Instance().getResources().getString(R.string.current_book_directory);
		return cacheUnInstall(currentDir);
	}
	
	public static int cacheUnInstallCurrentDownloadDir() {
		String currentDownloadDir = EBookCaseApplication.Instance().getResources().getString(R.string.current_download_book_directory);
		return cacheUnInstall(currentDownloadDir);
	}
	
	/**
	 * Any failure while removing becomes INSTALL_DESTINATION_ERROR, and the log text reuses the
	 * cacheInstall label.
	 */
	private static int cacheUnInstall(String currentDir) {
		int retValue = INSTALL_OK;
		try {
			FileUtil.removeCacheDirectory(currentDir);
		} catch (Exception e) {
			ReaderDebug.Debug("READER_DEBUG", "CacheInstall cacheInstall Exception "+e.getMessage());
			retValue = INSTALL_DESTINATION_ERROR;
		}
		return retValue;
	}
	
}
