/*
 * Row callbacks from the bookmark list, each given the row's bound adapter position.
 */
package com.fenvovik.ebook.common.b2c.viewer.comic.listener;

public interface BookmarkActionListener {

    public void onDeleteClick(int pos);
    public void onItemClick(int pos);
    public void onItemLongClick(int pos);
}
