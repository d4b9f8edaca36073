/*
 * Moves book content out of the per-user folders under the download directory into the shared
 * content tree on the SD card, updates the database paths, and shows a progress dialog while it
 * works. start() runs an AsyncTask. onPreExecute shows the dialog on the UI thread. doInBackground
 * first counts entries for the progress maximum, then walks two user roots through
 * processUserDirs, processCategories and processContentFiles, and runs a database migration at the
 * end. onPostExecute closes the dialog and calls onLoaded. The caller therefore hears back only
 * after the moves and the migration have finished.
 */
package com.fenvovik.ebook.common.b2c.ui.intro;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.common.ContentPaths;
import com.fenvovik.ebook.common.b2c.common.MigrationProgressDialog;
import app.db.BookDao;
import com.fenvovik.ebook.common.b2c.util.DirectoryRemover;
import com.fenvovik.ebook.common.b2c.util.FileUtil;
import com.fenvovik.ebook.module.util.AppLog;

import java.io.File;

public class ContentLoader {

    /**
     * The activity supplies the FragmentManager for the dialog. The listener is invoked from
     * onPostExecute, on the UI thread.
     */
    private Activity activity;
    private OnLoadListener listener;

    public interface OnLoadListener {

        void onLoaded();
    }

    public ContentLoader(Activity activity, OnLoadListener listener) {

        this.activity = activity;
        this.listener = listener;
    }

    public void start() {

        // Each call creates and executes a new task, so the file moves run off the UI thread.
        new ContentLoadTask().execute();
    }

    private class ContentLoadTask extends AsyncTask<String, String, Void> {

        private MigrationProgressDialog progressDialog;
        /**
         * totalCount is set once, at the start of doInBackground, and onProgressUpdate reads it as
         * the dialog maximum. doneCount grows by one each time a user subfolder is created in
         * processContentFiles.
         */
        private int totalCount = 0;
        private int doneCount = 0;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = new MigrationProgressDialog();
            progressDialog.show(activity.getFragmentManager(), null);
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);

            if (progressDialog != null) {

                // dismissAllowingStateLoss avoids the exception a plain dismiss throws when the
                // activity's state was already saved while the task ran.
                progressDialog.dismissAllowingStateLoss();
            }

            listener.onLoaded();
        }

        @Override
        protected void onProgressUpdate(String... values) {

            super.onProgressUpdate(values);

            if (progressDialog != null) {

                // The maximum is set again on every update because totalCount is only known once
                // the background count has run, which is after the dialog was shown. values[0] is
                // doneCount as a decimal string.
                progressDialog.setMaxProgress(totalCount);
                progressDialog.updateProgress(Integer.parseInt(values[0]));
            }
        }

        /**
         * Copies each non-directory entry whose extension is "flk" (case-insensitive) from sPath
         * to tPath under the same name, then removes the source. The extension is the text after
         * the last dot, so "a.FLK" matches. A name with no dot yields the whole name, so a file
         * named just "flk" matches too. list must be sPath's own listing, because the source path
         * is rebuilt from sPath and the entry name.
         */
        private void copyFlkFiles(File sPath, File tPath, File[] list) {

            if (sPath != null && tPath != null && list != null) {
                for (File f : list) {
                    if (!f.isDirectory()) {
                        String fName = f.getPath();
                        String ext = fName.substring(fName.lastIndexOf(".") + 1);
                        ext = ext.toLowerCase();
                        if (ext.equals("flk")) {
                            try {
                                File fPath = new File(sPath + File.separator + f.getName());
                                File toFile = new File(tPath + File.separator + f.getName());
                                FileUtil.copyFileChannels(fPath, toFile);
                                // The source is removed only if the copy returned without
                                // throwing. A failed copy is logged and the next file is tried.
                                DirectoryRemover.removeDir(fPath.getAbsoluteFile());
                            } catch (Exception e) {
                                AppLog.error2(null, e);
                            }
                        }
                    }
                }
            }
        }

        /**
         * The category name is split on "_". For "a_b", the type is "a" and the subtype is "b".
         * For "a_b_c", the same two parts are kept and "c" is dropped. Any other count, such as
         * "abc", leaves both empty, so the target folder becomes "content/_".
         */
        private void processCategories(File[] categories, String userId) {

            if (categories != null) {
                for (File category : categories) {
                    String categoryName = category.getName();
                    String categoryType = "";
                    String sb_contentType = "";
                    String[] split = categoryName.split("_");
                    if (split.length == 2) {
                        categoryType = split[0];
                        sb_contentType = split[1];
                    } else if (split.length == 3) {
                        categoryType = split[0];
                        sb_contentType = split[1];
                    }
                    // listFiles returns null for a non-directory; processContentFiles skips a null
                    // array.
                    processContentFiles(category.listFiles(), userId, categoryType, sb_contentType);
                }
            }
        }

        /**
         * userId is the outer user folder's name from doInBackground and is passed through
         * unchanged. Each child here is only a level whose own children are treated as categories.
         */
        private void processUserDirs(File[] userDirs, String userId) {

            if (userDirs != null) {
                for (File userDir : userDirs) {
                    String userDirName = userDir.getName();
                    File[] categories = userDir.listFiles();
                    processCategories(categories, userId);
                }
            }
        }

        /**
         * For each content folder, the target is the SD card path plus downloadRoot and
         * downloadBookDirectory, then "content/<type>_<subtype>/" and a one-character suffix
         * chosen by the folder name. For example, "pdf" under category "a_b" goes to
         * ".../content/a_b/1", and an unlisted name such as "audio" goes to ".../content/a_b/9".
         */
        private void processContentFiles(File[] contentFiles, String userId, String categoryType, String sb_contentType) {
            if (contentFiles != null) {
                for (File contentFile : contentFiles) {
                    String fileName = contentFile.getName();
                    String fileNamePath = ContentPaths.downloadRoot + ContentPaths.downloadBookDirectory;
                    StringBuilder filePath = new StringBuilder(EBookCaseApplication.getInstance().getSDCardPath() + fileNamePath + File.separator + "content" + File.separator + categoryType + "_"
                            + sb_contentType + File.separator);
                    int index = -1;
                    // The match is exact and case-sensitive, so "PDF" gets index -1 and falls to
                    // the default suffix.
                    switch (fileName) {
                        case "epub":
                            index = 0;
                            break;
                        case "pdf":
                            index = 1;
                            break;
                        case "zip":
                            index = 2;
                            break;
                        case "eduPdf":
                            index = 3;
                            break;
                    }

                    switch (index) {
                        case 0:
                            filePath.append("5");
                            break;
                        case 1:
                            filePath.append("1");
                            break;
                        case 2:
                            filePath.append("8");
                            break;
                        case 3:
                            filePath.append("7");
                            break;
                        default:
                            filePath.append("9");
                            break;
                    }

                    File savedFile = new File(filePath.toString());
                    // When the target already exists, the two folders are merged. Database rows
                    // are repointed and a user subfolder is created if missing. Then the source's
                    // .flk files are copied into that subfolder and deleted from the source.
                    if (savedFile.exists()) {
                        try {
                            // Database failures are only printed, so the file work below still
                            // runs for this entry.
                            BookDao.getInstance().updateRootPathReplace(contentFile.getAbsolutePath(), savedFile.getAbsolutePath());
                            BookDao.getInstance().updateBookInfoDownload(categoryType, sb_contentType, fileName);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        File userFolder = new File(savedFile.getAbsolutePath() + File.separator + userId);
                        // The user folder is created once per target. If it already exists, no
                        // progress step is published, but the source .flk files are still copied.
                        if (!userFolder.exists()) {
                            userFolder.mkdir();
                            publishProgress(String.valueOf(++doneCount));
                            // Blocks the background thread for 100 ms after each published step,
                            // so every new user folder adds at least that delay to the run.
                            SystemClock.sleep(100);
                        }
                        copyFlkFiles(contentFile, userFolder, contentFile.listFiles());
                    } else {
                        try {
                            // If the rename throws, the outer catch logs it, and the database
                            // update and user folder are skipped for this entry only. The loop
                            // moves on to the next one.
                            FileUtil.renameDirectory(contentFile.getAbsolutePath(), savedFile.getAbsolutePath());
                            try {
                                BookDao.getInstance().updateRootPathReplace(contentFile.getAbsolutePath(), savedFile.getAbsolutePath());
                                BookDao.getInstance().updateBookInfoDownload(categoryType, sb_contentType, fileName);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            File userFolder = new File(savedFile.getAbsolutePath() + File.separator + userId);
                            if (!userFolder.exists()) {
                                userFolder.mkdir();
                                // The .flk files are taken from the already-renamed folder's top
                                // level into its user subfolder. This happens only when that
                                // subfolder was newly made; otherwise nothing is copied and no
                                // step is published.
                                copyFlkFiles(savedFile, userFolder, savedFile.listFiles());
                                publishProgress(String.valueOf(++doneCount));
                                SystemClock.sleep(100);
                            }
                        } catch (Exception e) {
                            AppLog.error2(null, e);
                        }
                    }
                }
            }
        }

        /**
         * Sums the number of entries found at a fixed depth under each of two user roots. Under
         * the first root, the counted entries sit four levels below "user". Under the second root,
         * they sit five levels below. A missing root or an unreadable folder contributes nothing.
         */
        private int countFiles() {

            int cnt = 0;
            String fileNamePath = ContentPaths.downloadBookDirectory;
            File path = new File(EBookCaseApplication.getInstance().getSDCardPath() + "/" + fileNamePath + "/user/");
            if (path.exists()) {
                File[] userDirs = path.listFiles();
                if (userDirs != null) {
                    for (File userDir : userDirs) {
                        File[] categories = userDir.listFiles();
                        if (categories != null) {
                            for (File category : categories) {
                                File[] contentType = category.listFiles();
                                if (contentType != null) {
                                    for (File contentFile : contentType) {
                                        File[] contentFiles = contentFile.listFiles();
                                        if (contentFiles != null) {
                                            cnt += contentFiles.length;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // This root differs from the first only in having no "/" between the SD card path and
            // the directory.
            File oldUserPath = new File(EBookCaseApplication.getInstance().getSDCardPath() + fileNamePath + "/user");
            if (oldUserPath.exists()) {
                File[] userDirs = oldUserPath.listFiles();
                if (userDirs != null) {
                    for (File userDir : userDirs) {
                        File[] subDirs = userDir.listFiles();
                        if (subDirs != null) {
                            for (File subDir : subDirs) {
                                File[] categories = subDir.listFiles();
                                if (categories != null) {
                                    for (File category : categories) {
                                        File[] contentType = category.listFiles();
                                        if (contentType != null) {
                                            for (File contentFile : contentType) {
                                                File[] contentFiles = contentFile.listFiles();
                                                if (contentFiles != null) {
                                                    cnt += contentFiles.length;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return cnt;
        }

        @Override
        protected Void doInBackground(String... params) {

            // The count is taken before anything moves, because the passes below rename and delete
            // the folders being counted.
            totalCount = countFiles();

            String fileName = ContentPaths.downloadRoot;
            String userPath = ContentPaths.downloadBookDirectory;

            try {

                // 사용자 디렉토리내 파일 이동
                File userPath_0 = new File(EBookCaseApplication.getInstance().getSDCardPath() + "/" + userPath + "/user/");
                // listFiles returns null when the root is missing or not a directory, and then
                // this pass is skipped.
                File[] userFolders_0 = userPath_0.listFiles();
                if (userFolders_0 != null) {
                    for (File userDir : userFolders_0) {
                        if (userDir.isDirectory()) {
                            // The user folder's name becomes the subfolder name created under each
                            // target content folder.
                            String userId = userDir.getName();
                            File[] userDirs = userDir.listFiles();
                            processUserDirs(userDirs, userId);
                            SystemClock.sleep(200);
                            // The user folder is removed after its contents were handled. This
                            // happens even when some entries failed and were only logged.
                            DirectoryRemover.removeDir(userDir.getAbsoluteFile());
                        }
                    }
                }

                // 사용자 디렉토리내 파일 이동
                File userPath_00 = new File(EBookCaseApplication.getInstance().getSDCardPath() + userPath + "/user");
                // Second pass over the root built without a separator after the SD card path,
                // handled the same way as the first.
                File[] userFolders_00 = userPath_00.listFiles();
                if (userFolders_00 != null) {
                    for (File userDir : userFolders_00) {
                        if (userDir.isDirectory()) {
                            String userId = userDir.getName();
                            File[] userDirs = userDir.listFiles();
                            processUserDirs(userDirs, userId);
                            SystemClock.sleep(200);
                            DirectoryRemover.removeDir(userDir.getAbsoluteFile());
                        }
                    }
                }

                // DB 정보 마이그레이션
                try {
                    // The migration runs after both passes. Its own catch lets a failure here be
                    // logged while the task still returns normally to onPostExecute.
                    BookDao.getInstance().updateMyBookInfoMigration();
                } catch (Exception ex) {
                    AppLog.error2(null, ex);
                }
            } catch (Exception ex) {
                AppLog.error2(null, ex);
            }

            return null;
        }
    }
}
