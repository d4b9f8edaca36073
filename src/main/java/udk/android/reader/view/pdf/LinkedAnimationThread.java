/*
 * Makes, on its own thread, one call asking the highlight service's PDF view to invoke a linked
 * animation object with the stored id, step and mode.
 */
package udk.android.reader.view.pdf;

final class LinkedAnimationThread extends Thread {

	LinkedAnimationThread(final PlayingTextHighlightService highlightService, final int lAnimationId, final int lAnimationStep, final int lincedAnimationMode) {
		this.highlightService = highlightService;
		this.animationId = lAnimationId;
		this.animationStep = lAnimationStep;
		this.animationMode = lincedAnimationMode;
	}

	@Override
	public final void run() {
		// This runs on the new thread only when the thread is started; calling run directly would
		// run it on the caller's thread instead.
		this.highlightService.pdfView.invokeLinkedAnimationObject(this.animationId, this.animationStep, this.animationMode);
	}

	private final PlayingTextHighlightService highlightService;
	private final int animationId, animationStep, animationMode;
}
