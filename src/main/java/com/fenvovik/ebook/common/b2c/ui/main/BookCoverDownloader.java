package com.fenvovik.ebook.common.b2c.ui.main;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.util.FileUtil2;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;

import logging.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * For each book, downloads "cover", and for sd values D, G or A also "repcover", into the book's
 * rootPath. Files that already exist are skipped.
 */
public class BookCoverDownloader {

    private Context context = null;
    private ArrayList<BookInfo> books = null;

    public BookCoverDownloader(final Context context, final ArrayList<BookInfo> books) {
        this.context = context;
        this.books = books;
    }

    public void startDownload() {
        DownloadTask task = new DownloadTask();
        // The thread pool lets this run alongside other AsyncTasks instead of queuing on the
        // serial default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class DownloadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // With no network or a failed lock check, nothing is downloaded and the task does not
            // retry.
            if( !NetworkUtils.isNetworkAvailable() || !NetworkUtils.checkLock() ) {
                return null;
            }

            for( int i = 0; i < books.size(); ++i ) {
                BookInfo tB = books.get(i);

                // download cover
                try {
                    File ep = new File(tB.rootPath);
                    if (!ep.exists()) {
                        ep.mkdirs();
                    }

                    FileUtil2.createNoMediaFile(tB.rootPath);

                    AppLog.infoTagged("COVER_DOWNLOAD", tB.barCode + "_" + tB.subBarcode + "_" + tB.title);;

                    // skip if the cover already exists
                    File img = new File(tB.rootPath , "cover");
                    if( img.exists() ) {
                        // The continue moves to the next book, so when the cover exists or its URL
                        // is empty, the repcover step below is skipped too.
                        continue;
                    }

                    String strUrl = tB.coverUrl;

                    if(strUrl.equals("")){
                        continue;
                    }

                    URL downUrl = new URL(strUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) downUrl.openConnection();

                    // content length is -1 when the server does not send it
                    int contentLength = urlConnection.getContentLength();
                    // When the length is known the whole image fits in one buffer, for example a
                    // 52,000-byte buffer for 52,000 bytes. An unknown length of -1 gives 8192.
                    byte[] buf = new byte[contentLength > 0 ? contentLength : 8192];
                    int real = 0;

                    InputStream isImg = urlConnection.getInputStream();

                    File imgFile = new File(ep.getAbsolutePath(), "cover");
                    FileOutputStream file = new FileOutputStream(imgFile);

                    // read returns -1 at end of stream, which ends the loop.
                    while( (real = isImg.read(buf)) > 0 ) {
                        file.write(buf, 0, real);
                    }

                    isImg.close();
                    file.close();
                    urlConnection.disconnect();

                } catch (Exception e) {
                    // A failure is logged and the loop moves on to the next book and its repcover
                    // step.
                    AppLog.errorWithTrace(null, e);
                }

                // The repcover is tried even when the cover download above failed.
                if( tB.sd.equals("D") || tB.sd.equals("G") || tB.sd.equals("A")) {

                    // download repcover
                    try {
                        File ep = new File(tB.rootPath);
                        if (!ep.exists()) {
                            ep.mkdirs();
                        }

                        FileUtil2.createNoMediaFile(tB.rootPath);

                        AppLog.infoTagged("REPCOVER_DOWNLOAD", tB.barCode + "_" + tB.subBarcode + "_" + tB.title);;

                        // skip if the repcover already exists
                        File img = new File(tB.rootPath , "repcover");
                        if( img.exists() ) {
                            continue;
                        }

                        String strUrl = tB.repCoverUrl;

                        if(strUrl.equals("")){
                            continue;
                        }

                        URL downUrl = new URL(strUrl);
                        HttpURLConnection urlConnection = (HttpURLConnection) downUrl.openConnection();

                        int contentLength = urlConnection.getContentLength();
                        byte[] buf = new byte[contentLength > 0 ? contentLength : 8192];
                        int real = 0;

                        InputStream isImg = urlConnection.getInputStream();

                        File imgFile = new File(ep.getAbsolutePath(), "repcover");
                        FileOutputStream file = new FileOutputStream(imgFile);

                        while( (real = isImg.read(buf)) > 0 ) {
                            file.write(buf, 0, real);
                        }

                        isImg.close();
                        file.close();
                        urlConnection.disconnect();

                    } catch (Exception e) {
                        AppLog.errorWithTrace(null, e);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
