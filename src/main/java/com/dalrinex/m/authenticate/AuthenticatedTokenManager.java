/*
 * Drives a login against the bootstrap server. A URL from PropertyManager goes into a new
 * AuthenticatedTokenHttp, along with this manager's client type, app version, extra query and
 * device. After the two-round request, the domain map is stored in PropertyManager and the
 * response becomes a new AuthenticatedToken. Missing response fields fall back to revision 0, the
 * caller's user id, server version 1 and user type "I". A device passed to the four-argument
 * doProcess stays in mDevice for later calls. doAgentTokenProcess is a separate path that returns
 * the agent's web-auth message.
 */
package com.dalrinex.m.authenticate;

import android.util.Log;

import com.dalrinex.m.device.Device;
import com.dalrinex.m.http.HttpManager;
import com.dalrinex.m.http.HttpRequestFailException;
import com.dalrinex.m.http.HttpResponseFailException;
import com.dalrinex.m.http.NullQueryValueException;
import com.dalrinex.m.properties.PropertyManager;
import com.dalrinex.m.util.FmgLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class AuthenticatedTokenManager {
	/**
	 * Values for clientType; the HTTP layer treats "V" as allowed when the server names no type.
	 */
	public final static String CLIENT_DALRINEX_EXPLORE = "B";
	public final static String CLIENT_DALRINEX_VIEW = "V";
	public final static String CLIENT_DALRINEX_VIEW_PLUS = "E";

	private String mAppVer;
	private String mCert;
	private String mClientType;
	private HashMap<String, String> mExtraQuery;
	private PropertyManager mProp = null;
	private Device mDevice = null;
	
	/**
	 * When false, setDomainMap skips the unsupported-domain rejection; only the path-based
	 * doProcess clears it, around its own call.
	 */
	private boolean isCheckSupprotedDomain = true;

	public AuthenticatedTokenManager(PropertyManager propManager) {
		isCheckSupprotedDomain = true;
		this.mProp = propManager;
	}

	/**
	 * Reads the root domain code, root URL and colon-separated mapping list, then rejects the
	 * configured documents domain if domain mapping is on and that domain is unsupported. It then
	 * hands root, URL and the split list to propManager.setDomains.
	 */
	private void setDomainMap(PropertyManager propManager,
			HttpManager.QueryString recvQuery) throws HttpResponseFailException {
		String docDomain = null;

		String rootDomain = recvQuery
				.getValue(AuthenticatedTokenHttp.ROOT_DOMAIN_NAME);
		String rootUrl = recvQuery
				.getValue(AuthenticatedTokenHttp.ROOT_DOMAIN_URL_NAME);
		String mappingList = recvQuery
				.getValue(AuthenticatedTokenHttp.DOMAIN_MAP_LIST_NAME);

		docDomain = propManager.getDocumentsDomain();

		if (propManager.isDomainMap() && docDomain != null)
		{
			// Rejection needs both conditions: the documents domain differs from the root and does
			// not occur in the mapping list text.
			if (rootDomain.equals(docDomain) == false && mappingList.contains(docDomain) == false)
			{
				if(isCheckSupprotedDomain)
				{
					FmgLog.d("FMDRM::" + this.toString(), docDomain);
					throw new HttpResponseFailException(
							"server not support this domain", "UNSUPPORTED_DOMAIN_CODE");
				}
			}
		}

		// StringTokenizer skips empty tokens, so "A:B::C" yields [A, B, C]; adding at index cnt
		// simply appends.
		StringTokenizer st = new StringTokenizer(mappingList, ":");
		ArrayList<String> subDomainList = new ArrayList<String>();
		int cnt = 0;
		while (st.hasMoreTokens()) {
			subDomainList.add(cnt, st.nextToken());
			cnt++;
		}

		// A false result is only logged; the login still proceeds.
		if (propManager.setDomains(rootDomain, rootUrl, subDomainList)) {
			FmgLog.d("FMDRM::" + this.toString(),
					"Set Domain map: root:" + rootDomain + " url:" + rootUrl);

			Iterator<String> iter = subDomainList.iterator();
			while (iter.hasNext()) {
				FmgLog.d("FMDRM::" + this.toString(),
						"Subdomains:" + iter.next());
			}
		} else {
			FmgLog.d("FMDRM::" + this.toString(), "Set Domain map: FAIL");
		}
	}
	
	/**
	 * Requests the AgentToken. 
	 * 
	 * Request the AgentToken of 'Connect to...' flow.
	 * This method must be called on the other Thread except the main Thread.
	 * 
	 * @param agentUrl 
	 * 해당 Agent의 URL이다.
	 * @param dsdCode 
	 * Agent에서 등록된 Code값이다. 
	 * @param nonce 
	 * 임의의 값으로 Agent Server에서 생성된 Authorization 정보 중 Nonce 값이다.
	 * 
	 */
	public String doAgentTokenProcess(String agentUrl, String dsdCode, String nonce)
			throws HttpRequestFailException, HttpResponseFailException,
			NullQueryValueException, MalformedURLException {

		// PropertyManager derives the full agent token URL from agentUrl, and a fresh HTTP object
		// sends only dsdCode and nonce.
		String agentTokenFullUrl = mProp.getAgentTokenFullUrl(agentUrl);
		AuthenticatedTokenHttp tokenHttp = new AuthenticatedTokenHttp(
				agentTokenFullUrl);

		FmgLog.d("FMDRM::" + this.toString(),
				"Request Web Auth URL, " + agentTokenFullUrl);
		Log.w("agent", "AgentToken request nonce: " + nonce);

		return tokenHttp.requestWebAuthToken(dsdCode, nonce);
	}

	@Deprecated
	public AuthenticatedToken doProcess(String userId, String passwd)
			throws PasswordEncryptFailException, HttpRequestFailException,
			HttpResponseFailException, NullQueryValueException, IOException {

		// The deprecated two-argument form always logs in with the offline auth type.
		return doProcess(userId, passwd, AuthenticatedToken.AUTHTOKEN_TYPE_OFFLINE);
	}

	public AuthenticatedToken doProcess(String userId, String passwd, int authType)
			throws PasswordEncryptFailException, HttpRequestFailException,
			HttpResponseFailException, NullQueryValueException, IOException {
		float serverVersion;
		Date serverTime = null;
		AuthenticatedToken token;
		String userType;

	
		String url = mProp.getBootstrapUrl(null);
		AuthenticatedTokenHttp tokenHttp = new AuthenticatedTokenHttp(url);
		FmgLog.d("FMDRM::" + this.toString(), "Init SSO Login with URL, " + url);

		if (mDevice == null) {
			tokenHttp.setQuery(userId, passwd, authType);
		} else {
			tokenHttp.setQuery(userId, passwd, authType, mDevice);
		}

		if (mClientType != null) {
			tokenHttp.setClientType(mClientType);
		}

		if (mExtraQuery != null) {
			tokenHttp.setExtraQuery(mExtraQuery);
		}

		if (mAppVer != null)
		{
			tokenHttp.setAppVer(mAppVer);
		}
		
		// Server errors and a disallowed client type throw here, before any token or domain map is
		// touched.
		HttpManager.QueryString recvQuery = tokenHttp.request();

		// Keeps round one's Base64 certificate for getCertification(); only this overload updates
		// mCert.
		mCert = tokenHttp.getCertification();

		// May still throw UNSUPPORTED_DOMAIN_CODE after a successful login, in which case no token
		// is returned.
		setDomainMap(mProp, recvQuery);

		// checked SUCCESS, get AuthToken
		String authToken = recvQuery
				.getValue(AuthenticatedTokenHttp.SESSION_ID_NAME);

		String strRev = recvQuery
				.getValue(AuthenticatedTokenHttp.REVISION_NAME);

		long revision;
		if (strRev == null || strRev.length() == 0) {
			revision = 0;
		} else {
			// Parsed as an int and widened, so a value outside int range throws
			// NumberFormatException.
			revision = Integer.parseInt(strRev);
		}

		// A user id sent back by the server takes precedence over the one the caller typed.
		String ruid = recvQuery.getValue(AuthenticatedTokenHttp.RECEIVED_USER_ID);
		String user = null;
		if (ruid != null) {
			user = ruid;
		} else {
			user = userId;
		}

		String version = recvQuery.getValue("version");

		if (version != null) {
			serverVersion = Float.parseFloat(version);
		} else {
			serverVersion = 1;
		}

		// Float.parseFloat("1.2") widens to about 1.2000000477, which is at least 1.2, so version
		// "1.2" reads the time. The pattern is year through seconds plus a numeric zone offset,
		// and a parse failure is only logged, leaving no login time.
		if (serverVersion >= 1.2) {
			String sTime = recvQuery.getValue(AuthenticatedTokenHttp.TIME_NAME);
			String formattedTime = URLDecoder.decode(sTime, "UTF-8");
			SimpleDateFormat parser = new SimpleDateFormat("yyyyMMddHHmmssZ");

			try {
				serverTime = parser.parse(formattedTime);
			} catch (ParseException e) {
				FmgLog.d("login", "Invaild values for login time");
			}
		}

		// The user type is read only from version 1.4; otherwise, or when absent, it is "I".
		if (serverVersion >= 1.4F) {
			userType = recvQuery.getValue("userType");
			if (userType == null) {
				userType = "I";
			}
		} else {
			userType = "I";
		}
		token = new AuthenticatedToken(serverVersion, user, authToken,
				revision, userType);
		
		if (mDevice != null) {
			token.setDevice(mDevice);
		}
		if (serverTime != null)
			token.setServerLoginTime(serverTime);

		String deleteStr = recvQuery
				.getValue(AuthenticatedTokenHttp.DELETE_DOWNLOAD_FILE);
		if (deleteStr != null) {
			// "del" in any letter case turns deletion on; any other value sets it off; an absent
			// value leaves the default false.
			token.setIsDeleteDownloadFile(deleteStr.equalsIgnoreCase("del"));
		}

		String userEmail = recvQuery
				.getValue(AuthenticatedTokenHttp.RECEIVED_USER_EMAIL);
		if (userEmail != null) {
			token.setUserEmail(userEmail);
		}

		String needCheckMDM = recvQuery
				.getValue(AuthenticatedTokenHttp.NEED_CHECK_MDM);

		// The MDM check defaults to on, and only an explicit "0" turns it off.
		token.setCheckMDM(true);
		if (needCheckMDM != null) {
			if ("0".equals(needCheckMDM)) {
				token.setCheckMDM(false);
			}
		}

		return token;
	}

	public AuthenticatedToken doProcess(String userId, String passwd, int authType,
			Device device) throws PasswordEncryptFailException,
			HttpRequestFailException, HttpResponseFailException,
			NullQueryValueException, IOException {
		// The device stays in the field, so later calls on this manager send it too.
		mDevice = device;
		return doProcess(userId, passwd, authType);
	}
	
	@Deprecated
	public AuthenticatedToken doProcess(String userId, String passwd,
			String path) throws PasswordEncryptFailException,
			HttpRequestFailException, HttpResponseFailException,
			NullQueryValueException, IOException {
		float serverVersion;
		Date serverTime = null;
		AuthenticatedToken token;
		String userType;

		// Deprecated variant: the URL comes from a sub path, the auth type is always offline, and
		// mCert is not updated.
		String url = mProp.getBootstrapSubUrl(path);
		AuthenticatedTokenHttp tokenHttp = new AuthenticatedTokenHttp(url);
		FmgLog.d("FMDRM::" + this.toString(), "Init SSO Login with URL, "
				+ path);

		if (mDevice == null) {
			tokenHttp.setQuery(userId, passwd, AuthenticatedToken.AUTHTOKEN_TYPE_OFFLINE);
		} else {
			tokenHttp.setQuery(userId, passwd, AuthenticatedToken.AUTHTOKEN_TYPE_OFFLINE, mDevice);
		}
		
		if (mClientType != null) {
			tokenHttp.setClientType(mClientType);
		}

		if (mExtraQuery != null) {
			tokenHttp.setExtraQuery(mExtraQuery);
		}

		if (mAppVer != null)
		{
			tokenHttp.setAppVer(mAppVer);
		}
		
		HttpManager.QueryString recvQuery = tokenHttp.request();

		// Disables the unsupported-domain rejection for this call only and restores it afterwards.
		isCheckSupprotedDomain = false;
		setDomainMap(mProp, recvQuery);
		isCheckSupprotedDomain = true;

		// checked SUCCESS, get AuthToken
		String authToken = recvQuery
				.getValue(AuthenticatedTokenHttp.SESSION_ID_NAME);

		String strRev = recvQuery
				.getValue(AuthenticatedTokenHttp.REVISION_NAME);

		long revision;
		if (strRev == null || strRev.length() == 0) {
			revision = 0;
		} else {
			revision = Integer.parseInt(strRev);
		}

		String ruid = recvQuery.getValue(AuthenticatedTokenHttp.RECEIVED_USER_ID);
		String user = null;
		if (ruid != null) {
			user = ruid;
		} else {
			user = userId;
		}

		String version = recvQuery.getValue("version");

		if (version != null) {
			serverVersion = Float.parseFloat(version);
		} else {
			serverVersion = 1;
		}

		if (serverVersion >= 1.2) {
			String sTime = recvQuery.getValue(AuthenticatedTokenHttp.TIME_NAME);
			String formattedTime = URLDecoder.decode(sTime, "UTF-8");
			SimpleDateFormat parser = new SimpleDateFormat("yyyyMMddHHmmssZ");

			try {
				serverTime = parser.parse(formattedTime);
			} catch (ParseException e) {
				FmgLog.d("login", "Invaild values for login time");
			}
		}

		if (serverVersion >= 1.4F) {
			userType = recvQuery.getValue("userType");
			if (userType == null) {
				userType = "I";
			}
		} else {
			userType = "I";
		}
		token = new AuthenticatedToken(serverVersion, user, authToken,
				revision, userType);
		if (mDevice != null) {
			token.setDevice(mDevice);
		}
		if (serverTime != null)
			token.setServerLoginTime(serverTime);

		String deleteStr = recvQuery
				.getValue(AuthenticatedTokenHttp.DELETE_DOWNLOAD_FILE);
		if (deleteStr != null) {
			token.setIsDeleteDownloadFile(deleteStr.equalsIgnoreCase("del"));
		}

		String userEmail = recvQuery
				.getValue(AuthenticatedTokenHttp.RECEIVED_USER_EMAIL);
		if (userEmail != null) {
			token.setUserEmail(userEmail);
		}

		String needCheckMDM = recvQuery
				.getValue(AuthenticatedTokenHttp.NEED_CHECK_MDM);

		// Unlike the other overload, the MDM check stays off unless the server sends exactly "1".
		if (needCheckMDM != null) {
			if (needCheckMDM.equals("1")) {
				token.setCheckMDM(true);
			}
		}

		return token;
	}

	public String getCertification() {
		return mCert;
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
}
