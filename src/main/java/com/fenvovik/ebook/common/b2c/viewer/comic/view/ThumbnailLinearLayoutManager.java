/*
 * Linear layout manager whose smooth scroll to a position moves at a fixed physical speed of 160
 * milliseconds per inch, so the pace looks the same on screens of any density; the scroller it
 * builds takes its direction from this manager.
 */
package com.fenvovik.ebook.common.b2c.viewer.comic.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ThumbnailLinearLayoutManager extends LinearLayoutManager
{

    private Context context;

    @Override
    public void smoothScrollToPosition(final RecyclerView rv, RecyclerView.State state, final int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(rv.getContext()){

            // This controls the direction in which smoothScroll looks
            // for your view
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegating to the manager keeps the scroll direction in line with its
                // orientation and reverse-layout setting.
                return ThumbnailLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }


            // This returns the milliseconds it takes to
            // scroll one pixel.


            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                float MILLISECONDS_PER_INCH = 160f;

                // At 320 dpi this gives 160 / 320 = 0.5 ms per pixel, so a 1000-pixel scroll takes
                // about 500 ms.
                return MILLISECONDS_PER_INCH/displayMetrics.densityDpi;
            }

        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    protected ThumbnailLinearLayoutManager() {
        super(null);
    }
}
