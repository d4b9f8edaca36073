/*
 * Reports whether the device is connected by checking Wi-Fi, mobile and WiMAX in turn and
 * returning true if any of them is available.
 */
package com.fenvovik.ebook.common.b2c.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;

/**
 * 네트워크 연결 상태 체크 
 */
public class EBookClientNetworkChk {

	/**
	 * 클라이언트 단말이 네트워크 연결 상태(3G/WIFI)를 체크한다.
	 */
	public static boolean chkClientNetwork() {
		boolean con_WIFI = false;
		boolean con_MOBILE = false;
		boolean con_WIMAX = true;
		
		con_WIFI = chkClientNetwork(ConnectivityManager.TYPE_WIFI);
		con_MOBILE = chkClientNetwork(ConnectivityManager.TYPE_MOBILE);
		// All three types are queried and logged, even when an earlier one is already connected.
		con_WIMAX = chkClientNetwork(ConnectivityManager.TYPE_WIMAX);
		
		DebugSet.Debug("", "wifi connected : " +con_WIFI);
		DebugSet.Debug("", "mobile connected : " +con_MOBILE);
		DebugSet.Debug("", "wimax connected : " +con_WIMAX);
	
		if(con_WIFI || con_MOBILE || con_WIMAX) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Gets the connectivity service from the application instance; a type counts only if it is
	 * connected or connecting and also available, and any exception or missing info gives false.
	 */
	public static boolean chkClientNetwork(int connectivityType) {
		boolean connected = false;
		
		try {
			
			ConnectivityManager mConnMan = (ConnectivityManager) EBookCaseApplication.Instance().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = mConnMan.getNetworkInfo(connectivityType);
			
			if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
				connected = networkInfo.isAvailable();
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return connected;
	}

}
