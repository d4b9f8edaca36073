/*
 * Connects an input method and hardware keys to a PDFView and edits a local text buffer on behalf
 * of one attached KeyInputConsumer. clearInit attaches the consumer, copies its string into the
 * buffer, puts the cursor at the end, focuses the view and shows the soft keyboard. Typed text,
 * composition and key presses all change that buffer. Each endBatchEdit trims it to the consumer's
 * maximum length and validity rule, then writes it back and requests rendering. The cursor is
 * stored in the consumer as a distance from the end of the text. clearFinalize detaches the
 * consumer.
 */
package udk.android.reader.view.pdf;

import android.os.Build;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.Locale;

import udk.android.ime.KeyInputConsumer;
import udk.android.reader.env.LibConfiguration;
import udk.android.util.LogUtil;
import udk.android.util.SystemUtil;
import udk.android.util.ThreadUtil;

public class KeyInputService extends BaseInputConnection implements KeyInputServiceSpec {

	/**
	 * View that receives focus and the soft keyboard and is asked to re-render after each accepted
	 * edit.
	 */
	private PDFView pdfView;

	/**
	 * Attached editing target; null before clearInit and after clearFinalize, and most editing
	 * paths return early while it is null.
	 */
	private KeyInputConsumer consumer;

	/**
	 * Buffer returned by getEditable, so BaseInputConnection's commit, composing and delete calls
	 * edit it directly; null until the first clearInit.
	 */
	private SpannableStringBuilder currentText;
	private Runnable imeActionRunnable;

	/**
	 * Last composing text from the input method, cleared on commit; Enter uses it to decide
	 * whether a composition must be finished first.
	 */
	private CharSequence composingText = null;

	/**
	 * Flipped by the key handled in handleEditingKey; processKeyUpEvent reads it to re-enable
	 * letter keys for a Korean default locale.
	 */
	private boolean hangulToggle;

	public KeyInputService(PDFView pdfView) {
		super(pdfView, true);
		this.pdfView = pdfView;
	}

	/**
	 * Converts the consumer's distance-from-end into an index, e.g. text "abcd" with 1 from the
	 * end gives 3 (between c and d); 0 when nothing is attached.
	 */
	@Override
	public int getCursor() {
		return currentText != null && consumer != null ? currentText.length() - consumer.getCursorFromLast() : 0;
	}

	@Override
	public Editable getEditable() {
		return currentText;
	}

	@Override
	public KeyInputConsumer getConsumer() {
		return this.consumer;
	}

	@Override
	public boolean isInited() {
		return this.consumer != null;
	}

	@Override
	public void clearInit(KeyInputConsumer keyInputConsumer, int flags, Runnable imeAction, ResultReceiver resultReceiver) {
		consumer = keyInputConsumer;
		imeActionRunnable = imeAction;

		String text = consumer.getCurrentInputString();
		currentText = new SpannableStringBuilder(text != null ? text : "");
		// Places the cursor at the end of the copied text, which stores a distance of 0 in the
		// consumer.
		setCursor(currentText.length());

		pdfView.setFocusableInTouchMode(true);
		pdfView.setFocusable(true);
		pdfView.requestFocus();

		SystemUtil.showSoftInput(pdfView, resultReceiver);
		keyInputConsumer.onDirectInputInitAfter();
	}

	@Override
	public void clearFinalize(final Runnable onFinishRunnable, boolean hideSoftInput) {
		// Focus and keyboard changes are posted to the view's message queue instead of running
		// inside this call.
		if (hideSoftInput) {
			pdfView.post(new Runnable() {
				@Override
				public void run() {
					pdfView.setFocusableInTouchMode(false);
					pdfView.setFocusable(false);

					SystemUtil.hideSoftInput(pdfView, null);
				}
			});
		}

		KeyInputConsumer consumer = this.consumer;

		if (consumer == null) {
			return;
		}

		// The consumer is told before it is detached, and onFinishRunnable runs only after
		// detaching; with no consumer attached, onFinishRunnable is not run.
		consumer.onDirectInputFinalizeBefore();

		this.consumer = null;

		if (onFinishRunnable != null) {
			onFinishRunnable.run();
		}
	}


	@Override
	public void setCursor(int cursor) {
		if (consumer == null) {
			return;
		}

		// Any pending composition is made final before the cursor moves.
		finishComposingText();

		// Clamps into 0..length, e.g. length 4 and cursor 7 becomes 4, stored as distance 0;
		// moving left from 0 stays at 0.
		if (cursor < 0) {
			cursor = 0;
		} else if (cursor > currentText.length()) {
			cursor = currentText.length();
		}

		consumer.setCursorFromLast(currentText.length() - cursor);

		// Keeps the buffer's selection collapsed at the same position the consumer now holds.
		setSelection(getCursor(), getCursor());
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return LibConfiguration.ENABLE_DIRECT_USER_INPUT;
	}

	@Override
	public boolean performEditorAction(int actionCode) {
		if (imeActionRunnable != null) {
			ThreadUtil.checkAndRunOnUiThread(imeActionRunnable);
		}

		return super.performEditorAction(actionCode);
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		composingText = null;

		return super.commitText(text, newCursorPosition);
	}

	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		composingText = text;

		return super.setComposingText(text, newCursorPosition);
	}

	@Override
	public boolean beginBatchEdit() {
		return super.beginBatchEdit();
	}

	@Override
	public boolean endBatchEdit() {
		// Becomes true as soon as a character is removed or the cursor blocks further removal;
		// when it is true, the consumer is not updated in this call.
		boolean inputHandled = false;

		// Any user edit closes an open context menu on the view.
		if (pdfView.isContextMenuActivated()) {
			pdfView.deactivateContextMenu();
		}

		if (consumer != null && consumer.getMaxLength() > 0) {
			int maxLength = consumer.getMaxLength();

			// Removes the character before the cursor until the text fits, e.g. max 5, "abcdef"
			// with the cursor at 6 loses the f; if the cursor reaches 0, removal stops.
			while (currentText.length() > maxLength) {
				if (currentText.length() > 0) {
					if (getCursor() == 0) {
						inputHandled = true;
						break;
					}
					if (LibConfiguration.KEY_INPUT_ADVANCED_DELETE) {
						if (getCursor() != 0) {
							currentText.delete(getCursor() - 1, getCursor());
						}
					} else {
						deleteSurroundingText(1, 0);
					}

					inputHandled = true;
				}
			}
		}

		if (consumer != null && !inputHandled) {
			// Same removal, repeated until the consumer accepts the string for the current cursor
			// or the cursor reaches 0.
			while (!consumer.isValidInputString(currentText.toString(), getCursor())) {
				if (getCursor() == 0) {
					inputHandled = true;
					break;
				}
				if (LibConfiguration.KEY_INPUT_ADVANCED_DELETE) {
					if (getCursor() != 0) {
						currentText.delete(getCursor() - 1, getCursor());
					}
				} else {
					deleteSurroundingText(1, 0);
				}

				inputHandled = true;
			}
		}

		// Only an edit that needed no trimming is copied to the consumer and redrawn.
		if (consumer != null && !inputHandled) {
			consumer.setCurrentInputString(currentText.toString());

			pdfView.requestRendering();
		}

		return super.endBatchEdit();
	}

	@Override
	public void insertStringToCursorPosition(String insertedString) {
		insertText(insertedString);

		beginBatchEdit();
		endBatchEdit();
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		LogUtil.d("## ON CREATE INPUT CONNECTION");

		// Asks for no suggestions and no extracted full-screen editor, with NEXT as the editor
		// action.
		outAttrs.actionLabel = null;
		outAttrs.label = "ezPDFView";
		outAttrs.inputType = EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT;

		return this;
	}

	@Override
	public void processKeyDownEvent(int keyCode, KeyEvent event) {
		// Keys are handled on key down only when this flag is set; processKeyUpEvent returns early
		// in that case, so each key is handled on one of the two events.
		if (LibConfiguration.KEY_INPUT_ADVANCED_PROCESS) {
			LogUtil.d("## PROCESS KEY DOWN EVENT : " + event);

			handleEditingKey(event);
			handleSymbolKey(event);
			handleLetterKey(event);

			beginBatchEdit();
			endBatchEdit();
		}
	}

	@Override
	public void processKeyUpEvent(int keyCode, KeyEvent event) {
		if (LibConfiguration.KEY_INPUT_ADVANCED_PROCESS) {
			return;
		}

		if (consumer == null) {
			return;
		}

		LogUtil.d("## PROCESS KEY UP EVENT : " + event);

		handleEditingKey(event);

		boolean processSymbolEvents = true;
		// For events with a device id of 1 or more from the first listed manufacturer, symbol keys
		// are left unhandled here.
		if (event.getDeviceId() >= 1) {
			if (Build.MANUFACTURER != null &&
					"samsung".equals(Build.MANUFACTURER.toLowerCase())) {
				processSymbolEvents = false;
			}
		}

		boolean processAlphabetEvents = true;
		// Letter keys are skipped for the same kind of events from either listed manufacturer,
		// unless the next check turns them back on.
		if (event.getDeviceId() >= 1) {
			if (Build.MANUFACTURER != null
					&& ("samsung".equals(Build.MANUFACTURER.toLowerCase())
					|| "lge".equals(Build.MANUFACTURER.toLowerCase()))) {
				processAlphabetEvents = false;
			}
		}

		if (!processAlphabetEvents && "ko".equals(Locale.getDefault().getLanguage()) && hangulToggle) {
			processAlphabetEvents = true;
		}

		if (processSymbolEvents) {
			handleSymbolKey(event);
		}

		if (processAlphabetEvents) {
			handleLetterKey(event);
		}

		beginBatchEdit();
		endBatchEdit();
	}

	private void handleLetterKey(KeyEvent event) {
		// Only the shift state picks upper or lower case.
		boolean shiftIsPressed = event.isShiftPressed();

		String insertedText;
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_A:
				insertedText = (shiftIsPressed ? "A" : "a");
				break;
			case KeyEvent.KEYCODE_B:
				insertedText = (shiftIsPressed ? "B" : "b");
				break;
			case KeyEvent.KEYCODE_C:
				insertedText = (shiftIsPressed ? "C" : "c");
				break;
			case KeyEvent.KEYCODE_D:
				insertedText = (shiftIsPressed ? "D" : "d");
				break;
			case KeyEvent.KEYCODE_E:
				insertedText = (shiftIsPressed ? "E" : "e");
				break;
			case KeyEvent.KEYCODE_F:
				insertedText = (shiftIsPressed ? "F" : "f");
				break;
			case KeyEvent.KEYCODE_G:
				insertedText = (shiftIsPressed ? "G" : "g");
				break;
			case KeyEvent.KEYCODE_H:
				insertedText = (shiftIsPressed ? "H" : "h");
				break;
			case KeyEvent.KEYCODE_I:
				insertedText = (shiftIsPressed ? "I" : "i");
				break;
			case KeyEvent.KEYCODE_J:
				insertedText = (shiftIsPressed ? "J" : "j");
				break;
			case KeyEvent.KEYCODE_K:
				insertedText = (shiftIsPressed ? "K" : "k");
				break;
			case KeyEvent.KEYCODE_L:
				insertedText = (shiftIsPressed ? "L" : "l");
				break;
			case KeyEvent.KEYCODE_M:
				insertedText = (shiftIsPressed ? "M" : "m");
				break;
			case KeyEvent.KEYCODE_N:
				insertedText = (shiftIsPressed ? "N" : "n");
				break;
			case KeyEvent.KEYCODE_O:
				insertedText = (shiftIsPressed ? "O" : "o");
				break;
			case KeyEvent.KEYCODE_P:
				insertedText = (shiftIsPressed ? "P" : "p");
				break;
			case KeyEvent.KEYCODE_Q:
				insertedText = (shiftIsPressed ? "Q" : "q");
				break;
			case KeyEvent.KEYCODE_R:
				insertedText = (shiftIsPressed ? "R" : "r");
				break;
			case KeyEvent.KEYCODE_S:
				insertedText = (shiftIsPressed ? "S" : "s");
				break;
			case KeyEvent.KEYCODE_T:
				insertedText = (shiftIsPressed ? "T" : "t");
				break;
			case KeyEvent.KEYCODE_U:
				insertedText = (shiftIsPressed ? "U" : "u");
				break;
			case KeyEvent.KEYCODE_V:
				insertedText = (shiftIsPressed ? "V" : "v");
				break;
			case KeyEvent.KEYCODE_W:
				insertedText = (shiftIsPressed ? "W" : "w");
				break;
			case KeyEvent.KEYCODE_X:
				insertedText = (shiftIsPressed ? "X" : "x");
				break;
			case KeyEvent.KEYCODE_Y:
				insertedText = (shiftIsPressed ? "Y" : "y");
				break;
			case KeyEvent.KEYCODE_Z:
				insertedText = (shiftIsPressed ? "Z" : "z");
				break;
			// Keys other than A to Z insert nothing.
			default:
				return;
		}

		insertText(insertedText);
	}

	private void handleEditingKey(KeyEvent event) {
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DEL:
				// Backspace on an empty buffer does nothing; otherwise one character before the
				// cursor is removed, either directly or through the input connection.
				if (currentText.length() > 0) {
					if (LibConfiguration.KEY_INPUT_ADVANCED_DELETE) {
						if (getCursor() != 0) {
							currentText.delete(getCursor() - 1, getCursor());
						}
					} else {
						deleteSurroundingText(1, 0);
					}
				}
				break;
			case KeyEvent.KEYCODE_ENTER:
				// Enter inserts a newline only for a multiline consumer and otherwise does
				// nothing.
				if (consumer.isMultiline()) {
					// While text is being composed, the composition is finished before the
					// newline is inserted.
					if (composingText == null) {
						insertText("\n");
					} else {
						finishComposingText();
						composingText = null;
						insertText("\n");
					}
				}
				break;
			case KeyEvent.KEYCODE_SPACE:
				insertText(" ");
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// Arrow keys go through setCursor, so they clamp at both ends and finish any
				// composition.
				setCursor(getCursor() - 1);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				setCursor(getCursor() + 1);
				break;
			case 228: // toggles the Korean input mode used on key up
				hangulToggle = !hangulToggle;
				break;
		}
	}

	private void handleSymbolKey(KeyEvent event) {
		// Maps digits and punctuation to their shifted symbols as on a US keyboard; the two
		// bracket keys ignore shift.
		boolean shiftIsPressed = event.isShiftPressed();

		String insertedText;
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_0:
				insertedText = (shiftIsPressed ? ")" : "0");
				break;
			case KeyEvent.KEYCODE_1:
				insertedText = (shiftIsPressed ? "!" : "1");
				break;
			case KeyEvent.KEYCODE_2:
				insertedText = (shiftIsPressed ? "@" : "2");
				break;
			case KeyEvent.KEYCODE_3:
				insertedText = (shiftIsPressed ? "#" : "3");
				break;
			case KeyEvent.KEYCODE_4:
				insertedText = (shiftIsPressed ? "$" : "4");
				break;
			case KeyEvent.KEYCODE_5:
				insertedText = (shiftIsPressed ? "%" : "5");
				break;
			case KeyEvent.KEYCODE_6:
				insertedText = (shiftIsPressed ? "^" : "6");
				break;
			case KeyEvent.KEYCODE_7:
				insertedText = (shiftIsPressed ? "&" : "7");
				break;
			case KeyEvent.KEYCODE_8:
				insertedText = (shiftIsPressed ? "*" : "8");
				break;
			case KeyEvent.KEYCODE_9:
				insertedText = (shiftIsPressed ? "(" : "9");
				break;
			case KeyEvent.KEYCODE_MINUS:
				insertedText = (shiftIsPressed ? "_" : "-");
				break;
			case KeyEvent.KEYCODE_EQUALS:
				insertedText = (shiftIsPressed ? "+" : "=");
				break;
			case KeyEvent.KEYCODE_GRAVE:
				insertedText = (shiftIsPressed ? "~" : "`");
				break;
			case KeyEvent.KEYCODE_COMMA:
				insertedText = (shiftIsPressed ? "<" : ",");
				break;
			case KeyEvent.KEYCODE_PERIOD:
				insertedText = (shiftIsPressed ? ">" : ".");
				break;
			case KeyEvent.KEYCODE_BACKSLASH:
				insertedText = (shiftIsPressed ? "|" : "\\");
				break;
			case KeyEvent.KEYCODE_SEMICOLON:
				insertedText = (shiftIsPressed ? ":" : ";");
				break;
			case KeyEvent.KEYCODE_APOSTROPHE:
				insertedText = (shiftIsPressed ? "\"" : "'");
				break;
			case KeyEvent.KEYCODE_SLASH:
				insertedText = (shiftIsPressed ? "?" : "/");
				break;
			case KeyEvent.KEYCODE_LEFT_BRACKET:
				insertedText = "[";
				break;
			case KeyEvent.KEYCODE_RIGHT_BRACKET:
				insertedText = "]";
				break;
			default:
				return;
		}

		insertText(insertedText);
	}

	/**
	 * Inserting before the cursor leaves its distance from the end unchanged, so the cursor ends
	 * up after the new text, e.g. "ab|c" plus "x" gives "abx|c".
	 */
	private void insertText(String insertedText) {
		currentText.insert(getCursor(), insertedText);
	}

}
