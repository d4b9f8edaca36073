/*
 * ThumbnailAdapter calls this with the bound position of a tapped thumbnail.
 */
package com.fenvovik.ebook.common.b2c.viewer.comic.listener;

public interface ThumbnailClickListener {
    void onThumbnailClick(int page);
}
