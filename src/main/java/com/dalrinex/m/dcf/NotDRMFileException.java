/*
 * A checked exception with every message and cause constructor form, declared by the DCFFile-based
 * methods of DCFManager.
 */
package com.dalrinex.m.dcf;

@SuppressWarnings("serial")
public class NotDRMFileException extends Exception{
	public NotDRMFileException(){
		super();
	}
	public NotDRMFileException(String message){
		super(message);
	}
	public NotDRMFileException(String message, Throwable cause){
		super(message, cause);
	}
	public NotDRMFileException(Throwable cause){
		super(cause);
	}

}
