/*
 * Click handler for one font row. It dismisses the popup dialog and starts downloading that row's
 * font. Each download callback updates the row's item and refreshes the list. Progress goes to -3
 * on start, the percent while copying and -1 on error or cancel; success marks the item
 * downloaded. The new downloader replaces ViewerPopupManager.fontDownloader.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.manager;

import android.view.View;

import font.FontSource;

class ViewerPopupManager$FontAdapter$ItemClickListener implements View.OnClickListener {
    final ViewerPopupManager.FontAdapter adapter;
    /**
     * Fixed at click time, so each callback updates whatever item sits at this position when it
     * runs.
     */
    final int position;
    final FontSource fontSource;

    ViewerPopupManager$FontAdapter$ItemClickListener(final ViewerPopupManager.FontAdapter adapter, final int position, final FontSource fontSource) {
        this.adapter = adapter;
        this.position = position;
        this.fontSource = fontSource;
    }
    
    public void onClick(final View view) {
        this.adapter.popupManager.dialog.dismiss();
        // FontDownloader calls these from AsyncTask's main-thread callbacks, so
        // notifyDataSetChanged can run directly.
        ViewerPopupManager.fontDownloader = new FontDownloader(this.adapter.popupManager.context, new DownloadListener() {
            @Override
            public void cancel() {
                adapter.getItem(position).setProgress(-1);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {
                adapter.getItem(position).setProgress(-1);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onProgress(int progress) {
                adapter.getItem(position).setProgress(progress);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onStart() {
                adapter.getItem(position).setProgress(-3);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess() {
                adapter.getItem(position).setDownloaded(true);
                adapter.notifyDataSetChanged();
            }
        }, this.fontSource);
    }
}
