/*
 * Zip helpers built on java.util.zip. unzipAsset extracts a bundled asset archive into the app
 * files folder. zip and zipWithRoot validate the paths, then let addFileToZip walk the source
 * recursively and write each regular file as an entry into one ZipOutputStream. Entry names are
 * relative to the source, optionally under the source's own name as a top folder.
 */
package com.fenvovik.ebook.common.b2c.util;

import android.content.Context;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * For a directory source the path itself is the base, and for a file it is the parent folder;
     * addFileToZip strips this base from each file path.
     */
    private static String getParentPath(String aFilePath) {
        File file = new File(aFilePath);
        if (file.isDirectory()) {
            return aFilePath;
        }

        return file.getParent();
    }

    public static void unzipAsset(Context context, String asset) throws IOException {
        InputStream in = context.getAssets().open(asset);

        ZipEntry entry;

        try (ZipInputStream zis = new ZipInputStream(in)) {
            while ((entry = zis.getNextEntry()) != null) {
                // The target is <files path>/<asset name without .zip>, so books.zip extracts into
                // a books folder. Every entry uses the same target.
                String destDir = EBookCaseApplication.getInstance().getFilesPath() + File.separator + asset.replace(".zip", "");

                File newFile = new File(destDir, entry.getName());
                // Parent folders are created first because an entry can arrive before any entry
                // for its directory.
                if (!newFile.getParentFile().exists())
                    newFile.getParentFile().mkdirs();
                try (FileOutputStream fos = new FileOutputStream(newFile)) {
                    if (!entry.isDirectory()) {
                        byte[] buffer = new byte[4096];
                        int length = 0;

                        // ZipInputStream.read returns -1 at the end of the current entry, so this
                        // loop copies one entry in 4096-byte chunks.
                        while ((length = zis.read(buffer)) != -1) {
                            fos.write(buffer, 0, length);
                        }
                    } else {
                        newFile.mkdirs();
                    }
                    // Closing the entry positions the stream for the next getNextEntry call.
                    zis.closeEntry();
                }
            }
        }
    }

    /**
     * Recursive. Directories only recurse and get no entry of their own, so empty folders are left
     * out of the archive.
     */
    private static void addFileToZip(File aOriginalFileName, String aRootFileName, ZipOutputStream aZos, String aTopFolderName, String aPath) throws IOException {

        if (aOriginalFileName.isDirectory()) {
            // Folders named .metadata, in any letter case, are skipped along with all their
            // contents.
            if (aOriginalFileName.getName().equalsIgnoreCase(".metadata")) {
                return;
            }

            File[] fileArray = aOriginalFileName.listFiles();

            for (File file : fileArray) {
                addFileToZip(file, aRootFileName, aZos, aTopFolderName, aPath);
            }
        } else {
            BufferedInputStream bis = null;

            try {
                String fullFileName = aOriginalFileName.getPath();
                int byteRead = 0;

                int buffer_size = 2048;
                byte[] buffer = new byte[buffer_size];

                String relativeFullFileName = null;
                // Without a top folder, names are relative to the source. Zipping /a/b gives
                // /a/b/c/d.txt the entry c/d.txt, and a single source file /a/f.txt gives f.txt,
                // relative to its parent.
                if (aTopFolderName == null || aTopFolderName.length() == 0) {
                    if (aRootFileName.equalsIgnoreCase(fullFileName)) {
                        relativeFullFileName = fullFileName.substring(aPath.length() + 1);
                    } else {
                        relativeFullFileName = fullFileName.substring(aRootFileName.length() + 1, fullFileName.length());
                    }
                } else {
                    // With a top folder, zipping /a/b gives the same file the entry b/c/d.txt.
                    relativeFullFileName = aTopFolderName + "/" + fullFileName.substring(aPath.length() + 1);
                }

                bis = new BufferedInputStream(new FileInputStream(aOriginalFileName));

                ZipEntry entry = new ZipEntry(relativeFullFileName);
                // The entry keeps the file's modification time.
                entry.setTime(aOriginalFileName.lastModified());

                aZos.putNextEntry(entry);

                while ((byteRead = bis.read(buffer, 0, buffer_size)) != -1) {
                    aZos.write(buffer, 0, byteRead);
                }

                aZos.closeEntry();
            } finally {
                // The input stream is closed even when reading or writing fails, while the zip
                // stream stays open for the caller.
                if (bis != null) {
                    bis.close();
                }
            }
        }
    }

    public static void zip(String aSourceFilePath, String aZippedFilePath) throws IOException {
        // Entries are written without the source folder name as a prefix.
        zipWithRoot(aSourceFilePath, aZippedFilePath, false);
    }

    public static void zipWithRoot(String aSourceFilePath, String aZippedFilePath, boolean aIncludeRootDir) throws IOException {
        // Paths are checked before the output file is opened. Empty or null paths throw
        // NullPointerException and a missing source throws FileNotFoundException, both without
        // creating an archive file.
        checkZipPaths(aSourceFilePath, aZippedFilePath);

        File sourceFile = new File(aSourceFilePath);
        File zipFile = new File(aZippedFilePath);

        OutputStream os = new FileOutputStream(zipFile);
        BufferedOutputStream bos = new BufferedOutputStream(os);

        ZipOutputStream zos = new ZipOutputStream(bos);

        // Deflater.DEFLATED is 8, so this sets compression level 8 of 9.
        zos.setLevel(Deflater.DEFLATED);

        String topFolderName = null;
        if (aIncludeRootDir) {
            topFolderName = sourceFile.getName();
        }

        addFileToZip(sourceFile, aSourceFilePath, zos, topFolderName, getParentPath(aSourceFilePath));

        // finish writes the central directory, and close then flushes and closes the buffered and
        // file streams beneath it.
        zos.finish();
        zos.close();
    }

    private static void checkZipPaths(String aSourceFilePath, String aZippedFilePath) throws FileNotFoundException {
        if (aSourceFilePath == null || aSourceFilePath.length() == 0) {
            throw new NullPointerException("sourceFilePath : null.");
        }

        if (aZippedFilePath == null || aZippedFilePath.length() == 0) {
            throw new NullPointerException("targetFilePath : null.");
        }
        if (!new File(aSourceFilePath).exists()) {
            throw new FileNotFoundException("sourceFilePath : file not found. ( " + aSourceFilePath + ")");
        }
    }
}
