/*
 * Sends the free-download-completed request for a barcode list, using the saved login, and hands
 * the parsed reply to a callback. checkFreeDownloadCompleted decrypts the credentials and starts a
 * GrabURL AsyncTask. The task shows a non-cancelable progress dialog, sends the request off the UI
 * thread, then checks the HTTP return code and after it the XML result code. Success passes the
 * row list to the callback; every other outcome goes through onCancelled to the error method.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fenvovik.ebook.common.b2c.common.CheckDoubleClick;
import com.fenvovik.ebook.common.b2c.common.Crypto;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.store.model.dto.EBookDocumentParam;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.util.ArrayList;

public class FreeDownloadComplete extends EBookDocumentParam {
	private IFreeDownloadComplete iFreeDownloadComplete;
	private String barCodes;
	private int barCodeCount;
	/**
	 * Set only by checkFreeDownloadCompleted, so asyncTaskCancel, asyncTaskWait and
	 * asyncTaskNotify need that call first.
	 */
	private GrabURL grabUrl;

	public FreeDownloadComplete() {
	}

	public FreeDownloadComplete(Activity activity, IFreeDownloadComplete iFreeDownloadComplete, String barCodes, int barCodeCount) {
		this.activity = activity;
		this.iFreeDownloadComplete = iFreeDownloadComplete;
		this.barCodes = barCodes;
		this.barCodeCount = barCodeCount;
	}

	public void checkFreeDownloadCompleted() {
		String getLoginId = "";
		String getLoginPw = "";

		// If either decryption throws, the account-error alert shows and no request or callback
		// follows.
		try {
			getLoginId = Crypto.decrypt("CRYPTO_KEY_ID_PLACEHOLDER", HandlePreference.getLoginID());
			getLoginPw = Crypto.decrypt("CRYPTO_KEY_PW_PLACEHOLDER", HandlePreference.getLoginPW());
		} catch (Exception e) {
			CustomAlertDialog.showAlertDialog(activity, CustomAlertDialog.SYSTEM_ACCOUNT_ERROR);
			return;
		}

		EbookHttpRequest httpRequest = new EbookHttpRequest();
		httpRequest.setFreeDownloadCompletedUrl(30, getLoginId, getLoginPw, barCodes, barCodeCount, "2");

		// Async Task
		grabUrl = new GrabURL();
		// An AsyncTask can execute only once, so each call needs a fresh GrabURL.
		grabUrl.setHttpRequest(httpRequest);
		grabUrl.execute("");
	}

	public void asyncTaskCancel() {
		grabUrl.cancel(false);
	}

	public void asyncTaskWait() {
		try {
			synchronized (grabUrl) { // thread를 静止(대기)시킴
				// wait must hold the monitor of grabUrl, hence the synchronized block on that same
				// object.
				grabUrl.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void asyncTaskNotify() {
		synchronized (grabUrl) { // thread 大機(정지)상태를 再 活性化시킴
			grabUrl.notify();
		} // 어떤 동기화 block에서도 진입하여 있지 않을 때, 호출하지 않는다
	}

	public void asyncTaskFinalize() {
		try {
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// downloading asynctask
	private class GrabURL extends AsyncTask<String, Object, Object> {
		private String resCode;
		private ProgressDialog Dialog = new ProgressDialog(activity);
		private EbookHttpRequest httpRequest;

		protected void setHttpRequest(EbookHttpRequest httpRequest) {
			this.httpRequest = httpRequest;
		}

		protected void onPreExecute() {
			// progress dialog visible
			Dialog.setMessage(CustomAlertDialog.getAlertMessage(CustomAlertDialog.PLEASE_WAIT));
			// Not cancelable, so only onPostExecute or onCancelled closes it.
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			Object requestData = null;
			httpRequest.requestHttpDocument();

			resCode = EbookHttpRequest.getHttpReturnCode();

			if (resCode.equals("00200")) {
				XmlStoreParserDataSub mXmlStoreParserDataSub = httpRequest.getXmlStoreParserData();

				// Prefixes the XML code so both levels compare alike, e.g. strCode "200" gives
				// "00200", and "400" gives "00400", which then becomes "9".
				resCode = String.format("00%s", mXmlStoreParserDataSub.strCode);
				if (resCode.equals("00200")) {
					// xml의 데이터 output, List형태
					requestData = (ArrayList<XmlStoreParserDataSub>) httpRequest.getXmlStoreParserList();
				} else if (resCode.equals("00400")) {
					resCode = String.valueOf(9);
				}
			} else {
				// A failed HTTP code cancels the task, so AsyncTask calls onCancelled instead of
				// onPostExecute, with resCode still holding the HTTP code.
				cancel(false);
			}
			return requestData;
		}

		@Override
		protected void onProgressUpdate(Object... values) {

		}

		@SuppressWarnings("unchecked")
		protected void onPostExecute(Object result) {
			if (Dialog != null) {
				// progress dialog를 닫음
				Dialog.dismiss();
			}

			// Any code other than "00200" ends in onCancelled, so the callback sees it through
			// requestError4FreeDownloadComplete.
			if (resCode.equals("00200")) {
				ArrayList<XmlStoreParserDataSub> requestDataList = (ArrayList<XmlStoreParserDataSub>) result;
				if (iFreeDownloadComplete != null) {
					iFreeDownloadComplete.requestSuccess4FreeDownloadComplete(requestDataList);
				}
			} else if (resCode.equals("00400")) {
				resCode = String.valueOf(9);
				onCancelled();
			} else {
				onCancelled();
			}
		}

		/**
		 * Runs on the UI thread, either from AsyncTask after cancel(false) or directly from
		 * onPostExecute for any code but "00200".
		 */
		protected void onCancelled() {
			// 클릭 상태 class 상태로 관리, doubleclick 방지
			CheckDoubleClick.CLICK_STATUS = 0;

			if (iFreeDownloadComplete != null) {
				iFreeDownloadComplete.requestError4FreeDownloadComplete(resCode);
			}

			// progress dialog를 닫음
			if (Dialog != null) {
				// On the cancel path onPostExecute never ran, so this is the only dismissal there.
				Dialog.dismiss();
			}
		}
	}
}
