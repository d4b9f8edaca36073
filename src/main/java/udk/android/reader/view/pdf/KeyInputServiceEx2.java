/*
 * Connects a text-entry target in the PDF view (a KeyInputConsumer) to the Android soft keyboard
 * and to hardware keys. It does this by acting as its own InputConnection over a private
 * SpannableStringBuilder. clearInit copies the consumer's string into that buffer, installs a
 * hidden focusable View in the PDF view's container whose IME connection and key callbacks lead
 * back here, and shows the soft keyboard; clearFinalize drops the consumer and posts removal of
 * that view. Edits arrive either from the IME through the Editable returned by getEditable or from
 * key events decoded into characters. Each batch ends in endBatchEdit, which trims for length and
 * validity and then copies the text back to the consumer and asks for a redraw. The cursor is kept
 * in the consumer as a distance from the end of the text, so clearInit must run before any cursor
 * or edit call.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.os.Build;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.Locale;

import udk.android.ime.KeyInputConsumer;
import udk.android.reader.env.LibConfiguration;
import udk.android.util.LogUtil;
import udk.android.util.SystemUtil;
import udk.android.util.ThreadUtil;

public class KeyInputServiceEx2 extends BaseInputConnection implements KeyInputServiceSpec {

    /**
     * Hosts the container for the hidden input view and receives the redraw, context-menu and
     * deselect requests.
     */
    private PDFView pdfView;

    /**
     * Hidden view built anew by each clearInit; set back to null by the removal that clearFinalize
     * posts.
     */
    private View inputView;

    /**
     * Null before clearInit and after clearFinalize, which is what isInited reports; it also
     * stores the cursor position.
     */
    private KeyInputConsumer consumer;

    /**
     * Read only in processKeyUpEvent, where under a Korean default locale it turns letter decoding
     * back on.
     */
    private boolean hangulMode;

    /**
     * Run by performEditorAction when the IME sends an editor action.
     */
    private Runnable editorActionTask;

    /**
     * The Editable the IME edits; replaced with a fresh copy of the consumer's string on each
     * clearInit.
     */
    private SpannableStringBuilder text;

    /**
     * Handles keys that insert whitespace, delete or move the cursor; all other keycodes fall to
     * default, so the same event can safely be passed on to the symbol and letter handlers.
     */
    private void handleSpecialKey(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_SPACE:
                insertText(" ");
                break;
            case KeyEvent.KEYCODE_ENTER:
                // A single-line consumer ignores Enter here.
                if (consumer.isMultiline())
                    insertText("\n");
                break;
            case 228: // key code 228 toggles hangulMode
                hangulMode = ! hangulMode;
                break;
            case KeyEvent.KEYCODE_DEL:
                // Delete on an empty buffer does nothing.
                if (text.length() > 0) {
                    // Removes the character before the cursor directly; because the cursor is
                    // counted from the end, it moves back by itself: "abc" with cursor 2 becomes
                    // "ac" with cursor 1.
                    if (LibConfiguration.KEY_INPUT_ADVANCED_DELETE) {
                        if (getCursor() != 0)
                            text.delete(getCursor() - 1, getCursor());
                    } else {
                        // Otherwise BaseInputConnection removes one character before the
                        // Editable's current selection.
                        deleteSurroundingText(1, 0);
                    }
                }
                break;
            // Both arrows go through setCursor, which clamps, so Left at 0 and Right at the end
            // leave the cursor where it is.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                setCursor(getCursor() - 1);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                setCursor(getCursor() + 1);
                break;
            default:
                break;
        }
    }

    /**
     * Inserts at the cursor; since the stored distance from the end does not change, the cursor
     * lands after the insert: "ab" with cursor 1 plus "x" gives "axb" with cursor 3-1=2.
     */
    private void insertText(String text) {
        this.text.insert(getCursor(), text);
    }

    /**
     * Maps digit and punctuation keys to the US-layout character with or without Shift; the
     * bracket keys give the same character either way.
     */
    private void handleSymbolKey(KeyEvent event) {
        boolean shift = event.isShiftPressed();

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_0:
                insertText(shift ? ")" : "0");
                break;
            case KeyEvent.KEYCODE_1:
                insertText(shift ? "!" : "1");
                break;
            case KeyEvent.KEYCODE_2:
                insertText(shift ? "@" : "2");
                break;
            case KeyEvent.KEYCODE_3:
                insertText(shift ? "#" : "3");
                break;
            case KeyEvent.KEYCODE_4:
                insertText(shift ? "$" : "4");
                break;
            case KeyEvent.KEYCODE_5:
                insertText(shift ? "%" : "5");
                break;
            case KeyEvent.KEYCODE_6:
                insertText(shift ? "^" : "6");
                break;
            case KeyEvent.KEYCODE_7:
                insertText(shift ? "&" : "7");
                break;
            case KeyEvent.KEYCODE_8:
                insertText(shift ? "*" : "8");
                break;
            case KeyEvent.KEYCODE_9:
                insertText(shift ? "(" : "9");
                break;
            case KeyEvent.KEYCODE_COMMA:
                insertText(shift ? "<" : ",");
                break;
            case KeyEvent.KEYCODE_PERIOD:
                insertText(shift ? ">" : ".");
                break;
            case KeyEvent.KEYCODE_GRAVE:
                insertText(shift ? "~" : "`");
                break;
            case KeyEvent.KEYCODE_MINUS:
                insertText(shift ? "_" : "-");
                break;
            case KeyEvent.KEYCODE_EQUALS:
                insertText(shift ? "+" : "=");
                break;
            case KeyEvent.KEYCODE_LEFT_BRACKET:
                insertText("[");
                break;
            case KeyEvent.KEYCODE_RIGHT_BRACKET:
                insertText("]");
                break;
            case KeyEvent.KEYCODE_BACKSLASH:
                insertText(shift ? "|" : "\\");
                break;
            case KeyEvent.KEYCODE_SEMICOLON:
                insertText(shift ? ":" : ";");
                break;
            case KeyEvent.KEYCODE_APOSTROPHE:
                insertText(shift ? "\"" : "'");
                break;
            case KeyEvent.KEYCODE_SLASH:
                insertText(shift ? "?" : "/");
                break;
            default:
                break;
        }
    }

    /**
     * Only the Shift meta state is read, so Caps Lock alone still produces lowercase.
     */
    private void handleLetterKey(KeyEvent event) {
        boolean shiftPressed = event.isShiftPressed();

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_A:
                insertText(shiftPressed ? "A" : "a");
                break;
            case KeyEvent.KEYCODE_B:
                insertText(shiftPressed ? "B" : "b");
                break;
            case KeyEvent.KEYCODE_C:
                insertText(shiftPressed ? "C" : "c");
                break;
            case KeyEvent.KEYCODE_D:
                insertText(shiftPressed ? "D" : "d");
                break;
            case KeyEvent.KEYCODE_E:
                insertText(shiftPressed ? "E" : "e");
                break;
            case KeyEvent.KEYCODE_F:
                insertText(shiftPressed ? "F" : "f");
                break;
            case KeyEvent.KEYCODE_G:
                insertText(shiftPressed ? "G" : "g");
                break;
            case KeyEvent.KEYCODE_H:
                insertText(shiftPressed ? "H" : "h");
                break;
            case KeyEvent.KEYCODE_I:
                insertText(shiftPressed ? "I" : "i");
                break;
            case KeyEvent.KEYCODE_J:
                insertText(shiftPressed ? "J" : "j");
                break;
            case KeyEvent.KEYCODE_K:
                insertText(shiftPressed ? "K" : "k");
                break;
            case KeyEvent.KEYCODE_L:
                insertText(shiftPressed ? "L" : "l");
                break;
            case KeyEvent.KEYCODE_M:
                insertText(shiftPressed ? "M" : "m");
                break;
            case KeyEvent.KEYCODE_N:
                insertText(shiftPressed ? "N" : "n");
                break;
            case KeyEvent.KEYCODE_O:
                insertText(shiftPressed ? "O" : "o");
                break;
            case KeyEvent.KEYCODE_P:
                insertText(shiftPressed ? "P" : "p");
                break;
            case KeyEvent.KEYCODE_Q:
                insertText(shiftPressed ? "Q" : "q");
                break;
            case KeyEvent.KEYCODE_R:
                insertText(shiftPressed ? "R" : "r");
                break;
            case KeyEvent.KEYCODE_S:
                insertText(shiftPressed ? "S" : "s");
                break;
            case KeyEvent.KEYCODE_T:
                insertText(shiftPressed ? "T" : "t");
                break;
            case KeyEvent.KEYCODE_U:
                insertText(shiftPressed ? "U" : "u");
                break;
            case KeyEvent.KEYCODE_V:
                insertText(shiftPressed ? "V" : "v");
                break;
            case KeyEvent.KEYCODE_W:
                insertText(shiftPressed ? "W" : "w");
                break;
            case KeyEvent.KEYCODE_X:
                insertText(shiftPressed ? "X" : "x");
                break;
            case KeyEvent.KEYCODE_Y:
                insertText(shiftPressed ? "Y" : "y");
                break;
            case KeyEvent.KEYCODE_Z:
                insertText(shiftPressed ? "Z" : "z");
                break;
            default:
                break;
        }
    }

    /**
     * Passes true as BaseInputConnection's fullEditor flag, so its default edits work on the
     * buffer from getEditable; consumer and text stay null until clearInit.
     */
    public KeyInputServiceEx2(PDFView pdfView) {
        super(pdfView, true);

        this.pdfView = pdfView;
    }

    /**
     * Internal callers pair it with endBatchEdit so that their own edits pass through the checks
     * there.
     */
    @Override
    public boolean beginBatchEdit() {
        return super.beginBatchEdit();
    }

    /**
     * Needs no prior clearInit; the consumer steps below are skipped when none is attached.
     */
    @Override
    public void clearFinalize(final Runnable runAfterFinalize, boolean clearFocus) {
        // Posted, so it runs after this method returns and after the consumer is dropped. It
        // removes the input view present at this call, unless clearInit has replaced it since,
        // and clears the field, so a later clearInit starts fresh.
        if (clearFocus) {
            final View finalizedView = inputView;
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (KeyInputServiceEx2.this) {
                        if (inputView != null && inputView == finalizedView) {
                            inputView.setFocusableInTouchMode(false);
                            inputView.setFocusable(false);

                            SystemUtil.hideSoftInput(inputView, null);

                            pdfView.getContainer().removeView(inputView);

                            inputView = null;
                        }
                    }
                }
            });
        }

        if (consumer == null)
            return;

        // The consumer is told before the field is cleared, and runAfterFinalize runs only
        // afterwards, so isInited already reports false inside it.
        consumer.onDirectInputFinalizeBefore();

        consumer = null;

        if (runAfterFinalize != null)
            runAfterFinalize.run();
    }

    @Override
    public void clearInit(final KeyInputConsumer consumer, final int possibleInputTypeMask, Runnable actionTask, ResultReceiver resultReceiver) {
        // Setup holds the instance lock, which is also taken by the removal that clearFinalize
        // posts and by isInited.
        synchronized (KeyInputServiceEx2.this) {
            this.consumer = consumer;
            this.editorActionTask = actionTask;

            String content = consumer.getCurrentInputString();

            // A null input string starts an empty buffer.
            this.text = new SpannableStringBuilder(content != null ? content : "");
            // Puts the cursor at the end (distance 0); this needs the consumer assigned just
            // above.
            setCursor(text.length());

            Context context = pdfView.getContext();

            // Any earlier view is removed before its replacement is added.
            if (inputView != null) {
                pdfView.getContainer().removeView(inputView);
            }

            final KeyInputServiceEx2 service = this;

            // The view reports itself as a text editor based on the configuration, fills
            // EditorInfo with the caller's input-type mask, no extract UI and a Next action, and
            // returns this service as its connection.
            inputView = new View(context) {
                @Override
                public boolean onCheckIsTextEditor() {
                    return service.onCheckIsTextEditor();
                }

                @Override
                public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
                    outAttrs.actionLabel = null;
                    outAttrs.inputType = possibleInputTypeMask;
                    outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_NEXT;
                    return service.onCreateInputConnection(outAttrs);
                }

                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    // Key events are decoded here before the default View handling.
                    service.processKeyDownEvent(keyCode, event);
                    return super.onKeyDown(keyCode, event);
                }

                @Override
                public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                    // Back deselects the annotation before the IME acts on the key.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        service.pdfView.deselectAnnotation();
                    }

                    return super.onKeyPreIme(keyCode, event);
                }

                @Override
                public boolean onKeyUp (int keyCode, KeyEvent event) {
                    service.processKeyUpEvent(keyCode, event);
                    return super.onKeyUp(keyCode, event);
                }
            };

            pdfView.getContainer().addView(inputView);

            // The view is focused only after it is attached, and the keyboard is requested only
            // after focus, so the IME binds to this view.
            inputView.setFocusableInTouchMode(true);
            inputView.setFocusable(true);
            inputView.requestFocus();

            SystemUtil.showSoftInput(inputView, resultReceiver);

            // The consumer is notified only after the view is focused and the keyboard is
            // requested.
            consumer.onDirectInputInitAfter();
        }
    }

    @Override
    public boolean endBatchEdit() {
        // Any edit batch closes an open context menu.
        if (pdfView.isContextMenuActivated()) {
            pdfView.deactivateContextMenu();
        }

        boolean requestReloadInputContent = false;

        // With a positive max length, characters before the cursor are removed until the text
        // fits: max 5 and "abcdefg" with cursor 7 removes "g" then "f", leaving "abcde"; a cursor
        // at 0 stops the loop with nothing removed.
        if (consumer != null && consumer.getMaxLength() > 0) {
            int maxLength = consumer.getMaxLength() ;
            while (text.length() > maxLength) {
                if (text.length() > 0) {
                    if (getCursor() == 0) {
                        requestReloadInputContent = true;
                        break;
                    }
                    if (LibConfiguration.KEY_INPUT_ADVANCED_DELETE) {
                        if (getCursor() != 0)
                            text.delete(getCursor() - 1, getCursor());
                    } else {
                        deleteSurroundingText(1, 0);
                    }

                    requestReloadInputContent = true;
                }
            }
        }

        // Runs only when nothing was trimmed; it removes characters before the cursor until the
        // consumer accepts the string, for example rejecting "12a" at cursor 3 leaves "12" to
        // check again.
        if (consumer != null && !requestReloadInputContent) {
            while (!consumer.isValidInputString(text.toString(), getCursor())) {
                if (getCursor() == 0) {
                    requestReloadInputContent = true;
                    break;
                }
                if (LibConfiguration.KEY_INPUT_ADVANCED_DELETE) {
                    if (getCursor() != 0)
                        text.delete(getCursor() - 1, getCursor());
                } else {
                    deleteSurroundingText(1, 0);
                }

                requestReloadInputContent = true;
            }
        }

        // Copies the text back only when both checks left the buffer untouched; after any
        // deletion, or a stop at cursor 0, the consumer's stored string stays as it was for this
        // batch.
        if (consumer != null && !requestReloadInputContent) {
            consumer.setCurrentInputString(text.toString());
            pdfView.requestRendering();
        }

        return super.endBatchEdit();
    }

    @Override
    public KeyInputConsumer getConsumer() {
        return consumer;
    }

    /**
     * Converts the stored distance from the end into an index: length 10 and distance 3 give
     * cursor 7. Needs consumer and text set by clearInit.
     */
    @Override
    public int getCursor() {
        return text.length() - consumer.getCursorFromLast();
    }

    @Override
    public Editable getEditable() {
        return text;
    }

    /**
     * The batch pair sends the inserted text through the length and validity checks and on to the
     * consumer.
     */
    @Override
    public void insertStringToCursorPosition(String s) {
        insertText(s);

        beginBatchEdit();
        endBatchEdit();
    }

    @Override
    public boolean isInited() {
        synchronized (this) {
            return this.consumer != null;
        }
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // A configuration flag decides whether the hidden view counts as a text editor.
        return LibConfiguration.ENABLE_DIRECT_USER_INPUT;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        LogUtil.d("## ON CREATE INPUT CONNECTION");

        // EditorInfo has already been filled by the hidden view, so this service is returned
        // unchanged.
        return this;
    }

    @Override
    public boolean performEditorAction(int actionCode) {
        // The task goes to ThreadUtil before the default handling; with no task only the default
        // handling runs.
        if (editorActionTask != null) {
            ThreadUtil.checkAndRunOnUiThread(editorActionTask);
        }

        return super.performEditorAction(actionCode);
    }

    @Override
    public void processKeyDownEvent(int keyCode, KeyEvent event) {
        // Decodes only when KEY_INPUT_ADVANCED_PROCESS is set; processKeyUpEvent returns in
        // exactly that case, so for each setting only one of the two decodes keys.
        if (! LibConfiguration.KEY_INPUT_ADVANCED_PROCESS)
            return;

        LogUtil.d("## PROCESS KEY DOWN EVENT : " + event);

        try {
            // Each keycode matches in at most one of the three switches, so calling all three
            // inserts at most one character.
            handleSpecialKey(event);
            handleSymbolKey(event);
            handleLetterKey(event);
        } catch (Exception e) {
            // Exceptions are logged so the batch pair below still runs.
            LogUtil.e(e);
        }

        beginBatchEdit();
        endBatchEdit();
    }

    @Override
    public void processKeyUpEvent(int keyCode, KeyEvent event) {
        if (LibConfiguration.KEY_INPUT_ADVANCED_PROCESS)
            return;

        // Key-up decoding is skipped while no consumer is attached.
        if (consumer == null)
            return;

        LogUtil.d("## PROCESS KEY UP EVENT : " + event);

        handleSpecialKey(event);

        // Symbols are skipped only for events with a positive device id when the manufacturer is
        // samsung, and letters also when it is lge: samsung with device id 3 decodes neither,
        // unless the Korean-locale check below switches letters back on.
        boolean handleSymbol = (event.getDeviceId() <=0) || (Build.MANUFACTURER == null) || !("samsung".equals(Build.MANUFACTURER.toLowerCase()));
        boolean handleLetter = (event.getDeviceId() <=0) || (Build.MANUFACTURER == null) ||
                !(("samsung".equals(Build.MANUFACTURER.toLowerCase())) || ("lge".equals(Build.MANUFACTURER.toLowerCase())));
        // 한글 모드 체크 ...
        if (!handleLetter && "ko".equals(Locale.getDefault().getLanguage())) {
            if (hangulMode)
                handleLetter = true;
        }

        if (handleSymbol)
            handleSymbolKey(event);

        if (handleLetter)
            handleLetterKey(event);

        beginBatchEdit();
        endBatchEdit();
    }

    @Override
    public void setCursor(int position) {
        try {
            // Commits any composing text first, so the IME's composing region does not stay on the
            // old position.
            finishComposingText();

            // Clamps to 0..length: length 4 and position 6 store distance 0, and position -1
            // stores distance 4.
            if (position < 0)
                position = 0;
            else if (position > text.length())
                position = text.length();

            consumer.setCursorFromLast(text.length() - position);

            // Moves the Editable's selection to match the stored cursor.
            setSelection(getCursor(), getCursor());
        } catch (Exception e) {
            // Exceptions, for example when no consumer is attached, are logged and not rethrown.
            LogUtil.e(e);
        }
    }

}
