package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.fenvovik.ebook.common.b2c.model.SamInfo;

import java.util.ArrayList;

/**
 * Pass ticket (SAM) chooser rows: one single-choice row a ticket, checked from SamInfo's flag.
 * The list is the caller's own, so the checked flags the caller sets show on the next
 * notifyDataSetChanged.
 */
public class SamListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<SamInfo> samList;

    public SamListAdapter(Context context, ArrayList<SamInfo> samList) {
        this.context = context;
        this.samList = samList;
    }

    @Override
    public int getCount() {
        return samList == null ? 0 : samList.size();
    }

    @Override
    public Object getItem(int position) {
        return samList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        SamInfo sam = samList.get(position);
        CheckedTextView row = (CheckedTextView) convertView;
        row.setText(sam.getCmdtName() + " (" + sam.getRemainCount() + "/" + sam.getTotalCount() + ")");
        row.setChecked(sam.getIsChecked());
        return convertView;
    }
}
