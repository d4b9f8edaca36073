/*
 * Off-screen bitmap with its own canvas that brushes paint into. The bitmap is drawn onto a view's
 * canvas at the origin. After release, draw paints nothing and getCanvas returns null.
 */
package udk.android.reader.view.pdf.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import udk.android.reader.env.LibConfiguration;

public class DrawLayer {
	
	private Bitmap bitmap;
	private Canvas canvas;
	
	DrawLayer(int width, int height){
		// The bitmap matches the size given by the caller; DrawView passes its own width and
		// height, so these must be positive.
		bitmap = Bitmap.createBitmap(width, height, LibConfiguration.ANNOTATION_IMAGE_DRAW_BITMAPCONFIG);
		canvas = new Canvas(bitmap);
	}

	/**
	 * Recycling frees the pixel memory at once; draw then skips this layer because bitmap is null.
	 */
	final void release(){
		canvas = null;
		bitmap.recycle();
		bitmap = null;
	}
	
	/**
	 * 주어진 캔버스에 해당 객체의 내용을 그려준다.
	 */
	final void draw(Canvas canvas){
		if(bitmap != null && !bitmap.isRecycled()){
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}
	
	final Canvas getCanvas() {
		return canvas;
	}
}
