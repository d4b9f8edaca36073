/*
 * Callback pair for the free event book list: the parsed XML rows on success, a result code string
 * on failure.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.util.ArrayList;

public interface IEBookFreeEventBookList {
	 public void requestSuccess4FreeEventBookList(ArrayList<XmlStoreParserDataSub> requestDataList);
	 public void requestError4FreeEventBookList(String resCode);
}
