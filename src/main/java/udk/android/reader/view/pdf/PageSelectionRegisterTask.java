/*
 * Registers a page text selection with the PDF view's selection menu service under a key, along
 * with the current page, the selected rectangles and the view's content area.
 */
package udk.android.reader.view.pdf;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.pdf.selection.PDFPageSelection;

final class PageSelectionRegisterTask implements Runnable {

	PageSelectionRegisterTask(final PDFView pdfView, final String registrationKey, final PDFPageSelection pageSelection, final ArrayList selectedRects) {
		this.pdfView = pdfView;
		this.registrationKey = registrationKey;
		this.selection = pageSelection;
		this.rects = selectedRects;
	}

	@Override
	public final void run() {
		// The content area is the view's bounds minus its margins. For example, width 1080, height
		// 1920 and margins of 20 left, 40 top, 20 right and 40 bottom give RectF(20, 40, 1060,
		// 1880). The last argument is always null.
		this.pdfView.selectionMenuService.uiRegist(this.registrationKey, this.pdfView.currentPage, this.selection, new RectF(this.pdfView.marginLeft, this.pdfView.marginTop, this.pdfView.getWidth() - this.pdfView.marginRight, this.pdfView.getHeight() - this.pdfView.marginBottom), this.rects, null);
	}

	private final PDFView pdfView;

	private final String registrationKey;
	private final PDFPageSelection selection;
	private final List rects;
}
