/*
 * Reports whether the device is online by asking the connectivity service for the Wi-Fi state,
 * then the mobile state; either one being CONNECTED or CONNECTING counts as online.
 */
package udk.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checking Utility for Android
 */
public class AndroidNetworkUtil
{
	/**
	 * True when the WiFi or mobile connection state is CONNECTED or CONNECTING
	 */
	static public boolean isOnline(Context context)
	{
		try
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			// The state is read anew for each comparison, so Wi-Fi is queried twice before mobile
			// is looked at.
			if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING)
			{
				return true;
			}
			else if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTING)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (NullPointerException e)
		{
			// A null service or null network info ends up here as offline; because Wi-Fi is read
			// first, null Wi-Fi info returns false without checking mobile.
			return false;
		}
	}
}
