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
		// Passing defStyle 0 means no default style attribute is looked up from the theme.
		super(context, null, 0);
	}
	
	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}
	
	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
	    ReaderDebug.Debug("READER_DEBUG", "myPopupView onKeyPreIme : " + event.getKeyCode());
	    if (keyPreImeListener != null) keyPreImeListener.onSystemBackKey(keyCode, event);
	        return super.onKeyPreIme(keyCode, event);
	}
}
