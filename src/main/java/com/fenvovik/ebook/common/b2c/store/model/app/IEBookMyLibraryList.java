/*
 * Callback pair for the library list: the parsed XML rows on success, a result code string on
 * failure.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.util.ArrayList;

public interface IEBookMyLibraryList {
	public void requestSuccess4MyLibraryList(ArrayList<XmlStoreParserDataSub> requestDataList);
	public void requestError4MyLibraryList(String resCode);
}
