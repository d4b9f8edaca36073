/*
 * Closes an image slide view and, when asked at construction, then updates the related annotation
 * through the annotation service with the fixed flags false and true.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.widget.media.imageslide.ImageSlideViewEx;

final class ImageSlideCloseAnnotationTask implements Runnable {

	@Override
	public final void run() {
		this.slideView.close();

		// The update comes after the close; with updateAnnotationState false only the close runs,
		// and annotation and service are never read.
		if (this.updateAnnotation) 
				this.annotationService.updateAnnotationInstantNoDisplayForDelegateDrawOnly(this.annotation, false, true);
	}

	ImageSlideCloseAnnotationTask(final ImageSlideViewEx slideView, final boolean updateAnnotationState, final AnnotationService annotationService, final Annotation annotation) {
		this.slideView = slideView;
		this.updateAnnotation = updateAnnotationState;
		this.annotationService = annotationService;
		this.annotation = annotation;
	}

	final private ImageSlideViewEx slideView;
	final private boolean updateAnnotation;
	final private AnnotationService annotationService;
	final private Annotation annotation;
}
