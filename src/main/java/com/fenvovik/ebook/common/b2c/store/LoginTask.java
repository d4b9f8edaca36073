/*
 * Sends the entered ID and password to the server on a background thread and applies the result on
 * the UI thread. onPreExecute shows the progress dialog. doInBackground checks the HTTP return
 * code and then the server's own code; on failure it stores the reason and calls cancel(false), so
 * AsyncTask runs onCancelled instead of onPostExecute. onPostExecute saves the encrypted
 * credentials, closes the login popup, registers push data when enabled, matches the preferences
 * to the popup's checkboxes and calls the caller's callback. It relies on the static popup state
 * that LoginDialog.PopLoginView sets.
 */
package com.fenvovik.ebook.common.b2c.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.CheckBox;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CheckDoubleClick;
import com.fenvovik.ebook.common.b2c.common.Crypto;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.StringUtil;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequestError;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

/**
 * @param httpRequest - 이북 HTTP Request Object
 * @param resCode - 이북 서버 처리 결과 코드
 * @param inputID - 회원 아이디
 * @param inputPW - 회원 패스워드
 * @param loginControl - 로그인후 연속 작업을 위한 콜백 인터페이스
 * @param sel - Tab Index
 * */
class LoginTask extends AsyncTask<String, Object , Object>
{
	private EbookHttpRequest httpRequest;
	
	private String resCode;
	
	private String inputID,inputPW;
	
	private final Activity activity;
	
	private ProgressDialog Dialog;
	
	private String returnMsg;
	
	private String errorCode;
	
	private final ILoginControl loginControl;
	
	private final int sel;
	
	public LoginTask(String id, String pw, Activity activity, ILoginControl control, int i)
	{
		this.activity = activity;
		loginControl = control;
		sel = i;
		// Created on the calling thread, then shown and closed through LoginDialog's helpers in
		// onPreExecute, onPostExecute and onCancelled.
		Dialog = new ProgressDialog(activity);
		
		returnMsg = "";
		errorCode = "";
		
		inputID = "";
		inputPW = "";
		
		inputID = id;
		inputPW = pw;
	}
	
	@Override
	protected void onPreExecute() 
	{
		LoginDialog.viewProgressDialog(Dialog);
	}
	
	/* 인증 요청 */
	@Override
	protected Object doInBackground(String... params) 
	{
		EbookHttpRequest httpRequest = new EbookHttpRequest();
		httpRequest.setCheckAccountUrl(8,inputID, inputPW);
		httpRequest.requestHttpDocument();	

		// When the request does not return 00200, the request's message and code are kept for
		// onCancelled; after cancel(false), onPostExecute is not called.
		if( EbookHttpRequest.getHttpReturnCode().equals("00200") == false)
		{
			returnMsg = EbookHttpRequest.getReturnMsg();
			errorCode = EbookHttpRequest.getHttpReturnCode();
			cancel(false);
			return false;
		}
		else
		{
			XmlStoreParserDataSub xmlStoreParserDataSub = httpRequest.getXmlStoreParserData();

			// The server code gets a 00 prefix to match the HTTP code format. A code of 400
			// becomes 00400 and maps to message 9; any other non-200 code, such as 500, maps to
			// 30.
			resCode = String.format("00%s", xmlStoreParserDataSub.strCode);

			if( !resCode.equals("00200") )
			{
				if(resCode.equals("00400"))
				{
					errorCode = String.valueOf(9);
				}
				else
				{
					errorCode = String.valueOf(30);
				}

				EbookHttpRequestError.ebookHttpRequestError(resCode, activity);
				cancel(false);
				return false;
			}
		}

		return null;
	}

	// 인증 성공후 작업
	@Override
	protected void onPostExecute(final Object result) 
	{
		LoginDialog.closeProgressDialog(Dialog);

		// This is set before the checks below, so both conditions that test mIsLogin are true on
		// every successful login.
		TabMenu.mIsLogin = true;

		// 1.id ->encode -->preference

		if(TabMenu.mIsLogin || LoginDialog.popSaveID)
		{
			try
			{
				String encryptID = Crypto.encrypt("YOUR_ID_CRYPTO_KEY", inputID);
				HandlePreference.setPopID(encryptID);
				HandlePreference.setPopSaveID(true);
			}
			catch(Exception e)
			{
				DebugSet.Error("KYB_EB_STORE", "Store PopLoginView() Exception " + e.getMessage());
			}
		}

		// 2.id pw nonCOLLET -->name pref

		try
		{
			// The encrypted ID and password are stored and auto-login is turned on here; the
			// checkbox checks further down turn auto-login and save-ID back off when their boxes
			// are unchecked.
			if(TabMenu.mIsLogin || LoginDialog.popAutoLogin)
			{
				String encryptID = Crypto.encrypt("YOUR_ID_CRYPTO_KEY", inputID);
				HandlePreference.setLoginID(encryptID);

				String encryptPW = Crypto.encrypt("YOUR_PW_CRYPTO_KEY", inputPW);
				HandlePreference.setLoginPW(encryptPW);

				HandlePreference.setAutoLogin(true);
			}
			else
			{
				String encryptID = Crypto.encrypt("YOUR_ID_CRYPTO_KEY", inputID);
				HandlePreference.setLoginID(encryptID);

				String encryptPW = Crypto.encrypt("YOUR_PW_CRYPTO_KEY", inputPW);
				HandlePreference.setLoginPW(encryptPW);
				HandlePreference.setAutoLogin(false);
			}
		}
		catch(Exception e)
		{
			DebugSet.Error("KYB_EB_STORE", "Store PopLoginView() Exception " + e.getMessage());
		}

		// popview close
		
		if(LoginDialog.wndAlert != null)
		{
			LoginDialog.wndAlert.dismiss();
		}

		// 푸시 사용자 정보 등록
		try
		{
			String encryptID = Crypto.encrypt("YOUR_ID_CRYPTO_KEY", inputID);

			final EbookHttpRequest httpRequest = new EbookHttpRequest();

			if(HandlePreference.getPushOption()) 
			{
				httpRequest.setPushAddUserInfoUrl(36, inputID, HandlePreference.getRegistrationID(), "2");
				// A network request: sent off the UI thread, on the serial executor the later
				// requests queue on, so it still goes first.
				AsyncTask.execute(new Runnable()
				{
					public void run()
					{
						httpRequest.requestHttpDocument();
					}
				});
			}
		}
		catch(Exception e)
		{
			DebugSet.Error("KYB_EB_STORE", "Store encryptID Exception " + e.getMessage());
		}

		// Reads the popup's checkboxes through LoginDialog.loginView, so the final preferences
		// follow the boxes as they were at login. An unchecked auto-login box undoes the
		// setAutoLogin(true) above.
		CheckBox autoLogin = (CheckBox)LoginDialog.loginView.findViewById(R.id.pop_auto_login);
		if(!autoLogin.isChecked())
		{
			HandlePreference.setAutoLogin(false);
		}

		CheckBox pwCheckBox = (CheckBox)LoginDialog.loginView.findViewById(R.id.pop_save_id);
		// An unchecked save-ID box likewise clears the save-ID flag set earlier, but the encrypted
		// ID stays stored.
		if(!pwCheckBox.isChecked())
		{
			HandlePreference.setPopSaveID(false);
		}
			
		// The callback is optional; with null the popup is still closed but no follow-up runs.
		if(loginControl != null)
		{
			LoginDialog.ClearKeyPad();
			loginControl.processAfterLogin(sel);
		}
	}

	// 인증 실패
	@Override
	protected void onCancelled() 
	{
		LoginDialog.closeProgressDialog(Dialog);

		TabMenu.mIsLogin = false;

		// 상태 복귀		
		if (StringUtil.getStringCheck(returnMsg))
		{
			CustomAlertDialog.checkLoginDialog(activity, "알림", returnMsg, true);
		}
		else if (StringUtil.getStringCheck(errorCode) && !errorCode.startsWith("00"))
		{
			CustomAlertDialog.checkLoginDialog(activity, Integer.valueOf(errorCode), true);
		}
		else
		{
			CustomAlertDialog.checkLoginDialog(activity, 2, true);
			CheckDoubleClick.CLICK_STATUS = 0;
		}			
	}
}
