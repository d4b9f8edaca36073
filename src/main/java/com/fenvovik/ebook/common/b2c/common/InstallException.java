/*
 * Checked exception carrying a message, an optional wrapped exception and a public errorCode that
 * stays 0 unless a constructor sets it.
 */
package com.fenvovik.ebook.common.b2c.common;

public class InstallException extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * The wrapped exception is kept here rather than passed to super, so getCause() does not
	 * return it.
	 */
	private Exception next;
	public int errorCode = 0;
	

	public InstallException(String string) {
           super(string);
    }
	
	public InstallException(String string, int errorCode) {
        super(string);
        this.errorCode = errorCode;
    }
	

	public InstallException(String string, Exception e) {
        super(string);
        next = e;
    }
	
	public InstallException(String string, Exception e, int errorCode) {
        super(string);
        next = e;
        this.errorCode = errorCode;
    }
	
}
