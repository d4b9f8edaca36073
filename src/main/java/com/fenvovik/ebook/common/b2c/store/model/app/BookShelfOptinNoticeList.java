/*
 * Loads a notice list on an AsyncTask while a ProgressDialog is shown, then passes the parsed list
 * or an error code to IBookShelfOptionNoticeList. The list is delivered from onProgressUpdate
 * before the task finishes; onPostExecute then starts NoneWorkProcessDialog, which changes the
 * message and keeps the dialog up for two seconds before dismissing it. Any unsuccessful outcome
 * cancels the task, so onCancelled runs instead of onPostExecute, resets
 * CheckDoubleClick.CLICK_STATUS, reports resCode and dismisses the dialog.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.fenvovik.ebook.common.b2c.common.CheckDoubleClick;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.util.ArrayList;

/**
 * <pre>
 *기능		: 개인화 설정 목록 Thread 처리
 * </pre>
 */
public class BookShelfOptinNoticeList {
	
	private GrabURL grabUrl;
	private Context context;
	private IBookShelfOptionNoticeList iBookShelfOptionNoticeList;
	private ProgressDialog Dialog = null;
	
	
	/**
	 * Only the two-argument constructor sets the dialog and callback that the tasks use.
	 */
	public BookShelfOptinNoticeList() {
		
	}
	
	public BookShelfOptinNoticeList(Context context, IBookShelfOptionNoticeList iBookShelfOptionNoticeList) {
		this.context = context;
		this.iBookShelfOptionNoticeList = iBookShelfOptionNoticeList;
		this.Dialog = new ProgressDialog(context);
	}
	
	public void bookShelfOptinNoticeList() {

		EbookHttpRequest httpRequest = new EbookHttpRequest();
		httpRequest.setOptionNoticeURL(46, "2");
		
		grabUrl = new GrabURL();
		grabUrl.setHttpRequest(httpRequest);
		grabUrl.execute("");
	}
	
	public void asyncTaskCancel() {
		grabUrl.cancel(false);
	}
	
	private class GrabURL extends AsyncTask<String, Object, Object> {
		private String resCode;
		private EbookHttpRequest httpRequest;
		
		protected void setHttpRequest(EbookHttpRequest httpRequest) {
			this.httpRequest = httpRequest;
		}
		
		@Override
		protected void onPreExecute() {
			Dialog.setMessage("잠시만 기다려 주세요.");
			Dialog.show();
		}
			
		@Override
		protected Object doInBackground(String... params) {
				
			httpRequest.requestHttpDocument();
			
			resCode = EbookHttpRequest.getHttpReturnCode();
			
			// The return code is read from a static on EbookHttpRequest, not from this request
			// instance; anything but "00200" cancels with that code.
			if (!resCode.equals("00200")) {
				asyncTaskCancel();
			} else {
				XmlStoreParserDataSub xmlStoreParserDataSub = httpRequest.getXmlStoreParserData();
				// The server code is prefixed to five characters, for example "200" becomes
				// "00200" and "400" becomes "00400", which is then reported as "9".
				resCode = String.format("00%s", xmlStoreParserDataSub.strCode);
				if (resCode.equals("00200")) {
					ArrayList<XmlStoreParserDataSub> requestDataList = httpRequest.getXmlStoreParserList();
					publishProgress(requestDataList);
				} else if (resCode.equals("00400")) {
					resCode = String.valueOf(9);
					asyncTaskCancel();
				} else {
					asyncTaskCancel();
				}
			}
			return null;
		}
	
		@Override
		protected void onProgressUpdate(Object... values) {
			ArrayList<XmlStoreParserDataSub> requestDataList = (ArrayList<XmlStoreParserDataSub>) values[0];
			iBookShelfOptionNoticeList.requestSuccess4NoticeList(requestDataList);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Runs only when the task was not cancelled, that is after the list was published.
			new NoneWorkProcessDialog().execute("");
		}
		
		@Override
		protected void onCancelled() {
			CheckDoubleClick.CLICK_STATUS = 0;
			iBookShelfOptionNoticeList.requestError4NoticeList(resCode);
			if (Dialog != null) {
				Dialog.dismiss();
			}
		}
	}
	
	public class NoneWorkProcessDialog extends AsyncTask<Object, Object, Object> {
		
		@Override
		protected void onPreExecute() {
			Dialog.setMessage("데이터 로드 중.");
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// Keeps the dialog visible for about two seconds after the list was handed over.
			SystemClock.sleep(2000);
			return null;
		}
	
		@Override
		protected void onProgressUpdate(Object... values) {
			
		}
		
		/* 
		 * 데이터 로드창 해제
		 */
		@Override
		protected void onPostExecute(Object result) {
			if (Dialog != null) {
				Dialog.dismiss();
			}
		}
		
		@Override
		protected void onCancelled() {
			
		}
	}
}
