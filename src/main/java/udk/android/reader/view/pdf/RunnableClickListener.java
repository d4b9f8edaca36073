/*
 * Adapts a Runnable to a View click listener, running the action on each click and ignoring the
 * clicked View.
 */
package udk.android.reader.view.pdf;

import android.view.View;

final class RunnableClickListener implements View.OnClickListener {

	RunnableClickListener(final Runnable clickAction) {
		this.clickAction = clickAction;
	}

	@Override
	public final void onClick(final View v) {
		this.clickAction.run();
	}

	private final Runnable clickAction;
}
