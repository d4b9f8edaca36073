/*
 * Downloads one font file over HTTP to its local path on an AsyncTask and reports each stage to a
 * DownloadListener on the main thread. Creating a FontDownloader starts the download at once. The
 * task is kept in a static field, so cancelDownload always targets the most recently started
 * download. The background step checks the network, opens the connection, copies the body to the
 * file in 1024-byte chunks and publishes progress states. The main-thread callbacks turn those
 * states into listener calls. The partial file is deleted on failure or cancellation and kept on
 * success.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;

import logging.AppLog;
import com.fenvovik.ebook.common.b2c.viewer.epub.model.FontInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class FontDownloader {
	private static final String TAG = "a";
    /**
     * Built once, when the class loads, from the application's SD card path. ensureDirectory
     * creates it; the font file itself goes to the FontInfo's local path.
     */
    public static final String fontDirectory = EBookCaseApplication.getInstance().getSdCardPath() + "Fenvovik/ExFontFile";
    /**
     * Static, so each new FontDownloader replaces the task that cancelDownload acts on.
     */
    private static DownloadTask downloadTask;
    /**
     * Set on the worker thread before the connection opens. The main-thread callbacks read it to
     * delete a partial download.
     */
    private File tempFile;
    private Context context = null;
    private DownloadListener listener = null;
    private final FontInfo fontSource;
    
    /**
     * The fields are assigned before execute, so the task sees them. Because execute runs here,
     * the constructor has to be called on the main thread, as AsyncTask requires.
     */
    FontDownloader(final Context context, final DownloadListener listener, final FontInfo fontSource) {
        this.context = context;
        this.listener = listener;
        this.fontSource = fontSource;
        downloadTask = (DownloadTask) new DownloadTask().execute();
    }
    
    /**
     * Errors are only logged. A directory that can't be made shows up later, when the output file
     * fails to open.
     */
    private void ensureDirectory() {
        try {
            final File file = new File(FontDownloader.fontDirectory);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        catch (Exception ex) {
        	AppLog.errorTaggedWithTrace(FontDownloader.TAG, "Viewer", ex);
        }
    }
    
    /**
     * cancel(true) interrupts the worker, and the copy loop also checks isCancelled. After
     * cancellation the framework calls onCancelled instead of onPostExecute.
     */
    public void cancelDownload() {
        downloadTask.cancel(true);
    }
    
    private class DownloadTask extends AsyncTask<Object, Object, Boolean>
    {
        /**
         * A value of 0 means nothing has been shown yet, so the first progress update always
         * passes the 500 ms throttle.
         */
        long lastUpdateTime;
        
        private DownloadTask() {
            this.lastUpdateTime = 0L;
        }
        
        protected Boolean doInBackground(final Object... params) {
            // Fails before any connection or file is made when there is no network or the lock
            // check fails.
            if (!NetworkUtils.isNetworkAvailable() || !NetworkUtils.checkLock()) {
                return Boolean.valueOf(false);
            }
            int contentLength = 0;
            long bytesWritten = 0L;
            InputStream inputStream = null;
            HttpURLConnection connection = null;
            FileOutputStream fos = null;
            try {
                ensureDirectory();
                final URL url = new URL(FontDownloader.this.fontSource.getFontDownPath());
                FontDownloader.this.tempFile = new File(FontDownloader.this.fontSource.getFontLocalPath());
                connection = (HttpURLConnection)url.openConnection();
                connection.connect();
                // A non-200 answer fails before the output file is created.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return Boolean.FALSE;
                }
                // PROGRESS_INIT makes the listener's onStart fire. PROGRESS_SHOW is ignored by
                // onProgressUpdate.
                this.publishProgress("PROGRESS_INIT");
                this.publishProgress("PROGRESS_SHOW");
                contentLength = connection.getContentLength();
                // When the reported length is missing (-1) or 0, the header named below is used
                // instead. Without that header the download fails.
                if (contentLength < 1) {
                    if (!connection.getHeaderFields().containsKey("ntCoent-length")) {
                    	AppLog.error("kConnSize error size  = "+contentLength);
                        return Boolean.FALSE;
                    }
                    contentLength = Integer.parseInt(connection.getHeaderField("ntCoent-length"));
                }
                this.lastUpdateTime = 0L;
                inputStream = connection.getInputStream();
                fos = new FileOutputStream(FontDownloader.this.tempFile);
                final byte[] buffer = new byte[1024];
                while (true) {
                    final int read = inputStream.read(buffer);
                    // A read of 0 or less ends the copy. Cancellation is checked once per chunk.
                    if (read <= 0 || this.isCancelled()) {
                        break;
                    }
                    fos.write(buffer, 0, read);
                    bytesWritten += read;
                    // Long arithmetic, for example 51200 of 204800 bytes gives 25 and the label
                    // "25 %".
                    final long percent = bytesWritten * 100L / contentLength;
                    this.publishProgress("PROGRESS_UPDATE", (int)percent, percent + " %");
                }
            }
            catch (InterruptedIOException ex) {
                AppLog.errorTaggedWithTrace(FontDownloader.TAG, "Viewer", ex);
                if (FontDownloader.this.tempFile != null && FontDownloader.this.tempFile.exists()) {
                    FontDownloader.this.tempFile.delete();
                }
                return Boolean.FALSE;
            }
            catch (Exception ex) {
            	AppLog.errorTaggedWithTrace(FontDownloader.TAG, "Viewer", ex);
                return Boolean.FALSE;
            }
            finally {
                // The streams close file first, then input, then the connection. Each close
                // swallows its own error so the others still run.
                if (fos != null) {
                    try {
                        fos.close();
                    }
                    catch (Exception ignored) {}
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (Exception ignored) {}
                }
                if (connection != null) {
                    try {
                        connection.disconnect();
                    }
                    catch (Exception ignored) {}
                }
            }
            // Also reached when the loop stopped on cancellation. The framework then calls
            // onCancelled, not onPostExecute, so success is not reported.
            return Boolean.TRUE;
        }
        
        protected void onCancelled() {
            super.onCancelled();
            // Removes whatever part of the file was written before the cancel.
            if (FontDownloader.this.tempFile != null && FontDownloader.this.tempFile.exists()) {
                FontDownloader.this.tempFile.delete();
            }
            FontDownloader.this.listener.cancel();
        }
        
        protected void onPostExecute(final Boolean success) {
            // Failure shows a network-error toast, deletes any partial file and calls onError.
            if (!success.booleanValue()) {
            	Toast.makeText(FontDownloader.this.context, R.string.viewer_network_connection_error, Toast.LENGTH_SHORT).show();
            	AppLog.debugTagged(FontDownloader.TAG, "m_fontType " + FontDownloader.this.fontSource.getFaceName());
                if (FontDownloader.this.tempFile != null && FontDownloader.this.tempFile.exists()) {
                    FontDownloader.this.tempFile.delete();
                }
                FontDownloader.this.listener.onError();
            }
            else {
                FontDownloader.this.listener.onSuccess();
            }
        }
        
        protected void onProgressUpdate(final Object... values) {
            final String state = (String)values[0];
            if ("PROGRESS_INIT".equals(state)) {
                FontDownloader.this.listener.onStart();
            }
            else if (!"PROGRESS_SHOW".equals(state)) {
                if ("PROGRESS_UPDATE".equals(state)) {
                    final Integer percent = (Integer)values[1];
                    final String percentText = (String)values[2];
                    final long currentTimeMillis = System.currentTimeMillis();
                    // Drops updates that arrive within 500 ms of the last one shown. For example,
                    // shown at 1000, dropped at 1300, shown at 1600. A final 100 can be dropped,
                    // and onSuccess follows anyway.
                    if (this.lastUpdateTime != 0L && currentTimeMillis - this.lastUpdateTime <= 500L) {
                        return;
                    }
                    FontDownloader.this.listener.onProgress((int)percent);
                    this.lastUpdateTime = currentTimeMillis;
                }
                else if ("PROGRESS_DISMISS".equals(state)) {
                    return;
                }
            }
        }
    }
}
