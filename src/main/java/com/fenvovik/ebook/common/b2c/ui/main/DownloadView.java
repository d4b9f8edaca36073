/*
 * Download status panel with a title, a count line, a percent label and a 0 to 100 progress bar,
 * plus a cancel-all area whose taps are forwarded to an OnDownloadCancelListener. Callers push
 * text and progress in through the setters. Only setProgress hops to the main thread, so the other
 * setters need to be called on the UI thread.
 */
package com.fenvovik.ebook.common.b2c.ui.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;

public class DownloadView extends RelativeLayout implements View.OnClickListener {

    private final Context context;

    private View rootView = null;
    private TextView titleText;
    private TextView percentText;
    private ProgressBar progressBar;
    private RelativeLayout cancelAllLayout;

    private TextView statusText;

    private OnDownloadCancelListener cancelListener;

    public DownloadView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_download, this);

        statusText = (TextView) rootView.findViewById(R.id.txtStatus);

        titleText = (TextView) rootView.findViewById(R.id.txtTitle);
        percentText = (TextView) rootView.findViewById(R.id.txtPercent);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Bar starts empty on a 0 to 100 scale, matching the percent text built in setProgress.
        progressBar.setProgress(0);
        progressBar.setMax(100);

        cancelAllLayout = (RelativeLayout) rootView.findViewById(R.id.layoutAllCancel);
        cancelAllLayout.setOnClickListener(this);

        StoreLauncher.applyPointerIcon(context, false, rootView);

        StoreLauncher.applyHandPointer(context, cancelAllLayout);
    }

    @Override
    public void onClick(final View v) {
        // Tap is ignored when no cancel listener has been registered.
        if (v == cancelAllLayout) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        }
    }

    public void setDownloadCancelListener(final OnDownloadCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setDownloadCount(final String text) {
        statusText.setText(text);
    }

    public void setProgress(final int progress) {
        // Posting to the main looper lets download code call this from a worker thread; each call
        // posts a separate update, and they run in post order.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Zero or negative progress shows an in-progress message instead of a number; 42
                // shows as 42%.
                percentText.setText(progress <= 0 ? "다운로드 진행중입니다." : (progress + "%"));
                progressBar.setProgress(progress);
            }
        });
    }

    public void setTitle(final String title) {
        titleText.setText(title);
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    public interface OnDownloadCancelListener {
        void onCancel();
    }
}
