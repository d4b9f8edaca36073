/*
 * Adds a scrap to the PDF view's scrap context, then sets the interaction service's touch work to
 * a ScrapRemovalWorkable linked to this object. The argument to work must be a Scrap, because it
 * is cast.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.view.pdf.scrap.Scrap;
import udk.android.util.Workable;

final class ScrapAddWorkable implements Workable {

	ScrapAddWorkable(final PDFView pdfView) {
		this.pdfView = pdfView;
	}

	@Override
	public final void work(final Object object) {
		PDFView.addScrap(this.pdfView, this.pdfView.scrapContext, (Scrap)object);
		this.pdfView.interactionService.setTouchWork(new ScrapRemovalWorkable(this));
	}

	final PDFView pdfView;
}
