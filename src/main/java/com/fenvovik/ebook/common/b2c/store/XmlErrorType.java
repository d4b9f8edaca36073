package com.fenvovik.ebook.common.b2c.store;

public class XmlErrorType {

	/**
	 * 모든 정상일때
	 */
	public static final String SUCCEED = "00000";

	/**
	 * Http Status 가 200 일때
	 */
	public static final String HTTP_SUCCEED = "00200";

	/**
	 * Http Status 가 url 이 잘못되었을때 400번대
	 */
	public static final String BAD_REQUEST = "00400";
	public static final String UNAUTHORIZED = "00401";
	public static final String NOT_FOUND = "00404";
	public static final String SERVER_ERROR = "00500";
	/**
	 * Codes are five-character strings; HTTP ones are the status code padded with zeros.
	 */
	public static final String HTTP_STATUS_ERROR = "00001";
	public static final String UNKNOW_HOST_ERROR = "00443";
	public static final String SOCKET_TIME_OUT_ERROR = "00444";
	

	/**
	 * Mutable flag, not a constant.
	 */
	public static boolean PRINT_PARSER_DATA = false;

}
