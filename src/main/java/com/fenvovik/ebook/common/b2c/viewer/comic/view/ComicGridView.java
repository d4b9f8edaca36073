/*
 * A RecyclerView that shows bookmark rows in a vertical grid and builds its own
 * BookmarkListAdapter from the given list, passing no thumbnail data source. The column count
 * starts at one and is recomputed on every measure pass from the device class and the screen
 * orientation.
 */
package com.fenvovik.ebook.common.b2c.viewer.comic.view;

import android.content.Context;
import android.content.res.Configuration;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvovik.ebook.common.b2c.util.WindowUtil;
import com.fenvovik.ebook.common.b2c.viewer.comic.adapter.BookmarkListAdapter;

import java.util.ArrayList;

public class ComicGridView extends RecyclerView {

    private Context context;
    private ArrayList<Object> items;
    private int columnCount = 1;
    private GridLayoutManager gridLayoutManager;

    public ComicGridView(Context context, ArrayList<Object> items, int totalPage, com.fenvovik.ebook.common.b2c.viewer.comic.listener.BookmarkActionListener listener) {
        super(context);

        this.context = context;
        this.items = items;

        gridLayoutManager = new GridLayoutManager(this.context, 1, LinearLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanCount(this.columnCount);
        setLayoutManager(gridLayoutManager);

        // With a null source, the adapter reads no thumbnail bytes until a thumbnail file exists
        // for a row.
        BookmarkListAdapter itemAdapter = new BookmarkListAdapter(this.context, this.items, totalPage, listener, null);
        setAdapter(itemAdapter);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {

        // The normal measurement runs first, and the span count is updated afterwards on every
        // pass.
        super.onMeasure(widthSpec, heightSpec);

        // Tablets get 4 columns in portrait and 5 otherwise, while phones get 2 and 3. Square or
        // undefined orientations take the non-portrait count.
        if( WindowUtil.isTabletDevice() )
        {
            if( context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
                columnCount = 4;
            else
                columnCount = 5;
        }
        else
        {
            if( context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
                columnCount = 2;
            else
                columnCount = 3;
        }

        gridLayoutManager.setSpanCount(columnCount);
    }
}
