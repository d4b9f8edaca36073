/*
 * Treats the stored page points as two opposite corners, converts them through the PDF into device
 * pixels at the given zoom, and builds a normalized rectangle and a closed outline from them.
 */
package udk.android.reader.pdf.selection;

import android.graphics.Path;
import android.graphics.RectF;

import tc.LogMessageBuilder;

import udk.android.reader.pdf.PDF;
import udk.android.util.AssignChecker;

/**
 * 직사각형 Selection
 *
 */
public class RectangleSelection extends PDFPageSelection {

	private PDF pdf;
	
	public RectangleSelection(PDF pdf, int pageNo, double rectPgPts[]) {
		this.pdf = pdf;
		this.setPage(pageNo);
		this.setPgPts(rectPgPts);
	}
	
	protected final PDF getPdf() {
		return pdf;
	}
	
	@Override
	public RectF area(float zoomLevel) {
		int pageNo = this.getPage();
		double[] rectPgPts =this.getPgPts();
		// Page numbers start at 1; a page below that or an empty point array gives no area, and
		// getPath then returns null as well.
		if (pageNo < 1 || AssignChecker.isEmpty(rectPgPts)) return null;
		
		int [] devPts = pdf.devPts(pageNo, zoomLevel, rectPgPts);
		// Min and max normalize corner order, so device corners (100,50,20,10) still yield left
		// 20, top 10, right 100, bottom 50.
		return new RectF(Math.min(devPts[0], devPts[2]), Math.min(devPts[1], devPts[3]), Math.max(devPts[2], devPts[0]), Math.max(devPts[3], devPts[1]));
	}
	
	@Override
	public Path getPath(float zoomLevel) {
		RectF dr = this.area(zoomLevel);
		if(dr == null) return null;
		
		Path path = new Path();
		path.moveTo(dr.left, dr.top); 
		path.lineTo(dr.left, dr.bottom); 
		path.lineTo(dr.right, dr.bottom);  
		path.lineTo(dr.right, dr.top); 
		path.lineTo(dr.left, dr.top); 
		return path;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[RectangleSelection] ");
		sb.append(LogMessageBuilder.create("[Page ").append(this.getPage()).append("] ").toString());
		double[] pts = this.getPgPts();
		if(pts != null) {
			sb.append(LogMessageBuilder.create("[PgPts ").append(pts[0]).append(",").append(pts[1]).append(",").append(pts[2]).append(",").append(pts[3]).append("]").toString());
		}
		return sb.toString();
	}
	
}
