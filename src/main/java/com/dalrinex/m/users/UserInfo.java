/*
 * Holds one user's identity, department, position and e-mail, built either from explicit values or
 * from a server JSON object, and read back through getters. The JSON constructor reads codes,
 * e-mail and version only when a version key is present, so unversioned data leaves those fields
 * null and the version 0.
 */
package com.dalrinex.m.users;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = -629767850090489984L;
	private float mVersion;
	private String mDeptName;
	private String mUserId;
	private String mUserName;
	private String mPositionName;
	private String mEmail;
	private String mDeptCode;
	private String mPositionCode;
	/**
	 * These keys are public and non-final, and WebLogJSONManager reuses several of them for its
	 * user section.
	 */
	public static String KEY_DEPT_CODE = "deptCode";
	public static String KEY_POSITION_CODE = "positionCode";
	public static String KEY_EMAIL = "email";
	public static String KEY_DEPT_NAME = "deptName";
	public static String KEY_POSITION_NAME = "positionName";
	public static String KEY_USER_NAME = "userName";
	public static String KEY_USER_ID = "userId";
	public static String KEY_VERSION = "version";

	public UserInfo(float version, String userId, String userName, String deptCode, String deptName,
			String posCode, String posName, String email) {
		mVersion = version;
		mUserId = userId;
		mUserName = userName;
		mDeptCode = deptCode;
		mDeptName = deptName;
		mPositionCode = posCode;
		mPositionName = posName;
		mEmail = email;
	}
	/**
	 * Leaves both codes null and the version 0.0.
	 */
	public UserInfo(String userId, String userName, String deptName, String posName, String email) {
		mUserId = userId;
		mUserName = userName;
		mDeptName = deptName;
		mPositionName = posName;
		mEmail = email;
	}
	/**
	 * Any required key that is missing, including the codes and e-mail when version is present,
	 * makes getString throw JSONException.
	 */
	public UserInfo (JSONObject jso) throws JSONException{
		// codes and e-mail are only present in versioned responses
		if(jso.has(KEY_VERSION)){
			mVersion = (float)jso.getDouble(KEY_VERSION);
			mDeptCode = jso.getString(KEY_DEPT_CODE);
			mPositionCode = jso.getString(KEY_POSITION_CODE);
			mEmail = jso.getString(KEY_EMAIL);
		}
		mUserId = jso.getString(KEY_USER_ID);
		mUserName = jso.getString(KEY_USER_NAME);
		mDeptName = jso.getString(KEY_DEPT_NAME);
		mPositionName = jso.getString(KEY_POSITION_NAME);
	}
	public String getDeptmentCode(){
		return mDeptCode;
	}
	public String getDeptmentName(){
		return mDeptName;
	}
	public String getEmail(){
		return mEmail;
	}
	
	public String getPositionCode(){
		return mPositionCode;
	}
	public String getPositionName(){
		return mPositionName;
	}
	
	public String getUserId(){
		return mUserId;
	}
	public String getUserName(){
		return mUserName;
	}
	
	public float getVersion(){
		return mVersion;
	}
	
	@Override
	public String toString(){
		// %f uses the default locale and six decimals, so version 2 prints as 2.000000 and unset
		// fields print as null.
		return String.format("%f, %s, %s, %s, %s, %s, %s, %s",
				mVersion,
				mUserId,
				mUserName,
				mDeptCode,
				mDeptName,
				mPositionCode,
				mPositionName,
				mEmail);
	}
}
