/*
 * Places a watermark bitmap inside a container rectangle by gravity and margin.
 */
package udk.android.reader.pdf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;

public class InstantWatermark {

	private Bitmap watermark;
	private int gravity;
	private int margin;

	public InstantWatermark(Bitmap image, int gab, int edge) {
		watermark = image;
		gravity = gab;
		margin = edge;
	}

	final Bitmap getWatermark() {
		return watermark;
	}

	final Rect computeRect(Rect container) {
		Rect rect = new Rect();
		// Gravity.apply positions a box of the bitmap's size inside container, offset by margin on
		// both axes, and writes the result into rect.
		Gravity.apply(gravity, watermark.getWidth(), watermark.getHeight(),
				container, margin, margin, rect);
		return rect;
	}
}
