/*
 * Runs on the UI thread after the outline text has loaded. It swaps the progress view for the
 * content view and shows the outline text, or the empty message when the text is null or empty.
 */
package udk.android.reader.pdf;

import android.view.View;
import android.widget.TextView;

final class OutlineTextUpdater implements Runnable{

	final OutlineTextLoader loader;
	final CharSequence text;

	OutlineTextUpdater(OutlineTextLoader outlineTextLoader, CharSequence outlineText) {
		this.loader = outlineTextLoader;
		this.text = outlineText;
	}

	@Override
	public final void run() {
		// Nothing is touched if the dialog was closed while the text was loading.
		if (loader.service.dialog != null && loader.service.dialog.isShowing()) {
			loader.progressView.setVisibility(View.INVISIBLE);
			loader.contentView.setVisibility(View.VISIBLE);
			if (text != null && text.length() >= 1) {
				loader.outlineTextView.setText(text, TextView.BufferType.SPANNABLE);
			} else {
				loader.outlineTextView.setText(loader.emptyMessage);
			}
		}
	}
}
