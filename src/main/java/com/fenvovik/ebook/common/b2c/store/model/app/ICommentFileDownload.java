/*
 * Callback pair for a comment file download; both carry a CommentInfo, and success also gets a
 * code and an XML string.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import com.fenvovik.ebook.common.b2c.common.CommentInfo;

public interface ICommentFileDownload {
	 public void requestSuccess4CommentFileDownload(String code, CommentInfo commentInfo, String dataXML);
	 public void requestError4CommentFileDownload(String resCode, CommentInfo commentInfo);
}
