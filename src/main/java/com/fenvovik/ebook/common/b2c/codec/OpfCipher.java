/*
 * Supplies the content key for ebook blocks. loadOpf fills the static key from the book file, and
 * decrypt passes that key as the book serial, together with a freshly built device serial, to
 * ByteCipher.decrypt. Since key is static, all instances share the last loaded or set value, so
 * loadOpf or setKey must run before decrypt.
 */
package com.fenvovik.ebook.common.b2c.codec;

import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.TouchPoint;
import com.fenvovik.ebook.common.b2c.util.StringUtil;

import java.io.File;

public class OpfCipher implements ContentDecryptor
{
    /** 1 book key at 1 time */
    public static String key = "";
	
    public OpfCipher() {}

    private String buildKey()
    {
    	// 120 characters
    	String baseKey = "PLACEHOLDER-KEY-PADDING-PLACEHOLDER-KEY-PADDING-PLACEHOLDER-KEY-PADDING-PLACEHOLDER-KEY-PADDING-PLACEHOLDER-KEY-PADDING-";
    	String deviceSerial = "";
    	
		if(AppPreferences.getDeviceId() == null ||  AppPreferences.getDeviceId().length()<=0 || AppPreferences.getDeviceId().equals(""))
		{
			AppPreferences.updateDeviceId();
		}
		if(AppPreferences.getDeviceId() != null && AppPreferences.getDeviceId().length() > 0)
		{
			// The device ID is padded with the start of baseKey to exactly 120 characters, as
			// ByteCipher.decrypt requires. A 16-character ID takes 104 characters of baseKey, and
			// an ID longer than 120 makes substring throw.
			deviceSerial = AppPreferences.getDeviceId()+baseKey.substring(0,120-AppPreferences.getDeviceId().length());
		} else {
			deviceSerial = baseKey;
		}
		return deviceSerial;
    }
    
    @Override
	public int loadOpf(File ebookFile) 
    {
        String opfFile = TouchPoint.getDrmValue(TouchPoint.openZipEntry(ebookFile, ".opf"));

        int code = -1;
        // When isPresent fails, key still takes the raw value and -1 is returned. Otherwise the
        // value is Base64-decoded with the platform charset and 0 is returned.
        if (!StringUtil.isPresent(opfFile)) 
        {
        	key = opfFile;
        } else 
        {
    		key = new String(Base64Decoder.decodeString(opfFile));
    		code = 0;
        }
        return code;
    }

    @Override
    public byte[] decrypt(byte[] encryptedBlock)                                
    {                                                                           
        return ByteCipher.decrypt(buildKey(), key, encryptedBlock);                           
    }                                                                           

	@Override
	public void setKey(String key) 
	{
		OpfCipher.key = "";
    	OpfCipher.key = key;
	}
}
