/*
 * Renders annotation icons from path-operator strings into bitmaps, caches them by name, and hands
 * out tinted copies. A caller asks for a color-applied bitmap by icon name. The name is checked
 * against the annotation type's NAMES, then loadAppearanceBitmap returns the cached base bitmap or
 * draws it. A copy of that bitmap is returned with the color multiplied over it. The cache is
 * shared state, and its methods are synchronized; it is emptied whenever the configured zoom rate
 * differs from the one last used.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.util.AssignChecker;
import udk.android.util.RegexUtil;

public class AppearanceService {
	
	private static AppearanceService instance;

	/**
	 * Scale that the cached bitmaps were drawn at. It starts at 0f, so the first load clears the
	 * still-empty cache and records the configured rate.
	 */
	private float zoomRate;
	
	private Paint paint = new Paint();
	private HashMap<String, Bitmap> bitmapCache;
	
	private AppearanceService() {
		// With MULTIPLY, a solid fill scales each pixel by the color. White areas become the
		// color, black strokes stay black, and transparent pixels keep zero alpha.
		paint.setXfermode(new PorterDuffXfermode(Mode.MULTIPLY));
		bitmapCache = new HashMap<String, Bitmap>();
	}
	
	private synchronized Bitmap loadAppearanceBitmap(String name) {
		// Cached bitmaps were drawn at another scale, so they are recycled before any lookup.
		if(zoomRate != LibConfiguration.NOZOOM_ANNOTATION_DEFAULT_ZOOMRATE) {
			clear();
		}
		zoomRate = LibConfiguration.NOZOOM_ANNOTATION_DEFAULT_ZOOMRATE;
		Bitmap bitmap = bitmapCache.get(name);
		if(bitmap == null) {
			AppearanceDrawInfo drawInfo = TextAnnotation.DRAW_INFO.get(name);		
			RectF bounds = drawInfo.getBounds();
			
			// Bitmap size is the bounds scaled by zoomRate; for example, 20x20 bounds at rate 2
			// give a 40x40 bitmap.
			bitmap = Bitmap.createBitmap((int) (bounds.width() * zoomRate), (int) (bounds.height() * zoomRate), Config.ARGB_8888);			
			Canvas $ = new Canvas(bitmap);
			$.save();
			// The path data has its origin at the bottom left. Translating by the height and
			// scaling y by the negative rate maps y to height minus y times rate.
			$.translate(0, bitmap.getHeight());
			$.scale(1 * zoomRate, -1 * zoomRate);
			
			Paint strokePaint = new Paint(), fillPaint = new Paint();
			
			// Note and Comment icons are drawn without anti-aliasing; every other name gets smooth
			// edges.
			if(!AssignChecker.inSilently(name, new String[] { "Note", "Comment" })) {
				strokePaint.setAntiAlias(true);
				fillPaint.setAntiAlias(true);
			}
			
			strokePaint.setStyle(Style.STROKE);
			strokePaint.setColor(0xFF000000);
			
			fillPaint.setStyle(Style.FILL);
			fillPaint.setColor(0xFFFFFFFF);
			
			Path path = null;
			List<Float> operands = new ArrayList<Float>();
			
			// Tokens are split on whitespace. Numeric tokens pile up as operands, and any other
			// token acts as an operator and then discards the pending operands.
			for(String each : drawInfo.getInfo().split("\\s")) {
				if(RegexUtil.testEquals(each, "[0-9\\.\\-]+")) {
					operands.add(Float.parseFloat(each));
				} else {
					// Strips the asterisk so that "f*" is handled like "f".
					each = each.replace("*", "");
					
					if("m".equals(each)) {
						// A path is made by the first "m" and reused after each paint operator
						// resets it.
						if(path == null) {
							path = new Path();
						}
						path.moveTo(operands.get(0), operands.get(1));
					} else if("c".equals(each)) {
						// "c" needs six operands: two control points and the end point.
						path.cubicTo(operands.get(0), operands.get(1), operands.get(2), operands.get(3), operands.get(4), operands.get(5));
					} else if("l".equals(each)) {
						path.lineTo(operands.get(0), operands.get(1));
					} else if("h".equals(each)) {
						path.close();
					} else if("B".equals(each)) {
						$.drawPath(path, fillPaint);
						$.drawPath(path, strokePaint);
						path.reset();
					} else if("S".equals(each) || "s".equals(each)) {
						$.drawPath(path, strokePaint);
						path.reset();
					} else if(("f".equals(each.toLowerCase()))) {
						$.drawPath(path, fillPaint);
						path.reset();
					}
					
					// Operators not matched above, such as "w" or "G", drop their operands here.
					// For example, "0.6 w" leaves nothing behind for the next operator.
					operands.clear();
				}
			}
			$.restore();
			
			bitmapCache.put(name, bitmap);
		}
		return bitmap;
	}
	
	public static AppearanceService getInstance() {
		if(instance == null) {
			instance = new AppearanceService();
		}		
		return instance;
	}
	
	/**
	 * Recycles every cached base bitmap. Copies already handed out by the getters are separate
	 * bitmaps and are not touched.
	 */
	public synchronized void clear() {		
		for(Bitmap each : bitmapCache.values()) {
			each.recycle();
		}
		bitmapCache.clear();
	}
	
	public Bitmap getColorApplyedBitmapForFileAttachmentAnnotation(String name, int color) {
		// Returns null for names outside FileAttachmentAnnotation.NAMES, so callers must check for
		// null.
		if(!AssignChecker.inSilently(name, FileAttachmentAnnotation.NAMES, true)) {
			return null;
		}
		Bitmap bitmap = loadAppearanceBitmap(name);
		// Copying keeps the cached base untinted. The caller owns the copy;
		// FileAttachmentAnnotation.draw recycles it after drawing.
		Bitmap result = bitmap.copy(Config.ARGB_8888, true);
		Canvas $ = new Canvas(result);
		
		paint.setColor(color);
		$.drawRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
		
		return result;
	}

	public Bitmap getColorApplyedBitmapForTextAnnotation(String name, int color) {
		if(!AssignChecker.inSilently(name, TextAnnotation.NAMES, true)) {
			return null;
		}
		Bitmap bitmap = loadAppearanceBitmap(name);
		Bitmap result = bitmap.copy(Config.ARGB_8888, true);
		Canvas $ = new Canvas(result);
		
		paint.setColor(color);
		$.drawRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
		
		return result;
	}
}
