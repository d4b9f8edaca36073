/*
 * Makes sure a book's rootPath points at a folder that holds its files before the viewer opens it.
 * verifyBookFile normalizes the path, lets cartoon and service type 3 books through, and picks a
 * marker file by fileType. checkLocalFile then tries the stored path and several Android/data
 * variants, rewrites rootPath in place when one matches, and can save it through BookDao. The same
 * BookInfo object is changed and returned.
 */
package com.fenvovik.ebook.common.b2c.util;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import app.db.BookDao;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.module.util.AppLog;

import java.io.File;

public class ViewerFileCheckUtil {

    // Looks for the file under the alternative Android/data layouts and adopts the root path where it is found
    private static BookInfo checkLocalFile(BookInfo bookInfo, String file_path, boolean saveRootPath) {
        File file = new File(bookInfo.rootPath, file_path);
        String packageName = AppPreferences.getAppPackageName();
        // The two layouts differ only by a repeated Android/data/<package>/files segment, so a
        // path saved under one layout can be mapped to the other.
        String localRootPath1 = "Android/data/" + packageName + "/files/Android/data/" + packageName + "/files";
        String localRootPath2 = "Android/data/" + packageName + "/files";

        if (file.exists()) {
            AppLog.d("ViewerFileCheckUtil", "localFileCheck pass");
        } else {
            // The first candidate collapses the nested layout into the single one, so
            // .../files/Android/data/p/files/<store>/x becomes .../files/<store>/x. If the nested
            // segment is absent, the path is unchanged.
            String localRootPath = bookInfo.rootPath.replace(localRootPath1, localRootPath2);
            if (new File(localRootPath, file_path).exists()) {
                AppLog.d("ViewerFileCheckUtil", "localFileCheck 1 pass");
                bookInfo.rootPath = localRootPath;
            } else if (!bookInfo.rootPath.contains("Android") && bookInfo.rootPath.contains("FenvovikEBookStore")) {
                StringBuilder builder = new StringBuilder(bookInfo.rootPath);
                builder.insert(bookInfo.rootPath.indexOf("FenvovikEBookStore"), localRootPath2 + File.separator);
                if (new File(builder.toString(), file_path).exists()) {
                    AppLog.d("ViewerFileCheckUtil", "localFileCheck 2 pass");
                    bookInfo.rootPath = builder.toString();
                } else {
                    builder = new StringBuilder(bookInfo.rootPath);
                    builder.insert(bookInfo.rootPath.indexOf("FenvovikEBookStore"), localRootPath1 + File.separator);
                    if (new File(builder.toString(), file_path).exists()) {
                        AppLog.d("ViewerFileCheckUtil", "localFileCheck 3 pass");
                        bookInfo.rootPath = builder.toString();
                    }
                }
            } else {
                // Otherwise the single layout is expanded into the nested one.
                localRootPath = bookInfo.rootPath.replace(localRootPath2, localRootPath1);
                if (new File(localRootPath, file_path).exists()) {
                    AppLog.d("ViewerFileCheckUtil", "localFileCheck 4 pass");
                    bookInfo.rootPath = localRootPath;
                }
            }

            // Runs whenever the original path missed, even if no candidate matched; in that case
            // the unchanged path is written back. Database errors are only printed.
            if (saveRootPath) {

                try {
                    AppLog.d("ViewerFileCheckUtil", "checkFileExists update");
                    BookDao.getInstance().updateRootPath(bookInfo.rootPath, bookInfo.bookID);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        AppLog.d("ViewerFileCheckUtil", "checkFileExists = " + bookInfo.rootPath);
        return bookInfo;
    }

    public static BookInfo verifyBookFile(BookInfo bookInfo, boolean saveRootPath) {

        // Doubled slashes are collapsed first so that the layout segments searched for below can
        // match.
        if (bookInfo.rootPath.contains("//")) {
            AppLog.d("ViewerFileCheckUtil", "path in //");
            bookInfo.rootPath = bookInfo.rootPath.replace("//", "/");
        }

        // Cartoon books and service type 3 skip the file check. Those whose category starts with
        // 47 get their rootPath from resolveRootPath instead.
        if (EBookCaseApplication.getInstance().isCartoonBook(bookInfo)
                || bookInfo.service_type == 3) {
            if (bookInfo.category.startsWith("47")) {
                bookInfo.rootPath = EBookCaseApplication.getInstance()
                        .resolveRootPath(bookInfo);
            }
            AppLog.d("ViewerFileCheckUtil",
                    "SERVICE_TYPE_MYBOOK and Cartoon is pass");
            return bookInfo;
        }

        // Types 9 and 5 are checked for META-INF/container.xml, the EPUB container file, and types
        // 7 and 1 for book.dat. Type 8 and unknown types are returned unchecked. A null fileType
        // throws NullPointerException.
        if (bookInfo.fileType.equals("9") || bookInfo.fileType.equals("5")) {
            AppLog.d("ViewerFileCheckUtil", "type check epub");
            return checkLocalFile(bookInfo, "META-INF/container.xml", saveRootPath);
        } else if (bookInfo.fileType.equals("7") || bookInfo.fileType.equals("1")) {
            AppLog.d("ViewerFileCheckUtil", "type check pdf");
            return checkLocalFile(bookInfo, "book.dat", saveRootPath);
        } else if (bookInfo.fileType.equals("8")) {
            AppLog.d("ViewerFileCheckUtil", "type check zip");
            return bookInfo;
        } else {
            AppLog.d("ViewerFileCheckUtil", "type check else");
            return bookInfo;
        }
    }
}
