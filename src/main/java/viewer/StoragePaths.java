package viewer;

import android.os.Environment;

import com.norronex.epub.viewer.BookHelper;

import java.io.File;

public class StoragePaths {
    public static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    /**
     * Maps a known file name to its path under path. Unknown names return null. readposition.ebf
     * reuses READ_POSITION_FILE with .flk swapped for .ebf.
     */
    public static String getFilePath(String path, String fileName) {
        String fileUrl = null;
        switch (fileName) {
            case "bookmark.flk":
                fileUrl = path + File.separator + BookHelper.BOOKMARK_FILE;
                break;
            case "annotation.flk":
                fileUrl = path + File.separator + BookHelper.ANNOTATION_FILE;
                break;
            case "annotationhistory.flk":
                fileUrl = path + File.separator + BookHelper.ANNOTATION_HISTORY_FILE;
                break;
            case "annotation_bak.flk":
                fileUrl = path + File.separator + "annotation_bak.flk";
                break;
            case "readposition.ebf":
                fileUrl = path + File.separator + BookHelper.READ_POSITION_FILE.replace(".flk", ".ebf");
                break;
            case "readposition.flk":
                fileUrl = path + File.separator + BookHelper.READ_POSITION_FILE;
                break;
            case "bookmarkhistory.flk":
                fileUrl = path + File.separator + BookHelper.BOOKMARK_HISTORY_FILE;
                break;
        }
        return fileUrl;
    }
}
