/*
 * A checked exception that carries only a message, declared by the DCFFile-based methods of
 * DCFManager.
 */
package com.dalrinex.m.dcf;

@SuppressWarnings("serial")
public class FileNotExistsException extends Exception{
	
	public FileNotExistsException(String message){
		super(message);
	}
}
