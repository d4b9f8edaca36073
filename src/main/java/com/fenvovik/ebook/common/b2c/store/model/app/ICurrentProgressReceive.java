/*
 * Callback pair for receiving current progress: success gets the parsed XML rows plus a
 * CommentInfo, and failure gets a result code with the CommentInfo.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import com.fenvovik.ebook.common.b2c.common.CommentInfo;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.util.ArrayList;

public interface ICurrentProgressReceive {
	public void requestSuccess4CurrentProgressReceive(ArrayList<XmlStoreParserDataSub> proInfo, CommentInfo commentInfo);
	public void requestError4CurrentProgressReceive(String resCode, CommentInfo commentInfo);
}
