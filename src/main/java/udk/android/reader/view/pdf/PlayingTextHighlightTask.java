/*
 * Highlights the text range from start to end through PlayingTextHighlightService.highlightRange.
 * The last argument is set to 1 in the constructor, so every task of this class passes that same
 * value.
 */
package udk.android.reader.view.pdf;

final class PlayingTextHighlightTask implements Runnable {

	PlayingTextHighlightTask(final PlayingTextHighlightService highlightService, final int start, final int end) {
		this.highlightService = highlightService;
		this.startPos = start;
		this.endPos = end;
		this.flag = 1;
	}

	@Override
	public final void run() {
		PlayingTextHighlightService.highlightRange(this.highlightService, this.startPos, this.endPos, this.flag);
	}

	private final PlayingTextHighlightService highlightService;
	private final int startPos;
	private final int endPos;
	private final int flag;
}
