/*
 * Unpacks the bundled PowerHTSDB.zip asset into the app's files directory in the background, once
 * per stored marker value. Creating an installer starts the task at once. If preferences already
 * hold the marker, the task skips all work. Otherwise it deletes the old folder, unzips the asset
 * and then records the marker. The result string becomes a debug log line in onPostExecute, which
 * AsyncTask runs on the main thread.
 */
package com.fenvovik.ebook.common.b2c.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.util.DirectoryRemover;
import com.fenvovik.ebook.common.b2c.util.ZipUtil2;

import java.io.File;

import app.prefs.AppPreferences;
import logging.AppLog;

/**
 * 
 * DB의 설치 
 *
 */
public class PowerHtsDbInstaller {
	public static String externalRoot = Environment.getExternalStorageDirectory()+"/";
	
	private Context context = null;
	
	private final int state = 0;

	public PowerHtsDbInstaller(Context context)
	{
		this.context = context;

		new DbExtractTask().execute();
		
	}
	
	class DbExtractTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			// The replace strips the extension, so the target folder is named PowerHTSDB under the
			// files path.
			String target = EBookCaseApplication.getInstance().getFilesPath() + File.separator + "PowerHTSDB.zip".replace(".zip", "");

			if (AppPreferences.Companion.getInstance().getTtsVerCheck() == 2022080901){
				return "pass";
			}
			try {
				File file = new File(target);
				DirectoryRemover.deleteDirectory(file);
				ZipUtil2.unzipAsset(context, "PowerHTSDB.zip",target);

				// The marker is saved only after unzipping succeeds, so a run that throws leaves
				// it unchanged and the next install extracts again.
				AppPreferences.Companion.getInstance().setTtsVerCheck(2022080901);
			} catch (Exception e) {
				e.printStackTrace();
				return "error";
			}

			return "";
		}

		@Override
		protected void onProgressUpdate(Object... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			switch(result) {
				case "":
					result = "";
					break;
				case "pass":
					result = "TTSFileDownloadManager file exists[" + result + "]";
					break;
				default:
					result = "TTSFileDownloadManager error [" + result + "]";
					break;
			}

			AppLog.debugTagged("", result);
		}
	}
}
