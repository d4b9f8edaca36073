/*
 * Checked exception that turns its message into an error type that callers read through
 * getErrorType.
 */
package com.dalrinex.m.movie;

/*
 * Media file open fail exception class
 */
public class MediaFileOpenFailException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructors without a message leave this at 0, which equals INVALID_PATH_FAIL.
	 */
	private int mode; // 0 : Invalid Path / 1 : Progressive Open Fail / 2 : Other error
	
	public static final int INVALID_PATH_FAIL = 0;
	public static final int PROGRESSIVE_OPEN_FAIL = 1;
	public static final int UNKNOWN_OPEN_FAIL = 2;
	
	public MediaFileOpenFailException() {

	}

	public MediaFileOpenFailException(String detailMessage) {
		super(detailMessage);
		// The message must be non-null, and the match is exact and case-sensitive: "Invalid file
		// path" gives UNKNOWN_OPEN_FAIL.
		if(detailMessage.compareTo("Invalid File Path") == 0) {
			mode = INVALID_PATH_FAIL;
		} else if (detailMessage.compareTo("Progressive Download Open Fail") == 0) {
			mode = PROGRESSIVE_OPEN_FAIL;
		} else {
			mode = UNKNOWN_OPEN_FAIL;
		}
	}

	public MediaFileOpenFailException(Throwable throwable) {
		super(throwable);
	}

	public MediaFileOpenFailException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		if(detailMessage.compareTo("Invalid File Path") == 0) {
			mode = INVALID_PATH_FAIL;
		} else if (detailMessage.compareTo("Progressive Download Open Fail") == 0) {
			mode = PROGRESSIVE_OPEN_FAIL;
		} else {
			mode = UNKNOWN_OPEN_FAIL;
		}
	}
	
	public int getErrorType() {
		return mode;
	}
}
