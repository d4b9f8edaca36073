/*
 * Holds a page number and raw page-space points for one selection; subclasses map them to a
 * device-space area and outline for a zoom level, and hit testing reuses that area.
 */
package udk.android.reader.pdf.selection;

import android.graphics.Path;
import android.graphics.RectF;

public abstract class PDFPageSelection {

	public abstract RectF area(float zoomLevel);
	
	private int page;
	private double[] pagePoints;
	
	public int getPage() {
		return page;
	} 
	
	public abstract Path getPath(float zoomLevel);
	
	public double[] getPgPts() {
		return pagePoints;
	}
	
	/**
	 * A null area from the subclass counts as a miss.
	 */
	public boolean hitTest(float zoomLevel, float x, float y) {
		RectF r = this.area(zoomLevel);
		if(r != null) {
			return r.contains(x, y);
		}
		return false;
	}
	
	public void setPage(int i) {
		this.page = i;
	}
	
	public void setPgPts(double[] pgPts) {
		this.pagePoints = pgPts;
	}
}
