package com.dalrinex.m.http;

/**
 * Exception thrown when passed query has no value.
 *
 */
public class NullQueryValueException extends Exception {

	public NullQueryValueException(){
		super();
	}
	
	/**
	 * @param msg exception msg
	 */
	public NullQueryValueException(String msg){
		super(msg);
	}
	
	/**
	 * @param msg exception msg
	 * @param e original exception object 
	 */
	public NullQueryValueException(String msg, Throwable e){
		super(msg, e);
	}
	
	/**
	 * @param e exception object
	 */
	public NullQueryValueException(Throwable e){
		super(e);
	}
}
