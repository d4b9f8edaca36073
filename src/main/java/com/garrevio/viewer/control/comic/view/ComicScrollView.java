/*
 * ScrollView that ComicZoomableLinearView scales and moves, with the vertical scrollbar hidden and
 * overscroll effects turned off.
 */
package com.garrevio.viewer.control.comic.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ScrollView;

/**
 * 漫画滚动视图
 */
public class ComicScrollView extends ScrollView {
	
	@SuppressLint("NewApi")
	public ComicScrollView(Context context) {
		super(context);
		this.setVerticalScrollBarEnabled(false);
		//关闭该功能，防止bounce(拉伸)
		this.setOverScrollMode(OVER_SCROLL_NEVER);
	}
	
	
}
