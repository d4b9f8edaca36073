/*
 * Download-failure exception that logs itself as soon as it is built. Each constructor first hands
 * its arguments to BizException, then calls pringBizException. That method writes the code and the
 * message to the debug log and prints the stack trace of any wrapped throwable.
 */
package com.fenvovik.ebook.common.b2c.common.exception;

import com.fenvovik.ebook.common.b2c.common.DebugSet;

/**
 * 파일 다운로드 관련 Exception Class
 * 
 */
public class FenvovikFiledownloadException extends BizException {
	private static final long serialVersionUID = -1378577804892682677L;
	
	public FenvovikFiledownloadException(String errCode, String errMsg, Throwable ex){
		super(errCode, errMsg, ex);
		pringBizException();
	}
	
	public FenvovikFiledownloadException(String errCode, String errMsg){
		super(errCode, errMsg);
		pringBizException();
	}

	public FenvovikFiledownloadException(String errCode, Throwable ex){
		super(errCode, ex);
		pringBizException();
	}
	
	public FenvovikFiledownloadException(Throwable ex){
		super(ex);
		pringBizException();
	}
	
	public FenvovikFiledownloadException(String errCode){
		super(errCode);
		pringBizException();
	}
	
	public FenvovikFiledownloadException(){
		pringBizException();
	}
	
	private void pringBizException(){
		// A null errMsg prints as "null". For example, code "E00000" with message "done" logs
		// "done", a newline and "OK".
		String fenvovikHttpErrMsg = getErrMsg() + "\n" + findErrMsgFromDefineErrMsg();
		DebugSet.Debug("KYB_EB_Exception", "******* Exception ************");
		DebugSet.Debug("KYB_EB_Exception", "Error Code = " + getErrCode());
		DebugSet.Debug("KYB_EB_Exception", "Error Message = " + fenvovikHttpErrMsg);
		if(getEx() != null){
			getEx().printStackTrace();
		}
		DebugSet.Debug("KYB_EB_Exception", "******************************");
	}
	
	/**
	 * Only E00000 has a text; any other code, including null, gives an empty string.
	 */
	private String findErrMsgFromDefineErrMsg(){
		if("E00000".equals(getErrCode()))
			return "OK";
		else
			return "";
	}
}
