/*
 * Sends the user's table-of-contents and gallery save flags to the server in the background and
 * reports the outcome through an IUserSaveFlagSend listener. The constructor stores the activity,
 * listener, encrypted user id and flags. Calling UserSaveFlagSend() decrypts the id, builds an
 * EbookHttpRequest and starts a GrabURL task. The task shows a progress dialog, runs the request
 * off the UI thread, and hands either the parsed result list or an error code back to the
 * listener. Each failure path resets CheckDoubleClick.CLICK_STATUS to 0 before reporting.
 * asyncTaskCancel needs UserSaveFlagSend() to have run first, because grabUrl stays null until
 * then.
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
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlType;

import java.util.ArrayList;

/****************************************
 * UserSaveFlagSend.java
 * - 목차, 갤러리 Flag 전송 클래스
**/
public class UserSaveFlagSend extends EBookDocumentParam{

	/**
	 * Set by UserSaveFlagSend() and kept so asyncTaskCancel can reach the running task.
	 */
	private GrabURL grabUrl;
	private IUserSaveFlagSend iUserSaveFlagSend; //콜백 리스너
	private String userId          = ""; //사용자 아이디(암호화)
	private String readFlag        = ""; //목차 저장 상태
	private String bookmarkFlag    = ""; //갤러리 저장 상태
	private String deviceType      = ""; //디바이스 타입
	
	public UserSaveFlagSend(){}
	
	/****************************************
	 *  생성자
	 **/
	public UserSaveFlagSend(Activity activity, IUserSaveFlagSend iUserSaveFlagSend,
			String userId, String readFlag, String bookmarkFlag, String deviceType){
		
		this.activity               = activity;
		this.iUserSaveFlagSend      = iUserSaveFlagSend;
		this.userId                 = userId;
		this.readFlag               = readFlag;
		this.bookmarkFlag           = bookmarkFlag;
		this.deviceType             = deviceType;
	}
	
	/****************************************
	 *  사용자 아이디 복호화 후 Flag 전송 요청
	 **/
	public void UserSaveFlagSend(){
		String decryptID;
		try{
			decryptID = Crypto.decrypt("YOUR_CRYPTO_KEY",userId);
		}catch(Exception e){
			//복호화 실패 시 요청하지 않음
			CheckDoubleClick.CLICK_STATUS = 0;
			// No server code exists at this point, so the listener gets an empty string as the
			// error code.
			iUserSaveFlagSend.requestError4UserSaveFlagSend("");
			return;
		}
		EbookHttpRequest ebookHttpRequest = new EbookHttpRequest();
		// A null read or bookmark flag is sent as "N", while deviceType is passed exactly as
		// given.
		ebookHttpRequest.setUserSaveFlagSendUrl(XmlType.USER_SAVE_FLAG_SEND_XML, decryptID, 
				readFlag != null ? readFlag : "N", bookmarkFlag != null ? bookmarkFlag : "N", deviceType);  
		grabUrl = new GrabURL();
		grabUrl.setHttpRequest(ebookHttpRequest);
		grabUrl.execute();
	}
	
	
	/****************************************
	 *  Flag 전송 비동기 통신
	 **/
	private class GrabURL extends AsyncTask<String, Object, Object> {

		/**
		 * Built from the outer activity when GrabURL is constructed, so activity must already be
		 * set when UserSaveFlagSend() creates the task.
		 */
		private ProgressDialog Dialog = new ProgressDialog(activity);

		private EbookHttpRequest ebookHttpRequest;
		private String resCode;

		protected void setHttpRequest(EbookHttpRequest ebookHttpRequest) {
			this.ebookHttpRequest = ebookHttpRequest;
		}

		// 처리 하기 전에 수행
		@Override
		protected void onPreExecute() {
			Dialog.setMessage("\uc7a0\uc2dc\ub9cc \uae30\ub2e4\ub824 \uc8fc\uc138\uc694.");
			Dialog.show();
		}

		// 서브 스레드로 처리하는 작업 부분
		@Override
		protected Object doInBackground(String... arg0) {
			
			Object res = null;
			
			ebookHttpRequest.requestHttpDocument();

			// The transport code comes from a static getter on EbookHttpRequest, not from this
			// instance.
			resCode = EbookHttpRequest.getHttpReturnCode();
			
			// Any transport code other than "00200" cancels the task, so the framework calls
			// onCancelled instead of onPostExecute and the listener receives that code.
			if (!resCode.equals("00200")) {
				cancel(false);
			}else{
				XmlStoreParserDataSub xmlStoreParserDataSub = ebookHttpRequest.getXmlStoreParserData();
				// The body status is given the "00" prefix to match the transport format; for
				// example, strCode "200" becomes "00200" and "400" becomes "00400".
				resCode = String.format("00%s",xmlStoreParserDataSub.strCode);
				
				if(resCode.equals("00200")){
					res = ebookHttpRequest.getXmlStoreParserList();
				}else if(resCode.equals("00400")){
					// A body status of 400 is reported as "9"; any other non-200 status stays as
					// "00" plus strCode, and res remains null.
					resCode = String.valueOf(9);
				}
			}
			
			return res;
		}

		// 진행 중 표현하고 싶을때
		@Override
		protected void onProgressUpdate(Object... arg1) {
		}

		// 처리가 끝난 이후 호출
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {

			if (Dialog != null) {
				Dialog.dismiss();
			}

			// Runs only when the task was not cancelled, which means the transport code was
			// "00200"; resCode then holds the prefixed body status.
			if (resCode.equals("00200")) { 
				// The unchecked cast depends on getXmlStoreParserList returning an ArrayList of
				// XmlStoreParserDataSub.
				ArrayList<XmlStoreParserDataSub> requestDataList = (ArrayList<XmlStoreParserDataSub>) result;
				iUserSaveFlagSend.requestSuccess4UserSaveFlagSend(requestDataList);
			}else if(resCode.equals("00400")){
				resCode = String.valueOf(9);
				onCancelled();
			}else{
				// Any other body status takes the same path as a cancellation, with resCode passed
				// as the error code.
				onCancelled();
			}
		}

		// 취소 시 호출
		@Override
		protected void onCancelled() {
			
			// Resets the shared CheckDoubleClick.CLICK_STATUS to 0, as the decryption-failure path
			// does.
			CheckDoubleClick.CLICK_STATUS = 0;
			iUserSaveFlagSend.requestError4UserSaveFlagSend(resCode);
			if (Dialog != null) {
				Dialog.dismiss();
			}
		}
	}

	public void asyncTaskCancel() {
		// Does not interrupt the background thread; once doInBackground returns, onCancelled
		// reports to the listener.
		grabUrl.cancel(false);
	}
}
