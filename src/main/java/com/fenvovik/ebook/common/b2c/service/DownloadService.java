/*
 * Runs as an Android service that downloads book files, one at a time, for the head of a shared
 * download queue and reports every stage to the rest of the app through local broadcasts. A start
 * command either runs the download task at once or first calls a server check endpoint, whose
 * reply fills in the book's id, dates and URL and updates the local database before the task is
 * executed. The background task streams the file into a cache file, prepares it, checks storage,
 * installs it and reports completion to the server. Failures are written into shared error fields,
 * and onPostExecute turns them into a timed retry, a late completion or an error broadcast. A
 * connectivity receiver can stop a running task when a mobile connection appears.
 */
package com.fenvovik.ebook.common.b2c.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.manager.DownloadManager;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.SettingInfo;
import com.fenvovik.ebook.common.b2c.util.BookInstaller;
import com.fenvovik.ebook.common.b2c.util.DeviceUtil;
import com.fenvovik.ebook.common.b2c.util.DirectoryRemover;
import com.fenvovik.ebook.common.b2c.util.FileUtil2;
import com.fenvovik.ebook.common.b2c.util.StorageUtils;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import download.BookFileProcessor;
import com.fenvovik.ebook.common.b2c.ui.download.DownloadNotifier;
import app.db.BookDao;
import endpoints.ApiCallback;
import endpoints.ApiClient;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import endpoints.Endpoint;
import logging.AppLog;
import app.prefs.AppPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 도서 다운로드 서비스
 */
public class DownloadService extends Service {
	/**
	 * The single download task; a new instance is needed for each run because an AsyncTask can be
	 * executed only once, and startDownload refuses to start while this one is not FINISHED.
	 */
	private DownloadTask downloadTask;
	/**
	 * Notification helper, created lazily by action 4 and recreated on every action 6; other
	 * actions use it as it stands.
	 */
	private DownloadNotifier downloadHelper;
	/**
	 * Last progress notification built by action 6, passed to startForeground under id 4.
	 */
	private Notification notification = null;
	/**
	 * Start time of the current request; the retry timer allows restarts only within 11000 ms of
	 * it.
	 */
	private long requestStartTime;
	private Timer retryTimer;
	/**
	 * Error text and code shared between the background thread, onPostExecute, the retry timer and
	 * the receiver; doInBackground clears both at the start of each run.
	 */
	private String errorMessage = "";
	private String errorCode = "";
	private TimerTask retryTask;
	/**
	 * Set by any failure or cancel; it suppresses completion and makes onPostExecute dispatch on
	 * errorCode.
	 */
	private boolean hasError = false;
	/**
	 * Set by start action 802; the copy loop stops on it and onPostExecute then does nothing, so
	 * no error or completion is broadcast.
	 */
	private boolean stopRequested = false;
	/**
	 * Time of the last progress broadcast, used to throttle them to one per 500 ms.
	 */
	private long lastProgressTime;
	/**
	 * Set by the connectivity receiver so the next retry tick reports code 9002 instead of
	 * restarting the download.
	 */
	private boolean mobileChanged = false;
	/**
	 * The book being checked or downloaded; the check request, the task and every broadcast read
	 * it.
	 */
	private BookInfo currentBook;

	// ===========================================
	// Broadcast Notification Helpers
	// ===========================================

	private void broadcastCancel(BookInfo book, boolean userCanceled) {
		// Tells listeners the download ended by cancel; USER_CANCEL tells apart a cancel the user
		// asked for from one caused by a network change.
		Intent intent = new Intent("down_cancel");
		intent.putExtra("book_info", book);
		intent.putExtra("USER_CANCEL", userCanceled);
		LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent);
	}

	private void broadcastComplete(BookInfo book) {
		Intent intent = new Intent("down_complete");
		intent.putExtra("book_info", book);
		LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent);
	}

	private void broadcastError(BookInfo book, String message, String code) {
		Intent intent = new Intent("down_error");
		intent.putExtra("book_info", book);
		intent.putExtra("book_error_msg", message);
		intent.putExtra("book_error_code", code);
		LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent);
	}

	private void broadcastFileSize(BookInfo book, long fileSize) {
		Intent intent = new Intent("down_file_size");
		intent.putExtra("book_info", book);
		intent.putExtra("book_size", fileSize);
		LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent);
	}

	private void broadcastProgress(BookInfo book, int progress) {
		// The first call only records the time, so it is never sent; after that a broadcast goes
		// out only when more than 500 ms have passed since the last one sent.
		if (lastProgressTime == 0) {
			lastProgressTime = System.currentTimeMillis();
		}

		long e = System.currentTimeMillis();
		// Example: calls at 0, 300, 600, 900 and 1200 ms send only at 600 and 1200; the calls in
		// between are dropped, not queued.
		if (e - lastProgressTime > 500) {
			Intent intent = new Intent("down_progress");
			intent.putExtra("book_info", book);
			intent.putExtra("book_progress", progress);
			LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent);
			lastProgressTime = e;
		}
	}

	private void broadcastSearchComplete(BookInfo book) {
		Intent intent = new Intent("down_search_complete");
		intent.putExtra("book_info", book);
		LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent);
	}

	private void broadcastSearchFinish(BookInfo book) {
		Intent intent = new Intent("down_search_finish");
		intent.putExtra("book_info", book);
		LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent);
	}

	private void broadcastAllCancel() {
		Intent intent = new Intent("down_all_cancel");
		LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent);
	}

	private void sendCancelRequest(final BookInfo bookInfo, String eBookCode) {
		// Returns without a request when the book has no crttId yet.
		if (bookInfo.crttId.equals("")) {
			return;
		}

		ApiRequest broadreq = new ApiRequest(Endpoint.LibraryEndpoints.downloadCancel);
		broadreq.addParam("", bookInfo.crttId);
		broadreq.addParam("cancelCode", eBookCode);

		// Fire-and-forget: a non-"0000" reply only shows a toast and stores the message and code
		// on the book; no broadcast follows.
		ApiClient.send(DownloadService.this, broadreq, false, new ApiCallback() {
			public void onResponse(ApiResponse response) {
				if (response == null) {
					return;
				}

				if (response.getEndpoint() == Endpoint.LibraryEndpoints.downloadCancel) {
					try {
						JSONObject jsonData = new JSONObject(response.getBody());
						String resultCodeA = jsonData.getString("resultCode");
						String resultMsgA = jsonData.getString("resultMsg");

						if (!resultCodeA.equals("0000")) {
							Toast.makeText(DownloadService.this, resultMsgA, Toast.LENGTH_SHORT).show();
							bookInfo.fileDownError = resultMsgA;
							bookInfo.fileDownErrorCode = resultCodeA;
						}

					} catch (Exception e) {
						AppLog.errorWithTrace(null, e);
					}
				}
			}
		});
	}

	private void reportDownloadStatus(BookInfo info, int status) {
		try {
			// Books with a free category code go through the progress update; others also write
			// bookID and use the full download update. Database errors are only logged, so the
			// download flow goes on.
			if (info.freeCategoryCd.length() > 0) {
				BookDao.getInstance().updateDownloadProgress(
						info.barCode, info.subBarcode, info.fileType,
						info.progress, status, info.fileDownUrl,
						info.fileDownSize, info.crttId
				);
			} else {
				BookDao.getInstance().updateBookDownload(
						info.barCode, info.subBarcode, info.fileType, info.bookID,
						info.progress, status, info.fileDownUrl,
						info.fileDownSize, info.crttId, ""
				);
			}
		} catch (Exception ex) {
			AppLog.errorWithTrace(null, ex);
		}
	}

	private void broadcastRefresh() {
		Intent intent = new Intent("down_refresh");
		LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent);
	}

	private void scheduleRetry() {
		// Daemon timer, so it does not keep the process alive; each call makes a new timer and
		// task, replacing the fields.
		retryTimer = new Timer(true);
		retryTask = new TimerTask() {
			public boolean cancel() {
				return super.cancel();
			}

			public void run() {
				long e = System.currentTimeMillis();

				// Example: a request started at T and a tick at T+12000 falls outside the 11000 ms
				// window, so only the retry error is broadcast and the timer stops.
				if (e - requestStartTime <= 11000) {
					// keep the timer running until the network is back
					if (!NetworkUtils.isNetworkAvailable() || !NetworkUtils.checkLock()) {
						// Returning without cancel keeps the 1000 ms ticks going, so the timer
						// polls until the network is back or the window runs out.
						return;
					}
					// A mobile switch seen by the receiver ends the retry with code 9002 instead
					// of restarting.
					if (mobileChanged) {
						mobileChanged = false;
						errorMessage = "";
						errorCode = "9002";
						AppLog.info5("");
						broadcastError(currentBook, errorMessage, errorCode);
						retryTimer.cancel();
						return;
					}
					// An empty queue also leaves the timer running until the window expires.
					if (DownloadManager.getInstance().getDownloadQueue().size() <= 0) {
						return;
					}
					BookInfo downBook = DownloadManager.getInstance().getDownloadQueue().get(0);
					// The queue head is reset to status 5 with its error cleared, written back to
					// index 0 and restarted through startDownload.
					downBook.fileDownStatus = 5;
					downBook.fileDownError = "";
					downBook.fileDownErrorCode = "";
					DownloadManager.getInstance().getDownloadQueue().set(0, downBook);
					startDownload(downBook);
				} else {
					broadcastRetryError();
				}

				// Reached after a restart or after the window expired; the early returns above
				// skip it on purpose.
				retryTimer.cancel();
			}
		};

		// Starts at once, then ticks every second.
		retryTimer.schedule(retryTask, 0, 1000);
	}

	private void broadcastRetryError() {
		Intent intent = new Intent("down_retry_error");
		LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent);
	}

	private void handleUnzipError(int unzipR, BookInfo info) {
		// Code 32772 (also used by finishDownload for a storage shortage) sends a server cancel;
		// any other non-zero code is reported as a DRM error with that code.
		if (unzipR == 32772) {
			sendCancelRequest(info, "");
		} else {
			reportDrmError(info, unzipR);
		}

		/*해제 예외 처리*/
		File cacheFile = new File(AppConfig.getDownloadBookPath() + File.separator + BookInfo.getCacheFileName(info));
		// Cleanup of the partial cache file: it is renamed before it is removed, so the cache name
		// is already free even if the directory removal stops halfway.
		if (cacheFile.exists()) {
			try {
				File renamedFile = new File(cacheFile.getAbsolutePath() + "_Del");
				cacheFile.renameTo(renamedFile);
				DirectoryRemover.deleteDirectory(renamedFile);
			} catch (Exception ex) {
				AppLog.debugTagged(null, ex.toString());
			}
		}

		/*해제하기 실패 처리*/
		Intent unZipIntent = new Intent("down_un_zip_error");
		unZipIntent.putExtra("book_info", info);
		unZipIntent.putExtra("book_result", unzipR);
		LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(unZipIntent);
	}

	private void registerConnectivityReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// Both actions are registered, but onReceive acts only on the connectivity action.
		intentFilter.addAction("android.net.wifi.STATE_CHANGE");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connectivityReceiver, intentFilter);
	}

	private void startDownload(BookInfo bookInfo) {
		// Guards against a second concurrent download: while a task exists and is not FINISHED,
		// the request is only logged and dropped.
		if (downloadTask != null &&!downloadTask.getStatus().equals(android.os.AsyncTask.Status.FINISHED)) {
			AppLog.errorTagged("DownloadService" ,"download request ==> " + downloadTask.getStatus());
			return;
		}

		currentBook = bookInfo ;
		AppLog.errorTagged("DownloadService" ,"download_ing ==> " + DownloadManager.getInstance().isDownloading());
		requestStartTime = System.currentTimeMillis();
		// With the contents-change preference on, the task runs without the server check;
		// otherwise the fresh task is kept idle until handleCheckResult executes it.
		if (AppPreferences.Companion.getInstance().isContentsChange()) {
			downloadTask = new DownloadTask();
			downloadTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			downloadTask = new DownloadTask();
			requestDownloadCheck(null);
		}
	}

	private void cancelDownload(boolean userCanceled) {
		// cancel(false) does not interrupt the thread; the copy loop in writeToFile checks
		// isCancelled itself, and AsyncTask then calls onCancelled instead of onPostExecute.
		if (downloadTask != null) {
			downloadTask.setUserCancel(userCanceled);
			downloadTask.cancel(false);
			hasError = true;
		}
	}

	private void requestDownloadCheck(BookInfo downInfo) {
		// A null argument reuses currentBook, which startDownload has already set.
		if (downInfo != null) {
			currentBook = downInfo;
		}

		ApiRequest checkReqCkLt4 = null;
		checkReqCkLt4 = new ApiRequest(Endpoint.LibraryEndpoints.downloadCheck);
		checkReqCkLt4.addParam("barcode",currentBook.barCode);
		checkReqCkLt4.addParam("subBarcode",currentBook.subBarcode);
		// Optional parameters are added only when present and non-empty.
		if (null != currentBook.orderNo&&currentBook.orderNo.length() > 0) {
			checkReqCkLt4.addParam("orderNo", currentBook.orderNo);
		}
		if (null != currentBook.orderSeq && currentBook.orderSeq.length() > 0) {
			checkReqCkLt4.addParam("orderSeq", currentBook.orderSeq);
		}
		if (null != currentBook.stp && currentBook.stp.length() > 0) {
			checkReqCkLt4.addParam("serviceType", currentBook.stp);
		}
		if (null != currentBook.sd && currentBook.sd.length() > 0) {
			checkReqCkLt4.addParam("contentType", currentBook.sd);
		}

		AppLog.logDebug("DownloadService", "requestCertKey file type : "+ currentBook.fileType);
		checkReqCkLt4.addParam("fileType", currentBook.fileType);

		if (currentBook.orderNo != null && !currentBook.orderNo.equals("")) {
			checkReqCkLt4.addParam("appFreeYn", "");
		}else {
			if (!currentBook.freeCategoryCd.equals("") && currentBook.isFreeBookYn.equals("")) {
				checkReqCkLt4.addParam("appFreeYn", "");
			} else {
				checkReqCkLt4.addParam("appFreeYn", "");
			}
		}

		ApiClient.send(DownloadService.this, checkReqCkLt4, false, new ApiCallback() {
			@Override
			public void onResponse(ApiResponse response) {
				// No response at all counts as a network failure and starts the timed retry.
				if (response == null) {
					 scheduleRetry();
					return;
				}

				// Accepts the reply by endpoint identity or by its path.
				if ((response.getEndpoint() == Endpoint.LibraryEndpoints.downloadCheck)
						|| response.getEndpoint().getPath().equals("v1/library/download/check")) {
					try {
						JSONObject jsonData = new JSONObject(response.getBody());
						String resultCodeA = jsonData.getString("resultCode");
						String resultMsgA = jsonData.getString("resultMsg");

						// Server refusal: the book gets status 3 and the server's message;
						// downloadTask is cleared so a later startDownload can build a new one.
						if (!resultCodeA.equals("0000")) {
							currentBook.fileDownStatus = 3;
							currentBook.fileDownError = resultMsgA;
							currentBook.fileDownErrorCode = resultCodeA;
							downloadTask = null;
							broadcastCheckError(currentBook);
						} else {
							handleCheckResult(jsonData);
						}
					} catch (Exception e) {
						// An exception here covers both JSON parsing and database or file errors
						// thrown from handleCheckResult.
						AppLog.errorWithTrace("ChkDownload", e);
						// Code 9001 is retried through the timer; under the setting shown, the
						// queue head is marked status 6 with the response's message and the retry
						// window restarts from now.
						if(response.getErrorCode() != null && response.getErrorCode().equals("9001"))
						{
							if(SettingInfo.getInstance().getAll_lte_yn().equals("")) {
								BookInfo downBook1 = DownloadManager.getInstance().getDownloadQueue().get(0);
								downBook1.fileDownStatus = 6;
								downBook1.fileDownError = response.getMessage();
								downBook1.fileDownErrorCode = response.getErrorCode();
								requestStartTime = System.currentTimeMillis();
							}
							downloadTask = null;
							scheduleRetry();
						}
						else {
							// Any other failure shows a toast and tells listeners to cancel every
							// download.
							Toast.makeText(DownloadService.this, R.string.viewer_network_connection_error2, Toast.LENGTH_SHORT).show();
							broadcastAllCancel();
						}
					}
				}
			}
		});
	}

	/**
	 * downloadcheck endpoint -> receive
	 * @param jsonData
	 * @throws IOException
	 * @throws JSONException
	 */
	private void handleCheckResult(final JSONObject jsonData) throws IOException, JSONException {
		// resultData comes as a JSON string nested inside the reply, so it is parsed a second
		// time.
		JSONObject resultData = new JSONObject(jsonData.getString("resultData"));
		String crttId = resultData.getString("");
		String expireDate = resultData.getString("");
		String newContents = resultData.getString("");
		String dwldUrl = resultData.getString("");
		currentBook.crttId = crttId;
		currentBook.newBook = "";
		// Android's JSONObject.getString returns JSON null as the text "null", so both empty and
		// "null" leave the stored value unchanged.
		if (!newContents.equals("") && !newContents.equals("null")) {
			currentBook.rent_date = newContents;
		}
		if (!expireDate.equals("") && !expireDate.equals("null")) {
			currentBook.expireDate = expireDate;
		}
		if (!dwldUrl.equals("") && !dwldUrl.equals("null")) {
			currentBook.dwldUrl = dwldUrl;
		}

		currentBook.fileDownStatus = 1;
		// Service type "006" downloads from the book's own downloadUrl; every other type uses the
		// URL from this reply.
		currentBook.fileDownUrl = currentBook.stp.equals("006") ? currentBook.downloadUrl : currentBook.dwldUrl;
		if (!expireDate.equals("") && !expireDate.equals("null")) {

			// Service type "010" under the sd condition is stored through the audio-book tables;
			// other books through the general ones.
			if(currentBook.stp.equals("010") && currentBook.sd.equals("")){
				BookDao.getInstance().updateAudioBookInfoDate(currentBook);
			}else{
				BookDao.getInstance().updateExpireDate(currentBook);
			}
		}
		if(!newContents.equals("")) {
			if(currentBook.stp.equals("010") && currentBook.sd.equals("")){
				BookDao.getInstance().updateAudioBookRentDate(currentBook.rep_barcode,currentBook.rent_date,currentBook.sd);
			}else {
				BookDao.getInstance().updateRentDate(currentBook.barCode, currentBook.subBarcode, currentBook.rent_date, currentBook.stp);
			}
		}

		BookDao.getInstance().updateNewBook(currentBook.bookID, currentBook.newBook);
		// Status 1 is saved before the file transfer starts.
		reportDownloadStatus(currentBook, 1);

		if(currentBook.stp.equals("010") && currentBook.sd.equals("")) {
			broadcastRefresh();
		}
		File directory = new File(AppConfig.getDownloadBookPath());
		if (!directory.exists()) {
			directory.mkdirs();
		}

		File temp = new File(AppConfig.getDownloadBookPath() + File.separator + BookInfo.getCacheFileName(currentBook));
		AppLog.warnTagged("DownloadService" , "temp ==> " + temp.getPath());
		// Creates the empty cache file so writeToFile has a target.
		if (!temp.isFile()) {
			temp.createNewFile();
		}
		AppLog.warnTagged("DownloadService" ,"task_status ==> "+ downloadTask.getStatus().equals(AsyncTask.Status.FINISHED));
		// Precondition: downloadTask must be the unexecuted task made by startDownload; executing
		// an AsyncTask twice throws IllegalStateException, which ends in the 9001/toast branch of
		// the caller.
		downloadTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void broadcastCheckError(BookInfo bookInfo) {
		Intent checkIntent = new Intent("req_chk_down_error");
		checkIntent.putExtra("book_info", bookInfo);
		LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(checkIntent);
	}

	private void reportDrmError(BookInfo info, int drmErrCode) {
		// Reports a failed prepare step with its code and error type "1"; the reply is ignored.
		ApiRequest errorRequest = new ApiRequest(Endpoint.EtcEndpoints.hiddenDrm);
		errorRequest.addParam("barcode", info.barCode);
		errorRequest.addParam("subBarcode", info.subBarcode);
		errorRequest.addParam("drmErrCode", String.valueOf(drmErrCode));
		errorRequest.addParam("errorType", "1");

		ApiClient.send(DownloadService.this, errorRequest, false, new ApiCallback() {
			public void onResponse(ApiResponse response) {
			}
		});
	}

	/**
	 * Tells the server the download finished; listeners get broadcastComplete in every case once a
	 * reply arrives, even with no response or a parse failure.
	 */
	private void reportCompleteToServer(final BookInfo bookInfo) {
		ApiRequest broadreq = new ApiRequest(Endpoint.LibraryEndpoints.downloadResult);
		broadreq.addParam("", bookInfo.crttId);

		ApiClient.send(DownloadService.this, broadreq, false, new ApiCallback() {
			public void onResponse(ApiResponse response) {
				// A missing response still completes locally, so the UI is not left waiting.
				if (response == null) {
					broadcastComplete(bookInfo);
					return;
				}

				if (response.getEndpoint() == Endpoint.LibraryEndpoints.downloadResult) {
					try {
						JSONObject jsonData = new JSONObject(response.getBody());
						String resultCodeA = jsonData.getString("resultCode");
						String resultMsgA = jsonData.getString("resultMsg");

						if (!resultCodeA.equals("0000")) {
							Toast.makeText(DownloadService.this, resultMsgA, Toast.LENGTH_SHORT).show();
							bookInfo.fileDownError = resultMsgA;
							bookInfo.fileDownErrorCode = resultCodeA;
						}

					} catch (Exception e) {
						AppLog.errorWithTrace(null, e);
					} finally {
						broadcastComplete(bookInfo);
					}
				}
			}
		});
	}

	private void unregisterConnectivityReceiver() {
		unregisterReceiver(connectivityReceiver);
	}

	BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.info5("Action() = " + intent.getAction());
			AppLog.info5("Restricted() = " + NetworkUtils.isMobileAvailable());

			// Only the connectivity action is handled; the wifi state action is received and
			// ignored.
			if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
				AppLog.info5("CONNECTIVITY_CHANGE");

				if (NetworkUtils.isMobileAvailable()) {
					AppLog.info5("moblie set = " + (SettingInfo.getInstance().getAll_lte_yn().equals("")));
					// When a mobile network is usable and the setting check passes, the running
					// task is stopped and mobileChanged is set, so a pending retry reports 9002
					// instead of restarting.
					if (SettingInfo.getInstance().getAll_lte_yn().equals("")) {
						if (downloadTask != null) {
							downloadTask.stopOnMobileChange(true);
						}

						mobileChanged = true;
					}
				}

			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; it offers no binding.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerConnectivityReceiver();
		// The manager's enabled flag mirrors this service's lifetime: set here, cleared in
		// onDestroy.
		DownloadManager.getInstance().setEnabled(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DownloadManager.getInstance().setEnabled(false);
		unregisterConnectivityReceiver();
		AppLog.infoTagged("DownloadService", "===== onDestroy =====");
		stopForeground(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		AppLog.errorTagged("DownloadService" , "===== onStartCommand =====");
		try {
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// The action defaults to 8 when the extra is missing; actions that break out
					// of the switch end in stopSelf, and those that return keep the service alive.
					int action = bundle.getInt("ACTION_ID", 8);
					bundle.getString("ACTIVITY_NAME");
					BookInfo bookInfo = null;
					AppLog.errorTagged("DownloadService" , "action ===> " + action);
					switch (action) {
						case 1:
							// Action 1 starts the head of the queue; an empty queue throws, which
							// the catch below only logs.
							bookInfo = DownloadManager.getInstance().getDownloadQueue().get(0);
							startDownload(bookInfo);
							return START_STICKY;
						case 802:
							stopRequested = true;
							return START_STICKY;
						case 5:
							boolean userCanceled = bundle.getBoolean("USER_CANCEL");
							cancelDownload(userCanceled);
							bookInfo = (BookInfo) bundle.getSerializable("DOWNLOAD_VO");
							if (bookInfo != null) {
								downloadHelper.cancelNotification((int) bookInfo.bookID);
							}
							// After a cancel, the service stays alive while two or more books are
							// queued; otherwise it stops itself.
							if (DownloadManager.getInstance().getDownloadQueue().size() >= 2) {
								return START_STICKY;
							}
							break;
						case 4:
							bookInfo = (BookInfo) bundle.getSerializable("DOWNLOAD_VO");
							if (bookInfo != null) {
								if (downloadHelper == null) {
									downloadHelper = new DownloadNotifier(getApplicationContext());
								}
								downloadHelper.notifyDownloadComplete(bookInfo);
								broadcastSearchComplete(bookInfo);
							}
							return START_STICKY;
						case 9:
							cancelDownload(bundle.getBoolean("USER_CANCEL"));
							bookInfo = (BookInfo) bundle.getSerializable("DOWNLOAD_VO");
							if (bookInfo != null) {
								if (downloadHelper != null) {
									downloadHelper.cancelNotification((int) bookInfo.bookID);
								}
							}
							break;
						case 6:
							bookInfo = (BookInfo) bundle.getSerializable("DOWNLOAD_VO");
							int progress = bundle.getInt("PROGRESS");
							downloadHelper = new DownloadNotifier(getApplicationContext());
							if (bookInfo != null) {
								// Action 6 moves the service to the foreground with the progress
								// notification under id 4.
								notification = downloadHelper.updateProgress(bookInfo, progress);
								startForeground(4, notification);
							}
							return START_STICKY;
						case 7:
							long bookID = bundle.getLong("");
							downloadHelper.cancelNotification((int) bookID);
							break;
						case 8:
							bookInfo = (BookInfo) bundle.getSerializable("DOWNLOAD_VO");
							if (bookInfo != null) {
								broadcastSearchFinish(bookInfo);
							}
							break;
						default:

							return START_STICKY;
					}

					// Reached by actions 5 (with fewer than two queued), 9, 7 and 8.
					stopSelf();
				}
			}
		}catch (Exception ex ){
			AppLog.errorTagged("DownloadService" , "DownloadService Exception :: "+ex);
		}

		// Both normal paths and exceptions ask to be restarted (START_STICKY).
		return START_STICKY;
	}

	private class DownloadTask extends AsyncTask<String, String, Long> {
		/**
		 * Set only by stopOnMobileChange; once it is true writeToFile turns the run into error
		 * 9002.
		 */
		private boolean networkStopped = false;
		private boolean userCancel = false;

		/**
		 * Clears the shared error and stop state for this run, then copies the file only if the
		 * network checks pass; the params are unused.
		 */
		protected Long doInBackground(String... params) {
			errorCode = "";
			errorMessage = "";
			hasError = false;
			stopRequested = false;
			networkStopped = false;

			if (NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock()) {
				fetchFile();

				if (!hasError) {
					// "99" is sent as the final progress; it still goes through the 500 ms
					// throttle in broadcastProgress.
					publishProgress(new String[]{"99"});
				}

				return null;
			}

			// Network unavailable up front: error 9001 with a fixed message, dispatched by
			// onPostExecute as a plain error.
			hasError = true;
			errorMessage = "\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0\uc774 \ubd88\uc548\uc815\ud558\uc5ec \uc11c\ubc84 \uc811\uc18d\uc774 \uc9c0\uc5f0\ub418\uace0 \uc788\uc2b5\ub2c8\ub2e4. \uc774\uc6a9\uc5d0 \ubd88\ud3b8\uc744 \ub4dc\ub824 \uc8c4\uc1a1\ud569\ub2c8\ub2e4. \uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc774\uc6a9\ud574 \uc8fc\uc138\uc694.\n(c9000)";
			errorCode = "9001";

			return null;
		}

		protected void onCancelled(Long result) {
			super.onCancelled(result);
			// Runs instead of onPostExecute after cancelDownload, so a cancelled run broadcasts a
			// cancel, never an error; the flag is reset for the next run.
			broadcastCancel(currentBook, userCancel);
			userCancel = false;
		}

		protected void onPostExecute(Long result) {
			super.onPostExecute(result);

			// Success was already handled on the background thread (handleResponse calls
			// onDownloadComplete), so only errors are dispatched here.
			if (stopRequested) {
				return;
			}

			if (!hasError) {
				return;
			}

			AppLog.debug2("isError = " + errorCode);
			// Code 0001 (timeouts, aborted connections, SSL errors) starts the timed retry; under
			// the setting shown the retry window restarts from now.
			if (errorCode.equals("0001")) {
				AppLog.infoTagged("DownloadService", "");

				if(SettingInfo.getInstance().getAll_lte_yn().equals(""))
				{
					requestStartTime = System.currentTimeMillis();
				}

				scheduleRetry();
			} else if (errorCode.equals("5164")) {
				hasError = false;
				onDownloadComplete();
			} else {
				// Code 0003 also sends a server cancel; every code other than 0001 and 5164 ends
				// in an error broadcast.
				if (errorCode.equals("0003")) {
					sendCancelRequest(currentBook, "");
				} else if (errorCode.equals("0002")) {
					AppLog.infoTagged("DownloadService", "");
				}

				broadcastError(currentBook, errorMessage, errorCode);
			}
		}

		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
			broadcastProgress(currentBook, Integer.parseInt(progress[0]));
		}

		/**
		 * Called by the connectivity receiver: it records code 9002 and cancels through the outer
		 * cancelDownload without a user flag, so onCancelled reports a non-user cancel.
		 */
		public DownloadTask stopOnMobileChange(boolean stop) {
			networkStopped = stop;
			errorMessage = "";
			errorCode = "9002";
			userCancel = false;
			cancelDownload(false);
			return this;
		}

		public void setUserCancel(boolean cancel) {
			userCancel = cancel;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		private void fetchFile() {
			HttpURLConnection connection = null;
			try {
				URL url = new URL(currentBook.fileDownUrl);
				connection = (HttpURLConnection) url.openConnection();
				// 10 second connect and read timeouts; a timeout on connect falls into the 9000
				// catch below, one while reading is sorted in writeToFile.
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				connection.setRequestMethod("GET");

				// Applies the device headers; the returned connection replaces the local one.
				connection = DeviceUtil.Companion.applyHeaders(connection);

				int responseCode = connection.getResponseCode();
				// Only HTTP 200 is read as a file; any other status is an error whose code and
				// message come from the JSON error body when it has one.
				if (responseCode == 200) {
					handleResponse(connection);
					return;
				} else {
					hasError = true;
					try {
						String inputes = readStream(connection.getErrorStream());
						if (!inputes.equals("")) {
							JSONObject jsonData = new JSONObject(inputes);
							String resultCodeA = jsonData.getString("resultCode");
							String resultMsgA = jsonData.getString("resultMsg");
							errorCode = resultCodeA;
							errorMessage = resultMsgA;
						}

						AppLog.errorTagged(null, inputes);
					} catch (Exception e) {
						// An unreadable or non-JSON error body falls back to the HTTP status as
						// the error code, e.g. "404".
						errorCode = String.valueOf(responseCode);
						errorMessage = e.getMessage();
						AppLog.errorWithTrace(null, e);
					}
				}
			} catch (Exception e) {
				// Any failure opening the connection becomes code 9000 with a fixed message.
				hasError = true;
				errorMessage = "\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0\uc774 \ubd88\uc548\uc815\ud558\uc5ec \uc11c\ubc84 \uc811\uc18d\uc774 \uc9c0\uc5f0\ub418\uace0 \uc788\uc2b5\ub2c8\ub2e4. \uc774\uc6a9\uc5d0 \ubd88\ud3b8\uc744 \ub4dc\ub824 \uc8c4\uc1a1\ud569\ub2c8\ub2e4. \uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc774\uc6a9\ud574 \uc8fc\uc138\uc694.\n(c9000)";
				errorCode = "9000";
				AppLog.errorWithTrace(null, e);
			} finally {
				// Disconnect happens after handleResponse has finished copying and processing,
				// since that runs inside the try.
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		private void handleResponse(HttpURLConnection connection) {
			String fileDownTotalSize = connection.getHeaderField("Content-Length");

			// Type "006" drops any old cache file and skips size handling; other types broadcast
			// the total size before the copy.
			if (currentBook.stp.equals("006")) {
				deleteOldFile();
			} else {
				// Uses Content-Length unless the header is missing, "0" or "-1", then falls back
				// to getContentLength.
				long totalLength = fileDownTotalSize != null && !fileDownTotalSize.equals("0") && !fileDownTotalSize.equals("-1")
						? Long.parseLong(fileDownTotalSize) : (long) connection.getContentLength();
				currentBook.fileDownStatus = 2;
				// A size already stored on the book wins over the server's, and it is the divisor
				// for progress in writeToFile.
				if (currentBook.fileDownSize.equals("")) {
					currentBook.fileDownSize = String.valueOf(totalLength);
				}

				broadcastFileSize(currentBook, Long.parseLong(currentBook.fileDownSize));
			}

			// Completion runs right after the copy; onDownloadComplete itself skips all work when
			// the copy set hasError.
			writeToFile(connection);
			onDownloadComplete();
		}

		private String readStream(InputStream inputStream) throws IOException {
			StringBuilder stringBuilder = new StringBuilder();
			// Lines are joined without separators, which is enough for the single JSON error body
			// it reads.
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

			while (true) {
				String line = bufferedReader.readLine();
				if (line == null) {
					break;
				}
				stringBuilder.append(line);
			}

			return stringBuilder.toString();
		}

		private void deleteOldFile() {
			// Removes the existing cache file for this book by renaming it with "_Del" before
			// deletion; failures are only logged.
			File cacheFile = new File(AppConfig.getDownloadBookPath() + File.separator + BookInfo.getCacheFileName(currentBook));
			if (cacheFile.exists()) {
				try {
					File renamedFile = new File(cacheFile.getAbsolutePath() + "_Del");
					cacheFile.renameTo(renamedFile);
					DirectoryRemover.deleteDirectory(renamedFile);
				} catch (Exception ex) {
					AppLog.debugTagged(null, ex.toString());
				}
			}
		}

		private void onDownloadComplete() {
			if (!hasError) {
				BookInfo bookInfo = null;
				// Type "006" files are used as downloaded, with no prepare step.
				if (currentBook.stp.equals("006")) {
					bookInfo = currentBook;
				} else {
					// For file type "8" under the page-field condition shown, the book is reloaded
					// from the database by bookID using the decrypted preference value; if that
					// fails bookInfo stays null and goes to the prepare step as is.
					if (currentBook.fileType.equals("8")
							&& currentBook.pageDirection.equals("")
							&& currentBook.pageScroll.equals("")) {
						try {
							String didx = AppPreferences.Companion.getInstance().getDecryptedDieffect();
							bookInfo = BookDao.getInstance().selectBookInfoByOid(currentBook.bookID, didx);
						} catch (Exception ex) {
							AppLog.errorTagged("DownloadService" ,"onDownloadComplete_API_FILE_TYPE_ZIP :: " + ex);
						}
					} else {
						bookInfo = currentBook;
					}

					BookFileProcessor processing_Task = new BookFileProcessor();
					// A non-zero prepare result is handled as an unzip failure and stops the flow
					// before install.
					int fileState = processing_Task.prepareBook(bookInfo);

					if (fileState != 0) {
						/*해제하기 실패 예외처리*/
						handleUnzipError(fileState, bookInfo);
						return;
					}
				}
				finishDownload(bookInfo);
			}
		}

		private void finishDownload(BookInfo downInfo) {
			try {
				// Passes the total size of the download folder to the app's storage check; a
				// positive result counts as a shortage.
				long totalSize = StorageUtils.getFolderSize(new File(AppConfig.getDownloadBookPath()));
				long availableSize = EBookCaseApplication.getInstance().checkSdCardSpace(DownloadService.this, totalSize, downInfo, false, false);

				// A storage shortage reuses handleUnzipError with 32772, which sends a server
				// cancel and removes the cache file instead of installing.
				if (availableSize > 0) {
					errorMessage = downInfo.fileDownError;
					errorCode = downInfo.fileDownErrorCode;
					//저장공간여유확인
					handleUnzipError(32772, downInfo);
					return;
				}

				// Installs from the cache file, then deletes the cache entry by name.
				BookInstaller.installBook(downInfo, new File(AppConfig.getDownloadBookPath() + File.separator + BookInfo.getCacheFileName(downInfo)));
				FileUtil2.deleteFile(BookInfo.getCacheFileName(downInfo));
				ArrayList<BookInfo> totalBook = DownloadManager.getInstance().getActiveBooks();
				boolean has_book = false;

				// When the active list contains this book, every book in it gets this book's
				// showType saved, and the list is then cleared.
				if (totalBook != null && totalBook.size() > 0) {
					for (int i = 0; i < totalBook.size(); i++) {
						if (totalBook.get(i).bookID == downInfo.bookID) {
							has_book = true;
						}
					}

					if (has_book) {
						for (int i = 0; i < totalBook.size(); i++) {
							totalBook.get(i).showType = downInfo.showType;
							BookDao.getInstance().updateShowTypeWithBarcode(totalBook.get(i));
						}
						DownloadManager.getInstance().getActiveBooks().clear();
					}
				}

				// With the network up, completion goes through the server report, which broadcasts
				// completion when its reply arrives; otherwise it is broadcast at once.
				if (NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock()) {

					reportCompleteToServer(downInfo);
				} else {
					broadcastComplete(downInfo);
				}

			} catch (Exception ex) {
				AppLog.errorWithTrace(null, ex);
			}
		}

		private void writeToFile(HttpURLConnection connection) {
			InputStream input = null;
			FileOutputStream output = null;

			try {
				input = new BufferedInputStream(connection.getInputStream());

				try {
					// Marks the book as status 4 in the database before the copy; a database error
					// is logged and the copy still goes on.
					BookDao.getInstance().updateBookDownload(currentBook.barCode, currentBook.subBarcode,
							currentBook.fileType, currentBook.bookID, currentBook.progress,
							4, currentBook.fileDownUrl,
							currentBook.fileDownSize, currentBook.crttId, "");
				} catch (Exception ex) {
					AppLog.errorWithTrace(null, ex);
				}

				File cacheFile = new File(AppConfig.getDownloadBookPath() + File.separator + BookInfo.getCacheFileName(currentBook));
				// Recreates the folder and file if the cache file is missing.
				if (!cacheFile.exists()) {
					File downloadDir = new File(AppConfig.getDownloadBookPath());
					if (!downloadDir.exists()) {
						AppLog.info5("" + downloadDir.mkdirs());
					}

					if (!cacheFile.isFile()) {
						AppLog.info5("cache file = " + cacheFile.createNewFile());
					}
				}

				// Opening the stream truncates any earlier partial content, so each run writes the
				// file from the start.
				output = new FileOutputStream(cacheFile);
				String CHK = "";
				// Type "006" copies without progress updates because its total size is not
				// tracked.
				if (currentBook.stp.equals("006")) {
					byte[] data1 = new byte[8192];
					while (true) {
						int count = input.read(data1);
						// The loop keeps going only while not cancelled and no stop was requested;
						// a cancel from stopOnMobileChange sets isCancelled, so the loop ends even
						// though networkStopped is true.
						if ((count != -1 || networkStopped) && (!isCancelled()) && (!stopRequested)) {
							output.write(data1, 0, count);
						} else {
							break;
						}
					}
				} else {
					byte[] data = new byte[8192];
					long totalBytesRead = 0;
					long totalBytesToRead = Long.parseLong(currentBook.fileDownSize);
					while (true) {
						int bytesRead = input.read(data);
						if ((bytesRead != -1 || networkStopped) && ( ! isCancelled()) && ( ! stopRequested)) {
							totalBytesRead += bytesRead;
							output.write(data, 0, bytesRead);
							// Percent from the stored size, e.g. 250000 of 1000000 bytes gives 25;
							// values below zero are clamped to 0.
							double progress = (double) totalBytesRead / totalBytesToRead * 100.0;
							progress = progress > 0 ? progress : 0;

							publishProgress(String.valueOf((int) progress));
						} else {
							break;
						}
					}

					// A copy ended by a mobile switch becomes error 9002 and the flag is reset for
					// the next run.
					if (networkStopped) {
						hasError = true;
						networkStopped = false;
						errorMessage = "";
						errorCode = "9002";
					}
				}

				AppLog.debugTagged(CHK, "");
			} catch (Exception ex) {
				hasError = true;
				// The exception message decides the code: timeouts, aborted connections and SSL
				// errors give 0001 (retried); no space on the device gives the storage message
				// with an empty code; a mobile change gives 9002; anything else a fixed message
				// with an empty code.
				boolean result = ex.getMessage().matches(".*ETIMEDOUT.*");
				if (result) {
					errorMessage = "\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0\uc774 \ubd88\uc548\uc815\ud558\uc5ec \uc77c\uc2dc\uc801\uc73c\ub85c \uc11c\ubc84 \uc811\uc18d\uc774 \uc9c0\uc5f0\ub418\uace0 \uc788\uc2b5\ub2c8\ub2e4.\n\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0 \uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc2e0 \ud6c4 \ub2e4\uc2dc \ub2e4\uc6b4\ub85c\ub4dc \ud574 \uc8fc\uc138\uc694. \ub3d9\uc77c\ud55c \ud604\uc0c1\uc774 \ubc18\ubcf5\ub418\uba74 \uace0\uac1d\uc13c\ud130(0000-0000) \ub610\ub294 1:1 \ubb38\uc758\ub85c \uc790\uc138\ud55c \ub0b4\uc6a9\uc744 \ubcf4\ub0b4 \uc8fc\uc138\uc694.\n(c0001)";
					errorCode = "0001";
				} else if (ex.getMessage().matches(".*Software caused connection abort.*")) {
					errorMessage = "\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0\uc774 \ubd88\uc548\uc815\ud558\uc5ec \uc77c\uc2dc\uc801\uc73c\ub85c \uc11c\ubc84 \uc811\uc18d\uc774 \uc9c0\uc5f0\ub418\uace0 \uc788\uc2b5\ub2c8\ub2e4.\n\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0 \uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc2e0 \ud6c4 \ub2e4\uc2dc \ub2e4\uc6b4\ub85c\ub4dc \ud574 \uc8fc\uc138\uc694. \ub3d9\uc77c\ud55c \ud604\uc0c1\uc774 \ubc18\ubcf5\ub418\uba74 \uace0\uac1d\uc13c\ud130(0000-0000) \ub610\ub294 1:1 \ubb38\uc758\ub85c \uc790\uc138\ud55c \ub0b4\uc6a9\uc744 \ubcf4\ub0b4 \uc8fc\uc138\uc694.\n(c0001)";
					errorCode = "0001";
				} else {
					if (ex.getMessage().matches(".*SSLException.*") || ex.getMessage().matches(".*Connection timed out.*")) {
						errorMessage = "\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0\uc774 \ubd88\uc548\uc815\ud558\uc5ec \uc77c\uc2dc\uc801\uc73c\ub85c \uc11c\ubc84 \uc811\uc18d\uc774 \uc9c0\uc5f0\ub418\uace0 \uc788\uc2b5\ub2c8\ub2e4.\n\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0 \uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc2e0 \ud6c4 \ub2e4\uc2dc \ub2e4\uc6b4\ub85c\ub4dc \ud574 \uc8fc\uc138\uc694. \ub3d9\uc77c\ud55c \ud604\uc0c1\uc774 \ubc18\ubcf5\ub418\uba74 \uace0\uac1d\uc13c\ud130(0000-0000) \ub610\ub294 1:1 \ubb38\uc758\ub85c \uc790\uc138\ud55c \ub0b4\uc6a9\uc744 \ubcf4\ub0b4 \uc8fc\uc138\uc694.\n(c0001)";
						errorCode = "0001";
					} else {
						if (ex.getMessage().contains("ENOSPC")) {
							errorMessage = getString(R.string.c0003);
							errorCode = "";
						} else if (ex.getMessage().contains("MOBILE_CHANGE")) {
							errorMessage = "";
							errorCode = "9002";
						} else {
							errorMessage = "\uc77c\uc2dc\uc801\uc778 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4. \ubbf8\ub2e4\uc6b4\ub85c\ub4dc \uc0c1\ud0dc\uc774\ub354\ub77c\ub3c4 \ud30c\uc77c \uc0ad\uc81c \ud558\uc2e0 \ud6c4 \ub2e4\uc2dc \ub2e4\uc6b4\ub85c\ub4dc \ud574\uc8fc\uc138\uc694.\n\ub3d9\uc77c\ud55c \ud604\uc0c1\uc774 \ubc18\ubcf5\ub418\uba74 \uace0\uac1d\uc13c\ud130 (0000-0000) \ub610\ub294 1:1 \ubb38\uc758\ub85c \uc790\uc138\ud55c \ub0b4\uc6a9\uc744 \ubcf4\ub0b4 \uc8fc\uc138\uc694.\n(c0002)";
							errorCode = "";
						}
					}

				}

				// The error is also stored on the queue head so the queue shows it.
				BookInfo bookInfo = DownloadManager.getInstance().getDownloadQueue().get(0);
				bookInfo.fileDownError = errorMessage;
				bookInfo.fileDownErrorCode = errorCode;
				AppLog.errorWithTrace(null, ex);
			} finally {
				// Both streams are closed on every path; close errors are only logged.
				if (input != null) {
					try {
						input.close();
					} catch (Exception ex) {
						AppLog.errorWithTrace(null, ex);
					}
				}

				if (output != null) {
					try {
						output.close();
					} catch (Exception ex) {
						AppLog.errorWithTrace(null, ex);
					}
				}
			}
		}
	}
}
