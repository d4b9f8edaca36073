/*
 * Extracts a bundled text-to-speech database archive from app assets on a background task that
 * starts as soon as an instance is built. The worker returns a status string, which the completion
 * step turns into a debug log line.
 */
package com.fenvovik.ebook.common.b2c.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.fenvovik.ebook.common.b2c.util.ZipUtil;
import com.fenvovik.ebook.module.util.AppLog;

import java.io.File;

public class TtsDatabaseDownloader {

	public static String storageRoot = Environment.getExternalStorageDirectory() + "/";

	private Context context = null;

	public TtsDatabaseDownloader(Context context) {
		this.context = context;

		new DatabaseDownloadTask().execute();
	}

	class DatabaseDownloadTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			// Status codes: "pass" when the archive already sits at the storage root, "error" on
			// any exception, and empty on success.
			File zipfile = new File(storageRoot + "PowerHTSDB.zip");
			if(zipfile.exists()) {
				return "pass";
			}

			try {
				ZipUtil.unzipAsset(context, "PowerHTSDB.zip");
			} catch (Exception e) {
				e.printStackTrace();
				return "error";
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			String ret = "";
			// Success logs an empty message; any other value, such as "error", takes the default
			// branch.
			switch(result) {
				case "":
					ret = "";
					break;
				case "pass":
					ret = "TTSFileDownloadManager file exists[" + result + "]";
					break;
				default:
					ret = "TTSFileDownloadManager error [" + result + "]";
					break;
			}

			AppLog.debug2("", ret);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
		}

	}
}
