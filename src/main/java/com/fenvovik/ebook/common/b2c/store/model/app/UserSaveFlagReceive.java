/*
 * Requests the save-flag rows for one user and device and passes them to a callback.
 * userSaveFlagReceive decrypts the stored user id and starts a GrabURL AsyncTask, which sends the
 * request off the UI thread and then checks the HTTP and XML result codes. Success returns the
 * rows together with the userId and deviceType this object was built with; any other outcome goes
 * through onCancelled to the error method.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fenvovik.ebook.common.b2c.common.CheckDoubleClick;
import com.fenvovik.ebook.common.b2c.common.Crypto;
import com.fenvovik.ebook.common.b2c.store.model.dto.EBookDocumentParam;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.util.ArrayList;

public class UserSaveFlagReceive extends EBookDocumentParam {
	private IUserSaveFlagReceive iUserSaveFlagReceive;
	private GrabURL grabUrl;

	/**
	 * Held as given, still encrypted; only the request uses the decrypted copy.
	 */
	private String userId = "";
	private String deviceType = "";

	public UserSaveFlagReceive() {
	}

	public UserSaveFlagReceive(Activity activity, IUserSaveFlagReceive iUserSaveFlagReceive, String userId, String deviceType) {
		this.activity = activity;
		this.iUserSaveFlagReceive = iUserSaveFlagReceive;

		this.userId = userId;
		this.deviceType = deviceType;
	}

	public void userSaveFlagReceive() {
		String getLoginId = "";

		try {
			getLoginId = Crypto.decrypt("CRYPTO_KEY_ID_PLACEHOLDER", userId);
		} catch (Exception e) {
			// A decryption failure returns silently: no task runs and neither callback is called.
			return;
		}

		EbookHttpRequest httpRequest = new EbookHttpRequest();
		httpRequest.setUserSaveFlagReceiveUrl(44, getLoginId, deviceType);

		// Async Task
		grabUrl = new GrabURL();
		grabUrl.setHttpRequest(httpRequest);
		grabUrl.execute();
	}

	public void asyncTaskCancel() {
		grabUrl.cancel(false);
	}

	// downloading asynctask
	private class GrabURL extends AsyncTask<String, Object, Object> {
		private String resCode;
		/**
		 * Built together with the task, so activity must already be set when userSaveFlagReceive
		 * runs.
		 */
		private ProgressDialog Dialog = new ProgressDialog(activity);
		private EbookHttpRequest httpRequest;

		protected void setHttpRequest(EbookHttpRequest httpRequest) {
			this.httpRequest = httpRequest;
		}

		protected void onPreExecute() {
			// progress dialog visible
			Dialog.setMessage("잠시만 기다려 주세요.");
			Dialog.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			Object requestData = null;

			httpRequest.requestHttpDocument();

			resCode = EbookHttpRequest.getHttpReturnCode();

			if (resCode.equals("00200")) {
				XmlStoreParserDataSub mXmlStoreParserDataSub;
				mXmlStoreParserDataSub = httpRequest.getXmlStoreParserData();

				resCode = String.format("00%s", mXmlStoreParserDataSub.strCode);
				if (resCode.equals("00200")) {
					// xml의 데이터 output, List형태
					requestData = (ArrayList<XmlStoreParserDataSub>) httpRequest.getXmlStoreParserList();
				} else if (resCode.equals("00400")) {
					// An XML code "400" arrives prefixed as "00400" and is reported as "9" through
					// onCancelled.
					resCode = String.valueOf(9);
				}
			} else {
				// Cancelling makes AsyncTask call onCancelled with the HTTP return code instead of
				// onPostExecute.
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

			if (resCode.equals("00200")) {
				ArrayList<XmlStoreParserDataSub> requestDataList = (ArrayList<XmlStoreParserDataSub>) result;
				// userId here is the encrypted field value, not the decrypted id sent to the
				// server.
				iUserSaveFlagReceive.requestSuccess4UserSaveFlagReceive(requestDataList, userId, deviceType);
			} else if (resCode.equals("00400")) {
				resCode = String.valueOf(9);
				onCancelled();
			} else {
				onCancelled();
			}
		}

		protected void onCancelled() {
			// 클릭 상태 class 상태로 관리, doubleclick 방지
			CheckDoubleClick.CLICK_STATUS = 0;

			iUserSaveFlagReceive.requestError4UserSaveFlagReceive(resCode, userId);

			// progress dialog를 닫음
			if (Dialog != null) {
				// This is the only dismissal on the cancel path, where onPostExecute never ran.
				Dialog.dismiss();
			}
		}
	}

}
