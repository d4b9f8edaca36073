/*
 * Static geometry, color and bitmap helpers for Android drawing: fit scales, bounds, line
 * intersections, distances, rectangle scaling and alignment, ARGB packing, a mirrored reflection
 * bitmap, point sampling along a Path and per-character text widths. The methods keep no state and
 * return new objects, except scale, which changes its argument, and the getPoints and
 * getTextWidths overloads, which fill lists and arrays the caller passes in. The angle-based
 * crossPoint builds a point on a ray from the center with tangentScale and hands it to the
 * four-point crossPoint, which solves the two line equations.
 */
package udk.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import java.util.ArrayList;
import java.util.List;

public class DrawUtil {

    /**
     * One full turn, 2π radians.
     */
    public static double RADIAN_FOR_360DEGREE = 6.283185307179586;

    /**
     * Returns the smaller of the two axis ratios so the whole source fits inside the destination:
     * a 200x100 source in a 100x100 box gives varx 0.5 and vary 1, so the result is 0.5.
     */
    public static float calcurateFitImageFull(float xsrc, float ysrc, float xdst, float ydest) {
        float varx = xdst / xsrc;
        float vary = ydest / ysrc;
        return varx > vary ? vary:varx;
    }

    public static float calcurateFitImageFull(Point psrc, Point pdst) {
        return calcurateFitImageFull(psrc.x, psrc.y, pdst.x, pdst.y);
    }

    public static float calcurateFitImageFull(PointF psrc, PointF pdst) {
        return calcurateFitImageFull(psrc.x, psrc.y, pdst.x, pdst.y);
    }

    public static float calcurateFitImageFull(RectF rsrc, RectF rdst) {
        float varx = rdst.width() / rsrc.width();
        float vary = rdst.height() / rsrc.height();
        // Same smaller-ratio rule as the float overload, recomputing the chosen ratio from the
        // rect sizes.
        return  varx > vary ? (float)rdst.height() / (float)rsrc.height():(float)rdst.width() / (float)rsrc.width();
    }

    /**
     * Starts from an inverted rectangle so the first point sets all four edges; returns null when
     * AssignChecker.isEmpty reports the list empty, and a single point gives a zero-size
     * rectangle.
     */
    public static RectF calcuratePolygonBounds(List<PointF> points) {
        if(AssignChecker.isEmpty(points)) return null;
        RectF rs = new RectF(Float.MAX_VALUE,Float.MAX_VALUE,
            -Float.MAX_VALUE,-Float.MAX_VALUE);
        for(int i=0; i < points.size(); i++) {
            PointF pt = points.get(i);
            if(pt.x < rs.left) {
                rs.left = pt.x;
            }
            if(pt.x > rs.right) {
                rs.right = pt.x;
            }
            if(pt.y < rs.top) {
                rs.top = pt.y;
            }
            if(pt.y > rs.bottom) {
                rs.bottom = pt.y;
            }
        }
        return rs;
    }

    /**
     * Rescales each edge by after over before on its axis: with before 100x200 and after 50x100,
     * the rect 10,20,30,40 becomes 5,10,15,20.
     */
    public static RectF calcurateRectForOutboundsTransform(RectF rect, PointF before, PointF after) {
        return new RectF(rect.left * after.x / before.x,
            rect.top * after.y / before.y,
            rect.right * after.x / before.x,
            rect.bottom * after.y / before.y);
    }

    public static PointF center(float x1, float y1, float x2, float y2) {
        float Cx = (x2 - x1) / 2 + x1;
        float Cy = (y2 - y1) / 2 + y1;
        return new PointF(Cx, Cy);
    }

    /**
     * Converts hundredths to units: 250 gives 2.5.
     */
    public static float cpt2100(int hundredths) {
        return (float)hundredths * 0.01f;
    }
    public static PaintDrawable createGridPatternDrawable(int cellWidth, int cellHeight, int color) {
        PaintDrawable grid = new PaintDrawable();
        grid.setShape(new RectShape());
        grid.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // The shader is rebuilt on each resize and receives the cell size and the
                // grid color.
                return BitmapUtil.createGridPatternShader(cellWidth, cellHeight, color);
            }
        });
        return grid;
    }
    public static PointF crossPoint(PointF pSrc, PointF pDest, PointF pCirCenter, double angle) {
        // y = ax + b; 기존 선의 공식으로 대입
        // b = -ax + y;
        // both ends right of the center: try the larger x first, otherwise the smaller one
        float firstX, secondX;
        if(pSrc.x > pCirCenter.x && pDest.x > pCirCenter.x) {
            if(pSrc.x > pDest.x) {
                firstX = pSrc.x;
                secondX = pDest.x;
            }else {
                firstX = pDest.x;
                secondX = pSrc.x;
            }
        }else if(pSrc.x < pDest.x){
            firstX = pSrc.x;
            secondX = pDest.x;
        }else{
            firstX = pDest.x;
            secondX = pSrc.x;
        }

        // The circumference point lies on the ray from the center at the given angle, rising
        // tan(angle) per unit of x. A null result means the lines are parallel, or that the first
        // x equals the center x so both points coincide; the retry with the other end's x covers
        // that second case.
        PointF p = crossPoint(pSrc, pDest, pCirCenter, new PointF(firstX,
                tangentScale(angle, firstX - pCirCenter.x) + pCirCenter.y));
        if(p != null) {
            return p;
        }else {
            return crossPoint(pSrc, pDest, pCirCenter,
                new PointF(secondX,tangentScale(angle, secondX - pCirCenter.x) + pCirCenter.y));
        }
    }
    /**
     * Intersects the infinite lines, not the segments, so the result can lie outside src to dest.
     */
    public static PointF crossPoint(PointF src, PointF dest, PointF pCircenter, PointF pCircumfence) {
        PointF r = new PointF();
        float a1, b1, c1, a2, b2, c2, det;
        // line through src and dest: a1 * x + b1 * y + c1 = 0
        a1 = dest.y - src.y;
        b1 = src.x - dest.x;
        c1 = dest.x * src.y - src.x * dest.y;
        // line through center and circumference point: a2 * x + b2 * y + c2 = 0
        a2 = pCircumfence.y - pCircenter.y;
        b2 = pCircenter.x - pCircumfence.x;
        c2 = pCircumfence.x * pCircenter.y - pCircenter.x * pCircumfence.y;
        // det is zero when the lines are parallel or a point pair coincides; the comparison is
        // exact, so nearly parallel lines give very large coordinates instead of null.
        det = a1 * b2 - a2 * b1;
        if (det == 0) {
          return null;
        }
        // Cramer's rule: for the line through (0,0) and (1,1) and the horizontal line through
        // (0,1) and (2,1), det is -2 and the result is (1,1).
        r.x = (b1 * c2 - b2 * c1) / det;
        r.y = (a2 * c1 - a1 * c2) / det;
        return r;
    }
    public static float distance(float fX1, float fY1, float fX2, float fY2) {
        float xs = fX2 - fX1;
        float ys = fY2 - fY1;
        return (float)Math.sqrt(xs * xs + ys * ys);
    }
    public static float distance(PointF pt1, PointF pt2) {
        return distance(pt1.x, pt1.y, pt2.x, pt2.y);
    }
    /**
     * Draws a half circle whose diameter is the segment. The src-to-dest angle in degrees,
     * truncated to int, starts the arc, and the -180 sweep runs counter-clockwise on screen. For
     * src (0,0) and dest (100,0) the angle is 0, the radius 50 and the center (50,0), so the arc
     * bulges toward negative y.
     */
    public static void drawArcPoint(Canvas canvas, PointF src, PointF dest, Paint bottomPaint) {
        float dis = distance(src, dest) / 2;
        int ang = (int)(Math.atan2((double)(dest.y - src.y), (double)(dest.x - src.x)) * (180 / Math.PI));

        PointF pCircenter = center(src.x, src.y, dest.x, dest.y);

        RectF rtCicle = new RectF();
        rtCicle.set(pCircenter.x - dis, pCircenter.y - dis,
                pCircenter.x + dis, pCircenter.y + dis);

       canvas.drawArc(rtCicle, ang, -180, false, bottomPaint);
    }
    public static Rect expand(Rect rt, int exp) {
        return new Rect(rt.left - exp, rt.top - exp, rt.right + exp, rt.bottom + exp);
    }
    public static RectF expand(RectF rt, float exp) {
        return new RectF(rt.left - exp, rt.top - exp, rt.right + exp, rt.bottom + exp);
    }
    /**
     * Grows each side by half the size difference so the center stays fixed: a 100x50 rect at
     * scale 1.2 grows by 10 left and right and by 5 top and bottom. Scales below 1 shrink it.
     */
    public static RectF expandScale(RectF rt, float scale) {
        float vsX = (float)rt.width() * scale - (float)rt.width();
        vsX = vsX / 2;
        float vsY = (float)rt.height() * scale - (float)rt.height();
        vsY = vsY / 2;
        return new RectF(rt.left - vsX, rt.top - vsY,
                rt.right + vsX, rt.bottom +vsY);
    }
    /**
     * Keeps the point under the finger at the same relative spot in the scaled rect and places it
     * at screenPT. Source 0,0,100,100 with finger 25,50, screen point 25,50 and scale 2 gives
     * -25,-50,175,150.
     */
    public static RectF zoomedRect(RectF sourceRect, PointF fingerPT,
                                   PointF screenPT, float scale) {
        float hWidth = sourceRect.right - sourceRect.left;
        float hHeight = sourceRect.bottom - sourceRect.top;
        float hAddX = fingerPT.x - sourceRect.left;
        float hAddY = fingerPT.y - sourceRect.top;
        float per_x, per_y;
        per_x = hAddX / hWidth;
        per_y = hAddY / hHeight;

        hWidth = hWidth * scale;
        hHeight = hHeight * scale;
        hAddX = per_x * hWidth;
        hAddY = per_y * hHeight;
        float hNewLeft = screenPT.x - hAddX;
        float hNewTop = screenPT.y - hAddY;
        float hNewRight = hNewLeft + hWidth;
        float hNewBottom = hNewTop + hHeight;
        return new RectF(hNewLeft, hNewTop, hNewRight, hNewBottom);
    }
   /**
    * sin over cos is tan(angle), so the result is base * tan(angle), the rise over a run of base;
    * near 90 degrees cos nears zero and the value grows without bound.
    */
   public static float tangentScale(double angle, float base) {
        return (float)Math.sin(angle) * (base / (float)Math.cos(angle));
    }

 /**
  * Edges are inclusive, so a point on the border counts as a hit.
  */
 public static boolean hitTestDotToRectangle(RectF rt, PointF pt) {
      if((pt.x < rt.left) ||
              (pt.x > rt.right) ||
              (pt.y < rt.top) ||
              (pt.y > rt.bottom)) {
          return false;
      }else {
          return true;
      }
  }

  /**
   * Changes rt in place, scaling about the origin rather than the rect's center.
   */
  public static void scale(RectF rt, float scale) {
      rt.left *= scale;
      rt.top *= scale;
      rt.right *= scale;
      rt.bottom *= scale;
  }

    public static double toDegree(double rad) {
        return (double)(rad * 180 / Math.PI);
    }
    public static double toRadian(double degree) {
        return (double)(degree * Math.PI / 180);
    }

    /**
     * Compares diagonal lengths, so the ratio is the linear zoom factor; a zero-size previous rect
     * gives infinity or NaN.
     */
    public static float zoomIncreased(RectF prevRect, RectF nextRect) {
        float prevDis = distance(prevRect.left, prevRect.top,
                prevRect.right, prevRect.bottom);
        float nextDis = distance(nextRect.left, nextRect.top,
                nextRect.right, nextRect.bottom);
        return nextDis / prevDis;
    }

    /**
     * rate 0 gives pt1 and 1 gives pt2; values outside 0..1 extrapolate along the line.
     */
    public static PointF interpolate(PointF pt1, PointF pt2, float rate) {
        float subX = pt2.x - pt1.x;
        float subY = pt2.y - pt1.y;
        PointF point = new PointF();
        point.x = (subX * rate) + pt1.x;
        point.y = (subY * rate) + pt1.y;
        return point;
    }

    public static PointF pointToLine(PointF pt1, PointF pt2, PointF point) {
        PointF pLine = new PointF();

        // direction vector of the line
        float vecX = pt2.x - pt1.x;
        float vecY = pt2.y - pt1.y;

        if (vecX == 0 && vecY == 0) {
            // if start and end of the vector are the same than it's not a line
            pLine.x = pt1.x;
            pLine.y = pt1.y;
            return pLine;
        }

        // t is the dot product of point-minus-pt1 with the direction, divided by the squared
        // length. It is not clamped, so t below 0 or above 1 lands beyond the segment ends. For
        // pt1 (0,0), pt2 (10,0) and point (3,4), t is 0.3, giving (3,0).
        float t = ((point.x - pt1.x) * vecX) + ((point.y - pt1.y) * vecY);
        t = t / ((vecX * vecX) + (vecY * vecY));

        pLine.x = pt1.x + t * vecX;
        pLine.y = pt1.y + t * vecY;

        return pLine;
    }

    /**
     * Returns the sign of a as -1, 0 or 1.
     */
    public static int normalize(int a) {
        if(a == 0) return 0;
        return a / Math.abs(a);
    }

    /**
     * Colors are packed ARGB, with alpha in bits 24-31, red 16-23, green 8-15 and blue 0-7. The
     * 0xFF mask removes the sign bits the arithmetic shift copies in, so getAlpha also works for
     * alphas of 128 and above.
     */
    public static int getRed(int c) {
        return (c  >> 16) & 0xFF;
    }
    public static int getGreen(int c) {
        return (c  >> 8) & 0xFF;
    }
    public static int getBlue(int c) {
        return c & 0xFF;
    }
    public static int getAlpha(int c) {
        return (c  >> 24) & 0xFF;
    }

    /**
     * Components are not masked, so each must already be in 0..255 or it spills into the
     * neighboring channel.
     */
    public static int getColor24(int r, int g, int b) {
        return r  << 16 | g << 8 | b;
    }
    public static int getColor32(int a, int r, int g, int b) {
        return a << 24 | getColor24(r,g,b);
    }
    
    /**
     * Replaces the alpha byte and keeps RGB: alpha 0x80 with 0xFF112233 gives 0x80112233.
     */
    public static int applyAlpha(int color, int alpha) {
    	return  (alpha << 24) | (color & 0x00FFFFFF);
    }
    
    /**
     * Builds a new bitmap 1.5 times the original height: the original on top, a 5-pixel band
     * filled with the default paint, then the lower half flipped vertically and faded. Returns the
     * input unchanged when it is null or recycled.
     */
    public static Bitmap asReflected(Bitmap originalImage){
		if(originalImage == null || originalImage.isRecycled()) return originalImage;
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();
		Matrix matrix = new Matrix();
		// A y scale of -1 mirrors the cropped lower half top to bottom.
		matrix.preScale(1, -1);
		
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage,
				0,
				height / 2,
				width,
				height / 2,
				matrix,
				false);
		
		Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
				(height + height / 2),
				Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(originalImage, 0, 0, null);
		Paint defaultPaint = new Paint();
		canvas.drawRect(0, height, width, height + 5, defaultPaint);
		canvas.drawBitmap(reflectionImage, 0, height + 5, null);
		
		Paint paint = new Paint();
		LinearGradient shader = new LinearGradient(0,
				originalImage.getHeight(),
				0,
				bitmapWithReflection.getHeight() + 5,
				0x40000000,
				0x00000000,
				Shader.TileMode.CLAMP);
		paint.setShader(shader);
		// DST_IN multiplies the alpha already drawn by the gradient's alpha, which falls from 0x40
		// to 0, so the reflection fades out downward.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0,
				height,
				width,
				bitmapWithReflection.getHeight() + 5,
				paint);
		
		return bitmapWithReflection;
	}

    /**
     * Returns the top-left position of a content rect within a width x height view. Content no
     * larger than the view is centered. Larger content is moved so no gap shows at the left or top
     * edge, then at the right or bottom edge; otherwise its offset is kept. For width 100 and a
     * 200-wide rect at left 20, x becomes 0; at left -150 its right edge is at 50, below 100, so x
     * becomes -100.
     */
    public static PointF align(RectF rcTarget, float width, float height) {
    	PointF r = new PointF();
    	
    	if(rcTarget.width() <= width) {
    		r.x = width / 2 - rcTarget.width() / 2;
    	}else if(rcTarget.left > 0) {
    		r.x = 0;
    	}else if((rcTarget.width() + rcTarget.left) < width) {
    		r.x = width - rcTarget.width();
    	}else {
    		r.x = rcTarget.left;
    	}
    	
    	if(rcTarget.height() <= height) {
    		r.y = height / 2 - rcTarget.height() / 2;
    	}else if(rcTarget.top > 0) {
    		r.y = 0;
    	}else if((rcTarget.height() + rcTarget.top) < height) {
    		r.y = height - rcTarget.height();
    	}else {
    		r.y = rcTarget.top;
    	}
    	return r;
    }
    
    /**
     * Same rule, with a source rect as the viewport instead of a view anchored at the origin.
     */
    public static PointF align(RectF rcTarget, RectF rcSrc) {
        PointF r = new PointF();
        
        if(rcTarget.width() <= rcSrc.width()) {
            r.x = rcSrc.centerX() - rcTarget.width() / 2;
        }else if(rcTarget.left > rcSrc.left) {
            r.x = rcSrc.left;
        }else if(rcTarget.right < rcSrc.right) {
            r.x = rcSrc.right - rcTarget.width();
        }else {
            r.x = rcTarget.left;
        }
        
        if(rcTarget.height() <= rcSrc.height()) {
            r.y = rcSrc.centerY() - rcTarget.height() / 2;
        }else if(rcTarget.top > rcSrc.top) {
            r.y = rcSrc.top;
        }else if(rcTarget.bottom < rcSrc.bottom) {
            r.y = rcSrc.bottom - rcTarget.height();
        }else {
            r.y = rcTarget.top;
        }
        return r;
    }

    /**
     * Samples about one point per distance of path length, and the angle list it passes is
     * discarded. A length under distance/2 rounds to zero points and gives an empty list.
     */
    public static List<PointF> getPoints(Path path, float distance) {
    	PathMeasure measure = new PathMeasure(path, false);
    	ArrayList<PointF> ar = new ArrayList<PointF>();
    	getPoints(path, Math.round(measure.getLength() / distance), ar, new ArrayList<PointF>());
    	return ar;
    }
    
    /**
     * Spaces pointCount samples evenly from start to end, both ends included: length 100 with 5
     * points samples at 0, 25, 50, 75 and 100. Either list may be null to skip it, and the angle
     * list receives the tangent vector at each sample.
     */
    public static void getPoints(Path path, int pointCount, List<PointF> listPoint, List<PointF> listAngle) {
    	PathMeasure measure = new PathMeasure(path, false);
    	float pathLen = measure.getLength();
    	float vecPoint[] = null;
    	if(listPoint != null){
    		vecPoint = new float[2];
    	}
    	float vecVector[] = null;
    	if(listAngle != null){
    		vecVector = new float[2];
    	}
    	float distance = pointCount > 1 ? pathLen / (pointCount - 1) : 0;
    	for(int i=0; i < pointCount; i++){
    		measure.getPosTan(distance * (float)i, vecPoint, vecVector);
    		if(vecPoint != null){
    			listPoint.add(new PointF(vecPoint[0],vecPoint[1]));
    		}
    		if(vecVector != null){
    			listAngle.add(new PointF(vecVector[0],vecVector[1]));
    		}
    	}
    }

    /**
     * Measures each character on its own, so kerning between neighbors is not counted. widths,
     * when given, must hold end - start entries, with index 0 mapping to start. Returns the
     * character count.
     */
    public static int getTextWidths(Paint paint, String text, int start, int end, float widths[]){
        int size = end - start;
        float subWidths[] = new float[1];
        for(int i=start; i < end; i++){
            paint.getTextWidths(text, i, i + 1, subWidths);
            if(widths != null){
                widths[i - start] = subWidths[0];
            }
        }
        return size;
    }

    public static int getTextWidths(Paint paint, String text, float widths[]){
        // Measures the whole string from index 0.
        return getTextWidths(paint, text, 0, text.length(), widths);
    }

}
