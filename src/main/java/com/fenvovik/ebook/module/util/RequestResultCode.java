/*
 * Two-valued outcome of a request: success or error.
 */
package com.fenvovik.ebook.module.util;

public enum RequestResultCode {
	SUCCESS,
	ERROR
}
