/*
 * A FrameLayout that logs each key arriving before the input method, forwards it to an optional
 * listener, and reports it consumed by returning true whether or not a listener is set.
 */
package app.reader;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class KeyAwareFrameLayout extends FrameLayout { 

	private OnKeyPreImeListener keyListener;

    public KeyAwareFrameLayout(Context context) {
        super(context);
    }

    public void setOnKeyPreImeListener(OnKeyPreImeListener listener) {
        keyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    	DebugLog.logBanner("TAG", "onKeyPreIme : " + keyCode);
    	if(keyListener!=null)
    		keyListener.onPreImeKey(event);
        return true;
    }

    public interface OnKeyPreImeListener {
         void onPreImeKey(KeyEvent event);
    }
}
