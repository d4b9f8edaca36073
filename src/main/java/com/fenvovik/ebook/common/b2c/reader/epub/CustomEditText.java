/*
 * Offers key events to one optional listener before the input method handles them, so a host can
 * catch keys such as back while the keyboard is up; setting a new listener replaces the old one.
 */
package com.fenvovik.ebook.common.b2c.reader.epub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.fenvovik.ebook.common.b2c.reader.common.ReaderDebug;

public class CustomEditText extends EditText {
	private OnKeyPreImeListener keyPreImeListener;
	
	public interface OnKeyPreImeListener {
		public boolean onSystemBackKey(int keyCode, KeyEvent event);
	}
	
	public void setOnKeyPreImeListener(OnKeyPreImeListener listener) {
		keyPreImeListener = listener;
	}
	
	public CustomEditText(Context context) {
		// The theme's default edit text style attribute is applied.
		super(context);
	}
	
	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
	    ReaderDebug.Debug("READER_DEBUG", "myPopupView onKeyPreIme : " + event.getKeyCode());
	    // Only a true return from the listener consumes the event; otherwise EditText's default
	    // handling runs.
	    if (keyPreImeListener != null && keyPreImeListener.onSystemBackKey(keyCode, event)) return true;
	        return super.onKeyPreIme(keyCode, event);
	}
}
