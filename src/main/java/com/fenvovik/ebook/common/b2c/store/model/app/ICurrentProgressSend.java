/*
 * Callback pair for sending current progress; both outcomes return a CommentInfo, and failure also
 * gets a code.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import com.fenvovik.ebook.common.b2c.common.CommentInfo;

public interface ICurrentProgressSend {
	public void requestSuccess4CurrentProgressSend(CommentInfo commentInfo);
	public void requestError4CurrentProgressSend(String resCode, CommentInfo commentInfo);
}
