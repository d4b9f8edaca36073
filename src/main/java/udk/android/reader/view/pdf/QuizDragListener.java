/*
 * Feeds drag gestures to the quiz service in PDF coordinates and requests a render after each
 * update. Start does no work, each move calls dragMove, and the end detaches this listener before
 * calling dragEnd. All three callbacks return true.
 */
package udk.android.reader.view.pdf;

import android.view.MotionEvent;

import udk.android.reader.pdf.quiz.QuizService;

final class QuizDragListener implements InteractionDragListener {

	QuizDragListener(final InteractionService interactionService, final QuizService quizService) {
		this.interactionService = interactionService;
		this.quizService = quizService;
	}

	@Override
	public final boolean onDragEnd(MotionEvent e) {
		// Once detached, this listener receives no further drags after the end is handled.
		this.interactionService.setDragListener(null);

		// For a right-hand page in double-page view, x is shifted left by half the view width. For
		// example, width 1200 and touch x 900 become x 300. In single-page view or on a left page,
		// the event is used as is.
		if (!this.interactionService.pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() || this.interactionService.pdf.isLeftInDoublePageView(this.interactionService.pdf.getPage())) {
			; // pass
		} else {
			// obtain makes a copy, so the shift leaves the caller's MotionEvent unchanged.
			e = MotionEvent.obtain(e);
			e.offsetLocation(0 - this.interactionService.pdfView.width() * 0.5f, 0);
		}

		// The screen point goes through rsX2pdfX and rsY2pdfY, and the current zoom is passed
		// alongside.
		this.quizService.dragEnd(this.interactionService.pdf.getZoom(), this.interactionService.pdfView.rsX2pdfX(e.getX()), this.interactionService.pdfView.rsY2pdfY(e.getY()));
		this.interactionService.pdfView.requestRendering();
		return true;
	}

	@Override
	public final boolean onDragMove(MotionEvent e) {
		if (!this.interactionService.pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() || this.interactionService.pdf.isLeftInDoublePageView(this.interactionService.pdf.getPage())) {
			; // pass
		} else {
			e = MotionEvent.obtain(e);
			e.offsetLocation(0 - this.interactionService.pdfView.width() * 0.5f, 0);
		}

		this.quizService.dragMove(this.interactionService.pdf.getZoom(), this.interactionService.pdfView.rsX2pdfX(e.getX()), this.interactionService.pdfView.rsY2pdfY(e.getY()));
		this.interactionService.pdfView.requestRendering();
		return true;
	}

	@Override
	public final boolean onDragStart(final MotionEvent e) {
		return true;
	}

	private final InteractionService interactionService;
	private final QuizService quizService;
}
