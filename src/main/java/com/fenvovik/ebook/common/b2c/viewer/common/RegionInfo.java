/*
 * Holds one region's type, index, tag, bounds Rect and View, read and written through plain
 * getters and setters with no checks.
 */
package com.fenvovik.ebook.common.b2c.viewer.common;

import android.graphics.Rect;
import android.view.View;

public class RegionInfo {
	private int type = 0;
	/**
	 * Starts at -1 until setIndex is called.
	 */
	private int index = -1;
	private String tag;
	private Rect bounds;
	private View view;
	
	public int getType() {
		return type;
	}
	
	public int getIndex() {
		return index;
	}
	
	public String getTag() {
		return tag;
	}
	
	public Rect getBounds() {
		return bounds;
	}
	
	public View getView() {
		return view;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public void setBounds(Rect bounds) {
		// Keeps the given Rect itself, so later changes to it show through getBounds.
		this.bounds = bounds;
	}
	
	public void setView(View view) {
		this.view = view;
	}
	
}
