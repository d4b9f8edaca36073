/*
 * Removes the scrap currently selected in the PDF view's scrap service, reaching the view through
 * the ScrapAddWorkable that created this object. When nothing is selected, nothing happens. The
 * argument is cast to MotionEvent, so it must be one.
 */
package udk.android.reader.view.pdf;

import android.view.MotionEvent;

import udk.android.util.Workable;

final class ScrapRemovalWorkable implements Workable {

	ScrapRemovalWorkable(final ScrapAddWorkable parent) {
		this.parent = parent;
	}

	@Override
	public final void work(final Object object) {
		final MotionEvent e = (MotionEvent)object;

		if (this.parent.pdfView.scrapService.isSelected())
			this.parent.pdfView.scrapService.removeScrap(this.parent.pdfView.scrapService.getSelected());
	}

	final private ScrapAddWorkable parent;
}
