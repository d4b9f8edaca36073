/*
 * HTTP-communication exception that logs itself when it is built. Each constructor stores its
 * arguments through BizException, then calls pringBizException. That method logs the code, and the
 * message joined with a fixed text looked up from the code. It prints no stack trace for the
 * wrapped throwable.
 */
package com.fenvovik.ebook.common.b2c.common.exception;

import com.fenvovik.ebook.common.b2c.common.DebugSet;

/**
 * HTTP 통신 관련 Exception Class
 * 
 */
public class FenvovikHttpException extends BizException {
	private static final long serialVersionUID = -3536643413797735838L;
	
	public FenvovikHttpException(String errCode, String errMsg, Throwable ex){
		super(errCode, errMsg, ex);
		pringBizException();
	}
	
	public FenvovikHttpException(String errCode, String errMsg){
		super(errCode, errMsg);
		pringBizException();
	}

	public FenvovikHttpException(String errCode, Throwable ex){
		super(errCode, ex);
		pringBizException();
	}
	
	public FenvovikHttpException(Throwable ex){
		super(ex);
		pringBizException();
	}
	
	public FenvovikHttpException(String errCode){
		super(errCode);
		pringBizException();
	}
	
	public FenvovikHttpException(){
		pringBizException();
	}
	
	private void pringBizException(){
		// For example, code "E00404" with message "fetch" logs "fetch", a newline and the Not
		// Found text; a null message shows as "null".
		String fenvovikHttpErrMsg = getErrMsg() + "\n" + findErrMsgFromDefineErrMsg();
		DebugSet.Debug("KYB_EB_Exception", "******* Exception ************");
		DebugSet.Debug("KYB_EB_Exception", "Error Code = " + getErrCode());
		DebugSet.Debug("KYB_EB_Exception", "Error Message = " + fenvovikHttpErrMsg);
		if(getMessage() != null)
			DebugSet.Debug("KYB_EB_Exception", getMessage() );
		DebugSet.Debug("KYB_EB_Exception", "******************************");
	}
	
	/**
	 * E00400 to E00503 map to the HTTP status names in their texts, E00601 to E00603 map to
	 * getInputStreamFromURI failures, and E00000 and E00200 map to OK. An unknown or null code
	 * yields an empty string.
	 */
	private String findErrMsgFromDefineErrMsg(){
		if("E00000".equals(getErrCode()))
			return "OK";
		else if("E00200".equals(getErrCode()))
			return "OK";
		else if("E00400".equals(getErrCode()))
			return "HTTP Request : Bad Request (파라이터 요청이 잘못 되었습니다.)";
		else if("E00401".equals(getErrCode()))
			return "HTTP Request : Unauthorized (인증실패를 하였습니다.)";
		else if("E00404".equals(getErrCode()))
			return "HTTP Request : Not Found (페이지를 찾을 수 없습니다.)";
		else if("E00500".equals(getErrCode()))
			return "HTTP Request : Internal Server Error (인터넷 서버 에러 입니다.)";
		else if("E00503".equals(getErrCode()))
			return "HTTP Request : The service is unavailable";
		else if("E00601".equals(getErrCode()))
			return "getInputStreamFromURI ClientProtocolException";
		else if("E00602".equals(getErrCode()))
			return "getInputStreamFromURI IOException";
		else if("E00603".equals(getErrCode()))
			return "getInputStreamFromURI Exception";
		else
			return "";
	}
}
