/*
 * Builds paths for a book's stored data files and holds the external storage root with a trailing
 * separator.
 */
package viewer;

import android.os.Environment;

import com.norronex.epub.viewer.BookHelper;

import java.io.File;

public class StoragePaths {
    /**
     * Computed once at class initialisation, so it keeps the directory found at that moment.
     */
    public static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    /**
     * Maps a known file name to its path under path. Unknown names return null. readposition.ebf
     * reuses readPositionFile (per-user for synced books) with .flk swapped for .ebf.
     */
    public static String getFilePath(String path, String fileName) {
        String fileUrl = null;
        // Only annotation_bak.flk is written literally; the other names come from BookHelper
        // fields. path is joined with File.separator as given, so a path already ending in one
        // gets a doubled separator. A null fileName throws NullPointerException.
        switch (fileName) {
            case "bookmark.flk":
                fileUrl = path + File.separator + BookHelper.bookmarkFile;
                break;
            case "annotation.flk":
                fileUrl = path + File.separator + BookHelper.annotationFile;
                break;
            case "annotationhistory.flk":
                fileUrl = path + File.separator + BookHelper.annotationHistoryFile;
                break;
            case "annotation_bak.flk":
                fileUrl = path + File.separator + "annotation_bak.flk";
                break;
            case "readposition.ebf":
                fileUrl = path + File.separator + BookHelper.readPositionFile.replace(".flk", ".ebf");
                break;
            case "readposition.flk":
                fileUrl = path + File.separator + BookHelper.readPositionFile;
                break;
            case "bookmarkhistory.flk":
                fileUrl = path + File.separator + BookHelper.bookmarkHistoryFile;
                break;
        }
        return fileUrl;
    }
}
