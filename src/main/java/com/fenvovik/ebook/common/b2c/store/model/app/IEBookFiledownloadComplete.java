/*
 * Callback pair for completing an eBook file download: a single parsed XML row on success, a
 * result code string on failure.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

public interface IEBookFiledownloadComplete {
	 /*************eBook FileDownload Complete *****************/
	 public void requestSuccess4FiledownloadComplete(XmlStoreParserDataSub requestData);
	 public void requestError4FiledownloadComplete(String resCode);
}
