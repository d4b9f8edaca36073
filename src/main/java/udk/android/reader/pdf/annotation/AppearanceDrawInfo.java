/*
 * Mutable pair of a path-operator string and its bounds. AppearanceService splits the string into
 * numbers and operators to draw it, and sizes the bitmap from the bounds.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.RectF;

public class AppearanceDrawInfo {
	
	private String info;	
	private RectF bounds;
	
	public AppearanceDrawInfo(String info, RectF bounds) {
		this.info = info;
		this.bounds = bounds;
	}
	
	public RectF getBounds() {
		return bounds;
	}
	
	public String getInfo() {
		return info;
	}
	
	public void setBounds(RectF bounds) {
		this.bounds = bounds;
	}
	
	public void setInfo(String info) {
		this.info = info;
	}
}
