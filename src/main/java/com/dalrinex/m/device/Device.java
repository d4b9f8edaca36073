package com.dalrinex.m.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dalrinex.m.Native;
import com.dalrinex.m.properties.PropertyManager;
import com.dalrinex.m.util.FmgLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 시스템의 Device IMEI 값 또는 System 저장되는 UUID 값을 가져오는 클래스
 */
public class Device {
	// 기기의 동일유무를 확인하기 위한 변수
	private TelephonyManager tm = null;
	private WifiManager wifi = null;

	// 기기의 ID
	private String mDeviceID = null;
	// 기기의 Secret
	private String mDeviceSecret = null;
	// 기기의 변동 유무
	private boolean mIsChanged = false;
	
	// FMG 초기 Parameter 정보
	private PropertyManager mProp = null;
	
	// Wi-Fi가 출력 실패 시 반환되는 값
	private String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";
	// 기기가 Marshmallow인지 직는 기준 변수 Ver 6.0은 API 23
	private int BUILD_VERSION_M = 23;
	
	// Mac Address가 변경 되는 경우의 이전 값
	private String mBeforeDeviceID = null;

	String TAG = "DeviceID";

	/**
	 * Constructor. <br>
	 *     1. TelephonyManager의 Device ID가 있는 경우 해당 값을 사용<br>
	 *     2. 이전에 생성한 mac 기록이 있는 경우 로딩<br>
	 *             - string 이 02:00:00:00:00:00 인 경우 기록을 지우고 address를 다시 받아와 저장<br>
	 *     3. 그 외의 경우 Device ID 파일을 지우고 address를 받아와 저장<br>
	 *     address : Marshmallow 미만 버전은 wifi mac address, Marshmallow 이상은 NetworkInterface 이용<br>
	 */
	public Device(Context context, PropertyManager proP) throws DeviceIdNullException {
		// Sources are tried in order: the telephony ID, then the stored MAC file, then a fresh
		// network address. mDeviceSecret always keeps the raw value, and mDeviceID its converted
		// form.
		mProp = proP;

		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();

		// getting device id
		if(deviceId != null && !"".equals(deviceId)) {
			// The ID is derived from the raw telephony value, so the same value always gives the
			// same ID.
			mDeviceID = convert(deviceId.getBytes());
			mDeviceSecret = deviceId;
			FmgLog.d(TAG, "TelephonyManager Device ID");

			if(mDeviceSecret != null && !"".equals(mDeviceSecret) && mDeviceID != null && !"".equals(mDeviceID)){ 
				//ok
			}else{
				throw new DeviceIdNullException("devicdeId null");
			}
		} else {
			// 이전에 생성한 mac 기록이 있는 경우
			if(isExistMacID() && loadMacID()){

				if(mDeviceSecret != null && !"".equals(mDeviceSecret) && mDeviceID != null && !"".equals(mDeviceID)){
				}else{
					throw new DeviceIdNullException("devicdeId null");
				}

				// string 이 02:00:00:00:00:00 인 경우
				if(DEFAULT_MAC_ADDRESS.equalsIgnoreCase(mDeviceSecret)){
					FmgLog.d(TAG, "change Device ID");
					// The old converted ID is kept before the fields are overwritten by the new
					// address.
					mBeforeDeviceID = mDeviceID;
					mIsChanged = true;
					
					// The file is deleted before the re-read, so if the re-read fails and this
					// throws, the next construction takes the fresh-address path.
					this.deleteMacID(); //이전에 기록되어 있는 값 지우고
					
					// Marshmallow 이하 버전 : wifi mac address
					if(Build.VERSION.SDK_INT < BUILD_VERSION_M){
						wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
						if(wifi != null) {
							wifiDeviceID(wifi);
						}
					}
					// Marshmallow 이상 :  NetworkInterface를 이용하여 address 받아옴
					else {
						this.getMacAddressFromHw();
					}

					// No new address was read: the stored value stays in use and the device is not changed.
					if(DEFAULT_MAC_ADDRESS.equalsIgnoreCase(mDeviceSecret)){
						mBeforeDeviceID = null;
						mIsChanged = false;
					}

					if(mDeviceSecret != null && !"".equals(mDeviceSecret) && mDeviceID != null && !"".equals(mDeviceID)){	
						if(!this.saveMacID()){ //새로 생성된 것 기록
							throw new DeviceIdNullException("devicdeId null(save fail)");
						}
					}else{
						throw new DeviceIdNullException("devicdeId null");					
					}

				}
			}
			//device id가 없는 경우
			else{
				// A leftover UUID file is removed and the device is flagged as changed, since this
				// path switches to an address-based ID.
				if(this.isExistDeviceID()){					
					mIsChanged = true;
					this.deleteUUID();          				 
				}
				// Marshmallow 이하 버전 : wifi mac address
				if(Build.VERSION.SDK_INT < BUILD_VERSION_M){
					wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
					if(wifi != null) {
						wifiDeviceID(wifi);
					}
				}else {
					this.getMacAddressFromHw();
				}

				if(mDeviceSecret != null && !"".equals(mDeviceSecret) && mDeviceID != null && !"".equals(mDeviceID)){	
					// A failed save resets both fields to empty, so the result is checked here.
					if(!saveMacID()){
						throw new DeviceIdNullException("devicdeId null(save fail)");
					}
				}else{
					throw new DeviceIdNullException("devicdeId null");				
				}			
			}
		}
	}

	/**
	 * Constructor
	 */
	@Deprecated
	public Device(TelephonyManager telephonyManager) throws DeviceIdNullException {
		tm = telephonyManager;
		if(tm.getDeviceId() == null) {
			tm = null;
			mDeviceID = "";
			mDeviceSecret = "";
			throw new DeviceIdNullException("devicdeId null");
		}
		mDeviceID = convert(tm.getDeviceId().getBytes());
		mDeviceSecret = tm.getDeviceId();

		if(mDeviceSecret != null && !"".equals(mDeviceSecret) && mDeviceID != null && !"".equals(mDeviceID)){
		}else{
			throw new DeviceIdNullException("devicdeId null");
		}
	}

	/**
	 * Constructor
	 */
	@Deprecated
	public Device(PropertyManager mProP, TelephonyManager telephonyManager) throws DeviceIdNullException {
		if(telephonyManager.getDeviceId() != null) {
			mDeviceID = convert(telephonyManager.getDeviceId().getBytes());
			mDeviceSecret = telephonyManager.getDeviceId();
			FmgLog.d(TAG, "TelephonyManager Device ID");

			if(mDeviceSecret != null && !"".equals(mDeviceSecret) && mDeviceID != null && !"".equals(mDeviceID)){
			}else{
				throw new DeviceIdNullException("devicdeId null");
			}
		} else {
			this.mProp = mProP;
			// 저장된 Device ID가 있으면 로딩, 없으면 새로 생성하여 저장
			if(this.isExistDeviceID()){
				this.loadUUID();
			}else{
				this.generateDeviceID();
				this.saveUUID();
			}
			if(mDeviceSecret != null && !"".equals(mDeviceSecret) && mDeviceID != null && !"".equals(mDeviceID)){

			}else{
				throw new DeviceIdNullException("devicdeId null");
			}

		}

	}
	/**
	 * Constructor 
	 * 
	 * @ Param telephonyManager   	: TelephonyManager
	 * @ Param inputValues  		: Device ID
	 * @ Param isHash    			: Convert 여부
	 * @ Param proP	     			: PropertyManger
	 */
	public Device(TelephonyManager telephonyManager, String inputValues, boolean isHash, PropertyManager proP) throws DeviceIdNullException{
		// mDeviceID always comes from inputValues. When a stored MAC is loaded, only its secret is
		// kept.
		tm = telephonyManager;	
		mProp = proP;	
		// 이전에 생성한 mac 기록이 있는 경우
		if(this.isExistMacID() && this.loadMacID()){    

			if(mDeviceSecret != null && !"".equals(mDeviceSecret) && mDeviceID != null && !"".equals(mDeviceID)){
			}else{
				throw new DeviceIdNullException("devicdeId null");
			}
			if(isHash){  					
				mDeviceID = convert(inputValues.getBytes());
			}else{
				mDeviceID = inputValues;
			}
		}
		else{
			if(isHash){
				mDeviceID = convert(inputValues.getBytes());
			}else{
				mDeviceID = inputValues;
			}
			// tm may be null. The telephony ID is preferred as the secret, and inputValues is used
			// when it is absent or empty.
			if(tm != null){
				mDeviceSecret = tm.getDeviceId();
			}
			// Device ID를 가져오지 못한 경우 입력값 사용
			if(mDeviceSecret == null || mDeviceSecret.length() == 0){
				mDeviceSecret = inputValues;
			}

			if(mDeviceSecret != null && !"".equals(mDeviceSecret) && mDeviceID != null && !"".equals(mDeviceID)){
			}else{
				throw new DeviceIdNullException("devicdeId null");
			}

			if(!this.saveMacID()){
				throw new DeviceIdNullException("devicdeId null(save fail)");
			}
		}
	}

	/**
	 * @ 임의의 Device ID
	 */
	public Device(String inputValues, boolean isHash) throws DeviceIdNullException {
		// A null inputValues throws NullPointerException when isHash is true. When isHash is
		// false, the check below rejects it.
		if(isHash){
			mDeviceID = convert(inputValues.getBytes());	                	
		}else{
			mDeviceID = inputValues;
		}
		mDeviceSecret = mDeviceID;

		if(mDeviceID != null && !"".equals(mDeviceID) && mDeviceID != null && !"".equals(mDeviceID)){

		}else{
			throw new DeviceIdNullException("devicdeId null");
		}

	}

	/**
	 * Mac Address 파일 제거
	 */
	private void deleteMacID()
	{
		File      file;
		String    path;

		path = mProp.getMacAddressStorageAbsolutePath();

		file = new File(path);

		file.delete();
	}

	/**
	 * Device ID 파일 제거
	 */
	private void deleteUUID()
	{
		File      file;
		String    path;

		path = mProp.getDeviceStorageAbsolutePath();

		file = new File(path);

		file.delete();
	}

	/**
	 * UUID를 Create 
	 */
	private void generateDeviceID()
	{
		// The secret is the 36-character UUID string, and the ID is its converted form.
		UUID deviceUUID = UUID.randomUUID();
		String randomUUIDString = deviceUUID.toString(); // device id
		mDeviceID = convert(randomUUIDString.getBytes());
		mDeviceSecret = randomUUIDString;
		FmgLog.d(TAG, "generate Device ID");
	}

	/**
	 * Marshmallow 이상에서 사용되는 방법
	 * NetworkInterface(wlan0)에서 MAC Address 불러오기
	 */
	private boolean getMacAddressFromHw(){
		try {
			// Any failure here, including having no interfaces, makes the method return false with
			// the fields untouched.
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					FmgLog.d(TAG, "None hardward Address");
					return false;
				}

				StringBuilder res1 = new StringBuilder();
				for (byte b : macBytes) {
					// The hex is not zero-padded: the bytes 0x0A, 0x1B give "a:1b".
					res1.append(Integer.toHexString(b & 0xFF) + ":");
				}

				if (res1.length() > 0) {
					res1.deleteCharAt(res1.length() - 1);
				}
				FmgLog.d(TAG, "whardward Address None, mac Address found");
				String randomUUIDString = res1.toString();
				mDeviceID = convert(randomUUIDString.getBytes());
				mDeviceSecret = randomUUIDString;
				FmgLog.d(TAG, "generate Device ID");	
				return true;
			}
		}

		catch (Exception ex) {
		}

		return false;
	}

	/**
	 *  Device ID 파일의 존재 여부 
	 */
	private boolean isExistDeviceID(){
		File file = new File(mProp.getDeviceStorageAbsolutePath());
		return file.exists();
	}

	/**
	 * Mac Address 파일의 존재 여부 
	 */
	private boolean isExistMacID(){
		File file = new File(mProp.getMacAddressStorageAbsolutePath());

		return file.exists();
	}

	/**
	 * Only the first line is read and trimmed. On an exception both fields become "" and false is
	 * returned.
	 */
	private boolean load(String path)
	{
		boolean   isSuccess;

		isSuccess = false;

		RandomAccessFile file = null;

		try
		{
			file = new RandomAccessFile(path, "r");
			String line = file.readLine();
			if(line == null)
			{
				FmgLog.d(TAG, "error Load Device ID in file");
			}
			else
			{
				mDeviceSecret = line.trim();
				mDeviceID = convert(mDeviceSecret.getBytes());
			}
			FmgLog.d(TAG, "Load Device ID");
			isSuccess = true;
		}
		catch(FileNotFoundException e)
		{
			// Only the directory part of the path is logged: "a/b/c" logs "a/b".
			FmgLog.e(TAG, String.format("File to load generated device ID (File not Found : %s)", path == null ? "null" : path.substring(0, path.lastIndexOf("/") == -1 ? path.length() : path.lastIndexOf("/"))));

			tm = null;
			mDeviceID      = "";
			mDeviceSecret  = "";
		}
		catch(IllegalArgumentException e)
		{
			FmgLog.e(TAG, String.format("File to load generated device ID (Error Illegal Argument : %s)", path == null ? "null" : path.substring(0, path.lastIndexOf("/") == -1 ? path.length() : path.lastIndexOf("/"))));

			tm = null;
			mDeviceID      = "";
			mDeviceSecret  = "";
		}
		catch(IOException e)
		{
			FmgLog.e(TAG, String.format("File to load generated device ID (Fail IO : %s)", path == null ? "null" : path.substring(0, path.lastIndexOf("/") == -1 ? path.length() : path.lastIndexOf("/"))));

			tm = null;
			mDeviceID      = "";
			mDeviceSecret  = "";
		}
		finally
		{
			if(file != null)
			{
				try
				{
					file.close();
				}
				catch(IOException e){}
			}
		}

		return isSuccess;
	}

	/**
	 * Mac Address 로딩
	 */
	private boolean loadMacID()
	{
		String    path;
		path = mProp.getMacAddressStorageAbsolutePath();

		return this.load(path);
	}

	/**
	 * Device ID 로딩
	 */
	private boolean loadUUID()
	{
		String    path;
		path = mProp.getDeviceStorageAbsolutePath();          

		return this.load(path);
	}

	/**
	 * @ Param path : 저장경로
	 */
	private boolean save(String path)
	{
		boolean   isSuccess;

		isSuccess = false;

		RandomAccessFile file = null;

		try
		{
			// Mode "rw" creates the file if it is missing but does not truncate it, so bytes past
			// the new value remain.
			file = new RandomAccessFile(path, "rw");
			// writeBytes keeps the low byte of each char and adds no line end. load reads the
			// value back with readLine.
			file.writeBytes(mDeviceSecret);
			isSuccess = true;
		}
		catch(FileNotFoundException e)
		{
			FmgLog.e(TAG, String.format("File to save generated device ID (File not Found : %s)", path == null ? "null" : path.substring(0, path.lastIndexOf("/") == -1 ? path.length() : path.lastIndexOf("/"))));
			
			tm = null;
			mDeviceID      = "";
			mDeviceSecret  = "";
		}
		catch(IllegalArgumentException e)
		{
			FmgLog.e(TAG, String.format("File to save generated device ID (Error Illegal Argument : %s)", path == null ? "null" : path.substring(0, path.lastIndexOf("/") == -1 ? path.length() : path.lastIndexOf("/"))));

			tm = null;
			mDeviceID      = "";
			mDeviceSecret  = "";
		}
		catch(IOException e)
		{
			FmgLog.e(TAG, String.format("File to save generated device ID (Fail IO : %s)", path == null ? "null" : path.substring(0, path.lastIndexOf("/") == -1 ? path.length() : path.lastIndexOf("/"))));

			tm = null;
			mDeviceID      = "";
			mDeviceSecret  = "";
		}
		finally
		{
			if(file != null)
			{
				try
				{
					file.close();
				}
				catch(IOException e){}
			}
		}

		return isSuccess;
	}

	/**
	 * Mac Address 저장
	 */
	private boolean saveMacID()
	{
		String    path;
		path = mProp.getMacAddressStorageAbsolutePath();

		return this.save(path);
	}

	/**
	 * Device ID 저장
	 */
	private boolean saveUUID()
	{
		String    path;
		path = mProp.getDeviceStorageAbsolutePath();           

		return this.save(path);
	}

	/**
	 * Marshmallow 이하에서 사용
	 * WiFi를 이용 Mac Address를 가져오도록 기능
	 */
	private boolean wifiDeviceID(WifiManager wifi){
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		if(wifi.isWifiEnabled() && wifiInfo.getMacAddress() != null){
			FmgLog.d(TAG, "wifi Enabled, mac Address found");
			String randomUUIDString = wifiInfo.getMacAddress();
			mDeviceID = convert(randomUUIDString.getBytes());
			mDeviceSecret = randomUUIDString;
			FmgLog.d(TAG, "generate Device ID");

			return true;

		}else{
			FmgLog.d(TAG, "wifi None");
			return false;
		}
	}
	
	/**
	  * Device ID 값을 변환하는 부분
	 */
	protected String convert(byte[] input)
	{
		byte[] output;
		String result;
		int count;

		result = "";

		// Each output byte becomes two lowercase hex digits, so the bytes 0x0A, 0xFF give "0aff".
		output = Native.generateDeviceID(input);

		for(count = 0; count < output.length; count++)
		{
			result += String.format("%02x", output[count]);
		}

		return result;
	}

	/**
	 * 기기의 변동 유무를 반환하는 Interface
	 * 
	 * @ Return mIsChanged
	 */
	public boolean getChagneDevice(){
		// True only when a stored placeholder MAC was replaced or an old UUID file was removed.
		return mIsChanged;
	}	
	
	/**
	 * 전달받은 Device ID 값을 반환하는 Interface
	 * 
	 * @ Return mDeviceID
	 */
	public String getDeviceId()
	{		
			return mDeviceID;
	}

	/**
	 * 전달받은 Device Secret 값을 반환하는 Interface
	 * 
	 * @ Return mDeviceSecret
	 */
	public String getDeviceSecret()
	{        
		return mDeviceSecret;
	}

	/**
	 * Device Name 값을 반환하는 Interface
	 * 
	 * @ Return Build.MODEL
	 */
	public String getDeviceName(){
		return android.os.Build.MODEL;
	}
}
