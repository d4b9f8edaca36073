/*
 * Shows a dialog where the user types a bookshelf name, either for a new shelf or to rename an
 * existing one, and passes an accepted name to a callback. init must be called before the dialog
 * is shown, because it sets the context used for the soft keyboard, the mode, the shelf being
 * renamed and the callback. onCreateDialog builds the views and wires the listeners. A confirm
 * goes through onClick, which checks the shelf limit and then runs validateInput before calling
 * the callback and dismissing.
 */
package com.fenvovik.ebook.common.b2c.ui.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenvovik.ebook.common.b2c.R;
import app.db.BookDao;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.module.util.AppLog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookshelfNameDialog extends DialogFragment implements OnClickListener {

	private Context context;

	/**
	 * Mode is compared with "mode.create" and "mode.modify", and create applies until init sets
	 * it. Any other value gets no title and no prefilled name.
	 */
	private String mode = "mode.create";
	private BookshelfNewInfo mybookshelf; 
	private ArrayList<BookshelfNewInfo> bookshelves;
	
	private TextView titleView;
	private TextView descView;
	private TextView errorView;
	private EditText nameInput;
	private View clearButton;
	private LinearLayout inputLayout;

	private TextView cancelButton;
	private TextView confirmButton;

	private boolean cancelable = true;

	public void init(Context context, String mode, BookshelfNewInfo mybookshelf , NameCallback callback)  {
		this.context  = context;
		this.mode = mode;
		this.mybookshelf = mybookshelf;
		this.callback = callback;
	}
	
	public void setBookshelves(ArrayList<BookshelfNewInfo> bookshelves){
		this.bookshelves = bookshelves;
	}
	
	/**
	 * Keeps the input frame, the clear button and the error line in step with the text. The clear
	 * button only has this dialog as its click listener while it is visible.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable edit) {
			
			// Emptying the field also hides any error message.
			if(edit.length() == 0) {
				inputLayout.setBackgroundResource(R.drawable.bg_search_box_nor);
				if(clearButton.getVisibility() == View.VISIBLE) {
					clearButton.setOnClickListener(null);
					clearButton.setVisibility(View.INVISIBLE);
				}
				if(errorView.getVisibility() == View.VISIBLE) {
					errorView.setVisibility(View.GONE);
				}
			} else {
				inputLayout.setBackgroundResource(R.drawable.bg_search_box_pre);
				
				if(clearButton.getVisibility() != View.VISIBLE) {
					clearButton.setOnClickListener(BookshelfNameDialog.this);
					clearButton.setVisibility(View.VISIBLE);
				}	
			}
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The character class matches any one of the listed characters, and its commas are
			// matched too. Text containing one of them shows the input error while the user is
			// still typing, before confirm is pressed.
			String regex = ".*[<,>,&,\",?,\',=,:,;,*,/,[|],\\\\,%].*";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(s);
			if (matcher.matches()) {
				errorView.setText(getString(R.string.bookshelf_name_input_error));
				errorView.setVisibility(View.VISIBLE);
			} else {
				errorView.setVisibility(View.GONE);
			}
		}
		
	};
	
	private View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter is handled on key release only. It hides the keyboard and then takes the same
			// path as tapping confirm. Other keys return false, so the field still handles them.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					hideKeyboard();
					confirmButton.performClick();
					return true;
				}

			}
			return false;
		}
	};
	
	private void hideKeyboard() {
		((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
	}
	
	private void showKeyboard() {		
		((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(nameInput,0); 
	}

	/**
	 * Returns false, usually with a message shown, when the name cannot be used. The checks run in
	 * this order: empty, shorter than two characters, forbidden characters, blank after trimming,
	 * unchanged name in modify mode, and a title the book database already counts. For example,
	 * "a" fails the length check, while two spaces pass it but are empty after trimming and show
	 * the input error.
	 */
	private boolean validateInput() {
		try {
			String regex;
			Pattern pattern;
			
			// 입력값이 없는경우
			if (nameInput.getText().length() == 0) {
				errorView.setText(getString(R.string.bookshelf_name_input_desc));
				errorView.setVisibility(View.VISIBLE);	
				return false;
			}else if (nameInput.getText().length() < 2) {
				if (errorView.getVisibility() != View.VISIBLE) {
					errorView.setText(getString(R.string.bookshelf_name_change_input_desc));
					errorView.setVisibility(View.VISIBLE);
				} else {
					errorView.setText(getString(R.string.bookshelf_name_change_input_desc));
				}
				return false;
			}
			// 특문일때
			regex = ".*[<,>,&,\",?,\',=,:,;,*,/,[|],\\\\,%].*";
			pattern = Pattern.compile(regex);
			// No message is set here because the text watcher already shows the input error for
			// these characters.
			if (pattern.matcher(nameInput.getText()).matches()) {
				return false;
			}
			// 공백일때
			String temp = nameInput.getText().toString().trim();
			temp.replaceAll(" ", "");

			if (temp.equals("")) {
				errorView.setText(getString(R.string.bookshelf_name_input_error));
				errorView.setVisibility(View.VISIBLE);
				return false;
			}
			
			// change 이름이 같으면
			if (mode.equals("mode.modify") && mybookshelf != null && nameInput.getText().toString().equals(mybookshelf.getBookshelfName())) {
				return false;
			}
			
			// 이름이 중복될때
			if (BookDao.getInstance().countBookshelfTitle(nameInput.getText().toString())==0) {
				// not a duplicate
			} else {
				if (errorView.getVisibility() != View.VISIBLE) {
					errorView.setText(getString(R.string.bookshelf_name_input_duplicate_error));
					errorView.setVisibility(View.VISIBLE);
				} else {
					errorView.setText(getString(R.string.bookshelf_name_input_duplicate_error));
				}
				return false;
			}
		} catch (Exception e) {
			AppLog.logError("checkInput : " + e.toString());
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == clearButton) {
			if(nameInput.getText().length() > 0) {
				nameInput.setText("");
			}
		} else if(v == cancelButton) {
			dismiss();
		} else if(v == confirmButton) {
			// 생성 모드일 때 책장의 개수가 100개 이상인 경우 에러 메세지를 띄운다.
			if(mode.equals("mode.create")){
				// This check runs only in create mode and only when a list was given. With 100 or
				// more shelves, confirm stops here with a fixed message, before any validation
				// runs.
				if(bookshelves != null && bookshelves.size() >= 100){
					errorView.setText("책장은 최대 99개까지 추가가능합니다.");
					errorView.setVisibility(View.VISIBLE);
					return;
				}
			}
			
			if(validateInput()) {
				if(callback != null) {
					callback.onNameEntered(nameInput.getText().toString());
				}

				// If the error line is visible after the callback, the dialog stays open.
				if(errorView.getVisibility() == View.VISIBLE) {
					return;
				}
			}
			else if (mode.equals("mode.modify") && mybookshelf != null && nameInput.getText().toString().equals(mybookshelf.getBookshelfName())) {
				// name unchanged: just close
			}
			else {
				return;
			}
			dismiss();
		}
	}

	/**
	 * 콜백 리스너
	 */
	public interface NameCallback {
		public void onNameEntered(String name);
	}

	private NameCallback callback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the values set through init across configuration changes,
		// since they are not passed as arguments.
		this.setRetainInstance(true);

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// 단일 Content 부분에 child View 넣을 수 있도록 함.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_bookshelf_name, null);

		titleView = (TextView) view.findViewById(R.id.bookshelf_name_title_tv);
		descView = (TextView) view.findViewById(R.id.bookshelf_name_desc_tv);
		errorView = (TextView) view.findViewById(R.id.bookshelf_name_error_desc);
		errorView.setText(getString(R.string.bookshelf_name_input_error));
		
		inputLayout = (LinearLayout) view.findViewById(R.id.bookshelf_name_input_layout);
		clearButton =  view.findViewById(R.id.bookshelf_name_input_cancel_btn);
		clearButton.setOnClickListener(null);
		clearButton.setVisibility(View.INVISIBLE);
		nameInput = (EditText) view.findViewById(R.id.bookshelf_name_input_box);
		
		if(mode.equals("mode.create")) {
			titleView.setText(getString(R.string.bookshelf_name_input_title));
			descView.setText(getString(R.string.bookshelf_name_input_desc));
		} else if(mode.equals("mode.modify")) {
			titleView.setText(getString(R.string.bookshelf_name_change_title));
			descView.setText(getString(R.string.bookshelf_name_change_desc));
			if(mybookshelf != null && mybookshelf.getBookshelfName() != null) {
				nameInput.setText(mybookshelf.getBookshelfName());
			}
		}
	
		nameInput.addTextChangedListener(textWatcher);
		nameInput.setOnKeyListener(keyListener);		
		

		// 버튼 처리
		cancelButton = (TextView) view.findViewById(R.id.bookshelf_name_btn_cancel);
		confirmButton = (TextView) view.findViewById(R.id.bookshelf_name_btn_confirm);

		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		
		builder.setView(view);

		final Dialog dialog = builder.create();

		// 외부 터치 잠금 처리
		dialog.setCanceledOnTouchOutside(cancelable);

		// 백키 처리
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back is handled for both the down and the up action, and the keyboard is hidden
				// before the dialog is dismissed.
				if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
					hideKeyboard();
					dismiss();
					return true;
				}
				return false;
			}
		});

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setAttributes(lp);
		
		Handler handler   = new Handler();
		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {	
				nameInput.requestFocus();
				showKeyboard();
			}
		};

		// Focus and keyboard are requested 100 ms later through the calling thread's queue, after
		// this method has returned the dialog.
		handler.postDelayed(mRunnable, 100);
		
		return dialog;
	}

	@Override
	public void onDestroyView() {
		// For a retained instance, clearing the dismiss message keeps the view teardown from
		// dismissing the dialog.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

}
