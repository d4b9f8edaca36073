/*
 * Builds context-menu rows from KeyValue pairs: each row shows the pair's key as text and uses its
 * count as the drawable resource id for the icon background. Views come from a single layout and
 * are recycled, with a view holder kept in the row's tag so later binds skip the findViewById
 * lookups.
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

/**
 * @class public class BookshelfContextAdapter
 * @breif 내서재 컨텍스트 메뉴 리스트 adapter
 */
public class BookshelfContextAdapter extends BaseAdapter {

	private Context				context;
	private LayoutInflater		inflater;
	/**
	 * Shared by every getView call and valid only while a single call runs; each call reloads it
	 * from the new or recycled view.
	 */
	private ContextViewHolder	holder			= null;
	/**
	 * The empty list here is discarded because the constructor always replaces it with the
	 * caller's list.
	 */
	private ArrayList<KeyValue>	items = new ArrayList<KeyValue>();
	

	public BookshelfContextAdapter(Context context, ArrayList<KeyValue> items) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so the row data can be reached only through the items
		// list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ContextViewHolder();
			convertView = inflater.inflate(R.layout.view_bookshelf_main_context_list_item, parent, false);

			holder.textView = (TextView) convertView.findViewById(R.id.bookshelf_main_context_text);
			holder.iconView = convertView.findViewById(R.id.bookshelf_main_context_icon);

			convertView.setTag(holder);
		} else {
			holder = (ContextViewHolder) convertView.getTag();
		}

		holder.textView.setText(items.get(position).key);
		// The count field is used as a drawable resource id here, not as a number of things.
		holder.iconView.setBackgroundResource(items.get(position).count);
		return convertView;
	}
	
	private static class ContextViewHolder {
		public TextView textView;
		public View iconView;
	}
}
