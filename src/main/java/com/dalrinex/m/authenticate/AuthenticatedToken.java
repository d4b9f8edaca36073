/*
 * Holds the session state produced by a login: user id, session token, policy revision, server
 * version and user type, plus an email, device, policy, offline password and MDM and file-deletion
 * flags that callers set later. A process-wide shared instance lives in a static field.
 * getInstance() creates an empty one only when none exists. getInstance(AuthenticatedToken)
 * replaces it with its argument, null included, and logout() clears it. Of the constructors, only
 * the five-argument one sets the external-user flag from the user type.
 */
package com.dalrinex.m.authenticate;

import com.dalrinex.m.device.Device;
import com.dalrinex.m.policy.Policy;
import com.dalrinex.m.users.UserInfo;

import java.util.Date;

public class AuthenticatedToken {
	/**
	 * Auth type codes passed as authType; the deprecated manager overloads always send OFFLINE.
	 */
	public static final int AUTHTOKEN_TYPE_OFFLINE = 1;
	public static final int AUTHTOKEN_TYPE_ONLINE = 0;
	/**
	 * Shared instance read and written by the synchronized getInstance overloads; logout() sets it
	 * back to null.
	 */
	private static AuthenticatedToken _authToken = null;

	private String mUserId = null;
	private String mToken = null;
	/**
	 * Stays 1 for the no-argument constructor; otherwise it holds the server protocol version.
	 */
	private float mVersion = 1;
	private long mRevision = 0;
	private String mOfflinePassword = null;
	private Policy mPolicy;
	private String mUserType;
	private boolean mIsExternalUser;
	private String mEmail;

	private UserInfo mUserInfo;
	private Device mDevice;

	private boolean mCheckMDM;
	private boolean isDeleteDownloadFile;

	private int mAuthType;
	private Date mServerLoginTime;

	public AuthenticatedToken() {
	}

	public AuthenticatedToken(float version, String userId, String token) {
		// Delegates with revision 0 and user type "I", so the token is never marked external.
		this(version, userId, token, 0L, "I");
	}

	/**
	 * Leaves mUserType null and mIsExternalUser false, because it does not go through the
	 * five-argument constructor.
	 */
	public AuthenticatedToken(float version, String userId, String token,
			long revision) {
		mVersion = version;
		mUserId = userId;
		mToken = token;
		mRevision = revision;
	}

	public AuthenticatedToken(float version, String userId, String token,
			long revision, String userType) {
		mVersion = version;
		mUserId = userId;
		mToken = token;
		mRevision = revision;

		mUserType = userType;
		// Only an exact "E" marks an external user; a null or any other type leaves the flag
		// false.
		if (mUserType != null) {
			mIsExternalUser = mUserType.equals("E");
		}
	}

	@Deprecated
	public AuthenticatedToken(String userId, String token) {
		this(userId, token, 0L);
	}

	@Deprecated
	public AuthenticatedToken(String userId, String token, long revision) {
		// Deprecated forms default the version to 1.0 and the user type to "I".
		this(1.0f, userId, token, revision, "I");
	}

	public synchronized static AuthenticatedToken getInstance() {
		if (_authToken == null) {
			_authToken = new AuthenticatedToken();
		}
		return _authToken;
	}

	/**
	 * Replaces the shared instance unconditionally, even with null, and returns the argument as
	 * given.
	 */
	public synchronized static AuthenticatedToken getInstance(
			AuthenticatedToken authToken) {
		_authToken = authToken;
		return _authToken;
	}

	/**
	 * The arguments are ignored when an instance already exists, so the returned token may carry a
	 * different user and token.
	 */
	public synchronized static AuthenticatedToken getInstance(String userId,
			String authToken) {
		if (_authToken == null) {
			_authToken = new AuthenticatedToken(userId, authToken);
		}
		return _authToken;
	}

	public String getAuthToken() {
		return mToken;
	}

	public Device getDevice() {
		return mDevice;
	}

	public String getOfflinePassword() {
		return mOfflinePassword;
	}

	public Policy getPolicy() {
		return mPolicy;
	}

	public long getPolicyRevision() {
		return mRevision;
	}

	public Date getServerLoginTime() {
		return mServerLoginTime;
	}

	public String getUserEmail() {
		// Resolution order is a user id containing "@", then the explicit email, then the UserInfo
		// email, else null; for example, id "a@b" with email "c@d" returns "a@b".
		if (mUserId != null && mUserId.contains("@")) {
			return mUserId;
		}
		if (mEmail != null) {
			return mEmail;
		}
		if (mUserInfo != null) {
			if (mUserInfo.getEmail() != null) {
				return mUserInfo.getEmail();
			}
		}

		return null;
	}

	public String getUserId() {
		return mUserId;
	}

	public UserInfo getUserInformation() {
		return mUserInfo;
	}

	public String getUserType() {
		return mUserType;
	}

	public float getVersion() {
		return mVersion;
	}

	public boolean isCheckMDM() {
		return mCheckMDM;
	}

	public boolean isDeleteDownloadFile() {
		return isDeleteDownloadFile;
	}

	public boolean isExternalUser() {
		return mIsExternalUser;
	}

	/**
	 * Drops only the static reference; this object's fields stay intact, and the next
	 * getInstance() creates a new empty token.
	 */
	public void logout() {
		_authToken = null;
	}

	public void setAuthToken(String token) {
		mToken = token;
	}

	public void setCheckMDM(boolean checkMDM) {
		this.mCheckMDM = checkMDM;
	}

	public void setDevice(Device device) {
		this.mDevice = device;
	}

	public void setIsDeleteDownloadFile(boolean isDeleteDownloadFile) {
		this.isDeleteDownloadFile = isDeleteDownloadFile;
	}

	public void setOfflinePassword(String password) {
		this.mOfflinePassword = password;
	}

	public void setPolicy(Policy policy) {
		this.mPolicy = policy;
	}

	public void setPolicyRevision(long revision) {
		this.mRevision = revision;
	}

	public void setServerLoginTime(Date serverLoginTime) {
		mServerLoginTime = serverLoginTime;
	}

	public void setUserEmail(String email) {
		this.mEmail = email;
	}

	public void setUserId(String id) {
		this.mUserId = id;
	}

	public void setUserInformation(UserInfo userInfo) {
		mUserInfo = userInfo;
	}

	public void setVersion(float version) {
		this.mVersion = version;
	}

}
