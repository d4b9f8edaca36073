/*
 * ViewPager whose swiping can be switched off, and which keeps an old position that callers
 * supply.
 */
package com.fenvovik.ebook.common.b2c.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;
    /**
     * Only set through setOldPosition; the pager does not update it on page changes.
     */
    private int oldPosition = 0;

    public int getOldPosition() {
        return oldPosition;
    }

    public void setOldPosition(int position) {
        this.oldPosition = position;
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With paging off, both intercept and touch return false, so drags neither turn pages nor
        // are consumed here.
        return this.pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.pagingEnabled && super.onTouchEvent(ev);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
