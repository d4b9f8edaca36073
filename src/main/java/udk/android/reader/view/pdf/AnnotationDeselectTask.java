/*
 * Clears the current annotation selection, then opens the annotation's contents in the way the
 * library configuration picks. The deselect runs on whatever thread runs this task. The opening
 * step is posted to the PDF view, so it runs on that view's UI thread after the deselect.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;

final class AnnotationDeselectTask implements Runnable {

	AnnotationDeselectTask(final PDFView pdfView, final AnnotationService annotationService, final Annotation annotation, final boolean currentAnnotation) {
		this.pdfView = pdfView;
		this.annotationService = annotationService;
		this.annotation = annotation;
		this.flag = currentAnnotation;
	}

	@Override
	public final void run() {
		this.annotationService.deselect();
		this.pdfView.post(new Runnable() {
			@Override public final void run() {
				// Value 1 opens a popup, 2 a dialog, and 3 goes through the annotation service;
				// any other value opens nothing, though the deselect has already happened.
				switch (LibConfiguration.ANNOTATION_CONTENTS_OPENTYPE) {
				case 1:
					PDFView.openAnnotationContentsPopup(pdfView, annotation, flag);
					break;
				case 2:
					PDFView.openAnnotationContentsDialog(pdfView, annotation, flag);
					break;
				case 3:
					PDFView.openAnnotationContentsWithService(pdfView, annotationService, annotation, flag);
					break;
				}
			}
		});
	}

	final private PDFView pdfView;
	final private AnnotationService annotationService;
	final private Annotation annotation;
	final private boolean flag;
}
