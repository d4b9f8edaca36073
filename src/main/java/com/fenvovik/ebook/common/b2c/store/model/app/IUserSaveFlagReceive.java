/*
 * Callback pair used by UserSaveFlagReceive; both outcomes echo back its userId, and success also
 * gets the deviceType and the parsed rows.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.util.ArrayList;

public interface IUserSaveFlagReceive {
	public void requestSuccess4UserSaveFlagReceive(ArrayList<XmlStoreParserDataSub> aniList, String userId, String deviceType);
	public void requestError4UserSaveFlagReceive(String resCode, String userId);
}
