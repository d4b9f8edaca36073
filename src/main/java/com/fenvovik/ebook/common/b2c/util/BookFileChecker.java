/*
 * Repairs a book's stored root folder when the file that marks its content is missing on disk.
 * checkFileExists collapses doubled slashes and returns early for category-47 type-5 books and
 * service type 3. Otherwise it picks a probe file from fileType and passes it to checkLocalFile.
 * checkLocalFile tries alternate roots that remove or add a repeated app-storage segment, and sets
 * rootPath to the first candidate where the probe exists. The same BookInfo is changed in place
 * and returned, and the result can also be written through BookDao.
 */
package com.fenvovik.ebook.common.b2c.util;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.model.BookInfo;

import java.io.File;

import app.db.BookDao;
import logging.AppLog;
import app.prefs.AppPreferences;

public class BookFileChecker {

    // 도서 경로에 해당 파일이 없을때 대체 경로들을 빌드해서 파일이 있는지 체크하는 함수
    // 해당 경로에 파일이 있으면 해당 경로로 rootPath를 변경해주는 함수
    private static BookInfo checkLocalFile(BookInfo bookInfo, String sCheckFilePath, boolean isSaveCheckedFileRootPath) {
        File file = new File(bookInfo.rootPath, sCheckFilePath);
        String sBaseCheckPath = "";
        String sPackageName = AppPreferences.Companion.getInstance().getAppPackageName();
        // With package name p, sTypeAnPath is the app's files segment written twice,
        // "Android/data/p/files/Android/data/p/files", and sOriginPath is the single
        // "Android/data/p/files"; every candidate below is built from these two.
        String sTypeAnPath = "Android/data/" + sPackageName + "/files" + "/" + "Android/data" + "/" + sPackageName + "/files";
        String sOriginPath = "Android/data/" + sPackageName + "/files";

        if (file.exists()) {
            AppLog.debugTagged("ViewerFileCheckUtil", "localFileCheck pass");
        } else {
            //1. 중복된 경로를 원래 경로로 바꾼 케이스
            sBaseCheckPath = bookInfo.rootPath.replace(sTypeAnPath, sOriginPath);
            // Case 1 turns the doubled segment into a single one; if rootPath has no doubled
            // segment, replace leaves it unchanged and this simply probes the original root again.
            file = new File(sBaseCheckPath, sCheckFilePath);

            if (file.exists()) {
                AppLog.debugTagged("ViewerFileCheckUtil", "localFileCheck 1 pass");
                bookInfo.rootPath = sBaseCheckPath;
            } else {
                // Cases 2 and 3 run only when the root has no "Android" at all, and they insert a
                // segment just before the store folder name instead of replacing one.
                if (!bookInfo.rootPath.contains("Android")) {
                    //2. 경로에 Android가 없는 케이스
                    StringBuilder sb = new StringBuilder(bookInfo.rootPath);
                    // rootPath must contain "FenvovikEBookStore". Otherwise indexOf gives -1 and
                    // insert throws, uncaught.
                    sb.insert(bookInfo.rootPath.indexOf("FenvovikEBookStore"), sOriginPath + File.separator);
                    // For example, "/storage/emulated/0/FenvovikEBookStore/b1" becomes
                    // "/storage/emulated/0/Android/data/p/files/FenvovikEBookStore/b1".
                    file = new File(sb.toString(), sCheckFilePath);

                    if (file.exists()) {
                        AppLog.debugTagged("ViewerFileCheckUtil", "localFileCheck 2 pass");
                        bookInfo.rootPath = sb.toString();
                    } else {
                        //3.Android가 2번사용 되었을때 케이스
                        sb = new StringBuilder(bookInfo.rootPath);
                        sb.insert(bookInfo.rootPath.indexOf("FenvovikEBookStore"), sTypeAnPath + File.separator);
                        file = new File(sb.toString(), sCheckFilePath);
                        if (file.exists()) {
                            AppLog.debugTagged("ViewerFileCheckUtil", "localFileCheck 3 pass");
                            bookInfo.rootPath = sb.toString();
                        }
                    }
                } else {
                    //4. Android가 2번들어간 케이스
                    sBaseCheckPath = bookInfo.rootPath.replace(sOriginPath, sTypeAnPath);
                    // Case 4 is the reverse of case 1: each single segment is doubled, for roots
                    // saved before the doubled layout existed on disk.
                    file = new File(sBaseCheckPath, sCheckFilePath);

                    if (file.exists()) {
                        AppLog.debugTagged("ViewerFileCheckUtil", "localFileCheck 4 pass");
                        bookInfo.rootPath = sBaseCheckPath;
                    }
                }
            }

            // This runs whenever the first probe failed, including when no candidate matched, in
            // which case the unchanged rootPath is written back.
            if (isSaveCheckedFileRootPath) {
                try {
                    AppLog.debugTagged("ViewerFileCheckUtil", "checkFileExists update");
                    BookDao.getInstance().updateRootPath(bookInfo.rootPath, bookInfo.bookID);
                } catch (Exception e) {
                    // A database failure is only printed; the in-memory rootPath keeps the
                    // repaired value and is still returned.
                    e.printStackTrace();
                }
            }
        }
        AppLog.debugTagged("ViewerFileCheckUtil", "checkFileExists = " + bookInfo.rootPath);
        return bookInfo;
    }


    public static BookInfo checkFileExists(BookInfo bookInfo, boolean isSaveCheckedFileRootPath) {
        // The collapsed path stays on bookInfo and reaches the database only through the save
        // inside checkLocalFile.
        if (bookInfo.rootPath.contains("//")) {
            AppLog.debugTagged("ViewerFileCheckUtil", "path in //");
            bookInfo.rootPath = bookInfo.rootPath.replace("//", "/");
        }
        // These books skip probing; for a category starting with "47" the root is replaced
        // outright by the path the application computes.
        if (EBookCaseApplication.getInstance().isCategory47FileType5(bookInfo) || bookInfo.service_type == 3L) {
            if ( bookInfo.category.startsWith("47") ) {
                bookInfo.rootPath = EBookCaseApplication.getInstance().getBookFilePath(bookInfo);
            }
            AppLog.debugTagged("ViewerFileCheckUtil", "SERVICE_TYPE_MYBOOK and Cartoon is pass");
            return bookInfo;
        }

        // fileType must be non-null. "9" and "5" are probed by their container.xml, "7" and "1" by
        // book.dat, and every other type returns with only the slash fix applied.
        if (bookInfo.fileType.equals("9") || bookInfo.fileType.equals("5")) {
            AppLog.debugTagged("ViewerFileCheckUtil", "type check epub");
            bookInfo = checkLocalFile(bookInfo, "META-INF/container.xml", isSaveCheckedFileRootPath);
        } else if (bookInfo.fileType.equals("7") || bookInfo.fileType.equals("1")) {
            AppLog.debugTagged("ViewerFileCheckUtil", "type check pdf");
            bookInfo = checkLocalFile(bookInfo, "book.dat", isSaveCheckedFileRootPath);
        } else if (bookInfo.fileType.equals("8")) {
            AppLog.debugTagged("ViewerFileCheckUtil", "type check zip");
        } else {
            AppLog.debugTagged("ViewerFileCheckUtil", "type check else");
        }

        return bookInfo;
    }

}
