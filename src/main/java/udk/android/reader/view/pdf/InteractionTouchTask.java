/*
 * Forwards the x and y of a stored MotionEvent to the interaction service's touch handler as a
 * touch at that point.
 */
package udk.android.reader.view.pdf;

import android.view.MotionEvent;

final class InteractionTouchTask implements Runnable {

	InteractionTouchTask(final InteractionService interactionService, final MotionEvent event) {
		this.interactionService = interactionService;
		this.event = event;
	}

	@Override
	public final void run() {
		// Only the coordinates are read; the event's action and timing play no part.
		this.interactionService.touchHandler.onTouchAt(this.event.getX(), this.event.getY());
	}

	private final InteractionService interactionService;
	private final MotionEvent event;
}
