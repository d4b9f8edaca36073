/*
 * Click handler for the bookshelf sort control. Unless edit mode is on, it shows a single-choice
 * dialog of four sort options, with the current one preselected by matching the label text. On a
 * pick it stores the matching sort column in preferences, updates the label, refreshes the shelf
 * and dismisses the dialog. The builder is kept on BookShelf and reused, and the dialog is stored
 * there so the item callback can dismiss it.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.fenvovik.ebook.common.b2c.common.HandlePreference;

class BookShelfClosure3 implements View.OnClickListener {
    String sortName;
    String selectedItem;
    final BookShelf shelf;
    BookShelfClosure3(BookShelf fromWhere) {
        shelf = fromWhere;
        selectedItem = "";
    }

    @Override
    public void onClick(View v) {
        if(HandlePreference.getEditButton() == false) {

            final CharSequence[] items = {BookShelf.SORT_DOWN, BookShelf.SORT_TITLE, BookShelf.SORT_AUTHOR, BookShelf.SORT_READ};
            // The builder is created lazily once and reused, so each click replaces its title and
            // items before creating a new dialog.
            if(shelf.sortAlertBuilder == null)
                shelf.sortAlertBuilder = new AlertDialog.Builder(shelf);

            int selectedSortItem;

            // Any label other than the first three preselects index 3, matching the fallback
            // branch in the item handler.
            if(shelf.middleTxtSorting.getText().equals(BookShelf.SORT_DOWN))
            {
                selectedSortItem = 0;
            } else if(shelf.middleTxtSorting.getText().equals(BookShelf.SORT_TITLE))
            {
                selectedSortItem = 1;
            } else if(shelf.middleTxtSorting.getText().equals(BookShelf.SORT_AUTHOR)) {
                selectedSortItem = 2;
            } else {
                selectedSortItem = 3;
            }

            shelf.sortAlertBuilder.setTitle("정렬");
            shelf.sortAlertBuilder.setSingleChoiceItems(items, selectedSortItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Array order matches the indices chosen above; picking index 1 gives
                    // SORT_TITLE, which stores SORT_COLUMN_TITLE.
                    selectedItem = (String) items[item];

                    // 정렬 label이 변경된다. SQLite의 인자가 변경 된다.
                    sortName = selectedItem;
                    if(BookShelf.SORT_DOWN.equals(sortName)) {
                        HandlePreference.setBookSortBy(BookShelf.SORT_COLUMN_IMPORT_DATE);
                        shelf.middleTxtSorting.setText(BookShelf.SORT_DOWN);
                    } else if(BookShelf.SORT_TITLE.equals(sortName)) {
                        HandlePreference.setBookSortBy(BookShelf.SORT_COLUMN_TITLE);
                        shelf.middleTxtSorting.setText(BookShelf.SORT_TITLE);
                    } else if(BookShelf.SORT_AUTHOR.equals(sortName)) {
                        HandlePreference.setBookSortBy(BookShelf.SORT_COLUMN_AUTHOR);
                        shelf.middleTxtSorting.setText(BookShelf.SORT_AUTHOR);
                    } else {
                        HandlePreference.setBookSortBy(BookShelf.SORT_COLUMN_ACCESS_DATE);
                        shelf.middleTxtSorting.setText(BookShelf.SORT_READ);
                    }

                    // The refresh runs after the new sort column is stored in preferences and the
                    // label is updated.
                    shelf.refreshBookitem();
                    shelf.sortAlert.dismiss();
                }
            });
            shelf.sortAlert = shelf.sortAlertBuilder.create();
            shelf.sortAlert.show();
        }
    }
}
