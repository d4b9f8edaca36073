/*
 * Callbacks for deleting, tapping or long-pressing a bookmark at a list position.
 */
package com.fenvovik.ebook.common.b2c.viewer.comic.listener;

public interface BookmarkListener {
    void onBookmarkDelete(int position);
    void onBookmarkClick(int position);
    void onBookmarkLongPress(int position);
}
