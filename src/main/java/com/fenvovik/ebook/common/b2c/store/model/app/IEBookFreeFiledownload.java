/*
 * Callback pair for a free eBook file download: one parsed XML row on success, a result code
 * string on failure.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

public interface IEBookFreeFiledownload {
	 /*************eBook Free FileDownload *****************/
	 public void requestSuccess4FreeFiledownload(XmlStoreParserDataSub requestData);
	 public void requestError4FreeFiledownload(String resCode);
}
