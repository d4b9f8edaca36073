/*
 * Callback pair used by LastBookMarkInfo: success returns the updated CommentInfo, and failure
 * returns a code such as "12" or "9".
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import com.fenvovik.ebook.common.b2c.common.CommentInfo;

public interface ILastBookMarkInfo {
	public void requestSuccess4LastBookMarkInfo(CommentInfo result);
	public void requestError4LastBookMarkInfo(String resCode);
}
