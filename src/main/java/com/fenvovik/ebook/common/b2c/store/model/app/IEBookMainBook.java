/*
 * Callback pair for the main book list: the parsed XML rows on success, a result code string on
 * failure.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.util.ArrayList;

/************* EBook Main Book List*************/
public interface IEBookMainBook {
	 public void requestSuccess4MainBook(ArrayList<XmlStoreParserDataSub> requestDataList);
	 public void requestError4MainBook(String resCode);
}
