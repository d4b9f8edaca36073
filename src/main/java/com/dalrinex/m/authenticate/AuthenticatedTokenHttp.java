/*
 * Runs a two-round login exchange through HttpManager's query and request calls. Round one
 * (requestType 1) fetches a Base64 certificate and nonce. Round two (requestType 2, version 2.2)
 * sends the user id and a random AES key wrapped with that certificate. It also sends the
 * nonce-prefixed password encrypted under that key, plus auth type, device id, client type, app
 * version and extra parameters. setQuery must be called before request(), which reads the stored
 * password. A resultCode other than "0" in either round, or a client type the server does not
 * allow, ends in HttpResponseFailException.
 */
package com.dalrinex.m.authenticate;

import com.dalrinex.m.crypto.asymmetric.AsymmetricCipher;
import com.dalrinex.m.device.Device;
import com.dalrinex.m.http.HttpManager;
import com.dalrinex.m.http.HttpRequestFailException;
import com.dalrinex.m.http.HttpResponseFailException;
import com.dalrinex.m.http.NullQueryValueException;
import com.dalrinex.m.util.Base64;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AuthenticatedTokenHttp extends HttpManager {
	/**
	 * Parameter names shared with AuthenticatedTokenManager, which reads the response fields by
	 * these keys from the returned QueryString.
	 */
	protected static final String APP_VER = "dalrinexAppVer";
	protected static final String AUTH_TYPE_NAME = "authType";
	protected static final String CLIENT_TYPE = "clientType";
	protected static final String CLIENT_TYPE_RESPONSE = "allowedClientType";
	protected static final String DELETE_DOWNLOAD_FILE = "docProcess";
	protected static final String DOMAIN_MAP_LIST_NAME = "mappingList";

	protected static final String NEED_CHECK_MDM = "needCheckMDM";
	protected static final String RECEIVED_USER_EMAIL = "userEmail";
	protected static final String RECEIVED_USER_ID = "userId";
	protected static final String REVISION_NAME = "revision";

	protected static final String ROOT_DOMAIN_NAME = "securityDomainCode";
	protected static final String ROOT_DOMAIN_URL_NAME = "url";
	protected static final String SESSION_ID_NAME = "authToken";

	protected static final String TIME_NAME = "time";
	
	/**
	 * Static array that ivSpec wraps for the AES-CBC password cipher, so every instance uses the
	 * same IV.
	 */
	private static byte[] iv = {0,1,2,3,4,5,6,7,8,9,(byte) 0xA,0xB,0xC,0xD,0xE,0xF};
	
	private String mAppVer;
	private String mAuthType;
	private String mCert;
	private String mClientType;
	private Device mDevice;
	private HashMap<String, String> mExtraQuery;
	private String mPasswd;
	private String mUserId;
	
	private IvParameterSpec ivSpec = new IvParameterSpec(iv);

	public AuthenticatedTokenHttp(String serverURL)
			throws MalformedURLException {
		super(serverURL);
	}

	public String getCertification() {
		return mCert;
	}

	public QueryString request() throws PasswordEncryptFailException,
			HttpRequestFailException, HttpResponseFailException,
			NullQueryValueException, IOException {
		super.addQuery("requestType", "1");
		super.setVersion(1);
		byte[] resp = super.request(true);
		QueryString recvQuery = new QueryString(new String(resp));
		String resultCode = recvQuery.getValue("resultCode");

		// A missing result counts as failure, so round two is never sent without a "0" from round
		// one.
		if (resultCode == null || resultCode.equals("0") == false) {
			throw new HttpResponseFailException("server error returned",
					resultCode);
		}

		// The certificate is kept as received Base64 text for getCertification(); the decoded
		// bytes are what wraps the key below.
		mCert = recvQuery.getValue("cert");
		byte[] cert = Base64.decode(recvQuery.getValue("cert"));
		byte[] nonce = Base64.decode(recvQuery.getValue("nonce"));
		super.addQuery("requestType", "2");
		super.setVersion("2.2");
		super.addQuery("userId", mUserId);
		
		{
			// A random KEK is wrapped with the server certificate and used to
			// AES-encrypt the nonce followed by the password.
			SecureRandom random = new SecureRandom();
			// Sixteen random bytes give an AES-128 key, which AsymmetricCipher wraps with the
			// certificate so the server can recover it.
			byte[] KEK = new byte[16];
			random.nextBytes(KEK);
			super.addQuery("KEK", AsymmetricCipher.encrypt(cert, KEK));
			
			
		    byte[] passwd = mPasswd.getBytes();
			// Layout is the nonce followed by the password bytes; for example, an 8-byte nonce and
			// "pw" give 10 bytes, which PKCS5 pads to one 16-byte block.
			byte[] passwdBytes = new byte[passwd.length + nonce.length];
			System.arraycopy(nonce, 0, passwdBytes, 0, nonce.length);
			System.arraycopy(passwd, 0, passwdBytes, nonce.length, passwd.length);
			
			SecretKeySpec keySpec = new SecretKeySpec(KEK, "AES");
			byte[] passwordEnc;
			// Each checked crypto failure becomes a PasswordEncryptFailException whose message is
			// only the caught exception's class name.
			try {
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
				passwordEnc = cipher.doFinal(passwdBytes);
			} catch (NoSuchAlgorithmException e) {
				throw new PasswordEncryptFailException("NoSuchAlgorithmException");
			} catch (NoSuchPaddingException e) {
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
			
			super.addQuery("password", passwordEnc);
		}
		
		super.addQuery(AUTH_TYPE_NAME, mAuthType);
		// Optional parameters go out only when set; a device contributes just its device id.
		if (mDevice != null) {
			super.addQuery("deviceId", mDevice.getDeviceId());
		}
		if (mClientType != null) {
			super.addQuery(CLIENT_TYPE, mClientType);
		}
		if (mAppVer != null) {
			super.addQuery(APP_VER, mAppVer);
		}

		// Extra parameters are added last, in HashMap iteration order.
		if (mExtraQuery != null) {
			Set<String> keys = mExtraQuery.keySet();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = mExtraQuery.get(key);
				super.addQuery(key, value);
			}
		}

		resp = super.request(true);
		recvQuery = new QueryString(new String(resp));
		resultCode = recvQuery.getValue("resultCode");
		
		// Read before the result check so that a failure can report them.
		String url = recvQuery.getValue("notiURL");
		String appPackageName = recvQuery.getValue("storePackageName");
		String appStoreID = recvQuery.getValue("storeAppID");
		
		if (resultCode == null || "0".equals(resultCode) == false) {
			// With notiURL present, the exception code becomes resultCode, "=", the URL-decoded
			// notiURL and the store parameters; for example, code "9" and "a%2Fb" give
			// "9=a/b&storePackageName=p&storeAppID=s".
			if (url != null) {
				String moreUrl =  "&storePackageName="+appPackageName+"&storeAppID="+appStoreID; 
				throw new HttpResponseFailException("Server error returned",
						resultCode + "=" + URLDecoder.decode(url,"UTF-8") + moreUrl);
			}
			else {
				throw new HttpResponseFailException("Server error returned",
						resultCode);
			}
		}
		if (mClientType != null) {
			String allowedClientType = recvQuery.getValue(CLIENT_TYPE_RESPONSE);
			// A missing allowedClientType is treated as "V", so when the server omits it only
			// client type "V" passes; any mismatch fails with NOT_SUPPORTED_APP.
			if (allowedClientType == null) {
				allowedClientType = "V";
			}
			if (mClientType.equals(allowedClientType) != true) {
				throw new HttpResponseFailException("Server error returned",
						"NOT_SUPPORTED_APP"); // NOT ALLOWED CLIENT TYPE
			}
		}
		return recvQuery;
	}

	/**
	 * Single-round exchange: success means STATUS equals "OK", and the MSG value is returned,
	 * which may be null.
	 */
	public String requestWebAuthToken(String dsdCode, String nonce)
			throws HttpRequestFailException, HttpResponseFailException,
			NullQueryValueException {
		super.addQuery("dsdCode", dsdCode);
		super.addQuery("nonce", nonce);

		byte[] resp = super.request(true);
		QueryString recvQuery = new QueryString(new String(resp));
		String resultCode = recvQuery.getValue("STATUS");
		if (resultCode == null || resultCode.equals("OK") == false) {
			throw new HttpResponseFailException("server error returned",
					resultCode);
		}

		return recvQuery.getValue("MSG");
	}

	public void setAppVer(String appVer) {
		mAppVer = appVer;
	}

	public void setClientType(String clientType) {
		mClientType = clientType;
	}

	public void setExtraQuery(HashMap<String, String> extraQuery) {
		mExtraQuery = extraQuery;
	}

	public void setQuery(String id, String passwd, int authType) {
		mUserId = id;
		mPasswd = passwd;

		// Stored as a decimal string for the authType parameter, e.g. 1 becomes "1".
		mAuthType = String.valueOf(authType);
	}

	/**
	 * The device only adds a deviceId parameter in round two.
	 */
	public void setQuery(String id, String passwd, int authType, Device device) {
		setQuery(id, passwd, authType);
		mDevice = device;
	}
}
