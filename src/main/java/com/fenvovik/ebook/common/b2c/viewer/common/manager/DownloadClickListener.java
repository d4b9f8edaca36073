/*
 * Dialog button handler that starts a font download for one list row. It pairs that row's adapter
 * and position with an ItemProgressListener, which reports progress back into the same row.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.manager;

import android.content.DialogInterface;

import com.fenvovik.ebook.common.b2c.viewer.epub.model.FontInfo;

class DownloadClickListener implements DialogInterface.OnClickListener {
	final ViewerPopupManager.FontListAdapter fontListAdapter;
	final int position;
	final FontInfo fontInfo;

	DownloadClickListener(ViewerPopupManager.FontListAdapter fontListAdapter, int position, FontInfo fontInfo) {
		this.fontListAdapter = fontListAdapter;
		this.position = position;
		this.fontInfo = fontInfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The new FontDownloader replaces whatever ViewerPopupManager.fontDownloader held before.
		// The dialog and button index passed in are not used.
		ViewerPopupManager.fontDownloader = new FontDownloader(fontListAdapter.popupManager.context, new ItemProgressListener(this), fontInfo);
	}
}
