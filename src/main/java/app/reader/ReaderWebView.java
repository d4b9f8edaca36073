/*
 * A WebView subclass holding a context, an initialized flag and a shared static touchEnabled flag.
 */
package app.reader;

import android.content.Context;
import android.webkit.WebView;

public class ReaderWebView extends WebView {

	protected Context context;

	protected boolean initialized = false;

	public static boolean touchEnabled = false;

	public ReaderWebView(Context context) {
		super(context);
	}

}
