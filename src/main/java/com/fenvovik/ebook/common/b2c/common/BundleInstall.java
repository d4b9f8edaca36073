/*
 * Installs two sample books shipped in the app assets onto internal storage when the library is
 * empty, and manages the download directory that holds installed books. bundleInstall writes each
 * book's four files through assetInstallBundle, which reads them via openAsset, then stores a
 * BookInfo row whose folder name comes from Install.getInstallPosition. Failures come back as
 * Install result codes rather than as exceptions.
 */
package com.fenvovik.ebook.common.b2c.common;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import udk.android.util.CloseUtil;

public class BundleInstall extends Install{
	
	/**
	 * Returns INSTALL_OK after both books are copied and recorded, NO_INSTALL when the database
	 * already reports a positive last oid, or an error code when a step fails.
	 */
	public static int bundleInstall() {
		
		int alertID = NO_INSTALL;
		try{
			String sdPath = HandlePreference.getInternalSDPath();
			DebugSet.Debug("KYB_EB_COMMON", "bundleInstall getLastBookOid " + getLastBookOid());	
			if(getLastBookOid() > 0) { // 컨텐츠가 있을 경우에는 설치하지 않는다. 							 
				alertID = NO_INSTALL;
			} else{ // 컨텐츠가 없을 경우에는 설치한다. (asset to sd)
				String rootPath = EBookCaseApplication.Instance().getResources().getString(R.string.download_book_directory);				
				// The last oid is not positive at this point, so with a last oid of 0 the first
				// book goes to the folder named 0000 under the download directory.
				String installPath = rootPath + "/" + getInstallPosition(getLastBookOid());
				assetInstallBundle(EBookCaseApplication.Instance().getResources().getString(R.string.bundle_book_epub_1), installPath, BOOK_EPUB_FILE_NAME);
				assetInstallBundle(EBookCaseApplication.Instance().getResources().getString(R.string.bundle_book_cover_1), installPath, BOOK_COVER_FILE_NAME);
				assetInstallBundle(EBookCaseApplication.Instance().getResources().getString(R.string.bundle_book_meta_1), installPath, BOOK_METADATA_FILE_NAME);
				assetInstallBundle(EBookCaseApplication.Instance().getResources().getString(R.string.bundle_book_toc_1), installPath, BOOK_TOC_FILE_NAME);
				
				BookInfo bookInfo = new BookInfo(EBookCaseApplication.Instance().getResources().getString(R.string.bundle_book_barcode_1),
						EBookCaseApplication.Instance().getResources().getString(R.string.bundle_book_title_1),
						EBookCaseApplication.Instance().getResources().getString(R.string.bundle_book_author_1),
						sdPath + "/" + installPath,
						EBookCaseApplication.Instance().getResources().getString(R.string.bundle_book_publisher_1),
						EBookCaseApplication.Instance().getResources().getString(R.string.bundle_book_genre_1),
						EBookCaseApplication.Instance().getResources().getString(R.string.bundle_book_totalPage_1));
				// The files are written before the row is inserted, so a copy failure leaves no
				// row for this book; a failure during the second book still leaves the first
				// book's files and row in place.
				SQLiteBooksDatabase.getInstance().insertBookInfo(bookInfo);
				
				rootPath = EBookCaseApplication.Instance().getResources().getString(R.string.download_book_directory);				
				// The last oid is queried again after the first insert, so the second book's
				// folder follows whatever oid that insert produced instead of reusing the first
				// folder.
				installPath = rootPath + "/" + getInstallPosition(getLastBookOid());
				assetInstallBundle(EBookCaseApplication.Instance().getResources().getString(R.string.bundle_book_epub_2), installPath, BOOK_EPUB_FILE_NAME);
				assetInstallBundle(EBookCaseApplication.Instance().getResources().getString(R.string.bundle_book_cover_2), installPath, BOOK_COVER_FILE_NAME);
				assetInstallBundle(EBookCaseApplication.Instance().getResources().getString(R.string.bundle_book_meta_2), installPath, BOOK_METADATA_FILE_NAME);
				assetInstallBundle(EBookCaseApplication.Instance().getResources().getString(R.string.bundle_book_toc_2), installPath, BOOK_TOC_FILE_NAME);
				
				bookInfo = new BookInfo(EBookCaseApplication.Instance().getResources().getString(R.string.bundle_book_barcode_2),
						EBookCaseApplication.Instance().getResources().getString(R.string.bundle_book_title_2),
						EBookCaseApplication.Instance().getResources().getString(R.string.bundle_book_author_2),
						sdPath + "/" + installPath,
						EBookCaseApplication.Instance().getResources().getString(R.string.bundle_book_publisher_2),
						EBookCaseApplication.Instance().getResources().getString(R.string.bundle_book_genre_2),
						EBookCaseApplication.Instance().getResources().getString(R.string.bundle_book_totalPage_2));
				SQLiteBooksDatabase.getInstance().insertBookInfo(bookInfo);
				
				alertID = INSTALL_OK;
			}
		} catch(InstallException e) {
			DebugSet.Debug("KYB_EB_COMMON", "BundleInstall bundleInstall InstallException " + e.getMessage());
				// Keeps the specific code carried by the exception, such as the destination error
				// from an out-of-range install position.
				alertID = e.errorCode;
		} catch(Exception  e) {
			DebugSet.Debug("KYB_EB_COMMON", "BundleInstall bundleInstall Exception " + e.getMessage());
			alertID = INSTALL_DESTINATION_ERROR;
		}
		return alertID;
	}
	
	/**
	 * Empties and recreates the download directory. It deletes the plain entries inside each child
	 * folder, then each child, then the directory itself, and finally recreates it. Only entries
	 * two levels down are deleted before their parent, and any exception is only logged.
	 */
	public static void makeSDCardDirctory() {
		try {
			String sdPath = HandlePreference.getInternalSDPath(); 
			File tempFile = new File(sdPath+"/"+EBookCaseApplication.Instance().getResources().getString(R.string.download_book_directory));
			if (tempFile.exists()) {
				File[] dirFiles = tempFile.listFiles();
				File[] files;
				for(int i=0; dirFiles.length>i; i++) {
					files = dirFiles[i].listFiles();
					if (files != null) {
						for(int j=0; files.length>j; j++) {
							files[j].delete();
						}
					}
					dirFiles[i].delete();
				}
				tempFile.delete();
				tempFile.mkdirs();
			} else {
				tempFile.mkdirs();
			}
		} catch(Exception  e) {
 			DebugSet.Debug("KYB_EB_COMMON", "BundleInstall makeSDCardDirctory Exception " + e.getMessage());
 		}
	}
	
	/**
	 * Copies one asset to sdPath/path/outputFileName, creating the folders first and overwriting
	 * any existing file. Any failure is rethrown as an InstallException carrying
	 * INSTALL_DESTINATION_ERROR.
	 */
	public static void assetInstallBundle(String intputFileName, String path, String outputFileName) throws InstallException {
		InputStream is = null;
		FileOutputStream fos = null;
		try{
			String sdPath = HandlePreference.getInternalSDPath();
			is = openAsset(intputFileName);
			File tempFile = new File(sdPath, path); 
			if(!tempFile.exists()) {
				tempFile.mkdirs();
			}
			File file = new File(sdPath, path + "/" + outputFileName); 
			fos = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			// Copies in chunks of up to 1024 bytes and ends when read reports the end of the
			// stream.
			while ((len = is.read(buf)) > 0) { 
				fos.write(buf, 0, len); 
			}
			is.close();
			fos.close();
		} catch(Exception e ) {
			throw new InstallException("BundleInstall assetInstallBundle Exception " + e.getMessage(), e, INSTALL_DESTINATION_ERROR);
		} finally {
			CloseUtil.close(is, fos);
		}
	}
	
	/**
	 * Opens an asset by its path within the app's asset folder; a missing asset becomes an
	 * InstallException with INSTALL_SOURCE_ERROR.
	 */
	public static InputStream openAsset(String intputFileName) throws InstallException {
		try {
			return EBookCaseApplication.Instance().getAssets().open(intputFileName);
		} catch(Exception  e) {
			throw new InstallException("BundleInstall openAsset Exception " + e.getMessage(), e,  INSTALL_SOURCE_ERROR);
		}
	}
}
