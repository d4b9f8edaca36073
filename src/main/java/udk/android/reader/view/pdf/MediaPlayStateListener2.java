/*
 * Relays play-state changes from an image slide view in a media popup to MediaControlService,
 * recording paused or playing for the page and media id. When a repeat cycle ends it marks the
 * media paused and triggers the linked animation object if one is set. Then, on the UI thread, it
 * closes the slide view, optionally refreshes the annotation's delegate drawing, dismisses the
 * dialog and runs the finish action unless the slide was already closed.
 */
package udk.android.reader.view.pdf;

import android.app.Dialog;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.util.ThreadUtil;
import udk.android.widget.media.imageslide.ImageSlideViewEx;

final class MediaPlayStateListener2 implements ImageSlideViewEx.OnPlayStateChangeListener
{
	final MediaControlService service;
	final Annotation annotation;
	final Dialog dialog;
	final ImageSlideViewEx imageSlideView;
	final AnnotationService annotationService;
	/**
	 * linkedAnimationId above zero means a linked animation object is invoked at repeat end; zero
	 * or less disables it.
	 */
	final int page, mediaId, linkedAnimationId;
	final boolean annotationUpdateNeeded;

	MediaPlayStateListener2(MediaControlService service, int page, int mediaId, int linkedAnimationId, ImageSlideViewEx imageSlideView, boolean annotationUpdateNeeded, AnnotationService annotationService, Annotation annotation, MediaPopupDialog dialog)
	{
		super();
		this.service = service;
		this.page = page;
		this.mediaId = mediaId;
		this.linkedAnimationId = linkedAnimationId;
		this.imageSlideView = imageSlideView;
		this.annotationUpdateNeeded = annotationUpdateNeeded;
		this.annotationService = annotationService;
		this.annotation = annotation;
		this.dialog = dialog;
	}

	public final void onPaused()
	{
		// PAUSED
		MediaControlService.updatePlayState(this.service, this.page, this.mediaId, false); // PAUSED
	}

	public final void onResumed()
	{
		MediaControlService.updatePlayState(this.service, this.page, this.mediaId, true); // PLAYING
	}

	public final void onStarted()
	{
	}

	public final void onRepeatEnd(final boolean alreadyClosed)
	{
		// paused
		MediaControlService.updatePlayState(this.service, this.page, this.mediaId, false);

		// 링크에니메이션 있을경우 전달
		if (this.linkedAnimationId > 0) this.service.animationService.invokeLinkedAnimationObject(this.page, this.linkedAnimationId, 2);

		// The view and dialog calls go through checkAndRunOnUiThread because they touch UI
		// objects.
		ThreadUtil.checkAndRunOnUiThread(new Runnable()
		{
			public final void run()
			{ // 애니메이션 닫고
				imageSlideView.close();

				// 주석 업데이트 있으면 업데이트
				if (annotationUpdateNeeded) annotationService.updateAnnotationInstantNoDisplayForDelegateDrawOnly(annotation, false, true);

				// 다이얼로그도 종료요청
				dialog.dismiss();

				// 동영상 끝난 후 액션 처리
				if (!alreadyClosed) MediaControlService.runFinishAction(MediaPlayStateListener2.this.service, annotation, true, false);
			}
		});
	}
}
