/*
 * Contract for looking up a book's last sync information for a user.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

public interface IBookmarkSync {
    public String getLastSyncInfo(String bookId, String userId);
}
