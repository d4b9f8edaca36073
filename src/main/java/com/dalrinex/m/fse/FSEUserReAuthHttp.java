package com.dalrinex.m.fse;

import java.net.MalformedURLException;

/**
 * 계정 재 인증을 요청하기 위한 클래스
 *
 */
public class FSEUserReAuthHttp extends com.dalrinex.m.http.HttpManager {
	private static final String KEY_CLIENT_TYPE = "clientType";
	private static final String KEY_REAUTH_TYPE = "reAuthType";
	private String mRegistUrl;
	private String mDevice;
	private String mClientType;

	/**
	 * 재 인증 요청에 필요한 값들을 받는 생성자
	 * @param registServerUrl FSE 재 인증 주소
	 * @param deviceId 기기 아이디 
	 * @param clientType 기기 종류
	 */
	public FSEUserReAuthHttp(String registServerUrl, String deviceId, String clientType) {
		mRegistUrl = registServerUrl;
		mDevice = deviceId;
		mClientType = clientType;
	}// end of FSEUserReAuthHttp

	/**
	 * 유저 재 인증을 요청하는 메소드. 
	 * http에서 주는 response에 {@code resultCode}가 없거나 {@code resultCode}가 0이 아니면 예외를 일으킨다.
	 * @throws HttpRequestFailException http 요청 중 실패가 일어났을 경우
	 * @throws HttpResponseFailException http로 받은 응답에서 에러가 났을 경우 
	 * @throws NullQueryValueException 입력 받아야 하는 변수들 중 null 일 경우
	 */
	public com.dalrinex.m.http.HttpManager.QueryString request(int reAuthType, String userId) throws com.dalrinex.m.http.HttpRequestFailException, com.dalrinex.m.http.HttpResponseFailException, com.dalrinex.m.http.NullQueryValueException, MalformedURLException {

		super.setServerUrl(mRegistUrl);
		super.addQuery(com.dalrinex.m.http.HttpManager.REQUEST_TYPE_NAME, "1");
		super.setVersion("1.4");
		super.addQuery(com.dalrinex.m.http.HttpManager.USER_ID_NAME, userId);
		super.addQuery(KEY_CLIENT_TYPE, mClientType);
		super.addQuery(com.dalrinex.m.http.HttpManager.DEVICE_ID_NAME, mDevice);
		super.addQuery(KEY_REAUTH_TYPE, Integer.toString(reAuthType));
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
}// end of FSEUserReAuthHttp
