/*
 * Starts a text selection at a point on a background thread and updates it. It then calls
 * access$3800 with true or false, depending on what access$3900 returns for the start x.
 */
package udk.android.reader.view.pdf;

final class TextSelectionThread extends Thread {

	TextSelectionThread(final TextSelectionService selectionService, final int sX, final int sY) {
		this.selectionService = selectionService;
		this.startX = sX;
		this.startY = sY;
	}

	@Override
	public final void run() {
		TextSelectionService.startSelectionAt(this.selectionService, this.startX, this.startY);
		this.selectionService.updateSelection();

		if (TextSelectionService.access$3900(this.selectionService, this.startX)) {
			// When access$3900 is true and a selection is already active, this returns without
			// calling access$3800. Otherwise that call gets true, and when access$3900 is false it
			// gets false.
			if (this.selectionService.isSelectionActive()) return;

			TextSelectionService.access$3800(this.selectionService, true);
		} else
			TextSelectionService.access$3800(this.selectionService, false);
	}

	private final TextSelectionService selectionService;
	private final int startX, startY;
}
