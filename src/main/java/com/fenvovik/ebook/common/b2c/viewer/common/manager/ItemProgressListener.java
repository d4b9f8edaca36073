/*
 * Turns FontDownloader callbacks into state on the FontInfo of the clicked row and refreshes the
 * list after each change. The row is looked up again on every callback through the stored adapter
 * and position, so the callback acts on whichever item sits at that position at that moment.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.manager;

class ItemProgressListener implements ProgressListener {
	final DownloadClickListener downloadClickListener;

	ItemProgressListener(DownloadClickListener downloadClickListener) {
		this.downloadClickListener = downloadClickListener;
	}

	@Override
	public void onPreparing() {
		// Stores -3 in the same field that onProgress later fills with the progress value.
		downloadClickListener.fontListAdapter.getItem(downloadClickListener.position).setFontIndex(-3);
		downloadClickListener.fontListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onProgress(int progress) {
		downloadClickListener.fontListAdapter.getItem(downloadClickListener.position).setFontIndex(progress);
		downloadClickListener.fontListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFailed() {
		// Failure and cancel both store -1, so the row cannot tell them apart.
		downloadClickListener.fontListAdapter.getItem(downloadClickListener.position).setFontIndex(-1);
		downloadClickListener.fontListAdapter.notifyDataSetChanged();
	}

	@Override
	public void cancel() {
		downloadClickListener.fontListAdapter.getItem(downloadClickListener.position).setFontIndex(-1);
		downloadClickListener.fontListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onComplete() {
		// Sets the downloaded flag and leaves the font index at its last progress value.
		downloadClickListener.fontListAdapter.getItem(downloadClickListener.position).setFontDownYn(true);
		downloadClickListener.fontListAdapter.notifyDataSetChanged();
	}
}
