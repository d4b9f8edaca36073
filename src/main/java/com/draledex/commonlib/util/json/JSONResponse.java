package com.draledex.commonlib.util.json;

/**
 * JSON형식으로 Response를 하기위한 객체 클래스이다. 모든 JSON형식의 Response Interface가 될
 * 클래스이다. 결과에 대한 Acknowledge 또는 Deny 기능을 가지며, 데이타 객체를 포함할수 있다.
 * 
 *
 */
public class JSONResponse extends JSONotatableAdapter {
	
	/**
	 * NONE 형식의 에러 level 값이다.
	 */
	public static final int ERROR_LEVEL_NONE = 0;

	/**
	 * 무시가능한 에러를 나타내는 에러 level 값이다.
	 */
	public static final int ERROR_LEVEL_IGNORABLE = 15;

	/**
	 * 치명적인 에러를 나타내는 에러 level 값이다.
	 */
	public static final int ERROR_LEVEL_FATAL = 25;

	/**
	 * acknowledge response type 값.
	 */
	public static final String RESPONSE_TYPE_ACKNOWLEDGE = "ACK";

	/**
	 * deny response type 값.
	 */
	public static final String RESPONSE_TYPE_DENY = "DNY";

	/**
	 * response에 대한 값을 저장하고 있는 변수.
	 */
	private String responseType = RESPONSE_TYPE_ACKNOWLEDGE;

	/**
	 * response에 대한 설명을 담고 있는 변수.
	 */
	private String responseDesc;

	/**
	 * 데이타를 담고있을 객체 변수.
	 */
	private Object data;

	/**
	 * 에러 레벨 값.
	 */
	private int errorLevel = ERROR_LEVEL_NONE;

	/**
	 * 이 응답에 담겨있는 데이타를 얻는다.
	 * 
	 * @return
	 */
	public Object getData() {
		// JSONUtil renders this value recursively: collections, maps, arrays and IJSONotatable
		// objects nest, and any other type becomes its quoted toString text.
		return data;
	}

	/**
	 * acknowledge가 아닐경우의 에러의 심각한 정도를 돌려준다.
	 * 
	 * @return
	 */
	public int getErrorLevel() {
		// Any int is stored and serialized as-is; it is not checked against the ERROR_LEVEL
		// constants.
		return errorLevel;
	}

	/**
	 * 결과 값에 대한 설명을 돌려준다.
	 * 
	 * @return
	 */
	public String getResponseDesc() {
		return responseDesc;
	}

	/**
	 * 결과값 ("ACK" or "DNY" )을 돌려준다.
	 * 
	 * @return
	 */
	public String getResponseType() {
		return responseType;
	}

	/**
	 * 데이타를 설정한다.
	 * 
	 * @param obj
	 */
	public void setData(Object obj) {
		data = obj;
	}

	/**
	 * 에러 레벨 값을 설정한다.
	 * 
	 * @param errorLv
	 */
	public void setErrorLevel(int errorLv) {
		errorLevel = errorLv;
	}

	/**
	 * 응답에 대한 설명을 설정한다.
	 * 
	 * @param str
	 */
	public void setResponseDesc(String str) {
		responseDesc = str;
	}

	/**
	 * response에 대한 결과 값을 설정한다.
	 * 
	 * @param str
	 *            ( "ACK" or "DNY" )
	 */
	public void setResponseType(String str) {
		// Any string, including null, is accepted; null is later written as JSON null.
		responseType = str;
	}
}
