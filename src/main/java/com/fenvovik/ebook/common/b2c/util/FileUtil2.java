package com.fenvovik.ebook.common.b2c.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import logging.AppLog;

/**
 * File helpers of the book store: copies and marker files under the book folders. Add further
 * helpers here as callers need them.
 */
public class FileUtil2 {
    private static final String TAG = "FileUtil2";

    /**
     * Copies srcDir/srcName to destDir/destName, creating destDir when needed.
     */
    public static void copyFileToDir(File srcDir, File destDir, String srcName, String destName) throws IOException {
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        copyFileChannel(new File(srcDir, srcName), new File(destDir, destName));
    }

    public static void copyFileChannel(File src, File dest) throws IOException {
        try (FileChannel in = new FileInputStream(src).getChannel();
             FileChannel out = new FileOutputStream(dest).getChannel()) {
            in.transferTo(0, in.size(), out);
        }
    }

    /**
     * Puts an empty ".nomedia" file into dirPath so the media scanner skips the book files.
     */
    public static void createNoMediaFile(String dirPath) {
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File noMedia = new File(dir, ".nomedia");
            if (!noMedia.exists()) {
                noMedia.createNewFile();
            }
        } catch (IOException e) {
            AppLog.errorTaggedWithTrace(TAG, "createNoMediaFile", e);
        }
    }

    /**
     * Deletes the file at path, if there is one (e.g. the cached copy of a download).
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
