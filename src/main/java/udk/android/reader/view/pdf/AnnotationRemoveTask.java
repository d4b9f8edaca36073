/*
 * Asks the annotation service to remove one annotation through uiRemoveAnnotationIfConfirm,
 * passing the PDF view's Context so the service can present UI. Whether the annotation is actually
 * removed is decided by that service, not here.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;

final class AnnotationRemoveTask implements Runnable {

	@Override
	public final void run() {
		this.annotationService.uiRemoveAnnotationIfConfirm(this.pdfView.getContext(), this.annotation);
	}

	AnnotationRemoveTask(final Annotation annotation, final AnnotationService annotationService, final PDFView pdfView) {
		this.pdfView = pdfView;
		this.annotationService = annotationService;
		this.annotation = annotation;
	}

	private final AnnotationService annotationService;
	private final Annotation annotation;
	private final PDFView pdfView;
}
