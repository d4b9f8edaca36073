/*
 * Reloads the reply list for the adapter's annotation from the document's annotation service, then
 * marks the adapter's data invalidated.
 */
package udk.android.reader.view.pdf;

final class AnnotationRepliesRefreshTask implements Runnable {

	@Override
	public final void run() {
		// The list is replaced before the notify call so the rebuilt list reads the fresh replies.
		this.adapter.replies = this.adapter.pdf.getAnnotationService().instantLookupAnnotationReplies(this.adapter.annotation);
		this.adapter.notifyDataSetInvalidated();
	}

	AnnotationRepliesRefreshTask(final AnnotationReplyListAdapter adapter) {
		this.adapter = adapter;
	}

	private final AnnotationReplyListAdapter adapter;
}
