/*
 * Checked exception carrying only a caller-supplied message, with no code or cause.
 */
package com.fenvovik.ebook.common.b2c.exception;

public class DrmPassException extends Exception {
    public DrmPassException(String message) {
        super(message);
    }
}
