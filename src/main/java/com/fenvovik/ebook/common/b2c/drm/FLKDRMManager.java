/*
 * Resolves a book's DRM key from the .opf entry inside its zip and keeps it in the static DrmKey.
 * It then decrypts content with DkyoboEpubCipher, using that key plus a fixed-length string built
 * from the device ID. A key must be set through setDrmKey before decryptData, because decryption
 * reads DrmKey directly.
 */
package com.fenvovik.ebook.common.b2c.drm;

import drm.crypto.Base64Util2;
import com.fenvovik.ebook.common.b2c.common.FileUtil;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FLKDRMManager implements IFLKDRMManager {
	/**
	 * Shared by every instance and by the static getters, so the most recent setDrmKey call
	 * decides the key used for decryption.
	 */
	public static String DrmKey = "";
	
	/**
	 * Returns true only when a device ID exists and does not begin with ten zeros; a missing or
	 * empty ID triggers askDeviceID before the checks.
	 */
	public static boolean isRealPhoneDeviceMode() {
		boolean retValue = false;
		if (HandlePreference.DEVICE_ID == null || HandlePreference.DEVICE_ID.length() <= 0 || HandlePreference.DEVICE_ID.equals("")) {
			HandlePreference.askDeviceID();
		}
		if (HandlePreference.DEVICE_ID == null || HandlePreference.DEVICE_ID.length() <= 0) {

		} else if (HandlePreference.DEVICE_ID.startsWith("0000000000")) {

		} else {
			retValue = true;
		}
		return retValue;
	}
	/**
	 * Pads the device ID with the leading part of a fixed filler so the result has the filler's
	 * length. For example, a 16-character ID gets the filler's first length−16 characters
	 * appended. With no ID, the filler's first 120 characters are used. The ID must not be longer
	 * than the filler, or substring throws.
	 */
	private String getDeviceID() {
		String retValue;
		String tempString = "34905834-05934-0598340394583049588-30958-359834-059834-0593845908359083-40593824-5903845-90385-390583-0958345908324-5908";
		if (HandlePreference.DEVICE_ID == null || HandlePreference.DEVICE_ID.length() <= 0 || HandlePreference.DEVICE_ID.equals("")) {
			HandlePreference.askDeviceID();
		}
		if (HandlePreference.DEVICE_ID == null || HandlePreference.DEVICE_ID.length() <= 0) {
			retValue = tempString.substring(0, 120);
		} else {
			retValue = HandlePreference.DEVICE_ID + tempString.substring(0, tempString.length() - HandlePreference.DEVICE_ID.length());
		}
		return retValue;
	}
	/**
	 * Unlike setDrmKey(File), this stores nothing; a key that fails StringUtil.getStringCheck is
	 * returned exactly as read, undecoded.
	 */
	public static String getDrmKey(File inputFile) {
		InputStream stream = FileUtil.getSearchFile4ZipFile(inputFile, ".opf");
		String drmKey = FileUtil.getDrmKeyFromStream(stream);
		if(StringUtil.getStringCheck(drmKey)){
			// The bytes decoded from Base64 become a String in the platform default charset.
			drmKey = new String(Base64Util2.decode(drmKey));
		}
		return drmKey;
	}
	@Override
	public void setDrmKey(String _key){
		DrmKey ="";
		DrmKey = _key;
	}
	public static String getDrmkey(){
		return DrmKey;
	}
	@Override
	public int setDrmKey(File file){
		int retCode = 0;
		String drmKey = FileUtil.getDrmKeyFromStream(FileUtil.getSearchFile4ZipFile(file, ".opf"));
		// A key that fails the check still overwrites DrmKey, so a previously set key is not kept.
		if(!StringUtil.getStringCheck(drmKey)){
			//Drm 키가 없다.
			DrmKey = drmKey;
			retCode = -1;
		}else{
			//Drm키가 유효하다.
			drmKey = new String(Base64Util2.decode(drmKey));
			DrmKey = drmKey;
			retCode = 0;
		}
		return retCode;
	}
	@Override
	public byte[] decryptData(byte[] encryptedData) {
		try {
			
			// An IOException yields null, so callers must handle a null result.
			byte[]decoded = DkyoboEpubCipher.decryptEpub(getDeviceID(), DrmKey, encryptedData);
			return decoded;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
