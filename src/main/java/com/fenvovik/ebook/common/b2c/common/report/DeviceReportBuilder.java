/*
 * Builds a plain-text diagnostic report of the device, display, storage, app paths and network
 * state in a LineBuffer, one "label : value" entry per append. Sections follow a fixed order under
 * separator headers. The network and Wi-Fi sections each have their own try/catch, so a failure
 * there only cuts that section short; a failure anywhere else logs and makes build return null.
 * formatIpv4 turns the packed int address from WifiInfo into dotted form.
 */
package com.fenvovik.ebook.common.b2c.common.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.util.StorageUtils;
import com.fenvovik.ebook.common.b2c.util.LineBuffer;
import com.fenvovik.ebook.module.util.AppLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceReportBuilder {

	/**
	 * 디바이스 정보를 담은 build를 생성한다.<br/>
	 * 디바이스 정보에는 디바이스, 디스플레이, 네트워크 정보 등이 포함된다.
	 *
	 * @param context
	 * @return		디바이스 정보를 저장할 버퍼
	 */
	public static LineBuffer build(Context context, Date cur) {

		// Any exception outside the two inner try blocks ends the whole report, and the caller
		// gets null instead of a partial buffer.
		try {
			LineBuffer report = new LineBuffer();

			//
			// Current Time
			//
			String strTime = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS").format(cur);

			report.append("INFORMATION TIME : " + strTime);
			report.appendNewline();

			report.append("===================================");
			report.append("* Device Information");
			report.append("===================================");

			//
			// Device Information
			//
			report.append("Device Model : " + Build.MODEL);
			report.append("Device BRAND : " + Build.BRAND);
			report.append("Device DEVICE : " + Build.DEVICE);
			report.append("Device DISPLAY : " + Build.DISPLAY);

			report.append("Device SERIAL : " + Build.SERIAL);
			report.append("Device FINGERPRINT : " + Build.FINGERPRINT);
			report.append("Device WebKit : " + AppPreferences.getEpubViewerWebkitVersion());
			report.append("Device HARDWARE : " + Build.HARDWARE);

			report.append("Device TIME : " + Build.TIME);
			report.append("Device TYPE : " + Build.TYPE);
			report.append("Device USER : " + Build.USER);
			report.append("Device ID : " + Build.ID);

			report.append("Device BOOTLOADER : " + Build.BOOTLOADER);
			report.append("Device CPU_ABI : " + Build.CPU_ABI);
			report.append("Device CPU_ABI2 : " + Build.CPU_ABI2);

			report.append("Device CODENAME : " + Build.VERSION.CODENAME);
			report.append("Device INCREMENTAL : " + Build.VERSION.INCREMENTAL);
			report.append("Device RELEASE : " + Build.VERSION.RELEASE);
			report.append("Device SDK : " + Build.VERSION.SDK);
			report.append("Device SDK_INT : " + Build.VERSION.SDK_INT);

			report.append("Device SCREEN_LAYOUT : " + context.getResources().getConfiguration().screenLayout);
			// Prints the constant mask value itself, not anything read from this device.
			report.append("Device SCREEN_MASK : " + Configuration.SCREENLAYOUT_SIZE_MASK);

			// Masking keeps only the size bits of screenLayout; for example, size bits equal to
			// SCREENLAYOUT_SIZE_LARGE give "Large", XLARGE or any larger value gives "XLarge", and
			// an undefined size stays "Other".
			int size = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
			String strSize = "Other";
			if (size >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				strSize = "XLarge";
			} else if (size == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				strSize = "Large";
			} else if (size == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				strSize = "Normal";
			} else if (size == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				strSize = "Small";
			}
			report.append("Device SCREEN_TYPE : " + strSize);
			// Repeats the masked size as a raw number next to the name chosen above.
			report.append("Device SCREEN_SUM : " + (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK));

			String deviceType = "Phone";
			if (AppConfig.isTabletDevice()) {
				deviceType = "Tablet";
			}
			report.append("Device DEVICE_TYPE : " + deviceType);

			//
			// Storage Information
			//
			report.append("Device INTERNAL MEMORY TOTAL: " + StorageUtils.formatSize(StorageUtils.getInternalTotalSize()));
			report.append("Device INTERNAL MEMORY AVAILABLE : " + StorageUtils.formatSize(StorageUtils.getInternalAvailableSize()));
			report.append("Device INTERNAL SDCARD TOTAL: " + StorageUtils.formatSize(StorageUtils.getExternalTotalSize()));
			report.append("Device INTERNAL SDCARD AVAILABLE : " + StorageUtils.formatSize(StorageUtils.getExternalAvailableSize()));

			//
			// Display Information
			//
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Physical width and height in inches are pixels divided by dots per inch, and the
			// diagonal follows from Pythagoras; 1080 px at 400 dpi gives 2.7 and 1920 px gives
			// 4.8, so the diagonal is the square root of 30.33, about 5.51.
			float x = metrics.widthPixels / metrics.xdpi;
			float y = metrics.heightPixels / metrics.ydpi;
			double sizingch = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
			report.append("Display width : " + metrics.widthPixels);
			report.append("Display height : " + metrics.heightPixels);
			report.append("Display xdpi : " + metrics.xdpi);
			report.append("Display ydpi : " + metrics.ydpi);
			report.append("Display density : " + metrics.density);
			report.append("Display densityDpi : " + metrics.densityDpi);
			report.append("Display scaledDensity : " + metrics.scaledDensity);
			report.append("Display size : " + sizingch);


			//
			// Application Information
			//
			PackageInfo info;

			report.append("Application package : " + context.getPackageName());

			// Looks up this app's own package; a thrown lookup failure falls to the outer catch
			// and drops the whole report, while a null result only writes a question mark.
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info == null) {
				report.append("Application version : ?");
			} else {
				report.append("Application versionName : " + info.versionName);
				report.append("Application versionCode : " + info.versionCode);
			}

			/*
			 * Application file path information.
			 */
			report.append("Application PATH Data : " + EBookCaseApplication.getInstance().getAppDataDir());
			report.append("Application PATH File : " + EBookCaseApplication.getInstance().getFilesPath());
			report.append("Application PATH Cache : " + EBookCaseApplication.getInstance().getCachePath());
			report.append("Application PATH Database : " + EBookCaseApplication.getInstance().getBookDbPath());
			report.append("Application PATH SharedPreferences : " + EBookCaseApplication.getInstance().getSharedPrefsPath());
			report.append("Application PATH Cert : " + EBookCaseApplication.getInstance().getCertPath());
			report.append("Application PATH Lic : " + EBookCaseApplication.getInstance().getLicPath());
			// Checks the configured data directory and, on the next line, the conventional
			// /data/data path built from the stored package name, so both locations can be
			// compared.
			report.append("Application PATH Data Exist : " + new File(EBookCaseApplication.getInstance().getAppDataDir()).exists());
			report.append("Application PATH FixData Exist : " + new File("/data/data/" + AppPreferences.getAppPackageName()).exists());
			report.append("Application PATH External Storage : " + EBookCaseApplication.getInstance().getSdCardPath());

			//
			// Preferences 정보
			//
			report.append("Application CS MenuActive : " + AppPreferences.isCsUiActive());
			report.append("Application CS ReportLogActive : " + AppPreferences.isReportLogActive());

			report.appendNewline();
			report.append("===================================");
			report.append("* Network Information");
			report.append("===================================");

			//
			// Network Information (NetworkUtil)
			//
			report.append("Network Connection : " + NetworkUtils.getConnectionType());
			report.append("Network Ping : " + NetworkUtils.getPingResult());
			report.append("Network Mobile : " + NetworkUtils.isNetworkTypeAvailable(ConnectivityManager.TYPE_MOBILE));
			report.append("Network Wifi : " + NetworkUtils.isNetworkTypeAvailable(ConnectivityManager.TYPE_WIFI));
			report.append("Network Wimax : " + NetworkUtils.isNetworkTypeAvailable(ConnectivityManager.TYPE_WIMAX));
			report.append("Network Bluetooth : " + NetworkUtils.isNetworkTypeAvailable(ConnectivityManager.TYPE_BLUETOOTH));
			report.append("Network isRestricted : " + NetworkUtils.isRestricted());
			report.append("Network isProfessed : " + NetworkUtils.isProfessedNetwork());

			//
			// Network Information (NetworkInfo)
			//
			try {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo active = cm.getActiveNetworkInfo();
				// With no active network, only a single "not found" entry is written for it.
				if (active != null) {
					report.append("Network Information [active]------------------------------");
					report.append("Network Information - TypeName : " + active.getTypeName());
					report.append("Network Information - ExtraInfo : " + active.getExtraInfo());
					report.append("Network Information - Connected : " + active.isConnected());
					report.append("Network Information - ConnectedOrConnecting : " + active.isConnectedOrConnecting());
					report.append("Network Information - Available : " + active.isAvailable());
					report.append("Network Information - Failover : " + active.isFailover());
				} else {
					report.append("Network Information - active network is not found.");
				}

				// Each network entry adds a header with its index followed by eight detail
				// entries.
				NetworkInfo allInfo[] = cm.getAllNetworkInfo();
				if (allInfo != null) {
					for (int i = 0; i < allInfo.length; i++) {
						NetworkInfo item = allInfo[i];

						report.append("Network Information [" + i + "]------------------------------");
						report.append("Network Information - TypeName : " + item.getTypeName());
						report.append("Network Information - Type : " + item.getType());
						report.append("Network Information - SubTypeName : " + item.getSubtypeName());
						report.append("Network Information - SubType : " + item.getSubtype());
						report.append("Network Information - State : " + item.getState());
						report.append("Network Information - Reason : " + item.getReason());
						report.append("Network Information - ExtraInfo : " + item.getExtraInfo());
						report.append("Network Information - DetailedState : " + item.getDetailedState().toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


			//---------------------------------
			// Wifi Information
			//---------------------------------
			report.appendNewline();
			report.append("===================================");
			report.append("* Wifi Information");
			report.append("===================================");

			// Wi-Fi failures are printed and skipped, so the closing separator and the return
			// still happen.
			try {
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wi = wm.getConnectionInfo();

				report.append("Network WifiEnable : " + wm.isWifiEnabled());

				// Maps the known state constants to names; an unmatched value keeps the UNKNOWN
				// default, and the raw number is written on the next line.
				int wifiState = wm.getWifiState();
				String wifiStateInfo = "WIFI_STATE_UNKNOWN";
				switch (wifiState) {
					case WifiManager.WIFI_STATE_DISABLED:
						wifiStateInfo = "WIFI_STATE_DISABLED";
						break;
					case WifiManager.WIFI_STATE_DISABLING:
						wifiStateInfo = "WIFI_STATE_DISABLING";
						break;
					case WifiManager.WIFI_STATE_ENABLED:
						wifiStateInfo = "WIFI_STATE_ENABLED";
						break;
					case WifiManager.WIFI_STATE_ENABLING:
						wifiStateInfo = "WIFI_STATE_ENABLING";
						break;
					case WifiManager.WIFI_STATE_UNKNOWN:
						wifiStateInfo = "WIFI_STATE_UNKNOWN";
						break;
				}

				report.append("Network WifiState : " + wifiStateInfo);
				report.append("Network WifiStateNum : " + wm.getWifiState());

				if (wi != null) {
					// Reported as available only when Wi-Fi is enabled and an SSID is present.
					String wifiAvailableText = (wm.isWifiEnabled() && (wi.getSSID() != null))
							? "Network WifiAvailable : true"
							: "Network WifiAvailable : false";
					report.append(wifiAvailableText);
					report.append("Network Wifi - SSID : " + wi.getSSID());
					report.append("Network Wifi - BSSID : " + wi.getBSSID());
					report.append("Network Wifi - HiddenBSSID : " + wi.getHiddenSSID());
					report.append("Network Wifi - IP : " + formatIpv4(wi.getIpAddress()));
					report.append("Network Wifi - LinkSpeed : " + wi.getLinkSpeed());
					report.append("Network Wifi - MacAddress : " + wi.getMacAddress());
					report.append("Network Wifi - NetworkId : " + wi.getNetworkId());
					report.append("Network Wifi - Rssi : " + wi.getRssi());
					// With 101 levels the result runs from 0 to 100, so it can be printed as a
					// percentage.
					report.append("Network Wifi - RssiLevel : " + WifiManager.calculateSignalLevel(wi.getRssi(), 101) + "%");
					report.append("Network Wifi - SupplicantState : " + wi.getSupplicantState().toString());
					report.append("Network Wifi - DetailedState : " + WifiInfo.getDetailedStateOf(wi.getSupplicantState()));
					report.append("Network Wifi - PingResult : " + wm.pingSupplicant());
				} else {
					report.append("Network Wifi - wifiInfo is null");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Closing separator for the whole report.
			report.append("===================================");

			return report;
		} catch (Exception e) {
			AppLog.error2(null, e);
			return null;
		}
	}

	/**
	 * Formats an int value to Ipv4 presentation.
	 *
	 * @param i	int 형태의 IP 값
	 * @return	디스플레이 형태의 IP 값
	 */
	public static String formatIpv4(int i) {
		return String.format("%d.%d.%d.%d", (i & 0xff), (i >> 8 & 0xff), (i >> 16 & 0xff), (i >> 24 & 0xff));
	}
}
