/*
 * Runtime exception that keeps an error code, an error message and a wrapped throwable in its own
 * fields. Each constructor sets only the values it takes and leaves the rest null. Subclasses read
 * the values back through the getters.
 */
package com.fenvovik.ebook.common.b2c.common.exception;

public class BizException extends RuntimeException {
	private static final long serialVersionUID = -8556368619599303984L;
	private String errCode = null;
	private String errMsg  = null;
	/**
	 * The wrapped throwable is held only here: no super constructor gets arguments, so getCause()
	 * and getMessage() stay null.
	 */
	private Throwable ex  = null;

	public BizException(){}
	
	public BizException(String errCode){
		this.errCode = errCode;
	} 

	public BizException(String errCode, String errMsg){
		this.errCode = errCode;
		this.errMsg  = errMsg;
	} 

	public BizException(String errCode, String errMsg, Throwable ex){
		this.errCode = errCode;
		this.errMsg  = errMsg;
		this.ex      = ex;
	} 

	public BizException(String errCode, Throwable ex){
		this.errCode = errCode;
		this.ex      = ex;
	} 

	public BizException(Throwable ex){
		this.ex      = ex;
	} 

	public String getErrCode() {
		return errCode;
	}
	
	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public Throwable getEx() {
		return ex;
	}

	public void setEx(Throwable ex) {
		this.ex = ex;
	}

}
