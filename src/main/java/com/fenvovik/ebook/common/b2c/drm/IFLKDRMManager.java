/*
 * Contract for setting a DRM key and decrypting book bytes with it.
 */
package com.fenvovik.ebook.common.b2c.drm;

import java.io.File;

public interface IFLKDRMManager {
	
	public byte[] decryptData(byte[] encryptedData);
	public void setDrmKey(String key);
	public int setDrmKey(File file);
}
