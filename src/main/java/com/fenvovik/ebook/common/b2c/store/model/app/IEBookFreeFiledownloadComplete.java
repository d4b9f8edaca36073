/*
 * Callback pair for completing a free eBook file download: a single parsed XML row on success, a
 * result code string on failure.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

public interface IEBookFreeFiledownloadComplete {
	 /*************eBook Free FileDownload Complete *****************/
	 public void requestSuccess4FreeFiledownloadComplete(XmlStoreParserDataSub requestData);
	 public void requestError4FreeFiledownloadComplete(String resCode);
}
