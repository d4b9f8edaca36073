package com.dalrinex.m.io;

import com.dalrinex.m.drm.DRMHeader;

/**
 * Decrypts protected content held in memory with the content key the license opened.
 */
public class DCFByteArrayCipher {
	private final DRMHeader mHeader;
	private final byte[] mContentKey;

	public DCFByteArrayCipher(DRMHeader header, byte[] encodedData, byte[] tbsLicense, byte[] privateKey,
			byte[] licenseCert, String userId, byte[] deviceSecret, byte[] offlinePassword)
			throws DCFFileInitializeException {
		mHeader = header;
		mContentKey = ContentKey.unwrap(encodedData, privateKey, licenseCert);
	}
}
