/*
 * Signals a failed response and carries either the HTTP status or a server result code as text,
 * depending on which constructor was used.
 */
package com.dalrinex.m.http;

public class HttpResponseFailException extends Exception {

	/**
	 * Stays 200 unless the int constructor sets it; the error reason stays null unless the
	 * String-reason constructor sets it.
	 */
	private int mResponseCode = 200;
	private String mErrorReason = null;
	public HttpResponseFailException(){
		super();
	}
	
	public HttpResponseFailException(String msg){
		super(msg);
	}
	
	public HttpResponseFailException(String msg, String reason){
		super(msg);
		mErrorReason = reason;
	}
	
	public HttpResponseFailException(String msg, int code){
		super(msg);
		mResponseCode = code;
	}
	
	public HttpResponseFailException(String msg, Throwable e){
		super(msg, e);
	}
	
	public HttpResponseFailException(Throwable t){
		super(t);
	}
	
	public int getResponseCode() {
		return mResponseCode;
	}
	
	public String getErrorReason() {
		return mErrorReason;
	}
}
