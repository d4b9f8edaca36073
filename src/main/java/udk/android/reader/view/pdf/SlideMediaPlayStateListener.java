/*
 * Keeps the media control service in step with an image slide show's play state. Pause and resume
 * mark the media as not playing or playing through setMediaPlaying with k and l. Start does
 * nothing. Repeat end marks the media stopped and may invoke a linked animation, then cleans up on
 * the UI thread.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.util.ThreadUtil;
import udk.android.widget.media.imageslide.ImageSlideViewEx;

final class SlideMediaPlayStateListener implements ImageSlideViewEx.OnPlayStateChangeListener {

	SlideMediaPlayStateListener(final MediaControlService mediaControlService, final int k, final int l, final int i, final ImageSlideViewEx imageSlideViewEx, final boolean flag, final AnnotationService annotationService, final Annotation annotation) {
		this.mediaControlService = mediaControlService;
		this.k = k;
		this.l = l;
		this.i = i;
		this.slideView = imageSlideViewEx;
		this.updateAnnotation = flag;
		this.annotationService = annotationService;
		this.annotation = annotation;
	}

	@Override
	public final void onPaused() {
		MediaControlService.setMediaPlaying(this.mediaControlService, this.k, this.l, false);
	}

	@Override
	public final void onRepeatEnd(final boolean flag) {
		MediaControlService.setMediaPlaying(this.mediaControlService, this.k, this.l, false);

		// The linked animation is invoked with k, i and mode 2 only when i is above 0; a zero or
		// negative value skips it.
		if (this.i > 0)
			this.mediaControlService.pdfView.invokeLinkedAnimationObject(this.k, this.i, 2);

		// Cleanup order is: close the slide view, optionally update the annotation, mark the view
		// inactive in slideViewHolder, and finally possibly continue the annotation's media.
		ThreadUtil.checkAndRunOnUiThread(new Runnable() {
			@Override public final void run() {
				slideView.close();

				if (updateAnnotation)
					annotationService.updateAnnotationInstantNoDisplayForDelegateDrawOnly(annotation, false, true);

				mediaControlService.slideViewHolder.setActive(slideView, false);

				// This flag is the onRepeatEnd parameter, not the constructor's flag, which became
				// updateAnnotation; media continues only when it is false.
				if (!flag)
					MediaControlService.continueAnnotationMedia(mediaControlService, annotation, true, false);
			}
		});
	}

	@Override
	public final void onResumed() {
		MediaControlService.setMediaPlaying(this.mediaControlService, this.k, this.l, true);
	}

	@Override
	public final void onStarted() {
	}

	private final MediaControlService mediaControlService;
	private final int k;
	private final int l;
	private final int i;
	private final ImageSlideViewEx slideView;
	private final boolean updateAnnotation;
	private final AnnotationService annotationService;
	private final Annotation annotation;

}
