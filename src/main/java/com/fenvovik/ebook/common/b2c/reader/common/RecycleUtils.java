/*
 * Walks a view tree depth first, clearing each view's background and each ImageView's drawable.
 * After a ViewGroup's children are done, it removes them. A null root does nothing.
 */
package com.fenvovik.ebook.common.b2c.reader.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * 화면을 닫을 때 뷰 트리의 배경과 이미지를 떼어 비트맵이 남지 않게 한다.
 */
public class RecycleUtils {

	public static void recursiveRecycle(View root) {
		if (root == null) {
			return;
		}
		root.setBackground(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			// AdapterView refuses removeAllViews with an exception, so its children stay attached.
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
	}
}
