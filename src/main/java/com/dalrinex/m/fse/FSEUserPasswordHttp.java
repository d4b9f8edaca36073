/*
 * Runs a two-step password change through HttpManager. request asks the password URL to start a
 * change for a user with requestType 1. requestChangePassword gets a certificate and nonce from
 * the bootstrap URL and generates a random 16-byte AES key. It sends that key encrypted under the
 * certificate, plus the nonce followed by the password encrypted with the key, the validation code
 * and the device id. Both methods throw HttpResponseFailException when resultCode is not "0", and
 * return null on success.
 */
package com.dalrinex.m.fse;

import com.dalrinex.m.authenticate.PasswordEncryptFailException;
import com.dalrinex.m.crypto.asymmetric.AsymmetricCipher;
import com.dalrinex.m.http.HttpManager;
import com.dalrinex.m.http.HttpRequestFailException;
import com.dalrinex.m.http.HttpResponseFailException;
import com.dalrinex.m.http.NullQueryValueException;
import com.dalrinex.m.util.Base64;

import java.io.IOException;
import java.net.MalformedURLException;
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

public class FSEUserPasswordHttp extends HttpManager {
	private static final String KEY_CLIENT_TYPE = "clientType";
	private static final String KEY_VALIDATION = "checkValidation";
	
	private static byte[] iv = new byte[] {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15};
	private IvParameterSpec ivSpec = new IvParameterSpec(iv);

	private String mInitUrl;
	private String mPasswordUrl;
	private String mDevice;

	public FSEUserPasswordHttp(String initUrl, String passwordUrl, String device) {
		mInitUrl = initUrl;
		mPasswordUrl = passwordUrl;
		mDevice = device;
	}

	/**
	 * first request user password mail
	 * @throws HttpRequestFailException
	 * @throws HttpResponseFailException
	 * @throws NullQueryValueException
	 * @throws MalformedURLException
	 */
	public QueryString request(String userId)
			throws HttpRequestFailException, HttpResponseFailException, NullQueryValueException, MalformedURLException {
		super.setServerUrl(mPasswordUrl);
		super.addQuery("requestType", "1"); 
		super.setVersion("1.4");
		super.addQuery(KEY_CLIENT_TYPE, "V");
		super.addQuery("userId", userId); 
		super.addQuery("deviceId", mDevice); 
		byte[] response = super.request(true);
		QueryString result = new QueryString(new String(response));
		String resultCode = result.getValue("resultCode");
		if (resultCode==null || !resultCode.equals("0")) {
			throw new HttpResponseFailException("server error returned",resultCode);
		}
		// Returns null even on success, so callers learn of failure only through exceptions.
		return null;
	}
	public QueryString requestChangePassword(String userId, String password, String validation)
			throws 	PasswordEncryptFailException, 
					HttpRequestFailException, 
					HttpResponseFailException, 
					NullQueryValueException,
					IOException {
		//first get public key and nonce
		super.setServerUrl(mInitUrl);
		super.addQuery("requestType", "1"); 
		// This request uses the int setVersion overload; every other request in these helpers
		// passes the string "1.4".
		super.setVersion(1);
		byte[] response = super.request(true);
		//get nonce
		QueryString result = new QueryString(new String(response));
		String resultCode = result.getValue("resultCode");
		if (resultCode==null || !resultCode.equals("0")) {
			throw new HttpResponseFailException("server error returned",resultCode);
		}
		// The certificate is Base64-decoded into ASN.1 bytes and used only to encrypt the KEK; the
		// nonce is placed in front of the password below.
		byte[] certInASN1 = Base64.decode(result.getValue("cert")); 
		byte[] nonce = Base64.decode(result.getValue("nonce"));
		
		// The same HttpManager is pointed at the password URL for the second round trip.
		super.setServerUrl(mPasswordUrl); 
		super.addQuery("requestType", "3"); 
		super.setVersion("1.4");
		
		//then make password with nonce
		SecureRandom random = new SecureRandom();
		// A fresh 16-byte key, which makes this AES-128, is generated for each call and sent to
		// the server only in encrypted form.
		byte[] kek = new byte[16];
		random.nextBytes(kek);
		super.addQuery("KEK", AsymmetricCipher.encrypt(certInASN1, kek));
		byte[] passwordBytes = password.getBytes();
		// Example: a 16-byte nonce and the password "abc" give 19 bytes of plaintext, which PKCS5
		// padding turns into 32 bytes of ciphertext.
		byte[] encrypt = new byte[nonce.length+passwordBytes.length];
		System.arraycopy(nonce, 0, encrypt, 0, nonce.length);
		System.arraycopy(passwordBytes, 0, encrypt, nonce.length, passwordBytes.length);
		SecretKeySpec encKey = new SecretKeySpec(kek, "AES");
		// Each JCE failure becomes a PasswordEncryptFailException that carries only the failing
		// exception's class name.
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, encKey, ivSpec);
			encrypt = cipher.doFinal(encrypt);
		} catch (NoSuchAlgorithmException e) {
			throw new PasswordEncryptFailException("NoSuchAlgorithmException");
		} catch (NoSuchPaddingException e1) {
			throw new PasswordEncryptFailException("NoSuchPaddingException");
		} catch (InvalidKeyException e) {
			throw new PasswordEncryptFailException("InvalidKeyException");
		} catch (InvalidAlgorithmParameterException e) {
			throw new PasswordEncryptFailException("InvalidAlgorithmParameterException");
		} catch (IllegalBlockSizeException e) {
			throw new PasswordEncryptFailException("IllegalBlockSizeException");
		} catch (BadPaddingException e) {
			throw new PasswordEncryptFailException("BadPaddingException");
		}

		super.addQuery("password", encrypt);
		super.addQuery(KEY_VALIDATION, validation);
		super.addQuery("deviceId", mDevice); 
		
		response = super.request(true);
		
		result = new QueryString(new String(response));
		resultCode = result.getValue("resultCode");
		if (resultCode==null || !resultCode.equals("0")) {
			throw new HttpResponseFailException("Server error returned",resultCode);
		}
		return null;
	}
}
