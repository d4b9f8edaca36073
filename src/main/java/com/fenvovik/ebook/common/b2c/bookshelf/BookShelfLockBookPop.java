/*
 * Shows a translucent, title-less dialog that asks for a locked book's password before opening it.
 * onCreate inflates the layout and wires only the cancel button; onStart runs checkLockBook each
 * time the dialog becomes visible, which resets the prompt and error texts, empties the field,
 * wires the confirm button and raises the soft keyboard. A match against the book's stored lock
 * password closes the dialog and hands the book to the shelf's viewer. A mismatch swaps the prompt
 * for the error texts, clears the field and hides the keyboard, leaving the dialog open for
 * another try.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.BookInfo;

public class BookShelfLockBookPop extends Dialog {

	/**
	 * Kept so ClearKeyPad can look up the input method service.
	 */
	private Context context;
	private BookInfo opBookInfo;
	private Button lockbookCancel;
	private Button lockbookConfirm;

	private EditText lockbookPassword;
	private TextView lockbookInputpw;
	private TextView lockbookIncorrectpw;
	private TextView lockbookIncorrecttxt;
	
	public BookShelfLockBookPop(Context context, BookInfo openBookInfo) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		opBookInfo = openBookInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bookshelf_lockbook_popwindow);

		lockbookCancel = (Button) findViewById(R.id.bookshelf_lockbook_cancel);
		lockbookCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ClearKeyPad();
				BookShelfLockBookPop.this.dismiss();
			}
		});	

	}

	@Override
	protected void onStart() {
		super.onStart();
		checkLockBook();
	}

	/**
	 * Runs from onStart, so every reshow starts from the plain prompt even after a failed attempt.
	 * It looks up the views again and replaces the confirm listener each time.
	 */
	public void  checkLockBook() {

		lockbookInputpw= (TextView) findViewById(R.id.bookshelf_lockbook_inputpw);
		lockbookInputpw.setVisibility(View.VISIBLE);
		
		lockbookIncorrectpw= (TextView) findViewById(R.id.bookshelf_lockbook_incorrectpw);
		lockbookIncorrectpw.setVisibility(View.GONE);

		lockbookPassword = (EditText) findViewById(R.id.bookshelf_lockbook_password);
		// Clearing only when non-empty skips a needless text-change event on an already empty
		// field.
		if (lockbookPassword.length() != 0) {
			lockbookPassword.setText("");
		}
		
		lockbookIncorrecttxt = (TextView) findViewById(R.id.bookshelf_lockbook_incorrecttxt);
		lockbookIncorrecttxt.setVisibility(View.GONE);

		lockbookConfirm = (Button) findViewById(R.id.bookshelf_lockbook_confirm);
		lockbookConfirm.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {

				
				// The comparison is exact and case-sensitive, and it needs opBookInfo.lockpw to be
				// non-null. For example, lock "1234" with input "1234 " fails because of the
				// trailing space.
				if(opBookInfo.lockpw.equals(lockbookPassword.getText().toString())){
					
					ClearKeyPad();
					// The dialog is dismissed before the viewer is opened, so it is not left over
					// the book.
					BookShelfLockBookPop.this.dismiss();
					
					// Open View 
					BookShelf.getInstance().openViewer(opBookInfo);
					
				}
				else{
					
					// The error state replaces the prompt, and checkLockBook restores the prompt
					// on the next onStart.
					lockbookInputpw.setVisibility(View.GONE);
					lockbookIncorrectpw.setVisibility(View.VISIBLE);
					lockbookIncorrecttxt.setVisibility(View.VISIBLE);

					if (lockbookPassword.length() != 0) {
						lockbookPassword.setText("");
					}						
					ClearKeyPad();		
				}

			}
		});
		showKeyPad();
	}
	
	private void showKeyPad() {
		// Focus is taken first so that the keyboard opened by the soft-input mode types into the
		// password field.
		lockbookPassword.requestFocus();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	/**
	 * Depends on lockbookPassword, which checkLockBook assigns, to supply the window token. The
	 * cancel button can only be pressed after onStart, so that field is set by then.
	 */
	public void ClearKeyPad() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(lockbookPassword.getApplicationWindowToken(), 0);
	}
}
