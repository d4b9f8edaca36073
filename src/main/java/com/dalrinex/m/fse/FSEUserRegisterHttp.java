package com.dalrinex.m.fse;

import com.dalrinex.m.crypto.asymmetric.AsymmetricCipher;
import com.dalrinex.m.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * FDSE Server에 유저 등록을 요청하기 위한 HTTP통신 클래스
 */
public class FSEUserRegisterHttp extends com.dalrinex.m.http.HttpManager {
	private static final String KEY_CLIENT_TYPE = "clientType";
	private static byte[] iv = {0x00,0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08,0x09,0x0A,0x0B,0x0C,0x0D,0x0E,0x0F};
	private IvParameterSpec ivSpec;
	private String mUserId;
	private String mInitUrl;
	private String mRegistUrl;
	private String mDevice;
	private String mPasswd;
	
	/**
	 * 유저 등록시 필요한 변수를 받는 생성자
	 * @param initServerUrl FDSE init 주소
	 * @param registServerUrl FDSE 등록 주소
	 * @param userId 유저 아이디
	 * @param pw 유저 패스워드
	 * @param deviceId 기기 아이디
	 */
	public FSEUserRegisterHttp(String initServerUrl, String registServerUrl, String userId, String pw, String deviceId) {
		ivSpec = new IvParameterSpec(FSEUserRegisterHttp.iv);
		mInitUrl = initServerUrl;
		mRegistUrl = registServerUrl;
		mUserId = userId;
		mPasswd = pw;
		mDevice = deviceId;
	}// end of FSEUserRegisterHttp

	/**
	 * server에 user 등록을 요청하는 메소드
	 * 서버로 부터 적절하게 응답이 오지 않거나 QueryString 내에 resultCode가 0이 아니면 예외를 일으킨다.
	 * @throws PasswordEncryptFailException 패스워드 암호화에 실패했을 경우
	 * @throws HttpRequestFailException http 요청 중 실패가 일어났을 경우
	 * @throws HttpResponseFailException http로 받은 응답에서 에러가 났을 경우 
	 * @throws NullQueryValueException 필요한 파라미터가 없을 경우
	 * @throws IOException 
	 */
	public com.dalrinex.m.http.HttpManager.QueryString request() throws com.dalrinex.m.authenticate.PasswordEncryptFailException, com.dalrinex.m.http.HttpRequestFailException, com.dalrinex.m.http.HttpResponseFailException, com.dalrinex.m.http.NullQueryValueException, IOException {
		/* Fetch server certificate information for asymmetric encryption */

		super.setServerUrl(mInitUrl);
		super.addQuery(com.dalrinex.m.http.HttpManager.REQUEST_TYPE_NAME, "1");
		super.setVersion(1);
		byte[] res = super.request(true);
		String queryStr = new String(res);

		com.dalrinex.m.http.HttpManager.QueryString queryResponse = new com.dalrinex.m.http.HttpManager.QueryString(queryStr);
		String result = queryResponse.getValue(com.dalrinex.m.http.HttpManager.RESULT_CODE_NAME);
		
		if(result == null || !result.equals("0")) { // Fail
			throw new com.dalrinex.m.http.HttpResponseFailException("server error returned", result);
		}
		
		byte[] aCert = Base64.decode(queryResponse.getValue(com.dalrinex.m.http.HttpManager.CERT_NAME));
		byte[] mNonce = Base64.decode(queryResponse.getValue(com.dalrinex.m.http.HttpManager.NONCE_NAME));

		/* Registration server */
		super.setServerUrl(mRegistUrl);
		super.addQuery(com.dalrinex.m.http.HttpManager.REQUEST_TYPE_NAME, "1");
		super.setVersion("1.4");
		super.addQuery(KEY_CLIENT_TYPE, "V");
		super.addQuery(com.dalrinex.m.http.HttpManager.USER_ID_NAME, mUserId);
		SecureRandom random = new SecureRandom();
		byte[] SsKey = new byte[16];
		random.nextBytes(SsKey);
		byte[] kek = AsymmetricCipher.encrypt(aCert, SsKey);	
		super.addQuery(com.dalrinex.m.http.HttpManager.KEK_NAME, kek);
		
		byte[] passwd = mPasswd.getBytes();
		byte[] toEncrypt = new byte[mNonce.length + passwd.length];
		System.arraycopy(mNonce, 0, toEncrypt, 0, mNonce.length);
		System.arraycopy(passwd, 0, toEncrypt, mNonce.length, passwd.length);
		SecretKeySpec secretKey = new SecretKeySpec(SsKey, "AES");
		Cipher cipher;
		byte[] encryptedPW;
		
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);	
			encryptedPW = cipher.doFinal(toEncrypt);
		} catch (NoSuchAlgorithmException e1) {
			throw new com.dalrinex.m.authenticate.PasswordEncryptFailException("NoSuchAlgorithmException");
		} catch (NoSuchPaddingException e1) {
			throw new com.dalrinex.m.authenticate.PasswordEncryptFailException("NoSuchPaddingException");
		} catch (InvalidKeyException e) {
			throw new com.dalrinex.m.authenticate.PasswordEncryptFailException("InvalidKeyException");
		} catch (InvalidAlgorithmParameterException e) {
			throw new com.dalrinex.m.authenticate.PasswordEncryptFailException("InvalidAlgorithmParameterException");
		} catch (IllegalBlockSizeException e) {
			throw new com.dalrinex.m.authenticate.PasswordEncryptFailException("IllegalBlockSizeException");
		} catch (BadPaddingException e) {
			throw new com.dalrinex.m.authenticate.PasswordEncryptFailException("BadPaddingException");
		}
		super.addQuery(com.dalrinex.m.http.HttpManager.PASSWORD_NAME, encryptedPW);
		super.addQuery(com.dalrinex.m.http.HttpManager.DEVICE_ID_NAME, mDevice);

		res = super.request(true);
		
		queryStr = new String(res);

		queryResponse = new com.dalrinex.m.http.HttpManager.QueryString(queryStr);

		String resultCode = queryResponse.getValue(com.dalrinex.m.http.HttpManager.RESULT_CODE_NAME);
		
		if(resultCode == null || !resultCode.equals("0")) {
			throw new com.dalrinex.m.http.HttpResponseFailException("Server error returned", resultCode);
		}
		
		// Success return
		return null;
		
	}//end of request	
}// end of FSEUserRegisterHttp
