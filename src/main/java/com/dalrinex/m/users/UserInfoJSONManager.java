/*
 * Fetches a user's profile from the user-info URL, caches the raw JSON reply in a per-user,
 * per-domain file, and reloads it from that file later. getUserInfo posts version, user id, auth
 * token and device id, treats any reply carrying a result code as a failure, writes the reply to
 * disk and parses it into UserInfo. loadUserInfo rebuilds the same path and parses the cached
 * text. Both methods must see the same storage path, user id and root domain to find the same
 * file.
 */
package com.dalrinex.m.users;

import com.dalrinex.m.authenticate.AuthenticatedToken;
import com.dalrinex.m.device.Device;
import com.dalrinex.m.http.HttpResponseFailException;
import com.dalrinex.m.json.JSONConnection;
import com.dalrinex.m.properties.PropertyManager;
import com.dalrinex.m.util.FmgLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoJSONManager{
	private static String KEY_AUTH_TOKEN = "authToken";
	private static String KEY_USERID = "userId";
	private static String KEY_DEVICE_ID = "deviceId";
	private static String KEY_VERSION = "version";
	/**
	 * Reused across calls; each getUserInfo overwrites the same four keys.
	 */
	JSONObject query = new JSONObject();
	JSONConnection mConnection;

	public UserInfo getUserInfo(AuthenticatedToken authToken, PropertyManager propertyManager) throws HttpResponseFailException, IOException, JSONException {
		Device device = authToken.getDevice();
		// Without a device, nothing is requested or cached and null is returned.
		if(device == null)
			return null;
		String url = propertyManager.getUserInfoUrl(null);

		mConnection = new JSONConnection(url);
		// Locale.US fixes the decimal point, so version 2 is sent as "2.0".
		query.put(KEY_VERSION, String.format(Locale.US, "%.1f", authToken.getVersion()));
		query.put(KEY_USERID, authToken.getUserId());
		query.put(KEY_AUTH_TOKEN, authToken.getAuthToken());
		query.put(KEY_DEVICE_ID, authToken.getDevice().getDeviceId());
		mConnection.setQuery(query);
		JSONObject res = mConnection.request();
		FmgLog.d("FMDRM::User Information", "response: " + res.toString(4));

		// A result code key marks an error reply; its value becomes the exception's code, and
		// nothing is cached.
		if(res.has(JSONConnection.KEY_RESULT_CODE)){
			throw new HttpResponseFailException("server returned error", res.get(JSONConnection.KEY_RESULT_CODE).toString());
		}

		// cache the response so it can be loaded later by loadUserInfo
		FileOutputStream writeFile = null;
		// Example: storage path /s/, user u1 and root domain d1 give
		// /s/u1_d1_user_information.xml. The file holds JSON text despite the suffix and is
		// overwritten on each fetch.
		String pathFile = propertyManager.getLicenseStorageAbsolutePath() + authToken.getUserId() + "_" + propertyManager.getRootDomain() + USER_INFO_FILE;
		try {
			File f = new File(pathFile);
			writeFile = new FileOutputStream(f);
			// getBytes uses the default charset, matching the new String decode in loadUserInfo on
			// the same device.
			writeFile.write(res.toString().getBytes());
			writeFile.close();
		} finally {
			if (writeFile != null)
				try {
					writeFile.close();
				} catch (IOException e) {
					// nothing can be done.
				}
		}
		
		// Parsing happens after caching, so a reply missing required fields is still written
		// before JSONException is thrown.
		return new UserInfo(res);
	}

	private static String USER_INFO_FILE = "_user_information.xml";
	/**
	 * Never throws: a missing file, a read error or bad JSON is logged and gives null.
	 */
	public UserInfo loadUserInfo(AuthenticatedToken authToken, PropertyManager propertyManager) {
		RandomAccessFile file1 = null;
		UserInfo userInfo = null;
		try{
			String pathFile = propertyManager.getLicenseStorageAbsolutePath() + authToken.getUserId() + "_" + propertyManager.getRootDomain() + USER_INFO_FILE;
			file1 = new RandomAccessFile(new File(pathFile), "r");
			// The whole file is read into one buffer sized from its length.
			byte[] rawData = new byte[(int) file1.length()];
			file1.readFully(rawData);
			userInfo = new UserInfo(new JSONObject(new String(rawData)));
		}catch(FileNotFoundException e){
			FmgLog.e("FMDRM::User Information", "File Not Found(load): "
					+ e.getMessage());
		}catch (IOException ie) {
			FmgLog.e("FMDRM::User Information", "File Not Found(IO): "
					+ ie.getMessage());
		}catch (JSONException je) {
			FmgLog.e("FMDRM::User Information", "File Not Found(Json): "
					+ je.getMessage());
		} finally {
			if(file1 != null){
				try{
					file1.close();
				}catch(IOException ie){}
			}
		}
		
		return userInfo;
	}

}
