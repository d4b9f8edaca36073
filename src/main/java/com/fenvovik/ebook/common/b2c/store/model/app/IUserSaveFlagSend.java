/*
 * Callback pair for sending save flags: the parsed XML rows on success, a result code string on
 * failure.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.util.ArrayList;

public interface IUserSaveFlagSend {
	public void requestSuccess4UserSaveFlagSend(ArrayList<XmlStoreParserDataSub> dataList);
	public void requestError4UserSaveFlagSend(String resCode);
	
}
