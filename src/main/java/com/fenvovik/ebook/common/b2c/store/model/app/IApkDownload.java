/*
 * Callback for an APK download that receives only a result code string.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

/************* APK Download*************/
public interface IApkDownload {
	public void requestResult4APKDownload(String resCode);
}
