/*
 * Downloads a file from a URL into the root of external storage on an AsyncTask and reports the
 * saved file name or an error code to an IApkDownload callback. The constructor takes the last
 * path segment of the URL as the local file name, and run() starts the task. The task opens one
 * connection to read the content length, checks for an SD card, deletes any earlier copy, then
 * streams the body through a second stream while reporting percent progress. The inner task also
 * implements IGuiControl by turning each dialog command into a tagged onProgressUpdate call, which
 * dispatches on the tag to a DownloadProcessDialog1.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;

import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.store.DownloadProcessDialog1;
import com.fenvovik.ebook.common.b2c.store.IGuiControl;
import com.fenvovik.ebook.common.b2c.store.StoreFileDownloadMgr;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ApkDownload {
	
	private Activity activity;
	private String downUrl;
	private String fileName;
	private IApkDownload iApkDownload;
	private DownlaodTask downlaodTask;

	public ApkDownload(Activity activity, IApkDownload iApkDownload, String downUrl) {
		this.activity = activity;
		this.iApkDownload = iApkDownload;
		this.downUrl = downUrl;

		String[] fileNameArry = downUrl.split("/");
		String fileName = fileNameArry[fileNameArry.length -1];
		this.fileName = fileName;

	}

	/**
	 * Each call builds a fresh task and replaces the field, so the cancel, wait and notify methods
	 * below act on the latest task and need run() to have been called first.
	 */
	public void run() {
		downlaodTask = new DownlaodTask();
		downlaodTask.execute(new String[] {""});
	}
	
	/**
	 * cancel(false) does not interrupt doInBackground; once it returns, AsyncTask calls
	 * onCancelled, which only closes the spinner, instead of onPostExecute, so the callback gets
	 * no result.
	 */
	public void asyncTaskCancel() {
		downlaodTask.cancel(false);
	}
	
	/**
	 * Blocks the calling thread on the task object's monitor until another thread calls
	 * asyncTaskNotify; an interrupt is printed and the method simply returns.
	 */
	public void asyncTaskWait() {
		try {
			synchronized (downlaodTask) {
				downlaodTask.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void asyncTaskNotify() {
		synchronized (downlaodTask) {
			downlaodTask.notify();
		}
	}
	
	public void asyncTaskFinalize() {
		try {
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	class DownlaodTask extends AsyncTask<String, Object, String> implements IGuiControl  {
		private String resCode;
		private URL url;
		/**
		 * Content-Length from the first connection; it is -1 when the server sends none, and then
		 * no percent updates are made.
		 */
		private int lenghtOfFile;
		private XmlStoreParserDataSub xmlStoreParserDataSub = new XmlStoreParserDataSub();
		private EbookHttpRequest httpRequest;
		/**
		 * Created when the task is built, using the outer activity; shown in onPreExecute and
		 * dismissed in onPostExecute or onCancelled.
		 */
		private ProgressDialog Dialog = new ProgressDialog(activity);
		private DownloadProcessDialog1 processDlg = new DownloadProcessDialog1();
		/**
		 * Passed to setCancelable, so false keeps the user from dismissing the spinner.
		 */
		private boolean notCancel = false;
		private StoreFileDownloadMgr fileDownloadMgr;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			viewProgressDialog(Dialog);
		}
		
		@Override
		protected String doInBackground(String... params) {
			fileDownloadMgr = new StoreFileDownloadMgr();

			try {
				// This connection is used only to learn the length; the bytes are read later
				// through url.openStream(). Any failure here returns MAKE_FILE_ERROR before the SD
				// card check.
				url = new URL(downUrl);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				lenghtOfFile = conexion.getContentLength();
			} catch (Exception e) {
				e.printStackTrace();
				endAlterDialog(true);
				resCode = String.valueOf(CustomAlertDialog.MAKE_FILE_ERROR);
				return resCode;
			}
			
			int SDCARD_STATE = CustomAlertDialog.SD_CARD_CHK_OK;
			
			// With no SD card the task returns NOT_SD_CARD before anything is deleted or written.
			if (HandlePreference.checkSDCard() == HandlePreference.SD_CARD_NONE) {
				SDCARD_STATE = CustomAlertDialog.NOT_SD_CARD;
				return String.valueOf(SDCARD_STATE);
			}
			
			//*************************************
			// 파일 다운 로드를 한다.
			//*************************************
			// ====> 파일 중복 확인
			SystemClock.sleep(1000);
			File file = new File(Environment.getExternalStorageDirectory() + "/" + fileName);
			// An existing file of the same name is removed so the new download replaces it rather
			// than mixing with it.
			if (file.exists()) {
				file.delete();
			}
			DebugSet.Debug("", "***********************************");
			DebugSet.Debug("", "DOWNLOAD_UPDATEFILE");
			DebugSet.Debug("", "***********************************");
			// Runs on the UI thread through onProgressUpdate, where this tag changes the spinner
			// message.
			publishProgress("DOWNLOAD_UPDATEFILE");
			
			try {
				DebugSet.Debug("", "DOWNLOAD URL : " + url.toString());
				DebugSet.Debug("", "DOWNLOAD SIZE : " + lenghtOfFile);
				DebugSet.Debug("", "***********************************");
				onCreateDialog(activity);
				initTextDialog("다운로드", "파일 다운로드 중 입니다.");
					
				setMaxDialog(100);
				showDialog();
				
	            // input stream to read file - with 8k buffer
	            InputStream input = new BufferedInputStream(url.openStream());

	            // Output stream to write file
	            OutputStream output;
	            try {
	            	output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + fileName);
	            } catch (IOException e) {
	            	input.close();
	            	throw e;
	            }

	            byte data[] = new byte[1024];
	            long total = 0;
	            int count = 0;
	            try {
		            // read returns -1 at end of stream, and only count bytes of the buffer are
		            // valid on each pass.
		            while ((count = input.read(data)) != -1) {
		                total += count;
		                if (lenghtOfFile > 0) {
		                	// total is a long, so total * 100 cannot overflow for large files; for
		                	// example 512000 of 1024000 bytes gives 51200000 / 1024000 = 50
		                	// percent.
		                	updateProcessDialog(((int) ((total * 100) / lenghtOfFile)));
		                }
		                output.write(data, 0, count);
		            }
	            } catch (Exception e) {
	            	e.printStackTrace();
	            	throw e;
	            } finally {
	            	if (input != null) {
	            		input.close();
	            	}
	            	if (output != null) {
	            		output.close();
	            	}
	            }
	        } catch (Exception e) {
	        	e.printStackTrace();
				endAlterDialog(true);
				resCode = String.valueOf(CustomAlertDialog.MAKE_FILE_ERROR);
				return resCode;
	        }

			endAlterDialog(true);
			SystemClock.sleep(1000);

			// Null marks success; onPostExecute swaps it for the file name.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog(Dialog);
			// The callback therefore gets either an error code in digits or the saved file name.
			if (result == null) {
				result = fileName;
			}
			iApkDownload.requestResult4APKDownload(result);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			closeProgressDialog(Dialog);
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// The first value is the command tag and any further values are its arguments, in the
			// order the IGuiControl methods below pass them.
			String strIndex = (String) values[0];
			
			if ("DOWNLOAD_UPDATEFILE".equals(strIndex)) {
				Dialog.setMessage("파일다운로드 중입니다.");
			}
			
			if ("INIT_TEXT_DIALOG".equals(strIndex)) {
				String title = (String) values[1];
				String message = (String) values[2];
				processDlg.initTextDialog(title, message);
			} else if ("SET_MAX".equals(strIndex)) {
				Integer max = (Integer) values[1];
				processDlg.setMaxDialog(max);
			} else if ("SHOW_DLG".equals(strIndex)) {
				processDlg.showDialog();
			} else if ("ON_CREATE_DLG".equals(strIndex)) {
				processDlg.onCreateDialog(activity);
			} else if ("UPDATE_DLG".equals(strIndex)) {
				Integer iMax = (Integer) values[1];
				processDlg.updateProcessDialog(iMax);
			} else if ("END_DLG".equals(strIndex)) {
				processDlg.endAlterDialog(true);
			}
		}
		
		/**
		 * Shows the spinner only when it is not already showing; any exception from showing it is
		 * printed and ignored.
		 */
		private void viewProgressDialog(ProgressDialog dlg) {
			try {
				if (dlg == null) {
					dlg = new ProgressDialog(activity);
				}
				if (dlg != null) {
					if (!dlg.isShowing()) {
						dlg.setMessage("네트워크 확인 중 입니다.");
						dlg.setCancelable(notCancel);
						dlg.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void closeProgressDialog(ProgressDialog dlg) {
			try {
				if (dlg != null) {
					if (dlg.isShowing()) {
						dlg.dismiss();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// interface 구현
		public void initTextDialog(String title, String msg) {
			// Each IGuiControl method packs a tag and its arguments and calls onProgressUpdate
			// directly, on whichever thread calls the method.
			onProgressUpdate("INIT_TEXT_DIALOG", title, msg);
		}
		
		public void setMaxDialog(int max) {
			onProgressUpdate("SET_MAX", Integer.valueOf(max));
		}
		
		public void showDialog() {
			onProgressUpdate("SHOW_DLG");
		}
		
		public void onCreateDialog(Context parentContext) {
			onProgressUpdate("ON_CREATE_DLG");
		}
		
		public void updateProcessDialog(int msg) {
			onProgressUpdate("UPDATE_DLG", Integer.valueOf(msg));
		}
		
		public void endAlterDialog(boolean end) {
			// Always forwards true, whatever end holds.
			onProgressUpdate("END_DLG", true);
		}
	}
}
