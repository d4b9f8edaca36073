/*
 * RecyclerView for page thumbnails that switches between a left-to-right and a right-to-left
 * horizontal list when the reading direction is set, and snaps to the nearest item after a fling.
 */
package com.fenvovik.ebook.common.b2c.viewer.comic.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.viewer.framework.data.PageReadDirectionType;

public class ThumbnailListView extends RecyclerView {
    private Context context;
    public ThumbnailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    //페이지 읽기 설정(RTL, LTR)
    public void setPageReadDirection(PageReadDirectionType direction) {
        new androidx.recyclerview.widget.LinearSnapHelper().attachToRecyclerView(this);
        if( direction == PageReadDirectionType.LTR ) {
            LinearLayoutManager lm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            this.setLayoutManager(lm);
        }
        else if( direction == PageReadDirectionType.RTL ) {
            // Reverse layout puts the first item at the right edge, so thumbnails run right to
            // left; a direction other than LTR or RTL leaves the current layout manager in place.
            LinearLayoutManager lm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
            this.setLayoutManager(lm);
        }
    }
}
