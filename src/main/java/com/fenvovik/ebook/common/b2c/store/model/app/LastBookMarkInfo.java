/*
 * Fetches the last bookmark record for one book and merges it into the given CommentInfo.
 * lastBookMarkInfo decrypts the user id held in the CommentInfo, builds the request from its
 * device type, barcodes, comment type and file type, and starts a GrabURL AsyncTask. The task
 * sends the request off the UI thread and checks the HTTP code, then the XML result code. On
 * success the first row's user id, date and device type are copied into the CommentInfo, which is
 * passed to the callback; otherwise onCancelled reports the code.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fenvovik.ebook.common.b2c.common.CheckDoubleClick;
import com.fenvovik.ebook.common.b2c.common.CommentInfo;
import com.fenvovik.ebook.common.b2c.common.Crypto;
import com.fenvovik.ebook.common.b2c.store.model.dto.EBookDocumentParam;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.util.ArrayList;

public class LastBookMarkInfo extends EBookDocumentParam {
	private ILastBookMarkInfo iLastBookMarkInfo;
	private GrabURL grabUrl;
	/**
	 * Changed in place on success, so the caller's own instance receives the server values.
	 */
	private CommentInfo commentInfo = null;

	public LastBookMarkInfo() {
	}

	public LastBookMarkInfo(Activity activity, ILastBookMarkInfo iLastBookMarkInfo, CommentInfo commentInfo) {
		this.activity = activity;
		this.iLastBookMarkInfo = iLastBookMarkInfo;
		this.commentInfo = commentInfo;
	}

	public void lastBookMarkInfo() {
		String userId = "";

		try {
			// commentInfo must be set, or this throws inside the try; any exception is reported
			// through the error callback.
			userId = Crypto.decrypt("CRYPTO_KEY_ID_PLACEHOLDER", commentInfo.getUserId());
		} catch (Exception e) {
			// "12" marks a failed user id decryption, and no task starts.
			iLastBookMarkInfo.requestError4LastBookMarkInfo("12");
			return;
		}

		EbookHttpRequest httpRequest = new EbookHttpRequest();
		// Only the exact string "pdf" maps to "P"; any other file type, "PDF" included, maps to
		// "E".
		httpRequest.setLastBookMarkInfoUrl(45, userId, commentInfo.getDeviceType(), commentInfo.getBarCode(), commentInfo.getSubBarcode(), commentInfo.getCommentType(), commentInfo.getFileType().equals("pdf") ? "P" : "E");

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
		private ProgressDialog Dialog = new ProgressDialog(activity);
		private EbookHttpRequest httpRequest;

		protected void setHttpRequest(EbookHttpRequest httpRequest) {
			this.httpRequest = httpRequest;
		}

		protected void onPreExecute() {
			// progress dialog visible
			if (!activity.isFinishing()) {
				Dialog.setMessage("잠시만 기다려 주세요.");
				Dialog.show();
			}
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
					resCode = String.valueOf(9);
				}
			} else {
				// After a failed HTTP code, AsyncTask calls onCancelled, not onPostExecute.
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
				// Only the first row is read, so a success reply must hold at least one row.
				commentInfo.setUserId(requestDataList.get(0).mXi.getUser_id());
				commentInfo.setDate(requestDataList.get(0).mXi.getRegDate());
				commentInfo.setDeviceType(requestDataList.get(0).mXi.getDevice_type());

				iLastBookMarkInfo.requestSuccess4LastBookMarkInfo(commentInfo);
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

			// The callback is used without a null check, so the three-argument constructor is
			// needed before any request.
			iLastBookMarkInfo.requestError4LastBookMarkInfo(resCode);

			// progress dialog를 닫음
			if (Dialog != null) {
				Dialog.dismiss();
			}
		}
	}
}
