/*
 * Lets the user type a name for a new bookshelf and stores it in the books database. Typing
 * updates a clear button through a text watcher. The keyboard Done action and the save button both
 * call saveBookShelf, which trims the name and rejects it if it is empty or already used.
 * Otherwise it inserts the shelf with the next sequence number, refreshes the shelf category
 * screen if one exists, hides the keypad and closes. A rejected or failed save shows an alert and
 * keeps the screen open with the whole name selected.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.BookshelfInfo;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;

public class BookShelfCategoryMakeBookShelf extends Activity {
	/**
	 * Rebuilt on every save attempt, so it holds the name and sequence of the latest attempt, even
	 * one that was rejected.
	 */
	BookshelfInfo	bookshelfInfo		= null;

	EditText		makeShelfTextCtrl	= null;
	/**
	 * Wraps the clear button; the text watcher shows it only while the field holds text.
	 */
	LinearLayout	makeShelfTextClear	= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookshelf_category_makebookshelf);

		makeShelfTextCtrl = (EditText) this.findViewById(R.id.make_shelf_text);
		makeShelfTextCtrl.addTextChangedListener(new bookshelfTextWatcher());

		// Done runs the same save path as the save button; returning false leaves the action
		// unconsumed, so the editor still applies its default handling.
		makeShelfTextCtrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					saveBookShelf();
				}
				return false;
			}
		});

		Button btnClose = (Button) this.findViewById(R.id.top_btn_cancel);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hiding the keypad before finish keeps it from staying on screen over the
				// previous activity.
				closeKeyPad();
				finish();
			}
		});

		Button btnSave = (Button) this.findViewById(R.id.top_btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveBookShelf();
			}
		});

		makeShelfTextClear = (LinearLayout) this.findViewById(R.id.make_shelf_text_clear);
		makeShelfTextClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Emptying the field fires the watcher's empty branch, which hides this button and
				// requests the keypad again.
				makeShelfTextCtrl.setText("");
				openKeyPad();
			}
		});

		openKeyPad();
	}

	/**
	 * Each early exit shows an alert and selects the whole name, so the next keystroke replaces
	 * it. Only a successful insert closes the screen.
	 */
	private void saveBookShelf() {
		String name = (makeShelfTextCtrl.getText().toString()).trim();
		// The sequence is one past the current maximum, for example 3 becomes 4. It is computed
		// before validation, so a rejected name still costs a database query.
		int seq = SQLiteBooksDatabase.getInstance().maxBookShelfbySeq() + 1;

		bookshelfInfo = new BookshelfInfo(name, seq);

		// 책장 이름이 없을 때 Null Check
		if (bookshelfInfo.name == null || bookshelfInfo.name.equals("")) {
			CustomAlertDialog.showAlertDialog(this, CustomAlertDialog.CATEGORY_MAKE_BOOKSHELF_NONAME);
			// Selecting from 0 to the text length highlights the whole entry, so typing replaces
			// it.
			makeShelfTextCtrl.setSelection(0, makeShelfTextCtrl.length());
		} else {
			// 책장 이름이 이미 존재할 경우 Check
			if (SQLiteBooksDatabase.getInstance().countBookShelfbyName(bookshelfInfo.name) != 0) {
				CustomAlertDialog.showAlertDialog(this, CustomAlertDialog.CATEGORY_MAKE_BOOKSHELF_DUE);
				makeShelfTextCtrl.setSelection(0, makeShelfTextCtrl.length());

			} else {
				// DB에 저장하지 못한 경우
				if (SQLiteBooksDatabase.getInstance().insertBookShelf(bookshelfInfo) <= 0) {
					CustomAlertDialog.showAlertDialog(this, CustomAlertDialog.CATEGORY_MAKE_BOOKSHELF_FAIL);
					makeShelfTextCtrl.setSelection(0, makeShelfTextCtrl.length());
				}
				// DB에 저장한 경우
				else {
					// The category screen may not exist; when it does, reloading its data lets the
					// new shelf appear there after this screen closes.
					if (BookShelfCategory.getInstance() != null) {
						BookShelfCategory.getInstance().initBookShelfData();
					}
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(makeShelfTextCtrl.getApplicationWindowToken(), 0);
					finish();
				}
			}
		}
	}

	private class bookshelfTextWatcher implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// When the field becomes empty, as by the clear button, the clear button hides and the
			// keypad reopens; while text remains the button is shown.
			if (s.length() == 0) {
				openKeyPad();
				makeShelfTextClear.setVisibility(View.GONE);
			} else {
				makeShelfTextClear.setVisibility(View.VISIBLE);
			}
		}

		public void afterTextChanged(Editable s) {
		}
	}

	// 키패드를 열어줍니다.
	private void openKeyPad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Passing flag 0 asks for the keypad without forcing it.
		imm.showSoftInput(makeShelfTextCtrl, 0);
	}

	// 키패드를 닫아줍니다.
	private void closeKeyPad() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(makeShelfTextCtrl.getApplicationWindowToken(), 0);
	}
}
