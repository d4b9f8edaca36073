/*
 * Backs a list of context-menu rows, each drawn from one KeyValue: its key becomes the row text,
 * and its count is used as the icon's background drawable resource. getView recycles rows by
 * keeping a holder in each row's tag, so only new rows inflate the layout and look up their child
 * views.
 */
package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.KeyValue;

import java.util.ArrayList;

public class BookshelfContextListAdapter extends BaseAdapter  {
    private LayoutInflater inflater;
    private Context context;
    /**
     * The constructor replaces this with the caller's list without copying it, so rows show
     * whatever the list holds when they are bound.
     */
    private ArrayList<KeyValue> items = new ArrayList<>();
    /**
     * Holds the holder of the row bound most recently and is reassigned on every getView call, so
     * it carries nothing between calls.
     */
    private ContextItemHolder currentHolder = null;

    private static class ContextItemHolder {
        TextView titleView;
        View iconView;
    }

    public BookshelfContextListAdapter(Context context, ArrayList<KeyValue> items) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids stay stable only while the list order does not
        // change.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View result;
        // A null view means there is no recycled row, so the holder is built once here and stored
        // as the tag, which lets later reuses skip findViewById.
        if(view == null) {
            currentHolder = new ContextItemHolder();
            result = inflater.inflate(R.layout.view_bookshelf_main_context_list_item, viewGroup,false);
            currentHolder.titleView = (TextView) result.findViewById(R.id.bookshelf_main_context_text);
            currentHolder.iconView = (View) result.findViewById(R.id.bookshelf_main_context_icon);
            result.setTag(currentHolder);
        } else {
            result = view;
            currentHolder = (ContextItemHolder) result.getTag();
        }
        currentHolder.titleView.setText(items.get(i).key);
        // count must be a drawable resource id, and a value of 0 clears the icon's background.
        currentHolder.iconView.setBackgroundResource(items.get(i).count);
        return result;
    }
}
