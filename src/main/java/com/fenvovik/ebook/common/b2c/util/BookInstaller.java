/*
 * Installs a downloaded book. It copies the saved lock password and bookshelf id from any existing
 * database record into the given BookInfo, stores the next book id in preferences, copies the file
 * into the book's root path as "book.dat" and adds a no-media marker there. It returns 0 on
 * success, the InstallException's code, or 2 for any other exception.
 */
package com.fenvovik.ebook.common.b2c.util;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.model.BookInfo;

import app.db.BookDao;
import app.prefs.AppPreferences;

import java.io.File;

public class BookInstaller {

	static final int POSITION_LIMIT = (int) Math.pow(10, 4);

	public static int installBook(BookInfo book, File downloadedFile) {
		try {
			BookInfo bi = BookDao.getInstance().selectBookInfo(book.barCode, book.subBarcode, book.service_type, book.orderNo);
			if (bi != null) {
				// An empty saved lockpw leaves the incoming book's value untouched.
				if (!bi.lockpw.equals("")) {
					book.lockpw = bi.lockpw;
				}

				book.bookshelfOid = bi.bookshelfOid;
			}

			boolean isType5 = EBookCaseApplication.getInstance().isCategory47FileType5(book);
			if(isType5) {
				BookDao.getInstance().updateComicPath(book.rootPath, book.bookID);
			}

			BookDao.getInstance().selectBookInfoList();
			AppPreferences.Companion.getInstance().setChkDownloadBookId(String.valueOf(getCurrentId()));

			String installPath = book.generateRootPath("");
			// When isCategory47FileType5 is true, no file is copied; only the comic path update
			// above applies.
			if (downloadedFile.exists() && !isType5) {
				//설치 위치 생성
				FileUtil2.copyFileToDir(new File(AppConfig.getDownloadBookPath()), new File(installPath),
						downloadedFile.getName(), "book.dat");

			}
			FileUtil2.createNoMediaFile(book.rootPath);
			return 0;
		} catch (InstallException e) {
			e.printStackTrace();
			return e.errorCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
	}

	public static String formatPosition(long position) throws InstallException {
		// POSITION_LIMIT is 10000, so only 0–9999 fit in four digits; 42 becomes "0042".
		if (position >= POSITION_LIMIT) {
			throw new InstallException("Install getInstallPosition Exception", 2);
		}
		String formatted = position + "";
		while (formatted.length() < 4) {
			formatted = "0" + formatted;
		}
		return formatted;
	}

	protected static long getCurrentId(){
		try {
			// 0 is returned when the lookup throws.
			return BookDao.getInstance().nextBookOid();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
