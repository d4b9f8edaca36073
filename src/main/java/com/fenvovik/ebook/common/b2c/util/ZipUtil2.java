/*
 * Unpacks a zip stored in the app's assets into a directory, and packs a file or a whole directory
 * tree into a zip file. zipWithRootName validates the paths, opens a compressed output stream and
 * hands it to addFileToZip. addFileToZip recurses through directories and writes one entry per
 * regular file, with names made relative to the source's folder and optionally prefixed with the
 * source's own name.
 */
package com.fenvovik.ebook.common.b2c.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil2 {
    private static String getDirectoryPath(String filePath) {
        File file = new File(filePath);

        // A directory path is its own folder, and for a file the parent directory is returned
        // instead.
        if (file.isDirectory()) return filePath;
        else return file.getParent();
    }

    public static void unzipAsset(Context context, String assetName, String extractPath) throws IOException {
        InputStream inputStream = context.getAssets().open(assetName);

        ZipEntry zipEntry;
        File targetFile;

        // Try-with-resources closes the zip stream and, through it, the asset stream, even when an
        // entry fails.
        try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                FileOutputStream stream = null;

                try {
                    targetFile = new File(extractPath, zipEntry.getName());
                    // Each entry's name is resolved under extractPath, and its missing parent
                    // folders are created first so the file can be opened.
                    if (!targetFile.getParentFile().exists()) targetFile.getParentFile().mkdirs();

                    if (zipEntry.isDirectory()) targetFile.mkdirs();
                    else {
                        targetFile.createNewFile();
                        stream = new FileOutputStream(targetFile);

                        // The inner loop reads only the current entry, because read returns -1 at
                        // that entry's end, not at the end of the archive.
                        int count;
                        byte[] bytes = new byte[4096];
                        while ((count = zipInputStream.read(bytes)) != -1) stream.write(bytes, 0, count);
                    }

                    // Each output file is closed in the finally block, even when a write fails.
                    zipInputStream.closeEntry();
                } finally {
                    if (stream != null) stream.close();
                }
            }
        }
    }

    private static void validatePaths(String sourcePath, String targetPath) throws FileNotFoundException {

        // sourceFilePath check
        if (sourcePath == null || sourcePath.length() == 0) throw new NullPointerException("sourceFilePath : null.");

        // Null or empty paths raise NullPointerException, not an IOException, and only the
        // source's existence is checked, not the target's.
        if (targetPath == null || targetPath.length() == 0) throw new NullPointerException("targetFilePath : null.");

        if (!new File(sourcePath).exists()) throw new FileNotFoundException("sourceFilePath : file not found. ( " + sourcePath + ")");
    }

    private static void addFileToZip(File sourceFile, String topLevelFolderPath, ZipOutputStream zipOutputStream, String entryRootName, String folderPath) throws IOException {
        if (sourceFile.isDirectory()) {
            // Folders named ".metadata", in any case, are skipped with all their contents. Empty
            // directories add no entry, because only files are written.
            if (sourceFile.getName().equalsIgnoreCase(".metadata")) return;
            File[] fileArray = sourceFile.listFiles();
            for (File file : fileArray) addFileToZip(file, topLevelFolderPath, zipOutputStream, entryRootName, folderPath);
        } else {
            BufferedInputStream inputStream = null;
            try {
                String fullPath = sourceFile.getPath();
                String entryName = null;
                // For example, zipping the directory /d/a makes file /d/a/b/c.txt the entry
                // "b/c.txt", or "a/b/c.txt" with a root name. A single file /d/x.txt equals the
                // top-level path, so it is cut after its parent /d and becomes "x.txt".
                if (entryRootName == null || entryRootName.length() == 0)
                    entryName = fullPath.substring(topLevelFolderPath.equalsIgnoreCase(fullPath) ? folderPath.length() + 1 : topLevelFolderPath.length() + 1);
                else entryName = entryRootName + "/" + fullPath.substring(folderPath.length() + 1);

                inputStream = new BufferedInputStream(new FileInputStream(sourceFile));
                ZipEntry zipEntry = new ZipEntry(entryName);
                zipEntry.setTime(sourceFile.lastModified());
                zipOutputStream.putNextEntry(zipEntry);

                int readLen = 2048;
                byte data[] = new byte[readLen];
                int size = 0;
                while ((size = inputStream.read(data, 0, data.length)) != -1) {
                    zipOutputStream.write(data, 0, size);
                }

                zipOutputStream.closeEntry();
            } finally {
                if (inputStream != null) inputStream.close();
            }
        }
    }

    public static void zip(String sourceFilePath, String targetFilePath) throws IOException {
        zipWithRootName(sourceFilePath, targetFilePath, false);
    }

    public static void zipWithRootName(String sourceFilePath, String targetFilePath, boolean isRootName) throws IOException {
        validatePaths(sourceFilePath, targetFilePath);

        File sourceFile = new File(sourceFilePath);
        File targetFile = new File(targetFilePath);

        ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(targetFile)));
        // Level 8 on Deflater's 0–9 scale trades some speed for smaller output.
        zipOutputStream.setLevel(8);
        // With isRootName false the root name is null, which makes entry names relative to the
        // source folder.
        addFileToZip(sourceFile, sourceFilePath, zipOutputStream, isRootName ? sourceFile.getName() : null, getDirectoryPath(sourceFilePath));

        // finish writes the zip's central directory, and close then flushes and releases the file.
        zipOutputStream.finish();
        zipOutputStream.close();
    }
}
