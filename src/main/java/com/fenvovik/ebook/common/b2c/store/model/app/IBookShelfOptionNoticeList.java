/*
 * Callback pair for a notice list: parsed XML rows on success, a result code string on failure.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.util.ArrayList;

public interface IBookShelfOptionNoticeList {
	 void requestSuccess4NoticeList(ArrayList<XmlStoreParserDataSub> requestDataList);
	 void requestError4NoticeList(String resCode);
}
