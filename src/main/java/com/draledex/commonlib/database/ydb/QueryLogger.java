package com.draledex.commonlib.database.ydb;

/**
 * Receives the expanded query text from QueryHandler in logging modes.
 */
public interface QueryLogger {

	/**
	 * execute 쿼리 문자열을 디버깅 쿼리 로거 인터페이스를 통해서 로그 처리한다.
	 */
	void logDebugQuery(String query);

}
