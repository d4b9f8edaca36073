/*
 * Processes a book's downloaded cache file, found under AppConfig's download path by
 * BookInfo.getCacheFileName. downloadBook takes one of two routes: DrmUtil when drmType is 2, or
 * unzipping into the book's root folder with FileUtil. The route depends on the application's
 * isCategory47FileType5 check, drmType and fileType. It returns a numeric status, and no exception
 * escapes, because each caught type sets its own code.
 */
package com.fenvovik.ebook.common.b2c.ui.download;

import com.dalrinex.m.properties.NotSupportArtModeException;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import app.drm.DrmUtil;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.util.FileUtil;
import com.fenvovik.ebook.module.util.AppLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 다운로드된 전자책 파일 처리 클래스
 */
public class BookFileDownloader {

    /**
     * 다운로드된 전자책 캐시 파일을 처리 (DRM 해제 또는 압축 해제)
     *
     * @param bookInfo 전자책 정보
     * @return 다운로드 상태값
     */
    public int downloadBook(final BookInfo bookInfo) {
        int downStatus = 1; // 다운로드 상태값

        try {
            // This must run first, because rootFolder below is built from the rootPath it sets.
            bookInfo.generateRootPath(bookInfo.bookID, "");
            File rootFolder = new File(bookInfo.rootPath);
            File cacheFile = new File(AppConfig.getDownloadBookPath() + File.separator + BookInfo.getCacheFileName(bookInfo));

            if (EBookCaseApplication.getInstance().isCategory47FileType5(bookInfo)) {
                if (bookInfo.drmType == 2L) {
                    // 스토리지 경로로 수정
                    bookInfo.rootPath = EBookCaseApplication.getInstance().getBookFilePath(bookInfo);
                    downStatus = DrmUtil.unDrmOfFile(cacheFile, bookInfo, true);
                }
            } else {
                if (bookInfo.drmType == 2L) {
                    downStatus = DrmUtil.unDrmDownload(cacheFile, bookInfo);
                } else {
                    // Without DRM, only fileType "5" or "8" is unpacked; any other type returns 1
                    // at once and keeps the cache file.
                    if (!"5".equals(bookInfo.fileType) && !"8".equals(bookInfo.fileType)) {
                        downStatus = 1;
                        return downStatus;
                    }
                    // 일반 전자책 압축 풀기
                    downStatus = FileUtil.unzipDownloadedBook(cacheFile, rootFolder);
                }

                // This holds for both the DRM and the unzip route: the cache file is deleted only
                // when the status is 0, so a failed unpack leaves it in place.
                if (downStatus == 0 && ("5".equals(bookInfo.fileType) || "8".equals(bookInfo.fileType))) {
                    // 일반전자책 zip 파일 정리를 위해 다운로드 받은 zip 파일 삭제
                    cacheFile.delete();
                }
            }
        } catch (java.io.FileNotFoundException ioe) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first or it
            // would fall into the general IOException branch.
            AppLog.error2(null, ioe);
            downStatus = 32769;
        } catch (IOException ioe) {
            AppLog.error2(null, ioe);

            // An IOException whose message matches neither text keeps the status held before the
            // throw, which is normally the initial 1.
            String message = ioe.getMessage();
            if (message != null && message.contains("write failed: EIO (I/O error)")) {
                downStatus = 32770;
            } else if (message != null && message.contains("ENOSPC")) {
                // 저장 공간 부족
                downStatus = 32772;
            }
        } catch (NotSupportArtModeException nsme) {
            AppLog.error2(null, nsme);
            downStatus = 36864;
        } catch (Exception e) {
            AppLog.error2(null, e);
            downStatus = 32771;
        }

        return downStatus;
    }
}
