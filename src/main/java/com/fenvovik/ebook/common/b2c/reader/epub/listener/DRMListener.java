package com.fenvovik.ebook.common.b2c.reader.epub.listener;

/**
 * Viewer에서 동작하는 DRM Listener Class
 */

public interface DRMListener {
	/**
	 * Returns the decrypted content of filePath under rootPath, using drmKey.
	 */
	public byte[] decryptFile(String rootPath, String filePath, String drmKey);
}
