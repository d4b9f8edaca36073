package com.fenvovik.ebook.common.b2c.codec;

import java.io.File;

public interface ContentDecryptor {

	/** eBook file 내의 OPF를 로딩한다. - DRM 처리용: parseDrmValue(openZipEntryEndingWith(ebookFile, ".opf")) */
	int loadOpf(File ebookFile); // return : 0=success, <0 fail code...

	void setKey(String key);
	
	byte[] decrypt(byte[] encryptedBlock);
}
