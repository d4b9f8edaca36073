/*
 * Dismisses one PopupWindow when run, so that a dismissal can be posted or scheduled as a
 * Runnable.
 */
package udk.android.reader.view.pdf;

import android.widget.PopupWindow;

final class PopupWindowDismissTask implements Runnable {

	@Override
	public final void run() {
		this.window.dismiss();
	}

	PopupWindowDismissTask(final PopupWindow window) {
		this.window = window;
	}

	private final PopupWindow window;
}
