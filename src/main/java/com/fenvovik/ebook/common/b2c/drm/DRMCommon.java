/*
 * Static helpers for DRM setup. They report whether the stored device ID looks like a real
 * handset, build a padded device-ID string, and return fixed vendor and product ID strings. They
 * also read a Base64 DRM key from the .opf entry of a zipped book and hold one process-wide
 * temporary key. Both device-ID methods fill HandlePreference.DEVICE_ID on demand through
 * HandlePreference.askDeviceID before reading it, so they can be called in any order. The
 * temporary key is a single static field shared by every caller, and the last setTempDrmKey call
 * wins.
 */
package com.fenvovik.ebook.common.b2c.drm;

import drm.crypto.Base64Util2;
import com.fenvovik.ebook.common.b2c.common.FileUtil;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.StringUtil;
import com.fenvovik.ebook.common.b2c.reader.ReaderCommon;

import java.io.File;
import java.io.InputStream;

/**********************************************************************************************************
 * 
 * 내  용 : DRM 관련 함수 모음
 * 
 **********************************************************************************************************/
public class DRMCommon {
	/**********************************************************************************************************
	 * 
	 * 실제 폰인지 가상의 폰인지 체크하는 함수
	 * 
	 * @return boolean
	 * 
	 **********************************************************************************************************/
	public static boolean isRealPhoneDeviceMode() {
		// Starts as false, so an ID that is still null or empty after the lookup reports a device
		// that is not real.
		boolean retValue = false;
		
		// Asks for the ID only when the cached value is null or empty, so later calls reuse the
		// stored ID without a new lookup.
		if(HandlePreference.DEVICE_ID==null || HandlePreference.DEVICE_ID.length()<=0 || HandlePreference.DEVICE_ID.equals(""))HandlePreference.askDeviceID();
		
		// The null and length checks run again because askDeviceID may leave the ID unset. An ID
		// that begins with ten zero characters also counts as not real, e.g. "0000000000ab" gives
		// false while "35ab" gives true.
		if(HandlePreference.DEVICE_ID==null || HandlePreference.DEVICE_ID.length()<=0 || HandlePreference.DEVICE_ID.startsWith("0000000000"))
		{
			retValue = false;
		}
		else
		{
			retValue = true;
		}
		
		return retValue;
	}
	/**********************************************************************************************************
	 * 
	 * 디바이스 아이디를 가져오는 함수
	 * 
	 * @return String
	 * 
	 **********************************************************************************************************/
	public static String getDeviceID() 
	{
		String retValue = "";
		// Fixed filler string; only a prefix of it is ever appended, and its content is not
		// parsed.
		String tempString = "34905834-05934-0598340394583049588-30958-359834-059834-0593845908359083-40593824-5903845-90385-390583-0958345908324-5908";
		
		if(HandlePreference.DEVICE_ID==null || HandlePreference.DEVICE_ID.length()<=0 || HandlePreference.DEVICE_ID.equals(""))HandlePreference.askDeviceID();
		if(HandlePreference.DEVICE_ID==null || HandlePreference.DEVICE_ID.length()<=0)
		{
			// With no ID available, the result is only the first 120 characters of the filler.
			retValue = tempString.substring(0, 120);
		}
		else
		{
			// The ID is kept whole and followed by as many leading filler characters as the filler
			// is longer than the ID, so the result has exactly the filler's length; e.g. a
			// 15-character ID is followed by filler.length()-15 filler characters.
			retValue=HandlePreference.DEVICE_ID+tempString.substring(0, tempString.length()-HandlePreference.DEVICE_ID.length());
		}
		
		return retValue;
	}
	/**********************************************************************************************************
	 * 
	 * 벤더 아이디를 가져오는 함수
	 * 
	 * @return String
	 * 
	 **********************************************************************************************************/
	public static String getVID() 
	{
		// Constant string; nothing is read from the device.
		String retValue = "04E8";
		return retValue;
	}
	/**********************************************************************************************************
	 * 
	 * 프로덕트 아이디를 가져오는 함수
	 * 
	 * @return String
	 * 
	 **********************************************************************************************************/
	public static String getPID() 
	{
		// Constant string, returned unchanged on every call.
		String retValue = "6850";
		return retValue;
	}
	/**********************************************************************************************************
	 * 
	 * drmkey를 가져오는 함수
	 * 
	 * @return String
	 * 
	 **********************************************************************************************************/
	public static String getDrmKey(File inputFile) {
		
		String drmKey = "";

		InputStream stream = null;

		// Looks up the .opf entry inside the zipped book and has FileUtil pull the key text out of
		// that stream.
		stream = FileUtil.getSearchFile4ZipFile(inputFile, ".opf");
		drmKey = FileUtil.getDrmKeyFromStream(stream);

		// Decodes only when StringUtil.getStringCheck accepts the key; otherwise the value read
		// from the stream is returned as it is.
		if (StringUtil.getStringCheck(drmKey)) {
			//base64 디코딩
			String decDrmKey = new String(Base64Util2.decode(drmKey)) ;
			drmKey = decDrmKey ;
		}

		return drmKey;
	}
	
	
	/**
	 * One key shared by the whole process; it starts as an empty string until setTempDrmKey is
	 * called.
	 */
	private static String tempDrmKey = "";
	
	public static void setTempDrmKey(String _key){
		
		ReaderCommon.debug("DRMCommon >> setTempDrmKey");
		
		// The field ends up holding _key exactly as passed, null included, and this replaces any
		// earlier key.
		tempDrmKey = "";
		tempDrmKey = _key;
		
	}
	
	public static String getTempDrmkey(){
		
		// Returns the key from the most recent setTempDrmKey call with no copy or check.
		return tempDrmKey;
		
	}
}
