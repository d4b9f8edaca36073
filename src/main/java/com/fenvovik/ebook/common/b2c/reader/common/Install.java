/*
 * Installs downloaded books into numbered directories under the download_book_directory resource,
 * each named by the last book oid padded to four digits. Both downloadInstall overloads create
 * that folder, write or copy the book and cover files, and record a BookInfo in
 * SQLiteBooksDatabase. They return INSTALL_OK or an error code instead of throwing.
 * getInstallPosition limits the scheme to oids below 10000.
 */
package com.fenvovik.ebook.common.b2c.reader.common;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.BookInfo;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.FileUtil;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.InstallException;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;

import java.io.File;

/**
 * 책 설치 관련 Class
 * 
 * 설치 위치 : 다운로드 기본 디렉토리 + 4자리로 채운 마지막 oid
 */
public class Install {
	/**
	 * install 성공
	 */
	public static final int INSTALL_OK = 0;

	/**
	 * install의 Source 존재오류
	 */
	public static final int INSTALL_SOURCE_ERROR = 1;
	
	/**
	 * install의 목적지 오류
	 */
	public static final int INSTALL_DESTINATION_ERROR = 2;
	
	/* package */static final int INSTALL_POSITION_SPACE = 4;
	/* package */static final int MAX_NUMBER = (int) Math.pow(10, INSTALL_POSITION_SPACE);

	public static final int NO_INSTALL = 100;

	/* package */static final String BOOK_EPUB_FILE_NAME = "book.dat";
	/* package */static final String BOOK_COVER_FILE_NAME = "cover";
	/* package */static final String BOOK_METADATA_FILE_NAME = "metadata";
	/* package */static final String BOOK_TOC_FILE_NAME = "toc";

	/**
	 * epub파일을 설치한다
	 * 
	 * @param epubBytes
	 *            : epub를 이진화 한 byte배열
	 * @param cover
	 *            : epub의 cover를 이진화 한 byte배열
	 * @return Install.INSTALL_OK : install 성공<br>
	 *         Install.INSTALL_SOURCE_ERROR : install 근원지 에러<br>
	 *         Install.INSTALL_DESTINATION_ERROR : install 대상 에러
	 */
	public static int downloadInstall(byte[] epubBytes, byte[] cover, byte[] meta, byte[] toc,
			String barCode, String title, String author) {
		// Any InstallException passes on its own errorCode; other exceptions count as
		// INSTALL_DESTINATION_ERROR.
		int retValue = Install.INSTALL_OK;
		try {
			String sdCardPath = HandlePreference.getInternalSDPath();
			DebugSet.Debug("KYB_EB", "epubInstall getLastBookOid " + getLastBookOid());
			String base = EBookCaseApplication.Instance().getResources().getString(R.string.download_book_directory);
			// The folder name comes from the oid read before this book is inserted; for example, a
			// last oid of 42 gives <base>/0042.
			String path = base + "/" + getInstallPosition(getLastBookOid());
			
			FileUtil.makeFilesDirectory(path);
			
			FileUtil.downloadInstallSDCard(epubBytes, path, BOOK_EPUB_FILE_NAME);
			FileUtil.downloadInstallSDCard(cover, path, BOOK_COVER_FILE_NAME);
			
			// The rootPath stored in the database is the internal SD path joined with the relative
			// folder path.
			BookInfo book = new BookInfo(barCode, title, author, sdCardPath + "/" + path);
			
			SQLiteBooksDatabase.getInstance().insertBookInfo(book);
		} catch (InstallException e) {
			DebugSet.Error("KYB_EB_COMMON", "Install downloadInstall InstallException "+e.getMessage());
			retValue = e.errorCode;
		} catch (Exception e) {
			DebugSet.Error("KYB_EB_COMMON", "Install downloadInstall Exception "+e.getMessage());
			retValue = INSTALL_DESTINATION_ERROR;
		}
		return retValue;
	}
	
	/**
	 * Unlike the byte overload, this inserts the record first. It then copies book.dat and cover
	 * from the cached current-download directory into the new folder.
	 */
	public static int downloadInstall(BookInfo book, File epub, File cover) {
		int retValue = Install.INSTALL_OK;
		try {
			String sdCardPath = HandlePreference.getInternalSDPath();
			String currentBaseDir = EBookCaseApplication.Instance().getResources().getString(R.string.current_download_book_directory);
			String base = EBookCaseApplication.Instance().getResources().getString(R.string.download_book_directory);
			String path = base + "/" + getInstallPosition(getLastBookOid());
			
			FileUtil.makeFilesDirectory(path);
			
			book.rootPath = sdCardPath + "/" + path;

			SQLiteBooksDatabase.getInstance().insertBookInfo(book);
			SQLiteBooksDatabase.getInstance().selectBookInfoList();

			// Queried after the insert, whereas the folder name used the value read before it.
			HandlePreference.setIsChkDownloadBookId(String.valueOf(getLastBookOid()));
			
			// The existence of the passed epub file decides whether a copy happens, but the source
			// copied is the entry in the cached current-download directory.
			if (epub.exists()) {
				FileUtil.copyFileToSdCard(new File(EBookCaseApplication.Instance().getCacheDir(),"/"
						+ currentBaseDir), new File(path), "/" + BOOK_EPUB_FILE_NAME);
			}
			if (cover.exists()) {
				FileUtil.copyFileToSdCard(new File(EBookCaseApplication.Instance().getCacheDir(),"/"
						+ currentBaseDir), new File(path), "/" + BOOK_COVER_FILE_NAME);
			}
			
			// Runs on the stored root path, after both copies.
			FileUtil.makeNoMediaFile(book.rootPath);
			
		} catch (InstallException e) {
			e.printStackTrace();
			retValue = e.errorCode;
		} catch (Exception e) {
			e.printStackTrace();
			retValue = INSTALL_DESTINATION_ERROR;
		}
		return retValue;
	}

	/**
	 * 현재 설정된 전자책을 설치할 위치를 반환한다.
	 * 
	 * @throws InstallException
	 */
	public static String getInstallPosition(long lastBookOid)
			throws InstallException {
		// MAX_NUMBER is 10^4, so oids 0 to 9999 fit in four digits; 10000 and above throw
		// INSTALL_DESTINATION_ERROR.
		if (lastBookOid >= MAX_NUMBER) {
			throw new InstallException("Install getInstallPosition Exception", INSTALL_DESTINATION_ERROR);
		}
		String ret = lastBookOid + "";
		// Left-pads with zeros to four characters; for example, 7 becomes 0007 and 123 becomes
		// 0123, while four-digit values pass unchanged.
		for (int i = ret.length(); i < INSTALL_POSITION_SPACE; i++) {
			ret = "0" + ret;
		}
		return ret;
	}

	/**
	 * 마지막으로 등록된 책의 oid를 반환한다.
	 */
	protected static long getLastBookOid() {
		return SQLiteBooksDatabase.getInstance().selectLastBookOid();
	}
}
