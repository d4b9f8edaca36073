/*
 * Implements Decryptor by pairing a content key with a 120-character device key and passing both
 * to DrmCipher.decrypt. The content key is a static field, so loadKey or setKey on any instance
 * changes it for all. loadKey reads a DRM value from the .opf entry of the given archive and
 * Base64-decodes it.
 */
package drm.crypto;

import app.prefs.AppPreferences;

import com.fenvovik.ebook.common.b2c.util.TouchPoint;
import com.fenvovik.ebook.common.b2c.util.StringUtil2;

import java.io.File;

/**
 * DRM 암호화 처리 방식으로 데이터를 처리.
 */
public class DrmDecryptor implements Decryptor{
	public static String key = "";

	/** drm Key 를 생성 */
	private String buildKey() {
		String deviceKey = AppPreferences.companion.getInstance().getDeviceId();
		if (deviceKey == null || deviceKey.length() <= 0 || deviceKey.equals("")) {
			AppPreferences.companion.getInstance().updateDeviceId();
		}

		// An empty device id triggers updateDeviceId before the id is read again. The id is then
		// padded with the leading part of the fixed text up to 120 characters; for example, a
		// 36-character id gets 84 padding characters.
		if (AppPreferences.companion.getInstance().getDeviceId() != null && AppPreferences.companion.getInstance().getDeviceId().length() > 0) {
			deviceKey = AppPreferences.companion.getInstance().getDeviceId()
					+ ("34905834-05934-" // length 120
					+ "0598340394583049588-30958-359834-059834"
					+ "-0593845908359083-40593824-5903845-90385-390583-0958345908324-5908")
					.substring(0, 120 - AppPreferences.companion.getInstance().getDeviceId().length());
		} else {
			deviceKey = "34905834-05934-" // length 120
					+ "0598340394583049588-30958-359834-059834"
					+ "-0593845908359083-40593824-5903845-90385-390583-0958345908324-5908";
		}
		return deviceKey;
	}
	
	
	@Override
	public int loadKey(File path) {
		String s = TouchPoint.getDrmValue(TouchPoint.openZipEntry(path, ".opf"));
		
		// An invalid value is stored undecoded and reported as -1. A valid one is decoded, turned
		// into a String with the platform default charset, and 0 is returned.
		if (!StringUtil2.isValid(s)) {
			key = s;
			return -1;
		}

		key = new String(Base64Util2.decode(s));
		return 0;
	}
	
	/** key 설정 */
	@Override
	public void setKey(String value) {
		key = "";
		key = value;		
	}
	
	/** 바이트 단위 복호화 처리 */
	@Override
	public byte[] decrypt(byte[] buf) {
		return DrmCipher.decrypt(buildKey(), key, buf);
	}


}
