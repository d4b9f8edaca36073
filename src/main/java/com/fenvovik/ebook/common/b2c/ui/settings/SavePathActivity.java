/*
 * Lets the user switch the book download location between the internal and external storage roots,
 * and moves the existing content folder to the new root. Tapping the unselected option asks for
 * confirmation, flips the stored storage preference and starts a MoveTask on the thread pool. The
 * task picks the source and target folders, checks free space, copies recursively with progress,
 * then deletes the source and rewrites book root paths in the database. A persisted copy status
 * ("0" checking, "1" copying, "2" deleting the source, "3" updating records) is shared by the
 * worker thread, the cancel popup and finishMove, which use it to decide whether the selection can
 * still be rolled back.
 */
package com.fenvovik.ebook.common.b2c.ui.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.db.BookDao;
import app.prefs.AppPreferences;
import logging.AppLog;
import orientation.ScreenOrientationHelper;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.util.DirectoryRemover;
import com.fenvovik.ebook.common.b2c.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashSet;

/**
 * Holds the two storage option views and the popup that was shown most recently.
 */
public class SavePathActivity extends BaseAppCompatActivity {

    /**
     * Container of the external option; initViews hides it when no second storage volume is found.
     */
    private RelativeLayout externalLayout;

    private Button internalButton, externalButton;
    private ImageView internalIcon, externalIcon;
    private TextView internalLabel, externalLabel;

    /**
     * Reassigned by every popup, so each listener dismisses whichever popup was created most
     * recently.
     */
    private Dialog moveDialog;

    /**
     * Runs one move. onPreExecute shows the progress dialog on the UI thread and doInBackground
     * checks and copies on a worker thread. The run ends either in onPostExecute (success, or
     * nothing to move) or in finishMove, which cancels the task so onPostExecute is skipped. An
     * AsyncTask instance runs only once, so a retry creates a new MoveTask.
     */
    public class MoveTask extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        /**
         * The cancel confirmation clears it on the UI thread and copyRecursive polls it on the
         * worker thread, hence volatile; onPreExecute sets it back to true.
         */
        volatile boolean running = true;
        /**
         * Total bytes under the source folder; it is at least 1 whenever moveFolder runs, because
         * smaller sizes end with code "103".
         */
        long folderSize;
        long targetSpace;
        long availableSpace;

        /**
         * Formatted sizes; the target and folder ones fill the "101" not-enough-space message.
         */
        String folderSizeText;
        String targetSpaceText;
        String availableSpaceText;

        /**
         * Outcome code read by finishMove and showResultDialog; doInBackground, onMoveError and
         * the cancel confirmation write it.
         */
        String resultCode;
        long copiedBytes = 0;

        /**
         * Starts at -1, so the first computed percentage is always published, even when it is 0.
         */
        int lastProgress = -1;
        int progress = 0;

        /**
         * Storage roots chosen by prepareFolders; the folder paths below append the download book
         * directory and a separator to them.
         */
        String targetRoot;
        String sourceRoot;

        String sourceFolderPath;
        String targetFolderPath;

        @Override
        protected String doInBackground(String... data) {
            String ret = "000";
            // A "nosdcard" app path skips the space check and reports "102", the unmounted-storage
            // case.
            if (prepareFolders().equals("ok")) {
                ret = checkStorageState();
            } else {
                ret = "102";
            }
            resultCode = ret;
            // "000": ready to move, "103": nothing to move, anything else is an error
            switch (ret) {
                case "000":
                    moveFolder();
                    break;
                // Nothing to move: the task returns normally, so onPostExecute dismisses the
                // dialog, keeps the new selection and shows the completion toast.
                case "103":
                    break;
                default:
                    // Codes "101" and "102" end here. finishMove is queued on the main thread
                    // before doInBackground returns, so its cancel(false) is in place before the
                    // result is delivered.
                    runOnUiThread(this::finishMove);
                    break;
            }
            return null;
        }

        /**
         * Common end for failures and cancellation, run on the UI thread. It shows the result
         * popup, decides whether to roll back, closes the progress dialog, clears the persisted
         * status and cancels the task.
         */
        private void finishMove() {
            // A cancellation ("001") gets no result popup here.
            if (resultCode != null && !resultCode.equals("001")) {
                showResultDialog(resultCode);
            }

            // Codes "102" and "201" leave the selection to their result popup. Every other code,
            // including null and "001", goes through the rollback check below.
            if (resultCode == null || !resultCode.equals("102") && !resultCode.equals("201")) {
            String copyError = AppPreferences.Companion.getInstance().getStorageCopyStatus();

            // Status "2" or "3" means the source is already being deleted, so the moved copy is
            // kept and the current preference is only redrawn.
            if (copyError.equals("2") || copyError.equals("3")) {
                updateSelection(AppPreferences.Companion.getInstance().isStorageInternal());
            } else {
                // Otherwise the move is rolled back: the preference flips to the old root and the
                // partly filled target folder is removed. Example: a move to external is cancelled
                // during status "1"; isStorageInternal is false, so updateSelection(true) restores
                // internal.
                updateSelection(!AppPreferences.Companion.getInstance().isStorageInternal());
                // Deletion failures are swallowed; the selection has already been rolled back at
                // this point.
                try {
                    File target = new File(targetFolderPath);
                    if (target.exists()) {
                        DirectoryRemover.deleteDirectory(target);
                    }
                } catch (Exception e) {
                }
            }
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // updateStateMessage ignores empty text, so the dialog is not touched; the persisted
            // phase that the cancel and rollback checks read is reset.
            setMoveState("");
            // cancel(false) makes AsyncTask call onCancelled instead of onPostExecute. Any run that
            // ends here therefore skips the completion toast and the selection refresh.
            cancel(false);
        }

        /**
         * Fills the size fields and turns them into a code: "102" when reading sizes failed, "103"
         * when the source holds nothing, "101" when the source exceeds the free space on the
         * target root, otherwise "000". Example: a 500 MB folder with 300 MB free on the target
         * gives "101".
         */
        private String checkStorageState() {
            String ret = "000";
            try {
                availableSpace = StorageUtils.getExternalAvailableSize();
                folderSize = StorageUtils.getFolderSize(new File(sourceFolderPath));
                targetSpace = StorageUtils.getAvailableSize(targetRoot);

                availableSpaceText = StorageUtils.formatSize(availableSpace);
                folderSizeText = StorageUtils.formatSize(folderSize);
                targetSpaceText = StorageUtils.formatSize(targetSpace);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
                folderSize = 0;
            } catch (Exception e) {
                e.printStackTrace();
                availableSpace = -1;
            }

            // Only the -1 sentinel of availableSpace is tested; the free-space comparison uses
            // targetSpace.
            if (availableSpace == -1) {
                ret = "102";
            } else if (folderSize < 1) {
                ret = "103";
            } else if (folderSize > targetSpace) {
                ret = "101";
            }
            return ret;
        }

        /**
         * Chooses the direction, builds both folder paths, creates the target folder and saves
         * both paths in preferences. Returns "ok" or the "nosdcard" marker.
         */
        private String prepareFolders() {
            String ret = "ok";

            String appFolderPath = EBookCaseApplication.getInstance().getSdCardPath();
            if (appFolderPath.equals("nosdcard")) {
                ret = appFolderPath;
            }else {

                String internal = AppPreferences.Companion.getInstance().getInternalSd();
                String external = AppPreferences.Companion.getInstance().getExternalSd();
                String eBookFolder = AppConfig.downloadRoot;
                String contentFolder = AppConfig.downloadBookDirectory;

                // When the app folder path equals the stored internal root, content moves from the
                // external root to the internal one; any other path moves it from internal to
                // external.
                if (appFolderPath.equals(internal)) {
                    sourceRoot = external;
                    targetRoot = internal;
                } else {
                    sourceRoot = internal;
                    targetRoot = external;
                }
                // The trailing separator is included; these exact strings are later passed to
                // updateBookRootPath as the old and new root.
                sourceFolderPath = sourceRoot + contentFolder + File.separator;
                targetFolderPath = targetRoot + contentFolder + File.separator;
                AppLog.debug2("copyFolderPath ==> "+sourceFolderPath);
                AppLog.debug2("targetFolderPath ==> "+targetFolderPath);
                // The target is created up front; rollback in finishMove and onMoveError deletes
                // it again.
                File targetPath = new File(targetFolderPath);
                if (!targetPath.exists()) {
                    targetPath.mkdirs();
                }
                AppPreferences.Companion.getInstance().setStorageCopyFolder(sourceFolderPath);
                AppPreferences.Companion.getInstance().setStorageTargetFolder(targetFolderPath);
            }
            return ret;
        }

        /**
         * Copies a file or a directory tree depth first, mirroring names under targetFile and
         * adding each file's bytes to copiedBytes for progress. A cleared running flag raises
         * InterruptedException; it is checked before every entry and after each 4 KB chunk.
         */
        private void copyRecursive(File sourceFile, File targetFile) throws IOException, InterruptedException {
            if (!running) {
                throw new InterruptedException();
            }

            if (sourceFile.isDirectory()) {
                if (!targetFile.exists()) {
                    targetFile.mkdirs();
                }

                // list() gives only child names, so the source child and the target child are both
                // built from the same name.
                String[] children = sourceFile.list();
                for (String child : children) {
                    copyRecursive(new File(sourceFile, child), new File(targetFile, child));
                }
                return;
            }

            FileChannel source = new FileInputStream(sourceFile).getChannel();
            FileChannel target = null;
            try {
                target = new FileOutputStream(targetFile).getChannel();
                // Each loop reads up to 4096 bytes, flips the buffer for writing and clears it for
                // the next read.
                ByteBuffer buffer = ByteBuffer.allocate(4 * 1024);

                int read;
                while ((read = source.read(buffer)) != -1) {
                    // Stops mid-file; the exception is thrown after the loop, so it passes through
                    // the channel-closing catch.
                    if (!running) {
                        break;
                    }
                    buffer.flip();
                    copiedBytes += read;
                    // Scaled to 99, so the bar stops at 99 until moveFolder publishes 100 after
                    // the database update. Example: 2,000,000 of 10,000,000 bytes gives 19.8,
                    // stored as 19.
                    double pro = 99.0 * copiedBytes / folderSize;

                    try {
                        progress = (int) (pro);
                    } catch (ArithmeticException e) {
                        progress = 0;
                    }

                    // Publishes only when the whole percentage changes, so the UI gets one update
                    // per percent step rather than one per chunk.
                    if (lastProgress != progress) {
                        lastProgress = progress;
                        publishProgress("" + progress);
                    }
                    target.write(buffer);
                    buffer.clear();
                }

                if (!running) {
                    AppLog.logDebug("COPY", "copy cancel");
                    throw new InterruptedException();
                }
            } catch (Throwable e) {
                // close both channels before passing the error on
                try {
                    source.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
                if (target != null) {
                    try {
                        target.close();
                    } catch (Exception closeError) {
                        closeError.printStackTrace();
                    }
                }
                throw e;
            }

            // The success path closes both channels; close failures are only logged.
            try {
                source.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (target != null) {
                try {
                    target.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Persists the phase code and redraws the dialog text on the UI thread, because the worker
         * thread calls this as well as finishMove.
         */
        private void setMoveState(String status) {
            AppPreferences.Companion.getInstance().setStorageCopyStatus(status);
            runOnUiThread(() -> updateStateMessage(status));
        }

        /**
         * Records the failure code, removes the folder and hands over to finishMove on the UI
         * thread. Every shown caller passes the target folder.
         */
        private void onMoveError(String errorCode, File deleteFolderOnError) {
            resultCode = errorCode;
            DirectoryRemover.deleteDirectory(deleteFolderOnError);
            AppLog.logDebug("ERROR", "move error DeleteDir path=" + deleteFolderOnError);
            runOnUiThread(this::finishMove);
        }

        /**
         * Runs only after checkStorageState returned "000". Phases are persisted in order: "1"
         * copy, "2" delete the source, "3" update the database. Once "2" is set, the move can no
         * longer be cancelled or rolled back.
         */
        private void moveFolder() {
            File files = new File(sourceFolderPath);
            File target = new File(targetFolderPath);
            String error = "201";

            try {
                setMoveState("1");
                copyRecursive(files, target);
                // Uses the same lock as the cancel confirmation listener. Either the cancel clears
                // running before "2" is set and the copy is abandoned, or the listener sees "2"
                // and refuses to cancel.
                synchronized (this) {
                    if (!running) {
                        throw new InterruptedException();
                    }
                    setMoveState("2");
                }

                DirectoryRemover.deleteDirectory(files);
                setMoveState("3");

                AppLog.logDebug("MOVE", "move OK DeleteDir path = " + files);
                // Rewrites stored book locations from the source folder path to the target folder
                // path.
                BookDao.getInstance().updateBookRootPath(sourceFolderPath, targetFolderPath);
                // Forces the bar to 100, because the copy loop itself stops at 99.
                publishProgress("100");
            } catch (IOException e) {
                onMoveError(error, target);
            } catch (InterruptedException e) {
                error = "001";
                AppPreferences.Companion.getInstance().setStorageInternal(!AppPreferences.Companion.getInstance().isStorageInternal());
                onMoveError(error, target);
            } catch (Exception e) {
                e.printStackTrace();
                // Past phase "1" the source is already being deleted, so the new root stays.
                String status = AppPreferences.Companion.getInstance().getStorageCopyStatus();
                if (!status.equals("2") && !status.equals("3")) {
                    onMoveError(error, target);
                }
            }
        }

        /**
         * Maps a phase code to dialog text. Phases "2" and "3" disable the negative button, so no
         * cancel is possible once the source is being deleted; empty or unknown codes change
         * nothing.
         */
        private void updateStateMessage(String status) {
            String message = "";
            boolean isCancel = true;
            switch (status) {
                case "1":
                    // The phase "1" text follows the preference, which the option button already
                    // set to the destination.
                    message = AppPreferences.Companion.getInstance().isStorageInternal() ? getString(R.string.option_storage_move_state_internal) : getString(R.string.option_storage_move_state_external);
                    break;
                case "2":
                    message = getString(R.string.option_storage_move_state_delete);
                    isCancel = false;
                    break;
                case "3":
                    message = getString(R.string.option_storage_move_state_update);
                    isCancel = false;
                    break;
                default:
                    break;
            }

            // Failures while updating the dialog are logged and ignored.
            try {
                if (progressDialog != null && message.length() > 0) {
                    progressDialog.setMessage(message);
                    progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(isCancel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds the result popup for a code; "103" and unknown codes return without showing
         * anything. Both action listeners branch on the same code and then dismiss moveDialog.
         */
        private void showResultDialog(String status) {
            String message = "";
            switch (status) {
                case "101":
                    message = String.format(getString(R.string.option_storage_move_memory_over), targetSpaceText, folderSizeText);
                    break;
                case "102":
                    // Unmounted storage resets and saves the internal selection before the popup
                    // appears.
                    updateSelection(true);
                    message = getString(R.string.option_storage_move_unmounted);
                    break;
                case "103":
                    String noFile = getString(R.string.option_storage_move_no_file);
                    return;
                case "201":
                    message = getString(R.string.option_storage_move_io_exception_description);
                    break;
                case "001":
                    message = getString(R.string.option_storage_move_cancel);
                    break;
                default:
                    return;
            }

            // moveDialog now refers to this popup, replacing the earlier confirmation popup, and
            // the listeners dismiss through it.
            moveDialog = CommonDialogs.showConfirmCancelPopup(context, false, false, "알림", message, "취소", "확인",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (status) {
                                case "101":
                                    updateSelection(AppPreferences.Companion.getInstance().isStorageInternal());
                                    break;
                                case "001":
                                    // Declining the cancel shows the progress dialog again at the
                                    // last computed percentage.
                                    if (progressDialog != null) {
                                        progressDialog.show();
                                        progressDialog.setProgress(progress);
                                    }
                                    break;
                                case "002":
                                case "201":
                                    updateSelection(!AppPreferences.Companion.getInstance().isStorageInternal());
                                    break;
                            }
                            moveDialog.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (status) {
                                case "101":
                                    updateSelection(AppPreferences.Companion.getInstance().isStorageInternal());
                                    break;
                                case "001":
                                    // Confirmed cancel: the code is set before finishMove, so
                                    // finishMove skips the result popup and runs the rollback.
                                    resultCode = "001";
                                    // Same lock as the phase switch in moveFolder; inside it, a
                                    // status of "2" or "3" means deletion has begun and the
                                    // request is ignored.
                                    synchronized (MoveTask.this) {
                                        String copyError = AppPreferences.Companion.getInstance().getStorageCopyStatus();
                                        if (!copyError.equals("2") && !copyError.equals("3")) {
                                            // A copy still in progress sees the cleared flag and
                                            // throws InterruptedException, which calls finishMove
                                            // again through onMoveError.
                                            running = false;
                                            finishMove();
                                        }
                                    }
                                    break;
                                case "201":
                                    // A retry after an I/O error starts a fresh task, because an
                                    // AsyncTask runs only once.
                                    new MoveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    break;
                            }
                            moveDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            moveDialog.dismiss();
                        }
                    });
        }

        /**
         * Reached only when finishMove did not cancel the task: after a completed move, when there
         * was nothing to move ("103"), or after an exception once deletion had begun.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Redraws the icons from the preference that the option button set before the move.
            updateSelection(AppPreferences.Companion.getInstance().isStorageInternal());
            Toast.makeText(context,"파일 이동이 완료되었습니다.",Toast.LENGTH_SHORT).show();
        }

        /**
         * Values are whole percentages that copyRecursive and moveFolder send as strings.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs on the UI thread before doInBackground. It resets the status to "0", rearms running
         * and shows a non-cancelable progress dialog.
         */
        @Override
        protected void onPreExecute() {
            AppPreferences.Companion.getInstance().setStorageCopyStatus("0");
            running = true;

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            progressDialog = new ProgressDialog(context, R.style.DialogStyle);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.option_storage_move_state_check));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "취소", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The negative button goes through the "001" popup; the copy stops only if the
                    // user confirms there.
                    showResultDialog("001");
                }
            });

            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Returns RESULT_OK with an empty intent to the caller and closes the screen.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Binds the views, hides the external option when no second volume is detected and wires both
     * options to the confirm-then-move flow.
     */
    private void initViews() {

        setTitle("저장경로 설정");
        View titleMenuLayout = findViewById(R.id.sub_title_menu_btn_layout);
        titleMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        externalLayout = findViewById(R.id.layoutExternal);
        internalIcon = findViewById(R.id.imgIn);
        externalIcon = findViewById(R.id.imgOut);
        internalLabel = findViewById(R.id.txtIn);
        externalLabel = findViewById(R.id.txtOut);
        internalButton = findViewById(R.id.btnIn);
        externalButton = findViewById(R.id.btnOut);

        int externalCount = EBookCaseApplication.getSecondaryStorageDirs().length;

        boolean isExist = false;
        if (externalCount > 0) {
            isExist = true;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            HashSet<String> mountPointList = StorageUtils.getMountedVolumes();
            String mWritableSdCard = AppPreferences.Companion.getInstance().getInternalSd();
            for (String mount : mountPointList) {
                if (!mount.equals(mWritableSdCard)) {
                    isExist = true;
                    break;
                }
            }
        }

        externalLayout.setVisibility(isExist ? View.VISIBLE : View.GONE);

        internalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the option already in use does nothing.
                if (AppPreferences.Companion.getInstance().isStorageInternal())
                    return;

                moveDialog = CommonDialogs.showConfirmCancelPopup(context, false, true, getString(R.string.noti_str), "저장경로를 변경하시겠습니까?\n모든 파일을 변경된 저장경로로 이동합니다.",
                        getString(R.string.cancel_str), getString(R.string.confirm_str),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                moveDialog.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EBookCaseApplication.getInstance().logFirebaseEvent("InternalSDCardUsingCount");
                                // The preference is switched to the destination before the task
                                // starts; failure paths in finishMove switch it back.
                                AppPreferences.Companion.getInstance().setStorageInternal(true);
                                new MoveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                moveDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                moveDialog.dismiss();
                            }
                        });
            }
        });

        // Mirror of the internal button: ignored when external is already selected, otherwise it
        // asks for confirmation and moves the content to the external root.
        externalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppPreferences.Companion.getInstance().isStorageInternal())
                    return;

                moveDialog = CommonDialogs.showConfirmCancelPopup(context, false, true, getString(R.string.noti_str), "저장경로를 변경하시겠습니까?\n모든 파일을 변경된 저장경로로 이동합니다.",
                        getString(R.string.cancel_str), getString(R.string.confirm_str),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                moveDialog.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EBookCaseApplication.getInstance().logFirebaseEvent("ExternalSDCardUsingCount");
                                AppPreferences.Companion.getInstance().setStorageInternal(false);
                                new MoveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                moveDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                moveDialog.dismiss();
                            }
                        });
            }
        });

    }

    /**
     * Updates both icons and also saves the choice, so every call changes the stored storage
     * setting, not only the view.
     */
    private void updateSelection(boolean isInternal) {
        if (isInternal) {
            internalIcon.setSelected(true);
            externalIcon.setSelected(false);
            AppPreferences.Companion.getInstance().setStorageInternal(true);
        } else {
            internalIcon.setSelected(false);
            externalIcon.setSelected(true);
            AppPreferences.Companion.getInstance().setStorageInternal(false);
        }
    }

    /**
     * Back goes through finishWithResult, so the caller receives RESULT_OK on back as well.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_path);
        ScreenOrientationHelper.applyOrientation(this);

        initViews();

        // The first icons come from the saved preference without writing it back, unlike
        // updateSelection.
        boolean isInternal = AppPreferences.Companion.getInstance().isStorageInternal();
        if (isInternal) {
            internalIcon.setSelected(true);
            externalIcon.setSelected(false);
        } else {
            internalIcon.setSelected(false);
            externalIcon.setSelected(true);
        }


    }
}
