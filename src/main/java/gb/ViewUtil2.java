package gb;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Lets go of the views of a closed panel.
 */
public class ViewUtil2 {

	/**
	 * Drops the background and image drawables of the views under the group and removes them.
	 */
	public static void recycleViews(ViewGroup group) {
		releaseViews(group);
		group.removeAllViews();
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
