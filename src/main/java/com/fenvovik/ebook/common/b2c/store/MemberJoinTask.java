/*
 * Fetches the sign-up URL on a background thread and opens it with an ACTION_VIEW intent.
 * onPreExecute and onPostExecute show and close the progress dialog through LoginDialog's helpers.
 * doInBackground returns the URL on success. On failure it records returnMsg or errorCode and
 * calls cancel(false), so onCancelled shows the error and onPostExecute does not run.
 */
package com.fenvovik.ebook.common.b2c.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.fenvovik.ebook.common.b2c.common.CheckDoubleClick;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.StringUtil;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequestError;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

/**
 * @param httpRequest - 이북 HTTP Request Object
 * @param resCode - 이북 서버 처리 결과 코드
 * */
class MemberJoinTask extends AsyncTask<String, Object , Object>
{
	private EbookHttpRequest httpRequest;
	
	private String resCode;	
	
	private final Activity activity;
	
	private ProgressDialog Dialog;
	
	private String returnMsg;
	
	private String errorCode;
	
	
	MemberJoinTask(Activity activity)
	{
		this.activity = activity;
		Dialog = new ProgressDialog(activity);
		
		returnMsg = "";
		errorCode = "";
	}

	@Override
	protected void onPreExecute() 
	{
		LoginDialog.viewProgressDialog(Dialog);
	}	

	@Override
	protected Object doInBackground(String... params) 
	{
		String joinUrl = null;

		try
		{
				EbookHttpRequest httpRequest = new EbookHttpRequest();
				httpRequest.setMemberJoinUrl(7);
				httpRequest.requestHttpDocument();	
				resCode = EbookHttpRequest.getHttpReturnCode();
			
				if(resCode.equals("00200") == false)
				{
					returnMsg = EbookHttpRequest.getReturnMsg();
					errorCode = EbookHttpRequest.getHttpReturnCode();
					
					// Decides what onCancelled will show: the server message when present, else
					// the HTTP code with leading zeros dropped (0401 becomes 401), else code 2. A
					// non-numeric code throws here and ends in the catch block below.
					if (StringUtil.getStringCheck(returnMsg)) //<code> 정보와 <msg> 정보가 있는경우
					{
						cancel(false);
					} 
					else if (StringUtil.getStringCheck(errorCode) && !errorCode.startsWith("00")) //  <code>정보만 받은 경우
					{
						errorCode = String.valueOf(Integer.valueOf(errorCode));
						cancel(false);
					} 
					else //그외의 경우
					{
						errorCode = String.valueOf(2);
						cancel(false);
					}					
				}
				else
				{
					XmlStoreParserDataSub xmlStoreParserDataSub = httpRequest.getXmlStoreParserData();	
							
					// The same 00 prefix as in LoginTask, so a server code of 200 becomes 00200.
					resCode = String.format("00%s", xmlStoreParserDataSub.strCode);
					
					if( resCode.equals("00200") )
					{
						// The join URL is read from the first entry of the parsed list.
						XmlStoreParserDataSub xmlParser = (XmlStoreParserDataSub)httpRequest.getXmlStoreParserList().get(0);
						joinUrl = xmlParser.mXi.getJoinUrl();
						
						if( resCode.equals("00200") == false )
						{
							if( resCode.equals("00400") )
							{
								errorCode = String.valueOf(9);													
							}
							else
							{
								errorCode = String.valueOf(30);
							}
							cancel(false);
						}						
					}
					else
					{
						// Server code 400 maps to message 9; any other non-200 code maps to 30.
						if( resCode.equals("00400") )
						{
							errorCode = String.valueOf(9);
						}
						else
						{
							errorCode = String.valueOf(30);
						}
						cancel(false);
					}
				}
		} 
		catch(Exception e)
		{
			DebugSet.Error("KYB_EB_STORE", "Store PopLoginView() Exception " + e.getMessage());
			// Any exception ends in a cancelled task, carrying whatever returnMsg and errorCode
			// were set before it.
			cancel(false);
		}	

		// Null on every failure path; after cancel(false) AsyncTask skips onPostExecute, so the
		// value only matters on success.
		return joinUrl;
	}
	
	@Override
	protected void onPostExecute(final Object result) 
	{
		// 회원 가입 누를 경우 dialog 닫기 
		LoginDialog.closeProgressDialog(Dialog);

		String url = (String)result;
			
		// A null or empty URL opens nothing, though the progress dialog is still closed.
		if(url != null &&url.length() > 0)
		{	
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
		}
	}
	
	@Override
	protected void onCancelled() 
	{
		LoginDialog.closeProgressDialog(Dialog);
		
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
			// Reached when neither a message nor a code passing the check above was recorded;
			// errorCode goes to EbookHttpRequestError as it is, and the double-click guard is
			// reset.
			EbookHttpRequestError.ebookHttpRequestError(errorCode, activity);
			CheckDoubleClick.CLICK_STATUS = 0;
		}			
	}
}
