/*
 * Tracks the pixel size of the rendered surface and notifies registered listeners whenever
 * updateSize sets it; it also provides bounds, centre and containment checks against that size.
 */
package udk.android.reader.view.pdf;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;

public class RenderedSurface {

	/**
	 * A raw list; the contains check in addListener keeps each listener registered only once.
	 */
	private ArrayList listeners = new ArrayList();

	public int width;
	public int height;

	/* package */RenderedSurface() {
	}

	public void addListener(RenderedSurfaceListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public PointF centerF() {
		// Uses integer division, so a 101 by 51 surface gives a centre of (50, 25).
		return new PointF(width/2, height/2);
	}

	public void fireSizeUpdated(RenderedSurfaceEvent event) {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			RenderedSurfaceListener l = (RenderedSurfaceListener) iter.next();
			l.onSizeUpdated(event);
		}
	}

	public RectF getBounds() {
		return new RectF(0, 0, width, height);
	}

	/**
	 * The union grows past the surface's width or height exactly when the target extends outside
	 * the bounds, so equal sizes mean the target fits.
	 */
	public boolean include(RectF targetRf) {
		RectF thisRf = this.getBounds();
		RectF tmp = new RectF(thisRf);
		tmp.union(targetRf);
		return thisRf.width() >= tmp.width() && thisRf.height() >= tmp.height();
	}

	public boolean innerHeight(float viewportHeight) {
		// Allows 2 pixels of slack, so a height of 500 accepts a viewport of up to 502.
		return viewportHeight <= height + 2;
	}

	public boolean innerWidth(float viewportWidth) {
		return viewportWidth <= width + 2;
	}

	public void removeListener(RenderedSurfaceListener listener) {
		listeners.remove(listener);
	}

	public void updateSize(int width, int height) {
		this.width = width;
		this.height = height;

		RenderedSurfaceEvent event = new RenderedSurfaceEvent();
		event.width = width;
		event.height = height;

		fireSizeUpdated(event);
	}
}
