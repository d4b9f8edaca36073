package com.fenvovik.ebook.common.b2c.util;

import java.io.File;

import logging.AppLog;

public class DirectoryRemover extends BookInstaller {
    /**
     * 디렉토리를 지운다.
     */
    public static void deleteDirectory(File dir) {
        try {
            // 이름을 바꾼 뒤 그 밑에 있는 모든 파일, 디렉토리를 삭제 시킨다.
            AppLog.logDebug("RemoveDir", "file absolutePath : " + dir.getAbsolutePath());
            File temp = new File(dir.getAbsolutePath());
            // The directory is renamed with a millisecond suffix first, so its original path is
            // free at once. If the rename fails, renamedDir does not exist and nothing is deleted.
            File renamedDir = new File(temp.getAbsolutePath() + System.currentTimeMillis());
            temp.renameTo(renamedDir);
            deleteRecursively(renamedDir);
        } catch (Exception e) {
            AppLog.errorWithTrace(null, e);
        }
    }

    /**
     * 디렉토리 밑에 있는 모든 파일과 디렉토리를 삭제한다.
     */
    private static void deleteRecursively(File dir) {
        if (!dir.exists()) return;

        // listFiles() returns null for a non-directory. Children go first because a non-empty
        // directory cannot be deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    AppLog.logDebug("RemoveDir", "file[idx] is directory");
                    deleteRecursively(file);
                } else {
                    AppLog.logDebug("RemoveDir", "files[idx] is deleted : " + file.delete());
                }
            }
        }
        AppLog.logDebug("RemoveDir", "files is deleted : " + dir.delete());
    }
}
