package com.fenvovik.ebook.common.b2c.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;

import app.prefs.AppPreferences;
import logging.AppLog;

public class NetworkUtils {
	/**
	 * True whenever the system returns any info for this type, even if that network is not
	 * connected.
	 */
	public static boolean hasNetworkInfo(int type) {
		boolean hasNetwork = false;
		NetworkInfo networkInfo;
		try {
			networkInfo = getConnectivityManager().getNetworkInfo(type);

			AppLog.infoTagged("netwrok type", "netwrok type = " + networkInfo);
			if (networkInfo != null) {
				hasNetwork = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasNetwork;
	}
	
	private static NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager connectivityManager = getConnectivityManager();
		
		return connectivityManager.getActiveNetworkInfo();
	}
	
	/**
	 * The stored server-down flag forces false before any connectivity check. Any exception also
	 * gives false.
	 */
	public static boolean isNetworkAvailable() {
		try {
			if(AppPreferences.Companion.getInstance().isServerDownErrorYn()){
				return false;
			}

			NetworkInfo networkInfo = getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
				return networkInfo.isAvailable();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isNetworkTypeAvailable(int type) {
		try {
			ConnectivityManager connectivityManager = getConnectivityManager();
			
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(type);
	
			if (networkInfo != null
					&& networkInfo.isConnectedOrConnecting()) {
				return networkInfo.isAvailable();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Counts the listed mobile variants as mobile. Every other type, such as Wi-Fi or Ethernet, is
	 * treated as non-mobile.
	 */
	private static boolean isMobileNetworkType(int type) {
		return (ConnectivityManager.TYPE_MOBILE_SUPL == type ||
				ConnectivityManager.TYPE_MOBILE == type ||
				ConnectivityManager.TYPE_MOBILE_DUN == type ||
				ConnectivityManager.TYPE_MOBILE_MMS == type ||
				ConnectivityManager.TYPE_MOBILE_HIPRI == type);
	}
	/**
	 * Always returns true after briefly holding the NetworkUtils class lock.
	 */
	public static boolean checkLock(){
		synchronized(NetworkUtils.class){
			return true;
		}
	}

//	wifi 과 모바일 구분하여 networkAvaiable 처리
	public static boolean isWifiAvailable() {
		try {
			NetworkInfo networkInfo = getActiveNetworkInfo();

			// Any connected non-mobile network counts here, not only Wi-Fi.
			if (networkInfo != null && networkInfo.isConnectedOrConnecting() && !isMobileNetworkType(networkInfo.getType())) {
				return networkInfo.isAvailable();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isMobileAvailable() {
		try {
			NetworkInfo networkInfo = getActiveNetworkInfo();

			if (networkInfo != null && networkInfo.isConnectedOrConnecting() && isMobileNetworkType(networkInfo.getType())) {
				return networkInfo.isAvailable();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * True when the active network is connected; unlike isNetworkAvailable the server-down flag
	 * is not read.
	 */
	public static boolean isNetworkConnected() {
		try {
			NetworkInfo networkInfo = getActiveNetworkInfo();
			return networkInfo != null && networkInfo.isConnected();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isNetworkEnabled() {
		return isNetworkAvailable();
	}

	/**
	 * True when the active network is of the given ConnectivityManager type.
	 */
	public static boolean isNetworkType(int type) {
		try {
			NetworkInfo networkInfo = getActiveNetworkInfo();
			return networkInfo != null && networkInfo.getType() == type;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static ConnectivityManager getConnectivityManager() {
		// Uses the application context, so no Activity is needed.
		ConnectivityManager connectivityManager = (ConnectivityManager)EBookCaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager;
	}

	/**
	 * Type name of the active network (e.g. "WIFI", "MOBILE") for the customer-centre report; "NONE" when
	 * there is none.
	 */
	public static String getConnectionType() {
		try {
			NetworkInfo networkInfo = getActiveNetworkInfo();
			if (networkInfo != null) {
				return networkInfo.getTypeName();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return "NONE";
	}

	/**
	 * Whether the API server's host answers a reachability check within a second (report line "Network Ping").
	 */
	public static boolean getPingResult() {
		try {
			String host = android.net.Uri.parse(com.fenvovik.ebook.common.b2c.common.DevSettings.apiServer).getHost();
			return host != null && java.net.InetAddress.getByName(host).isReachable(1000);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True when the user restricts background data for the app (Data Saver).
	 */
	public static boolean isRestricted() {
		try {
			return getConnectivityManager().getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True when the active network declares itself metered (charged by volume).
	 */
	public static boolean isProfessedNetwork() {
		try {
			return getConnectivityManager().isActiveNetworkMetered();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
