/*
 * A RectangleSelection whose outline is a free polygon of points held in page space at zoom 1; the
 * path, the drawing and the conversion to PDF coordinates all derive from that one list.
 */
package udk.android.reader.view.pdf.scrap;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;

import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.selection.RectangleSelection;

public class Scrap extends RectangleSelection {

    /**
     * Shared by every Scrap and reachable from the whole package, so changing any of these paints
     * changes how all scraps draw.
     */
    static Paint strokePaint;
    static Paint fillPaint;
    static Paint areaFillPaint;
    static {

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(3);
        strokePaint.setPathEffect(new DashPathEffect(new float[] { 10, 5 }, 0));
        strokePaint.setColor(LibConfiguration.COLOR32_AREASELECTION_DRAWING_STROKE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(LibConfiguration.COLOR32_AREASELECTION_DRAWING_FILL);

        areaFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        areaFillPaint.setStyle(Paint.Style.FILL);
        areaFillPaint.setColor(LibConfiguration.COLOR32_AREASELECTION_DRAWING_FILL);

    }

    private List<PointF> points;

    public Scrap(PDF pdf, int pageIndex, double[] pdfPoints, List<PointF> points) {
        super(pdf, pageIndex, pdfPoints);

        // The list is stored as given, so later edits to it reshape this scrap.
        this.points = points;
    }

    public void draw(Canvas canvas, float zoom) {
        Path path = getPath(zoom);

        // With dimming on, the XOR clip with the path leaves only the area outside the polygon
        // drawable, so drawColor shades everything but the scrap; restore drops the clip before
        // the outline is drawn.
        if (LibConfiguration.SCRAP_DIM_UNSCRAPED_AREA) {
            canvas.save();

            canvas.clipPath(path, Region.Op.XOR);
            canvas.drawColor(LibConfiguration.COLOR32_AREASELECTION_DRAWING_OUT_FILL);

            canvas.restore();
        } else {
            canvas.drawPath(getPath(zoom), fillPaint);
        }
        canvas.drawPath(getPath(zoom), strokePaint);
    }

    public double[] getPDFPoint(int index) {
        PointF src = points.get(index);
        // Coordinates are truncated to int before conversion, so a point at 12.7 is passed as 12.
        return getPdf().pgPts(getPage(), 1, new int[] { (int) src.x, (int) src.y });
    }

    public double[] getPDFPts() {
        // Flattened as x0, y0, x1, y1 and so on: three points give 6 entries, and an empty list
        // gives an empty array.
        double[] dest = new double[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            PointF src = points.get(i);
            double[] pgPts = getPdf().pgPts(getPage(), 1, new int[] { (int) src.x, (int) src.y });
            dest[i * 2] = pgPts[0];
            dest[i * 2 + 1] = pgPts[1];
        }

        return dest;
    }

    @Override
    public Path getPath(float zoom) {
        Path path = new Path();
        path.setFillType(Path.FillType.WINDING);

        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);

            // Points are scaled by zoom, so (100, 50) at zoom 2 becomes (200, 100); close then
            // joins the last point back to the first.
            float newX = p.x * zoom;
            float newY = p.y * zoom;

            if (i == 0) {
                path.moveTo(newX, newY);
            } else {
                path.lineTo(newX, newY);
            }
        }

        path.close();
        return path;
    }

    public int getPointCount() {
        return points.size();
    }

    /**
     * Tests the RectF from area rather than the polygon, so a point inside that rectangle but
     * outside the outline still counts as a hit.
     */
    @Override
    public boolean hitTest(float zoom, float x, float y) {
        return area(zoom).contains(x, y);
    }

}
