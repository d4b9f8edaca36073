package com.fenvovik.ebook.common.b2c.viewer.common.synchronization;

import com.norronex.epub.viewer.BookHelper;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.viewer.common.util.FileUtils;
import com.fenvovik.ebook.module.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 책갈피 동기화에 필요한 유틸 클래스이다.
 */
public class BookmarkSyncUtils {

    /**
     * 동기화에 사용되는 임시 파일이 있으면 삭제한다.
     * 
     * @param filename
     *            임시 파일의 경로.
     */
    static void deleteTempFile(String filename) {
        AppLog.debug3("delBookmarkTempUserdata " + filename);

        File modeTempFile = new File(filename);
        // A missing path is a no-op. Directories are removed with their contents.
        if (modeTempFile.exists()) {
            FileUtils.deleteRecursively(modeTempFile);
        }
    }

    /**
     * 동기화에 사용되는 파일의 경로를 얻는다.
     * 
     * @param bookType
     *            도서 유형
     * @return 동기화에 사용되는 파일의 경로를 얻는다.
     */
    public static String getTempDirPath(String bookType) {
        // Only type "M", in any case, maps to the annotation path. Null, empty and all other types
        // use the bookmark path. Keep this in step with getTempFileName.
        if (bookType == null || bookType.length() == 0) {
            return BookHelper.bookmarkTempPath;
        } else if (bookType.equalsIgnoreCase("M")) {
            return BookHelper.annotationTempPath;
        } else {
            return BookHelper.bookmarkTempPath;
        }
    }

    /**
     * 동기화에 사용되는 임시 파일의 이름을 얻는다.
     * 
     * @param bookType
     *            도서 유형
     * @return 동기화에 사용되는 임시 파일의 이름.
     */
    public static String getTempFileName(String bookType) {
        // Same mapping as getTempDirPath: "M" gives annotation.temp, and everything else gives
        // bookmark.temp.
        if (bookType == null || bookType.length() == 0) {
            return "bookmark.temp";
        } else if (bookType.equalsIgnoreCase("M")) {
            return "annotation.temp";
        } else {
            return "bookmark.temp";
        }
    }

    /**
     * 서브 바코드가 489로 시작하면 서브 바코드를, 아니면 도서의 바코드를 얻는다.
     * @param book
     *              도서 정보
     * @return 도서의 바코드.
     */
    static String getBookBarcode(BookInfo book) {
        try {
            // The sub barcode wins only when it starts with "489": "4891234" is returned, while
            // "1234" falls back to barCode. The length check keeps substring in range. A null book
            // or a null sub barcode throws, and the catch turns that into "".
            if (!book.subBarcode.equals("")
                    && book.subBarcode.length() >= 3
                    && book.subBarcode.substring(0, 3).equals("489")) {
                return book.subBarcode;
            } else {
                return book.barCode;
            }
        } catch (Exception e) {
            AppLog.error2("Synchronize", e);
            return "";
        }
    }
    
    /**
     * 문서파일에 Json값을 저장한다.
     * 
     * @param json
     *            Json객체.
     * @param path
     *            파일 경로.
     * @throws IOException
     *             I/O에 문제가 있을 때 발생
     * @throws JSONException
     *             Json관련한 문제가 있을 때 발생
     */
    static void saveBookmarkJson(JSONObject json, String path) throws IOException, JSONException {
        FileOutputStream fileOutputStream = null;
        try{
            // An existing file at this path is overwritten.
            fileOutputStream = new FileOutputStream(path);
            
            String custJson = json.toString(0);
    
            // getBytes() encodes with the platform default charset.
            fileOutputStream.write(custJson.getBytes());
    
            AppLog.debug3("saveBookmarkFileToRootPath() : " + custJson);
        }finally{
            // Errors while closing are ignored so they don't replace the outcome of the write.
            try{
                fileOutputStream.close();
            }catch(Exception e){
            }
        }
    }

}
