/*
 * Renders a single annotation into a bitmap of its own, using a native rendering handle prepared
 * just for that call, so several threads can render at once. Each renderAnnot call prepares a
 * handle, records it in activeHandles, renders, and then disposes and removes it. dispose sets a
 * flag that stops new handles from being prepared, and keeps aborting the live ones until the set
 * is empty.
 */
package udk.android.reader.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.Iterator;
import java.util.TreeSet;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.res.DrawingResourceService;
import udk.android.util.ThreadUtil;

/**
 * 어노테이션을 별도의 렌더링 핸들로 비트맵에 렌더링한다.
 */
public class PDFBitmapMultiThreadRenderer {

	private native void mtrenderDispose(int procHandle, int mtHandle);

	private native int mtrenderPrepare(int procHandle);

	private native int mtrenderRenderAnnotSlice(int procHandle, int mtHandle, int pageNo, int refNo, double zoom, Bitmap bitmap, int offsetX, int offsetY, int width, int height, boolean keepAnnot);

	private boolean disposed;
	/**
	 * Set of live handle numbers; it also serves as the lock guarding disposed.
	 */
	private TreeSet activeHandles;
	private PDF pdf;

	public PDFBitmapMultiThreadRenderer(PDF pdf) {
		this.pdf = pdf;
		this.activeHandles = new TreeSet();
	}

	public void dispose() {

		synchronized (activeHandles) {
			this.disposed = true;
		}

		// Handles leave the set only when their renderAnnot call returns after the abort, so this
		// polls every 100 ms until all have drained.
		while (activeHandles.size() > 0) {
			synchronized (activeHandles) {
				for (Iterator it = activeHandles.iterator() ;it.hasNext(); ) {
					int mtHandle = (Integer) it.next();
					this.pdf.abortMultithreadRendering(mtHandle);
				}
			}
			ThreadUtil.sleepQuietly(100);
		}
	}

	public int getRenderRenderAnnotSlice(int procHandle, int mtHandle, int pageNo, int refNo, double zoom, Bitmap bitmap, int offsetX, int offsetY, int width, int height) {
		return mtrenderRenderAnnotSlice(procHandle, mtHandle, pageNo, refNo, zoom, bitmap, offsetX, offsetY, width, height, true);
	}

	public Bitmap renderAnnot(Annotation annot, float zoom) {

		try {
			synchronized (activeHandles) {
				if (this.disposed) {
					throw new Error("Disposed Renderer!!");
				}
			}
		} catch (Throwable e) {
			return null;
		}

		int mtHandle;

		// The check and the registration share one lock, so dispose can never set the flag after
		// this check and then miss the new handle.
		synchronized (activeHandles) {
			if (this.disposed) {
				return null;
			}
			mtHandle = this.mtrenderPrepare(pdf.getProcHandle());
			this.activeHandles.add(Integer.valueOf(mtHandle));
		}

		double intZoom = pdf.intZoom(zoom);
		RectF annotArea = annot.area(zoom);

		// Sizes are truncated toward zero; for example, an area 120.7 by 40.2 gives a bitmap of
		// 120 by 40.
		int width = (int) annotArea.width();
		int height = (int) annotArea.height();
		Bitmap bitmap = null;

		try {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (Throwable t) {
		}

		// Bitmap creation can fail, for example on a zero size or lack of memory; the prepared
		// handle is still released before returning null.
		if (bitmap == null) {
			// 준비한 렌더링 핸들 해제
			synchronized (activeHandles) {
				this.mtrenderDispose(pdf.getProcHandle(), mtHandle);
				this.activeHandles.remove(Integer.valueOf(mtHandle));
			}
			return null;
		}

		// The clear paint empties the new bitmap before the annotation is drawn into it.
		new Canvas(bitmap).drawRect(0, 0, width, height, DrawingResourceService.getInstance().getPaintForClear());

		Bitmap result = null;
		
		int mtres = pdf.getAnnotationService().getRenderRenderAnnotSlice(annot, pdf.getProcHandle(), mtHandle, annot.getPage(), annot.getRefNo(), intZoom, bitmap, 0, 0, width, height);
		// Only a result of 1 keeps the bitmap; any other result recycles it and returns null.
		if (mtres == 1) {
			result = bitmap;
		}
		if (mtres != 1) {
			bitmap.recycle();
		}
		synchronized (activeHandles) {
			this.mtrenderDispose(pdf.getProcHandle(), mtHandle);
			this.activeHandles.remove(Integer.valueOf(mtHandle));
		}

		return result;
	}
}
