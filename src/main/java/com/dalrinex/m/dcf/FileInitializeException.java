/*
 * A checked exception with the message and cause constructors, declared by the DCFFile-based
 * methods of DCFManager.
 */
package com.dalrinex.m.dcf;

@SuppressWarnings("serial")
public class FileInitializeException extends Exception{
	public FileInitializeException(){
		super();
	}
	public FileInitializeException(String message){
		super(message);
	}
	public FileInitializeException(String message, Throwable cause){
		super(message, cause);
	}
	public FileInitializeException(Throwable cause){
		super(cause);
	}

}
