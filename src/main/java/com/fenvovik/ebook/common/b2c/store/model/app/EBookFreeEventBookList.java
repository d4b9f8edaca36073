/*
 * Requests the store's free-event book list and hands the parsed result back through the
 * IEBookFreeEventBookList callback. eBookFreeEventBookList reads the saved login, builds an
 * EbookHttpRequest and starts a GrabURL task. The task shows a non-cancelable progress dialog and
 * performs the request off the UI thread. It turns the reply into the status string resCode, and
 * on the UI thread either passes the list to requestSuccess4FreeEventBookList or passes resCode to
 * requestError4FreeEventBookList.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fenvovik.ebook.common.b2c.common.CheckDoubleClick;
import com.fenvovik.ebook.common.b2c.common.Crypto;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.store.model.dto.EBookDocumentParam;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.util.ArrayList;

public class EBookFreeEventBookList extends EBookDocumentParam{	
	
	/**
	 * Receives the list on success or the status code on failure; it is set only by the
	 * two-argument constructor.
	 */
	private IEBookFreeEventBookList iEBookFreeEventBookList;
	
	private GrabURL grabUrl;
	
	public EBookFreeEventBookList() {		
	}

	public EBookFreeEventBookList(Activity activity, IEBookFreeEventBookList iEBookFreeEventBookList) {
		this.activity				= activity;
		this.iEBookFreeEventBookList = iEBookFreeEventBookList;
	}
	
	/**
	 * 이북 온라인 서점 eBook 무료 이벤트 도서 리스트 요청
	 */
	public void eBookFreeEventBookList() {
		
		String strLoginID = "";
		String strLoginPW = "";
		
		try {			
			// An ID is kept only when a password is also stored; with an ID but no password, both
			// values stay empty.
			if(!HandlePreference.getLoginID().equals("")) {							 
				strLoginID = Crypto.decrypt("LOGIN_ID_KEY_PLACEHOLDER", HandlePreference.getLoginID());
				if(!HandlePreference.getLoginPW().equals("")) {
					strLoginPW = Crypto.decrypt("LOGIN_PW_KEY_PLACEHOLDER", HandlePreference.getLoginPW());
				}
				else {
					strLoginID = "";
				}
			}
		} 
		// 로그인 정보 복호화에 실패하면 안내 메시지를 띄우고 요청을 중단한다.
		catch (Exception cryptoException) {
			CustomAlertDialog.showAlertDialog(activity, CustomAlertDialog.SYSTEM_ACCOUNT_ERROR);
			return;
		}
		
		DebugSet.Debug("TAG", "EBookFreeEventBookList::eBookFreeEventBookList-id:"+strLoginID);
		EbookHttpRequest ehr = new EbookHttpRequest();
		
		// The URL must be set before the task starts, because doInBackground only sends what is
		// already configured on this request object.
		ehr.setFreeEventBookUrl(29, "2");
		
		grabUrl = new GrabURL();
		grabUrl.setHttpRequest(ehr);
		// The string argument is ignored by doInBackground; the request object carries everything
		// the task needs.
		grabUrl.execute(new String[]{""});
	}	
	
	/**
	 * ProgressDialog View
	 */
	private void viewProgressDialog(ProgressDialog dialog) {
		try {
            if(dialog == null)
                dialog = new ProgressDialog(activity);
            // Shows the dialog only when it is not already visible, and makes it non-cancelable so
            // the user waits for the task to end.
            if(dialog!=null && dialog.isShowing() == false){
            	dialog.setMessage(CustomAlertDialog.getAlertMessage(CustomAlertDialog.PLEASE_WAIT));
            	dialog.setCancelable(false);
            	dialog.show();
            }
        } catch(Exception e) { e.printStackTrace(); }
    }
	
	/**
	 * ProgressDialog Close
	 */
	private void closeProgressDialog(ProgressDialog dialog){
        try {
            if(dialog!=null && dialog.isShowing()) dialog.dismiss();
        } catch(Exception e) { e.printStackTrace(); }
	}	
	
	/**
	 * AsyncTask Grab URL
	 */
	private class GrabURL extends AsyncTask<String, Object, Object> {		
		/**
		 * Built together with the task object, from the outer activity, and shared by
		 * onPreExecute, onPostExecute and onCancelled.
		 */
		private ProgressDialog Dialog = new ProgressDialog(activity);
		private EbookHttpRequest httpRequest;		
		/**
		 * Holds a five-character status such as "00200", or "9"; on any failure path it is passed
		 * unchanged to the error callback.
		 */
		private String resCode;
		
		/**
		 * setHttpRequest
		 */
		protected void setHttpRequest(EbookHttpRequest ehr) {
			httpRequest = ehr;
		}		
		
		/**
		 * onPreExecute
		 */
		@Override
		protected void onPreExecute() {
			viewProgressDialog(Dialog);
	    }
		
		/**
		 * doInBackground
		 */		
		@Override
		protected Object doInBackground(String... params) {
			ArrayList<XmlStoreParserDataSub> result = null;			
			httpRequest.requestHttpDocument();
			resCode = EbookHttpRequest.getHttpReturnCode();
			// A failed HTTP request cancels the task, so AsyncTask runs onCancelled instead of
			// onPostExecute and reports the HTTP return code.
			if(!resCode.equals("00200")) {
        		cancel(false);
        	}
        	else {
        		XmlStoreParserDataSub xmlStoreParserDataSub = httpRequest.getXmlStoreParserData();
        		// Prefixes the server's own code with "00" so it compares in the same form as the
        		// HTTP code; e.g. "400" becomes "00400", which is then rewritten to "9".
        		resCode = String.format("00%s", xmlStoreParserDataSub.strCode); 
        		if(resCode.equals("00200")) {
            		result = httpRequest.getXmlStoreParserList();
            	}
        		else if(resCode.equals("00400")) {
            		resCode = String.valueOf(9);
            	}            	
        	}
			return result;
		}
		
		/**
		 * onProgressUpdate
		 */		
		@Override
		protected void onProgressUpdate(Object... params) {
			
		}
		
		/**
		 * onPostExecute
		 */		
		@Override
		protected void onPostExecute(Object result) {
			// Any code other than "00200", including the "9" set in doInBackground, goes to
			// onCancelled directly; closing the dialog again afterward does nothing, since
			// closeProgressDialog checks isShowing.
			if(resCode.equals("00200")) {
				ArrayList<XmlStoreParserDataSub> requestDataList = (ArrayList<XmlStoreParserDataSub>) result;
				iEBookFreeEventBookList.requestSuccess4FreeEventBookList(requestDataList);
        	}
			else if(resCode.equals("00400")) {
        		resCode = String.valueOf(9);
				onCancelled();
        	}
        	else {
        		onCancelled();
        	}
			closeProgressDialog(Dialog);
		}
		
		/**
		 * onCancelled
		 */		
		@Override
		protected void onCancelled() {
			// Resets the shared click guard so the user can send the request again.
			CheckDoubleClick.CLICK_STATUS = 0;
			iEBookFreeEventBookList.requestError4FreeEventBookList(resCode);				
			closeProgressDialog(Dialog);
		}
	}
}
