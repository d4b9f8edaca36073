package com.fenvovik.ebook.common.b2c.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh around the store web view. Pulling is off while a page loads (setIsPopup) and
 * while the page shows its web viewer popup (setPopup), which isPopupShown reports.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public interface Callback {
        void onRefresh();
    }

    private boolean loading = false;
    private boolean popupShown = false;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(final Callback callback) {
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                callback.onRefresh();
            }
        });
    }

    public void setIsPopup(boolean loading) {
        this.loading = loading;
        setEnabled(!this.loading && !popupShown);
    }

    public void setPopup(boolean popupShown) {
        this.popupShown = popupShown;
        setEnabled(!loading && !this.popupShown);
    }

    public boolean isPopupShown() {
        return popupShown;
    }
}
