/*
 * Turns three option lists into one RecyclerView of text rows. setData rebuilds three lists that
 * run in step (row text, header flag, selected flag), putting one header row before each section,
 * and onBindViewHolder reads all three at the same position to style a row. Headers and current
 * options are drawn bold, and only option rows get a click handler, which passes the row's text to
 * the listener from setItemSelectListener. Rows are padded TextViews built in code, so no row
 * layout file is involved.
 */
package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvovik.ebook.common.b2c.R;

import java.util.ArrayList;

/**
 * Rows of the shelf view/sort/filter menu: a header a section, then its options. The current view
 * (by index), sort and filter (by display string) are shown bold. A tap on an option hands its
 * display string to the listener.
 */
public class BookshelfMenuMonoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface MonoItemSelectListener {
        void onItemSelected(String item);
    }

    private final Context context;
    /**
     * rows, headers and selected run in step, with index i of each describing the same row, so
     * every add or clear must touch all three.
     */
    private final ArrayList<String> rows = new ArrayList<>();
    private final ArrayList<Boolean> headers = new ArrayList<>();
    private final ArrayList<Boolean> selected = new ArrayList<>();
    private MonoItemSelectListener listener;

    public BookshelfMenuMonoAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<String> viewItems, ArrayList<String> sortItems, ArrayList<String> filterItems,
                        String sortKey, String filterKey, int viewType) {
        rows.clear();
        headers.clear();
        selected.clear();
        // The current view is picked by index: with viewItems [Grid, List] and viewType 1, List is
        // bold, while a viewType at or past the list size gives null and marks nothing.
        addSection(context.getString(R.string.bookshelf_menu_view), viewItems, viewItems.size() > viewType ? viewItems.get(viewType) : null);
        addSection(context.getString(R.string.bookshelf_menu_sort), sortItems, sortKey);
        addSection(context.getString(R.string.bookshelf_menu_filter), filterItems, filterKey);
        notifyDataSetChanged();
    }

    private void addSection(String title, ArrayList<String> items, String current) {
        rows.add(title);
        headers.add(true);
        selected.add(false);
        for (String item : items) {
            rows.add(item);
            headers.add(false);
            // Options are matched by text, so a sortKey or filterKey that equals no option leaves
            // its section with nothing bold.
            selected.add(item.equals(current));
        }
    }

    public void setItemSelectListener(MonoItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // 12dp in pixels: at density 2.0 this is 24px on each side.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView row = (TextView) holder.itemView;
        final String item = rows.get(position);
        row.setText(item);
        row.setTypeface(null, headers.get(position) || selected.get(position) ? Typeface.BOLD : Typeface.NORMAL);
        row.setSelected(selected.get(position));
        if (headers.get(position)) {
            // Holders are recycled, so a header bound into a holder that last showed an option
            // would otherwise still fire that option's click.
            row.setOnClickListener(null);
        } else {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected(item);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
