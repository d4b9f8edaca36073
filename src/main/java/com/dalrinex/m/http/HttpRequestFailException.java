/*
 * Signals that sending a request or reading its reply failed at the I/O level; request wraps the
 * IOException as the cause.
 */
package com.dalrinex.m.http;

/**
 * HTTP request or network fail exception class
 *
 */
public class HttpRequestFailException extends Exception {
	public HttpRequestFailException(){
		super();
	}
	
	public HttpRequestFailException(String msg){
		super(msg);
	}
	
	public HttpRequestFailException(String msg, Throwable e){
		super(msg, e);
	}
	
	public HttpRequestFailException(Throwable cause){
		super(cause);
	}
}
