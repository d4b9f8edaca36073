/*
 * Makes sure the text-to-speech database archive is in place by unzipping it from the app's assets
 * when it is missing from external storage. Construction starts a background task at once. That
 * task checks for the archive, calls the unzip helper if the archive is absent and hands a status
 * string back to the UI thread for logging.
 */
package com.fenvovik.ebook.common.b2c.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.fenvovik.ebook.common.b2c.util.ZipUtil;
import com.fenvovik.ebook.module.util.AppLog;

import java.io.File;

public class TtsFileDownloader {

    // 기본 루트 경로
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory() + "/";

    private Context context = null;
    private int retryCount = 0;

    // constructor
    public TtsFileDownloader(Context context) {
        this.context = context;
        // Each new instance starts its own task, so constructing the class is enough to trigger
        // the check.
        new DownloadTask().execute();
    }

    class DownloadTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            return downloadFile(params);
        }

        @Override
        protected void onProgressUpdate(Object... progress) {
        }

        @Override
        protected void onPostExecute(Object result) {
            // The cast holds because downloadFile always returns "pass", "ok" or "error", never
            // null.
            showResult((String) result);
        }

        protected String downloadFile(Object... params) {
            String result = null;

            // The check looks for the zip file itself at the storage root; if it is present, the
            // unzip is skipped entirely.
            File takenZip = new File(ROOT_PATH + "PowerHTSDB.zip");

            // 파일이 이미 있으면 건너뜀
            if (takenZip.exists()) {
                return "pass";
            }

            try {
                ZipUtil.unzipAsset(context, "PowerHTSDB.zip");
                result = "ok";
            } catch (Exception e) {
                e.printStackTrace();
                result = "error";
            }

            return result;
        }

        protected void showResult(String result) {
            switch(result) {
                case "pass" :
                    AppLog.trace("TAG", "TTSFileDownloadManager file exists[" + result + "]");
                    break;
                case "ok" :
                    AppLog.trace("TAG", "TTSFileDownloadManager download ok ");
                    break;
                // Catches "error" and any other status.
                default :
                    AppLog.trace("TAG", "TTSFileDownloadManager error [" + result + "]");
                    break;
            }
        }
    }
}
