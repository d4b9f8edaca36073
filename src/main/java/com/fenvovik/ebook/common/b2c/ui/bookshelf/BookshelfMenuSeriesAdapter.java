package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.content.Context;

/**
 * The series/set menu: the same rows as the mono menu (its lists hold only the series options).
 */
public class BookshelfMenuSeriesAdapter extends BookshelfMenuMonoAdapter {

    public interface SeriesItemSelectListener extends MonoItemSelectListener {
    }

    public BookshelfMenuSeriesAdapter(Context context) {
        super(context);
    }
}
