/*
 * A checked exception that carries only a message; it has no cause constructor.
 */
package com.dalrinex.m.dcf;

@SuppressWarnings("serial")
public class HeaderLenMissmatchException extends Exception{
	
	public HeaderLenMissmatchException(String message){
		super(message);
	}
}
