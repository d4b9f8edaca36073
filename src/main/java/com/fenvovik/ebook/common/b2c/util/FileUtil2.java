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

    /**
     * Moves the file or folder src to dst (ContentMigrator, ViewBookshelfMain), creating dst's parent folders.
     */
    public static void renameFile(String src, String dst) throws IOException {
        File to = new File(dst);
        if (to.getParentFile() != null && !to.getParentFile().exists()) {
            to.getParentFile().mkdirs();
        }
        if (!new File(src).renameTo(to)) {
            throw new IOException("rename failed: " + src + " -> " + dst);
        }
    }

    /**
     * Copies the file or the whole folder src to dest (CSActivity's report copies cert/lic folders).
     */
    public static void copyRecursively(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            dest.mkdirs();
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    copyRecursively(child, new File(dest, child.getName()));
                }
            }
        } else {
            copyFileChannel(src, dest);
        }
    }

    /**
     * Files under dir (sub folders included) whose MIME type is one of the extensions' types; empty when dir is missing.
     */
    public static java.util.List<File> listFilesByMimeType(File dir, String[] exts) {
        java.util.List<File> list = new java.util.ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) {
            return list;
        }
        android.webkit.MimeTypeMap mtm = android.webkit.MimeTypeMap.getSingleton();
        for (File f : files) {
            if (f.isDirectory()) {
                list.addAll(listFilesByMimeType(f, exts));
                continue;
            }
            String type = mtm.getMimeTypeFromExtension(f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase());
            for (String ext : exts) {
                if (type != null && type.equals(mtm.getMimeTypeFromExtension(ext.toLowerCase()))) {
                    list.add(f);
                    break;
                }
            }
        }
        return list;
    }

    /** Copies the file at the uri's path (a plain file path) to dest. */
    public static void copyUriPathToFile(android.net.Uri uri, File dest) throws IOException {
        copyFileChannel(new File(uri.getPath()), dest);
    }

    /** Copies what the content resolver reads from the uri to dest. */
    public static void copyUriStreamToFile(android.net.Uri uri, File dest) throws IOException {
        try (java.io.InputStream in = com.fenvovik.ebook.common.b2c.EBookCaseApplication.getInstance().getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
    }

    /** Unzips the file at the uri's path into destDir; 0 done, -1 failed. */
    public static int unzipFromPath(android.net.Uri uri, File destDir) {
        try (java.io.InputStream in = new FileInputStream(uri.getPath())) {
            return unzip(in, destDir);
        } catch (IOException e) {
            AppLog.errorTaggedWithTrace(TAG, "unzipFromPath", e);
            return -1;
        }
    }

    /** Unzips what the content resolver reads from the uri into destDir; 0 done, -1 failed. */
    public static int unzipFromStream(android.net.Uri uri, File destDir) {
        try (java.io.InputStream in = com.fenvovik.ebook.common.b2c.EBookCaseApplication.getInstance().getContentResolver().openInputStream(uri)) {
            return unzip(in, destDir);
        } catch (IOException e) {
            AppLog.errorTaggedWithTrace(TAG, "unzipFromStream", e);
            return -1;
        }
    }

    private static int unzip(java.io.InputStream in, File destDir) throws IOException {
        String base = destDir.getCanonicalPath() + File.separator;
        int rtn = -1;
        try (java.util.zip.ZipInputStream zin = new java.util.zip.ZipInputStream(in)) {
            java.util.zip.ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                rtn = 0;
                File out = new File(destDir, entry.getName());
                // as the legacy FileUtil.extractZIP: an entry outside destDir is refused
                if (!out.getCanonicalPath().startsWith(base)) {
                    return -1;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (FileOutputStream fos = new FileOutputStream(out)) {
                    int n;
                    while ((n = zin.read(buf)) != -1) {
                        fos.write(buf, 0, n);
                    }
                }
            }
        }
        return rtn;
    }
}
