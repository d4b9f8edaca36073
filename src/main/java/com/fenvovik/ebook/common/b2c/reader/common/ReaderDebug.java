package com.fenvovik.ebook.common.b2c.reader.common;

import android.util.Log;

/**
 * 뷰어 디버그 관련 Utility 클래스
 */
public class ReaderDebug {

	// Reader Debug Tag
	public static final String READER_DEBUG_TAG = "READER_DEBUG";

	// Reader Error Tag
	public static final String READER_ERROR_TAG = "READER_ERROR";

	/**
	 * Reader Debug Flag (테스트시 true 전환 / 배포시 반드시 false 전환)
	 */
	public static boolean DEBUGABLE = false;

	/**
	 * 디버그 표시
	 * 
	 * @param msg 출력내용
	 */
	public static void Debug(String tag, String msg) {
		// Capitalised alias of debug; the tag argument is ignored and READER_DEBUG_TAG is always
		// used.
		debug(tag, msg);
	}

	/**
	 * 디버그 표시
	 * 
	 * @param msg 출력내용
	 */
	public static void debug(String tag, String msg) {
		// Debug output appears only when DEBUGABLE is set at runtime.
		if (DEBUGABLE) {
			Log.d(READER_DEBUG_TAG, msg);
		}
	}

	/**
	 * 에러 표시
	 * 
	 * @param msg 출력내용
	 */
	public static void Error(String tag, String msg) {
		error(tag, msg);
	}

	/**
	 * 에러 표시
	 * 
	 * @param msg 출력내용
	 */
	public static void error(String tag, String msg) {
		// Errors log regardless of DEBUGABLE; a null message is dropped, and the tag argument is
		// ignored.
		if (msg != null) {
			Log.e(READER_ERROR_TAG, msg);
		}
	}

}
