/*
 * Callback pair for an eBook file download: one parsed XML row on success, a result code string on
 * failure.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

public interface IEBookFiledownload {
	 /*************eBook FileDownload *****************/
	 public void requestSuccess4Filedownload(XmlStoreParserDataSub requestData);
	 public void requestError4Filedownload(String resCode);
}
