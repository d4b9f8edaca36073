/*
 * Two-valued outcome, SUCCESS or ERROR, for a request's result.
 */
package com.fenvovik.ebook.common.b2c.util;

public enum RequestResultCode {
    SUCCESS, ERROR
}
