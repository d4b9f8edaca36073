/*
 * Sends device-registration requests for one device id to one URL through HttpManager. request
 * registers the device for a user with requestType 1 and the client type "V"; validate submits a
 * validation code with requestType 3. Both parse the reply as a query string and throw
 * HttpResponseFailException unless resultCode is exactly "0", returning nothing on success.
 */
package com.dalrinex.m.fse;

import com.dalrinex.m.http.HttpManager;
import com.dalrinex.m.http.HttpRequestFailException;
import com.dalrinex.m.http.HttpResponseFailException;
import com.dalrinex.m.http.NullQueryValueException;

import java.net.MalformedURLException;

public class FSEDeviceRegisterHttp extends HttpManager {
	private static final String KEY_CLIENT_TYPE = "clientType";
	private static final String KEY_VALIDATION = "checkValidation";
	private String mUrl;
	private String mDevice;
	
	public FSEDeviceRegisterHttp(String url, String device) {
		mUrl = url;
		mDevice = device;
	}
	
	public void request(String userId)
			throws HttpRequestFailException, HttpResponseFailException, NullQueryValueException, MalformedURLException {
		super.setServerUrl(mUrl);
		super.addQuery("requestType", "1"); 
		super.setVersion("1.4");
		super.addQuery(KEY_CLIENT_TYPE, FSEUserManager.FASOOVIEW_CLIENT);
		super.addQuery("userId", userId); 
		super.addQuery("deviceId", mDevice);
		byte[] response = super.request(true);
		QueryString result = new QueryString(new String(response));
		String resultCode = result.getValue("resultCode");
		// A missing resultCode yields null, which is still put into the exception as its code.
		if (resultCode==null || !resultCode.equals("0")) {
			throw new HttpResponseFailException("server error returned",resultCode);
		}
	}

	/**
	 * Second step after request: it sends only the device id and the validation code, with no user
	 * id or client type.
	 */
	public void validate(String validation) 
			throws HttpRequestFailException, HttpResponseFailException, NullQueryValueException, MalformedURLException {
		super.setServerUrl(mUrl);
		super.addQuery("requestType", "3"); 
		super.setVersion("1.4");
		super.addQuery("deviceId", mDevice);
		super.addQuery(KEY_VALIDATION, validation);
		byte[] response = super.request(true);
		QueryString result = new QueryString(new String(response));
		String resultCode = result.getValue("resultCode");
		if (resultCode==null || !resultCode.equals("0")) {
			throw new HttpResponseFailException("server error returned",resultCode);
		}
	}
}
