/*
 * Clears cover bitmaps by delegating to a static method on the bookshelf package's
 * BookShelfCoverManager.
 */
package com.fenvovik.ebook.common.b2c.manager;

public class CoverCacheUtil {

	public static void clear(){
		com.fenvovik.ebook.common.b2c.bookshelf.BookShelfCoverManager.deleteCachedBitmap();
	}
}
