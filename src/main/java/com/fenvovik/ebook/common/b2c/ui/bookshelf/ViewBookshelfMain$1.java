/*
 * Handles the end of a book import on the bookshelf: shows a toast, clears the import state, syncs
 * book info for logged-in users and reloads the shelf.
 */
package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.widget.Toast;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.ui.menu.explorer.BookImporter;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;

class ViewBookshelfMain$1 implements BookImporter.ImportCallback {
    /**
     * Must be set before the callback fires, since every step dereferences it.
     */
    ViewBookshelfMain bookshelf;

	@Override
	public void onImportFinished() {
        Toast.makeText(bookshelf.context, "고객님의 도서가 추가되었습니다.", Toast.LENGTH_SHORT).show();

        bookshelf.bookImporter = null;
        EBookCaseApplication.getInstance().setImportInProgress(false);
        EBookCaseApplication.getInstance().setImportUri(null);

        if (AppPreferences.isLoggedIn()) {
            ViewBookshelfMain.modifyMyBookInfoByUserId();
        }

        bookshelf.getCategoryItems();
        bookshelf.updateBookUI();
        bookshelf.getBookItems();
	}
}
