/*
 * Imports a list of picked files as books on a background AsyncTask. It first sums the files'
 * sizes and checks free storage. Then, for each URI, it works out a type code and sale kind from
 * the path or display name, builds a BookInfo whose root folder receives the copied or unzipped
 * content, registers it in the database and makes a cover. startImport runs ImportTask, which
 * shows a loading dialog in onPreExecute. The dialog is dismissed either in onPostExecute, which
 * calls ImportListener.onImportFinished when an activity was given, or in onCancelled, which does
 * not.
 */
package com.fenvovik.ebook.common.b2c.ui.menu.explorer;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import app.db.BookDao;
import app.prefs.AppPreferences;
import logging.AppLog;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.common.AudioFileType;
import com.fenvovik.ebook.common.b2c.common.ElectronicFileType;
import com.fenvovik.ebook.common.b2c.common.FileType;
import com.fenvovik.ebook.common.b2c.common.util.LoadingDialogFragment;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.util.DirectoryRemover;
import com.fenvovik.ebook.common.b2c.util.FileUtil2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import udk.android.reader.view.pdf.PDFView;

public class BookImporter {

    private final File[] files = null;

    // cover 이미지로 사용할 파일명 패턴 (우선순위 순)
    private final String[] coverNames = {"cover.", "standard_coverimage.",
            "coverimage.", "bookcover.", "img0.", "img1."};
    private final Activity activity;
    private final ImportListener listener;
    /**
     * uris and fileSizes are parallel lists: fileSizes starts empty and doInBackground appends one
     * size per URI in uris order, so index i of both refers to the same file.
     */
    private ArrayList<Uri> uris;
    private ArrayList<Long> fileSizes;
    private ImportTask importTask;
    /**
     * Left unassigned if onPreExecute could not create it; the dismiss calls catch the resulting
     * exception.
     */
    private LoadingDialogFragment progressDialog;

    /**
     * uris must not be null, because setUris reads its size at once.
     */
    public BookImporter(Activity activity, ArrayList<Uri> uris,
                        ImportListener listener) {
        this.activity = activity;
        this.listener = listener;
        setUris(uris);
    }

    // Content URI 형태의 Database 에서 해당 파일의 Size 얻기
    private long getFileSize(Uri uri) {

        // Reads OpenableColumns.SIZE from the provider's first row; a null cursor gives 0, and
        // try-with-resources closes the cursor.
        try (Cursor cursor = EBookCaseApplication.getInstance().getContentResolver()
                .query(uri, null, null, null, null)) {
            if (cursor == null) {
                return 0;
            } else {
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                cursor.moveToFirst();
                return cursor.getLong(sizeIndex);
            }
        }
    }

    private void setUris(ArrayList<Uri> uris) {
        this.uris = uris;
        this.fileSizes = new ArrayList<Long>(uris.size());
    }

    /**
     * Returns 0 when both checks pass, otherwise the first non-zero code: the space check on the
     * SD card path runs first, then whether the remaining space covers totalFileSize.
     * doInBackground cancels the import on any non-zero code.
     */
    public int checkStorage(long totalFileSize) {
        int rtn = 0;
        AppPreferences.companion.getInstance();
        String sdCardPath = EBookCaseApplication.getInstance().getSdCardPath();
        // 경로별 디스크 용량 사용 체크
        rtn = AppPreferences.companion.getInstance().checkPathSpace(sdCardPath);
        AppPreferences.companion.getInstance();
        if (rtn != 0)
            return rtn;

        // 남은 용량이 가져올 파일 전체 용량보다 작은지 체크
        rtn = AppPreferences.companion.getInstance().checkSdCardSpace(totalFileSize);
        AppPreferences.companion.getInstance();
        if (rtn != 0)
            return rtn;

        return 0;
    }

    /**
     * 도서 폴더의 이미지 목록중 cover 포함되는 이미지 찾아서 복사
     */
    private int copyCoverImage(BookInfo bi) {
        // Stays 0 both after a copy and when no image name matches, in which case the database
        // cover is left unchanged; only an exception gives -1.
        int rtn = 0;

        try {
            // 폴더 내 이미지 목록 순회하면서 cover 이미지 찾기
            String[] extendsions = {"jpg", "png", "gif"};
            List<File> files = FileUtil2.listFilesByMimeType(new File(bi.rootPath), extendsions);

            // The outer loop over coverNames sets the priority. With cover.png and img0.jpg both
            // present, "cover." is tried first, so cover.png wins even if img0.jpg comes earlier
            // in the list. Matching uses contains, so bookcover.jpg already matches "cover.".
            for (String coverIn : coverNames) {

                for (int i = 0; i < files.size(); i++) {
                    if (files.get(i).exists()) {

                        String fileName = files.get(i).getName();

                        if (fileName.contains(coverIn)) {
                            // The chosen image becomes a file named cover, with no extension, in
                            // the book root; generateCoverFromPdf writes the same path, and that
                            // path is stored as the book's cover.
                            File to = new File(bi.rootPath, "/cover");
                            FileUtil2.copyFileChannel(files.get(i), to);

                            BookDao.getInstance()
                                    .updateBookInfoCover(bi.barCode,
                                            bi.subBarcode,
                                            bi.rootPath + "/cover");
                            return rtn;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLog.errorWithTrace(null, e);
            rtn = -1;
        }

        return rtn;
    }

    /**
     * pdf 파일의 첫 화면으로 cover 생성
     */
    private int generateCoverFromPdf(BookInfo bi) {
        int rtn = 0;
        try {
            File f = new File(bi.rootPath, "cover");

            // Reads the book.dat that copyToBookFolder writes for PDFs, so the copy must already
            // have run.
            Bitmap coverFromPdf = PDFView.thumbnailWithNoView(
                    EBookCaseApplication.getInstance().getApplicationContext(),
                    bi.rootPath + File.separator + "book.dat", 1, 200);
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Written as PNG at quality 100; if PDFView returned no bitmap, the exception
                // lands in the catch and the method returns -1.
                coverFromPdf.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            BookDao.getInstance().updateBookInfoCover(bi.barCode,
                    bi.subBarcode, bi.rootPath + "/cover");

        } catch (Exception e) {
            AppLog.errorWithTrace(null, e);
            rtn = -1;
        }

        return rtn;
    }

    /**
     * 압축 파일의 cover 생성 (지원하지 않아 항상 실패)
     */
    private int createZipCover(BookInfo bi) {
        return -1;
    }

    /**
     * A new task is made per call because an AsyncTask instance can be executed only once.
     */
    public void startImport() {

        if (uris != null) {
            importTask = new ImportTask();
            importTask.execute();
        }
    }

    // uri의 지정 컬럼 값 가져오기
    public String queryColumn(Uri uri, String selectColumn) {
        // Reads the column from the first row. A null cursor yields an empty string and any
        // exception yields null; doInBackground treats the empty string as a cue to take the name
        // from the path.
        String column = null;
        try (Cursor c = activity.getContentResolver().query(uri, null, null,
                null, null)) {
            if (c != null) {
                c.moveToNext();
                column = c
                        .getString(c
                                .getColumnIndex(selectColumn));
            } else {
                column = "";
            }
        } catch (Exception e) {
            column = null;
        }
        return column;
    }

    /**
     * cancel(false) does not interrupt doInBackground, it only marks the task; once doInBackground
     * returns, onCancelled runs instead of onPostExecute, so the listener is not told. It must be
     * called after startImport has created importTask.
     */
    public void cancelImport() {
        importTask.cancel(false);
    }

    /**
     * 커버 생성
     */
    public int createCover(BookInfo bi, String fileType) {
        // Chooses the cover source from the type code set in doInBackground: "1" renders a PDF
        // thumbnail, "8" always gives -1, and any other code, such as "5" for unrecognised names,
        // searches the book folder for an image.
        int rtn = 0;

        if ("1".equals(fileType)) {
            rtn = generateCoverFromPdf(bi);
        } else if ("8".equals(fileType)) {
            rtn = createZipCover(bi);
        } else {
            rtn = copyCoverImage(bi);
        }

        return rtn;
    }

    /**
     * DB등록
     */
    public int registerBook(BookInfo bi) {
        // Inserts the book row, then fills its download fields from the same BookInfo. A failure
        // in either, or in FileUtil2.createNoMediaFile, returns -1, but doInBackground still goes
        // on to the cover.
        int rtn = 0;
        try {
            BookDao.getInstance().insertBookInfo(bi);
            BookDao.getInstance().updateBookDownload(bi.barCode,
                    bi.subBarcode, bi.fileType, bi.bookID, bi.progress,
                    bi.fileDownStatus, bi.fileDownUrl, bi.fileDownSize,
                    bi.crttId,
                    "");

            FileUtil2.createNoMediaFile(bi.rootPath);

        } catch (Exception e) {
            AppLog.errorWithTrace("", e);
            rtn = -1;
        }

        return rtn;
    }

    // 파일 유형에 따라 도서 폴더로 복사하거나 압축 해제
    public int copyToBookFolder(Uri uri, File rtPath, FileType.Type fileType) {
        // Returns 0 on success and -1 for an unsupported type or any exception; for ePUB and ZIP
        // it returns the unzip helper's own code.
        int rtn = 0;

        try {
            switch (fileType) {
                case PDF:
                case WMA:
                case MP3:
                    // PDF content is stored as book.dat, the name generateCoverFromPdf reads;
                    // audio keeps its type in the name, e.g. MP3 gives book.mp3.
                    String fileName = "book.dat";
                    switch (fileType) {
                        case WMA:
                        case MP3:
                            fileName = "book." + fileType.name().toLowerCase();
                            break;
                        default:
                            break;
                    }
                    File file = new File(rtPath, fileName);
                    if (!rtPath.exists()) {
                        rtPath.mkdirs();
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // Below Android 11 (API 30), when the activity was not opened with intent
                    // data, the URI is treated as a plain file path; otherwise the content is read
                    // through the URI's stream. The unzip branch uses the same rule.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && activity.getIntent().getData() == null) {
                        FileUtil2.copyUriPathToFile(uri, file);
                    } else {
                        FileUtil2.copyUriStreamToFile(uri, file);
                    }
                    break;
                case ePUB:
                case ZIP:
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && activity.getIntent().getData() == null) {
                        rtn = FileUtil2.unzipFromPath(uri, rtPath);
                    } else {
                        rtn = FileUtil2.unzipFromStream(uri, rtPath);
                    }
                    break;
                default:
                    rtn = -1;
                    break;
            }

        } catch (Exception e) {
            AppLog.errorWithTrace(null, e);
            rtn = -1;
        }

        return rtn;
    }

    public static interface ImportListener {
        public void onImportFinished();
    }

    /**
     * doInBackground does all the file and database work off the UI thread; the other callbacks
     * only handle the dialog and the listener.
     */
    private class ImportTask extends AsyncTask<Object, Object, Void> {

        private final long startOffset = 0;
        private long totalSize = 0;
        private String errorMessage;

        @Override
        protected Void doInBackground(Object... params) {

            AppLog.logDebug("",
                    "***********************************");
            AppLog.logDebug("", "저장공간체크 시작");
            AppLog.logDebug("",
                    "***********************************");

            // 0. 저장공간 체크
            for (Uri uri : uris) {
                // Sizes come from the content provider when the activity was opened with a data
                // URI or on Android 11 and later. Otherwise the URI path is read as a local file,
                // whose length is 0 if it does not exist.
                if (activity.getIntent().getData() != null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    long fileSize = getFileSize(uri);
                    fileSizes.add(fileSize);
                    totalSize += fileSize;
                } else {
                    File tmpFile = new File(uri.getPath());
                    fileSizes.add(tmpFile.length());
                    totalSize += tmpFile.length();
                }
            }
            int storageResult = checkStorage(totalSize);
            AppPreferences.companion.getInstance();

            // The failing code is kept as text, and the task cancels before any file is touched.
            if (storageResult != 0) {
                errorMessage = String.valueOf(storageResult);
                cancelImport();
                return null;
            }

            AppLog.logDebug("",
                    "***********************************");
            AppLog.logDebug("", "Import start");
            AppLog.logDebug("",
                    "***********************************");

            int size = uris.size();

            for (int i = 0; i < size; i++) {
                Uri uri = uris.get(i);

                // 파일명
                String fileName = queryColumn(uri, MediaStore.MediaColumns.DISPLAY_NAME);

                String processFileName;
                String fileType;
                String saleKindCode;
                BookInfo bi;
                File rtPath;

                // A null display name makes the fileName checks below throw, so the URI is logged
                // and skipped.
                try {

                    // For content URIs the MediaStore DATA column is tried first, since it holds a
                    // file path; if it is null or empty, the URI path is used. Any other scheme,
                    // or none, uses the URI path directly.
                    if ("content".equalsIgnoreCase(uri.getScheme())) {
                        processFileName = queryColumn(uri, MediaStore.MediaColumns.DATA);
                        if (processFileName == null
                                || processFileName.equals("")) {
                            processFileName = uri.getPath();
                        }
                    } else {
                        processFileName = uri.getPath();
                    }

                    // "002" survives only for WMA and MP3; PDF, ZIP and the fallback branch all
                    // set "001".
                    saleKindCode = "002";

                    if (processFileName.toLowerCase().endsWith(ElectronicFileType.PDF.getFileTypeName())) {
                        fileType = ElectronicFileType.PDF.getTypeNumber1();
                        saleKindCode = "001";
                    } else if (processFileName.toLowerCase().endsWith(ElectronicFileType.ZIP.getFileTypeName())) {
                        fileType = ElectronicFileType.ZIP.getTypeNumber1();
                        saleKindCode = "001";
                    } else if (processFileName.toLowerCase().endsWith(AudioFileType.WMA.getFileTypeName())) {
                        fileType = AudioFileType.WMA.getTypeNumber1();
                    } else if (processFileName.toLowerCase().endsWith(AudioFileType.MP3.getFileTypeName())) {
                        fileType = AudioFileType.MP3.getTypeNumber1();
                    } else {
                        // When the path has no known extension, the display name decides. For
                        // example, path /document/12 with name Novel.PDF lowercases to novel.pdf,
                        // giving type "1"; names ending in neither pdf nor zip get "5".
                        if (fileName.toLowerCase().endsWith("pdf")) {
                            fileType = "1";
                        } else if (fileName.toLowerCase().endsWith("zip")) {
                            fileType = "8";
                        } else {
                            fileType = "5";
                        }
                        saleKindCode = "001";
                    }

                    // e.g. /storage/emulated/0/Books/a.epub splits on slashes, and its last
                    // element a.epub becomes the name.
                    if (fileName.equals("")) {
                        // 파일이름 없을 때 절대경로의 파일명으로
                        String[] temp = processFileName.split("/");
                        fileName = temp[temp.length - 1];
                    }

                    bi = BookInfo.newMyBookInfo(null, fileName, fileType, "", saleKindCode);

                    // Index i is valid here because fileSizes was filled in uris order during the
                    // storage check.
                    bi.fileSize = String.valueOf(fileSizes.get(i));

                    // All later copying, unzipping and cover files go into this folder, which
                    // BookInfo.newMyBookInfo chose.
                    rtPath = new File(bi.rootPath);
                } catch (Exception e) {
                    AppLog.errorWithTrace(null, e);
                    continue;
                }

                // 4. 파일 압축해제 및 book.dat copy
                AppLog.logDebug("", "* process file name : " + processFileName);
                AppLog.logDebug("", "* 파일 압축 해제/copy start *****************");
                // The enum returned for these codes and flags picks the copy or unzip branch in
                // copyToBookFolder.
                FileType.Type type = FileType.getFileType(saleKindCode, fileType, bi.samYn, bi.audioYn);

                if (copyToBookFolder(uri, rtPath, type) != 0) {
                    // Unless getSkipCheck is set, a failed copy deletes both what lies at the
                    // URI's path and the book folder; either way the URI gets no database row.
                    if (!EBookCaseApplication.getInstance()
                            .getSkipCheck()) {
                        // 파일 삭제
                        DirectoryRemover.deleteDirectory(new File(uri
                                .getPath()));
                        DirectoryRemover.deleteDirectory(rtPath);
                    }
                    continue;
                }

                AppLog.logDebug("", "* 파일 압축 해제/copy end ******************");

                // 5. DB등록 및 커버 생성
                AppLog.logDebug("", "* DB등록 start *****************");
                int result = registerBook(bi);
                AppLog.logDebug("", "* DB등록 end ******************");
                AppLog.logDebug("", "* 커버생성 start *****************");
                // The registration result is overwritten and only the cover result is logged;
                // neither result stops the loop.
                result = createCover(bi, fileType);

                AppLog.logDebug("", "* 커버생성 end ******************" + " : "
                        + result);
            }

            AppLog.logDebug("", "***********************************");
            AppLog.logDebug("", "Import end");
            AppLog.logDebug("", "***********************************");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // Also covers a progressDialog that was never assigned.
                progressDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
            }
            // The condition holds whenever activity is non-null, whether or not it is finishing.
            if (activity != null && !activity.isFinishing() || activity != null) {
                listener.onImportFinished();
            }
        }

        @Override
        protected void onCancelled(Void result) {
            super.onCancelled(result);
            // A cancelled import added no book: only the loading dialog is closed.
            try {
                progressDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; if showing fails, the import still runs
            // without a visible dialog.
            if (activity instanceof Activity) {
                try {
                    progressDialog = new LoadingDialogFragment();
                    progressDialog.show(activity.getFragmentManager(), null);
                } catch (Exception e) {
                }
            }
        }
    }

}
