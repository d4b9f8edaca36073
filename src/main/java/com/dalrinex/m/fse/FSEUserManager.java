/*
 * Front end for account and device operations. Each method reads its URL from PropertyManager
 * (always passing null), builds a new HTTP helper carrying this device's id, gives it the language
 * code fixed in the constructor, and sends one request. Helper exceptions pass straight through.
 * The string constants hold error codes and client-type codes, and the REAUTH_ integers map
 * ReAuthType onto the number the re-auth request sends.
 */
package com.dalrinex.m.fse;

import android.util.Log;

import com.dalrinex.m.authenticate.PasswordEncryptFailException;
import com.dalrinex.m.device.Device;
import com.dalrinex.m.http.HttpRequestFailException;
import com.dalrinex.m.http.HttpResponseFailException;
import com.dalrinex.m.http.NullQueryValueException;
import com.dalrinex.m.properties.PropertyManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Locale;

public class FSEUserManager {
	
	public static final String ERROR_INVALID_NONCE_PASSWORD = "INVALID_NONCE_PASSWORD";
	public static final String ERROR_VER_NOT_SUPPORTED= "VER_NOT_SUPPORTED";
	public static final String ERROR_USER_ALREADY_EXISTS = "USER_ALREADY_EXISTS";
	public static final String ERROR_INVALID_PASSWORD_SIGNIN = "INVALID_PASSWORD_SIGNIN";
	public static final String ERROR_WRONG_AUTHCODE= "WRONG_AUTHCODE";
	public static final String ERROR_NOT_VALID_USERID = "NOT_VALID_USERID";
	public static final String ERROR_NOT_SUPPORTED_APP = "NOT_SUPPORTED_APP";
	public static final String WRONG_DEVICEID = "WRONG_DEVICEID";
	public static final String ERROR_VALIDATION_CODE_EXPIRED = "VALIDATION_CODE_EXPIRED";
	
	
	/**
	 * The value "V" is sent as the client type by device registration, by re-auth, and, as a
	 * literal, by the password-mail request.
	 */
	public static final String FASOOVIEW_CLIENT = "V";
	public static final String FASOOVIEWPLUS_CLIENT = "E";
	
	public enum ReAuthType{
		Auth,Device,ChangePassword
	}
	
	/**
	 * Integer codes sent by requestReAuth, one for each ReAuthType value in declared order.
	 */
	public final static int REAUTH_REGISTER 		= 1;
	public final static int REAUTH_DEVICE 			= 2;
	public final static int REAUTH_CHANGE_PASSWORD 	= 3;
	
	
	private PropertyManager mProp;
	private Device mDevice;
	private String mlocaleString;
	
	private final String TAG = "FSEUserManager";
	
	/**
	 * getLanguage returns only the language part, so in practice the "ko" and "ja" tests decide.
	 * For example, Locale.KOREA gives "ko", Locale.JAPAN gives "ja-JP", and Locale.FRANCE gives
	 * "en". A null locale throws NullPointerException.
	 */
	public FSEUserManager(PropertyManager prop,  Device device, Locale locale) {
		mProp = prop;
		mDevice = device;
		String localeString = locale.getLanguage();
		if (localeString.equals("ko_KR") || localeString.equals("ko"))
			mlocaleString = "ko"; 
		else if (localeString.equals("ja_JP") || localeString.equals("JP") || localeString.equals("ja"))
			mlocaleString = "ja-JP";
		else 
			mlocaleString = "en";
	}
	
	public void checkValidLink(String validation) 
			throws HttpRequestFailException, HttpResponseFailException, NullQueryValueException, MalformedURLException {
		// The same register URL also serves requestUserRegister.
		String url = mProp.getFSERegisterUrl(null);
		FSEUserValidationHttp manager = new FSEUserValidationHttp(url, validation, mDevice.getDeviceId());
		manager.setLocale(mlocaleString);
		manager.request();
	}
	
	public void requestDeviceRegister(String userId) 
			throws HttpRequestFailException, HttpResponseFailException, NullQueryValueException, MalformedURLException {
		String url = mProp.getFSEDeviceRegisterUrl(null);
		FSEDeviceRegisterHttp manager = new FSEDeviceRegisterHttp(url, mDevice.getDeviceId());
		manager.setLocale(mlocaleString);
		manager.request(userId);
	}
	
	/**
	 * Final step of a password change: the helper first fetches a certificate and nonce from the
	 * bootstrap URL, then posts the encrypted password with the validation code to the password
	 * URL.
	 */
	public void requestPasswordChange(String userId, String password, String validation) 
			throws 	PasswordEncryptFailException,
					HttpRequestFailException, 
					HttpResponseFailException, 
					NullQueryValueException,
					IOException {
		String initUrl = mProp.getBootstrapUrl(null);
		String url = mProp.getFSEChangePasswordUrl(null);
		FSEUserPasswordHttp manager = new FSEUserPasswordHttp(initUrl, url, mDevice.getDeviceId());
		manager.setLocale(mlocaleString);
		manager.requestChangePassword(userId, password, validation);
	}
	
	public void requestReAuth(ReAuthType reAuthType, String userIdOrEmail) 
			throws HttpRequestFailException, HttpResponseFailException, NullQueryValueException, MalformedURLException {
		// Every enum value sets a nonzero type, for example Device gives 2. A null reAuthType
		// throws NullPointerException at the switch.
		int type = 0;
		switch (reAuthType) {
		case Auth:
			 type = REAUTH_REGISTER;
			break;
		case Device:
			type = REAUTH_DEVICE;
			break;
			
		case ChangePassword:
			 type = REAUTH_CHANGE_PASSWORD;
			break;
		
		}
		
		String url = mProp.getFSEReAuthUrl(null);
		FSEUserReAuthHttp manager = new FSEUserReAuthHttp(url, mDevice.getDeviceId(), FASOOVIEW_CLIENT);
		manager.setLocale(mlocaleString);
		manager.request(type,userIdOrEmail);
	}
	
	//user register 
	public void requestUserRegister(String email, String password) 
			throws 	PasswordEncryptFailException,
					HttpRequestFailException, 
					HttpResponseFailException, 
					NullQueryValueException,
					IOException {
		
		String initUrl = mProp.getBootstrapUrl(null);
		String url = mProp.getFSERegisterUrl(null);
		// Logs both endpoint URLs at info level before registering.
		Log.i(TAG, "root url: "+initUrl+", "+url);
		FSEUserRegisterHttp manager = new FSEUserRegisterHttp(initUrl, url, email, password, mDevice.getDeviceId());
		manager.setLocale(mlocaleString);
		manager.request();
	}
	
	
	//change password
	public void requestValidationEmailForPasswordChange(String userId) 
			throws 	HttpRequestFailException, 
					HttpResponseFailException, 
					NullQueryValueException, 
					MalformedURLException {
		String initUrl = mProp.getBootstrapUrl(null);
		String fseUrl = mProp.getFSEChangePasswordUrl(null);
		FSEUserPasswordHttp manager = new FSEUserPasswordHttp(initUrl, fseUrl, mDevice.getDeviceId());
		manager.setLocale(mlocaleString);
		manager.request(userId);
	}
	
	//device register
	public void verifyDeviceLink(String validation) 
			throws HttpRequestFailException, HttpResponseFailException, NullQueryValueException, MalformedURLException {
		String url = mProp.getFSEDeviceRegisterUrl(null);
		FSEDeviceRegisterHttp manager = new FSEDeviceRegisterHttp(url, mDevice.getDeviceId());
		manager.setLocale(mlocaleString);
		manager.validate(validation);
	}
}
