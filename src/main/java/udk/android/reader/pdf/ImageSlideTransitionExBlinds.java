/*
 * Blinds variant that tracks a float progress and counts as running while that progress is above
 * zero.
 */
package udk.android.reader.pdf;

import android.graphics.Bitmap;

public class ImageSlideTransitionExBlinds extends ImageSlideTransitionEx {

	private float progress;

	public ImageSlideTransitionExBlinds(Bitmap pageFrom, Bitmap pageTo, boolean direction) {
		super(pageFrom, pageTo);
	}

	@Override
	protected final boolean isRunning() {
		return progress > 0;
	}

	@Override
	public void nextFrame() {
		progress += 0f;
	}
}
