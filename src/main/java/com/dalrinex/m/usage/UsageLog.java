/*
 * Read-only record of one usage entry parsed from a server JSON object: an integer purpose, a GMT
 * timestamp, nested coordinates, the current content name and user info. The constructor does all
 * the parsing, and the getters return the stored fields.
 */
package com.dalrinex.m.usage;

import com.dalrinex.m.users.UserInfo;
import com.dalrinex.m.util.FmgLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class UsageLog implements Serializable {

	private static final long serialVersionUID = -5908434193400161279L;

    /**
     * Purpose code values that getPurpose() can be compared with.
     */
    public static final int MODE_VIEW = 2;
	public static final int MODE_DECRYPT = 3;
	public static final int MODE_EDIT = 12;
	
	private int mPorpose;
	private Date mTime;
	private double mLatitude;
	private double mLongitude;
	private String mContentName;
	private UserInfo mUser; 
	
	private static String KEY_PURPOSE = "purpose";
	private static String KEY_TIME = "time";
	private static String KEY_LATITUDE = "lat";
	private static String KEY_LONGITUDE = "lng"; 
	private static String KEY_CURRENT_CONTENT_NAME = "currentContentName"; 
	private static String KEY_USER = "user";
	private static String KEY_LOCATION = "location";
	
	/**
	 * A missing key or a value of the wrong type throws JSONException, except for the time field
	 * handled below.
	 */
	public UsageLog(JSONObject object) throws JSONException {
		// org.json's getInt also accepts numeric strings, so "2" parses as 2.
		mPorpose = object.getInt(KEY_PURPOSE);

		String timetext = object.getString(KEY_TIME);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sf.setTimeZone(TimeZone.getTimeZone("GMT0"));
		try {
			// If the text doesn't match the pattern, the error is logged and mTime stays null, so
			// getTime() can return null.
			mTime = sf.parse(timetext);
		} catch (ParseException e) {
			FmgLog.e("UsageLog", "ParseException : " + timetext);
		}

		// Latitude and longitude are read from the nested location object.
		JSONObject location = object.getJSONObject(KEY_LOCATION);
		mLatitude = location.getDouble(KEY_LATITUDE);
		mLongitude = location.getDouble(KEY_LONGITUDE);

		mContentName = object.getString(KEY_CURRENT_CONTENT_NAME);
		JSONObject user = object.getJSONObject(KEY_USER);
		mUser = new UserInfo(user);
	}

	public String getContentsName() {
		return mContentName;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public int getPurpose() {
		return mPorpose;
	}

	public Date getTime() {
		return mTime;
	}

	public UserInfo getUserInfo() {
		return mUser;
	}

}
