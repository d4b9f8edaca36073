/*
 * Copies one file from the application's assets to a directory under /sdcard, streaming through a
 * 1 KB buffer and wrapping any failure in an InstallException. The asset manager comes from
 * EpubConfiguration, so setApplicatoin must run before either method.
 */
package com.fenvovik.ebook.common.b2c.reader.common;

import com.fenvovik.ebook.common.b2c.common.InstallException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import udk.android.util.CloseUtil;

public class BundleInstall extends Install { 
	
	public static void assetInstallBundle(String intputFileName, String path, String outputFileName) throws InstallException {
		InputStream input = null;
		FileOutputStream fos = null;
		try {
			input = openAsset(intputFileName);
			
			// Creates the target directory, including parents, before the output stream opens the
			// file inside it.
			File tempFile = new File("/sdcard", path);
			
			if (!tempFile.exists())
				tempFile.mkdirs();
			
			tempFile = new File("/sdcard", path+"/"+outputFileName);
			fos = new FileOutputStream(tempFile);
			byte[] buf = new byte[1024];
			int len;
			while ((len = input.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
			input.close();
			fos.close();
		} catch (Exception e) {
			throw new InstallException("BundleInstall assetInstallBundle Exception "+e.getMessage(), e, INSTALL_DESTINATION_ERROR);
		} finally {
			// Runs on both success and failure, so streams left open by an exception still get
			// closed.
			CloseUtil.close(input, fos);
		}
	}

	public static InputStream openAsset(String intputFileName) throws InstallException {
		try {
			EpubConfiguration config = EpubConfiguration.getInstance();
			// A missing application or a missing asset both end here as INSTALL_SOURCE_ERROR.
			return config.getApplication().getAssets().open(intputFileName);
		} catch (Exception e) {
			throw new InstallException("BundleInstall openAsset Exception "+e.getMessage(), e, INSTALL_SOURCE_ERROR);
		}
	}
	
}
