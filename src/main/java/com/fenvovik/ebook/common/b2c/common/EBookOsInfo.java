package com.fenvovik.ebook.common.b2c.common;

import android.os.Build;

/**
 * Static holder of device and app identity values; the setters fill the app fields, which stay
 * empty strings until set.
 */
public class EBookOsInfo {
	public static String deviceApp = "";
	public static String deviceAppVersion = "";
	public static String deviceAppVersionCode = "";
	public static String deviceAppPackage = "";
	public static String deviceMNC = "";
	
	/**
	 * 디바이스 모델명
	 * @return Build.MODEL : Nexus
	 */

	public static String getDeviceModel() {
		String result = "";
		
		if(Build.MODEL != null) {
			result = Build.MODEL;
		}
		
		return result;
	}
	
	/**
	 * 디바이스 버전
	 * @return 
	 */
	public static String getDeviceVersion () {
		String result = "";
		
		return result;
	}
	
	public static String getUserAgent() {
		String result = "";
		
		// Null fields turn into the text "null" here; an empty result needs both brand and model
		// to be null.
		result = Build.BRAND + "_" + Build.MODEL;
		
		if(Build.BRAND == null && Build.MODEL == null) {
			result = "";
		}
		
		return result;
	}
	
	/**
	 * 디바이스 브랜드명
	 * @return Build.BRAND : Google
	 */
	public static String getBrand() {
		String result = "";
		
		if(Build.BRAND != null) {
			result = Build.BRAND;
		}
		
		return result;
	}

	/**
	 * 디바이스 운영체제 
	 * @return android
	 */
	public static String getDeviceOs()
	{
		return "android";
	}

	/**
	 * 디바이스 OS 버전
	 * @return Build.VERSION.RELEASE
	 */
	public static String getDeviceOsVersion() {
		String result = "";
		
		if(Build.VERSION.RELEASE != null) {
			result = Build.VERSION.RELEASE;
		}
		
		return result;
	}

	/**
	 * 디바이스 앱명
	 * @return 
	 */
	public static String getDeviceApp() {
		return deviceApp;
	}

	/**
	 * 디바이스 앱명
	 * @param deviceApp 
	 */
	public static void setDeviceApp(String deviceApp) {
		EBookOsInfo.deviceApp = deviceApp;
	}

	/**
	 * 디바이스 앱 버전
	 * @return 
	 */
	public static String getDeviceAppVersion() {
		return deviceAppVersion;
	}

	/**
	 * 디바이스 앱 버전
	 * @param deviceAppVersion 
	 */
	public static void setDeviceAppVersion(String deviceAppVersion) {
		EBookOsInfo.deviceAppVersion = deviceAppVersion;
	}

	/**
	 * 디바이스 앱 버전 정수값
	 * @return 
	 */
	public static String getDeviceAppVersionCode() {
		return deviceAppVersionCode;
	}

	/**
	 * 디바이스 앱 버전 정수값
	 * @param deviceAppVersionCode
	 */
	public static void setDeviceAppVersionCode(String deviceAppVersionCode) {
		EBookOsInfo.deviceAppVersionCode = deviceAppVersionCode;
	}

	/**
	 * 디바이스 패키지명
	 * @return 
	 */
	public static String getDeviceAppPackage() {
		return deviceAppPackage;
	}
	
	/**
	 * 디바이스 패키지명
	 * @param deviceAppPackage
	 */
	public static void setDeviceAppPackage(String deviceAppPackage) {
		EBookOsInfo.deviceAppPackage = deviceAppPackage;
	}

	/**
	 * 디바이스 MNC(Mobile Network Code)
	 * @return deviceMNC
	 */
	public static String getDeviceMNC() {
		return deviceMNC;
	}

	/**
	 * 디바이스 MNC(Mobile Network Code)
	 * @param deviceMNC
	 */
	public static void setDeviceMNC(String deviceMNC) {
		EBookOsInfo.deviceMNC = deviceMNC;
	}
	
	
	/**
	 * 단말 고유 번호
	 * 멤버변수값이 있다면 해당 값을 리턴한다.
	 * 
	 */
	public static String getDeviceID() {
		
		//디바이스ID가 120자로도 적으면 패딩처리
		String tempString = "34905834-05934-0598340394583049588-30958-359834-059834-0593845908359083-40593824-5903845-90385-390583-0958345908324-5908";
		String retValue = "";
		
		// Asks for the ID only when it is missing or empty, then checks again because the ask may
		// still leave it empty.
		if (HandlePreference.DEVICE_ID == null || HandlePreference.DEVICE_ID.length() <= 0 || HandlePreference.DEVICE_ID.equals("")) {
			HandlePreference.askDeviceID();
		}
		
		if(HandlePreference.DEVICE_ID != null && HandlePreference.DEVICE_ID.length() > 0){
			retValue = HandlePreference.DEVICE_ID + tempString.substring(0,tempString.length()-HandlePreference.DEVICE_ID.length());
		}else{
			// With no ID, the first 120 filler characters are returned.
			retValue = tempString.substring(0,120);
		}
		
		return retValue;
	}
		
	/*
	 * 단말기 제조사 코드
	 * return subsidy vendor Id
	 */
	public static String getVID () {
		return "04E8";
	}
	
	/*
	 * 단말기 모델 코드
	 * return product Id
	 */
	public static String getPID () {
		return "6850";
	}

}
