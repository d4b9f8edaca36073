package com.dalrinex.m.fse;

import java.net.MalformedURLException;

/**
 * 계정 인증을 요청하기 위한 클래스
 *
 */
public class FSEUserValidationHttp extends com.dalrinex.m.http.HttpManager {
	private static final String KEY_CLIENT_TYPE = "clientType";
	private static final String KEY_VALIDATION = "checkValidation";
	private String mRegistUrl;
	private String mDevice;
	private String mValidationCode;

	/**
	 * FSE 사용자 인증 요청 생성자. 사용자 인증시 보내는 요청 값은 deviceId, client type, validation code 이다.
	 * registServerUrl FDSE 인증 주소
	 * validationCode 인증코드 
	 * deviceId 기기 아이디
	 */
	public FSEUserValidationHttp(String registServerUrl, String validationCode, String deviceId) {
		mRegistUrl = registServerUrl;
		mDevice = deviceId;
		mValidationCode = validationCode;
	}// end of FSEUserValidationHttp

	/**
	 * SDK의 유저 인증 요청 메소드. 
	 * 응답의 {@code resultCode}가 없거나 0이 아니면 예외를 일으킨다. {@code request} Http request를 보낸다. 
	 * @throws HttpRequestFailException http 요청 중 실패가 일어났을 경우
	 * @throws HttpResponseFailException http로 받은 응답에서 에러가 났을 경우 
	 * @throws NullQueryValueException 입력 받아야 하는 변수들 중 null 일 경우
	 */
	public com.dalrinex.m.http.HttpManager.QueryString request() throws com.dalrinex.m.http.HttpRequestFailException, com.dalrinex.m.http.HttpResponseFailException, com.dalrinex.m.http.NullQueryValueException, MalformedURLException {

		super.setServerUrl(mRegistUrl);
		super.addQuery(com.dalrinex.m.http.HttpManager.REQUEST_TYPE_NAME, "3");
		super.setVersion("1.4");
		super.addQuery(KEY_CLIENT_TYPE, "V");
		super.addQuery(com.dalrinex.m.http.HttpManager.DEVICE_ID_NAME, mDevice);
		super.addQuery(KEY_VALIDATION, mValidationCode);
		byte[] res = super.request(true);
		String queryStr = new String(res);
		com.dalrinex.m.http.HttpManager.QueryString queryResponse = new com.dalrinex.m.http.HttpManager.QueryString(queryStr);
		String resultCode = queryResponse.getValue(com.dalrinex.m.http.HttpManager.RESULT_CODE_NAME);

		
		if(resultCode == null || !resultCode.equals("0")) {
			throw new com.dalrinex.m.http.HttpResponseFailException("Server error returned", resultCode);
		}
		
		// Success return
		return null;
	}// end of request
}// end of FSEUserValidationHttp
