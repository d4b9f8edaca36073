/*
 * Moves downloaded book content out of per-user folders into a shared content tree and keeps the
 * book database in step. Two base folders are walked: the SD card path plus "/" plus the book
 * directory plus "/user/", and the same path built without the first separator. Each entry found
 * at user/category/content/type is sent to content/<first>_<second>/<type code>. Its stored root
 * path is then updated and its .flk files are placed in a subfolder named after the user folder. A
 * progress dialog runs the whole time, and the listener is called on the UI thread when the task
 * ends, even if errors were logged along the way.
 */
package com.fenvovik.ebook.common.b2c.ui.intro;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.common.ProgressDialogFragment;
import com.fenvovik.ebook.common.b2c.util.DirectoryRemover;
import com.fenvovik.ebook.common.b2c.util.FileUtil2;

import java.io.File;

import app.db.BookDao;
import logging.AppLog;

/**
 * ContentMigrator는 기존 경로에 있는 사용자들의 콘텐츠 데이터를 새로운 경로로 이전하는 일을 담당합니다.
 */
public class ContentMigrator {
    /**
     * The activity supplies the fragment manager for the progress dialog; the listener is called
     * once, from onPostExecute.
     */
    private final Activity activity;
    private final MigrationListener listener;

    public interface MigrationListener {
        void onMigrationComplete();
    }

    public ContentMigrator(Activity activity, MigrationListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void startMigration() {
        // Each call starts a separate task, so calling this twice would run two migrations over
        // the same folders at once.
        new MigrationTask().execute();
    }

    private class MigrationTask extends AsyncTask<String, String, Void> {
        private ProgressDialogFragment progressDialog;
        /**
         * Computed at the start of doInBackground and read on the UI thread in onProgressUpdate to
         * set the dialog maximum.
         */
        private int totalCount = 0;
        /**
         * Raised only when a per-user .flk subfolder is newly created, so the progress can stop
         * short of totalCount.
         */
        private int processedCount = 0;
        /**
         * Reset at the start of each user folder, so it reflects only the folder that was just
         * processed.
         */
        private boolean moveFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialogFragment();
            progressDialog.show(activity.getFragmentManager(), null);
        }

        @Override
        protected Void doInBackground(String... params) {
            // Counting happens before anything moves, so the total reflects the starting layout of
            // both base folders.
            totalCount = countFiles();

            String root = AppConfig.downloadRoot;
            String bookDir = AppConfig.downloadBookDirectory;

            try {
                File bookBaseRoot = new File(EBookCaseApplication.getInstance().getSdCardPath() + "/" + bookDir + "/user/");
                File[] dirs = bookBaseRoot.listFiles();

                if (dirs != null) {
                    for (File dir : dirs) {
                        if (dir.isDirectory()) {
                            String dirName = dir.getName();
                            processUserDirs(dir.listFiles(), dirName);
                            // Pauses 200 ms after each user folder before deciding whether to
                            // delete it.
                            SystemClock.sleep(200);

                            // Each user folder is removed after its contents have been processed,
                            // only if no move failed.
                            if (!moveFailed)
                                DirectoryRemover.deleteDirectory(dir.getAbsoluteFile());
                        }
                    }
                }

                // Same walk as above, for the path built with no separator between the SD card
                // path and the book directory.
                File bookBaseRootOld = new File(EBookCaseApplication.getInstance().getSdCardPath() + bookDir + "/user");
                File[] dirsOld = bookBaseRootOld.listFiles();

                if (dirsOld != null) {
                    for (File dir : dirsOld) {
                        if (dir.isDirectory()) {
                            String dirName = dir.getName();
                            processUserDirs(dir.listFiles(), dirName);
                            SystemClock.sleep(200);

                            if (!moveFailed)
                                DirectoryRemover.deleteDirectory(dir.getAbsoluteFile());
                        }
                    }
                }

                try {
                    // Runs after both walks; its own catch means a failure here is logged without
                    // affecting the rest of the task.
                    BookDao.getInstance().migrateMyBookInfo();
                } catch (Exception e){
                    AppLog.errorWithTrace(null, e);
                }
            } catch (Exception e) {
                // Any exception in the walks ends the background work early, but onPostExecute
                // still runs and the listener is still notified.
                AppLog.errorWithTrace(null, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog != null) {
                // Dismissing while allowing state loss avoids an exception if the activity has
                // already saved its state.
                progressDialog.dismissAllowingStateLoss();
            }
            listener.onMigrationComplete();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (progressDialog != null) {
                // The maximum is set on each update because totalCount is only known after the
                // background thread has counted.
                progressDialog.setMax(totalCount);
                // values[0] is the decimal string of processedCount published from processFiles.
                progressDialog.updateProgress(Integer.parseInt(values[0]));
            }
        }

        /**
         * Counts the entries four levels down (user, category, content, type) under both base
         * folders; listFiles returns null for plain files, so files found at any upper level are
         * skipped.
         */
        private int countFiles() {
            int result = 0;
            String root = AppConfig.downloadRoot;
            String bookDir = AppConfig.downloadBookDirectory;

            File userBase = new File(EBookCaseApplication.getInstance().getSdCardPath() + "/" + bookDir + "/user/");
            if (userBase.exists()) {
                File[] userDirs = userBase.listFiles();

                if (userDirs != null) {
                    for (File userDir : userDirs) {
                        File[] categoryDirs = userDir.listFiles();

                        if (categoryDirs != null) {
                            for (File categoryDir : categoryDirs) {
                                File[] contentDirs = categoryDir.listFiles();

                                if (contentDirs != null) {
                                    for (File contentDir : contentDirs) {
                                        File[] fileDirs = contentDir.listFiles();
                                        if (fileDirs != null) {
                                            result += fileDirs.length;
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }

            File userBaseOld = new File(EBookCaseApplication.getInstance().getSdCardPath() + bookDir + "/user");
            if (userBaseOld.exists()) {
                File[] userDirs = userBaseOld.listFiles();

                if (userDirs != null) {
                    for (File userDir : userDirs) {
                        File[] categoryDirs = userDir.listFiles();

                        if (categoryDirs != null) {
                            for (File categoryDir : categoryDirs) {
                                File[] contentDirs = categoryDir.listFiles();

                                if (contentDirs != null) {
                                    for (File contentDir : contentDirs) {
                                        File[] fileDirs = contentDir.listFiles();
                                        if (fileDirs != null) {
                                            result += fileDirs.length;
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
            return result;
        }

        private void processUserDirs(File[] categoryDirs, String dirName) {
            // Cleared here so a failure in an earlier user folder does not keep later user folders
            // from being removed.
            moveFailed = false;
            if (categoryDirs != null) {
                for (File categoryDir : categoryDirs) {
                    String categoryFileName = categoryDir.getName();

                    File[] contentDirs = categoryDir.listFiles();
                    processCategories(contentDirs, dirName);
                }
            }
        }

        private void processCategories(File[] contentDirs, String dirName) {
            if (contentDirs != null) {
                for (File contentDir : contentDirs) {
                    String contentFileName = contentDir.getName();

                    String firstCategory = "";
                    String secondCategory = "";

                    // For example, "12_34" gives first "12" and second "34", and "12_34_5" gives
                    // the same pair with the third part ignored; any other number of parts leaves
                    // both empty, so the target becomes "_".
                    String[] categoryName = contentFileName.split("_");

                    if (categoryName.length == 2) {
                        firstCategory = categoryName[0];
                        secondCategory = categoryName[1];
                    } else if (categoryName.length == 3) {
                        firstCategory = categoryName[0];
                        secondCategory = categoryName[1];
                    }
                    File[] fileDirs = contentDir.listFiles();
                    processFiles(fileDirs, dirName, firstCategory, secondCategory);
                }
            }
        }

        private void processFiles(File[] fileDirs, String dirName, String firstCategory, String secondCategory) {
            if (fileDirs != null) {
                for (File fileDir : fileDirs) {
                    String fileDirName = fileDir.getName();
                    String root = AppConfig.downloadRoot;
                    String bookDir = AppConfig.downloadBookDirectory;

                    // The target is the SD card path, root and bookDir joined with no added
                    // separator, then content/<first>_<second>/; for "12_34" this ends in
                    // "/content/12_34/".
                    String newFileDir = EBookCaseApplication.getInstance().getSdCardPath() + root + bookDir + File.separator + "content" + File.separator + firstCategory + "_" + secondCategory + File.separator;

                    // The type folder name picks the final path segment: epub gives 5, pdf 1, zip
                    // 8, eduPdf 7, and any other name 9. The match is case-sensitive, so "EPUB"
                    // gives 9.
                    switch (fileDirName) {
                        case "epub":
                            newFileDir += "5";
                            break;
                        case "pdf":
                            newFileDir += "1";
                            break;
                        case "zip":
                            newFileDir += "8";
                            break;
                        case "eduPdf":
                            newFileDir += "7";
                            break;

                        default:
                            newFileDir += "9";
                            break;
                    }
                    File newFileDirFile = new File(newFileDir);
                    //참조하는 파일이 있으면 파일이동 금지
                    if (newFileDirFile.exists()) {
                        try {
                            // Database failures are only printed here and do not set moveFailed,
                            // so the user folder can still be deleted.
                            BookDao.getInstance().updateBookRootPath(fileDir.getAbsolutePath(), newFileDirFile.getAbsolutePath());
                            BookDao.getInstance().updateBookInfoDownload(firstCategory, secondCategory, fileDirName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // The per-user subfolder is named after the user folder; if it already
                        // exists, no copy is made and progress does not advance.
                        File tmp = new File(newFileDirFile.getAbsolutePath() + File.separator + dirName);
                        if (!tmp.exists()) {
                            tmp.mkdir();
                            // The .flk files are taken from this user's source folder, which is
                            // removed later.
                            copyFlkFiles(fileDir, tmp, fileDir.listFiles());
                            // The prefix increment publishes the count including this entry.
                            publishProgress(String.valueOf(++processedCount));
                            SystemClock.sleep(100);
                        }
                    } else {
                        //파일을 가지고 있다면 파일이동
                        try {
                            // If the rename throws, the database update and the per-user folder
                            // step are skipped for this entry, the error is logged and the user
                            // folder is kept.
                            FileUtil2.renameFile(fileDir.getAbsolutePath(), newFileDirFile.getAbsolutePath());

                            try {
                                // Runs only after the rename returned, so the stored path points
                                // to content that has already moved.
                                BookDao.getInstance().updateBookRootPath(fileDir.getAbsolutePath(), newFileDirFile.getAbsolutePath());
                                BookDao.getInstance().updateBookInfoDownload(firstCategory, secondCategory, fileDirName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            File tmp = new File(newFileDirFile.getAbsolutePath() + File.separator + dirName);
                            if (!tmp.exists()) {
                                tmp.mkdir();
                                // After the rename the .flk files sit in the target folder itself,
                                // so they are moved from there into the per-user subfolder.
                                copyFlkFiles(newFileDirFile, tmp, newFileDirFile.listFiles());
                                publishProgress(String.valueOf(++processedCount));
                                SystemClock.sleep(100);
                            }
                        } catch (Exception e) {
                            // Keeps the current user folder from being deleted after
                            // processUserDirs returns.
                            moveFailed = true;
                            AppLog.errorWithTrace(null, e);
                        }
                    }
                }

            }
        }

        //flk 파일을 카피한 뒤 원본 삭제
        private void copyFlkFiles(File srcDir, File dstDir, File[] contents) {
            // A null listing or folder means there is nothing to move.
            if (srcDir == null || dstDir == null || contents == null)
                return;
            for (File content : contents) {
                if (content.isDirectory())
                    continue;
                // The extension is the text after the last "." in lower case, so "a.FLK" gives
                // "flk"; a path with no dot gives the whole path in lower case and is skipped.
                String ext = content.getPath().substring(content.getPath().lastIndexOf(".") + 1).toLowerCase();
                if (!ext.equals("flk"))
                    continue;
                try {
                    File srcFile = new File(srcDir + File.separator + content.getName());
                    File dstFile = new File(dstDir + File.separator + content.getName());
                    // Each .flk file is copied and its source is then deleted, which makes the
                    // step a move. If the copy throws, the source stays and the error is logged.
                    FileUtil2.copyFileChannel(srcFile, dstFile);
                    DirectoryRemover.deleteDirectory(srcFile.getAbsoluteFile());
                } catch (Exception e) {
                    AppLog.errorWithTrace(null, e);
                }
            }
        }
    }
}
