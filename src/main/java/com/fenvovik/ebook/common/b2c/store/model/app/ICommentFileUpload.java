/*
 * Callback pair for a comment file upload; both outcomes return a CommentInfo, and failure adds a
 * code.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import com.fenvovik.ebook.common.b2c.common.CommentInfo;

public interface ICommentFileUpload {
	public void requestSuccess4CommentFileUpload(CommentInfo result);
	public void requestError4CommentFileUpload(String resCode, CommentInfo result);
}
