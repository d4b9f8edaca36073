/*
 * Unwraps the license's content key and opens the protected file for random access. The key is
 * unwrapped before the file is opened, so a key failure leaves no file open.
 */
package com.dalrinex.m.io;

import com.dalrinex.m.dcf.DCFFile;
import com.dalrinex.m.drm.DRMFile;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Random access to a protected file whose content key the license opened.
 */
public class DCFRandomAccessFile {
	private final RandomAccessFile mFile;
	private final byte[] mContentKey;

	public DCFRandomAccessFile(DRMFile drmFile, byte[] encodedData, byte[] tbsLicense, byte[] privateKey,
			byte[] licenseCert, String userId, byte[] deviceSecret, byte[] offlinePassword, String mode)
			throws DCFFileInitializeException, IOException {
		mContentKey = ContentKey.unwrap(encodedData, privateKey, licenseCert);
		// Any 'b' is removed from the mode, e.g. "rb" becomes "r", as RandomAccessFile accepts
		// only r, rw, rws and rwd.
		mFile = new RandomAccessFile(drmFile.getFile(), mode.replace("b", ""));
	}

	public DCFRandomAccessFile(DCFFile dcfFile, byte[] encodedData, byte[] tbsLicense, byte[] privateKey,
			byte[] licenseCert, String userId, byte[] deviceSecret, byte[] offlinePassword)
			throws DCFFileInitializeException, IOException {
		mContentKey = ContentKey.unwrap(encodedData, privateKey, licenseCert);
		mFile = new RandomAccessFile(dcfFile.getAbsoluteFileName(), "r");
	}
}
