/*
 * Maps a five-character error code to an alert. The first method shows a CustomAlertDialog
 * message. The second shows the message through showAndFinishDialog, with the context cast to
 * Activity. Both methods test the same codes in the same order and choose the same dialog
 * constant: "00400" and "00443" give REQUEST_ERROR, "00401" gives LOGIN_INFO_MATCHE, "00404" gives
 * NOT_EXIST_DOCUMENT, "00500" gives SERVER_ERROR, and "00444" or any other code gives
 * NETWORK_PROBLEM. Each matched code is also logged with a text label; unmatched codes are not
 * logged.
 */
package com.fenvovik.ebook.common.b2c.store.parser.app;

import android.app.Activity;
import android.content.Context;

import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;

public class EbookHttpRequestError {
	
	
	/**
	 * errorCode must not be null, because equals is called on it; a code such as "9" or "" matches
	 * no branch and shows NETWORK_PROBLEM.
	 */
	public static void ebookHttpRequestError(String errorCode, Context mContext){
		
		String errorType;
		
		if(errorCode.equals("00400")){
			
			errorType = "XmlErrorType.BAD_REQUEST";
			
			DebugSet.Debug("Log Test", errorType);
			
			CustomAlertDialog.showAlertDialog(mContext, CustomAlertDialog.REQUEST_ERROR);
			
		}else if(errorCode.equals("00401")){
			
			errorType = "XmlErrorType.UNAUTHORIZED";
			
			DebugSet.Debug("Log Test", errorType);
			
			CustomAlertDialog.showAlertDialog(mContext, CustomAlertDialog.LOGIN_INFO_MATCHE);
			
		}else if(errorCode.equals("00404")){
			
			errorType = "XmlErrorType.NOT_FOUND";
			
			DebugSet.Debug("Log Test", errorType);
			
			CustomAlertDialog.showAlertDialog(mContext, CustomAlertDialog.NOT_EXIST_DOCUMENT);
			
		}else if(errorCode.equals("00500")){
			
			errorType = "XmlErrorType.SERVER_ERROR";
			
			DebugSet.Debug("Log Test", errorType);
			
			CustomAlertDialog.showAlertDialog(mContext, CustomAlertDialog.SERVER_ERROR);
			
		}else if(errorCode.equals("00443")){
			
			// "00443" is logged with the server-error label but shows the request-error dialog.
			errorType = "XmlErrorType.SERVER_ERROR";
			
			DebugSet.Debug("Log Test", errorType);
			
			CustomAlertDialog.showAlertDialog(mContext, CustomAlertDialog.REQUEST_ERROR);
			
		}else if(errorCode.equals("00444")){

			errorType = "XmlErrorType.SERVER_ERROR";
			
			DebugSet.Debug("Log Test", errorType);
			
			// "00444" shows the same dialog as an unmatched code, but unlike an unmatched code it
			// is logged.
			CustomAlertDialog.showAlertDialog(mContext, CustomAlertDialog.NETWORK_PROBLEM);

		}else{
			
			CustomAlertDialog.showAlertDialog(mContext, CustomAlertDialog.NETWORK_PROBLEM);
			
		}
	}
	
	/**
	 * 지정된 값에 따라 AlertDialog Show 후 Activity 종료
	 * @param errorCode
	 * @param mContext
	 * */
	public static void ebookHttpRequestErrorAndFinish(String errorCode, Context mContext){
		// mContext must be an Activity; otherwise the cast throws ClassCastException after logging
		// and before any dialog appears.
		String errorType;
		
		if(errorCode.equals("00400")){
			
			errorType = "XmlErrorType.BAD_REQUEST";
			
			DebugSet.Debug("Log Test", errorType);
			
			CustomAlertDialog.showAndFinishDialog(mContext, CustomAlertDialog.REQUEST_ERROR, (Activity)mContext);
			
		}else if(errorCode.equals("00401")){
			
			errorType = "XmlErrorType.UNAUTHORIZED";
			
			DebugSet.Debug("Log Test", errorType);
			
			CustomAlertDialog.showAndFinishDialog(mContext, CustomAlertDialog.LOGIN_INFO_MATCHE, (Activity)mContext);
			
		}else if(errorCode.equals("00404")){
			
			errorType = "XmlErrorType.NOT_FOUND";
			
			DebugSet.Debug("Log Test", errorType);
			
			CustomAlertDialog.showAndFinishDialog(mContext, CustomAlertDialog.NOT_EXIST_DOCUMENT, (Activity)mContext);
			
		}else if(errorCode.equals("00500")){
			
			errorType = "XmlErrorType.SERVER_ERROR";
			
			DebugSet.Debug("Log Test", errorType);
			
			CustomAlertDialog.showAndFinishDialog(mContext, CustomAlertDialog.SERVER_ERROR, (Activity)mContext);
			
		}else if(errorCode.equals("00443")){
			
			errorType = "XmlErrorType.SERVER_ERROR";
			
			DebugSet.Debug("Log Test", errorType);
			
			CustomAlertDialog.showAndFinishDialog(mContext, CustomAlertDialog.REQUEST_ERROR, (Activity)mContext);
			
		}else if(errorCode.equals("00444")){

			errorType = "XmlErrorType.SERVER_ERROR";
			
			DebugSet.Debug("Log Test", errorType);
			
			CustomAlertDialog.showAndFinishDialog(mContext, CustomAlertDialog.NETWORK_PROBLEM, (Activity)mContext);
			
		}else{
			
			// Unmatched codes, including an empty one, end here without a log entry.
			CustomAlertDialog.showAndFinishDialog(mContext, CustomAlertDialog.NETWORK_PROBLEM, (Activity)mContext);
			
		}
	}
}
