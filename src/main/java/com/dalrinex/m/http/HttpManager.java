/*
 * Builds a form-encoded request body key by key, posts it to one server URL and returns the raw
 * response bytes, keeping a session cookie between calls. Callers set the URL, add parameters
 * through addQuery or the setters, then call request. request serializes and clears the pending
 * parameters, so each call sends only what was added since the previous one. When requiredSession
 * is true, the session cookie captured from one successful response is sent with the next request.
 * QueryString is used both to build the outgoing body and to parse a reply shaped like
 * key=value&key=value.
 */
package com.dalrinex.m.http;

import android.util.Log;

import com.dalrinex.m.util.Base64;
import com.dalrinex.m.util.DrmSettings;
import com.dalrinex.m.util.FmgLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class HttpManager {
	static final int DEFAULT_TIMEOUT = 30 * 1000;
	
	/**
	 * Parameter names shared with subclasses, used both for values sent and for values read back
	 * from a parsed response.
	 */
	protected static final String AUTH_TOKEN_NAME = "authToken";
	protected static final String CERT_NAME = "cert";
	protected static final String DEVICE_ID_NAME = "deviceId";
	protected static final String DOMAIN_CODE_NAME = "domainCode";
	protected static final String KEK_NAME = "KEK";
	protected static final String NONCE_NAME = "nonce";
	protected static final String PASSWORD_NAME = "password";
	protected static final String REQUEST_TYPE_NAME = "requestType";
	protected static final String RESULT_CODE_NAME = "resultCode";
	protected static final String REVISION_NAME = "revision";
	protected static final String USER_ID_NAME = "userId";
	
	protected static final String RESULT_NOTI_URL = "notiURL";
	protected static final String RESULT_STORE_APP_ID = "storeAppID";
	protected static final String RESULT_STORE_PACKAGE_NAME = "storePackageName";

	public static final String VERSION_NAME = "version";
	
	
	
	private static final String TAG = "HttpManager";
	private URL mServerUrl = null;
	/**
	 * Cookie name=value pair from the last response that carried one; it is null until then.
	 */
	private String jSessionId;
	private String mLocale;
	/**
	 * Pending request parameters, emptied by every call to request.
	 */
	private QueryString mQuery = new QueryString();
	
	protected HttpManager () {}
	
	protected HttpManager(String url) throws MalformedURLException {
		FmgLog.i("url info", url + "");
		mServerUrl = new URL(url);
	}
	
	/**
	 * Looks for Set-Cookie values containing FEDSESSIONID and keeps the part before the first ';',
	 * so 'FEDSESSIONID=ab12; Path=/' gives 'FEDSESSIONID=ab12'; if several values match, the last
	 * one wins.
	 */
	private void retrieveSession(HttpURLConnection conn){
		FmgLog.i(TAG, "session: " + conn.getHeaderFields().keySet()) ;
		Map<String, List<String>> headerFields = conn.getHeaderFields();
		String jSessionId = "";
		for(String key : headerFields.keySet()) {
			if(key != null && key.equalsIgnoreCase("set-cookie")) {
				List<String> values = headerFields.get(key);
				for(String val : values) {
					if(val.contains("FEDSESSIONID")) {
						int end = val.indexOf(";");
						jSessionId = end >= 0 ? val.substring(0, end) : val;
					}
				}
			}
		}
		// Fallback when no such cookie was found: walks the headers by index until a null name and
		// takes the name=value part of any Set-Cookie header, with the last one seen winning.
		if(jSessionId.equals("")) {
			for (int i = 0; true; i++) {
				String headerName = conn.getHeaderFieldKey(i);
				if (headerName == null) {
					break;
				}
				if (headerName.equalsIgnoreCase("set-cookie")) {
					String cookie = conn.getHeaderField(headerName);
					Log.i("key", headerName + "");
					// keep only the name=value part of the cookie
					int end = cookie.indexOf(";");
					jSessionId = end >= 0 ? cookie.substring(0, end) : cookie;
				}
			}
		}
		FmgLog.d("FMDRM::" + toString(), "Received JSessionID length is :" + jSessionId.length());
		// An empty result leaves the earlier session in place instead of erasing it.
		if(!jSessionId.equals("")) {
			this.jSessionId = jSessionId;
		}
	}
	
	/**
	 * Rejects null and empty strings, so a missing parameter fails before any connection is
	 * opened.
	 */
	protected void addQuery(String key, String value) throws NullQueryValueException {
		if(value == null || value.length() <= 0) {
			throw new NullQueryValueException("Query key, "+key+", has no value");
		}
		mQuery.add(key, value);
	}
	
	/**
	 * Binary values are Base64-encoded first; only null is rejected, so an empty array is still
	 * added.
	 */
	protected void addQuery(String key, byte[] value) throws NullQueryValueException, IOException {
		if(value == null) {
			throw new NullQueryValueException("Query key, "+key+", has no value");
		}
		String strValue;
		strValue = Base64.encodeBytes(value, Base64.NO_OPTIONS);
		mQuery.add(key, strValue);
	}
	
	/**
	 * Silently skips null or empty values, for parameters that are optional.
	 */
	protected void addQueryWithoutNullCheck(String key, String value) {
		if(value == null || value.length() <= 0) {
			return ;
		}
		mQuery.add(key, value);
	}
	
	protected void clearQuery() {
		mQuery.clear();
	}
	
	protected String getFullQuery() {
		return mQuery.toString();
	}
	

	/**
	 * Posts the pending parameters to mServerUrl and returns the whole body. Throws
	 * HttpRequestFailException on I/O errors, and HttpResponseFailException on a non-200 status or
	 * an empty body.
	 */
	protected byte[] request(boolean requiredSession) throws HttpRequestFailException, HttpResponseFailException {
		
		HttpURLConnection conn = null;
		try{
			
			conn = (HttpURLConnection)mServerUrl.openConnection();
			FmgLog.i("Server URL", "url: "+ mServerUrl);

			// The cookie is sent only when the caller asks for a session and one was captured
			// earlier.
			if(requiredSession && jSessionId != null) {
				conn.setRequestProperty("Cookie", jSessionId);
			}

			/*
			 * Set request connection/read timeout value manually.
			 */
			conn.setConnectTimeout(DrmSettings.CONNECT_TIMEOUT);
			conn.setReadTimeout(DrmSettings.READ_TIMEOUT);

			if (null!=mLocale)
				conn.setRequestProperty("Accept-Language", mLocale);

			conn.setDoOutput(true);
                	
			// ASCII is enough because encode URL-encodes every key and value.
			OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream(), "ASCII");
			String query = mQuery.toString();
			// Clearing happens before the write, so the parameters are gone even if sending fails,
			// and a retry must add them again.
			mQuery.clear();
			os.write(query);
			FmgLog.d("FMDRM::" + toString(), "Request Query length is :" + query.length());
			os.flush();
			os.close();
		} catch (IOException e) {
			if(null!=conn){conn.disconnect();}
			FmgLog.d("FMDRM::" + toString(), "Exception :" + e.getMessage());
			throw new HttpRequestFailException(e);
		}
		
		ByteArrayOutputStream baos;
		try {
			// HttpResponseFailException is not an IOException, so the throws below pass through
			// this catch unchanged.
			int response = conn.getResponseCode();
			byte[] ret = null;
			if(response != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				throw new HttpResponseFailException("Server response code : " + response, response);
			}
			InputStream inputStream = conn.getInputStream();
			BufferedInputStream scn = new BufferedInputStream(inputStream);
			baos = new ByteArrayOutputStream();
			int nRead;
			byte[] data = new byte[8192];
			while((nRead = scn.read(data)) != -1) {
				baos.write(data, 0, nRead);
			}
			ret = baos.toByteArray();
			baos.close(); 
			scn.close();
			
			if(ret == null || ret.length == 0) {
				throw new HttpResponseFailException("Server response is NULL.");
			}
			// The session is taken only from a response that is 200 and non-empty.
			if(requiredSession){
				retrieveSession(conn);
			}

			FmgLog.printAll("FMDRM::" + toString(), "Response data is :" + new String(ret));
			inputStream.close();
			conn.disconnect();
			return ret;
			
		} catch (IOException e) {
			conn.disconnect();
			FmgLog.d("FMDRM::" + toString(), "Exception :" + e.getMessage());
			throw new HttpRequestFailException(e);
		}
	}//end of request
	
	public void setAuthToken(String token) throws NullQueryValueException {
		addQuery(AUTH_TOKEN_NAME, token);

	}
	
	public void setDeviceId(String deviceId) throws NullQueryValueException {
		addQuery(DEVICE_ID_NAME, deviceId);
	}
	
	public void setDomainCode(String domainCode) throws NullQueryValueException {
		addQuery(DOMAIN_CODE_NAME, domainCode);
	}
	
	public void setLocale(String locale) {
		mLocale = locale;
	}
	
	public void setRequestType(int type) throws NullQueryValueException {
		addQuery(REQUEST_TYPE_NAME, Integer.toString(type));
	}
	
	public void setRevision(long revision) throws NullQueryValueException {
		addQuery(REVISION_NAME, Long.toString(revision));
	}
	
	protected void setServerUrl(String url) throws MalformedURLException {
		mServerUrl = new URL(url);
	}

	public void setUserId(String userId) throws NullQueryValueException {
		addQuery(USER_ID_NAME, userId);
	}
	
	public void setVersion(int version) throws NullQueryValueException {
		// The int is written as a float, so setVersion(1) sends version=1.0, while
		// setVersion(String) sends the text as given.
		addQuery(VERSION_NAME, Float.toString(version));
	}
	
	public void setVersion(String version) throws NullQueryValueException {
		addQuery(VERSION_NAME, version);
	}

	/**
	 * Query strings enclosed in an object to handle easily 
	 *
	 */
	public class QueryString {
		
		/**
		 * LinkedHashMap keeps parameters in insertion order; adding an existing key replaces its
		 * value without moving it.
		 */
		private Map<String,String> mMap = new LinkedHashMap<String, String>();
		public QueryString() {}
		
		public QueryString(String query) {
			decode(query);
		}
		
		/**
		 * Joins the entries as key=value separated by '&', with each side URL-encoded in UTF-8, so
		 * {userId: 'a b', KEK: 'x+y'} gives userId=a+b&KEK=x%2By.
		 */
		private synchronized String encode() {
			StringBuffer sb = new StringBuffer();
			for (Iterator<String> iter = mMap.keySet().iterator(); iter.hasNext();) {
				String key = iter.next();
				try {
					sb.append(URLEncoder.encode(key, "UTF-8"));
					sb.append('=');
					sb.append(URLEncoder.encode(mMap.get(key), "UTF-8"));
					if (iter.hasNext()) {
						sb.append('&');
					}
				} catch (UnsupportedEncodingException e) {
					// never happen
					throw new RuntimeException("Broken VM does not support UTF-8");
				}
			}
			return sb.toString();
		}
		
		public synchronized void add(String name, String value) {
			mMap.put(name, value);
		}
		
		public synchronized void clear() {
			mMap.clear();
		}
		
		/**
		 * Replaces the map with pairs parsed from a reply. It trims, drops CRLF pairs, splits on
		 * '&' and then at the first '='. Tokens without '=' are skipped and values are not
		 * URL-decoded, so 'resultCode=0&x=a=b&junk' yields resultCode→0 and x→a=b.
		 */
		public void decode(String queryStr) {
			queryStr = queryStr.trim();
			queryStr = queryStr.replaceAll("\r\n", "");
			StringTokenizer st = new StringTokenizer(queryStr,"&");
			mMap.clear();
			while(st.hasMoreTokens()) {
				String s = st.nextToken();
				int idx = s.indexOf("=");
				if(idx < 0) {
					continue;
				}
				String n = s.substring(0, idx);
				String v = s.substring(idx+1); 
				mMap.put(n, v);
			}
		}
		
		public String getQuery() {
			return this.encode();
		}
		
		/**
		 * Returns null for a key the reply did not contain, which the FSE callers treat as
		 * failure.
		 */
		public String getValue(String key) {
			return mMap.get(key);
		}
		
		public String toString() {
			return encode();
		}
	}//end of QueryString class

}
