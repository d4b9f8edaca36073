/*
 * Marks the attached-file list view's adapter data as invalidated, so the list is rebuilt from
 * scratch.
 */
package udk.android.reader.view.pdf;

final class AttachedFileListRefreshTask implements Runnable {

	@Override
	public final void run() {
		this.listView.adapter.notifyDataSetInvalidated();
	}

	AttachedFileListRefreshTask(final AttachedFileListView listView) {
		this.listView = listView;
	}

	private final AttachedFileListView listView;
}
