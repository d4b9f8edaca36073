/*
 * Lists bookmarks in a vertical grid through BookmarkListAdapter, which also gets the page count
 * and the action listener. The grid starts with one column, and each measure pass then sets the
 * column count from device type and orientation.
 */
package com.fenvovik.ebook.common.b2c.viewer.comic.view;

import android.content.Context;
import android.content.res.Configuration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvovik.ebook.common.b2c.util.WindowUtil;
import com.fenvovik.ebook.common.b2c.viewer.comic.adapter.BookmarkListAdapter;
import com.fenvovik.ebook.common.b2c.viewer.comic.listener.BookmarkActionListener;
import com.garrevio.viewer.framework.comic.annotation.ComicBookmarkInfo;

import java.util.ArrayList;

public class BookmarkGridView extends RecyclerView {

    private Context context;
    /**
     * One column is used only until the first measure.
     */
    private int spanCount = 1;
    private ArrayList<Object> bookmarks;
    private GridLayoutManager layoutManager;

    public BookmarkGridView(Context context, ArrayList<Object> bookmarks, int pageCount, BookmarkActionListener listener) {
        super(context);
        this.context = context;
        this.bookmarks = bookmarks;

        layoutManager = new GridLayoutManager(this.context, spanCount, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSpanCount(spanCount);

        setLayoutManager(layoutManager);

        BookmarkListAdapter adapter = new BookmarkListAdapter(this.context, bookmarks, pageCount, listener, null);
        setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The parent measure runs first, and the new column count then takes effect on the layout
        // pass that follows.
        super.onMeasure(widthSpec, heightSpec);

        // Recomputed on every measure from the current orientation: 4 or 5 columns when
        // on a tablet (WindowUtil.isTabletDevice), otherwise 2 or 3.
        if (WindowUtil.isTabletDevice()) {
            spanCount = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 4 : 5;
        } else {
            spanCount = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3;
        }
        // On a phone in landscape this sets 3 columns. Setting the same count again leaves the
        // layout as it is, so repeated measures in one orientation do not request another layout.
        layoutManager.setSpanCount(spanCount);
    }
}
