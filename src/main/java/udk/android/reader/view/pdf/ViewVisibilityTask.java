/*
 * Sets every view in a list to VISIBLE or GONE, so hidden views take no layout space. Each element
 * must be a View, because it is cast.
 */
package udk.android.reader.view.pdf;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class ViewVisibilityTask implements Runnable {

	ViewVisibilityTask(final ArrayList views, final boolean visible) {
		this.views = views;
		this.visible = visible;
	}

	@Override
	public final void run() {
		for (final Object o : this.views)
			((View)o).setVisibility(this.visible ? View.VISIBLE: View.GONE);
	}

	private final List views;
	private final boolean visible;
}
