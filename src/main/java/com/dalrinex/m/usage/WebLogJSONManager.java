/*
 * Collects web usage events into a JSON request and posts it to the usage URL taken from the
 * domain policy. The constructor captures the URL and the root domain values. initUsageLog builds
 * a fresh query with header, device and user sections, addUsageLog appends one event object to a
 * shared array, and sendUsageLog attaches that array under the usage key and sends it. query and
 * mUsageArray are instance state shared by these calls, and clear drops both, so initUsageLog must
 * run again before the next send.
 */
package com.dalrinex.m.usage;

import android.location.Location;
import android.util.Log;

import com.dalrinex.m.authenticate.AuthenticatedToken;
import com.dalrinex.m.http.HttpResponseFailException;
import com.dalrinex.m.json.JSONConnection;
import com.dalrinex.m.users.UserInfo;
import com.dalrinex.m.web.policy.DomainPolicy;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebLogJSONManager implements Serializable  {
	private static final long serialVersionUID = -2473956194558559179L;
	AuthenticatedToken mAuth;
	JSONConnection mConnection;
	String mRootDomain, mRootUrl, mContentId;
	public static final String ACTION_ACCESS = "ACCESS";
	public static final String ACTION_SCREEN_CAPTURE = "CAPTURE";
	private String mUrl;
	JSONArray mUsageArray;
	JSONObject query;
	public static final String USAGE_SEND_TYPE = "FMG-WEB-USAGE";
	public static final String KEY_TYPE = "type";
	public static final String KEY_VERSION = "version";
	public static final String KEY_TIME_ZONE = "timezone";
	public static final String KEY_DSD_CODE = "dsdCode";
	public static final String USAGE_TIME_ZONE = "GMT0";
	public static final String KEY_ACCESS = "action";
	public static final String KEY_RESULT = "result";
	public static final String KEY_URL = "url";
	public static final String KEY_DOMAIN_POLICY = "domainPolicy";
	public static final String KEY_DATA = "data";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_LATITUDE = "lat";
	public static final String KEY_LONGITUDE = "lng";
	public static final String KEY_TIME_TEXT = "timeText";
	public static final String KEY_HEADER = "header";
	public static final String KEY_NAME = "name";
	public static final String KEY_CODE = "code";
	public static final String KEY_DEVICE = "device";
	public static final String KEY_IP = "ip";
	public static final String KEY_USER = "user";
	String mLogStack;
	public static final String KEY_USAGE = "usage";
	/**
	 * Only the policy values are stored; query starts empty, so a send without initUsageLog
	 * carries just the usage array.
	 */
	public WebLogJSONManager(AuthenticatedToken auth, DomainPolicy policy) {
		mUrl = policy.getWebUsageUrl();
		query = new JSONObject();
		mAuth = auth;
		mRootDomain = policy.getRootDomainId();
		mRootUrl = policy.getRootUrl();
	}

	/**
	 * Appends one event; the array is created lazily on the first call and keeps growing until
	 * clear. put throws JSONException, for example when a location coordinate is NaN or infinite.
	 */
	public void addUsageLog(String action, boolean bSuccess, Date date, String data, Location location) throws JSONException {
		if(mUsageArray == null){
			mUsageArray = new JSONArray();
		}
		JSONObject logJso = new JSONObject();

        // A new formatter is made per call with its zone fixed to GMT, so a Date at 12:00 in a
        // UTC+9 zone is written as 03:00:00 of the same day, whatever the device zone.
        SimpleDateFormat inf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        inf.setTimeZone(TimeZone.getTimeZone(USAGE_TIME_ZONE));
        logJso.put(KEY_TIME_TEXT, inf.format(date));

		logJso.put(KEY_ACCESS, action);
		logJso.put(KEY_RESULT, bSuccess ? "OK" : "FAIL");
		// Both url and domainPolicy carry the root URL from the policy; the domain id is sent only
		// in the header.
		logJso.put(KEY_URL, mRootUrl);
		logJso.put(KEY_DOMAIN_POLICY, mRootUrl);
		if(data != null)
			logJso.put(KEY_DATA, data);
		// Every entry gets a location object; without a fix, lat and lng are written as 0.0, so a
		// missing location reads the same as coordinates 0,0.
		if(location != null){
			JSONObject locJso = new JSONObject();
			locJso.put(KEY_LATITUDE, location.getLatitude());
			locJso.put(KEY_LONGITUDE, location.getLongitude());
			logJso.put(KEY_LOCATION, locJso);
		}
		else{
			JSONObject locJso = new JSONObject();
			locJso.put(KEY_LATITUDE, 0.0);
			locJso.put(KEY_LONGITUDE, 0.0);
			logJso.put(KEY_LOCATION, locJso);
		}
		// Logged at error level, indented four spaces per nesting level.
		Log.e("FMDRM Usage Log", "usage log added: " + logJso.toString(4));
		mUsageArray.put(logJso);
	}
	/**
	 * After this, query is null, so sendUsageLog needs initUsageLog first.
	 */
	public void clear(){
		query = null;
		mUsageArray = null;
	}
	/**
	 * Replaces any earlier query, so header, device and user are rebuilt on each call, while
	 * events already in mUsageArray are kept. mAuth must supply a non-null device and user info.
	 */
	public void initUsageLog(String ip) throws JSONException {
		query = new JSONObject();
		
		JSONObject headerJso = new JSONObject();
		headerJso.put(KEY_TYPE, USAGE_SEND_TYPE);
		// Locale.US keeps the decimal point, giving "2.0" even where the default locale would
		// write "2,0".
		headerJso.put(KEY_VERSION, String.format(Locale.US, "%.1f", 2.0f));
		headerJso.put(KEY_TIME_ZONE, USAGE_TIME_ZONE);
		headerJso.put(KEY_DSD_CODE, mRootDomain);
		query.put(KEY_HEADER, headerJso);
		
		JSONObject deviceJso = new JSONObject();
		deviceJso.put(KEY_CODE, mAuth.getDevice().getDeviceId());
		deviceJso.put(KEY_NAME, mAuth.getDevice().getDeviceName());
		deviceJso.put(KEY_IP, ip);
		query.put(KEY_DEVICE, deviceJso);

		JSONObject userJso = new JSONObject();
		UserInfo user = mAuth.getUserInformation();
		userJso.put(KEY_CODE, user.getUserId());
		userJso.put(KEY_NAME,  user.getUserName());
		userJso.put(UserInfo.KEY_DEPT_CODE, user.getDeptmentCode());
		userJso.put(UserInfo.KEY_DEPT_NAME, user.getDeptmentName());
		userJso.put(UserInfo.KEY_POSITION_CODE, user.getPositionCode());
		userJso.put(UserInfo.KEY_POSITION_NAME, user.getPositionName());
		userJso.put(UserInfo.KEY_EMAIL, user.getEmail());
		query.put(KEY_USER, userJso);
	}
	
	public void sendUsageLog() throws HttpResponseFailException, IOException, JSONException{
		// The current array is attached at send time; if no event was added, it is null and
		// org.json's put removes the usage key instead. The array is not reset here, so a later
		// send repeats the same events unless clear is called.
		query.put(KEY_USAGE,  mUsageArray);
		Log.i("getUsageLogs", "Usage Connection Url: " + mUrl);
		// A new connection is made for every send and kept in mConnection.
		mConnection = new JSONConnection(mUrl);
		mConnection.setQuery(query);
		mConnection.setContentType("binary/octet-stream");
		mConnection.setDalrinexJSONType("FMG-ACCESS-LOG");
		mConnection.send();
	}
}
