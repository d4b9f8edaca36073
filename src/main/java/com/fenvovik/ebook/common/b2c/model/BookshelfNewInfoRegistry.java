/*
 * Keeps one static, synchronized list of BookshelfNewInfo objects that the whole process shares.
 */
package com.fenvovik.ebook.common.b2c.model;

import java.util.Vector;

public class BookshelfNewInfoRegistry {
	public static Vector<BookshelfNewInfo> newInfos = new Vector<BookshelfNewInfo>();

	public static int count() {
		return newInfos.size();
	}
}
