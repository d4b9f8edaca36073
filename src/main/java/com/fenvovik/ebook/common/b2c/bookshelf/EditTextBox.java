/*
 * Text field that calls an optional callback when back is pressed while the input method is
 * active.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextBox extends EditText
{
    Context                         mContext;
    BackKeyListener                 mBackKeyListener;

    public EditTextBox(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event)
    {
        if (mContext != null)
        {
            InputMethodManager imm= (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Only back key events are intercepted; the callback fires once on ACTION_UP, and
            // returning false skips the superclass handling.
            if (imm.isActive() && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            {
                if (mBackKeyListener != null && event.getAction() == KeyEvent.ACTION_UP)
                {
                    mBackKeyListener.backKey();
                }
                return false;
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public void setBackKeyListener(BackKeyListener listener)
    {
        mBackKeyListener = listener;
    }

    public interface BackKeyListener
    {
        public void backKey();
    }
}
