/*
 * Performs a freehand redo on the PDF view, then shows the given ink annotation through
 * PDFView.showInkAnnotation with true as the last argument.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.annotation.InkAnnotation;

final class InkAnnotationRedoTask implements Runnable {

	@Override
	public final void run() {
		// The redo runs before the show call, so the annotation is shown on the view state left by
		// the redo.
		this.pdfView.addAnnotationFreehandRedo();
		PDFView.showInkAnnotation(this.pdfView, this.annotationService, this.inkAnnotation, true);
	}

	InkAnnotationRedoTask(final AnnotationService annotationService, final InkAnnotation inkAnnotation, final PDFView pdfView) {
		this.pdfView = pdfView;
		this.annotationService = annotationService;
		this.inkAnnotation = inkAnnotation;
	}

	private final AnnotationService annotationService;
	private final InkAnnotation inkAnnotation;
	private final PDFView pdfView;
}
