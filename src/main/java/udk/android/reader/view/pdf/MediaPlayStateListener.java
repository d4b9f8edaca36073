/*
 * Tracks the playing state of an image-slide media annotation and tears it down when its repeats
 * end. Pause and resume set the playing flag for the page and annotation pair through
 * MediaControlService.setPlaying, and onStarted does nothing. On repeat end the listener clears
 * the flag and triggers linked animation when a repeat count is set. Then, on the UI thread, it
 * closes the slide view, optionally refreshes the annotation, notifies the popup listener and,
 * unless the stop was forced, reports the end of play.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.util.ThreadUtil;
import udk.android.widget.media.imageslide.ImageSlideViewEx;

/* package */ final class MediaPlayStateListener implements ImageSlideViewEx.OnPlayStateChangeListener{

	final MediaControlService mediaControl;	final int pageIndex;	final int annotationIndex;	final int repeatCount;
	final ImageSlideViewEx slideView; final boolean updateDisplay; final AnnotationService annotationService; final Annotation annotation;
	final int popupMode; final PDFView.OnMediaPopupListener popupListener;

	MediaPlayStateListener(MediaControlService mediaControl, int pageIndex, int annotationIndex, int repeatCount, ImageSlideViewEx slideView,
			boolean updateDisplay, AnnotationService annotationService, Annotation annotation, int popupMode, PDFView.OnMediaPopupListener popupListener){

		this.mediaControl = mediaControl;
		this.pageIndex = pageIndex;
		this.annotationIndex = annotationIndex;
		this.repeatCount = repeatCount;
		this.slideView = slideView;
		this.updateDisplay = updateDisplay;
		this.annotationService = annotationService;
		this.annotation = annotation;
		this.popupMode = popupMode;
		this.popupListener = popupListener;
	}

	public void onPaused() {
		MediaControlService.setPlaying(mediaControl, pageIndex, annotationIndex, false);
	}
	public void onStarted() {
	}
	public void onRepeatEnd(final boolean forceStop) {
		MediaControlService.setPlaying(mediaControl, pageIndex, annotationIndex, false);

		// Link Animation 포함
		if(this.repeatCount > 0){
			// Linked animation runs only for a positive repeatCount.
			mediaControl.hostView.invokeLinkedAnimationObject(pageIndex, repeatCount, 2);
		}

		// Closing the view and calling the popup listener are view operations, so they are routed
		// to the UI thread.
		ThreadUtil.checkAndRunOnUiThread(new Runnable() {
			public void run() {
				slideView.close();

				if(updateDisplay){
					annotationService.updateAnnotationInstantNoDisplayForDelegateDrawOnly(annotation, false, true);
				}

				// 1: 전체 화면 재생
				if(popupMode == 1){
					popupListener.onFullScreenEnd(slideView);
				}
				else{
					// Any popupMode other than 1 is treated as a popup and ends with onPopdown.
					popupListener.onPopdown(slideView);
				}

				// A forced stop skips handlePlayEnd, so play-end follow-up runs only when playback
				// completes on its own.
				if(!forceStop){
					MediaControlService.handlePlayEnd(mediaControl, annotation, true, false);
				}
			}
		});
	}

	public void onResumed() {
		MediaControlService.setPlaying(mediaControl, pageIndex, annotationIndex, true);
	}

}
