/*
 * Runs a four-digit PIN screen for one book. An EditText holds the typed digits, and a TextWatcher
 * mirrors each digit into one of four slots, showing it briefly before masking it. When the fourth
 * digit arrives, the integer mode from the launching Intent picks the action: 80 stores the PIN
 * through BookDao, 81 checks it against the book's lockpw and then clears the stored PIN, and any
 * other value only checks it. All three actions read the BookInfo passed in as "selected_item" and
 * hand it back with RESULT_OK on success. resetInput and the popup helpers empty the slots and
 * bring the keyboard back for another try.
 */
package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.BookDao;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;

import orientation.ScreenOrientationHelper;

public class ActivityBookLock extends BaseAppCompatActivity implements View.OnClickListener {

    private View backButtonLayout;
    /**
     * Holds the typed PIN; the four boxes and digit TextViews only mirror its contents.
     */
    private EditText passwordEditText;
    /**
     * Slot N pairs a box, which shows the empty or masked drawable, with passwordDigitTextN, which
     * shows the plain digit; the two swap visibility as a digit is typed and later masked.
     */
    private View passwordBox1, passwordBox2, passwordBox3, passwordBox4;

    private LinearLayout bookLockMainLayout;

    /**
     * Action picked in onCreate from the "mode" extra; it stays 80, the store-a-new-PIN action,
     * when the extra is missing.
     */
    private int mode = 80;

    private TextView passwordDigitText1, passwordDigitText2, passwordDigitText3, passwordDigitText4;
    private TextView passwordDescText1, passwordDescText2, passwordDescText3, wrongPasswordText;

    /**
     * Replaced by a new Handler on every inserted digit, so removeCallbacks on the next keystroke
     * targets the Handler that posted the pending reset runnable.
     */
    private Handler handler;

    private LinearLayout passwordDescLayout1, passwordDescLayout2, passwordDescLayout3, passwordDescLayout4;

    /**
     * At most one popup is tracked; each show method dismisses the previous one before assigning
     * the new one.
     */
    private Dialog dialog;

    /**
     * Book being locked or unlocked; it is null if the Intent lacked "selected_item", yet every
     * final action reads its fields.
     */
    private BookInfo bookInfo;

    private final TextWatcher passwordTextWatcher = new TextWatcher() {
        // True when the latest change removed or replaced characters (before > 0) and false for
        // pure insertions; afterTextChanged uses it to choose between emptying a slot and filling
        // one.
        private boolean textInserted = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (before == 0) {
                textInserted = false;
            } else {
                textInserted = true;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Deletion path: the new length names the slot that just lost its digit. For example,
            // length 2 means the third digit was removed, so its pending reset is cancelled, box 3
            // is shown again and it returns to the empty drawable.
            if (textInserted) {
                if (editable.length() == 3) {
                    passwordDigitText4.setText("");
                    passwordBox4.setBackgroundResource(R.drawable.round_password_input_before);
                } else if (editable.length() == 2) {
                    handler.removeCallbacks(digit3ResetRunnable);
                    passwordBox3.setVisibility(View.VISIBLE);
                    passwordDigitText3.setText("");
                    passwordBox3.setBackgroundResource(R.drawable.round_password_input_before);
                } else if (editable.length() == 1) {
                    handler.removeCallbacks(digit2ResetRunnable);
                    passwordBox2.setVisibility(View.VISIBLE);
                    passwordDigitText2.setText("");
                    passwordBox2.setBackgroundResource(R.drawable.round_password_input_before);
                    passwordDigitText1.requestFocus();
                } else if (editable.length() == 0) {
                    handler.removeCallbacks(digit1ResetRunnable);
                    passwordBox1.setVisibility(View.VISIBLE);
                    passwordDigitText1.setText("");
                    passwordBox1.setBackgroundResource(R.drawable.round_password_input_before);
                }

            } else {
                // Insertion path: the new digit is shown as text with its box hidden, the previous
                // digit's pending 500 ms reset is cancelled, and that box is masked at once, so at
                // most one digit is readable at a time.
                if (editable.length() == 4) {
                    passwordDigitText4.setVisibility(View.VISIBLE);
                    passwordBox4.setVisibility(View.INVISIBLE);
                    passwordDigitText4.setText(editable.subSequence(3, 4));

                    handler.removeCallbacks(digit3ResetRunnable);

                    // Masks the third digit now, in case its timer had not fired yet.
                    if (passwordBox3.getVisibility() != View.VISIBLE) {
                        passwordDigitText3.setVisibility(View.INVISIBLE);
                        passwordBox3.setVisibility(View.VISIBLE);
                        passwordBox3.setBackgroundResource(R.drawable.round_password_input_after);
                    }

                    // Box 4 was just made INVISIBLE, so this block runs on every fourth digit and
                    // masks it at once instead of after 500 ms, before the mode action starts.
                    if (passwordBox4.getVisibility() != View.VISIBLE) {
                        passwordDigitText4.setVisibility(View.INVISIBLE);
                        passwordBox4.setVisibility(View.VISIBLE);
                        passwordBox4.setBackgroundResource(R.drawable.round_password_input_after);
                    }

                    // 80 sets the lock password, 81 removes the lock, other modes check the password
                    if (mode == 80) {
                        savePassword();
                    } else if (mode == 81) {
                        removeBookLock();
                    } else {
                        verifyPassword();
                    }

                } else {
                    if (editable.length() == 3) {
                        passwordDigitText3.setVisibility(View.VISIBLE);
                        passwordBox3.setVisibility(View.INVISIBLE);
                        passwordDigitText3.setText(editable.subSequence(2, 3));

                        handler.removeCallbacks(digit2ResetRunnable);

                        if (passwordBox2.getVisibility() != View.VISIBLE) {
                            passwordDigitText2.setVisibility(View.INVISIBLE);
                            passwordBox2.setVisibility(View.VISIBLE);
                            passwordBox2.setBackgroundResource(R.drawable.round_password_input_after);
                        }

                        handler = new Handler();
                        handler.postDelayed(digit3ResetRunnable, 500);

                    } else if (editable.length() == 2) {
                        passwordDigitText2.setVisibility(View.VISIBLE);
                        passwordBox2.setVisibility(View.INVISIBLE);
                        passwordDigitText2.setText(editable.subSequence(1, 2));

                        handler.removeCallbacks(digit1ResetRunnable);

                        if (passwordBox1.getVisibility() != View.VISIBLE) {
                            passwordDigitText1.setVisibility(View.INVISIBLE);
                            passwordBox1.setVisibility(View.VISIBLE);
                            passwordBox1.setBackgroundResource(R.drawable.round_password_input_after);
                        }

                        // Example: typing 7 shows it in slot 1 and schedules digit1ResetRunnable.
                        // Typing 3 within 500 ms cancels that runnable, masks box 1 at once, shows
                        // 3 in slot 2 and schedules digit2ResetRunnable here.
                        handler = new Handler();
                        handler.postDelayed(digit2ResetRunnable, 500);

                    } else if (editable.length() == 1) {
                        passwordDigitText1.setVisibility(View.VISIBLE);
                        passwordBox1.setVisibility(View.INVISIBLE);
                        passwordDigitText1.setText(editable.subSequence(0, 1));

                        handler = new Handler();
                        handler.postDelayed(digit1ResetRunnable, 500);
                    }
                }
            }
        }
    };

    /**
     * Each reset runnable hides its digit text and shows its box with the masked drawable, 500 ms
     * after the digit was typed, unless a later keystroke or deletion cancels it first.
     */
    private final Runnable digit1ResetRunnable = new Runnable() {
        public void run() {
            passwordDigitText1.setVisibility(View.INVISIBLE);
            passwordBox1.setVisibility(View.VISIBLE);
            passwordBox1.setBackgroundResource(R.drawable.round_password_input_after);
        }
    };
    private final Runnable digit2ResetRunnable = new Runnable() {
        public void run() {
            passwordDigitText2.setVisibility(View.INVISIBLE);
            passwordBox2.setVisibility(View.VISIBLE);
            passwordBox2.setBackgroundResource(R.drawable.round_password_input_after);
        }
    };
    private final Runnable digit3ResetRunnable = new Runnable() {
        public void run() {
            passwordDigitText3.setVisibility(View.INVISIBLE);
            passwordBox3.setVisibility(View.VISIBLE);
            passwordBox3.setBackgroundResource(R.drawable.round_password_input_after);
        }
    };
    private final Runnable digit4ResetRunnable = new Runnable() {
        public void run() {
            passwordDigitText4.setVisibility(View.INVISIBLE);
            passwordBox4.setVisibility(View.VISIBLE);
            passwordBox4.setBackgroundResource(R.drawable.round_password_input_after);
        }
    };

    @Override
    public void onClick(View view) {
        // The back button finishes without setting a result, so the caller receives
        // RESULT_CANCELED.
        if (view == backButtonLayout) {
            finish();
        } else if (view == passwordBox1 || view == passwordBox2 || view == passwordBox3 || view == passwordBox4) {
            // Tapping any slot sends input back to the EditText, since the boxes take no text
            // themselves; focus and the keyboard are requested 100 ms later, after the click
            // handling returns.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    passwordEditText.requestFocus();
                    showKeyboard();
                }
            }, 100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_lock);
        ScreenOrientationHelper.applyOrientation(this);

        // Any int is accepted; values other than 80 and 81 reach verifyPassword when the fourth
        // digit is typed.
        if (getIntent().hasExtra("mode")) {
            mode = getIntent().getIntExtra("mode", 80);
        }

        if (getIntent().hasExtra("selected_item")) {
            bookInfo = (BookInfo) getIntent().getSerializableExtra("selected_item");
        }

        backButtonLayout = findViewById(R.id.sub_title_menu_btn_layout);
        backButtonLayout.setOnClickListener(this);

        // Title by mode: 80 setting, 81 and 82 unlock, 83 input; any other mode keeps the layout's
        // own title.
        if (mode == 80) {
            ((TextView) findViewById(R.id.title_txt_name)).setText(getString(R.string.lock_password_setting));
        } else if (mode == 81 || mode == 82) {
            ((TextView) findViewById(R.id.title_txt_name)).setText(getString(R.string.lock_password_unlock));
        } else if (mode == 83) {
            ((TextView) findViewById(R.id.title_txt_name)).setText(getString(R.string.lock_password_input));
        }

        bookLockMainLayout = findViewById(R.id.book_lock_main_layout);

        passwordBox1 = findViewById(R.id.password_input_view_01);
        passwordBox2 = findViewById(R.id.password_input_view_02);
        passwordBox3 = findViewById(R.id.password_input_view_03);
        passwordBox4 = findViewById(R.id.password_input_view_04);
        passwordBox1.setOnClickListener(this);
        passwordBox2.setOnClickListener(this);
        passwordBox3.setOnClickListener(this);
        passwordBox4.setOnClickListener(this);

        passwordEditText = findViewById(R.id.password_input_et);
        passwordEditText.addTextChangedListener(passwordTextWatcher);

        passwordDigitText1 = findViewById(R.id.password_input_tv_01);
        passwordDigitText2 = findViewById(R.id.password_input_tv_02);
        passwordDigitText3 = findViewById(R.id.password_input_tv_03);
        passwordDigitText4 = findViewById(R.id.password_input_tv_04);

        passwordDescLayout1 = findViewById(R.id.password_input_desc_layout_01);
        passwordDescLayout2 = findViewById(R.id.password_input_desc_layout_02);
        passwordDescLayout3 = findViewById(R.id.password_input_desc_layout_03);
        passwordDescLayout4 = findViewById(R.id.password_input_desc_layout_04);

        passwordDescText1 = findViewById(R.id.password_input_desc_tv_01);
        passwordDescText2 = findViewById(R.id.password_input_desc_tv_02);
        passwordDescText3 = findViewById(R.id.password_input_desc_tv_03);

        wrongPasswordText = findViewById(R.id.app_lock_input_password_msg_wrong);

        // Modes 81 and 82 keep two description rows with unlock texts, mode 83 keeps one, and mode
        // 80 leaves all four rows as the layout defines them.
        if (mode == 81 || mode == 82) {
            passwordDescLayout3.setVisibility(View.INVISIBLE);
            passwordDescLayout4.setVisibility(View.INVISIBLE);
            passwordDescText1.setText(getString(R.string.book_unlock_desc));
            passwordDescText2.setText(getString(R.string.book_unlock_desc2));
        } else if (mode == 83) {
            passwordDescLayout2.setVisibility(View.INVISIBLE);
            passwordDescLayout3.setVisibility(View.INVISIBLE);
            passwordDescLayout4.setVisibility(View.INVISIBLE);
            passwordDescText1.setText(getString(R.string.book_unlock_desc));
        }

        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        final Handler handler = new Handler();

        // Opens the keyboard on the PIN field 100 ms after the screen is built, so typing can
        // start without a tap.
        handler.postDelayed(new Runnable() {
            public void run() {
                passwordEditText.requestFocus();
                showKeyboard();
            }
        }, 100);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes with no result set; returning false leaves every key, back included,
        // unconsumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
        }

        return false;
    }

    /**
     * Called by the watcher at four digits for modes other than 80 and 81. A match returns
     * RESULT_OK with the same BookInfo. A mismatch empties the slots, keeps the screen open and
     * shows the wrong-password text, which stays visible during later attempts.
     */
    private void verifyPassword() {
        if (passwordEditText.getText().length() == 4) {
            // Plain string equality, so lockpw must hold exactly the four typed characters; a null
            // lockpw never matches.
            if (passwordEditText.getText().toString().equals(bookInfo.lockpw)) {
                hideKeyboard();
                Intent intent = new Intent();
                intent.putExtra("selected_item", bookInfo);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                resetInput();
                showKeyboard();
                wrongPasswordText.setVisibility(View.VISIBLE);
            }
        } else {
            // Any length other than four prompts for the full PIN instead of comparing.
            showInputPasswordDialog();
        }
    }

    private void showInputPasswordDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }

        // The first button refocuses the field and reopens the keyboard after 100 ms; the second
        // button only closes the popup.
        dialog = CommonDialogs.showConfirmPopup(ActivityBookLock.this, false,
                getString(R.string.noti_str),
                (getString(R.string.book_lock_input_password_msg)),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                passwordEditText.requestFocus();
                                showKeyboard();
                            }
                        }, 100);
                        dialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Shown when four typed digits differ from lockpw during removal. The first button, or
     * cancelling the dialog, empties the input and reopens the keyboard. The second button only
     * dismisses, and dismiss does not fire the cancel listener, so the four digits stay in the
     * field.
     */
    private void showPasswordMismatchDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = CommonDialogs.showConfirmPopup(ActivityBookLock.this, false,
                getString(R.string.noti_str),
                (getString(R.string.book_lock_password_mismatch_msg)),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetInput();
                        showKeyboard();
                        dialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface d) {
                resetInput();
                showKeyboard();
                dialog.dismiss();
            }
        });
    }

    private void showKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(passwordEditText, 0);
    }

    /**
     * Stores the four digits as the book's PIN. If sd is "A", stp is "002" or audioYn is "Y", the
     * audio-book update keyed by rep_barcode runs; otherwise updateBookLockPw keyed by bookID,
     * barCode and subBarcode runs. service_type and orderNo are passed in both cases.
     */
    private void savePassword() {
        if (passwordEditText.getText().length() == 4) {
            hideKeyboard();
            try {
                // sd is tested first and stp only when sd is not "A"; a null in a tested field
                // throws inside the try and ends in the catch.
                if (bookInfo.sd.equals("A") || bookInfo.stp.equals("002")) {
                    BookDao.getInstance().updateAudioBookInfoLockPw(bookInfo.rep_barcode, bookInfo.service_type, bookInfo.orderNo, passwordEditText.getText().toString());
                } else {
                    // audioYn is null-checked, so a missing flag counts as not audio.
                    if (bookInfo.audioYn != null && bookInfo.audioYn.equals("Y")) {
                        BookDao.getInstance().updateAudioBookInfoLockPw(bookInfo.rep_barcode, bookInfo.service_type, bookInfo.orderNo, passwordEditText.getText().toString());
                    } else {
                        BookDao.getInstance().updateBookLockPw(bookInfo.bookID, bookInfo.barCode, bookInfo.subBarcode, bookInfo.service_type, bookInfo.orderNo, passwordEditText.getText().toString());
                    }
                }

                // Reached only if the DAO call returns normally. On an exception no result is set;
                // the input is cleared and the keyboard comes back for another try.
                Intent intent = new Intent();
                intent.putExtra("selected_item", bookInfo);
                setResult(RESULT_OK, intent);
                finish();

            } catch (Exception ignore) {
                // A failed store empties the slots and keeps the screen open for another entry.
                resetInput();
            }
        } else {
            showInputPasswordDialog();
        }
    }

    /**
     * Clears a book's PIN by writing an empty string through the same three-way record choice as
     * savePassword, but only after the typed digits equal lockpw.
     */
    private void removeBookLock() {
        if (passwordEditText.getText().length() == 4) {
            if (passwordEditText.getText().toString().equals(bookInfo.lockpw)) {
                try {
                    if (bookInfo.sd.equals("A") || bookInfo.stp.equals("002")) {
                        BookDao.getInstance().updateAudioBookInfoLockPw(bookInfo.rep_barcode, bookInfo.service_type, bookInfo.orderNo, "");
                    } else {
                        if (bookInfo.audioYn != null && bookInfo.audioYn.equals("Y")) {
                            BookDao.getInstance().updateAudioBookInfoLockPw(bookInfo.rep_barcode, bookInfo.service_type, bookInfo.orderNo, "");
                        } else {
                            BookDao.getInstance().updateBookLockPw(bookInfo.bookID, bookInfo.barCode, bookInfo.subBarcode, bookInfo.service_type, bookInfo.orderNo, "");
                        }
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // Success popup: its first button, or cancelling it, finishes with RESULT_OK.
                    // Its second button only closes the popup, leaving the screen open although
                    // the PIN is already cleared.
                    dialog = CommonDialogs.showConfirmPopup(ActivityBookLock.this, false,
                            getString(R.string.noti_str),
                            (getString(R.string.book_lock_password_unlock_msg)),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // setResult comes before finish, so the caller receives
                                    // RESULT_OK together with the book.
                                    Intent intent = new Intent();
                                    intent.putExtra("selected_item", bookInfo);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    dialog.dismiss();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface d) {
                            Intent intent = new Intent();
                            intent.putExtra("selected_item", bookInfo);
                            setResult(RESULT_OK, intent);
                            finish();
                            dialog.dismiss();
                        }
                    });

                } catch (Exception ignore) {
                    // A failed clear empties the input; no popup or result follows.
                    resetInput();
                }
            } else {
                // Four digits that differ from lockpw open the mismatch popup; nothing is written.
                showPasswordMismatchDialog();
            }
        } else {
            showInputPasswordDialog();
        }
    }


    private void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
    }

    /**
     * Clearing the EditText fires the watcher's deletion path at length 0, which cancels the first
     * digit's timer and shows box 1. The lines after it then empty every digit text and return
     * every box to the empty drawable. Focus and the keyboard come back 100 ms later.
     */
    private void resetInput() {
        passwordEditText.setText("");
        passwordDigitText4.setText("");
        passwordBox4.setBackgroundResource(R.drawable.round_password_input_before);
        passwordDigitText3.setText("");
        passwordBox3.setBackgroundResource(R.drawable.round_password_input_before);
        passwordDigitText2.setText("");
        passwordBox2.setBackgroundResource(R.drawable.round_password_input_before);
        passwordDigitText1.setText("");
        passwordBox1.setBackgroundResource(R.drawable.round_password_input_before);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                passwordEditText.requestFocus();
                showKeyboard();
            }
        }, 100);
    }
}
