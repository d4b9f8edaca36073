/*
 * Checked exception for install failures that carries a numeric error code, 0 unless a constructor
 * sets it, and an optional chained exception.
 */
package com.fenvovik.ebook.common.b2c.util;

public class InstallException extends Exception {
    private static final long serialVersionUID = 1L;
    public int errorCode = 0;
    /**
     * The chained exception stays in this field and is not passed to the superclass as its cause.
     */
    private Exception next = null;

    public InstallException(String message) {
        super(message);
    }

    public InstallException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public InstallException(String message, Exception next) {
        super(message);
        this.next = next;
    }

    public InstallException(String message, Exception next, int errorCode) {
        super(message);
        this.next = next;
        this.errorCode = errorCode;
    }
}
