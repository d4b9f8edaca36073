/*
 * Holds the shared file names, result codes and folder-numbering rule used by the installers,
 * along with two download installers. Each book lives in a folder under the download directory
 * that is named by the zero-padded last book oid from the database. Its BookInfo row records that
 * folder's full path under internal storage. The byte-array installer writes the files before
 * inserting the row, while the File-parameter installer inserts the row first and then copies from
 * the cache download directory.
 */
package com.fenvovik.ebook.common.b2c.common;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;

import java.io.File;

public class Install {
	
	static final String BOOK_EPUB_FILE_NAME = "book.dat";
	static final String BOOK_COVER_FILE_NAME = "cover";
	static final String BOOK_METADATA_FILE_NAME = "metadata";
	static final String BOOK_TOC_FILE_NAME = "toc";
	static final int INSTALL_POSITION_SPACE = 4;
	
	public static final int INSTALL_OK = 0; //성공
	public static final int INSTALL_SOURCE_ERROR = 1; //소스 에러
	public static final int INSTALL_DESTINATION_ERROR = 2; //destination 에러
	public static final int NO_INSTALL = 100; //설치 하지 않음 

	
	/**
	 * Equals 10000, so install folders range from 0000 to 9999.
	 */
	static final int MAX_NUMBER  = (int) Math.pow(10, INSTALL_POSITION_SPACE);
	
	// for 다운로드
	public static int downloadInstall(File epubSourcePath, File coverSourcePath, File metaSourcePath, File tocSourcePath, String barCode, String title, String author, String publisher, String className, String pageCount) {
		// install 위치 확인 -> 폴더생성 -> book정보 생성 -> db에 insert -> 카피 
		int alertID;		
		
		String sdPath;
		try{
			sdPath = HandlePreference.getInternalSDPath();
			String curDownloadBookFileName = EBookCaseApplication.Instance().getResources().getString(R.string.current_download_book_directory);
			String rootPath = EBookCaseApplication.Instance().getResources().getString(R.string.download_book_directory);				
			String installPath = rootPath + "/" + getInstallPosition(getLastBookOid());
			FileUtil.makeFilesDirectory(installPath);		
			BookInfo bookInfo = new BookInfo(barCode, title, author, sdPath + "/" + installPath, publisher, className, pageCount);
			SQLiteBooksDatabase.getInstance().insertBookInfo(bookInfo);
			SQLiteBooksDatabase.getInstance().selectBookInfoList();
			// Records the oid read after the insert as the id of the book that was just
			// downloaded.
			HandlePreference.setIsChkDownloadBookId(String.valueOf(getLastBookOid()));
			// Each copy takes its source from the current download directory inside the app cache
			// directory, and a failure here leaves the already inserted row in place.
			FileUtil.copyFileToSdCard(new File(EBookCaseApplication.Instance().getCacheDir(), "/" + curDownloadBookFileName), new File(installPath), "/" + BOOK_EPUB_FILE_NAME); 
			FileUtil.copyFileToSdCard(new File(EBookCaseApplication.Instance().getCacheDir(), "/" + curDownloadBookFileName), new File(installPath), "/" + BOOK_COVER_FILE_NAME); 
			FileUtil.copyFileToSdCard(new File(EBookCaseApplication.Instance().getCacheDir(), "/" + curDownloadBookFileName), new File(installPath), "/" + BOOK_METADATA_FILE_NAME);
			FileUtil.copyFileToSdCard(new File(EBookCaseApplication.Instance().getCacheDir(), "/" + curDownloadBookFileName), new File(installPath), "/" + BOOK_TOC_FILE_NAME);
			alertID = INSTALL_OK;
		} catch(InstallException e) {
			e.printStackTrace();
			alertID = e.errorCode;
		} catch(Exception e) {
			e.printStackTrace();
			alertID = INSTALL_DESTINATION_ERROR;
		}
		return alertID;
	}
	 
	public static int downloadInstall(byte[] epubSource, byte[] coverSource, byte[] metaSource, byte[] tocSource, String barCode, String title, String author) {
		int alertID;		
		String sdPath;
		try{
			sdPath = HandlePreference.getInternalSDPath();			
			DebugSet.Debug("KYB_EB", "epubInstall getLastBookOid " + getLastBookOid());	
			String rootPath = EBookCaseApplication.Instance().getResources().getString(R.string.download_book_directory);				
			String installPath = rootPath + "/" + getInstallPosition(getLastBookOid());
			FileUtil.makeFilesDirectory(installPath);			
			FileUtil.downloadInstallSDCard(epubSource, installPath, BOOK_EPUB_FILE_NAME);
			FileUtil.downloadInstallSDCard(coverSource, installPath, BOOK_COVER_FILE_NAME);
			FileUtil.downloadInstallSDCard(metaSource, installPath, BOOK_METADATA_FILE_NAME);
			FileUtil.downloadInstallSDCard(tocSource, installPath, BOOK_TOC_FILE_NAME);
			// The row is inserted only after all four files are written, so a write failure leaves
			// files but no row.
			BookInfo bookInfo = new BookInfo(barCode, title, author, sdPath + "/" + installPath);
			SQLiteBooksDatabase.getInstance().insertBookInfo(bookInfo);	
			alertID = INSTALL_OK;
		} catch(InstallException e) {
			DebugSet.Error("KYB_EB_COMMON", "Install downloadInstall InstallException " + e.getMessage());
			alertID = e.errorCode;
		} catch(Exception e) {
			DebugSet.Error("KYB_EB_COMMON", "Install downloadInstall Exception " + e.getMessage());
			alertID = INSTALL_DESTINATION_ERROR;
		}
		return alertID;
	}
	
	/**
	 * Left-pads the oid with zeros to INSTALL_POSITION_SPACE digits. For example, 42 becomes 0042,
	 * while 12345 is rejected with INSTALL_DESTINATION_ERROR because it reaches MAX_NUMBER.
	 */
	public static String getInstallPosition(long lastBookOid) throws InstallException {
		if(lastBookOid >= MAX_NUMBER){  //오류
			throw new InstallException("Install getInstallPosition Exception", INSTALL_DESTINATION_ERROR);
		} else {
			String install_path = "" + lastBookOid;
			while(!(install_path.length() >= INSTALL_POSITION_SPACE)) {
				install_path = "0" + install_path;
			}
			return install_path;
		}
	}
	
	/**
	 * Reads the last book oid from the shared database instance on every call, so successive calls
	 * can return different values once rows are inserted.
	 */
	protected static long getLastBookOid() {
		return SQLiteBooksDatabase.getInstance().selectLastBookOid();
	}
}
