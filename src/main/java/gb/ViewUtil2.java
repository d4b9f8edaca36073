package gb;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Lets go of the views of a closed panel.
 */
public class ViewUtil2 {

	/**
	 * Removes the views under the group and drops their background and image drawables.
	 */
	public static void recycleViews(ViewGroup group) {
		// The views are taken off first: some (SwipeRefreshLayout) still use their drawables when
		// they are detached.
		View[] children = new View[group.getChildCount()];
		for (int i = 0; i < children.length; i++) {
			children[i] = group.getChildAt(i);
		}
		group.removeAllViews();
		releaseViews(group);
		for (View child : children) {
			releaseViews(child);
		}
	}

	/**
	 * Drops the background and image drawables of the group and the views under it.
	 */
	public static void releaseViews(View view) {
		if (view == null) {
			return;
		}
		view.setBackground(null);
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				releaseViews(group.getChildAt(i));
			}
		}
	}
}
