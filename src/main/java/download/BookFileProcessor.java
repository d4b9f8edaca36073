/*
 * Prepares a downloaded book file for reading by passing it to a DrmUtil routine or to
 * TouchPoint.extractEncryptedZip, chosen by the book's category check, drmType and fileType. The
 * cached download is found in the download directory under BookInfo.getCacheFileName. The int
 * result is whatever the chosen helper returns, 1 when no processing applies, or a fixed code for
 * each exception kind.
 */
package download;

import com.dalrinex.m.properties.NotSupportArtModeException;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.util.TouchPoint;
import app.drm.DrmUtil;
import logging.AppLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**  다운로드 이후 파일 압축해제 및 drm 풀기 */
public class BookFileProcessor {

    public int prepareBook(BookInfo bookInfo) {
        File saveDirectory;
        // Starts at 1, which is also what comes back when the category branch is taken but drmType
        // is not 2.
        int result = 1;

        try {
            // Runs first because it fills bookInfo.rootPath, which serves as the extraction
            // directory below.
            bookInfo.generateRootPath(bookInfo.bookID, "");
            saveDirectory = new File(bookInfo.rootPath);

            File bookFile = new File(AppConfig.getDownloadBookPath() + File.separator + BookInfo.getCacheFileName(bookInfo));

            if (EBookCaseApplication.getInstance().isCategory47FileType5(bookInfo)) {
                if (bookInfo.drmType == 2) {
                    // In this branch rootPath is replaced with the application's book file path
                    // before the DRM call.
                    bookInfo.rootPath = EBookCaseApplication.getInstance().getBookFilePath(bookInfo);
                    result = DrmUtil.unDrmOfFile(bookFile, bookInfo, true);
                }
            } else {
                if (bookInfo.drmType == 2) {
                    result = DrmUtil.unDrmDownload(bookFile, bookInfo);
                } else if ("5".equals(bookInfo.fileType) || "8".equals(bookInfo.fileType)) {
                    result = TouchPoint.extractEncryptedZip(bookFile, saveDirectory);
                } else {
                    return 1;
                }

                // The downloaded file is deleted only when the helper returned 0 and fileType is
                // "5" or "8", whichever helper produced that 0.
                if (result == 0 && ("5".equals(bookInfo.fileType)|| "8".equals(bookInfo.fileType))) {
                    bookFile.delete();
                }
            }

        } catch (FileNotFoundException e) {
            AppLog.errorWithTrace(null, e);
            // Each exception kind maps to its own code; an IOException whose message matches
            // neither text below keeps the value result held before the throw.
            result = 32769;
        } catch (IOException e) {
            AppLog.errorWithTrace(null, e);

            if (e.getMessage() != null && e.getMessage().contains("write failed: EIO (I/O error)")) {
                result = 32770;
            } else if (e.getMessage() != null && e.getMessage().contains("ENOSPC")) {
                result = 32772;
            }
        } catch (Exception e) {
            AppLog.errorWithTrace(null, e);
            result = 32771;
        }

        return result;
    }

}
