/*
 * Callback pair used by FreeDownloadComplete: success receives the parsed rows, and failure
 * receives the code from onCancelled, such as "9" or an HTTP return code.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.util.ArrayList;

/************* Free Download Complete*************/
public interface IFreeDownloadComplete {
	 public void requestSuccess4FreeDownloadComplete(ArrayList<XmlStoreParserDataSub> requestDataList);
	 public void requestError4FreeDownloadComplete(String resCode);
}
