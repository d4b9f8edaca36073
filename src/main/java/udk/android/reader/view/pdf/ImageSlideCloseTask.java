/*
 * Closes an image slide view and can then refresh one annotation through
 * updateAnnotationInstantNoDisplayForDelegateDrawOnly.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.widget.media.imageslide.ImageSlideViewEx;

final class ImageSlideCloseTask implements Runnable {
    final ImageSlideViewEx slideView;
    final boolean updateAnnotation;
    final AnnotationService annotationService;
    final Annotation annotation;

    /**
     * The boolean z is stored as updateAnnotation; when it is false, run never reads
     * annotationService or annotation.
     */
    ImageSlideCloseTask(ImageSlideViewEx imageSlideViewEx, boolean z, AnnotationService annotationService, Annotation annotation) {
        this.slideView = imageSlideViewEx;
        this.updateAnnotation = z;
        this.annotationService = annotationService;
        this.annotation = annotation;
    }

    @Override
    public final void run() {
        this.slideView.close();
        // The slide view is already closed when this update is issued, with false and true passed
        // as fixed arguments.
        if (this.updateAnnotation) {
            this.annotationService.updateAnnotationInstantNoDisplayForDelegateDrawOnly(this.annotation, false, true);
        }
    }
}
