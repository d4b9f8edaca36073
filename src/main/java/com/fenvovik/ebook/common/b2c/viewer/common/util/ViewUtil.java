package com.fenvovik.ebook.common.b2c.viewer.common.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

	/**
	 * Width of a popup holding menu: the width its items want (measured without limit), but no
	 * wider than maxWidth (the page view; 0 = not laid out yet, no limit).
	 */
	public static int getPopupWidth(ViewGroup menu, int maxWidth) {
		menu.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = menu.getMeasuredWidth();
		return maxWidth > 0 ? Math.min(width, maxWidth) : width;
	}
}
